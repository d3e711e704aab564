/*
 * Presents Hg4ASource records as a four-column table of title, quantity, CH4 and sum, one row per
 * record. The quantity is held as a double in the record but shown and edited as a whole number.
 * Only the quantity cell is editable, and only while the inherited isEditable flag is set. Every
 * setValueAt call fires a row update so the derived cells are read again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg4ASource;

import java.util.List;

public class TableModel4A extends AbtsractHgTableModel<Hg4ASource> {

    private static final long serialVersionUID = 1L;

    /**
     * Column positions that index the three arrays below, which must keep this order and hold four
     * entries.
     */
    private static final int TITLE_INDEX = 0, QUANTITY_INDEX = 1, CH4_INDEX = 2, SUM_INDEX = 3;

    private static final String[] COLUMN_NAMES = { "Вид скота", "Поголовье", "CH4",
            "Всего в CO2 экв." };
    
    public static final String[] COLUMN_TOOLTIPS = { "Вид скота",
            "Поголовье животных (гол.)",
            "Годовой выброс метана тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"
            };
    
    public static final int[] COLUMNS_WIDTH = {-1, 100, 100, 120};
    
    
    public TableModel4A(List<Hg4ASource> list) {
        super(list);
    }

    // Returns the most specific superclass for all the cell values in the column.
    // eg. JTable sets up a default renderer and editor for that column
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case TITLE_INDEX:
            return String.class;
        // Quantity reports Integer, so getValueAt must return an Integer for this column.
        case QUANTITY_INDEX:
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
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // row = products
        Hg4ASource hg4 = getList().get(rowIndex);
        switch (columnIndex) {
        case TITLE_INDEX:
            return hg4.getTitle();
        case QUANTITY_INDEX:
            // The cast truncates toward zero, so a stored 12.7 is shown as 12, and the int is
            // autoboxed to match getColumnClass.
            return (int) hg4.getQuantity();
        case CH4_INDEX:
            return hg4.getCH4();
        case SUM_INDEX:
            return hg4.getSum();

        default:
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (this.isEditable() && columnIndex == QUANTITY_INDEX) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Hg4ASource hg4 = getList().get(rowIndex);
        if (columnIndex == QUANTITY_INDEX) {
            // An Integer from the editor takes the string branch, so Integer 40 becomes "40" and
            // is stored as 40.0; null stores 0.
            if (aValue == null) {
                hg4.setQuantity(0);
            } else if (aValue instanceof Double) {
                hg4.setQuantity((Double) aValue);
            } else {                              
                hg4.setQuantity(Double.parseDouble(aValue.toString()));

            }

        }
        // Fired even for a column that changed nothing, so the row is always redrawn.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
