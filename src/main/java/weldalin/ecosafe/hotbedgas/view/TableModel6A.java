/*
 * Shows Hg6ASource rows in six columns: a title, the population quantity, the OX and R
 * coefficients, and the CH4 and CO2-equivalent totals that each row reports. The quantity, OX and
 * R columns accept edits while the base model is editable. setValueAt writes each of them through
 * the matching setter of the row held in the shared list. After any setValueAt call the row is
 * reported as updated, so the CH4 and total cells are read again from the row object.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg6ASource;

import java.util.List;

public class TableModel6A extends AbtsractHgTableModel<Hg6ASource> {
    private static final long serialVersionUID = 1L;

    private static final int TITLE_INDEX = 0;
    private static final int QUANTITY_INDEX = 1;
    private static final int OX_INDEX = 2;
    private static final int R_INDEX = 3;
    private static final int CH4_INDEX = 4;
    private static final int SUM_INDEX = 5;

    private static final String[] COLUMN_NAMES = {"Тип полигона", "Численность", "OX", "R", "CH4",
            "Всего в CO2 экв."};

    /**
     * A null entry means the title column has no tooltip text.
     */
    public static final String[] COLUMN_TOOLTIPS = {null, "Численность населения региона, тыс.чел.",
            "Коэффициент окисления метана при его распространении к  поверхности полигона (доли 1)",
            " Отбор метана по трубам на тех полигонах,  которые оборудованы газоотводящими системами (тыс.тонн/год)",
            "Годовой выброс метана тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"};

    /**
     * One width per column, matched to COLUMN_NAMES by index.
     */
    public static final int[] COLUMNS_WIDTH = {-1, 80, 60, 60, 60, 110};

    public TableModel6A(List<Hg6ASource> list) {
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
        Hg6ASource rowData = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX : return rowData.getTitle();
            case QUANTITY_INDEX : return rowData.getQuantity();
            case OX_INDEX : return rowData.getOx();
            case R_INDEX : return rowData.getR();
            case CH4_INDEX : return rowData.getCH4();
            case SUM_INDEX : return rowData.getSum();
            default : return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The title, CH4 and total columns stay read-only.
        if (isEditable() && (columnIndex==QUANTITY_INDEX || columnIndex==OX_INDEX || columnIndex==R_INDEX)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The value must be null or a Double, which is the type getColumnClass reports for these
        // columns; any other type makes the casts below throw ClassCastException. Null resets the
        // chosen field to 0.0.
        Hg6ASource source = getList().get(rowIndex);
        switch(columnIndex) {
            case QUANTITY_INDEX:
                if (value==null) {
                    source.setQuantity(0.0);
                } else {
                    source.setQuantity((Double)value);
                }
                break;
            case OX_INDEX:
                if (value==null) {
                    source.setOx(0.0);
                } else {
                    source.setOx((Double)value);
                }
                break;
            case R_INDEX:
                if (value==null) {
                    source.setR(0.0);
                } else {
                    source.setR((Double)value);
                }
                break;
        }
        // Reached for every column, including ones the switch skips, so a call on the title column
        // still notifies listeners.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
