/*
 * Shows Hg4DSource records as a five-column table of title, quantity, period, K17 and CO2, one row
 * per record. The record keeps the period as an int, and the table shows it as a PeriodConclusion
 * constant. getValueAt maps the int to the constant by position, and setValueAt stores the chosen
 * constant's ordinal, so the two agree only while the enum's order stays fixed. Quantity, period
 * and K17 are editable while the inherited isEditable flag is set, and every setValueAt fires a
 * row update so CO2 is read again.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg4DSource;
import weldalin.ecosafe.hotbedgas.PeriodConclusion;

import java.util.List;

public class TableModel4D extends AbtsractHgTableModel<Hg4DSource> {

    private static final long serialVersionUID = 1L;

    /**
     * Column positions that index the three arrays below, which must keep this order and hold five
     * entries.
     */
    private static final int TITLE_INDEX = 0, QUANTITY_INDEX = 1, PERIOD_INDEX =2, KF_INDEX = 3, CO2_INDEX = 4;

    private static final String[] COLUMN_NAMES = {"Тип деревьев", "Площадь", "Срок вывода", "K17", "CO2"};

    public static final String[] COLUMN_TOOLTIPS = {"Тип деревьев",
            "Площадь, на которой происходит восстановление лесных экосистем (га)",
            "Срок вывода земель из эксплуатации",
            "Годовой прирост сухой биомассы на 1 га (тонн/га)" ,
            "<html>Годовой сток CO<sub><small>2</small></sub>  из атмосферы (тыс.тонн/год),<br>знак минус обозначает направление потока из атмосферы</html>"
            };
    
    public static final int[] COLUMNS_WIDTH = {-1, 80, 80, 80, 80};

    public TableModel4D(List<Hg4DSource> list) {
        super(list);
    }

    // Returns the most specific superclass for all the cell values in the column.
    // eg. JTable sets up a default renderer and editor for that column
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case TITLE_INDEX:
            return String.class;
        // Reporting the enum type lets a renderer or editor registered on the table for
        // PeriodConclusion handle this column.
        case PERIOD_INDEX:
            return PeriodConclusion.class;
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
        Hg4DSource hg4D= getList().get(rowIndex);
        switch (columnIndex) {
 
        case TITLE_INDEX:
            return hg4D.getTitle();
            
        case QUANTITY_INDEX:
            return hg4D.getQuantity();
 
        case PERIOD_INDEX:
            // The stored int must lie from 0 to values().length - 1; a period of 1 shows the
            // second constant, and a value outside that range throws
            // ArrayIndexOutOfBoundsException.
            return PeriodConclusion.values()[hg4D.getPeriod()];
 
        case KF_INDEX:
            return hg4D.getK17();
 
        case CO2_INDEX:
            return hg4D.getCO2();
             
        default:
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (isEditable() && (columnIndex == QUANTITY_INDEX || columnIndex == KF_INDEX || columnIndex == PERIOD_INDEX)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        Hg4DSource hg4D = getList().get(rowIndex);
        switch (columnIndex) {
        
        case QUANTITY_INDEX:
            // Null stores 0, a Double is stored as is, and other values are parsed from their
            // string form.
            if (aValue == null) {
                hg4D.setQuantity(0);
            } else if (aValue instanceof Double) {
                hg4D.setQuantity((Double) aValue);
            } else {
                hg4D.setQuantity(Double.parseDouble(aValue.toString()));
            }
            break;
            
        case PERIOD_INDEX:
            // Stores the ordinal, the inverse of the lookup in getValueAt; the value must be a
            // non-null PeriodConclusion.
            hg4D.setPeriod(((PeriodConclusion) aValue).ordinal());
            break;
 
        case KF_INDEX:
            // K17 must arrive as a Double, which the Double column's editor supplies.
            hg4D.setK17((Double) aValue);
            break;

        default:
            break;
        }
        // Fired for every column, so CO2 and the other read-only cells are fetched again after
        // each edit.
        fireTableRowsUpdated(rowIndex, rowIndex);

    }

}
