/*
 * Adapts the first section of an F2tp form to a Swing table, mapping each F2tpR1Details row onto
 * eleven columns. Positive amounts are shown, while zero, negative or null ones are blanked. An
 * edit writes into the row object, makes f2tp recompute section 1, then refreshes the edited cell.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;

public class F2tpS1Model extends F2tpSModel {

	private static final long serialVersionUID = 1L;

	protected static int COLUMN_COUNT = 11;

	private static final String[] cNames = { "А", "1", "Б", "2", "3", "4",
			"5", "6", "7", "8", "9"};
	
	public static final int[] cWidths = { 30, 35, 400, 70, 70, 70, 70, 70, 70, 70, 70};
	
	public static final int[] widthProp = { 3, 3};
	
	public F2tpS1Model(F2tpDetails f2tp) {
		super(f2tp);
	}

	public F2tpR1Details[] getList() {
		return f2tp.getR1List();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}
	
	@Override
	public String getColumnName(int column) {
		return cNames[column];
	}

	@Override
	public int getRowCount() {
		if (getList() != null) {
			return getList().length;
		} 
			return 0;
	}

	@Override
	public Object getValueAt(int row, int column) {		
		F2tpR1Details sec1 = getList()[row];
		if (sec1 != null) {	
			switch (column) {
			case 0:
				return sec1.getRowCode();
			case 1:
				return sec1.getPollCode();
			case 2:
				return sec1.getRowName();
			case 3:
				// Columns 3 to 7 show C2 to C6, shifted by one because the first three columns
				// hold the row code, pollutant code and name.
				return sec1.getC2() != null
						&& sec1.getC2().doubleValue() > 0 ? sec1.getC2()
						: null;
			case 4:
				return sec1.getC3() != null
						&& sec1.getC3().doubleValue() > 0 ? sec1.getC3()
						: null;
			case 5:
				return sec1.getC4() != null
						&& sec1.getC4().doubleValue() > 0 ? sec1.getC4()
						: null;
			case 6:
				return sec1.getC5() != null
						&& sec1.getC5().doubleValue() > 0 ? sec1.getC5()
						: null;
			case 7:
				return sec1.getC6() != null
						&& sec1.getC6().doubleValue() > 0 ? sec1.getC6()
						: null;
			case 8:
				// C7 is read as a primitive; column 8 has no setter case and is locked in
				// isCellEditable, so it cannot be changed from this table.
				double c7 = sec1.getC7();
				return c7 > 0 ? c7 : null;
			case 9:
				// Columns 9 and 10 show values only for row codes 104 to 106; any other row shows
				// a blank even when C9 or C10 is set.
				if(sec1.getRowCode() > 103 && sec1.getRowCode() < 107){
					return sec1.getC9() != null
						&& sec1.getC9().doubleValue() > 0 ? sec1.getC9()
						: null;
				}
				return null;	
			case 10:
				if(sec1.getRowCode() > 103 && sec1.getRowCode() < 107){
					return sec1.getC10() != null
						&& sec1.getC10().doubleValue() > 0 ? sec1.getC10()
						: null;
				}
				return null;
			default:
				break;
			}
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// Trace: rows 0 and 2, columns 0 to 2 and column 8 are always locked. Rows 3 to 5 may edit
		// every other column, so row 4 column 10 is true. Row 1 and rows from 6 on stop before
		// column 9, so row 7 column 9 is false.
		if(isEditable()){
			if (row == 0 || row == 2 || column == 8 || column<=2){
				return false;		
			} else if(row<=5 && row != 1){
				return true; 
			}else {			
				return column < 9;
			}
		}
		return false;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
		case 2:
			return String.class;
		default:
			return Double.class;
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		F2tpR1Details sec1 = getList()[rowIndex];
		switch (columnIndex) {
			case 3:
				sec1.setC2(toDouble(aValue));
				break;
			case 4:
				sec1.setC3(toDouble(aValue));
				break;
			case 5:
				sec1.setC4(toDouble(aValue));
				break;
			case 6:
				sec1.setC5(toDouble(aValue));
				break;
			case 7:
				sec1.setC6(toDouble(aValue));
				break;
			case 9:
				sec1.setC9(toDouble(aValue));
				break;
			case 10:
				sec1.setC10(toDouble(aValue));
				break;
		}
		// Recalculation runs after every edit, including for columns with no setter case.
		f2tp.calcSection1();
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	private Double toDouble(Object aValue) {
		// The cast expects a Double or null, as getColumnClass declares Double for the value
		// columns; any other type fails with ClassCastException.
		return (Double) aValue;
	}

}
