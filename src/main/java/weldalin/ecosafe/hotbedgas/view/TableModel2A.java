/*
 * Shows a list of Hg2ASource rows as a six-column table: product, output volume, CO2, CH4, N2O and
 * CO2-equivalent total. Only the volume can be edited, and only while the base model's
 * isEditable() flag is set. An edited volume is written to the row, then a row update fires so its
 * gas and total cells are read again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg2ASource;

import java.util.List;

public class TableModel2A extends AbtsractHgTableModel<Hg2ASource> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Column positions; they must stay in step with COLUMN_NAMES, COLUMN_TOOLTIPS and
     * COLUMNS_WIDTH, which all hold six entries.
     */
    private static final int TITLE_INDEX = 0;

    private static final int QUANTITY_INDEX = 1;

    private static final int CO2_INDEX = 2;

    private static final int CH4_INDEX = 3;

    private static final int N2O_INDEX = 4;

    private static final int SUM_INDEX = 5;
    
    private static final String COLUMN_NAMES[] = new String[] { "Производство", "Объем", "CO2", "CH4", "N2O", "Всего в CO2 экв." };

    public static final String COLUMN_TOOLTIPS[] = new String[] {
            "Продукция или промышленный процесс",
            "Годовой объем выпуска продукции в данном промышленном секторе (тыс.тонн/год)",
            "Годовой выброс CO2 тыс.тонн/год",
            "Годовой выброс метана тыс.тонн/год",
            "Годовой выброс N2O тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн" };
    
    public static final int COLUMNS_WIDTH[] = new int[] {-1,80,80,80,80,110};

    public TableModel2A(List<Hg2ASource> list) {
        super(list);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the title is text; every other index, out-of-range ones included, reports Double.
        switch (columnIndex) {
            case TITLE_INDEX: return String.class;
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
        // The row is fetched before the switch, so an out-of-range rowIndex throws even for an
        // unknown column.
        Hg2ASource data = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX: return data.getTitle();
            case QUANTITY_INDEX: return data.getQuantity();
            case CO2_INDEX: return data.getCO2();
            case CH4_INDEX: return data.getCH4();
            case N2O_INDEX: return data.getN2O();
            case SUM_INDEX: return data.getSum();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The emission and total columns stay read-only.
        if (isEditable() && (
                columnIndex == QUANTITY_INDEX
                )) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Writes to any other column are ignored, and no update event fires for them.
        if (columnIndex == QUANTITY_INDEX) {
            Hg2ASource data = getList().get(rowIndex);
            // Null is stored as 0, a Double is used directly, and any other object is parsed from
            // its text, e.g. "3" becomes 3.0; unparsable text throws NumberFormatException.
            if (aValue == null) {
                data.setQuantity(0d);
            } else if (aValue instanceof Double) {
                data.setQuantity((Double) aValue);
            } else {
                data.setQuantity(Double.parseDouble(aValue.toString()));
            }
            // Notifies listeners for this single row only.
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

}
