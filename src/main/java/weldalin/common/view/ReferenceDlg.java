/*
 * Modal dialog around a ReferencePanel that a subclass supplies through getReferencePane. It is
 * used both to edit a reference list and, in selection mode, to pick entries from it. Callers set
 * the selection and hint flags, then the subclass calls initialize, which reads them to build the
 * status area, multi-row selection and the select action. select saves the panel, marks the result
 * valid and hides the dialog. getSelected and getSelectedList return values only after that,
 * because each setVisible(true) clears the result; closing the dialog also saves the panel.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * класс диалога редактирования справочников
 * 
 */
public abstract class ReferenceDlg<E> extends JDialog {

    private static final long serialVersionUID = 1L;
    private Action selectAction;
    /**
     * True only after select has succeeded during the current showing.
     */
    private boolean ok;
    /**
     * Selection mode; it must be set before initialize, which reads it once.
     */
    private boolean selected;
    private JLabel selectedLabel;
    private JPanel statusPanel;
    private boolean showRem;

    /**
     * @param owner
     * @param title
     */
    public ReferenceDlg(Frame owner, String title) {
	super(owner, title, true);
    }

    /**
     * @param owner
     * @param title
     */
    public ReferenceDlg(Dialog owner, String title) {
	super(owner, title, true);
    }

    /**
     * Passes focus on to the panel's table so that keyboard input reaches the rows.
     */
    public void requestFocus() {
	super.requestFocus();
	getReferencePane().getTable().requestFocus();
    }

    @Override
    public void setVisible(boolean value) {
	if (value) {
	    // Opening the dialog drops any result left over from an earlier showing.
	    ok = false;
	}
	super.setVisible(value);
    }

    /**
     * инициализация диалога
     */
    protected void initialize() {
	getContentPane().add(getReferencePane(), BorderLayout.CENTER);
	getReferencePane().getToolBar().addSeparator();
	// панель сообщений
	if (isSelected()) {
	    // With showRem set, a centred hint about Shift and Ctrl multi-selection is placed above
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
	    getReferencePane().getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		@Override
		public void valueChanged(ListSelectionEvent e) {
		    // Enables the select action only while at least one row is marked, and shows the
		    // count; three marked rows put 3 in the label.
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
		// Dispose, including the close button under DISPOSE_ON_CLOSE, reaches this handler; hiding
		// through select does not, which is why select calls save itself.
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
	    // A single space gives the empty status label the height of a text line.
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
	    // Starts disabled until the table selection listener sees a marked row.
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
	// Returns null unless the last showing ended through select, so a dialog that was closed
	// yields no result.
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
	// Does nothing while the dialog is hidden or while the panel has no current item.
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
