/*
 * Adapts a list of Hg8Source rows to a Swing table with nine columns: tree type, area, K13, K14,
 * K16, the three gas emissions and a total in CO2 equivalent. The index constants tie each
 * column's name, tooltip, width, type, read and write together, so they must stay in step with the
 * three arrays. Only area and the three K columns can be edited, and only while the base model
 * reports itself editable. Each write changes the row's source object and then fires a row update
 * so every cell in that row is redrawn.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg8Source;

import java.util.List;

public class TableModel8 extends AbtsractHgTableModel<Hg8Source> {

	private static final long serialVersionUID = 1L;

	/**
	 * Column positions; each value must match the element's position in COLUMN_NAMES,
	 * COLUMN_TOOLTIPS and COLUMNS_WIDTH.
	 */
	private static final int TITLE_INDEX = 0;
	private static final int QUANTITY_INDEX = 1;
	private static final int K13_INDEX = 2;
	private static final int K14_INDEX = 3;
	private static final int K16_INDEX = 4;
	private static final int CO2_INDEX = 5;
	private static final int CH4_INDEX = 6;
	private static final int N2O_INDEX = 7;
	private static final int SUM_INDEX = 8;

	private static final String[] COLUMN_NAMES = { "Тип деревьев", "Площадь", "K13", "K14", "K16", "CO2", "CH4", "N2O",
			"Всего в CO2 экв." };

	public static final String[] COLUMN_TOOLTIPS = {
			"Тип деревьев",
			"<html>Площадь полностью сгоревших лесов (га), <br> неполнота сгорания должна учитываться путем специальной поправки </html>",
			"Количество углерода в сухой биомассе на 1 га леса (тонн/га)",
			"<html>Отношение углерода, высвободившегося в форме CH<small><sub>4</sub></small>,<br>к общей массе углерода, высвободившегося при сгорании биомассы</html>",
			"<html>Отношение азота, высвободившегося в форме N<small><sub>2</sub></small>O,<br>к общей массе азота</html>",
			"Годовой выброс CO2 тыс.тонн/год", "Годовой выброс метана тыс.тонн/год",
			"Годовой выброс N2O тыс.тонн/год", "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн", };

	/**
	 * One width per column in index order; the title column gets -1 instead of a pixel count.
	 */
	public static final int[] COLUMNS_WIDTH = { -1, 80, 60, 60, 60, 60, 60, 60, 110 };

	public TableModel8(List<Hg8Source> list) {
		super(list);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// K13 is the only Integer column, and every index except title and K13 reports Double, so
		// the table's editors hand back values of these types to setValueAt.
		switch (columnIndex) {
		case TITLE_INDEX:
			return String.class;
		case K13_INDEX:
			return Integer.class;
		default:
			return Double.class;
		}
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex must be a valid index into the base list, otherwise List.get throws
		// IndexOutOfBoundsException.
		Hg8Source source = getList().get(rowIndex);
		switch (columnIndex) {
		case TITLE_INDEX:
			return source.getTitle();
		case QUANTITY_INDEX:
			return source.getQuantity();
		case K13_INDEX:
			return source.getK13();
		case K14_INDEX:
			return source.getK14();
		case K16_INDEX:
			return source.getK16();
		case CO2_INDEX:
			return source.getCO2();
		case CH4_INDEX:
			return source.getCH4();
		case N2O_INDEX:
			return source.getN2O();
		case SUM_INDEX:
			return source.getSum();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (isEditable() && (columnIndex == QUANTITY_INDEX || columnIndex == K13_INDEX || columnIndex == K14_INDEX
				|| columnIndex == K16_INDEX))
			return true;

		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Hg8Source hg8 = getList().get(rowIndex);
		switch (columnIndex) {
		case TITLE_INDEX:
			break;
		case QUANTITY_INDEX:
			// Null resets the area to 0.0, and any non-Double value is parsed from its text, so
			// "12.5" becomes 12.5 while unparsable text throws NumberFormatException.
			if (aValue == null)
				hg8.setQuantity(0.0);
			else if (aValue instanceof Double)
				hg8.setQuantity((Double) aValue);
			else
				hg8.setQuantity(Double.parseDouble(aValue.toString()));
			break;
		case K13_INDEX:

			// The cast relies on the Integer column class declared above; a value of another type
			// throws ClassCastException.
			hg8.setK13((Integer) aValue);
			break;
		case K14_INDEX:
			hg8.setK14((Double) aValue);
			break;
		case K16_INDEX:
			hg8.setK16((Double) aValue);
			break;
		default:
			break;
		}
		// Fired after every branch, including the title column where nothing changed.
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

}
