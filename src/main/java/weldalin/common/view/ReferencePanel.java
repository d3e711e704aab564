/*
 * Follows the same table-with-toolbar pattern as ReferencePane but has no dialog of its own: it
 * lays out a toolbar, the table and a bottom panel, and each action is an anonymous subclass that
 * does its own work. It is read-only by default since isEditable returns false, so only the find
 * action appears unless a subclass overrides that. Row-selection changes go through
 * tableSelectionChange, which by default calls save to flush edits through doSave while dirty;
 * add, delete and doSave are hooks for subclasses.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.DefaultErrorHandler;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ReferencePanel<E> extends JPanel {
    private static final long serialVersionUID = 1L;
    private JToolBar toolBar;
    protected FindPanel findPanel;
    private Action findAction;
    private Action delAction;
    private Action addAction;
    private boolean dirty;
    /**
     * Protected for subclasses, but it stays null until getTable first runs.
     */
    protected JSortedTable table;
    private Action selectAction;
    private JPanel bottomPanel;

    /**
     * Builds the toolbar first so that, when editable, the add and delete actions already exist
     * and can be registered on the table, which createTable does not do itself. The first row is
     * selected when the list is non-empty.
     */
    protected void initialize() {
	setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	setLayout(new BorderLayout());
	add(getToolBar(), BorderLayout.NORTH);
	add(new JScrollPane(getTable()), BorderLayout.CENTER);
	if (getTableModel().getList().size() > 0) {
	    table.changeSelection(0, 0, false, false);
	}
	if (addAction != null) {
	    table.addAction(addAction);
	}
	if (delAction != null) {
	    table.addAction(delAction);
	}
	add(getBottomPanel(), BorderLayout.SOUTH);
	updateActions();
    }

    /**
     * Holds the find panel at its north side once the find panel is shown.
     */
    protected JPanel getBottomPanel() {
	if (bottomPanel == null) {
	    bottomPanel = new JPanel(new BorderLayout());
	}
	return bottomPanel;
    }

    public JToolBar getToolBar() {
	if (toolBar == null) {
	    toolBar = createToolBar();
	}
	return toolBar;
    }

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

    /**
     * Read-only by default; createToolBar reads this once, so an override must return true before
     * the toolbar is built for add and delete buttons to appear.
     */
    protected boolean isEditable() {
	return false;
    }

    protected Action getFindAction() {
	if (findAction == null) {
	    findAction = new EcosafeBaseAction("find") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
		    showFindPanel();
		}
	    };
	}
	return findAction;
    }

    protected void showFindPanel() {
	if (findPanel == null) {
	    findPanel = new FindPanel(table);
	    findPanel.setIncremental(true);
	    findPanel.setWrapSearch(true);
	    findPanel.getFindField().addKeyListener(new KeyAdapter() {
		@Override
		public void keyReleased(final KeyEvent e) {
		    // Ignores handled keys; Up and Down return focus to the table, Escape hides the
		    // enclosing window.
		    if (e.isConsumed()) {
			return;
		    }
		    if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
			getTable().requestFocus();
		    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			Window w = SwingUtilities.getWindowAncestor(ReferencePanel.this);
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
		    // Ctrl+Enter triggers the select action if one is set.
		    if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()) {
			if (getSelectAction() != null) {
			    getSelectAction().actionPerformed(null);
			}
			e.consume();
		    }
		}
	    });
	    getBottomPanel().add(findPanel, BorderLayout.NORTH);
	    revalidate();
	}
	findPanel.setVisible(true);
	findPanel.requestFocus();
    }

    public JTable getTable() {
	if (table == null) {
	    table = createTable();
	}
	return table;
    }

    protected JSortedTable createTable() {
	JSortedTable table = new JSortedTable(getTableModel());
	table.addAction(getFindAction());
	int[] w = getColumnWidths();
	// A null width array leaves the table's default column widths.
	if (w != null) {
	    table.setColumnWidths(w);
	}
	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    @Override
	    public void valueChanged(final ListSelectionEvent e) {
		// Delegates to an overridable hook; unlike ReferencePane, this listener does not refresh
		// action states.
		tableSelectionChange();
	    }
	});
	table.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(final KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
		    e.consume();
		    Window w = SwingUtilities.getWindowAncestor(ReferencePanel.this);
		    if (w != null) {
			w.setVisible(false);
		    }
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown() && getSelectAction() != null) {
		    e.consume();
		    getSelectAction().actionPerformed(null);
		}
	    }
	});
	return table;
    }

    protected void tableSelectionChange() {
	save();
    }

    protected void showError(final Throwable e1) {
	DefaultErrorHandler.getInstance().showError(e1);
    }

    protected Action getDelAction() {
	if (delAction == null) {
	    delAction = new EcosafeBaseAction("del_item") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
		    // delete is only a hook here, so removing the entry from the model is up to the
		    // override, and no confirmation is asked. Afterwards the selection is clamped:
		    // deleting row 4 of 5 leaves 4 rows and selects row 3, and an empty model gives -1.
		    int row = getTable().getSelectedRow();
		    if (row >= 0 && row < getTableModel().getRowCount()) {
			try {
			    delete(row);
			    table.revalidate();
			    if (row >= getTableModel().getRowCount()) {
				row = getTableModel().getRowCount() - 1;
			    }
			    table.changeSelection(row, 0, false, false);
			    updateActions();
			} catch (DaoException e1) {
			    showError(e1);
			}
		    }
		}
	    };
	}
	return delAction;
    }

    protected Action getAddAction() {
	if (addAction == null) {
	    addAction = new EcosafeBaseAction("add_item") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
		    addActionPerformed();
		}
	    };
	}
	return addAction;
    }

    protected void updateActions() {
	// Only the delete action's enabled state is maintained here, and only once that action exists.
	if (delAction != null) {
	    int row = getTable().getSelectedRow();
	    delAction.setEnabled(row >= 0 && row < getTable().getRowCount());
	}
    }

    protected boolean isDirty() {
	return dirty;
    }

    protected void setDirty() {
	this.dirty = true;
    }

    protected void resetDirty() {
	this.dirty = false;
    }

    /**
     * Stops any cell editor so typed values reach the model, then calls doSave only while dirty
     * and clears the flag only on success.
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

    public E getSelected() {
	int row = getTable().getSelectedRow();
	if (row >= 0 && row < getTableModel().getList().size()) {
	    return getTableModel().getList().get(row);
	}
	return null;
    }

    /**
     * Returns -1 when nothing is selected or the row lies outside the model's row count.
     */
    public int getSelectedIndex() {
	int row = getTable().getSelectedRow();
	if (row >= 0 && row < getTableModel().getRowCount()) {
	    return row;
	}
	return -1;
    }

    public void setSelected(final E selected) {
	if (selected != null) {
	    int row = getTableModel().getList().indexOf(selected);
	    getTable().changeSelection(row, 0, false, false);
	}
    }

    /**
     * Returns an empty list, not null, when nothing is selected; table row numbers index the
     * model's list directly.
     */
    public List<E> getSelectedList() {
	int[] rows = getTable().getSelectedRows();
	List<E> resultList = new ArrayList<>();
	for (int i = 0; i < rows.length; i++) {
	    resultList.add(getTableModel().getList().get(rows[i]));
	}
	return resultList;
    }

    protected void add() throws DaoException {
    }

    protected void delete(final int row) throws DaoException {
    }

    protected void doSave() throws DaoException {
    }

    protected abstract AbstractSortedModel<E> getTableModel();

    protected abstract int[] getColumnWidths();

    protected Action getSelectAction() {
	return selectAction;
    }

    /**
     * Appends the button with no separator and leaves the action's enabled state as it is; it is
     * registered on the table only if the table already exists.
     */
    public void setSelectAction(final Action action) {
	this.selectAction = action;
	if (action != null) {
	    getToolBar().add(action).setFocusable(false);
	    if (table != null) {
		table.addAction(action);
	    }
	}
    }

    protected void addActionPerformed() {
	try {
	    // The list size before add is the index of an appended entry, so with 3 entries row 3 is
	    // selected.
	    int row = getTableModel().getList().size();
	    add();
	    table.revalidate();
	    table.changeSelection(row, 0, false, false);
	    updateActions();
	} catch (DaoException e) {
	    showError(e);
	}
    }

}
