/*
 * Shows a list of Hg2ESource rows as a five-column table: product, volume, emitted gas, emitted
 * amount and CO2-equivalent total. When the base model's isEditable() flag is set, volume and gas
 * can be edited. Each edit is written to the row and then fires an update for that row, so the
 * amount and total are read again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.Hg2ESource;

import java.util.List;

public class TableModel2E extends AbtsractHgTableModel<Hg2ESource> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Column positions; they must match the five entries of COLUMN_NAMES, COLUMN_TOOLTIPS and
     * COLUMNS_WIDTH.
     */
    private static final int TITLE_INDEX = 0;

    private static final int QUANTITY_INDEX = 1;

    private static final int GAS_INDEX = 2;

    private static final int AMOUNT_INDEX = 3;

    private static final int SUM_INDEX = 4;
    
    private static final String COLUMN_NAMES[] = new String[] { "Производство", "Объем", "Газ", "Выброс", "Всего в CO2 экв." };

    public static final String COLUMN_TOOLTIPS[] = new String[] {
            "Продукция или промышленный процесс",
            "Годовой объем выпуска продукции в данном промышленном секторе (тыс.тонн/год)",
            "Выделяемый газ",
            "Годовой выброс газа тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн" };
    
    public static final int COLUMNS_WIDTH[] = new int[] {-1,80,160,80,110};

    public TableModel2E(List<Hg2ESource> list) {
        super(list);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Title and gas have their own classes; the three numeric columns and any other index
        // report Double.
        switch (columnIndex) {
            case TITLE_INDEX: return String.class;
            case GAS_INDEX: return Gas.class;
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
        Hg2ESource data = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX: return data.getTitle();
            case QUANTITY_INDEX: return data.getQuantity();
            // The gas cell shows the Gas object's name, or null when the row has no gas, so no
            // call is made on a missing value.
            case GAS_INDEX: return data.getGas() == null ? null : data.getGas().getName();
            case AMOUNT_INDEX: return data.getAmountGas();
            case SUM_INDEX: return data.getSum();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The amount and total columns stay read-only.
        if (isEditable() && (
                columnIndex == QUANTITY_INDEX || columnIndex == GAS_INDEX
                )) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Hg2ESource data = getList().get(rowIndex);
        // Null is stored as 0, a Double is used as is, and anything else is parsed from its text,
        // e.g. "7.25" becomes 7.25; unparsable text throws NumberFormatException.
        if (columnIndex == QUANTITY_INDEX) {
            if (aValue == null) {
                data.setQuantity(0d);
            } else if (aValue instanceof Double) {
                data.setQuantity((Double) aValue);
            } else {
                data.setQuantity(Double.parseDouble(aValue.toString()));
            }
        } else if (columnIndex == GAS_INDEX) {
            // The value is cast to Gas; null passes the cast and clears the row's gas.
            data.setGas((Gas) aValue);
        }
        // Fires after every call, including for columns that wrote nothing, and covers only this
        // row.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
