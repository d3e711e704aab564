/*
 * Shows Production2 records in a sortable, editable table, filtered by the source kind picked in a
 * combo box above it. The constructor copies the controller's full list into list. updateTable
 * then rebuilds currentList with only the records of the selected kind, and both table models read
 * their rows from currentList. Kind C gets a three-column model (name, CO2, CF4), every other kind
 * a seven-column one, and the model is swapped on each refilter. Cell edits, additions and
 * deletions go to the controller first and are then mirrored in list and currentList, so the view
 * stays in step without reloading.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Production2;
import weldalin.ecosafe.hotbedgas.Production2Controller;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

public class Production2Pane extends AbstractClassifierPane {

    private static final long serialVersionUID = 1L;

    private Production2Controller dao;
    /**
     * Every record loaded from the controller, across all kinds; each refilter draws from it.
     */
    private List<Production2> list;
    /**
     * Records of the selected kind only, replaced on every updateTable call; deleteItem and both
     * table models index into it by row number.
     */
    private List<Production2> currentList;
    private JPanel centerPanel;
    private JPanel topPanel;
    /**
     * Model for kind C, created lazily the first time that kind is shown.
     */
    private TableModel tableModelC;
    
	public Production2Pane(Production2Controller dao) throws DaoException {
        this.dao = dao;
        // Copied into a new ArrayList, so adds and removes in this pane change only the pane's own
        // list.
        this.list = new ArrayList<Production2>(dao.getList());
        // list must already be set here, since initialize ends in updateTable, which iterates it.
        initialize();
    }
	
	@Override
	protected boolean isEditable() {
        // Editing is allowed exactly when a controller exists to save changes to.
        if (dao != null) {
            return true;
        }
        return false;
    }

	@Override
	protected void initialize() {
		super.initialize();
        // The center panel builds kindBox, so it has to be added before updateTable, which reads
        // the selected kind from it.
        add(getCenterPanel(), BorderLayout.CENTER);
        updateTable();
    }

	/**
	 * Обновляет таблицу в соответствии с категорией источника.
	 */
	private void updateTable() {
		// Rebuilt from scratch on each call: with three records whose kinds are C, another kind
		// and C, choosing C leaves the first and third, in their original order.
		currentList = new ArrayList<Production2>();
		Production2.SourceKind kind = getSourceKind();
		for (Production2 p : list) {
			// Calling equals on the selected kind means a record with a null kind matches no
			// selection instead of throwing.
			if (kind.equals(p.getKind())) {
				currentList.add(p);
			}
		}
		// Setting a new model makes JTable rebuild its columns, so the widths are applied again
		// after each swap.
		if (kind == Production2.SourceKind.C) {
			getJTable().setModel(getTableModelC());
			getJTable().setColumnWidths(COLUMN_WIDTHS);
		} else {
			getJTable().setModel(getTableModel());
			getJTable().setColumnWidths(COLUMN_WIDTHS);
		}
		// The table is laid out again and resorted so the newly filtered rows are shown in sorted
		// order.
		getJTable().revalidate();
		getJTable().resort();
	}
	
	private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel(new BorderLayout());
            centerPanel.add(getTopPanel(), BorderLayout.NORTH);
            centerPanel.add(new JScrollPane(getJTable()), BorderLayout.CENTER);
        }
        return centerPanel;
    }

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraint = new GridBagConstraints();
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(4, 4, 4, 4);
            kindLabel = new JLabel("Категория источников");
    	    topPanel.add(kindLabel, constraint);
    	    
	        GridBagConstraints constraint2 = new GridBagConstraints();
	        constraint2.anchor = GridBagConstraints.WEST;
	        constraint2.insets = new Insets(4, 4, 4, 4);
	        constraint2.gridx = 1;
	        // The combo box is the only component with horizontal weight, so GridBagLayout gives
	        // it the row's spare width.
	        constraint2.weightx = 0.1;
			kindBox = new JComboBox<Production2.SourceKind>(Production2.SourceKind.values());
			// The first kind is selected before the listener is attached, so this selection does
			// not trigger updateTable; initialize calls it explicitly instead.
			kindBox.setSelectedIndex(0);
			kindBox.addActionListener(new ActionListener() {
			    
			    // The table is refiltered whenever a kind is chosen, from the list or the keyboard.
			    public void actionPerformed(ActionEvent e) {
			    	updateTable();
			    }
			});
			topPanel.add(kindBox, constraint2);
		}
		return topPanel;
	}
    
    @Override
    public String getTitle() {
        return "Промышленные процессы";
    }

    @Override
    protected JSortedTable createTable() {
        // The table starts with the non-C model; updateTable replaces it once the kind is read.
        JSortedTable jTable = new JSortedTable(getTableModel());
        jTable.setColumnWidths(COLUMN_WIDTHS);
        return jTable;
    }
    
    private TableModel getTableModel() {
    	if (tableModel == null) {
    		tableModel = new ProductionTableModel();
    	}
    	return tableModel;
    }

    private TableModel getTableModelC() {
    	if (tableModelC == null) {
    		tableModelC = new ProductionCTableModel();
    	}
    	return tableModelC;
    }
    
    @Override
    protected void deleteItem() {
        int row = getJTable().getSelectedRow(); // индекс в отображаемой таблице
        if (row >= 0) {
            Production2 production = currentList.get(row);
            StringBuilder msg = new StringBuilder("Удалить запись - ");
            msg.append(production.getName());
            msg.append("?");
            if (JOptionPane
                .showConfirmDialog(
                        this, msg.toString(),
                        "Удаление", 
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                try {
                    // The record is deleted through the controller first; if that throws, both
                    // lists stay untouched and only the error is shown.
                    dao.delete(production);
                    currentList.remove(row); // индекс в отображаемой таблице
                    // The record is removed by equality here because its position in the full list
                    // differs from its row in the filtered one.
                    list.remove(production); // All list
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
            // The new record is created with the selected kind, so it belongs in currentList as
            // well as list; the index passed on is its row, e.g. 4 when the filtered list now has
            // five entries.
            Production2 production = dao.create(getSourceKind());
            list.add(production);
            currentList.add(production);
            updateTable(currentList.size() - 1);
        } catch (DaoException e) {
            showError(e);
        }
    }
    
    private Production2.SourceKind getSourceKind() {
    	return (Production2.SourceKind) kindBox.getSelectedItem();
    }
    
    /**
     * Model for kind C: name plus CO2 and CF4 columns, backed by currentList.
     */
    private class ProductionCTableModel extends AbstractSortedModel<Production2> {

    	private static final long serialVersionUID = 1L;
    	
    	private static final int COLUMN_NAME = 0;
        private static final int COLUMN_CO2 = 1;
        private static final int COLUMN_CF4 = 2;
        
    	private final String[] COLUMN_NAMES = new String[] { 
        	"Продукция или промышленный процесс",
        	"CO2",
        	"CF4"
        };
        
		@Override
		public int getColumnCount() {
	        return COLUMN_NAMES.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
	        Production2 production = getList().get(rowIndex);
	        switch (columnIndex) {
			case COLUMN_NAME:
				return production.getName();
			case COLUMN_CO2:
				return production.getKfco2();
			case COLUMN_CF4:
				return production.getKfcf4();
	        }
	        // Any column index outside the three handled yields null.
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
			// The value is written onto the record in memory before saving; if update fails, the
			// record keeps the new value and an error is shown.
			Production2 production = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NAME:
					production.setName((String) aValue);
					break;
				case COLUMN_CO2:
					production.setKfco2((Double) aValue);
					break;
				case COLUMN_CF4:
					production.setKfcf4((Double) aValue);
					break;
			}
			try {
				dao.update(production);
			} catch (DaoException e) {
				showError(e);
			}
		}

		@Override
		public List<Production2> getList() {
			return currentList;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable();
		}
    }

    /**
     * Model for all kinds other than C: name and six gas columns, also backed by currentList.
     */
    private class ProductionTableModel extends AbstractSortedModel<Production2> {

		private static final long serialVersionUID = 1L;
        
        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_CO2 = 1;
        private static final int COLUMN_N2O = 2;
        private static final int COLUMN_CH4 = 3;
        private static final int COLUMN_HFC = 4;
        private static final int COLUMN_PFC = 5;
        private static final int COLUMN_SF6 = 6;
        
        private final String[] COLUMN_NAMES = new String[] { 
        	"Продукция или промышленный процесс",
        	"CO2",
        	"N2O",
        	"CH4",
        	"HFC",
        	"PFC",
        	"SF6"
        };
        
        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Production2 production = getList().get(rowIndex);
            switch (columnIndex) {
				case COLUMN_NAME:
					return production.getName();
				case COLUMN_CO2:
					return production.getKfco2();
				case COLUMN_N2O:
					return production.getKfn2o();
				case COLUMN_CH4:
					return production.getKfch4();
				case COLUMN_HFC:
					return production.getKfhfc();
				case COLUMN_PFC:
					return production.getKfpfc();
				case COLUMN_SF6:
					return production.getKfsf6();
            }
            // Indices beyond the seven columns fall through to null.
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
			// Same write-then-save as the C model, over seven columns.
			Production2 production = getList().get(rowIndex);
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
				case COLUMN_HFC:
					production.setKfhfc((Double) aValue);
					break;
				case COLUMN_PFC:
					production.setKfpfc((Double) aValue);
					break;
				case COLUMN_SF6:
					production.setKfsf6((Double) aValue);
					break;
			}
			try {
				dao.update(production);
			} catch (DaoException e) {
				showError(e);
			}
		}

		@Override
		public List<Production2> getList() {
			return currentList;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable();
		}
    }
    
    /**
     * One width array serves both models and is reapplied after every model swap.
     */
    private static final int[] COLUMN_WIDTHS = new int[] { -1, 70, 70, 70, 70, 70, 70, 70, 70 };
    
    /**
     * Created in getTopPanel; getSourceKind reads its selection, so it must exist before the first
     * updateTable.
     */
    private JComboBox kindBox;
    /**
     * Non-C model, created lazily by getTableModel and reused whenever a non-C kind is selected
     * again.
     */
    private ProductionTableModel tableModel;
	private JLabel kindLabel;
}
