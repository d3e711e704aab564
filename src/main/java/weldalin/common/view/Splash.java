/*
 * Shows a borderless startup window with a bold title label carrying an icon, a text area in the
 * centre and a progress bar below, all with a wait cursor. The constructor stores the title and
 * icon, builds the content lazily through getters, sizes the window from the icon and centres it
 * on screen. Callers then set the progress maximum and update the value while loading proceeds.
 */
package weldalin.common.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Загрузочный экран
 */
public class Splash extends JWindow
{
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JProgressBar jProgressBar = null;

	private JTextArea jTextArea = null;

	private String title;

	private Icon icon;

	public Splash(String title, Icon icon)
	{
		super();
		this.title = title;
		this.icon = icon;
		initialize();
	}

	private void initialize()
	{
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.setContentPane(getJContentPane());
		// Width is the icon width but at least 290, so a 200-pixel icon gives 290; height is the
		// icon height plus 14. The icon must be non-null because its size is read here.
		int width = Math.max(icon.getIconWidth(), 290);
		this.setSize(width, icon.getIconHeight() + 14);
		and.swing.Utils.screenCenter(this);
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jLabel = new JLabel();
			jLabel.setText(title);
			jLabel.setHorizontalAlignment(SwingConstants.LEFT);
			jLabel.setFont(new Font("Times New Roman", Font.BOLD, 24));
			jLabel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			jLabel.setIcon(icon);
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(jLabel, BorderLayout.NORTH);
			jContentPane.add(getJProgressBar(), BorderLayout.SOUTH);
			jContentPane.add(getJTextArea(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JProgressBar getJProgressBar()
	{
		if (jProgressBar == null)
		{
			jProgressBar = new JProgressBar();
			jProgressBar.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
		return jProgressBar;
	}

	private JTextArea getJTextArea()
	{
		if (jTextArea == null)
		{
			jTextArea = new JTextArea();
			jTextArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
		return jTextArea;
	}

	public void setProgressMaxValue(int value)
	{
		// Uses the field directly; getJContentPane creates it during construction, so it is set by
		// the time this runs.
		jProgressBar.setMaximum(value);
	}

	public void setProgressValue(int value)
	{
		getJProgressBar().setValue(value);
		// Repaints the window after each value change.
		this.repaint();
	}
}
