/*
 * Dialog for choosing a carbonate from a two-column table of chemical formula and emission factor.
 * The constructor stores the list index before calling initialize. initialize loads the carbonate
 * list once and builds the reference panel, whose table model reads its rows straight from the
 * dialog's list field.
 */
package weldalin.ecosafe.air.methodics.png.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.methodics.png.add.Carbon;

import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

/**
 * Окно выбора карбоната
 */
public class CarbDlg extends ReferenceDlg<Carbon>{

    private CarbonReferencePanel carbonPanel;
    /**
     * Read by CarbonTableModel through getList. initialize fills it from Carbon.getCarbonList only
     * while it is still null.
     */
    public List<Carbon> list; 
    /**
     * Argument passed to Carbon.getCarbonList. It must be assigned before initialize runs, which
     * is why each constructor sets it first.
     */
    int index;
    private static final long serialVersionUID = 1L;

    public CarbDlg(Dialog owner, String title, int val_index) {
        super(owner, title);
        this.index = val_index;
        initialize();
    }
    
    public CarbDlg(Frame owner, String title, int val_index) {
        super(owner, title);
        this.index = val_index;
        initialize();
    }
    
    @Override
    protected void initialize() {
    	if( list == null ){
    		list = Carbon.getCarbonList(index);
        }
        // Creates and caches the panel before setSelected and super.initialize run, so later
        // getReferencePane calls return this same instance.
        getReferencePane();
        setSelected(true);
        super.initialize();
    }
    
    private class CarbonReferencePanel extends ReferencePanel<Carbon>{
        private final int[] COLUMN_WIDTHS = {-1, -1};
        private static final long serialVersionUID = 1L;

        private CarbonTableModel carbonTableModel;

        public CarbonReferencePanel() {
            super();
            initialize();
        }

        protected AbstractSortedModel<Carbon> getTableModel() {
            if ( carbonTableModel == null ) {
                carbonTableModel = new CarbonTableModel();
            }
            return carbonTableModel;
        }

        protected int[] getColumnWidths() {
            return COLUMN_WIDTHS;
        }
    }
    
    
    public class CarbonTableModel extends AbstractSortedModel<Carbon>{
        
        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_KOEF = 1;
        private static final int COLUMN_COUNT = 2;
            
        private static final long serialVersionUID = 1L;

        public List<Carbon> getList() {
            return list;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows map by position onto the dialog's list, and a row index outside that list
            // throws from List.get.
            Carbon item = getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                return item.getName() ; 
            case COLUMN_KOEF:
                return item.getEf();
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every column, including the numeric factor column, is reported as String.
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            // Any column other than the name column gets the factor heading, not only the factor
            // column.
            switch (column) {
            case COLUMN_NAME:
                return "Химическая формула карбоната" ;
            default:
                return "<html>Коэффициент выброса т СО<sub>2</sub>/т</html>>" ;
            }
        }
    }
    
    @Override
    protected CarbonReferencePanel getReferencePane() {
        if (carbonPanel == null) {
            carbonPanel = new CarbonReferencePanel();
        }
        return carbonPanel;
    }   


}
