/*
 * Small fixed-size window, with a message label above a progress bar, that serves as a
 * ProgressListener. The bar starts indeterminate. showProgress makes it determinate when the event
 * gives a positive size, changeProgress moves it, and hideProgress only resets it to zero without
 * closing the window. Constructors that take a message also centre the frame on screen.
 */
package weldalin.common.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressFrame extends JFrame implements ProgressListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JProgressBar jProgressBar = null;
	private JLabel messageLabel = null;

	public ProgressFrame(Frame owner) {
		super();
		initialize();
	}

	public ProgressFrame(Frame owner, String message) {
		super();
		initialize();
		messageLabel.setText(message);
		and.swing.Utils.screenCenter(this);
	}
	public ProgressFrame(Frame owner, String message, Runnable task) {
		this(owner, message);
	}
	public ProgressFrame(Dialog owner) {
		super();
		initialize();
	}

	public ProgressFrame(Dialog owner, String message) {
		super();
		initialize();
		messageLabel.setText(message);
		and.swing.Utils.screenCenter(this);
	}
	public ProgressFrame(Dialog owner, String message, Runnable task) {
		this(owner, message);
	}

	private void initialize() {
		this.setSize(300, 120);
		this.setResizable(false);
		// Closing the window disposes of it rather than just hiding it.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if(jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			messageLabel = new JLabel();
			messageLabel.setText("");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(14, 8, 6, 8);
			gridBagConstraints.gridy = 1;
			// Adds 152 pixels to the bar's width; horizontal fill lets it span the row under the
			// label.
			gridBagConstraints.ipadx = 152;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJProgressBar(), gridBagConstraints);
			jContentPane.add(messageLabel, gridBagConstraints1);
		}
		return jContentPane;
	}

	private JProgressBar getJProgressBar() {
		if(jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setString("");
			jProgressBar.setIndeterminate(true);
		}
		return jProgressBar;
	}

	public boolean changeProgress(ProgressEvent evt) {
		if(evt.getTitle() != null) {
			getJProgressBar().setString(evt.getTitle());
		}
		// With the maximum set by showProgress, a position of 10 out of a size of 50 fills a fifth
		// of the bar.
		getJProgressBar().setValue(evt.getPos());
		// Always returns true.
		return true;
	}

	public void hideProgress(ProgressEvent evt) {
		getJProgressBar().setValue(0);
	}

	public void showProgress(ProgressEvent evt) {
		if(evt.getTitle() != null) {
			// Title text is drawn only once string painting is switched on here; changeProgress
			// updates the text but does not turn painting on.
			getJProgressBar().setStringPainted(true);
			getJProgressBar().setString(evt.getTitle());
		}
		// A size of zero or less keeps the bar indeterminate.
		if(evt.getSize() > 0) {
			getJProgressBar().setIndeterminate(false);
			getJProgressBar().setMaximum(evt.getSize());
		}
		getJProgressBar().setValue(evt.getPos());
	}

}
