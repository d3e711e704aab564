/*
 * Adapts the second section of an F2tp form to a five-column Swing table over the F2tpR2Details
 * list: pollutant code, name and three amounts. Non-positive or null amounts are shown blank. Only
 * the amount columns accept edits, and unlike section 1 no recalculation follows an edit.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;

import java.util.List;

public class F2tpS2Model extends F2tpSModel {

	private static final long serialVersionUID = 1L;
	
	private static int COLUMN_COUNT = 5;
	
	private static final String[] cNames = { "1", "Б", "2", "3", "4" };
	
	public static final int[] cWidths = { 35, 600, 70, 70, 70 };
	
	public static final int[] widthProp = { 3 };

	public F2tpS2Model(F2tpDetails f2tp) {
		super(f2tp);
	}

	private List<F2tpR2Details> getList() {
		// A null form yields a null list, which getRowCount turns into zero rows.
		return f2tp != null ? f2tp.getR2List() : null;
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}

	public int getRowCount() {
		return getList() != null ? getList().size() : 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		F2tpR2Details sec2 = getList().get(rowIndex);
		switch (columnIndex) {
		case 0:
			return sec2.getPollCode();
		case 1:
			return sec2.getPollName();
		case 2:
			return sec2.getC2() != null && sec2.getC2().doubleValue() > 0 ? sec2
					.getC2() : null;
		case 3:
			// Column 3 shows C4 rather than C3, and setValueAt maps it back the same way.
			return sec2.getC4() != null && sec2.getC4().doubleValue() > 0 ? sec2
					.getC4() : null;
		case 4:
			return sec2.getC5() != null && sec2.getC5().doubleValue() > 0 ? sec2
					.getC5() : null;
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// Pollutant code and name are always read-only; columns 2 to 4 follow isEditable().
		return isEditable() && (column < 2 ? false : true);
	}
	
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		default:
			return Double.class;
		}
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		F2tpR2Details sec2 = getList().get(rowIndex);
		switch (columnIndex) {
			case 2:
				// The casts expect a Double or null, matching the Double class declared for these
				// columns.
				sec2.setC2((Double) aValue);
				break;
			case 3:
				sec2.setC4((Double) aValue);
				break;
			case 4:
				sec2.setC5((Double) aValue);
				break;
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

}
