package weldalin.common.view;

import and.swing.ModalFrameUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Frame wrapper for a ClassifierPane; the owner is kept so viewAsModal can block it.
 */
public class ClassifierFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JPanel classifierPanel = null;  //  @jve:decl-index=0:visual-constraint="615,17"
	private Object owner;
	private boolean modal;
	
	/**
	 * @param owner
	 * @param panel
	 */
	public ClassifierFrame(Dialog owner, ClassifierPane panel) {
		this(owner, panel, true);
	}

	public ClassifierFrame(Dialog owner, ClassifierPane panel, boolean modal) {
		this.owner = owner;
		this.modal = modal;
		classifierPanel = panel;
		initialize();
	}

	public ClassifierFrame(Frame owner, ClassifierPane panel) {
		this(owner, panel, true);
	}

	public ClassifierFrame(Frame owner, ClassifierPane panel, boolean modal) {
		this.owner = owner;
		this.modal = modal;
		classifierPanel = panel;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(getConextPanel().getSize());
		// The panel is cast to ClassifierPane here, so construction requires one.
		this.setTitle(getClassifierPanel().getTitle());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		and.swing.Utils.screenCenter(this);
	}

	@Override
	public void setVisible(boolean value) {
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
		return (ClassifierPane) classifierPanel;
	}

	/**
	 * Blocks in viewAsModal until that frame closes, then reports whether the user confirmed.
	 */
	public boolean isOk() {
		viewAsModal();
		return getClassifierPanel().isOk();
	}

	/**
	 * Shows the classifier panel in a new frame, modal to the owner
	*/
	public void viewAsModal() {
	    // Switches the application-wide look and feel to the system one; a failure is only logged.
	    try {
	      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

	    JFrame frame = new JFrame();
	    // Moving the panel into this new frame removes it from this frame's content pane.
	    frame.getContentPane().add(getClassifierPanel());

	    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    frame.setSize(800, 600);
	    frame.setLocationRelativeTo((Component) owner);
	    // The panel is not hidden with that frame, so a choice confirmed at an earlier showing is
	    // cleared here, as showing the panel again would clear it.
	    getClassifierPanel().ok = false;

	    // A Dialog owner from the other constructor is replaced by the Frame that owns it.
	    ModalFrameUtil.showAsModal(frame, owner instanceof Dialog
	        ? JOptionPane.getFrameForComponent((Component) owner) : (Frame) owner);
	}

}
