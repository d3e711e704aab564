/*
 * Presents a list of Hg5BSource rows as a four-column table: a title, the K12 factor read from
 * each row's tree kind, an editable area stored in the row's quantity field, and the row's CO2
 * figure. getValueAt reads the list given to the constructor by index, and setValueAt changes it
 * in place, so every holder of that list sees the same rows. After each setValueAt call a
 * row-updated event is fired so the remaining cells are fetched again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.AbstractHgSource;
import weldalin.ecosafe.hotbedgas.Hg5BSource;

import java.util.List;

public class TableModel5B extends AbtsractHgTableModel<Hg5BSource> {
    private static final long serialVersionUID = 1L;

    private static final int TITLE_INDEX = 0;
    private static final int K12_INDEX = 1;
    private static final int QUANTITY_INDEX = 2;
    private static final int CO2_INDEX = 3;

    private static final String[] COLUMN_NAMES = {"Тип леса", "K12", "Площадь", "Поглощение CO2"};

    /**
     * Tooltips and widths share the indexes of COLUMN_NAMES, so adding a column means extending
     * all three arrays together.
     */
    public static final String[] COLUMN_TOOLTIPS = {"Тип леса",
            "Коэффициент прироста сухой биомассы (тонн/га/год)",
            "Площадь эксплуатируемых и выращиваемых лесов (га)",
            "Годовое поглощение CO2 тыс.тонн/год"};

    public static final int[] COLUMNS_WIDTH = {-1, 80, 90, 110};

    public TableModel5B(List<Hg5BSource> list) {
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
        Hg5BSource rowData = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX : return rowData.getTitle();
            // The K12 value comes from the row's tree kind, not from a field of the row.
            case K12_INDEX : return rowData.getTreeKind().getK12();
            case QUANTITY_INDEX : return rowData.getQuantity();
            case CO2_INDEX : return rowData.getCO2();
            default : return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (isEditable() && columnIndex==QUANTITY_INDEX) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        AbstractHgSource source = getList().get(rowIndex);
        if (columnIndex==QUANTITY_INDEX) {
            // A cleared cell sets the area to 0.0 instead of keeping the old value. A Double is
            // stored as it is, and any other value is parsed from its text.
            if (value==null) {
                source.setQuantity(0.0);
            } else if (value instanceof Double) {
                source.setQuantity((Double) value);
            } else {
                source.setQuantity(Double.parseDouble(value.toString()));
            }
        }
        // Fired for every column index, even ones this method ignores.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
