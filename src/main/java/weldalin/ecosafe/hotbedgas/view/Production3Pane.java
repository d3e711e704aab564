/*
 * Shows every Production3 record from the controller in one sortable, editable table with name,
 * CO2, N2O and CH4 columns. The constructor copies the controller's list into list, and the table
 * model reads that list directly. Edits are written onto the record and saved through the
 * controller. Adds and deletes go to the controller first and are mirrored in list afterwards.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Production;
import weldalin.ecosafe.hotbedgas.Production3;
import weldalin.ecosafe.hotbedgas.Production3Controller;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Production3Pane extends AbstractClassifierPane {

    private static final long serialVersionUID = 1L;
    
    private Production3Controller dao;
    /**
     * Typed as the base Production, but the model's setValueAt casts each row to Production3, so
     * every element must be one.
     */
    private List<Production> list;
    private JPanel centerPanel;
    
    public Production3Pane(Production3Controller dao) throws DaoException {
        this.dao = dao;
        this.list = new ArrayList<Production>(dao.getList());
        // list is assigned first so it is ready when the table model reads its rows.
        initialize();
    }
    
    @Override
    protected boolean isEditable() {
        if (dao != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void initialize() {
        // With no filtering, the table shows list as it is and needs no refresh after the panel is
        // added.
        super.initialize();
        add(getCenterPanel(), BorderLayout.CENTER);
    }
    
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel(new BorderLayout());
            centerPanel.add(new JScrollPane(getJTable()), BorderLayout.CENTER);
        }
        return centerPanel;
    }

    @Override
    public String getTitle() {
        return "Использование промышленной продукции";
    }

    @Override
    protected JSortedTable createTable() {
        // The model is kept in a field as well as handed to the table.
        tableModel = new ProductionTableModel();
        JSortedTable jTable = new JSortedTable(tableModel);
        jTable.setColumnWidths(COLUMN_WIDTHS);
        return jTable;
    }

    @Override
    protected void deleteItem() {
        int row = getJTable().getSelectedRow();
        if (row >= 0) {
            // The selected row number is used directly as an index into list.
            Production production = list.get(row);
            if (JOptionPane
                .showConfirmDialog(
                        this, 
                        "Удалить запись - " + production.getName() + "?",
                        "Удаление", 
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                try {
                    // Deleted in the controller first; on failure list is left as it was and the
                    // error is shown.
                    dao.delete(production);
                    list.remove(production);
                    updateTable(row);
                } catch (DaoException e) {
                    showError(e);
                }
            }
        }
    }

    @Override
    protected void addItem() {
        try {
            // Appended at the end, so its row index is list.size() - 1, e.g. 3 after a fourth
            // record is added.
            Production production = dao.create();
                    list.add(production);
                    updateTable(list.size() - 1);
        } catch (DaoException e) {
            showError(e);
        }
    }

    /**
     * Used by the model for both its column count and its headers: four entries, so getColumnCount
     * returns 4.
     */
    private static final String[] COLUMN_NAMES = new String[] { 
    	"Продукция или промышленный процесс",
    	"CO2",
    	"N2O",
    	"CH4"
    };
    
    /**
     * One width per column, in the order of COLUMN_NAMES.
     */
    private static final int[] COLUMN_WIDTHS = new int[] { -1, 70, 70, 70 };
    
    private ProductionTableModel tableModel;
    
    private class ProductionTableModel extends AbstractSortedModel<Production> {

        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_CO2 = 1;
        private static final int COLUMN_N2O = 2;
        private static final int COLUMN_CH4 = 3;
    
        private static final long serialVersionUID = 1L;

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Production production = getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                return production.getName();
            case COLUMN_CO2:
                return production.getKfco2();
            case COLUMN_N2O:
                return production.getKfn2o();
            case COLUMN_CH4:
                return production.getKfch4();
            }
            // Any column index other than the four handled yields null.
            return null;
        }
        
        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }
        
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == COLUMN_NAME) {
                return String.class;
            }
            return Double.class;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The value is written onto the record before saving; if update fails, the record
            // keeps the new value and an error is shown.
            Production3 production = (Production3) getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                production.setName((String) aValue);
                break;
            case COLUMN_CO2:
                production.setKfco2((Double) aValue);
                break;
            case COLUMN_N2O:
                production.setKfn2o((Double) aValue);
                break;
            case COLUMN_CH4:
                production.setKfch4((Double) aValue);
                break;
            }
            try {
                dao.update(production);
            } catch (DaoException e) {
                showError(e);
            }
        }

        @Override
        public List<Production> getList() {
            // The model reads the pane's own list, so the changes made by addItem and deleteItem
            // are what the table shows.
            return list;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return isEditable();
        }
    }
}
