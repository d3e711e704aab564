/*
 * Shows the section-3 rows of an F2tpDetails as a six-column Swing table: two read-only label
 * columns, then four numeric columns that accept edits only while the base class reports the form
 * editable. Reads go straight to the array from getR3List. Edits write into those same row objects
 * and then fire a cell update, so the table and the form data share one state.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;

public class F2tpS3Model extends F2tpSModel {
	private static final long serialVersionUID = 1L;

	private static int COLUMN_COUNT = 6;

	/**
	 * Names "1" to "4" parse as integers, so F2tpTable treats only those columns as numbered
	 * columns that can be highlighted as checked.
	 */
	private static final String[] cNames = { 
		"А",
		"Б",
		"1",
		"2",
		"3",
		"4",
    }; 
	
	public final static int[] cWidths = {30, 500, 80, 80, 100, 100};
	
	
	public final static int[] widthProp = {3};
	
	public F2tpS3Model(F2tpDetails f2tp){
		super(f2tp);
	}
	
	private F2tpR3Details[] getList() {
		return f2tp.getR3List();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;	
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
		F2tpR3Details sec3 = getList()[rowIndex];
		
		if(sec3 != null) {
			switch(columnIndex){
			case 0:
				return sec3.getRowCode();
			case 1:
				return sec3.getRowName();
			case 2:
				// A missing, zero or negative value shows as an empty cell: a C1 of 0 renders
				// blank, and 12 renders as 12.
				return (sec3.getC1() !=null && sec3.getC1() > 0) ? sec3.getC1():null;
			case 3:
				return (sec3.getC2() !=null && sec3.getC2() > 0) ? sec3.getC2():null;
			case 4: 
				return (sec3.getC3() !=null && sec3.getC3() > 0) ? sec3.getC3():null; 
			case 5: 
				return (sec3.getC4() !=null && sec3.getC4() > 0) ? sec3.getC4():null; 
			}
		}
        return null;
	}
	
    public boolean isCellEditable(int row, int column) {
    	if(isEditable() && column >1){
            return true;
    	}
    	return false;
    }
	
	
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
		case 3:
			return Integer.class;
		default:
			return Double.class;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		F2tpR3Details sec3 = getList()[rowIndex];
		switch (columnIndex) {
		case 2:
			sec3.setC1((Integer) aValue);
			break;
		case 3:
			sec3.setC2((Integer) aValue);
			break;
		case 4: 
			sec3.setC3((Double) aValue);
			break;
		case 5: 
			sec3.setC4((Double) aValue);
			break;
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

}
