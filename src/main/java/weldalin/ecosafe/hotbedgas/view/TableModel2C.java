/*
 * Shows a list of Hg2CSource rows as a seven-column table: product, volume, CO2, CF4, C2F6, SF6
 * and CO2-equivalent total. Cells are read from the row's getters. When the base model's
 * isEditable() flag is set, the volume and SF6 columns accept edits, which are written back
 * through setters. Every edit then fires an update for that row.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg2CSource;

import java.util.List;

public class TableModel2C extends AbtsractHgTableModel<Hg2CSource> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Column positions; they must match the seven entries of COLUMN_NAMES, COLUMN_TOOLTIPS and
     * COLUMNS_WIDTH.
     */
    private static final int TITLE_INDEX = 0;

    private static final int QUANTITY_INDEX = 1;

    private static final int CO2_INDEX = 2;

    private static final int CF4_INDEX = 3;

    private static final int C2F6_INDEX = 4;

    private static final int SF6_INDEX = 5;

    private static final int SUM_INDEX = 6;
    
    private static final String COLUMN_NAMES[] = new String[] { "Производство", "Объем", "CO2", "CF4", "C2F6", "SF6", "Всего в CO2 экв." };

    public static final String COLUMN_TOOLTIPS[] = new String[] {
            "",
            "Годовой объем выпуска продукции в данном промышленном секторе (тыс.тонн/год)",
            "Годовой выброс CO2 тыс.тонн/год",
            "Годовой выброс перфторметана тыс.тонн/год",
            "Годовой выброс перфторэтана тыс.тонн/год",
            "Годовой выброс SF6 тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн" };
    
    public static final int COLUMNS_WIDTH[] = new int[] {-1,80,80,80,80,80,110};

    public TableModel2C(List<Hg2CSource> list) {
        super(list);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the title is text; the six numeric columns and any other index report Double.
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
        // List.get throws for a rowIndex outside the list.
        Hg2CSource data = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX: return data.getTitle();
            case QUANTITY_INDEX: return data.getQuantity();
            case CO2_INDEX: return data.getCO2();
            case CF4_INDEX: return data.getCF4();
            case C2F6_INDEX: return data.getC2F6();
            case SF6_INDEX: return data.getSF6();
            case SUM_INDEX: return data.getSum();
        }
        // An unknown column index reads as null.
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // SF6 is the only gas column open to input; CO2, CF4, C2F6 and the total stay read-only.
        if (isEditable() && (
                columnIndex == QUANTITY_INDEX ||
                columnIndex == SF6_INDEX
                )) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Hg2CSource data = getList().get(rowIndex);
        // Null becomes 0 for both columns; a non-null value is cast straight to Double, so a
        // String value would throw ClassCastException instead of being parsed.
        switch (columnIndex) {
            case QUANTITY_INDEX:
                data.setQuantity(aValue != null ? (Double) aValue : 0D);
                break;
            case SF6_INDEX:
                data.setSF6(aValue != null ? (Double) aValue : 0D);
                break;
        }
        // Fires even when the column matched no case, and covers only this one row.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
