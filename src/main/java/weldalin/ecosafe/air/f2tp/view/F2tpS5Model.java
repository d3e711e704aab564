/*
 * Shows the section-5 rows of an F2tpDetails as a five-column table: row code, pollutant code and
 * name, then two Double columns, which are the only ones that accept edits. Values are read from
 * and written to the array returned by getR5List, and each write fires a cell update.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;

public class F2tpS5Model extends F2tpSModel {
	private static final long serialVersionUID = 1L;

	private static int COLUMN_COUNT = 5; 
	
	private static final String[] cNames = { 
		"А",
		"1",
		"2",
		"3",
		"4"
    }; 
	
	public final static int[] cWidths = {30, 50, 600, 120, 120 };
	
	
	public final static int[] widthProp = {3, 3};
	
	
	public F2tpS5Model(F2tpDetails f2tp){
		super(f2tp);
	}

	public int getColumnCount() {
		return COLUMN_COUNT; 
	}

	private F2tpR5Details[] getList() {
		return f2tp.getR5List();
	}
	
	public int getRowCount() {
		if(f2tp != null) {
			return getList().length;
		}
		return 0;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		F2tpR5Details sec5 = getList()[rowIndex];
		switch(columnIndex){
		case 0:
			return sec5.getRowCode();
		case 1:
			return sec5.getPollCode();
		case 2:
			return sec5.getRowName();
		case 3: 
			// A missing or non-positive value shows as an empty cell, so entering 0 stores 0.0 but
			// the cell then renders blank.
			return (sec5.getC3() !=null && sec5.getC3() > 0) ? sec5.getC3():null; 
		case 4: 
			return (sec5.getC4() !=null && sec5.getC4() > 0) ? sec5.getC4():null; 
		}
        return null;
	}
	
    public boolean isCellEditable(int row, int column) {
    	if(isEditable() && column > 2){
            return true;
    	}
    	return false;
    }


	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		default:
			return Double.class;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		F2tpR5Details sec5 = getList()[rowIndex];
		switch (columnIndex) {
		case 3: 
			// The cast relies on getColumnClass reporting Double for these columns, so the table
			// editor supplies a Double or null here.
			sec5.setC3((Double) aValue);
			break;
		case 4: 
			sec5.setC4((Double) aValue);
			break;
		
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
}
