/*
 * Edits per-pollutant values of the form's R2 list in an eleven-column table. The columns are the
 * pollutant code and name, eight Double columns mapped onto C62 to C66, C2, C4 and C5, and a final
 * read-only letter flag. Reads and writes go to the list objects directly. A null form gives an
 * empty table, and each edit fires an update for the changed cell.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;

import java.util.List;

public class F2tpS6Model extends F2tpSModel {
	private static final long serialVersionUID = 1L;

	protected static int COLUMN_COUNT = 11; 
	
	/**
	 * Column 0 is named "1" and column 10 is named "10", so the renderer treats both as numbered
	 * columns even though neither can be edited.
	 */
	private static final String[] cNames = { 
		"1",
		"Б",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9",
		"10"
    }; 
	
	public final static int[] cWidths = {35, 210, 70, 70, 70, 70, 70, 70, 70, 70, 35 };
	
	public final static int[] widthProp = {3};
	
	
	public F2tpS6Model(F2tpDetails f2tp){
		super(f2tp);
	}

	public List<F2tpR2Details> getList() {
		return f2tp == null ? null : f2tp.getR2List();
	}
	
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}

	public int getRowCount() {
		if(getList() != null){
			return getList().size();
		}
        return 0;
	}

	public Object getValueAt(int row, int column) {
		F2tpR2Details sec1 = getList().get(row);
		if(sec1 != null){
			switch(column) {
			case 0: return sec1.getPollCode();
			case 1: return sec1.getPollName();
			// Non-positive or missing values show as empty cells; columns 7 to 9 map to C2, C4 and
			// C5, not to consecutive fields.
			case 2: return (sec1.getC62() != null && sec1.getC62()  > 0) ? sec1.getC62():null; 
			case 3: return (sec1.getC63() != null && sec1.getC63()  > 0) ? sec1.getC63():null; 
			case 4: return (sec1.getC64() != null && sec1.getC64() > 0) ? sec1.getC64():null; 
			case 5: return (sec1.getC65() != null && sec1.getC65() > 0) ? sec1.getC65():null; 
			case 6: return (sec1.getC66() != null && sec1.getC66() > 0) ? sec1.getC66():null; 
			case 7: return (sec1.getC2() != null && sec1.getC2() > 0) ? sec1.getC2():null; 
			case 8: return (sec1.getC4() != null && sec1.getC4() > 0) ? sec1.getC4():null; 
			case 9: return (sec1.getC5() != null && sec1.getC5() > 0) ? sec1.getC5():null; 
			// The hard flag becomes one of two single-letter strings, which is why getColumnClass
			// reports String for this column.
			case 10: return sec1.isHard()?"Т":"Г";
			}
		}
		return null;
	}
	
    public boolean isCellEditable(int row, int column) {
    	// Columns 2 to 9 can be edited; the code, name and flag columns stay read-only.
    	if(isEditable() && column != 10 && column >=2){
            return true;
    	}
    	return false;
	}
    
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
		case 10:
			return String.class;
		default:
			return Double.class;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		F2tpR2Details sec1 = getList().get(rowIndex);
		
		switch (columnIndex) {
		
		case 2: 
			sec1.setC62(toDouble(aValue));
			break;
		case 3: 
			sec1.setC63(toDouble(aValue));
			break;
		case 4: 
			sec1.setC64(toDouble(aValue));
			break;
		case 5: 
			sec1.setC65(toDouble(aValue));
			break;
		case 6: 
			sec1.setC66(toDouble(aValue));
			break;
		case 7: 
			sec1.setC2(toDouble(aValue));
			break;
		case 8: 
			sec1.setC4(toDouble(aValue));
			break;
		case 9: 
			sec1.setC5(toDouble(aValue));
			break;
		}
		fireTableCellUpdated(rowIndex, columnIndex);
		
	}
	
	/**
	 * A plain cast: any value other than a Double or null throws ClassCastException, and the
	 * Double column class is what makes the editor supply Doubles.
	 */
	private Double toDouble(Object aValue) {
		return (Double) aValue;
	}
}
