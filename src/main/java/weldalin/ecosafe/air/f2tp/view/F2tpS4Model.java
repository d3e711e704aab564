/*
 * Shows the section-4 rows of an F2tpDetails as a nine-column sortable table backed by the form's
 * R4 list, which may hold null placeholder rows. Unlike the other section models, it extends
 * AbstractSortedModel and keeps its own f2tp reference and editability rule. A null row reads as
 * empty cells. The first non-null edit to one of the first ten such rows replaces it with a real
 * row whose code comes from its position. Each edit then writes the typed value into the row,
 * fires a cell update and repaints the table.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR4Details;

import and.swing.AbstractSortedModel;

import java.util.List;

public class F2tpS4Model extends AbstractSortedModel<F2tpR4Details> {
	private static final long serialVersionUID = 1L;

	private static int COLUMN_COUNT = 9;

	private static final String[] cNames = { 
		"А",
		"Б",
		"В",
		"1",
		"2",
		"3",
		"4",
		"5",
		"6"
    }; 
	
	public final static int[] cWidths = {30, 300, 300, 45, 90, 60, 60, 60, 60 };
	
	
	public final static int[] widthProp = {3};
	
	protected F2tpDetails f2tp;
	
	public F2tpS4Model(F2tpDetails f2tp){
		this.f2tp = f2tp;
	}
	
	public F2tpDetails getF2tp() {
		return f2tp;
	}

	public void setF2tp(F2tpDetails f2tp) {
		this.f2tp = f2tp;
	}

	/**
	 * Editing needs a form with a non-empty nature-user code; with a null form or an empty code,
	 * every cell is locked.
	 */
	protected boolean isEditable() {
		if(f2tp != null && f2tp.getNuCode() != null && f2tp.getNuCode().length() > 0){
			return true;
		}
		return false;
	}

	
	public int getColumnCount() {
		return COLUMN_COUNT;	
	}

	public List<F2tpR4Details> getList() {
		// Returns null when no form is attached, and getRowCount turns that into zero rows.
		return f2tp==null? null:f2tp.getR4List();
	}
	
	public int getRowCount() {
		if(getList() != null){
			return getList().size();
		}
        return 0;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		F2tpR4Details sec4 = getList().get(rowIndex);
		if(sec4 == null){
			return null;
		}
		switch(columnIndex){
		case 0:
			return sec4.getRowCode();
		case 1:
			return sec4.getCb();
		case 2:
			return sec4.getCc();
		case 3:
			return (sec4.getC1() !=null && sec4.getC1() > 0) ? sec4.getC1():null;
		case 4:
			return (sec4.getC2() !=null && sec4.getC1() != null &&  sec4.getC1() > 0) ? sec4.getC2():null;
		case 5: 
			return (sec4.getC3() !=null && sec4.getC3() > 0) ? sec4.getC3():null; 
		case 6: 
			return (sec4.getC4() !=null && sec4.getC4() > 0) ? sec4.getC4():null; 
		case 7: 
			// Columns 7 and 8 hide only zero, so negative values stay visible, unlike the
			// positive-only columns before them.
			return (sec4.getC5() !=null && sec4.getC5() != 0) ? sec4.getC5():null; 
		case 8: 
			return (sec4.getC6() !=null && sec4.getC6() != 0) ? sec4.getC6():null; 
		}
        return null;
	}
	
    public boolean isCellEditable(int row, int column) {
    	// Every column except the row code can be edited, including the two text columns.
    	if(isEditable() && column > 0){
            return true;
    	}
    	return false;
    }


	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
		case 2:
			return String.class;
		case 3:
		case 4:
			return Integer.class;
		default:
			return Double.class;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		F2tpR4Details sec4 = getList().get(rowIndex);
		if (sec4 == null) {
			// an empty placeholder row becomes a real row (codes 401..410) on first input
			if (aValue == null || rowIndex >= 10) 
				return;
			// Row index 0 gets code 401 and index 9 gets 410. The placeholder is replaced at the
			// same index, so row order is kept.
			sec4 = new F2tpR4Details(Integer.valueOf(400 + rowIndex + 1));
			getList().remove(rowIndex);
			getList().add(rowIndex, sec4);
            resetNewRow();
		}

		switch (columnIndex) {
		case 1:
			sec4.setCb((String) aValue);
			break;
		case 2:
			sec4.setCc((String) aValue);
			break;
		case 3:
			sec4.setC1((Integer) aValue);
			break;
		case 4:
			sec4.setC2((Integer) aValue);
			break;
		case 5: 
			sec4.setC3((Double) aValue);
			break;
		case 6: 
			sec4.setC4((Double) aValue);
			break;
		case 7: 
			sec4.setC5((Double) aValue);
			break;
		case 8: 
			sec4.setC6((Double) aValue);
			break;
		
		}
		fireTableCellUpdated(rowIndex, columnIndex);
		getTable().repaint();
	}

}
