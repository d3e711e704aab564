/*
 * Lists the equipment of one nature user in a one-column table of names, and lets the user add,
 * rename and delete items when a controller is given. Add and delete change the backing list at
 * once, and delete also removes the item from storage. Renames are only recorded in editedItems,
 * and doSave later writes them to storage. The inner table model reads the same list the panel
 * holds.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EquipmentsPane extends ReferencePanel<Equipment> {
	private static final long serialVersionUID = 1L;
	private EquipmentTableModel tableModel;

	private static final String[] COLUMN_TITLES = { "Наименование" };
	public static final int[] COLUMN_WIDTHS = { -1 };
	List<Equipment> list = new ArrayList<Equipment>();
	private InventoryController controller;
	private String nuCode;
	private Equipment currentItem;
	private List<Equipment> editedItems = new ArrayList<Equipment>();

	public EquipmentsPane(List<Equipment> list, String nuCode, InventoryController controller) {
		this.list = list;
		this.controller = controller;
		this.nuCode = nuCode;
		initialize();
	}

	protected boolean isEditable() {
		// Editing is on exactly when a controller was given.
		if (controller != null)
			return true;
		return false;
	}

	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	protected void add() throws DaoException {
		Equipment e;
		try {
			// A ServiceLocatorException is wrapped in a DaoException, so add keeps its declared
			// exception type.
			e = controller.getEquipmentController().createEquipment(nuCode);
		} catch (ServiceLocatorException ex) {
			throw new DaoException(ex);
		}
		list.add(e);
	}

	protected void delete(int row) throws DaoException {
		Equipment e = list.get(row);
		if (JOptionPane.showConfirmDialog(this, "Удалить - " + e.getName()
				+ "?", "Удаление оборудования", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// Only after YES is the item removed, first from storage and then from the list.
			controller.deleteEquipment(nuCode, e.getCode());
			list.remove(row);
		}
	}

	/**
	 * All edited items are saved; errors are shown to the user rather than thrown.
	 */
	protected void doSave() throws DaoException {
		try {
			for (Equipment item : editedItems) {
				controller.getEquipmentController().update(nuCode, item);
			}
			// Cleared only after every update succeeds; if one fails, all items stay recorded and
			// the next save writes them again.
			editedItems.clear();
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		}
	}

	protected AbstractSortedModel<Equipment> getTableModel() {
		if (tableModel == null)
			tableModel = new EquipmentTableModel();
		return tableModel;
	}

	public class EquipmentTableModel extends AbstractSortedModel<Equipment> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private final static int COLUMN_COUNT = COLUMN_NAME + 1;

		public List<Equipment> getList() {
			// Returns the outer list field, so rows follow the additions and removals the panel
			// makes.
			return list;
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Equipment item = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return item.getName();
			}
			// Any other column gives null.
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Remembers the edited row so doSave writes that item too.
			currentItem = getList().get(rowIndex);
			// Each item is recorded once, however many times it is edited.
			if (!editedItems.contains(currentItem))
				editedItems.add(currentItem);
			switch (columnIndex) {
			case COLUMN_NAME:
				currentItem.setName((String) value);
				setDirty();
				break;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Cells are editable only when the pane has a controller.
			return isEditable();
		}
	}

}
