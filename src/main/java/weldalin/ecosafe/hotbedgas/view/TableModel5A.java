/*
 * Adapts a list of Hg5ASource rows to a four-column table: a read-only title, the K10 factor taken
 * from each row's logging kind, an editable quantity, and the row's CO2 figure. getValueAt reads
 * the list given to the constructor by index, and setValueAt changes those same row objects in
 * place. A quantity edit is converted to a double first, and the row is then reported as changed
 * so its other cells are read again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.AbstractHgSource;
import weldalin.ecosafe.hotbedgas.Hg5ASource;

import java.util.List;

public class TableModel5A extends AbtsractHgTableModel<Hg5ASource> {
    private static final long serialVersionUID = 1L;

    private static final int TITLE_INDEX = 0;
    private static final int K10_INDEX = 1;
    private static final int QUANTITY_INDEX = 2;
    private static final int CO2_INDEX = 3;

    private static final String[] COLUMN_NAMES = {"Тип лесозаготовок", "K10", "Количество", "CO2"};

    /**
     * Public and indexed like COLUMN_NAMES, so one column index selects a header, a tooltip and a
     * width.
     */
    public static final String[] COLUMN_TOOLTIPS = {"Тип лесозаготовок",
            "Количество изъятой сухой биомассы при заготовках 1 м3 древесины (тонн/м3)",
            "Количество изготовленной за год древесины (м3/год)",
            "Годовой выброс CO2 тыс.тонн/год"};

    public static final int[] COLUMNS_WIDTH = {-1, 80, 90, 110};

    public TableModel5A(List<Hg5ASource> list) {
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
        Hg5ASource rowData = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX : return rowData.getTitle();
            // K10 is not a field of the row; it is read from the row's logging kind on every call.
            case K10_INDEX : return rowData.getLoggingKind().getK10();
            case QUANTITY_INDEX : return rowData.getQuantity();
            case CO2_INDEX : return rowData.getCO2();
            default : return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the quantity column can change, and only while the base model reports that it is
        // editable.
        if (isEditable() && columnIndex==QUANTITY_INDEX) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        AbstractHgSource source = getList().get(rowIndex);
        if (columnIndex==QUANTITY_INDEX) {
            if (value==null) {
                source.setQuantity(0.0);
            } else if (value instanceof Double) {
                source.setQuantity((Double) value);
            } else {
                // Any other type goes through its text, so the String "12.5" sets 12.5, while text
                // that is not a number makes parseDouble throw NumberFormatException.
                source.setQuantity(Double.parseDouble(value.toString()));
            }
        }
        // Fired for every column index, including ones this method does not write.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
