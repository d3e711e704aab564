/*
 * Edits industrial waste water records in a sortable table with three columns: production type,
 * waste water amount and COD. The records are read from the controller once into a local list.
 * That list is shared by the pane and its inner table model, and table row indices are used
 * directly as list indices. Adding, deleting and editing a cell each go through the controller and
 * then change the list and refresh the table.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.WasteWater;
import weldalin.ecosafe.hotbedgas.WasteWaterController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class WasteWaterPane extends AbstractClassifierPane {

	private static final long serialVersionUID = 1L;
	private WasteWaterController dao;
	private List<WasteWater> list;

	public WasteWaterPane(WasteWaterController _dao) throws DaoException {
		dao = _dao;
		// Copied into a new ArrayList so that add and remove change only this pane's list.
		list = new ArrayList<WasteWater>(dao.getList());
		// Runs only after dao and list are set, since the table model built here reads both.
		initialize();
	}

	@Override
	protected boolean isEditable() {
		// Editing depends only on a controller being present.
		if (dao != null)
			return true;
		return false;
	}

	@Override
	protected void initialize() {
		super.initialize();
		add(new JScrollPane(getJTable()), BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return "Данные об объеме и COD промышленных сточных вод";
	}

	@Override
	protected JSortedTable createTable() {
		JSortedTable jTable = new JSortedTable(new WasteWaterTableModel());
		jTable.setColumnToolTips(COLUMN_TOOLTIPS);
		jTable.setColumnWidths(COLUMN_WIDTHS);
		return jTable;
	}

	protected void deleteItem() {
		int row = getJTable().getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, and then nothing happens.
		if (row >= 0) {
			final WasteWater wasteWater = list.get(row);
			int retValue = JOptionPane.showConfirmDialog(this, "Удалить запись - " + wasteWater.getName() + "?",
					"Удаление", JOptionPane.YES_NO_OPTION);

			if (retValue == JOptionPane.YES_OPTION) {
				try {
					// The record is deleted from storage first, and the row is removed only if
					// that succeeds, so a DaoException leaves both list and table as they were.
					dao.delete(wasteWater);
					list.remove(row);
					updateTable(row);
				} catch (DaoException e) {
					showError(e);
				}
			}
		}
	}

	protected void addItem() {
		try {
			// The controller creates the record, which is then appended and refreshed at the last
			// index, for example index 5 when it becomes the sixth row.
			WasteWater wasteWater = dao.create();
			list.add(wasteWater);
			updateTable(list.size() - 1);
		} catch (DaoException e) {
			showError(e);
		}
	}

	private static final String[] COLUMN_NAMES = { "Тип производства", "Сточные воды", "COD" };

	private static final String[] COLUMN_TOOLTIPS = { "Тип промышленного производства",
			"Образование сточных вод (м3/тонну продукции)", "Величина COD (т/год сточных вод)" };

	private static final int[] COLUMN_WIDTHS = { -1, 100, 100, };

	/**
	 * Column positions, matching the order of COLUMN_NAMES, COLUMN_TOOLTIPS and COLUMN_WIDTHS.
	 */
	private static final int COLUMN_TITLE = 0;
	private static final int COLUMN_AMOUNT = 1;
	private static final int COLUMN_COD = 2;

	private class WasteWaterTableModel extends AbstractSortedModel<WasteWater> {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		public int getRowCount() {
			return list.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			WasteWater wasteWater = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_TITLE:
				return wasteWater.getName();
			case COLUMN_AMOUNT:
				return wasteWater.getAmount();
			case COLUMN_COD:
				return wasteWater.getCOD();
			default:
				return null;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			// Only column 0 holds text; amount and COD report Double, so edited values arrive as
			// Double for the casts in setValueAt.
			if (columnIndex == 0) {
				return String.class;
			} else {
				return Double.class;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			WasteWater wasteWater = list.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_TITLE:
				wasteWater.setName((String) aValue);
				break;
			case COLUMN_AMOUNT:
				wasteWater.setAmount((Double) aValue);
				break;
			case COLUMN_COD:
				wasteWater.setCOD((Double) aValue);
				break;
			}

			// Each edit is stored at once, and an unknown column still reaches this point. If the
			// update fails, the error is shown but the edited value stays in the in-memory record.
			try {
				dao.update(wasteWater);
			} catch (DaoException e) {
				showError(e);
			}
		}

		@Override
		public List<WasteWater> getList() {
			return list;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// When the pane is editable, every column, including the name, can be edited.
			return isEditable();
		}
	}

}
