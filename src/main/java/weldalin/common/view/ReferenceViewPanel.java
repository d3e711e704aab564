/*
 * Shows one classifier's rows in a read-only table, either loading them through a ClassifierDAO
 * built from the ClassifierInfo or taking an already loaded map. Rows are held as a map from an
 * integer key to a map of upper-cased field names to values. Fields in the ClassifierInfo are
 * keyed from 1, so table column i reads field i + 1. Both constructors set the info and the data
 * before calling initialize, because initialize and the inner model read them. A row position is
 * turned into a data key by its place in the map's key set, and getSelectedItem uses the same
 * lookup.
 */
package weldalin.common.view;

import weldalin.ecosafe.qualifiers.dao.ClassifierDAO;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import and.swing.AbstractSortedModel;
import and.swing.JTableExt;

import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class ReferenceViewPanel extends ReferencePanel {

	private Map<Integer, Map<String, Object>> classifierData;
	private ClassifierInfo info;
	private String title;
	private ClassifierDAO dao;
	private ClassifierModel cModel;
	private int[] cWidth = null;

	public class HeaderRenderer extends DefaultTableCellRenderer {
		public JComponent getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setBackground(SystemColor.control);
			label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			label.setHorizontalAlignment(SwingConstants.CENTER);

			return label;
		}

	};

	@Override
	protected int[] getColumnWidths() {
		// Widths are computed once and cached. They follow the iteration order of the field map's
		// key set, so fields keyed 1, 2, 3 give an array of length 3 filled in that order.
		if (cWidth == null) {
			cWidth = new int[info.getFields().size()];
			int i = 0;
			// The double cast lets the untyped key set be iterated as integers.
			for (final int index : (Set<Integer>) (Set) info.getFields().keySet()) {
				cWidth[i++] = info.getField(index).getWidth();
			}
		}
		return cWidth;
	}

	/**
	 * Просмотр справочников, считываываем данные из БД
	 *
	 * @param info
	 */
	public ReferenceViewPanel(ClassifierInfo info) {
		this.info = info;
		title = info.getClassifierTitle();
		classifierData = getClassifierDAO().loadData();
		initialize();
	}

	/**
	 * Просмотр кэшированных данных, из БД не считываем
	 *
	 * @param info
	 * @param data
	 */
	public ReferenceViewPanel(ClassifierInfo info, Map<Integer, Map<String, Object>> data) {
		this.info = info;
		title = info.getClassifierTitle();
		classifierData = data;
		initialize();
	}

	private ClassifierDAO getClassifierDAO() {
		if (dao == null) {
			dao = new ClassifierDAO(info);
		}
		return dao;
	}

	public String getTitle() {
		return title;
	}

	protected void initialize() {
		super.initialize();

		getTable().getTableHeader().setPreferredSize(new Dimension(0, 54));
		getTable().getTableHeader().setDefaultRenderer(new HeaderRenderer());
		// Column i takes its visibility from field i + 1, matching the 1-based field keys the
		// model reads.
		for (int i = 0; i < info.getFields().size(); i++) {
			((JTableExt) getTable()).setColumnVisible(i, info.getField(i + 1).isVisible());
		}
	}

	@Override
	protected AbstractSortedModel getTableModel() {
		// The model is created on first request and then reused, so every caller gets the same
		// instance.
		if (cModel == null) {
			cModel = new ClassifierModel();
		}
		return cModel;
	}

	private class ClassifierModel extends AbstractSortedModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return classifierData.size();
		}

		@Override
		public int getColumnCount() {
			return info.getFields().size();
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			// The row index becomes a data key by position in the key set, and each call builds a
			// new key array. For example, with keys iterating as 10, 20, row 1 reads the row
			// stored under key 20.
			int index = (Integer) classifierData.keySet().toArray()[rowIndex];
			final Map<String, Object> rowData = classifierData.get(index);
			final ClassifierField fInfo = info.getFields().get(columnIndex + 1);
			final String field = fInfo.getField().toUpperCase();
			if (field == null) {
				return "Поле " + fInfo.getField().toUpperCase() + " не найдено";
			}
			// A missing value shows a message string in the cell instead of an empty cell.
			if (rowData.get(field) == null) {
				return "Данные по полю " + fInfo.getField().toUpperCase() + " не найдено";
			}
			// type 3 is a list field, its value is looked up by code
			if (fInfo.getType() == 3) {
				return fInfo.getListValue(rowData.get(field).toString());
			}
			return rowData.get(field).toString();
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex) {
			final ClassifierField fInfo = info.getFields().get(columnIndex + 1);
			// Type 1 maps to Integer, type 2 to Number and any other type to String, and Swing
			// picks the default renderer from this class.
			switch (fInfo.getType()) {
			case 1:
				return Integer.class;
			case 2:
				// the cells hold text, which the Double renderer cannot format
				return Number.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(final int column) {
			return info.getFields().get(column + 1).getTitle();
		}

		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex) {
			return false;
		}

		/**
		 * The code list is built on the first call and never rebuilt, so later changes to the data
		 * do not appear in it.
		 */
		List<String> list = null;

		@Override
		public List<String> getList() {
			if (list == null) {
				list = new ArrayList<String>();
				// An empty code-field name leaves the list empty. Otherwise it holds one entry per
				// row, in the data map's value order, read under the upper-cased code-field name.
				if (!"".equals(info.getCodeField())) {
					for (final Map<String, Object> row : classifierData.values()) {
						list.add(row.get(info.getCodeField().toUpperCase()).toString());
					}
				}
			}
			return list;
		}

	}

	public Map<Integer, Map<String, Object>> getClassifierData() {
		return classifierData;
	}

	/**
	 * Returns the selected row's field map, or null when nothing is selected (index -1). It uses
	 * the same key-set position lookup as getValueAt.
	 */
	public Map<String, Object> getSelectedItem() {
		final int index = getSelectedIndex();
		if (index == -1) {
			return null;
		}
		int ind = (Integer) classifierData.keySet().toArray()[index];
		return classifierData.get(ind);
	}

}
