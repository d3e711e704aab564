/*
 * Presents Hg1B1Source rows as five columns: process title, methane coefficient, coal quantity,
 * yearly CH4 and its CO2-equivalent sum. Coefficient and quantity are editable while the model is
 * editable. The other columns only show values read from the source.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg1B1Source;

import java.util.List;

public class TableModel1B1 extends AbtsractHgTableModel<Hg1B1Source> {

	private static final long serialVersionUID = 1L;

	private static final int TITLE_INDEX = 0;

	private static final int KF_INDEX = 1;

	private static final int QUANTITY_INDEX = 2;

	private static final int CH4_INDEX = 3;	

	private static final int SUM_INDEX = 4;
	
	private static final String[] COLUMN_NAMES =  {"Процесс", "Коэфф.", "Количество", "CH4", "Всего в CO2 экв."};

	public static final String[] COLUMN_TOOLTIPS = {"Технологический процесс", "Коэффициент выброса метана (K4) при добыче и переработке угля (м3/тонн)", 
		"Количество добываемого или перерабатываемого угля (тыс.тонн/год)", "Годовой выброс метана тыс.тонн/год", 
		"Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн"};
	
	public static final int[] COLUMNS_WIDTH = {-1, 100, 100, 100, 130};
	
	public TableModel1B1(List<Hg1B1Source> list) {
		super(list);
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case TITLE_INDEX:
			return String.class;
		}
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

	/**
	 * Cases are matched by constant, so their order here need not follow the column order.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Hg1B1Source item = getList().get(rowIndex);
		switch(columnIndex) {
		case TITLE_INDEX:
			return item.getTitle();
		case QUANTITY_INDEX:
			return item.getQuantity();		
		case KF_INDEX:
			return item.getKf();	
		case CH4_INDEX:
			return item.getCH4();	
		case SUM_INDEX:
			return item.getSum();	
		}	
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(isEditable() && (columnIndex == QUANTITY_INDEX || columnIndex == KF_INDEX)) 
			return true;	
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
		// The row is fetched before the column is checked, so rowIndex must be valid whichever
		// column is set.
		Hg1B1Source item = getList().get(rowIndex);
		
		if(columnIndex == QUANTITY_INDEX) {			
			if(aValue == null)
				item.setQuantity(0.0);
			else if(aValue instanceof Double) 
				item.setQuantity((Double) aValue);
			else 
				item.setQuantity(Double.parseDouble(aValue.toString()));			
		    
		} else  if(columnIndex == KF_INDEX) {			
			// A null coefficient is stored as 0.0. Any other value is cast to Double, which
			// matches the Double column class.
			if(aValue == null)
				item.setKf(0.0);
			else 
				item.setKf((Double) aValue);					
		}
	    // The row update is fired for every column, edited or not, so SecPane's listener marks the
	    // record dirty after each call.
	    fireTableRowsUpdated(rowIndex, rowIndex);
	}
}
