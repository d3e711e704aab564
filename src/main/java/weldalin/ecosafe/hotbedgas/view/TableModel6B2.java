/*
 * Lists Hg6B2Source rows in four columns: a production-type title, an editable quantity, and the
 * CH4 and CO2-equivalent totals read from each row. Reads and writes both index the list given to
 * the constructor, so edits change those row objects directly. Only a quantity edit is written,
 * and only that edit is followed by a row-updated event, after which the row's cells are read
 * again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg6B2Source;

import java.util.List;

public class TableModel6B2 extends AbtsractHgTableModel<Hg6B2Source> {
    private static final long serialVersionUID = 1L;

    private static final int TITLE_INDEX = 0;
    private static final int QUANTITY_INDEX = 1;
    private static final int CH4_INDEX = 2;
    private static final int SUM_INDEX = 3;

    private static final String[] COLUMN_NAMES = {"Тип производства", "Количество", "CH4", "Всего в CO2 экв."};

    /**
     * Matched to COLUMN_NAMES by index.
     */
    public static final String[] COLUMN_TOOLTIPS = {"Тип промышленного производства",
            "Количество выпускаемой продукции тыс.тонн в год",
            "Годовой выброс метана тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"};

    public static final int[] COLUMNS_WIDTH = {-1, 120, 120, 130};

    public TableModel6B2(List<Hg6B2Source> list) {
        super(list);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case TITLE_INDEX: return String.class;
            default : return Double.class;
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
    	Hg6B2Source rowData = getList().get(rowIndex);
        switch (columnIndex) {
        case TITLE_INDEX : return rowData.getTitle();
        case QUANTITY_INDEX : return rowData.getQuantity();
        case CH4_INDEX : return rowData.getCH4();
        case SUM_INDEX : return rowData.getSum();
        }
        // Reached only for a column index outside the four handled cases.
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The title, CH4 and total columns stay read-only.
        if (isEditable() && columnIndex==QUANTITY_INDEX) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    	// Edits to any other column are dropped without a row-updated event. A quantity value must
    	// be null, which is stored as 0.0, or a Double, because the cast throws ClassCastException
    	// for any other type.
    	if (columnIndex==QUANTITY_INDEX) {
    		Hg6B2Source source = getList().get(rowIndex);
    		if (value==null) {
    			source.setQuantity(0.0);
    		} else {
    			source.setQuantity((Double)value);
    		}
    		fireTableRowsUpdated(rowIndex, rowIndex);
    	}
    }

}
