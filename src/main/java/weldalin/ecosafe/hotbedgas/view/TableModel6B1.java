/*
 * Treats a list of Hg6B1Source as one fixed row with five numeric columns: population, protein
 * intake, CH4, N2O and the CO2-equivalent total. The row count is fixed at 1 whether or not the
 * list is empty, so getValueAt returns null for every cell until a source exists. The first edit
 * through setValueAt adds that source to the shared list. Later reads and edits use the element at
 * the row index, which is 0.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg6B1Source;

import java.util.List;

public class TableModel6B1 extends AbtsractHgTableModel<Hg6B1Source> {
    private static final long serialVersionUID = 1L;

    private static final int QUANTITY_INDEX = 0;
    private static final int A_INDEX = 1;
    private static final int CH4_INDEX = 2;
    private static final int N2O_INDEX = 3;
    private static final int SUM_INDEX = 4;

    private static final String[] COLUMN_NAMES = {"Численность населения", "Потребление белка", "CH4", "N2O",
            "Всего в CO2 экв."};

    public static final String[] COLUMN_TOOLTIPS = {"Численность населения обслуживаемого комунальными стоками, тыс.чел",
            "Среднее, для данного региона, годовое протребление белка на 1 человека (тонн/чел/год) ",
            "Годовой выброс метана тыс.тонн/год",
            "Годовой выброс N2O тыс.тонн/год",
            "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"};

    public static final int[] COLUMNS_WIDTH = {-1, -1, 120, 120, 130};

    public TableModel6B1(List<Hg6B1Source> list) {
        super(list);
    }

    @Override
    public int getRowCount() {
        // The table shows exactly one row, whether the list is empty or has several elements.
        // Elements after index 0 are never displayed.
        return 1;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
    	// There is no title column here, so every column is reported as Double.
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
    	// Guards against an empty list, where get(0) would throw. Column indexes outside the
    	// switch also fall through to null.
    	if (getList().size()>0) {
    		Hg6B1Source rowData = getList().get(rowIndex);
    		switch (columnIndex) {
    		case QUANTITY_INDEX : return rowData.getQuantity();
    		case A_INDEX : return rowData.getA();
    		case CH4_INDEX : return rowData.getCH4();
    		case N2O_INDEX : return rowData.getN2O();
    		case SUM_INDEX : return rowData.getSum();
    		}
    	}
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (isEditable() && (columnIndex==QUANTITY_INDEX || columnIndex==A_INDEX)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    	Hg6B1Source source;
    	// the single row's source is created on the first edit
    	if (getList().size()==0) {
    		// Example: with an empty list, entering 150.0 as population creates a source, adds it
    		// at index 0 and sets its quantity to 150.0. Later reads of row 0 return that source.
    		source = new Hg6B1Source();
    		getList().add(source);
    	} else {
    		source = getList().get(rowIndex);
    	}
    	if (columnIndex==QUANTITY_INDEX) {
    		if (value==null) {
    			source.setQuantity(0.0);
    		} else {
    			// A value that is not a Double makes this cast throw, possibly after the new
    			// source has already been added. Null resets the field to 0.0.
    			source.setQuantity((Double)value);
    		}
    	} else if (columnIndex==A_INDEX) {
    		if (value==null) {
    			source.setA(0.0);
    		} else {
    			source.setA((Double)value);
    		}
    	}
    	fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
