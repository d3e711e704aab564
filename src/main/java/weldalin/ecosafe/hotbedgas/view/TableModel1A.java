/*
 * Presents Hg1ASource rows as six columns: fuel title, quantity, yearly CO2, CH4 and N2O, and
 * their sum in CO2 equivalent. Only quantity can be edited, and only while the model is editable.
 * The other columns show values read from the source on each getValueAt call.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg1ASource;

import java.util.List;

public class TableModel1A extends AbtsractHgTableModel<Hg1ASource> {

	private static final long serialVersionUID = 1L;

	private static final int TITLE_INDEX = 0;

	private static final int QUANTITY_INDEX = 1;

	private static final int CO2_INDEX = 2;

	private static final int CH4_INDEX = 3;

	private static final int N2O_INDEX = 4;

	private static final int SUM_INDEX = 5;
	
	private static final String[] COLUMN_NAMES =  {"Вид топлива", "Количество", "CO2", "CH4", "N2O", "Всего в CO2 экв."};

	public static final String[] COLUMN_TOOLTIPS = {"Вид топлива", "Количество сжигаемого топлива тыс. тонн в год", 
		"Годовой выброс CO2 тыс.тонн/год", "Годовой выброс метана тыс.тонн/год", 
		"Годовой выброс N2O тыс.тонн/год", "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"};
	
	public static final int[] COLUMNS_WIDTH = {-1, 80, 80, 80, 80, 110};

	public TableModel1A(List<Hg1ASource> list) {
		super(list);
	}
	
	/**
	 * The title column is String and every other column is Double, which decides how the table
	 * renders and edits each cell.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case TITLE_INDEX:
			return String.class;
		}
		return Double.class;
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
		Hg1ASource item = getList().get(rowIndex);
		switch(columnIndex) {
		case TITLE_INDEX:
			return item.getTitle();
		case QUANTITY_INDEX:
			return item.getQuantity();		
		case CO2_INDEX:
			return item.getCO2();	
		case CH4_INDEX:
			return item.getCH4();	
		case N2O_INDEX:
			return item.getN2O();	
		case SUM_INDEX:
			return item.getSum();	
		}	
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(isEditable() && columnIndex == QUANTITY_INDEX) 
			return true;	
		return false;
	}

	/**
	 * Edits to columns other than quantity are ignored. Null is stored as 0.0, and a non-Double
	 * value is parsed from its text, so unparsable text throws NumberFormatException. Firing a row
	 * update makes the other columns read again and lets SecPane's listener mark the record dirty.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex == QUANTITY_INDEX) {
			Hg1ASource item = getList().get(rowIndex);
			if(aValue == null)
				item.setQuantity(0.0);
			else if(aValue instanceof Double) 
				item.setQuantity((Double) aValue);
			else 
				item.setQuantity(Double.parseDouble(aValue.toString()));
		    fireTableRowsUpdated(rowIndex, rowIndex);
		}
		
	}
}
