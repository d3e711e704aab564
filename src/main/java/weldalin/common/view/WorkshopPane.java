/*
 * Shows the workshops of one nature user in a three-column table and keeps track of which rows
 * changed. The constructor loads the list from the controller, and the inner table model reads and
 * writes that same list. Each cell edit puts the touched WorkshopDetails into an identity set, and
 * doSave sends every one of them to the controller. Adding a row only changes the local list, but
 * deleting a row calls the controller at once. The dirty flag is set on add and edit, and is
 * cleared after a delete only when no edited rows remain.
 */
package weldalin.common.view;

import weldalin.common.INatureUser;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.common.qualifiers.WorkshopDetails;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class WorkshopPane extends ReferencePanel<Workshop> {

	private static final long serialVersionUID = 1L;

	/**
	 * One width per column, in the same order as COLUMN_TITLES and the model's column indexes.
	 */
	public static final int[] COLUMN_WIDTHS = new int[] { 80, 100, -1 };
	static private final String[] COLUMN_TITLES = new String[] {
			"Номер",
			"Краткое наименование",
			"Наименование" };

	private List<Workshop> list;
	private AbstractSortedModel<Workshop> tableModel;
	private boolean editable;
	private WorkshopController controller;
	private INatureUser nu;
	private WorkshopDetails current;
	/**
	 * Rows are tracked by object identity, not equals, so two rows with equal values are still
	 * saved separately. A row edited in several cells appears once.
	 */
	private final Set<WorkshopDetails> edited = Collections.newSetFromMap(new IdentityHashMap<WorkshopDetails, Boolean>());

	public WorkshopPane(INatureUser nu, WorkshopController controller, boolean editable) throws DaoException {
		this.nu = nu;
		this.editable = editable;
		this.controller = controller;

		// The table model returns this same list from getList, so add and delete change what the
		// table shows directly.
		list = controller.list(nu.getId());
		initialize();
	}

	@Override
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	@Override
	public boolean isEditable() {
		// Cells are editable only when a controller exists and the flag is set; isCellEditable in
		// the model asks this method.
		if (controller != null && editable) {
			return true;
		}
		return false;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	protected void add() throws DaoException {
		list.add(new WorkshopDetails());
		this.getTable().revalidate();
		// Selects the new last row, for example index 3 after a fourth row is added to three.
		this.getTable().changeSelection(list.size() - 1, 0, false, false);

		setDirty();
		updateActions();
	}

	@Override
	protected void delete(int row) throws DaoException {
		// The controller call comes first, so if it throws DaoException the row stays in the list
		// and in the table.
		controller.delete(nu.getId(), getTableModel().getList().get(row).getNumber());

		// The removed row is also dropped from the edited set, so a later save will not send it.
		edited.remove(getTableModel().getList().remove(row));
		getTable().revalidate();
		// Moves the selection up when the last row was deleted: with 5 rows, deleting row 4 leaves
		// 4 rows and selects row 3. Deleting the only row gives -1.
		if (row >= getTableModel().getList().size()) {
			row--;
		}
		// The dirty flag is cleared only when no unsaved edits are left.
		if (edited.isEmpty()) {
			resetDirty();
		}
		getTable().changeSelection(row, 0, false, false);
		updateActions();
	}

	@Override
	protected void doSave() throws DaoException {
		// Ends the cell edit in progress so its value passes through setValueAt into the edited
		// set before the loop reads it.
		if (getTable().isEditing()) {
			getTable().getCellEditor().stopCellEditing();
		}
		// Every row edited since the last save is sent.
		for (WorkshopDetails item : edited) {
			controller.update(nu.getId(), item);
		}
		// Cleared only after every update has succeeded; if one throws, all rows stay pending,
		// including rows already sent.
		edited.clear();
	}

	/**
	 * The model is created on first use.
	 */
	protected AbstractSortedModel<Workshop> getTableModel() {
		if (tableModel == null) {
			tableModel = new WorkshopTableModel();
		}
		return tableModel;
	}

	public class WorkshopTableModel extends AbstractSortedModel<Workshop> {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUMBER = 0;
		private static final int COLUMN_SHORT_NAME = 1;
		private static final int COLUMN_NAME = 2;

		private static final int COLUMN_COUNT = 3;

		@Override
		public List<Workshop> getList() {
			return list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Workshop item = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NUMBER:
					return item.getNumber();
				case COLUMN_SHORT_NAME:
					return item.getShortName();
				case COLUMN_NAME:
					return item.getName();
				default:
					return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable();
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Every row is cast to WorkshopDetails. The row is marked as edited before the switch,
			// so an unknown column index still marks it but does not set the dirty flag.
			current = (WorkshopDetails) getList().get(rowIndex);
			edited.add(current);
			switch (columnIndex) {
				case COLUMN_NUMBER:
					current.setNumber((String) value);
					setDirty();
					break;
				case COLUMN_SHORT_NAME:
					current.setShortName((String) value);
					setDirty();
					break;
				case COLUMN_NAME:
					current.setName((String) value);
					setDirty();
					break;
			}
		}

	}

}
