/*
 * Shows every StabilityClass constant as a row of a four-column reference table, in the enum's
 * declaration order. The constructor copies the constants into the list before calling
 * initialize(). The lazily created anonymous sorted model reads rows from that list and maps each
 * column index to one property of the class. The header is made 40 pixels tall so the two-line
 * HTML column titles fit.
 */
package weldalin.ecosafe.failure.sug.view;

import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.failure.sug.StabilityClass;

import and.swing.AbstractSortedModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * SC pane
 */

public class StabilityPane extends ReferencePanel<StabilityClass> {

	/**
	 * SVUID
	 */
	
	private static final long serialVersionUID = 1L;

    /**
     * Table columns
     */

    private static final int COLUMN_CLASS = 0;
    /**
     * Each index is the position of its title in COLUMN_NAMES and a case in getValueAt;
     * COLUMN_COUNT must equal the number of titles, which is four.
     */
    private static final int COLUMN_WIND = 1;
    private static final int COLUMN_ENV = 2;
    private static final int COLUMN_GRAD = 3;
    private static final int COLUMN_COUNT = 4;
    private final String[] COLUMN_NAMES = new String[]{
            "Класс по Паскуиллу",
            "<html>Типичная скорость<br>ветра, м/с</html>",
            "Описание погоды",
            "<html>Вертикальный градиент<br>температуры, K/м</html>"};

	/**
	 * Table model
	 */
	
	private AbstractSortedModel<StabilityClass> tableModel;

	/**
	 * List
	 */
	
	List<StabilityClass> list = new ArrayList<StabilityClass>();

	/**
     * Конструктор
     */
    
    public StabilityPane() {
    	for(StabilityClass sc : StabilityClass.values()) {
    		list.add(sc);
    	}
        initialize();
        getTable().getTableHeader().setPreferredSize(new Dimension(100, 40));
    }

    @Override
    protected int[] getColumnWidths() {
        return null;
    }

	/* (non-Javadoc)
	 * @see weldalin.common.view.ReferencePanel#getTableModel()
	 */
	
	@Override
	protected AbstractSortedModel<StabilityClass> getTableModel() {
		if(tableModel == null) {
			tableModel = new AbstractSortedModel<StabilityClass>() {

				/**
				 * SVUID
				 */
				
				private static final long serialVersionUID = 1L;

				// The model holds no copy: it returns the pane's list, so its rows are exactly the
				// constants added in the constructor.
				public List<StabilityClass> getList() {
					return list;
				}

				@Override
				public int getColumnCount() {
					return COLUMN_COUNT;
				}

	            @Override
	            public Object getValueAt(int rowIndex, int columnIndex) {
	            	StabilityClass sc = getList().get(rowIndex);
	                switch(columnIndex) {
	                case COLUMN_CLASS:
	                	// The class column shows the constant's toString text; the other columns
	                	// show its wind, description and gradient values.
	                	return sc.toString();
	                case COLUMN_WIND:
	                	return sc.getWind();
	                case COLUMN_ENV:
	                	return sc.getDescr();
	                case COLUMN_GRAD:
	                	return sc.getGrad();
	                // Any column index outside 0–3 yields an empty cell.
	                default:
	                    return null;
	                }
				}

	            @Override
	            public String getColumnName(int column) {
	                // A column index of 4 or more throws ArrayIndexOutOfBoundsException, because
	                // the array holds four titles.
	                return COLUMN_NAMES[column];
	            }
				
			};
		}
		return tableModel;
	}

}
