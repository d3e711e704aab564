/*
 * Shows the coal records loaded once from CoalPropertyController in an editable sorted table, with
 * toolbar actions to create and delete records. CoalModel writes edits straight into the shared
 * in-memory list and remembers the last edited record as pending. saveCoal writes that record back
 * through the controller when the table selection changes or the panel is hidden. The
 * constructor's list is shared by the model and both actions, so additions and deletions change it
 * directly, and the table is then revalidated and repainted.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalProperty;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalPropertyController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class CoalPropertyPanel extends ClassifierPane{

	private static final long serialVersionUID = 1L;
	
	private CoalPropertyController controller;
	
	private List<CoalProperty> coalList;

    private JToolBar toolBar;
    
    private Action addAction, delAction;

	/**
	 * The record last changed by setValueAt. coalDirty is true while it has unsaved edits, and
	 * saveCoal clears both.
	 */
	private CoalProperty coal;
	private boolean coalDirty;
	
    private JTable coalTable;

    private JScrollPane jScrollPane;

    private JPanel centerPanel;
	
	/**
	 * The list must be loaded before initialize, because the table model reads coalList for its
	 * row count. A DaoException stops construction.
	 */
	public CoalPropertyPanel(CoalPropertyController controller) throws DaoException{
		this.controller = controller;
		coalList = controller.list();
		initialize();
	}
	
    private void initialize() {
        this.setLayout(new BorderLayout());
        this.setSize(new java.awt.Dimension(800,600));
        add(getToolBar(), BorderLayout.NORTH);
        add(getCenterPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Only hiding flushes a pending edit. Showing the panel does nothing extra.
     */
    public void setVisible(boolean aFlag){
    	if(!aFlag)
    		saveCoal();
    	super.setVisible(aFlag);
    }

	public String getTitle() {
		return "Расчетные характеристики углей";
	}
    
    private JToolBar getToolBar(){
    	if(toolBar == null){
    		toolBar = new JToolBar();
    		toolBar.setFloatable(false);
    		toolBar.add(getAddAction());
    		toolBar.add(getDelAction());
    	}
    	return toolBar;
    }
    
    private Action getAddAction(){
    	if(addAction == null){
    		addAction = new MethodicsBaseAction("add_item"){
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try {
						// The new record comes from the controller and is appended at the end of
						// the shared list. The table is then revalidated and repainted rather than
						// notified through a model event.
						CoalProperty coal = controller.create();
						coalList.add(coal);
						coalTable.revalidate();
						coalTable.repaint();
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
    	}
    	return addAction;
    }
    
    private Action getDelAction(){
    	if(delAction == null){
    		delAction = new MethodicsBaseAction("del_item"){
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					try {
						// getSelectedRow gives -1 when nothing is selected, which skips both the
						// dialog and the deletion.
						int index = getCoalTable().getSelectedRow();
						
						// Comparing with OK_OPTION works because Swing gives it the same value as
						// YES_OPTION.
						if(index >= 0 
								&& JOptionPane.showConfirmDialog(CoalPropertyPanel.this, 
										"Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION){
							
							CoalProperty coal = coalList.get(index);
							controller.delete(coal);
							// If the deleted record is the pending edit, it is dropped so that
							// saveCoal does not update a record that was just deleted.
							if(CoalPropertyPanel.this.coal == coal){
								CoalPropertyPanel.this.coal = null;
								coalDirty = false;
							}
							coalList.remove(coal);
							// Clearing the selection fires the listener that calls saveCoal. The
							// pending reference was already reset above when it pointed at the
							// deleted record.
							coalTable.clearSelection();
							coalTable.revalidate();
							coalTable.repaint();
						}
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
    	}
    	return delAction;
    }
    
    /**
     * An update happens only when a record is pending and dirty. On DaoException the error is
     * shown and the record is still dropped, so a failed edit is not retried. The flag is reset in
     * every case.
     */
    private void saveCoal(){
		if(coal != null && coalDirty){
			try {
				controller.update(coal);
			} catch (DaoException e) {
				showError(e);
			}
			coal = null;
		}
		coalDirty = false;
    }

    /**
     * This method initializes centerPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getCenterPanel(){
        if (centerPanel == null){
            centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            centerPanel.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return centerPanel;
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null){
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getCoalTable());
        }
        return jScrollPane;
    }

    /**
     * This method initializes coalTable	
     * 	
     * @return javax.swing.JTable	
     */
    private JTable getCoalTable(){
        if (coalTable == null){
            coalTable = new JSortedTable(getCoalModel());
            coalTable.setFont(getFont());
            coalTable.getTableHeader().setPreferredSize(new java.awt.Dimension(0, 24));
            // Every selection event calls saveCoal, so moving off a row writes its edits. Repeated
            // events are harmless because the dirty flag is already false after the first one.
            coalTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e){
						saveCoal();
                    }
            });
    		((JTableExt)coalTable).setColumnWidths(COLUMN_WIDTHS);            
        }
        return coalTable;
    }
    
    private TableModel getCoalModel(){
    	// Builds a fresh model on each call, but only getCoalTable calls this, and only once.
    	return new CoalModel();
    }
	
	private static final String[] COLUMN_NAMES = {
		"Бассейн, месторождение, марка, класс угля ",
		"<html>C<sup>p</sup></html>",
		"<html>S<sup>p</sup></html>",
		"<html>H<sup>p</sup></html>",
		"<html>N<sup>p</sup></html>"
	};

	/**
	 * One width per column, in the same order as COLUMN_NAMES. The -1 is left to JTableExt to
	 * interpret.
	 */
	private static final int[] COLUMN_WIDTHS = {-1, 70, 70, 70, 70};

	/**
	 * These indices must match the order of COLUMN_NAMES, COLUMN_WIDTHS and the switch cases in
	 * CoalModel.
	 */
	private static final int COLUMN_NAME  = 0;
	private static final int COLUMN_CP  = 1;
	private static final int COLUMN_SP  = 2;
	private static final int COLUMN_HP  = 3;
	private static final int COLUMN_NP  = 4;
	
	private static final int COLUMNS_COUNT = 5;
	
	private class CoalModel extends AbstractSortedModel<CoalProperty>{

		private static final long serialVersionUID = 1L;

		public int getColumnCount(){
			return COLUMNS_COUNT;
		}

		public int getRowCount(){
			return coalList.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex){
			CoalProperty coal = coalList.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME: return coal.getName();
			case COLUMN_CP: return coal.getCp();
			case COLUMN_SP: return coal.getSp();
			case COLUMN_HP: return coal.getHp();
			case COLUMN_NP: return coal.getNp();
			default:
				return null;
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex){
			// This assigns the panel's coal field, not a local, which marks this record as the one
			// saveCoal will write.
			coal = coalList.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME: coal.setName((String)aValue); break;
			// The cast holds because getColumnClass declares Double for every column except the
			// name, so the editor supplies Double values.
			case COLUMN_CP: coal.setCp((Double)aValue); break;
			case COLUMN_SP: coal.setSp((Double)aValue); break;
			case COLUMN_HP: coal.setHp((Double)aValue); break;
			case COLUMN_NP: coal.setNp((Double)aValue); break;
			}

			// The flag is set even for an unknown column index, so the record is still written on
			// the next save.
			coalDirty = true;
		}
		
		public Class<?> getColumnClass(int columnIndex){
			return columnIndex == COLUMN_NAME ? String.class : Double.class;
		}

		public String getColumnName(int column){
			return COLUMN_NAMES[column];
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex){
			CoalProperty coal = coalList.get(rowIndex);			
			// Only records with code above 77 are editable: code 77 is read-only and 78 is
			// editable.
			return coal != null && coal.getCode() > 77;
		}

		/**
		 * Returns the list the panel edits, not a copy.
		 */
		public List<CoalProperty> getList() {
			return coalList;
		}
	}
}
