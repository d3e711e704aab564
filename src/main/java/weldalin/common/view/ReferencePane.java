/*
 * Shows the entries of a sorted table model in a panel with a toolbar, a scrolling table and a
 * status bar, and can place itself in an application-modal dialog for browsing, editing or picking
 * an entry. Subclasses supply the model and the column widths and fill in the doSave, doDelete and
 * add hooks. The actions this pane creates are given this pane, and actionPerformed dispatches on
 * their command strings "find", "del_item", "add_item" and "select". Pending edits are flushed
 * through save on every row-selection change and when the dialog is disposed, but only while the
 * dirty flag is set. showForSelect blocks on the modal dialog and reports through ok whether the
 * select command closed it.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.DefaultErrorHandler;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * E is the entry type held by the model's list; getSelected, getSelectedList and delete index that
 * list directly with table row numbers.
 */
public abstract class ReferencePane<E> extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;
    private JToolBar toolBar;
    protected FindPanel findPanel;
    private Action findAction;
    private Action delAction;
    private Action addAction;
    private JToggleButton toggleEditButton;
    /**
     * Set by subclasses through setDirty after an edit; save calls doSave only while it is true
     * and clears it only when doSave returns normally, so a failed save is tried again on the next
     * selection change or dialog close.
     */
    private boolean dirty;
    /**
     * Drives whether add and delete are enabled, and whether plain Enter or a double-click
     * triggers the select action, which happens only when this is false.
     */
    protected boolean editable = true;
    private String title;
    private JSortedTable table;
    private Action selectAction;
    /**
     * Result of showForSelect: cleared at the start of each call and set only by the "select"
     * command.
     */
    protected boolean ok;
    private JLabel countLabel;
    private JLabel toolTipLabel;
    private JPanel statusPanel;

    /**
     * createDlg copies this size into each dialog it builds, so 600 by 460 is the default dialog
     * size.
     */
    public ReferencePane() {
	setSize(600, 460);
    }

    /**
     * Subclasses must call this once their table model is available, because getTable builds the
     * table through getTableModel. It also creates statusPanel, which showFindPanel later needs.
     * If there are rows, the first cell is selected so that the counter and action states start
     * from a selected row.
     */
    protected void initialize() {
	setLayout(new BorderLayout());
	add(getToolBar(), BorderLayout.NORTH);
	add(new JScrollPane(getTable()), BorderLayout.CENTER);
	statusPanel = createStatusPanel();
	add(statusPanel, BorderLayout.SOUTH);
	// Uses the table field, which the getTable call above has already set.
	table.requestFocus();
	if (table.getRowCount() > 0) {
	    table.changeSelection(0, 0, false, false);
	}
	updateActions();
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(final String title) {
	this.title = title;
    }

    @Override
    public void requestFocus() {
	super.requestFocus();
	getTable().requestFocus();
    }

    protected JToolBar getToolBar() {
	if (toolBar == null) {
	    toolBar = createToolBar();
	}
	return toolBar;
    }

    protected JToggleButton getToggleEditButton() {
	if (toggleEditButton == null) {
	    toggleEditButton = new JToggleButton(EcoResources.getInstance().getIcon("edit.png"));
	    toggleEditButton.setToolTipText("Режим редактирования");
	    toggleEditButton.setFocusable(false);
	    toggleEditButton.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
		    // Copies the button state into editable and refreshes enablement; the toolbar buttons
		    // themselves are not rebuilt.
		    editable = toggleEditButton.isSelected();
		    updateActions();
		}
	    });
	}
	return toggleEditButton;
    }

    /**
     * Runs once, through getToolBar, so add and delete buttons appear only if the pane is editable
     * when the toolbar is first requested; later changes only enable or disable them through
     * updateActions.
     */
    protected JToolBar createToolBar() {
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);
	toolBar.setFocusable(false);
	if (isEditable()) {
	    toolBar.add(getAddAction()).setFocusable(false);
	    toolBar.add(getDelAction()).setFocusable(false);
	    toolBar.addSeparator();
	}
	toolBar.add(getFindAction()).setFocusable(false);
	return toolBar;
    }

    protected Action getFindAction() {
	if (findAction == null) {
	    findAction = new EcosafeBaseAction("find", this);
	}
	return findAction;
    }

    /**
     * The find panel is created on first use, attached above the status bar and then reused, so
     * later calls only reshow and focus it.
     */
    protected void showFindPanel() {
	if (findPanel == null) {
	    findPanel = new FindPanel(table);
	    findPanel.setIncremental(true);
	    findPanel.setWrapSearch(true);
	    findPanel.getFindField().addKeyListener(new KeyAdapter() {
		@Override
		public void keyReleased(final KeyEvent e) {
		    // Ignores keys another listener already handled. Up and Down give focus back to the
		    // table so the user can move through rows after typing, and Escape hides the enclosing
		    // window.
		    if (e.isConsumed()) {
			return;
		    }
		    if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
			getTable().requestFocus();
		    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			Window w = SwingUtilities.getWindowAncestor(ReferencePane.this);
			if (w != null) {
			    w.setVisible(false);
			}
			e.consume();
		    }
		}

		@Override
		public void keyPressed(final KeyEvent e) {
		    if (e.isConsumed()) {
			return;
		    }
		    // Ctrl+Enter picks the current entry in any mode; unmodified Enter does so only in
		    // read-only mode with a select action set.
		    if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()) {
			if (getSelectAction() != null) {
			    getSelectAction().actionPerformed(null);
			}
			e.consume();
		    } else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0 && !isEditable() && getSelectAction() != null) {
			e.consume();
			getSelectAction().actionPerformed(null);
		    }
		}
	    });
	    statusPanel.add(findPanel, BorderLayout.NORTH);
	    revalidate();
	}
	findPanel.setVisible(true);
	findPanel.requestFocus();
    }

    /**
     * Builds a fixed 80-pixel left cell, a center cell holding the selected column's tooltip and a
     * 180-pixel right cell holding the row counter written by updateActions.
     */
    protected JPanel createStatusPanel() {
	JPanel panel = new JPanel(new BorderLayout());
	JPanel leftPanel = new JPanel();
	leftPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	leftPanel.setPreferredSize(new Dimension(80, 20));
	panel.add(leftPanel, BorderLayout.WEST);
	JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	centerPanel.add(getToolTipLabel());
	panel.add(centerPanel, BorderLayout.CENTER);
	JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	rightPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	rightPanel.setPreferredSize(new Dimension(180, 20));
	rightPanel.add(getCountLabel());
	panel.add(rightPanel, BorderLayout.EAST);
	return panel;
    }

    protected JLabel getCountLabel() {
	if (countLabel == null) {
	    countLabel = new JLabel();
	}
	return countLabel;
    }

    protected JLabel getToolTipLabel() {
	if (toolTipLabel == null) {
	    toolTipLabel = new JLabel();
	}
	return toolTipLabel;
    }

    protected JTable getTable() {
	if (table == null) {
	    table = createTable();
	}
	return table;
    }

    protected JSortedTable createTable() {
	JSortedTable table = new JSortedTable(getTableModel());
	table.addAction(getFindAction());
	table.addAction(getAddAction());
	table.addAction(getDelAction());
	table.setColumnWidths(getColumnWidths());
	table.setRowSelectionAllowed(true);
	// Column selection is on so that the column listener below fires as the user moves between
	// cells, keeping the tooltip label on the current column.
	table.setColumnSelectionAllowed(true);
	table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		// Skips events sent while the selection is still adjusting.
		if (!e.getValueIsAdjusting()) {
		    int column = table.getSelectedColumn();
		    String text = table.getColumnToolTip(column);
		    getToolTipLabel().setText(text);
		}
	    }
	});
	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

	    @Override
	    public void valueChanged(final ListSelectionEvent e) {
		// Each row-selection change commits pending edits before the actions and the counter are
		// refreshed, so moving to another row is what stores changes.
		save();
		updateActions();
	    }
	});
	table.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(final KeyEvent e) {
		// Escape hides the enclosing window; in read-only mode unmodified Enter triggers the
		// select action if one is set.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
		    e.consume();
		    Window w = SwingUtilities.getWindowAncestor(ReferencePane.this);
		    if (w != null) {
			w.setVisible(false);
		    }
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0 && !isEditable() && getSelectAction() != null) {
		    e.consume();
		    getSelectAction().actionPerformed(null);
		}
	    }
	});
	table.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) {
		// A double-click picks the entry only in read-only mode and only once a select action
		// exists.
		if (!e.isConsumed() && e.getClickCount() > 1) {
		    if (!isEditable()) {
			if (selectAction != null) {
			    e.consume();
			    selectAction.actionPerformed(null);
			}
		    }
		}
	    }
	});
	return table;
    }

    protected void showError(final DaoException e) {
	DefaultErrorHandler.getInstance().showError(e);
    }

    protected Action getDelAction() {
	if (delAction == null) {
	    delAction = new EcosafeBaseAction("del_item", this);
	}
	return delAction;
    }

    protected Action getAddAction() {
	if (addAction == null) {
	    addAction = new EcosafeBaseAction("add_item", this);
	}
	return addAction;
    }

    protected void updateActions() {
	int row = getTable().getSelectedRow();
	int rowCount = getTable().getRowCount();
	// The selection counts only when the row lies inside the current row count.
	boolean selected = (row >= 0 && row < rowCount);
	getAddAction().setEnabled(isEditable());
	getDelAction().setEnabled(isEditable() && selected);
	if (getSelectAction() != null) {
	    getSelectAction().setEnabled(selected);
	}
	// Shows the 1-based position and the total, e.g. row 2 of 10 rows gives "3 / 10"; with no
	// selection (row -1) it shows only the total, "10".
	String text = row >= 0 ? (row + 1) + " / " + rowCount : "" + rowCount;
	getCountLabel().setText(text);
    }

    protected boolean isDirty() {
	return dirty;
    }

    protected void setDirty() {
	dirty = true;
    }

    protected void resetDirty() {
	dirty = false;
    }

    /**
     * Stops any active cell editor first so the value typed into the cell reaches the model before
     * doSave runs. On DaoException the error is shown and dirty stays set.
     */
    protected void save() {
	if (getTable().isEditing()) {
	    getTable().getCellEditor().stopCellEditing();
	}
	if (isDirty()) {
	    try {
		doSave();
		resetDirty();
	    } catch (DaoException e1) {
		showError(e1);
	    }
	}
    }

    /**
     * Updates the toggle button only if it has been created, and does not call updateActions, so
     * action states follow on the next selection change or updateActions call.
     */
    public void setEditable(final boolean editable) {
	this.editable = editable;
	if (toggleEditButton != null) {
	    toggleEditButton.setSelected(editable);
	}
    }

    public boolean isEditable() {
	return editable;
    }

    public void setSelectionMode(final int mode) {
	getTable().setSelectionMode(mode);
    }

    /**
     * Returns null when nothing is selected or the row lies outside the model's row count.
     */
    public E getSelected() {
	int row = getTable().getSelectedRow();
	if (row >= 0 && row < getTableModel().getRowCount()) {
	    return getTableModel().getList().get(row);
	}
	return null;
    }

    /**
     * Returns null rather than an empty list when no rows are selected.
     */
    public List<E> getSelectedList() {
	int[] rows = getTable().getSelectedRows();
	if (rows != null && rows.length > 0) {
	    List<E> result = new ArrayList<E>();
	    for (int row : rows) {
		E obj = getTableModel().getList().get(row);
		result.add(obj);
	    }
	    return result;
	}
	return null;
    }

    public void setSelected(final E selected) {
	if (selected != null) {
	    // indexOf matches by equals against the model's list; a null argument leaves the selection
	    // unchanged.
	    int row = getTableModel().getList().indexOf(selected);
	    getTable().changeSelection(row, 0, false, false);
	}
    }

    /**
     * Asks for confirmation, showing the entry's toString, and only on OK calls doDelete and
     * removes the entry from the list. The selection keeps its index or moves to the new last row:
     * deleting row 4 of 5 leaves 4 rows, so the row becomes 3, and an emptied list gives -1. If
     * doDelete throws, the list is left as it was and the error is shown.
     */
    protected void delete(int row) {
	Object ent = getTableModel().getList().get(row);
	if (JOptionPane.showConfirmDialog(this, "Удалить строку - " + ent.toString() + "?") == JOptionPane.OK_OPTION) {
	    try {
		doDelete(ent);
		getTableModel().getList().remove(row);
		getTable().revalidate();
		if (row >= getTableModel().getList().size()) {
		    row = getTableModel().getList().size() - 1;
		}
		getTable().changeSelection(row, 0, false, false);
		updateActions();
	    } catch (DaoException e1) {
		showError(e1);
	    }
	}
    }

    /**
     * No-op hook called by delete before the entry leaves the list; throwing DaoException keeps
     * the row.
     */
    protected void doDelete(final Object obj) throws DaoException {
    }

    /**
     * No-op hook run by save only while dirty; resetDirty follows only if it returns normally.
     */
    protected void doSave() throws DaoException {
    }

    /**
     * No-op hook for the add command; afterwards the caller selects the row at the old row count,
     * which is the new entry when add appends to the model's list.
     */
    protected void add() throws DaoException {
    }

    protected abstract AbstractSortedModel<E> getTableModel();

    protected abstract int[] getColumnWidths();

    protected Action getSelectAction() {
	return selectAction;
    }

    /**
     * Each non-null call appends another separator and button to the toolbar, which is why
     * showForSelect creates its action only once. If the table exists, the action is also
     * registered on it and enabled only while a row is selected.
     */
    public void setSelectAction(final Action action) {
	selectAction = action;
	if (action != null) {
	    getToolBar().addSeparator();
	    getToolBar().add(action).setFocusable(false);
	    if (table != null) {
		table.addAction(action);
		action.setEnabled(table.getSelectedRow() >= 0);
	    }
	}
    }

    protected Action createSelectAction() {
	return new EcosafeBaseAction("select", this);
    }

    /**
     * Marks selObj, then blocks in setVisible of the modal dialog until it is hidden or closed;
     * returns true only if the select command ran during this call.
     */
    public boolean showForSelect(final Component parent, E selObj) {
	// The select action is created and added to the toolbar on the first call only.
	if (selectAction == null) {
	    setSelectAction(createSelectAction());
	}
	ok = false;
	setSelected(selObj);
	JDialog dlg = createDlg(parent);
	dlg.setVisible(true);
	return ok;
    }

    /**
     * Opens the same kind of modal dialog without setting up a select action and returns once the
     * dialog is closed or hidden.
     */
    public void showForEdit(final Component parent) {
	createDlg(parent).setVisible(true);
    }

    /**
     * The owner is parent itself when it is a Window, otherwise its window ancestor. Each call
     * builds a fresh dialog with this pane as its content pane; DISPOSE_ON_CLOSE makes closing
     * from the window frame fire windowClosed, which runs save.
     */
    private JDialog createDlg(final Component parent) {
	Window w;
	if (parent instanceof Window) {
	    w = (Window) parent;
	} else {
	    w = SwingUtilities.getWindowAncestor(parent);
	}
	JDialog dlg = new JDialog(w, Dialog.ModalityType.APPLICATION_MODAL);
	if (title != null) {
	    dlg.setTitle(title);
	}
	dlg.setContentPane(this);
	dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	dlg.addWindowListener(new WindowAdapter() {

	    @Override
	    public void windowClosed(final WindowEvent e) {
		save();
	    }

	});
	// Takes the pane's own size as the dialog size, then centers the dialog on its owner.
	dlg.setSize(getSize());
	and.swing.Utils.screenCenter(dlg, w);
	getTable().requestFocus();
	return dlg;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
	if ("find".equals(e.getActionCommand())) {
	    showFindPanel();
	} else if ("del_item".equals(e.getActionCommand())) {
	    // Commits any cell edit in progress before the selected row is read and deleted.
	    if (table.isEditing()) {
		table.getCellEditor().stopCellEditing();
	    }
	    int row = getTable().getSelectedRow();
	    if (row >= 0 && row < getTableModel().getRowCount()) {
		delete(row);
	    }
	    // If the deletion left the old index past the end, the selection moves to the last row,
	    // which is -1 for an empty table.
	    if (row >= table.getRowCount()) {
		table.changeSelection(table.getRowCount() - 1, 0, false, false);
	    }
	    updateActions();
	} else if ("add_item".equals(e.getActionCommand())) {
	    try {
		if (table.isEditing()) {
		    table.getCellEditor().stopCellEditing();
		}
		// The row count before add is the index of a row appended by add, e.g. 3 rows selects row
		// 3.
		int row = table.getRowCount();
		add();
		table.revalidate();
		table.changeSelection(row, 0, false, false);
		updateActions();
	    } catch (DaoException e1) {
		showError(e1);
	    }
	} else if ("select".equals(e.getActionCommand())) {
	    // Commits pending edits before hiding, because hiding does not dispose the dialog and so
	    // the windowClosed save does not run on this path.
	    save();
	    // Set before hiding so the blocked showForSelect call returns true; showForSelect resets
	    // ok at the start of each call.
	    ok = true;
	    Window w = SwingUtilities.getWindowAncestor(this);
	    w.setVisible(false);
	}
    }
}
