/*
 * Shows a table of calculation methods for the emission units of one or several emission sources,
 * in one of two modes fixed at construction. setSource fills the shared metList from a single
 * source, and selectEmissionSourcesList fills it from a list of sources; both clear the list, load
 * units lazily from the controller and refresh the table model, which reads metList directly. The
 * toolbar action takes the selected row and asks the pollutant panel to show the methodics for
 * that row's unit.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.ScrollPane;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourcesListEvent;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class MetListPanel extends InventoryChildPanel
	implements SourcesListSelectedListener {
	
	private static final long serialVersionUID = 6016967270485230651L;
	/**
	 * Mode values; the code only ever compares against METHODIC, so any value other than 0 behaves
	 * as instrument mode.
	 */
	public static final int METHODIC = 0;
	public static final int INSTRUMENT = 1;
	
	private ToolBar toolBar;
	private InventoryBaseAction callMethodicsAction;
	private EmissionUnitPollutantPanel euPollPanel;
	private JScrollPane centerPanel;
	private JSortedTable metListTable;
	private MetListModel metListModel;
	private List<MetListItem> metList;
	private TaskView taskView;
	private List<EmissionSource> emissionSourceList;
	private int mode;
	
	public MetListPanel(TaskView taskView, Inventory inventory,
			BaseInventoryController controller, boolean editable, int mode) {
		super(taskView.getTaskShell(), inventory, controller, editable);
		this.taskView = taskView;
		this.mode = mode;
		initialize();
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		// Only the methodics mode gets the toolbar, so in instrument mode the action is never
		// reachable from this panel.
		if (mode == METHODIC) {
			add(getTopPanel(), BorderLayout.NORTH);
		}
		add(getCenterPanel(), BorderLayout.CENTER);
		updateCountLabel();
	}
	
	private List<MetListItem> getMetList() {
		if (metList == null) {
			metList = new ArrayList<MetListItem>();
		}
		return metList;
	}
	
	/**
	 * Clears the list and refills it from one source; the table is enabled only for non-KHA
	 * sources in METHODIC mode or for KHA sources in instrument mode, and units are loaded only in
	 * that same case.
	 */
	public void setSource(EmissionSource source) {
		super.setSource(source);
		multiSelect = false;
		getMetList().clear();
		((DefaultTableModel) getMetListModel()).fireTableDataChanged();
		if (currentSource != null) {
			if (mode == METHODIC) {
				getMetListTable().setEnabled(!currentSource.isKHA());
			} else {
				getMetListTable().setEnabled(currentSource.isKHA());
			}
			getCallMethodicsAction().setEnabled(false);
			
			if (currentSource != null &&
				(!currentSource.isKHA() && mode == METHODIC 
				|| currentSource.isKHA() && mode != METHODIC )) {
				// Emission units are loaded lazily and cached on the source. If loading fails, the
				// error is only printed and no units are listed.
				if (!currentSource.isEmissionsLoad()) {
					try {
						currentSource.setEmissions(
							((InventoryController)getController())
								.getEmissionUnitsList(getInventory(), currentSource));
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
				if (currentSource.getEmissions() != null) {
					for (EmissionUnit eu : currentSource.getEmissions()) {
						// Filter by methodics kind: with kinds 0, 1, 2 and 3, METHODIC mode lists
						// the units with kinds 2 and 3, and instrument mode lists only the unit
						// with kind 1.
						if (mode == METHODIC && eu.getMethodicsKind() > 1
							|| mode != METHODIC && eu.getMethodicsKind() == 1) {
							getMetList().add(new MetListItem( currentSource, eu));
						}
					}
				}
				// Keeps the pollutant panel pointed at the current source so a later methodics
				// call works against the same source.
				getEUPollPanel().setSource(currentSource);
			}
			((DefaultTableModel) getMetListModel()).fireTableDataChanged();
			getMetListTable().revalidate();
			getMetListTable().repaint();
			// The first row is selected and the action enabled only when something was listed, so
			// the action's handler always has a selected row to read.
			if (getMetList().size() > 0) {
				getMetListTable().setRowSelectionInterval(0, 0);
				getCallMethodicsAction().setEnabled(true);
			}
		}
		multiSelect = false;
	}
	
	private ToolBar getTopPanel() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.add(getCallMethodicsAction()); 
		}
		return toolBar;
	}
	
	private Action getCallMethodicsAction() {
		if (callMethodicsAction == null) {
			callMethodicsAction = new InventoryBaseAction("met_edit") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads the row index straight from the table into metList, so table rows and
					// list entries are taken to be in the same order.
					EmissionUnit em = getMetList().get(getMetListTable().getSelectedRow()).getEmissionUnit();
					EmissionSource es = getMetList().get(getMetListTable().getSelectedRow()).getEmissionSource();
					// Methodics are opened only for units calculated by methodics or manually and
					// with a methodics kind above 0; otherwise the click does nothing.
					if (em != null 
						&& (em.getCalcKind() == CalcKind.methodics 
							|| em.getCalcKind() == CalcKind.manual)
						&& em.getMethodicsKind() > 0) {
						getEUPollPanel().setSource(es);
						getEUPollPanel().setCurrentUnit(em);
						getEUPollPanel().showMethodics(em.getMethodicsKind(), em.getMethodicsId());
					}
				}
				
			};
		}
		return callMethodicsAction;
	}
	
	private EmissionUnitPollutantPanel getEUPollPanel() {
		if (euPollPanel == null) {
			// Built once, with whatever source is current at the first call and with editing
			// turned off; later calls reuse it and change its source through setSource.
			euPollPanel = new EmissionUnitPollutantPanel(taskView, 
					(InventoryController)getController(),
					getInventory(), currentSource, false);
		}
		return euPollPanel;
	}
	
	private Component getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new ScrollPane(getMetListTable());
		}
		return centerPanel;
	}

	private JTable getMetListTable() {
		if (metListTable == null) { 
			metListTable = new JSortedTable(getMetListModel()) {
				
				private static final long serialVersionUID = 1L;
				private final Color grayColor = new Color(236, 233, 216);
				@Override
				public void removeEditor() {
					super.removeEditor();
					repaint();
				}
				@Override
				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					Component result =  super.prepareRenderer(renderer, row, column);

					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected =
						(row == selRow && column == selCol)
							|| isCellSelected(row, column);
					
					return result;
				}
				
			};
			// Every String column gets a combo-box editor listing the control names that the
			// controller returns for the inventory's code with "*" appended.
			metListTable.setDefaultEditor(String.class, new ComboBoxCellEditor(getController().getControlNames(getInventory().getNuCode()+"*") ,true));
			metListTable.setPreferredColumnWidths(COLUMN_WIDTHS);
			
		}
		return metListTable;
	}
	
	private TableModel getMetListModel() {
		if (metListModel == null) {
			metListModel = new MetListModel();
		}
		return metListModel;
	}
	
	private class MetListItem {
		EmissionUnit eu;
		EmissionSource es;
		
		MetListItem(EmissionSource es, EmissionUnit eu) {
			this.es = es;
			this.eu = eu;
		}
		
		public String getMetName() {
			// A row without a unit shows empty text instead of failing.
			return eu == null ? "" : eu.getMethodicsName();
		}
		
		public String getEuName() {
			// Unlike getMetName, this still calls getEquipment() on the unit, so the unit's
			// equipment must be set.
			return eu == null ? "" : eu.getEquipment().getName();
		}
		
		public EmissionUnit getEmissionUnit() {
			return eu;
		}
		
		public EmissionSource getEmissionSource() {
			return es;
		}
		
	}
	
	public void selectEmissionSourcesList(EmissionSourcesListEvent e) {
		setSelectedSourcesList(e.getEmissionSourcesList());
	}
	
	/**
	 * Fills the list from several sources at once; a source's units are loaded only while its
	 * emissions are still null, and unlike setSource no filter by methodics kind is applied here.
	 */
	private void setSelectedSourcesList(List<EmissionSource> emissionSourcesList) {
		emissionSourceList = emissionSourcesList;
		multiSelect = true;
		getMetList().clear();
		((DefaultTableModel) getMetListModel()).fireTableDataChanged();
		getCallMethodicsAction().setEnabled(false);
		int row = -1;
		for (EmissionSource es : emissionSourcesList) {
			if (es != null) {
				if (!es.isKHA() && mode == METHODIC 
					|| es.isKHA() && mode != METHODIC ) {
					if (es.getEmissions() == null) {
						try {
							es.setEmissions(
								((InventoryController)getController())
									.getEmissionUnitsList(getInventory(), es));
						} catch (DaoException e) {
							e.printStackTrace();
						}
					}
					if (es.getEmissions() != null) {
						for (EmissionUnit eu : es.getEmissions()) {
							getMetList().add(new MetListItem( es, eu));
						}
					}
				}
				((DefaultTableModel) getMetListModel()).fireTableDataChanged();
				getMetListTable().revalidate();
				getMetListTable().repaint();
				if (getMetList().size() > 0) {
					getMetListTable().setRowSelectionInterval(0, 0);
					getCallMethodicsAction().setEnabled(true);
				}
			}
		}
		multiSelect = true;
	}
	
	private static final int[] COLUMN_WIDTHS = new int[] {600, 150, 150, 300};

	private static final String[] COLUMN_NAMES = new String[] {
		"Наименование методики", 
		"Источник выделения",
		"Периодичность",
		"Контроль"
	};

	private static final String[] COLUMN_HITS = new String[] {
		"Наименование методики по которой производился расчет",
		"Источник выделения, для которого производился расчет",
		"Периодичность проведения расчетов",
		"Организация производящая контроль"
	};
	
	private class MetListModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		/**
		 * Only these two columns are exposed, since getColumnCount returns 2; their headers come
		 * from the first two COLUMN_NAMES.
		 */
		public static final int COLUMN_MET_NAME = 0;
		
		public static final int COLUMN_SOURCEUNIT_NAME = 1;

		private static final int COLUMN_COUNT = 2;

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public int getRowCount() {
			return getMetList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_MET_NAME:
				if (mode == METHODIC)
					return getMetList().get(rowIndex).getMetName();
				// In instrument mode each row shows this same fixed label in place of a methods
				// name.
				return "Качественный химический анализ в источнике выброса";
			case COLUMN_SOURCEUNIT_NAME:
				return getMetList().get(rowIndex).getEuName();
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}
		
	}

}
