/*
 * Edits the fuel classifier in a sortable table of seven columns. The constructor copies the
 * controller's fuel list into a local list, and the table model reads rows from that list by index
 * and writes edits back into it. Each cell edit is saved through the controller right away. Adding
 * and deleting go through the controller first and only then change the local list and refresh the
 * table.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Fuel;
import weldalin.ecosafe.hotbedgas.FuelController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class FuelPane extends AbstractClassifierPane {
	private static final long serialVersionUID = 1L;
	private FuelController dao;
	private List<Fuel> list;

	public FuelPane(FuelController dao) throws DaoException {
		this.dao = dao;
		// The copy lets later add and remove calls change the rows without touching the collection
		// the controller returned. Any DaoException from loading the list leaves the constructor.
		list = new ArrayList<Fuel>(dao.getFuelList());
		// initialize builds the table through getJTable, and its model reads list for the row
		// count, so list must be filled before this call.
		initialize();
	}

	@Override
	protected boolean isEditable() {
		// The model's isCellEditable defers here, so cells can be edited only when a controller
		// was given.
		if (dao != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.add(new JScrollPane(getJTable()), BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return "Справочник видов топлив";
	}

	/**
	 * The order of these names must match the COLUMN_* indexes below and the entries of
	 * COLUMN_WIDTHS.
	 */
	private static final String[] COLUMN_NAMES = {
		"Вид топлива",
		"Ед. изм.",
		"ТНЗ",
		"<html>K<sub>1</sub></html>",
		"<html>K<sub>2</sub></html>",
		"<html>K<sub>3</sub> CH4</html>",
		"<html>K<sub>3</sub> N2O</html>"
	};
	/**
	 * Widths are given in the same column order as COLUMN_NAMES.
	 */
	private static final int[] COLUMN_WIDTHS = {-1, 60, 70, 70, 70, 80, 80};
	private static final int COLUMN_TITLE = 0;
	private static final int COLUMN_UNIT = 1;
	private static final int COLUMN_TNZ = 2;
	private static final int COLUMN_K1 = 3;
	private static final int COLUMN_K2 = 4;
	private static final int COLUMN_K3CH4 = 5;
	private static final int COLUMN_K3N2O = 6;

	@Override
	protected JSortedTable createTable() {
		JSortedTable jTable = new JSortedTable(new FuelTableModel());
		jTable.setColumnWidths(COLUMN_WIDTHS);
		return jTable;
	}

	private class FuelTableModel extends AbstractSortedModel<Fuel> {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public int getRowCount() {
			return list.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Fuel fuel = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_TITLE: return fuel.getName();
			case COLUMN_UNIT: return fuel.getUnit();
			case COLUMN_TNZ: return fuel.getTnz();
			case COLUMN_K1: return fuel.getK1();
			case COLUMN_K2: return fuel.getK2();
			case COLUMN_K3CH4: return fuel.getK3ch4();
			case COLUMN_K3N2O: return fuel.getK3n2o();
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		/**
		 * Name and unit are String columns and every other column is Double. setValueAt casts on
		 * the same split, so cell editors must deliver these types.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TITLE:
	        case COLUMN_UNIT:
	        	return String.class;
	        default:
	        	return Double.class;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// rowIndex indexes straight into list, the same list that getRowCount measures and
			// getList returns.
			Fuel fuel = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_TITLE: fuel.setName((String) aValue); break;
			case COLUMN_UNIT: fuel.setUnit((String) aValue); break;
			case COLUMN_TNZ: fuel.setTnz((Double) aValue); break;
			case COLUMN_K1: fuel.setK1((Double) aValue); break;
			case COLUMN_K2: fuel.setK2((Double) aValue); break;
			case COLUMN_K3CH4: fuel.setK3ch4((Double) aValue); break;
			case COLUMN_K3N2O: fuel.setK3n2o((Double) aValue); break;
			}
			// The Fuel has already been changed by the setter above; a DaoException from saving it
			// is only reported through showError.
			try {
				dao.updateFuel(fuel);
			} catch (DaoException e) {
				showError(e);
			}
		}

		public List<Fuel> getList() {
			return list;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return isEditable();
		}

	}

	@Override
	protected void deleteItem() {
		int row = getJTable().getSelectedRow();
		// A selected row of -1 means nothing is selected, and the upper bound guards against a
		// selection past the end of the list.
		if ((row < 0) || (row >= list.size())) {
			// Nothing to delete
			return;
		}
		Fuel fuel = list.get(row);
		if (JOptionPane.showConfirmDialog(this, 
				new StringBuilder("Удалить топливо - ").append(fuel.getName()).append('?').toString(), 
				"Удаление", 
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// The record is deleted through the controller first, so if deleteFuel fails, the row
			// stays in the list and in the table.
			try {
				dao.deleteFuel(fuel);
				list.remove(row);
				updateTable(row);
			} catch (DaoException e) {
				showError(e);
			}
		}
	}

	@Override
	protected void addItem() {
		try {
			// The controller creates the new record. It goes at the end of the list, so with 5
			// fuels its index is 5, and that index is passed to updateTable.
			Fuel fuel = dao.createFuel();
			list.add(fuel);
			updateTable(list.size() - 1);
		} catch (DaoException e) {
			showError(e);
		}
	}

}
