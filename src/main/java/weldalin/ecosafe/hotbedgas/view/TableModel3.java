/*
 * Shows a list of Hg3Source records as a six-column table of quantity, per-gas emissions and their
 * sum, one row per record. Only the quantity cell is editable, and only while the inherited
 * isEditable flag is set. The CO2, CH4, N2O and sum cells are read from the record's getters each
 * time the table asks. After setValueAt stores a new quantity it fires a row update, which makes
 * the table fetch those read-only cells again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg3Source;

import java.util.List;

public class TableModel3 extends AbtsractHgTableModel<Hg3Source> {

    private static final long serialVersionUID = 1L;

    /**
     * Column positions that index the three arrays below, which must keep this order and hold six
     * entries.
     */
    private static final int TITLE_INDEX = 0, QUANTITY_INDEX = 1, CO2_INDEX = 2, CH4_INDEX = 3, N2O_INDEX = 4,
            SUM_INDEX = 5;

    private static final String[] COLUMN_NAMES = { "Производство", "Объем", "CO2", "CH4", "N2O",
            "Всего в CO2 экв." };

    public static final String[] COLUMN_TOOLTIPS = { "Продукция или промышленный процесс",
            "Годовое количество используемого сырья, (тыс.тонн/год)", "Годовой выброс CO2 тыс.тонн/год",
            "Годовой выброс метана тыс.тонн/год", "Годовой выброс N2O тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн" };

    public static final int[] COLUMNS_WIDTH = { -1, 80, 80, 80, 80, 110 };

    public TableModel3(List<Hg3Source> list) {
        super(list);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every column but the title reports Double, so JTable uses its number renderer and editor
        // for them.
        switch (columnIndex) {
        case TITLE_INDEX:
            return String.class;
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
        Hg3Source hg3 = getList().get(rowIndex);
        switch (columnIndex) {
        case TITLE_INDEX:
            return hg3.getTitle();
        case QUANTITY_INDEX:
            return hg3.getQuantity();
        case CO2_INDEX:
            return hg3.getCO2();
        case CH4_INDEX:
            return hg3.getCH4();
        case N2O_INDEX:
            return hg3.getN2O();
        case SUM_INDEX:
            return hg3.getSum();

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
        // Any other column is ignored and fires no event.
        if (columnIndex == QUANTITY_INDEX) {
            Hg3Source hg3 = getList().get(rowIndex);
            // Null clears the quantity to 0, a Double is stored directly, and other values are
            // parsed from their string form, so "3" becomes 3.0.
            if (aValue == null) {
                hg3.setQuantity(0);
            } else if (aValue instanceof Double) {
                hg3.setQuantity((Double) aValue);
            } else {
                hg3.setQuantity(Double.parseDouble(aValue.toString()));
            }
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

}
