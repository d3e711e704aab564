/*
 * Base for a collapsible section that lists one kind of hotbed-gas source in a table and, when
 * editable, adds and deletes rows. Subclasses supply the table through createTable and the rows to
 * add through selectItem. Add and delete change the shared list directly, then revalidate the
 * table and mark the HotbedGas dirty, while cell edits mark it dirty through a model listener. A
 * section is editable only when it has a controller, and only then does it get its toolbar and
 * table actions.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;
import and.swing.section.Section;
import and.swing.section.SectionEvent;
import and.swing.section.SectionListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class SecPane<E extends HgSource> extends Section {
    private static final long serialVersionUID = 1L;
    
	/**
	 * Held as passed in. Subclasses build their table models from this same list, and add and
	 * delete change it directly.
	 */
	private List<E> list;
	
	private HotbedGasController controller;	
    
    private JButton addButton;
    
    private JButton delButton;
    
    private JTableExt table;
    
    private HotbedGas hotbedGas;

	private Action addAction;

	private Action delAction;
    
    /**
     * The list must not be null. The fields are set before getTable runs because createTable is
     * called from here, before subclass constructors finish, and subclass tables read getList. The
     * section starts expanded only when there is at least one row.
     */
    public SecPane(String caption, List list, HotbedGasController controller, HotbedGas hotbedGas) {
        super(caption);
        
        this.list =  list;
        
        this.controller = controller;
        
        this.hotbedGas = hotbedGas;
              
        getTitleLabel().setFont(getFont().deriveFont(Font.BOLD));
        
        setExpanded(list.size() > 0);
        
        getClientPanel().add(new JScrollPane(getTable()), BorderLayout.CENTER);
        
        if(isEditable())
        	createToolBar();
    }
    
    protected void createToolBar() {
    	getToolBar().add(getAddButton());
        getToolBar().add(getDelButton());
        // The table's menu and keys take the same actions, so a section without the toolbar has none.
        ((JTableExt) getTable()).addAction(getAddAction());
        ((JTableExt) getTable()).addAction(getDelAction());
    	
    	addSectionListener(new  SectionListener() {			
			@Override
			public void sectionStateChange(SectionEvent e) {
				getAddButton().setVisible(e.isExpanded());
	    		getDelButton().setVisible(e.isExpanded());	
	    	   			
			}
		});    	
    }
    
    protected Window getOwner() {
		return SwingUtilities.getWindowAncestor(this);
	}
    
    protected HotbedGasController getController() {
		return controller;
	}
	
	protected abstract JTable createTable();
    
    /**
     * A null controller makes the section read-only: it gets no toolbar and no add or delete
     * actions, and the table model is told it is not editable.
     */
    public boolean isEditable() {
    	if(controller != null)
    		return true;
    	return false;
    }
    
    /**
     * Builds the table once. createTable must return a JTableExt whose model is an
     * AbtsractHgTableModel, or the casts fail. Any model change event, such as a cell edit, marks
     * the record dirty.
     */
    protected JTable getTable() {
		if(table == null) {
	   		table = (JTableExt) createTable();   		
    	    table.setColumnSelectionAllowed(true);
    	    table.setRowSelectionAllowed(true);   	    	
    		
    	    ((AbtsractHgTableModel) table.getModel()).setEditable(isEditable());
    	    
	        table.setNotEditedColor(getBackground());
	        
	        table.getModel().addTableModelListener(new TableModelListener() {				
				@Override
				public void tableChanged(TableModelEvent e) {
					hotbedGas.setDirty();						
				}
			});
		}
		return table;
	}

	private Action getAddAction() {
		if(addAction == null) { 
    		addAction = new EcosafeBaseAction("add_item") {
    			private static final long serialVersionUID = 1L;
					   
        		@Override
        		public void actionPerformed(ActionEvent e) {
        				try {          			
    						// Null from selectItem means nothing was chosen. New items go straight
    						// into the list, which fires no model event, so the table is
    						// revalidated and the record is marked dirty here.
    						Collection<E> items = selectItem();
    						if(items != null) {
    							getList().addAll(items);
        						getTable().revalidate();
        						hotbedGas.setDirty();
        					}  
						} catch (DaoException e1) {
							DefaultErrorHandler.getInstance().showError(e1);
						}             		
        		 }
        	};
		} 
		return addAction;
	}
    
    private JButton getAddButton() {
    	if(addButton == null) {    		
    		addButton = new JButton(getAddAction());
    		addButton.setVisible(isExpanded());
    		addButton.setBorder(BorderFactory.createEtchedBorder());
    		addButton.setText("");
    		// The caption is cleared, and the shortcut is appended to the action's tooltip.
    		addButton.setToolTipText(addButton.getToolTipText() + "  (Ins)");
    	}
    	return addButton;
    }
    
    protected abstract Collection<E> selectItem() throws DaoException;
    
    private JButton getDelButton() {
    	if(delButton == null) {
    		delButton = new JButton(getDelAction());
    		delButton.setVisible(isExpanded());
    		delButton.setBorder(BorderFactory.createEtchedBorder());
    		delButton.setText("");
    		delButton.setToolTipText(delButton.getToolTipText() + "  (Ctrl+Del)");
    	}
    	return delButton;
    }
    
    private Action getDelAction() {
    	if(delAction == null) {
    		delAction = new EcosafeBaseAction("del_item") {
    			private static final long serialVersionUID = 1L;
    			
				@Override
				public void actionPerformed(ActionEvent e) {
				   // With no selected row, getSelectedRow gives -1 and nothing happens. After a
				   // delete, the selection moves to the same index or to the new last row.
				   // Deleting row 2 of 3 selects row 1, deleting row 1 of 3 selects the row that
				   // moved up into 1, and deleting row 0 sets no selection.
				   int index = getTable().getSelectedRow();
				   if(index >= 0) {
					   getList().remove(index);
					   getTable().revalidate();
					   hotbedGas.setDirty();
					   if(index > 0) {
						   if(index >= getList().size())
							   index = getList().size() - 1;
						   getTable().getSelectionModel().setSelectionInterval(index, index);
					   }
				   }					
				}
			};
		}
		return delAction;
	}
    
    protected List<E> getList() {
		return list;
	}
	
	public HotbedGas getHotbedGas() {
		return hotbedGas;
	}
}
