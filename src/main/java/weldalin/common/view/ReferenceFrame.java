/*
 * Frame version of the reference editor, with the same panel, status bar, selection mode and
 * select action as the dialog. As a JFrame it is not modal itself and only records its owner
 * window in a field. A separate method, viewAsModal, builds a fresh frame around any given panel
 * and hands it to ModalFrameUtil to be shown as modal over an owner frame. Subclasses supply the
 * panel and must call initialize after setting the selection and hint flags. Results come back
 * only after select has run during the current showing.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;

import and.swing.ModalFrameUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * класс диалога редактирования справочников
 * 
 */
public abstract class ReferenceFrame<E> extends JFrame {

    private static final long serialVersionUID = 1L;
    private Action selectAction;
    private boolean ok;
    private boolean selected;
    private JLabel selectedLabel;
    private JPanel statusPanel;
    private boolean showRem;
    /**
     * The owner window is kept here because a JFrame constructor takes no owner.
     */
    protected Window owner;

    /**
     * @param owner
     * @param title
     */
    public ReferenceFrame(Frame owner, String title) {
	super(title);
	this.owner = owner;
    }

    /**
     * @param owner
     * @param title
     */
    public ReferenceFrame(Dialog owner, String title) {
	super(title);
	this.owner = owner;
    }

    public void requestFocus() {
	super.requestFocus();
	// Passes focus on to the panel's table.
	getReferencePane().getTable().requestFocus();
    }

    @Override
    public void setVisible(boolean value) {
	if (value) {
	    // Showing the frame again clears any earlier result, so getSelected returns null until
	    // select runs.
	    ok = false;
	}
	super.setVisible(value);
    }

    /**
     * Works on a new frame and the given pane, not on this frame or getReferencePane, and does not
     * touch the ok flag. The owner must be a Frame, or the cast passed to showAsModal fails with
     * ClassCastException.
     */
    public void viewAsModal(Object owner, ReferencePanel pane) {
	try {
	    // Switches the look and feel for the whole application, which affects components created
	    // afterwards; a failure is printed and the current look is kept.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	JFrame frame = new JFrame();
	// set the contentPane
	frame.getContentPane().add(pane);
	// set the properties of the JFrame
	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	frame.setSize(800, 600);
	frame.setLocationRelativeTo((Component) owner);
	// display it
	frame.toFront();
	ModalFrameUtil.showAsModal(frame, (Frame) owner);
    }

    /**
     * инициализация диалога
     */
    protected void initialize() {
	getContentPane().add(getReferencePane(), BorderLayout.CENTER);
	getReferencePane().getToolBar().addSeparator();
	// панель сообщений
	if (isSelected()) {
	    // With showRem set, a centred hint about Shift and Ctrl multi-selection is stacked above
	    // the status bar.
	    if (showRem) {
		// панель сообщений
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("<html> <p align=\"center\"> "
			+ "Выбор объекта мышью с нажатой кнопкой 'Shift' отмечает группу объектов,"
			+ "<br> \t" + "с нажатой кнопкой 'Ctrl' отмечает отдельные объекты."
			+ "<br> По окончанию выбора нажмите символ выбора на панели инструментов</p></html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		panel.add(getStatusPanel(), BorderLayout.SOUTH);
		add(panel, BorderLayout.SOUTH);
	    } else {
		// панель сообщений
		add(getStatusPanel(), BorderLayout.SOUTH);
	    }
	    getReferencePane().setSelectAction(getSelectAction());
	    getReferencePane().getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    // Keeps the select action and the selected-row count in step with the table; two marked
	    // rows enable the action and show 2.
	    getReferencePane().getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		@Override
		public void valueChanged(ListSelectionEvent e) {
		    int c = getReferencePane().getTable().getSelectedRowCount();
		    getSelectAction().setEnabled(c > 0);
		    getSelectedLabel().setText("Выбрано: " + c);
		}
	    });
	}
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setSize(600, 460);
	and.swing.Utils.screenCenter(this);
	addWindowListener(new WindowAdapter() {

	    /*
	     * (non-Javadoc)
	     * 
	     * @see
	     * java.awt.event.WindowAdapter#windowClosed(java.awt.event.WindowEvent
	     * )
	     */
	    @Override
	    public void windowClosed(WindowEvent e) {
		// Runs when the frame is disposed; select only hides the frame, so it saves the panel
		// itself.
		getReferencePane().save();
	    }

	});
	getReferencePane().getTable().requestFocus();
    }

    /**
     * поле статуса редактирования
     * 
     * @return
     */
    public JPanel getStatusPanel() {
	if (statusPanel == null) {
	    statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    statusPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	    statusPanel.add(getSelectedLabel());
	}
	return statusPanel;
    }

    /**
     * метка поля статуса редактирования
     * 
     * @return
     */
    private JLabel getSelectedLabel() {
	if (selectedLabel == null) {
	    selectedLabel = new JLabel(" ");
	}
	return selectedLabel;
    }

    protected Action getSelectAction() {
	if (selectAction == null) {
	    selectAction = new EcosafeBaseAction("select") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
		    select();
		}
	    };
	    // Stays disabled until a row is marked in selection mode.
	    selectAction.setEnabled(false);
	}
	return selectAction;
    }

    /**
     * @return the ok
     */
    public boolean isOk() {
	return ok;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
	return selected;
    }

    /**
     * @param selected
     *            the selected to set
     */
    public void setSelected(boolean selected) {
	this.selected = selected;
    }

    public void setSelected(E p) {
	getReferencePane().setSelected(p);
    }

    protected abstract ReferencePanel<E> getReferencePane();

    /**
     * @return the selectedList
     */
    public List<E> getSelectedList() {
	// Null unless the last showing ended through select.
	if (ok) {
	    return getReferencePane().getSelectedList();
	} else {
	    return null;
	}
    }

    /**
     * @return the selected
     */
    public E getSelected() {
	if (ok) {
	    return getReferencePane().getSelected();
	} else {
	    return null;
	}
    }

    public void select() {
	// Ignored while the frame is hidden or the panel has no current item; otherwise it saves,
	// records success and hides the frame.
	if (isVisible() && getReferencePane().getSelected() != null) {
	    getReferencePane().save();
	    ok = true;
	    setVisible(false);
	}
    }

    /**
     * @return the showRem
     */
    public boolean isShowRem() {
	return showRem;
    }

    /**
     * @param showRem
     *            the showRem to set
     */
    public void setShowRem(boolean showRem) {
	this.showRem = showRem;
    }

}
