/*
 * Shows Hg4CSource data as a single-row table of quantity, the integer coefficient K10, CH4 and
 * sum. The row count is fixed at one whether or not the list holds a record. While the list is
 * empty every cell reads as null, and the first edit creates an Hg4CSource, appends it and writes
 * the value into it. Quantity and K10 are editable while the inherited isEditable flag is set, and
 * each edit fires an update for the row.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg4CSource;

import java.util.List;

public class TableModel4C extends AbtsractHgTableModel<Hg4CSource> {

    private static final long serialVersionUID = 1L;

    /**
     * There is no title column, so quantity sits at 0; these positions index the three arrays
     * below.
     */
    private static final int QUANTITY_INDEX = 0, KF_INDEX = 1, CH4_INDEX = 2, SUM_INDEX = 3;

    private static final String[] COLUMN_NAMES = { "Плошадь", "K10", "CH4",
            "Всего в CO2 экв." };
    
    public static final String[] COLUMN_TOOLTIPS = { "Площадь затопленных водой рисовых полей, тыс. м2",
            "Ориентировочный средний коэффициент эмиссии метана с рисовых полей составляет (20±8) г/м2/год",
            "Годовой выброс метана тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"
            };
    
    public static final int[] COLUMNS_WIDTH = {-1, -1, 160, 160};
    
    
    public TableModel4C(List<Hg4CSource> list) {
        super(list);
    }

    // Returns the most specific superclass for all the cell values in the column.
    // eg. JTable sets up a default renderer and editor for that column
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // K10 reports Integer, so setValueAt can cast the edited value directly; the other three
        // columns are Double.
        switch (columnIndex) {
        case KF_INDEX:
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
    public int getRowCount() {
        // Fixed at one so an input row shows even before the list holds any record.
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        //если записи есть в журнале
        if (getList().size() > 0) {
            // With one row only rowIndex 0 arrives, so cells come from the first list element.
            Hg4CSource hg4 = getList().get(rowIndex);
            switch (columnIndex) {
            
            case QUANTITY_INDEX:               
                return hg4.getQuantity();
             case KF_INDEX:
                return hg4.getK10();            
            case CH4_INDEX:
                return hg4.getCH4();
            case SUM_INDEX:
                return hg4.getSum();

            default:
                // Unknown columns fall through to the shared null return.
                break;
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (this.isEditable() && (columnIndex == QUANTITY_INDEX || columnIndex == KF_INDEX)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Hg4CSource hg4;
        
        // An empty list means no record yet, so the first edit creates and appends one; later
        // edits reuse the element at rowIndex, which is 0 given the single row.
        if (getList().size() == 0) {
            hg4 = new Hg4CSource();
            getList().add(hg4);
        } else {
            hg4 = getList().get(rowIndex);
        }
       
        if (columnIndex == QUANTITY_INDEX) {
            if (aValue == null) {
                hg4.setQuantity(0);
            } else if (aValue instanceof Double) {
                // A Double is stored directly, and other values are parsed from their string form,
                // e.g. "2.5" becomes 2.5.
                hg4.setQuantity((Double) aValue);
            } else {                              
                hg4.setQuantity(Double.parseDouble(aValue.toString()));
            }
        } else if (columnIndex == KF_INDEX) {
            // Null stores 0; otherwise the value must be an Integer, matching getColumnClass.
            if (aValue == null){
                hg4.setK10(0);
            } else {
                hg4.setK10((Integer) aValue);
            }
        }
        
        // Fired after either column changes, so CH4 and sum are read again from the record.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
