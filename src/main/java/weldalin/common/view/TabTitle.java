package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.TaskParams;

import and.swing.ClosingTabEvent;
import and.swing.ClosingTabListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Заголовок вкладки с кнопкой закрытия
 */
public class TabTitle extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private static final Icon removeIcon = EcoResources.getInstance().getIcon(
			"remove.gif");

	public static final String REMOVE_TAB_COMMAND = "remove_tab";

	private JLabel label;

	public TabTitle(String text, Icon icon, ClosingTabListener listener)
	{
		// Vertical gap 0 keeps the title as short as a plain tab label.
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		setOpaque(false);

		label = new JLabel();
		setCaption(text);
		label.setIcon(icon);
		add(label);

		JButton remove = new JButton();
		remove.setToolTipText("Закрыть расчет");
		remove.setIcon(removeIcon);
		remove.setActionCommand(REMOVE_TAB_COMMAND);
		remove.addActionListener(this);
		remove.setBorderPainted(false);
		remove.setBorder(BorderFactory.createEmptyBorder());
		remove.setMaximumSize(new Dimension(18, 18));
		remove.setOpaque(false);

		// On Windows the button is wrapped in a borderless toolbar to get flat, rollover styling.
		if (TaskParams.isWindows)
		{
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setBorderPainted(false);
			toolBar.add(remove);
			toolBar.setOpaque(false);
			add(toolBar);
		} else
		{
			add(remove);
		}

		addClosingTabListener(listener);
	}

	/**
	 * Adds a <code>ClosingTabListener</code> to the tab title.
	 * 
	 * @param l
	 *            the listener
	 */
	public void addClosingTabListener(ClosingTabListener l)
	{
		listenerList.add(ClosingTabListener.class, l);
	}

	/**
	 * Removes a <code>ClosingTabListener</code> from the tab title.
	 * 
	 * @param l
	 *            the listener
	 */
	public void removeClosingTabListener(ClosingTabListener l)
	{
		listenerList.remove(ClosingTabListener.class, l);
	}

	/**
	 * Returns the caption.
	 * 
	 * @return the caption
	 */
	public String getCaption()
	{
		return label.getText();
	}

	/**
	 * Sets the caption.
	 * 
	 * @param text
	 *            the caption
	 */
	public void setCaption(String text)
	{
		// Captions longer than 20 characters are cut to 20 plus "...". For example, a 25-character
		// name shows as 23 characters. A null text throws.
		if (text.length() > 20)
		{
			text = text.substring(0, 20) + "...";
		}
		label.setText(text);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (REMOVE_TAB_COMMAND.equals(e.getActionCommand()))
		{
			fireClosingTab();
		}
	}

	/**
	 * Informs all <code>ClosingTabListener</code>s that the user pressed
	 * "close".
	 */
	protected boolean fireClosingTab()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		ClosingTabEvent closingTabEvent = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ClosingTabListener.class)
			{
				// One event is created lazily and shared by all listeners.
				if (closingTabEvent == null)
					closingTabEvent = new ClosingTabEvent(this, -1);

				// The first listener that returns false vetoes the close, and the listeners added
				// before it are not called.
				if (!((ClosingTabListener) listeners[i + 1])
						.closingTab(closingTabEvent))
					return false;
			}
		}
		return true;
	}

}
