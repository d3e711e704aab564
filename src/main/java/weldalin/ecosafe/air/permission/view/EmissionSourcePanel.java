/*
 * Shows an inventory's emission sources in a sortable three-column table (number, name, workshop)
 * and, when editable, lets the user add, restore, copy, delete and edit them in place. Row
 * selection in the table sets currentSource, which is sent to registered SourceSelectedListeners
 * and also decides which actions updateActions enables. The inventory's period picks the mode. A
 * period of zero or more restores hidden sources through a selection dialog and disables copying.
 * A negative period creates blank or cloned sources. Cell edits go through
 * SourcesModel.setValueAt, which checks source numbers and marks the inventory dirty. The table,
 * model and find panel are built lazily on first use.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.Region;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.UserException;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.view.WorkshopDlg;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.SelectSourcesDlg;
import weldalin.ecosafe.air.inventory.view.SourceSelectedListener;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.ComboBoxExCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class EmissionSourcePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Read live by the model on every call, so replacing it through setInventory changes what the
	 * table shows on the next repaint.
	 */
	private Inventory inventory;
	private JPanel sourcesTablePanel;
	private JTableExt sourcesTable;
	private FindPanel findPanel;
	private Action findAction;
	/**
	 * Source at the selected row, or null when nothing is selected. Only selectedChange, update
	 * and delSource change it.
	 */
	private EmissionSource currentSource;
	private Action addAction;
	private Action copyAction;
	private Action delAction;
	private Action selectAction;
	private SourcesModel sourcesModel;
	private InventoryController controller;
	private TaskShell taskShell;
	private boolean editable;

	/**
	 * Fields must be assigned before initialize, because building the table reads isEditable and
	 * asks the controller for source names.
	 */
	public EmissionSourcePanel(TaskShell taskShell, Inventory inventory, 
			InventoryController controller, boolean editable ) {
		super();
		this.inventory = inventory;
		this.controller = controller;
		this.taskShell = taskShell;
		this.editable = editable;
		initialize();
	}

	/**
	 * update(0) selects the first row of the new inventory. If that inventory has no sources, it
	 * clears currentSource and notifies listeners with null.
	 */
	public void setInventory( Inventory inventory ) {
		this.inventory = inventory;
		getSourcesTable().clearSelection();
		update(0);
		updateActions();
	}

	@Override
	public synchronized void addFocusListener(final FocusListener l) {
		super.addFocusListener(l);
		getSourcesTable().addFocusListener(l);
	}
	
	private InventoryController getController() {
		return controller;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * This method initialises this
	 * 
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		add(getSourcesTablePanel(), BorderLayout.CENTER);
	}

	/**
	 * Requires both a controller and the editable flag. Table setup and
	 * SourcesModel.isCellEditable both depend on this.
	 */
	public boolean isEditable() {
		if( getController() != null && editable )
			return true;
		return false;
	}

	/**
	 * This method initialises tablePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSourcesTablePanel() {
		if (sourcesTablePanel == null) {
			sourcesTablePanel = new JPanel(new BorderLayout());
			sourcesTablePanel.add(new ScrollPane(getSourcesTable()), BorderLayout.CENTER);
		}
		return sourcesTablePanel;
	}

	/**
	 * This method initialises Sources table	
	 * 	
	 * @return javax.swing.JTable	
	 */
	public JTable getSourcesTable() {
		if (sourcesTable == null) {
			sourcesTable = createSourcesTable();
		}
		return sourcesTable;
	}

	/**
	 * Edit-related actions, listeners and editors are installed only if the panel is editable at
	 * creation time. The table is created once, so later changes to editability do not add or
	 * remove them.
	 */
	protected JTableExt createSourcesTable() {
		final JSortedTable sourcesTable = new JSortedTable(getSourcesModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void removeEditor() {
				// Repaints the whole table after an edit ends so the edited cell and any values
				// derived from it are redrawn.
				super.removeEditor();
				repaint();
			}
		};
		sourcesTable.setColumnSelectionAllowed(true);
		sourcesTable.addAction(getFindAction());
		sourcesTable.setColumnToolTips(COLUMN_HITS);
		sourcesTable.setColumnWidths( COLUMN_WIDTHS );
		if (isEditable()) {
			sourcesTable.addAction(getAddAction());
			sourcesTable.addAction(getDelAction());
			// In editable mode the model also receives key presses and row selection changes from
			// the table.
			sourcesTable.addKeyListener( sourcesModel );
			sourcesTable.getSelectionModel().addListSelectionListener((ListSelectionListener) sourcesModel);

			try {
				// Building the workshop editor queries the controller, which can fail. In that
				// case the stack trace is printed and the Workshop column gets no custom editor.
				sourcesTable.setDefaultEditor(Workshop.class, new WorkshopEditor());
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			sourcesTable.setDefaultEditor(EmissionSource.Kind.class, new KindEditor());
			// Name cells are edited with a combo box filled with source names from the controller.
			sourcesTable.setDefaultEditor(String.class, new ComboBoxCellEditor(getController().getSourceNames(), true));
			sourcesTable.setColumnLengths(COLUMN_LENGTHS);
		}
		// Every row selection change goes through selectedChange, which keeps currentSource and
		// the listeners in step.
		sourcesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				selectedChange(sourcesTable);
			}
		});
		sourcesTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				int col = sourcesTable.getSelectedColumn();
				// The select-value action is usable only while the workshop column is the selected
				// column.
				getSelectAction().setEnabled(col == COLUMN_WS);
			}
		});
		return sourcesTable;
	}
	
	/**
	 * This method initialises sourcesModel	
	 * 	
	 * @return javax.swing.table.TableModel	
	 */
	private TableModel getSourcesModel() {
		if( sourcesModel == null ) {
			sourcesModel = createSourcesModel();
		}
		return sourcesModel;
	}

	protected SourcesModel createSourcesModel() {
		return new SourcesModel();
	}

	/**
	 * The find panel is added to the bottom of the table panel on first use only. Later calls just
	 * show it again and give it focus.
	 */
	protected void showFindPanel() {
		if (findPanel == null) {
			findPanel = new FindPanel(sourcesTable);
			findPanel.setIncremental(true);
			getSourcesTablePanel().add(findPanel, BorderLayout.SOUTH);
			getSourcesTablePanel().revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	public Action getFindAction() {
		if( findAction == null ) {
			findAction = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showFindPanel();
				}
			};
		}
		return findAction;
	}
	
	/**
	 * A row outside 0 to size-1 clears the selection and sends a null source. For example, with 3
	 * sources update(3) clears and update(2) selects the last row. Selecting a valid row reaches
	 * listeners indirectly, through the table's selection event and selectedChange.
	 */
	public void update( int row ) {
		getSourcesTable().revalidate();
		getSourcesTable().repaint();
		if( row >= getInventory().getSources().size() || row < 0 ) {
			getSourcesTable().clearSelection();
			currentSource = null;
			fireSourceSelected();
		} else {
			getSourcesTable().changeSelection( row, 0, false, false );
		}
	}

	/**
	 * Does nothing when not editable. For a period of zero or more, add is enabled only if hidden
	 * sources exist and copy stays disabled. Otherwise add is always enabled and copy follows
	 * delete, which needs a selected row inside the list.
	 */
	private void updateActions() {
		if( isEditable() ) {
			int row = getSourcesTable().getSelectedRow();
			boolean enable = row >= 0 && row < getInventory().getSources().size();
			if( getInventory().getPeriod() >= 0 ) {
				List<EmissionSource> hideList = getInventory().getHideList();
				getAddAction().setEnabled( hideList != null && hideList.size() > 0 );
				getDelAction().setEnabled( enable );
				getCopyAction().setEnabled(false);
			} else {
				getAddAction().setEnabled( true );
				getDelAction().setEnabled( enable );
				getCopyAction().setEnabled(enable);
			}
		}
	}
	
	public void showError( Throwable e ) {
		taskShell.showError( this, e );
	}

	public void showError( String s ) {
		taskShell.showError( this, s );
	}
	
	private void showQualifiers() {
		int c = getSourcesTable().getSelectedColumn(), r = getSourcesTable().getSelectedRow();
		// Needs both a selected cell and a selected row. Only the workshop column opens a chooser.
		if( c < 0 || r < 0 ) return;
		switch( c ) {
		case COLUMN_WS:
			EmissionSource ss = getInventory().getSources().get(r);
			selectWorkshop(ss);
			break;
		}
	}

	public void selectWorkshop(EmissionSource ss) {
		// The dialog's owner is the enclosing window. Anything that is not a Frame is cast to
		// Dialog.
		Window wp = SwingUtilities.getWindowAncestor( this );
		try {
			WorkshopDlg dlg;
			if( wp instanceof Frame )
				dlg = new WorkshopDlg( (Frame)wp, getInventory().getNatureUser(), getController().getWorkshopController(), true );
			else 
				dlg = new WorkshopDlg( (Dialog)wp, getInventory().getNatureUser(), getController().getWorkshopController(), true );
			Workshop w = ss.getWorkshop();
			dlg.setSelected( w );
			dlg.setVisible( true );
			if( dlg.isOk() ) {
				// Only the first workshop in the dialog's selection is used.
				ss.setWorkshop( dlg.getSelectedList().get(0) );
				if( ss.isDirty() ) {
					inventory.setDirty();
					getSourcesTable().repaint();
					int row = getSourcesTable().getSelectedRow();
					int column = getSourcesTable().getSelectedColumn();
					// Clearing and re-selecting the same cell makes selectedChange see null and
					// then the source again, so listeners are notified anew about the changed
					// source.
					getSourcesTable().clearSelection();
					getSourcesTable().changeSelection(row, column, false, false);
				}
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		}
	}

	public Action getAddAction() {
		if( addAction == null ) {
			addAction = new InventoryBaseAction("add_source") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					addSource();
				}
			};
		}
		return addAction;
	}

	public Action getCopyAction() {
		if( copyAction == null ) {
			copyAction = new InventoryBaseAction("copy_source") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					copySource();
				}
			};
		}
		return copyAction;
	}

	public Action getDelAction() {
		if( delAction == null ) {
			delAction = new InventoryBaseAction("del_source") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
	        		String message;
	        		// The warning differs by period. A quarterly inventory loses that quarter's
	        		// data for the source, while an annual one also loses the source's data for
	        		// all quarters.
	        		if( getInventory().getPeriod() >= 0 )
	        			message = "<html><b>Внимание!!!</b> При удалении будут удалены все данные по источнику за квартал,<br>"+
		    			"включая данные по нестационарности, загрязняющие вещества и<br>загрязняющие вещества по источникам выделения.<br>Удалить источник ?</html>"; 
	        		else
	        			message = "<html><b>Внимание!!!</b> При удалении будут удалены все данные по источнику,<br>"+
		        			"включая загрязняющие вещества, источники выделения,<br>данные по нестационарности и ГОУ, а также данные по этому источнику<br>"+
		        			"за все квартала.<br>Удалить источник ?</html>"; 
	        		if (JOptionPane.showConfirmDialog(EmissionSourcePanel.this, message,
	    	    		"Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION) {
	        			delSource();
	        		}
				}
			};
		}
		return delAction;
	}

	public Action getSelectAction() {
		if( selectAction == null ) {
			selectAction = new EcosafeBaseAction("select_value") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showQualifiers();
				}
			};
			selectAction.setEnabled(false);
		}
		return selectAction;
	}

	/**
	 * After deleting, the previous row is selected; for example, deleting row 2 selects row 1, and
	 * deleting row 0 keeps row 0. The final fireSourceSelected notifies listeners even when
	 * update's selection change does not.
	 */
	protected void delSource() {
		int row = getSourcesTable().getSelectedRow();
		if( row >= 0 ) {
			getInventory().deleteSource(row);
			getSourcesTable().clearSelection();
			currentSource = null;
			if( row > 0 ) row--;
			getSourcesTable().requestFocus();
		    update( row );
			fireSourceSelected();
		}
	}

	void addSource() {
		Inventory inv = getInventory();
		// The instanceof test is also false for a null controller, which sends the call to the
		// plain add branch.
		if( inv.getPeriod() >= 0 && getController() instanceof InventoryController ) {
			List<EmissionSource> sources = selectSources();
			if (sources == null || sources.size() <= 0) return;
			for (EmissionSource es : sources) {
				// Each chosen hidden source is brought back. Its pollutants are loaded from the
				// controller only if they were never loaded, using -1 as the period argument.
				inv.undeleteSource(es);
				if( es.getPollutants() == null ) {
					try {
						es.setPollutants( getController().getPollutantESWithNorm(inv.getYear(), -1, inv.getNuCode(), es.getNumber()) );
						// For a quarterly period, each pollutant's annual emission is divided by
						// 4; for example, 100 becomes 25. A DaoException is printed, and the
						// source stays restored without pollutants.
						if( inv.getPeriod() > 0 ) {
							for( PollutantES poll : es.getPollutants() )
								poll.setEmissionY(poll.getEmissionY() / 4);
						}
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
			}
			// Selects the last row of the list after the restore.
			int row = getInventory().getSources().size()-1;
			update(row);
			updateActions();
		} else {
			EmissionSource source = getInventory().addSource();
			// A freshly added source gets an empty name rather than keeping whatever addSource
			// left.
			source.setName("");
			int row = getInventory().getSources().size()-1;
			update(row);
			updateActions();
		}
	}

	/**
	 * Candidates are hidden sources whose number matches no current source. Duplicates are removed
	 * with indexOf, and the hide list is walked from its end, so the dialog lists candidates in
	 * reverse order. Returns null if there is no hide list or no candidate, otherwise the dialog's
	 * selection.
	 */
	private List<EmissionSource> selectSources() {
		List<EmissionSource> sources = null;
		List<EmissionSource> hideList = getInventory().getHideList();
		if( hideList != null ) {
			sources = new ArrayList<EmissionSource>();
			for (int i = hideList.size()-1; i >= 0; i--) {
				EmissionSource es = hideList.get(i);
				boolean found = false;
				for(EmissionSource ss : getInventory().getSources() ) {
					if( ss.getNumber() == es.getNumber() ) {
						found = true;
						break;
					}
				}
				if (!found && sources.indexOf(es) < 0)
					sources.add(es); 
			}
		} 
		if( sources != null && sources.size() > 0 ) {
			Window w = SwingUtilities.getWindowAncestor(this);
			SelectSourcesDlg dlg;
			if (w instanceof Frame) 
				dlg = new SelectSourcesDlg((Frame)w, sources );
			else 
				dlg = new SelectSourcesDlg((Dialog)w, sources );
			dlg.setVisible(true);
			return dlg.getSelectedList();
		}
		return null;
	}
	
	void copySource() {
		// Copying is allowed only for a negative period, which matches updateActions disabling
		// copy otherwise.
		if (getInventory().getPeriod() >= 0) return;
		int row = getSourcesTable().getSelectedRow();
		if( row >= 0 && row < getInventory().getSources().size() ) {
			EmissionSource newEs, es = getInventory().getSources().get(row);
			newEs = es.clone();
			// The copy starts with empty emission units, gas cleaning and pollutant lists. Its
			// number is 0, which checkInventoryNumber rejects until the user enters a valid one.
			newEs.setEmissions( new ArrayList<>() );
			newEs.setGasCleaningList( new ArrayList<>() );
			newEs.setPollutants( new ArrayList<>() );
			newEs.setNumber(0);
			getInventory().addSource(newEs);
			row = getInventory().getSources().size()-1;
			update( row );
			updateActions();
		}
	}

	/**
	 * Unlike copySource, this version keeps the source's detail lists in the copy. It first loads
	 * emission units and gas cleaning from the controller if they were never loaded, and passes
	 * loading failures to the caller.
	 */
	void copySourceFull() throws DaoException {
		if (getInventory().getPeriod() >= 0) return;
		int row = getSourcesTable().getSelectedRow();
		if( row >= 0 && row < getInventory().getSources().size() ) {
			EmissionSource newEs, es = getInventory().getSources().get(row);
			if( getController() instanceof InventoryController ) {
				if( es.getEmissions() == null ) {
					es.setEmissions( getController().getEmissionUnitsList( getInventory().getYear(), 
							getInventory().getPeriod(), getInventory().getNuCode(), es.getNumber() ) );
				}
				if( es.getGasCleaningList() == null ) {
					es.setGasCleaningList( getController().getGasCleaningList( getInventory().getYear(), 
							getInventory().getPeriod(), getInventory().getNuCode(), es.getNumber() ) );
				}
			}
			newEs = es.clone();
			newEs.setNumber(0);
			getInventory().addSource(newEs);
			row = getInventory().getSources().size()-1;
			update( row );
			updateActions();
		}
	}

	public EmissionSource getCurrentSource() {
		return currentSource;
	}
	
	// SourceSelectedListener support
	public void clearSourceSelectedListener() {
		// Removes every SourceSelectedListener, leaving any other listener types registered on the
		// panel.
		for( SourceSelectedListener x : listenerList.getListeners(SourceSelectedListener.class) )
			listenerList.remove( SourceSelectedListener.class, x );
	}

	public void addSourceSelectedListener(SourceSelectedListener x) {
		// Removing before adding means a listener registered twice is notified only once.
		listenerList.remove( SourceSelectedListener.class, x );
		listenerList.add( SourceSelectedListener.class, x );
	}

	public void removeSourceSelectedListener(SourceSelectedListener x) {
		listenerList.remove( SourceSelectedListener.class, x );
	}
	
	protected void fireSourceSelected() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// The event carries currentSource, which is null after a deletion or an empty selection.
		EmissionSourceEvent e = new EmissionSourceEvent(this, getCurrentSource());
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SourceSelectedListener.class) {
				((SourceSelectedListener) listeners[i + 1]).selectEmissionSource(e);
			}
		}
	}
	// SourceSelectedListener end
	
	private void selectedChange(final JTable sourcesTable) {
		EmissionSource old = currentSource;
		currentSource = null;
		int row = sourcesTable.getSelectedRow();
		if( row >= 0 ) {
			currentSource = getInventory().getSources().get(row);
			if( old != currentSource ) {
				fireSourceSelected();
				updateActions();
			}
		}
	}

	/**
	 * Accepts numbers from 1 to 9999 that no other source in this inventory uses; the source being
	 * edited is skipped. It then asks the controller which region holds that number and rejects it
	 * if the region differs from the inventory's. Any exception, including a controller failure,
	 * is shown to the user and gives false.
	 */
	public boolean checkInventoryNumber( EmissionSource currentEs, int sourceNumber ) {
		try {
			if( sourceNumber <= 0 || sourceNumber > 9999 )
				throw new UserException( "Неверный номер источника" );
			for( EmissionSource es : getInventory().getSources() ) {
				if( es != null && es != currentEs && sourceNumber == es.getNumber() ) 
					throw new UserException( "Не уникальный номер источника" );
			}
			String reg = getController().getEmissionSourceRegion( 
					getInventory().getNuCode(), getInventory().getYear(), sourceNumber );
			if( reg != null && !reg.equals( getInventory().getRegion() ) ) {
				Region region = taskShell.getRegionController().getRegion(reg);
				throw new UserException(
						new StringBuilder("<html>Не уникальный номер источника.<br>Источник №")
							.append( sourceNumber )
							.append( " находится в " )
							.append( region != null ? region.getFullName() : reg ).append("</html>").toString() );
			}
		} catch(Exception e) {
			showError( e );
			return false;
		}
		return true;
	}


	/**
	 * Works directly on the inventory's source list, so row count and values follow changes made
	 * elsewhere once the table repaints.
	 */
	protected class SourcesModel  extends AbstractSortedModel<EmissionSource> {
		private static final long serialVersionUID = 1L;

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_NUMBER:
				return Integer.class;
			case COLUMN_WS:
				return Workshop.class;
			default:
				return String.class;
			}
		}

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int getRowCount() {
			return getInventory().getSources().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// A null entry in the list shows as an empty row.
			EmissionSource ss = getInventory().getSources().get(rowIndex);
			if( ss != null ) {
				switch(columnIndex) {
				case COLUMN_NUMBER:
					return ss.getNumber();
				case COLUMN_NAME:
					return ss.getName(); 
				case COLUMN_WS:
					// The cell shows the workshop's number. WorkshopEditor replaces that number
					// with the Workshop object when editing starts.
					return ss.getWorkshop() != null ? ss.getWorkshop().getNumber() : null;
				}
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			EmissionSource ss = getInventory().getSources().get(rowIndex);
			// A null placeholder at the model's new-row index is replaced by a new
			// EmissionSourceDetails at the end of the list. selectedChange then makes it the
			// current source.
			if( ss == null && aValue != null && rowIndex == getNewRow() ) {
				ss = new EmissionSourceDetails();
				getInventory().getSources().remove(rowIndex);
				getInventory().addSource( ss );
				resetNewRow();
				selectedChange(getSourcesTable());
			}
			if( ss == null ) return;
			switch( columnIndex ) {
			case COLUMN_NUMBER:
				// A null number is rejected with a message. A number that fails
				// checkInventoryNumber leaves the old number in place.
				if( aValue == null ) {
					showError( "Неверный номер источника" );
					return;
				} else {
					if( checkInventoryNumber( ss, (Integer)aValue ) )
						ss.setNumber( (Integer)aValue );
				}
				break;
			case COLUMN_NAME:
				ss.setName( (String)aValue );
				break;
			case COLUMN_WS:
				ss.setWorkshop( (Workshop)aValue );
				break;
			}
			// Marks the inventory dirty only when the edit actually left the source dirty.
			if( ss.isDirty() )
				inventory.setDirty();
			updateActions();
			getSourcesTable().repaint();
		}
		// SortedModel methods
		public List<EmissionSource> getList() {
			return getInventory().getSources();
		}
		protected JTable getTable() {
			return sourcesTable;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// The superclass's key handling runs only for a negative period; otherwise key presses
			// are ignored.
			if( getInventory().getPeriod() < 0 )
				super.keyPressed(e);
		}
		// SortedModel methods end
	}

	/**
	 * Column indices shared by the model, the editors and the action enabling. COLUMN_NAMES and
	 * COLUMN_HITS are indexed by them.
	 */
	private static final int COLUMN_NUMBER = 0;
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_WS = 2;
	protected static final int COLUMNS_COUNT = 3;

	/**
	 * One width per column, passed as given to setColumnWidths.
	 */
	private static final int[] COLUMN_WIDTHS = {60, -1, 200};
	private static final int[] COLUMN_LENGTHS = {4, 0, 0, 8, 0, 4, 5, 6};
	private static final String[] COLUMN_NAMES = {"№ ист.", "Источник выброса", "Цех",};
	private static final String[] COLUMN_HITS = {"Номер источника выброса", "Наименование источника выброса", "Цех"};

	/**
	 * Offers the workshops of the inventory's nature-user code, loaded once when the editor is
	 * built. The editing value is swapped for the row's Workshop object because the cell itself
	 * shows only its number.
	 */
	private class WorkshopEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		public WorkshopEditor() throws DaoException, ServiceLocatorException {
			super( getController().getWorkshopController().list( getInventory().getNuCode() ), 300 );
		}
		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
			EmissionSource ss = getInventory().getSources().get(row);
			value = ss.getWorkshop();
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}

	/**
	 * Offers every EmissionSource.Kind, with the row's current kind as the editing value.
	 */
	private class KindEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		public KindEditor() {
			super( EmissionSource.Kind.values(), 300);
		}
		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
			EmissionSource ss = getInventory().getSources().get(row);
			value = ss.getKind();
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
