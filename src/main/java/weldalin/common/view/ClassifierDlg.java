/*
 * Wraps either a ClassifierPane or a ReferenceViewPanel in a dialog owned by a Dialog or a Frame,
 * modal unless the caller says otherwise. initialize sizes the dialog to the panel's current size,
 * takes the title from whichever panel type is held, installs the panel as the content and centres
 * the dialog on screen. Showing or hiding is passed on to the panel first, so a ClassifierPane
 * clears its ok flag each time it is shown. Closing the window goes through the same
 * setVisible(false) before the dialog is disposed.
 */
package weldalin.common.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class ClassifierDlg extends JDialog {

	private static final long	serialVersionUID	= 1L;
	private JPanel				jContentPane		= null;
	private JPanel				classifierPanel		= null;	// @jve:decl-index=0:visual-constraint="615,17"

	/**
	 * @param owner
	 * @param panel
	 */
	public ClassifierDlg(Dialog owner, ClassifierPane panel) {
		// The two-argument constructors default to a modal dialog.
		this(owner, panel, true);
	}

	public ClassifierDlg(Dialog owner, ClassifierPane panel, boolean modal) {
		super(owner, modal);
		classifierPanel = panel;
		initialize();
	}

	public ClassifierDlg(Frame owner, ClassifierPane panel) {
		this(owner, panel, true);
	}

	public ClassifierDlg(Frame owner, ClassifierPane panel, boolean modal) {
		super(owner, modal);
		classifierPanel = panel;
		initialize();
	}

	public ClassifierDlg(Dialog owner, ReferenceViewPanel panel) {
		this(owner, panel, true);
	}

	public ClassifierDlg(Dialog owner, ReferenceViewPanel panel, boolean modal) {
		super(owner, modal);
		classifierPanel = panel;
		initialize();
	}

	public ClassifierDlg(Frame owner, ReferenceViewPanel panel) {
		this(owner, panel, true);
	}

	public ClassifierDlg(Frame owner, ReferenceViewPanel panel, boolean modal) {
		super(owner, modal);
		classifierPanel = panel;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The size is copied from the panel before any layout, so the panel must already have a
		// size set, as ClassifierViewPane does with 800 by 600.
		this.setSize(getConextPanel().getSize());
		if (getReferencePanel() != null) {
			this.setTitle(getReferencePanel().getTitle());
		}
		if (getClassifierPanel() != null) {
			this.setTitle(getClassifierPanel().getTitle());
		}

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		// Routes the close button through the overridden setVisible so the panel is hidden along
		// with the dialog.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		and.swing.Utils.screenCenter(this);
	}

	@Override
	public void setVisible(boolean value) {
		// The panel changes first, so a ClassifierPane resets ok before the modal dialog starts
		// blocking.
		classifierPanel.setVisible(value);
		super.setVisible(value);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getConextPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	public JPanel getConextPanel() {
		return classifierPanel;
	}

	public ClassifierPane getClassifierPanel() {
		if (classifierPanel instanceof ClassifierPane) { return (ClassifierPane) classifierPanel; }
		return null;
	}

	public ReferenceViewPanel getReferencePanel() {
		if (classifierPanel instanceof ReferenceViewPanel) { return (ReferenceViewPanel) classifierPanel; }
		return null;
	}

	/**
	 * Requires a ClassifierPane panel; with a ReferenceViewPanel getClassifierPanel returns null
	 * and this call throws NullPointerException.
	 */
	public boolean isOk() {
		return getClassifierPanel().isOk();
	}

}
