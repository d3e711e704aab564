/*
 * Shows a small dialog with a text label above a progress bar, and runs an optional Runnable on
 * its own worker thread while the dialog is up. When the worker ends, its finally block clears the
 * thread field and disposes the dialog on the event thread. Closing the window instead interrupts
 * the worker and clears the same field. That field also drives the ProgressListener callbacks:
 * changeProgress returns true only while it is set, and showProgress switches the bar from
 * indeterminate to a fixed maximum when an event carries a positive size.
 */
package weldalin.common.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Diálogo de progreso {@link ProgressListener}
 */
public class ProgressWindow extends JDialog implements ProgressListener {

    private static final long serialVersionUID = 1L;

    /**
     * Runs the task and then schedules the dialog's teardown on the Swing event thread in every
     * case, including when the task throws.
     */
    private class WindowThread extends Thread {

	public WindowThread(Runnable task) {
	    super(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
	    try {
		super.run();
	    } finally {
	    // The field is cleared before dispose, so the windowClosed handler that dispose triggers
	    // finds no thread and does not interrupt a worker that has already finished.
	    Runnable finish = new Runnable() {

		@Override
		public void run() {
		    thread = null;
		    dispose();
		}
	    };
	    SwingUtilities.invokeLater(finish);
	    }
	}
    }

    private JPanel jContentPane = null;
    private JProgressBar jProgressBar = null;
    private JLabel messageLabel = null;
    /**
     * Worker running the current task; null when no task was given, after the task ended, or after
     * the window was closed.
     */
    private WindowThread thread;

    /**
     * Constructor
     * 
     * @param owner
     */
    public ProgressWindow(Frame owner) {
	super(owner);
	initialize();
    }

    /**
     * Constructor
     * 
     * @param owner
     * @param message
     */
    public ProgressWindow(Frame owner, String message) {
	// The two-argument constructors make the dialog modal, so a call to setVisible(true) does not
	// return until the dialog is hidden or disposed; the one-argument constructors stay modeless
	// and leave the label empty.
	super(owner, true);
	initialize();
	messageLabel.setText(message);
	and.swing.Utils.screenCenter(this);
    }

    /**
     * Constructor
     * 
     * @param owner
     * @param message
     * @param task
     */
    public ProgressWindow(Frame owner, String message, Runnable task) {
	this(owner, message);
	// The worker starts before the dialog is shown, so showing the dialog afterwards blocks the
	// caller while the task runs.
	thread = new WindowThread(task);
	thread.start();
    }

    /**
     * Constructor
     * 
     * @param owner
     */
    public ProgressWindow(Dialog owner) {
	super(owner);
	initialize();
    }

    /**
     * Constructor
     * 
     * @param owner
     * @param message
     */
    public ProgressWindow(Dialog owner, String message) {
	super(owner, true);
	initialize();
	messageLabel.setText(message);
	and.swing.Utils.screenCenter(this);
    }

    /**
     * Constructor
     * 
     * @param owner
     * @param message
     * @param task
     */
    public ProgressWindow(Dialog owner, String message, Runnable task) {
	this(owner, message);
	thread = new WindowThread(task);
	thread.start();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
	this.setSize(300, 120);
	this.setResizable(false);
	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	this.setContentPane(getJContentPane());
	addWindowListener(new WindowAdapter() {
	    @Override
	    public void windowClosed(WindowEvent e) {
		// Interrupt only sets the worker's flag, and the task stops early only if it checks that
		// flag. Both close handlers do the same work, and whichever runs first clears the field,
		// so the second finds null.
		if (thread != null) {
		    try {
			thread.interrupt();
		    } catch (Exception e1) {
		    }
		    thread = null;
		}
	    }

	    @Override
	    public void windowClosing(WindowEvent e) {
		if (thread != null) {
		    try {
			thread.interrupt();
		    } catch (Exception e1) {
		    }
		    thread = null;
		}
	    }
	});
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
	if (jContentPane == null) {
	    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	    gridBagConstraints1.gridx = 0;
	    gridBagConstraints1.gridy = 0;
	    messageLabel = new JLabel();
	    messageLabel.setText(""); //$NON-NLS-1$
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    // The label sits in row 0 and the bar in row 1; ipadx adds 152 pixels to the bar's width,
	    // and fill stretches it across the cell.
	    gridBagConstraints.insets = new Insets(14, 8, 6, 8);
	    gridBagConstraints.gridy = 1;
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

    /**
     * Starts the task at once on a new worker, for dialogs built without one; call it before a
     * modal setVisible(true), which does not return until the dialog closes.
     */
    public void setTask(Runnable run) {
	thread = new WindowThread(run);
	thread.start();
    }

    /**
     * This method initializes jProgressBar
     * 
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getJProgressBar() {
	if (jProgressBar == null) {
	    jProgressBar = new JProgressBar();
	    jProgressBar.setString(""); //$NON-NLS-1$
	    jProgressBar.setIndeterminate(true);
	}
	return jProgressBar;
    }

    @Override
    public boolean changeProgress(ProgressEvent evt) {
	if (evt.getTitle() != null) {
	    getJProgressBar().setString(evt.getTitle());
	}
	// The title text is visible only after showProgress has turned on string painting.
	getJProgressBar().setValue(evt.getPos());
	// A false return tells the sender that the window has been closed or that the task has ended.
	if (thread != null) {
	    return true;
	} else {
	    return false;
	}
    }
    
    @Override
    public void hideProgress(ProgressEvent evt) {
	getJProgressBar().setValue(0);
    }

    @Override
    public void showProgress(ProgressEvent evt) {
	if (evt.getTitle() != null) {
	    getJProgressBar().setStringPainted(true);
	    getJProgressBar().setString(evt.getTitle());
	}
	// A size of zero or less keeps the bar indeterminate; with size 200 and pos 50 the bar shows a
	// quarter filled.
	if (evt.getSize() > 0) {
	    getJProgressBar().setIndeterminate(false);
	    getJProgressBar().setMaximum(evt.getSize());
	}
	getJProgressBar().setValue(evt.getPos());
    }
}
