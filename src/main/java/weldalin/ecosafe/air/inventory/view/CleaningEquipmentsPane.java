/*
 * Single-column reference table that lists cleaning equipment by name. Its inner table model reads
 * rows directly from the list the pane received, not from a copy.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.view.ReferencePanel;

import and.swing.AbstractSortedModel;

import java.util.ArrayList;
import java.util.List;

public class CleaningEquipmentsPane extends ReferencePanel<CleaningEquipment>
{
    private static final long serialVersionUID = 1L;
    private CleaningTableModel tableModel;
    private static final String[] COLUMN_TITLES = {"Наименование"};
    public static final int[] COLUMN_WIDTHS = {-1};
    /**
     * The constructor replaces this empty list with the caller's list before initialize runs.
     */
    List<CleaningEquipment> list = new ArrayList<CleaningEquipment>();
    
    public CleaningEquipmentsPane(List<CleaningEquipment> list)
    {
        super();
        this.list = list;
        initialize();
    }

    @Override
    protected int[] getColumnWidths()
    {
        return COLUMN_WIDTHS;
    }

    @Override
    protected AbstractSortedModel<CleaningEquipment> getTableModel()
    {
        // Created on first request and then reused, so every caller gets the same model.
        if(tableModel == null)
            tableModel = new CleaningTableModel();
        return tableModel;
    }
    
    /**
     * Declared as an inner class so that getList can return the enclosing pane's list.
     */
    public class CleaningTableModel extends AbstractSortedModel<CleaningEquipment>
    {
        private static final long serialVersionUID = 1L;
        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_COUNT = 1;
        
        @Override
        public List<CleaningEquipment> getList()
        {
            return list;
        }

        @Override
        public int getColumnCount()
        {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            CleaningEquipment item = this.getList().get(rowIndex);
            
            // Any column other than 0 yields null.
            switch(columnIndex) 
            {
            case COLUMN_NAME: 
                return item.getName();
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            // A column index other than 0 is outside COLUMN_TITLES and throws
            // ArrayIndexOutOfBoundsException.
            return COLUMN_TITLES[column];
        }
    }

}
