/*
 * Lists the greenhouse gases from PG_ZV.getPngList() that are not already in a given list, for
 * choosing in a reference panel. The constructor builds the filtered list before initialize, and
 * the inner sorted model reads that shared list for its rows, cell values, column titles and
 * widths.
 */
package weldalin.common.view;

import weldalin.common.data.PG_ZV;

import and.swing.AbstractSortedModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

/**
 * Панель выбора парниковых газов
 *
 */
public class SelectZVPanel extends ReferencePanel<PG_ZV> {
	private static final long serialVersionUID = 1344129985636341134L;

	private int mode;

	private PollutantTableModel tableModel;

	private JToolBar toolBar;

	private List<PG_ZV> list;

	public SelectZVPanel(int mode, List<PG_ZV> existsZvList) {
		this.mode = mode;
		list = new ArrayList<PG_ZV>();
		// Membership uses contains, so equals decides: with getPngList giving A, B, C and
		// existsZvList holding B, the list becomes A, C. A null existsZvList throws
		// NullPointerException.
		for (PG_ZV zv : PG_ZV.getPngList()) {
			if (!existsZvList.contains(zv)) {
				list.add(zv);
			}
		}
		initialize();
	}

	@Override
	protected void initialize() {
		setSize(800, 600);
		super.initialize();
	}

	@Override
	protected int[] getColumnWidths() {
		return getTableModel().getColumnWidths();
	}

	@Override
	protected AbstractSortedModel<PG_ZV> getTableModel() {
		if (tableModel == null) {
			tableModel = new PollutantTableModel();
		}
		return tableModel;
	}

	/**
	 * Модель таблицы парниковых газов
	 *
	 */
	public class PollutantTableModel extends AbstractSortedModel<PG_ZV> {
		private static final long serialVersionUID = 1L;

		/**
		 * Indices 0 to 4 match positions in COLUMN_TITLES and COLUMN_WIDTHS, and COLUMN_COUNT is
		 * their length, 5.
		 */
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_CODE = 1;
		private static final int COLUMN_NAME = 2;
		private static final int COLUMN_FORMULA = 3;
		private static final int COLUMN_KOEF = 4;
		private static final int COLUMN_COUNT = 5;

		/**
		 * HTML titles let the last header render the CO2 equivalent with a subscript.
		 */
		private final String COLUMN_TITLES[] = { "<html>№ п/п</html>", "<html>Код</html>",
				"<html>Наименование</html>", "<html>Формула</html>",
				"<html>Коэффициент CO<sub>2-экв</sub></html>" };

		private final int[] COLUMN_WIDTHS = { 20, 30, -1, 100, 60 };

		@Override
		public List<PG_ZV> getList() {
			return list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PG_ZV item = getList().get(rowIndex);

			switch (columnIndex) {
			case COLUMN_NUM:
				return item.getInd();
			case COLUMN_CODE:
				return item.getCode();
			case COLUMN_NAME:
				return item.getName();
			case COLUMN_FORMULA:
				return item.getFormulaH();
			case COLUMN_KOEF:
				return item.getKoef();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
			case COLUMN_CODE:
			case COLUMN_KOEF:
				// Columns 0, 1 and 4 report Integer, the rest String, including any index out of
				// range.
				return Integer.class;
			case COLUMN_NAME:
			case COLUMN_FORMULA:
				return String.class;
			}
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			// Indexes the array directly, so a column of 5 or more throws
			// ArrayIndexOutOfBoundsException.
			return COLUMN_TITLES[column];
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
	}
}
