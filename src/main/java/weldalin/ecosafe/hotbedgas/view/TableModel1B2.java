/*
 * Shows a list of Hg1B2Source rows as a six-column table: process, coefficient, fuel, quantity,
 * methane and CO2-equivalent total. Each cell is read from the row's getters, and edits go back
 * through its setters. Coefficient and quantity can be edited, and fuel can be edited only on gas
 * production rows. Each write fires a row update so the whole row is read again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg1B2Source;
import weldalin.ecosafe.hotbedgas.ShortFuel;

import java.util.List;

public class TableModel1B2 extends AbtsractHgTableModel<Hg1B2Source> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Column positions; each must match the order of COLUMN_NAMES, COLUMN_TOOLTIPS and
     * COLUMNS_WIDTH, which all hold six entries.
     */
    private static final int TITLE_INDEX = 0;

    private static final int KF_INDEX = 1;

    private static final int FUEL_INDEX = 2;

    private static final int QUANTITY_INDEX = 3;

    private static final int CH4_INDEX = 4;

    private static final int SUM_INDEX = 5;
    
    private static final String COLUMN_NAMES[] = new String[] { "Процесс", "Коэфф.",
            "Вид топлива", "Количество", "CH4", "Всего в CO2 экв." };

    public static final String COLUMN_TOOLTIPS[] = new String[] {
            "Технологический процесс",
            "Коэффициент выброса метана (K6) в нефтегазовом секторе",
            "Вид топлива",
            "Количество добываемого, транспортируемого и перерабатываемого топлива (тыс.тонн/год)",
            "Годовой выброс метана тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн" };
    
    /**
     * One width per column, in the same order as COLUMN_NAMES.
     */
    public static final int COLUMNS_WIDTH[] = new int[] {-1,60,120,70,70,110};

    public TableModel1B2(List<Hg1B2Source> list) {
        super(list);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only title and fuel have their own classes, so the four numeric columns and any other
        // index report Double.
        switch (columnIndex) {
            case TITLE_INDEX: return String.class;
            case FUEL_INDEX: return ShortFuel.class;
        }
        return Double.class;
    }

    @Override
    public int getColumnCount() {
        // The count follows the name array, so a new name also needs an index constant and switch
        // cases, or its cells read as null.
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A rowIndex outside the list makes List.get throw before any column is read.
        Hg1B2Source data = getList().get(rowIndex);
        switch (columnIndex) {
            case TITLE_INDEX: return data.getTitle();
            case KF_INDEX: return data.getKf();
            case FUEL_INDEX: return data.getFuel();
            case QUANTITY_INDEX: return data.getQuantity();
            case CH4_INDEX: return data.getCH4();
            case SUM_INDEX: return data.getSum();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editing needs the base model's isEditable() flag; fuel is editable only when the row's
        // production reports isGas(), so it stays fixed on other rows.
        if (isEditable() && (
                columnIndex == QUANTITY_INDEX || columnIndex == KF_INDEX
                || (columnIndex == FUEL_INDEX && this.getList().get(rowIndex).getProduction().isGas())
                )) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Hg1B2Source data = getList().get(rowIndex);
        // Quantity accepts null (stored as 0), a Double, or any object whose toString parses as a
        // double, e.g. the text "12.5" becomes 12.5; unparsable text makes parseDouble throw
        // NumberFormatException.
        if (columnIndex == QUANTITY_INDEX) {
            if (aValue == null) {
                data.setQuantity(0d);
            } else if (aValue instanceof Double) {
                data.setQuantity((Double) aValue);
            } else {
                data.setQuantity(Double.parseDouble(aValue.toString()));
            }
        } else if (columnIndex == FUEL_INDEX) {
            // The value is cast to ShortFuel; null passes through the cast and is stored as is.
            data.setFuel((ShortFuel) aValue);
        } else if (columnIndex == KF_INDEX) {
            // A null coefficient is stored as 0; any other value must already be a Double, since
            // it is cast and not parsed.
            if (aValue == null) {
                data.setKf(0d);
            } else {
                data.setKf((Double) aValue);
            }
        }
        // Fires for every column index, including ones that wrote nothing, and covers only this
        // one row.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
