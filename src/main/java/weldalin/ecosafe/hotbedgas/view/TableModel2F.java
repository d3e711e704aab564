/*
 * Adapts a list of Hg2FSource records to a six-column Swing table with one row per record, reading
 * each cell from the record's getters and writing edits back through its setters. Only quantity,
 * gas and factor can be changed, and only while the inherited isEditable flag is set. Each edit
 * fires a row update, so every cell of that row, including the read-only amount and sum, is
 * fetched from the record again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.Hg2FSource;

import java.util.List;

public class TableModel2F extends AbtsractHgTableModel <Hg2FSource>{

    private static final long serialVersionUID = 1L;

    /**
     * Column positions that index COLUMN_NAMES, COLUMN_TOOLTIPS and COLUMNS_WIDTH, so all three
     * arrays must keep this order and hold six entries.
     */
    private static final int TITLE_INDEX = 0, QUANTITY_INDEX = 1, GAS_INDEX =2, FACTOR_INDEX = 3, AMOUNT_INDEX = 4, SUM_INDEX = 5;

    private static final String[] COLUMN_NAMES = {"Производство", "Объем", "Газ", "Коэфф.", "Выброс", "Всего в CO2 экв."};
    
    public static final String[] COLUMN_TOOLTIPS = {"Продукция или промышленный процесс",
            "Годовой объем выпуска продукции в данном промышленном секторе (тыс.тонн/год)",
            "Выделяемый газ", "Коэффициент потерь", "Годовой выброс газа тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"
            };
    
    public static final int[] COLUMNS_WIDTH = {-1, 80, 160, 80, 80, 110};
    
    public TableModel2F(List<Hg2FSource> list) {
        super(list);
    }

    // Returns the most specific superclass for all the cell values in the column.
    // eg. JTable sets up a default renderer and editor for that column
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case TITLE_INDEX:
            return String.class;
        case GAS_INDEX:
            return Gas.class;
        default:
            return Double.class;
        }
    }

    @Override
    public int getColumnCount() {
        // The column count comes from the names array, so a new column needs a new constant, an
        // entry in all three arrays and cases in both switches.
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // row = products
        Hg2FSource hg2F = getList().get(rowIndex);
        // Rows map one to one to list positions, so rowIndex must be below the list size or get
        // throws.
        switch (columnIndex) {

        case TITLE_INDEX:
            return hg2F.getTitle();

        case QUANTITY_INDEX:
            return hg2F.getQuantity();

        case GAS_INDEX:
            // A record without a gas shows an empty cell instead of throwing.
            return hg2F.getGas() == null ? null : hg2F.getGas().getName();

        case FACTOR_INDEX:
            return hg2F.getFactor();

        case AMOUNT_INDEX:
            return hg2F.getAmountGas();

        case SUM_INDEX:
            return hg2F.getSum();

        default:
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (isEditable() && (columnIndex == QUANTITY_INDEX || columnIndex == GAS_INDEX || columnIndex == FACTOR_INDEX)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        Hg2FSource hg2F = getList().get(rowIndex);
        // Quantity accepts null, stored as 0.0, or a Double as is; any other value is parsed from
        // its string form, so the text "12.5" becomes 12.5 and non-numeric text throws
        // NumberFormatException.
        if (columnIndex == QUANTITY_INDEX) {
            if (aValue == null) {
                hg2F.setQuantity(0.0);
            } else if (aValue instanceof Double) {
                hg2F.setQuantity(aValue != null ? (Double) aValue : 0);
            } else {
                hg2F.setQuantity(Double.parseDouble(aValue.toString()));
            }
        } else if (columnIndex == GAS_INDEX){
            hg2F.setGas((Gas) aValue);
        } else if (columnIndex == FACTOR_INDEX){
            // Null stores 0; any other value must already be a Double.
            hg2F.setFactor(aValue != null ? (Double) aValue : 0);
        } 

        // Fired for every column, so the whole row is read again.
        fireTableRowsUpdated(rowIndex, rowIndex);

    }

}
