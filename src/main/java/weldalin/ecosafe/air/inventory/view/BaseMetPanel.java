/*
 * Shows, for an air-emission inventory, a table of every emission unit of every source and, below
 * it, the calculation method recorded for the selected unit in each year and period, with actions
 * to open the method dialog, make a method the unit's base one, or unlink it. The constructor
 * flattens the inventory's sources into emList, then builds the panels lazily through getter
 * methods. Selecting a row in the upper table runs selectedChange, which loads and caches that
 * unit's per-year data from the controller and refills the lower table. Selection in the lower
 * table drives updateState, which enables the toolbar actions. The actions write through the
 * controller and also change the shown EmissionUnit objects, so the tables repaint without a
 * reload, while the method dialog is found in or added to the Reestr registry and receives a
 * CallParam describing the selected unit and enterprise.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.Reestr;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.EmissionUnitMet;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryUnion;
import weldalin.ecosafe.air.inventory.PollutantsUnit;
import weldalin.ecosafe.air.methodics.AbstractCallParam;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicsShell;

import and.actions.BaseAction;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * The panel is both a TaskPanel built over a parent view and a TaskView itself; most TaskView
 * methods are stubs, and the TaskShell comes from the parent view.
 */
public class BaseMetPanel extends TaskPanel implements TaskView {
	
	/**
	 * Fully qualified class name of the methods dialog; it serves both as the Reestr key and as
	 * the class name loaded by reflection, so both uses change together.
	 */
	private static final String methodicsShellName = "weldalin.ecosafe.air.methodics.view.MethodicsDlg";
	
	/**
	 * Flat list of all units of the inventory, filled once by formEmList; UnitModel returns this
	 * same list, so its order is the upper table's row order.
	 */
	private List<EmissionUnit> emList;
	private JToolBar toolBar;
	private JPanel mainPanel;
	private JTableExt unitTable;
	private UnitModel unitModel;
	private JPanel metPanel;
	private ToolBar metToolBar;
	private TextField metNameField;
	private JPanel unitPanel;
	private JTableExt yearMetTab;
	private YearMetModel yearMetModel;
	private InventoryController controller;
	/**
	 * Unit of the upper-table row last selected; getNuCode, getNatureUser, CallParam and the
	 * set-base action all read it, and it stays null until a row is selected.
	 */
	private EmissionUnit selectUnit;
	private Inventory inventory;
	private BaseAction openMetodicAction;
	private MethodicsShell methodicsShell;
	/**
	 * Holds every listener handed to the dialog by showMethodics; each opening adds one.
	 */
	private ArrayList<CallerListener> methodicsListenerList;
	/**
	 * Set on the first getMethodicsShell call so the registry lookup and the reflective creation
	 * are tried only once, even when both fail.
	 */
	private boolean findMethodics;

	/**
	 * Listener handed to the methods dialog for one unit; showMethodics creates a new one for each
	 * opening.
	 */
	private class MethodicsListener implements CallerListenerExt {

		private PollutantsUnit emission;

		public MethodicsListener(PollutantsUnit emission) {
			this.emission = emission;
		}

		public void write(String xml) {
		}

		public void write(IMethodics methodics) {
		}
	}
	
	/**
	 * Nature-user id of the selected unit's source, or an empty string before any selection; the
	 * value goes into the cache key of getEmissionUnitMet and into saveBaseMet.
	 */
	private String getNuCode() {
		return selectUnit != null ? selectUnit.getEmissionSource().getNatureUser().getId() : "";
	}

	/**
	 * Navigates from the selected unit to its source and that source's nature user, which relies
	 * on formEmList having set each unit's source; null before a selection.
	 */
	@Override
	public NatureUser getNatureUser() {
		return selectUnit != null ? selectUnit.getEmissionSource().getNatureUser() : null; 
	}
	
	/**
	 * Flattens sources into emList in source order, then unit order, and sets each unit's back
	 * reference to its source; the upper table, getNuCode and CallParam all reach source data
	 * through that reference, so this must run before initialize builds the tables.
	 */
	private void formEmList() {
		emList = new ArrayList<EmissionUnit>();
		for(EmissionSource es: inventory.getSources()) {
			for(EmissionUnit em: es.getEmissions()) {
				em.setEmissionSource(es);
				emList.add(em);
			}
		}
	}
	
	/**
	 * Order matters: inventory and controller are stored and emList is formed before initialize,
	 * because building the unit table selects row 0 and at once loads that unit's data through the
	 * controller.
	 */
	public BaseMetPanel(TaskView taskView, Inventory inventory, InventoryController controller) {
		super(taskView);
		this.inventory = inventory;
		this.controller = controller;
		formEmList();
		initialize();
	}

	public EmissionUnit getCurrentUnit() {
		return selectUnit;
	}
	
	/**
	 * Получить текстовое описание метода исходя из кода методики
	 */
	public String getMetodicName(int metKind) {
		// Asks the norm-document controller for the name of kind metKind; a
		// ServiceLocatorException is printed and turns into an empty string, so the cell shows
		// blank instead of failing the table.
		try {
			return (controller.getEmissionSourcesDAO().getEmissionUnitController().
					getNormDocController().getMethodicsName(3, metKind));
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@Override
	public String getTitle() {
		return "Информация о расчетах выбросов";
	}

	/**
	 * Stores task parameters built from the inventory's region, year and nature-user code, then
	 * adds the main panel, whose getter builds all child components on this call.
	 */
	private void initialize() {
		setSize(800, 600);
		TaskParams params = new TaskParams(inventory.getRegion(), inventory.getYear(), 0, inventory.getNuCode());
		setTaskParams(params);
		setLayout(new BorderLayout());
		add(getMainPanel(), BorderLayout.CENTER);
	}

	/**
	 * Info panel on top, and under it a vertical split with the unit table above and the per-year
	 * methods table below; the divider starts 250 pixels from the top.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel(new BorderLayout());
			mainPanel.add(createInfoPanel(6), BorderLayout.NORTH);
			JSplitPane pane = new JSplitPane();
			pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// The unit panel is built first; its initial row selection already creates and fills
			// the year table through selectedChange, so getMetInfoPanel reuses that table.
			pane.setTopComponent(getUnitPanel());
			pane.setBottomComponent(getMetInfoPanel());
			pane.setDividerLocation(250);
			mainPanel.add(pane);
		}
		return mainPanel;
	}

	private JPanel getMetInfoPanel() {
		if (metPanel == null) {
			metPanel = new JPanel(new BorderLayout());
			metPanel.add(getMetToolBar(), BorderLayout.NORTH);
			metPanel.add(new JScrollPane(getYearMetTab()), BorderLayout.CENTER);
		}
		return metPanel;
	}

	private JTableExt getYearMetTab() {
		if (yearMetTab == null) {
			yearMetTab = new JTableExt(getYearMetModel()) {
				private static final long serialVersionUID = 1L;

				// Repaints after the editor is removed so the cell is drawn again by its renderer.
				public void removeEditor() {
					super.removeEditor();
					repaint();
				}

				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
					EmissionUnit unit = getYearMetModel().getList().get(row).getEmissionUnit();
					// название методики выделяется жирным, если расчет по методике
					if (column == COLUMN_METNAME && unit.getCalcKind() == CalcKind.methodics) {
						result.setFont(result.getFont().deriveFont(Font.BOLD));
					} else {
						result.setFont(result.getFont().deriveFont(Font.PLAIN));
					}
					return result;
				}
			};
			yearMetTab.setColumnToolTips(YEARTAB_COLUMN_HITS);
			yearMetTab.setColumnWidths(YEARTAB_COLUMN_WIDTHS, true, false, false);
			// Every selection change re-evaluates which toolbar actions apply to the chosen year
			// row.
			yearMetTab.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateState();
				}
			});
			// The list is already non-empty here when the table is first built inside
			// selectedChange after the model was filled; selecting row 0 fires updateState.
			if (getYearMetModel().getList().size() > 0) {
				yearMetTab.setRowSelectionInterval(0, 0);
			}
		}
		return yearMetTab;
	}
	
	private void updateState() {
		// Disables the actions when no row is selected; it runs on every selection event of the
		// year table.
		int row = getYearMetTab().getSelectedRow();
		if (row < 0) {
			getOpenMetodicAction().setEnabled(false);
			getSetBaseAction().setEnabled(false);
			getDelLinkAction().setEnabled(false);
			return;
		}
		// Open needs a methods record id, while set-base and unlink need a non-zero methods kind;
		// for example a row with kind 5 and id 0 enables set-base and unlink but not open.
		EmissionUnit em = getYearMetModel().getList().get(row).getEmissionUnit();
		getOpenMetodicAction().setEnabled(em.getMethodicsId() != 0);
		getSetBaseAction().setEnabled(em.getMethodicsKind() != 0);
		getDelLinkAction().setEnabled(em.getMethodicsKind() != 0);
	}

	private YearMetModel getYearMetModel() {
		if (yearMetModel == null) {
			yearMetModel = new YearMetModel();
		}
		return yearMetModel;
	}

	/**
	 * Toolbar order is open, separator, then set-base and unlink; each getter creates its action
	 * once, so updateState enables and disables the same objects the toolbar shows.
	 */
	private ToolBar getMetToolBar() {
		if (metToolBar == null) {
			metToolBar = new ToolBar();
			metToolBar.add(getOpenMetodicAction());
			metToolBar.addSeparator();
			metToolBar.add(getSetBaseAction());
			metToolBar.add(getDelLinkAction());
		}
		return metToolBar;
	}
	
	private InventoryBaseAction setBaseMetodicAction;

	private InventoryBaseAction delLinkMetodicAction;
	private JPanel natureUserPanel;
	private Action getDelLinkAction() {
		if (delLinkMetodicAction == null) {
			delLinkMetodicAction = new InventoryBaseAction("del_link") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Unlinks the selected year row's method for that unit and period through the
					// controller, then clears the unit's methods kind and sets CalcKind none in
					// memory; the unit object is the one held in the sourceMetMap cache, so the
					// change is still shown when the unit is selected again.
					YearMetItem item = getYearMetModel().getList().get(getYearMetTab().getSelectedRow());
					controller.getEmissionSourcesDAO().getEmissionUnitController().delLinkMet(item.getEmissionUnit().getId(), item.getPeriod());
					item.getEmissionUnit().setMethodicsKind(0);
					item.getEmissionUnit().setCalcKind(CalcKind.none);
					// перерисовать
					getYearMetTab().revalidate();
					getYearMetTab().repaint();
				}
			};
		}
		return delLinkMetodicAction;
	}

	private Action getSetBaseAction() {
		if (setBaseMetodicAction == null) {
			setBaseMetodicAction = new InventoryBaseAction("set_base") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Makes the selected year row's methods kind the base one for the selected
					// unit: it is saved by nature-user code, source number and unit number, then
					// copied into selectUnit, which must be an EmissionUnitDetails; repainting the
					// unit table makes its last column read the new kind through getMetodicName.
					EmissionUnit em = getYearMetModel().getList().get(getYearMetTab().getSelectedRow()).getEmissionUnit();
					controller.getEmissionSourcesDAO().getEmissionUnitController().saveBaseMet(getNuCode(), 
							selectUnit.getEmissionSource().getNumber(), selectUnit.getNumber(), em.getMethodicsKind());
					((EmissionUnitDetails) selectUnit).setBaseMetodicKind(em.getMethodicsKind());
					getUnitTable().revalidate();
					getUnitTable().repaint();
				}
			};
		}
		return setBaseMetodicAction;
	}

	private Action getOpenMetodicAction() {
		if (openMetodicAction == null) {
			openMetodicAction = new InventoryBaseAction("met_edit") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					EmissionUnit em = getYearMetModel().getList().get(getYearMetTab().getSelectedRow()).getEmissionUnit();
					// Opens the dialog only for a unit calculated by methods with a positive kind;
					// updateState enables this action on a non-zero methods id alone, so a click
					// on an enabled action may open nothing.
					if (em != null && em.getCalcKind() == CalcKind.methodics && em.getMethodicsKind() > 0) {
						showMethodics(em);
					}
				}
			};
		}
		return openMetodicAction;
	}

	/**
	 * Methodics dialog is looked up in the registry once, or created by reflection and registered
	 */
	private MethodicsShell getMethodicsShell() {
		// Once findMethodics is set, later calls return whatever the first attempt left, null
		// included, and showMethodics then does nothing.
		if (methodicsShell == null && !findMethodics) {
			findMethodics = true;
			methodicsShell = (MethodicsShell) Reestr.getInstance().get(methodicsShellName);
			if (methodicsShell == null) {
				// Class.getConstructor finds only a public constructor taking one TaskShell; the
				// new dialog gets the parent view's shell and is stored in Reestr under the same
				// name, so later lookups find it there.
				Class[] paramTypes = {TaskShell.class};
				try {
					Constructor methodicsCtor = Class.forName(methodicsShellName).getConstructor(paramTypes);
					if (methodicsCtor != null) {
						Object[] args = {getTaskView().getTaskShell()};
						methodicsShell = (MethodicsShell) methodicsCtor.newInstance(args);
						Reestr.getInstance().put(methodicsShellName, methodicsShell);
					}
				} catch (SecurityException e) {
					// Each reflection failure is only printed, leaving methodicsShell null.
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return methodicsShell;
	}
	/**
	 * Show methodics dialog
	 */
	protected void showMethodics(EmissionUnit em) {
		if (getMethodicsShell() != null) {
			// The call carries the year row's methods kind and id, but the emission-unit id,
			// source and enterprise come from the unit selected in the upper table, which must be
			// an EmissionUnitDetails.
			CallerListenerExt listener =  new MethodicsListener(em);
			ICallParam param = new CallParam(em.getMethodicsKind(), em.getMethodicsId(),
					listener, false, ((EmissionUnitDetails) getCurrentUnit()).getId());
			((CallParam)param).setYear(inventory.getYear());
			((CallParam)param).setRegion(inventory.getRegion());
			// The listener is kept before the window opens; a WeldalinException from openWindow is
			// shown through showError.
			getMethodicsListenerList().add(listener);
			try {
				getMethodicsShell().openWindow(
						SwingUtilities.getWindowAncestor(this), param);
			} catch (WeldalinException e) {
				showError(e);
			}
		}
	}

	
	private List<CallerListener> getMethodicsListenerList() {
		if (methodicsListenerList == null) {
			methodicsListenerList = new ArrayList<CallerListener>();
		}
		return methodicsListenerList;
	}

	/**
	 * Text field that shows the enterprise name of the selected unit; it is kept in metNameField
	 * and filled by selectedChange.
	 */
	private TextField getNatureUserField() {
		if (metNameField == null) {
			metNameField = new TextField();
		}
		return metNameField;
	}

	private JPanel getUnitPanel() {
		if (unitPanel == null) {
			unitPanel = new JPanel(new BorderLayout());
			unitPanel.add(new JScrollPane(getUnitTable()), BorderLayout.CENTER);
			// Only an InventoryUnion gets the enterprise row beneath the unit table; for other
			// inventories the field is still filled by selectedChange but never added to the
			// panel.
			if (inventory instanceof InventoryUnion) {
				unitPanel.add(getNatureUserPanel(), BorderLayout.SOUTH);
			}
		}
		return unitPanel;
	}

	private JPanel getNatureUserPanel() {
		if (natureUserPanel == null) {
			natureUserPanel = new JPanel(new BorderLayout());
			natureUserPanel.add(new JLabel("Предприятие: "), BorderLayout.WEST);
			natureUserPanel.add(getNatureUserField(), BorderLayout.CENTER);
		}
		return natureUserPanel;
	}

	private JTableExt getUnitTable() {
		if (unitTable == null) {
			// unitTable is assigned before the row-0 selection below, because selectedChange reads
			// the field directly instead of calling this getter.
			unitTable = new JSortedTable(getUnitModel());
			unitTable.setColumnToolTips(COLUMN_HITS);
			unitTable.setColumnWidths(COLUMN_WIDTHS, true, false, false);
			unitTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectedChange();
				}
			});
			// Selecting row 0 fires selectedChange at once, so the first unit's data is loaded
			// while the panel is still being built; an empty inventory leaves nothing selected and
			// nothing loaded.
			if (getUnitModel().getList().size() > 0) {
				unitTable.setRowSelectionInterval(0, 0);
			}
		}
		return unitTable;
	}
	/**
	 * Filled only by getEmissionUnitMet and not cleared in this class, so the actions that change
	 * data also update the cached unit objects.
	 */
	private Map<Integer, Map<String, EmissionUnitMet>> sourceMetMap; 
	
	/**
	 * Two-level cache keyed by source number, then unit number; the controller is asked only on
	 * the first request for a pair. The inner key also holds the nature-user code, so units of
	 * different enterprises with equal numbers are kept apart.
	 */
	private EmissionUnitMet getEmissionUnitMet(int sourceNumber, String unitNumber) {
		if (sourceMetMap == null) {
			sourceMetMap = new HashMap<Integer, Map<String,EmissionUnitMet>>();
		}
		Map<String, EmissionUnitMet> unitMetMap = sourceMetMap.get(sourceNumber);
		if (unitMetMap == null) {
			unitMetMap = new HashMap<String, EmissionUnitMet>();
			sourceMetMap.put(sourceNumber, unitMetMap);
		}
		// For example, unit "2" of source 7 for enterprise code N is cached under
		// sourceMetMap[7]["N|2"].
		String unitKey = getNuCode() + "|" + unitNumber;
		EmissionUnitMet data = unitMetMap.get(unitKey);
		if (data == null) {
			data = controller.getEmissionSourcesDAO().getEmissionUnitController().getEmissionUnitMetInfo(getNuCode(), sourceNumber, unitNumber);
			unitMetMap.put(unitKey, data);
		}
		return data;
	}

	/**
	 * При выборе источника выброса
	 */
	private void selectedChange() {
		// selectUnit must be assigned first, because getEmissionUnitMet builds its cache key from
		// getNuCode, which reads it.
		selectUnit = getUnitModel().getList().get(unitTable.getSelectedRow());
		// получить данные по методикам
		EmissionUnitMet data = getEmissionUnitMet(selectUnit.getEmissionSource().getNumber(), selectUnit.getNumber());
		// заполнить таблицу
		getYearMetModel().getList().clear();
		// One row per year and period pair, in the iteration order of the returned year map and
		// each period map; every row shares the EmissionUnit object held in the cached data.
		for(Integer year: data.getMap().keySet()) {
			Map<Integer, EmissionUnit> yearData = data.getMap().get(year);
			for(Integer period: yearData.keySet()) {
				YearMetItem item = new YearMetItem(year, period, yearData.get(period));
				getYearMetModel().getList().add(item);
			}
		}
		// After the refill the model reports the change and updateState runs again, so the toolbar
		// matches whatever selection the year table has afterwards.
		getYearMetModel().fireTableDataChanged();
		getYearMetTab().revalidate();
		getYearMetTab().repaint();
		updateState();
		getNatureUserField().setText(selectUnit.getEmissionSource().getNuName());
	}

	private UnitModel getUnitModel() {
		if (unitModel == null) {
			unitModel = new UnitModel();
		}
		return unitModel;
	}

	/**
	 * TaskView stubs: the panel is its own panel object, has no icon, controller, subtasks or
	 * children, ignores a new shell or controller, and forwards getTaskShell to the parent view.
	 */
	public Object getPanel() {
		return this;
	}

	public Icon getIcon() {
		return null;
	}

	public TaskShell getTaskShell() {
		return getTaskView().getTaskShell();
	}

	public void setTaskShell(TaskShell taskShell) {
		
	}

	public Object getController() {
		return null;
	}

	public List<TaskController> getSubTasks() {
		return null;
	}

	public List<TaskView> getChilds() {
		return null;
	}

	public TaskController getTaskController() {
		return null;
	}

	public void setTaskController(TaskController taskController)
			throws WeldalinException {
	}

	public void panelClosed(Object panel) {
	}

	public void showView() throws WeldalinException {
	}

	public void showView(int state) throws WeldalinException {
	}

	/**
	 * Always allowed, never allows children, never read-only, and clone returns null rather than a
	 * copy.
	 */
	public boolean isAllowed() throws WeldalinException {
		return true;
	}

	public boolean isChildAllowed() throws WeldalinException {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public void setTaskParams(TaskParams params) {
		// Stores into the inherited params field; initialize calls this with values taken from the
		// inventory.
		this.params = params;
	}

	public TaskView clone() {
		return null;
	}

	public boolean isFolder() {
		return false;
	}
	
	/**
	 * Call description for the methods dialog; the four-argument constructor copies source and
	 * enterprise data from the currently selected unit, the five-argument one adds the
	 * emission-unit id, and showMethodics sets year and region afterwards.
	 */
	private class CallParam extends AbstractCallParam implements ICallParam { 

		private CallerListenerExt listener;

		private boolean editable;

		private int year;
		
		private String region;

		private long emissionUnitId;

		public CallParam(int kind, long id, CallerListenerExt listener, boolean editable, long euId) {
			this(kind, id, listener, editable);
			setEmissionUnitId(euId);
		}
		
		public CallParam(int kind, long id, CallerListenerExt listener, boolean editable) {
			this.editable = editable;
			// Needs a selected unit: the enterprise comes from getNatureUser and the source from
			// getCurrentUnit.
			NatureUser nu = getNatureUser();
			setId(id);
			setMetCode(kind);
			setSource(getCurrentUnit().getEmissionSource().getNumber());
			setNameSource(getCurrentUnit().getEmissionSource().getName());
			setNuCode(nu.getId());
			setNameUser(nu.getName());
			setInn(nu.getInn());
			if (selectUnit != null) {
				// The calculation name is the selected unit's toString.
				setNameCalc(getCurrentUnit().toString());
			}
			this.listener = listener;
		}

		public CallerListenerExt getListener() {
			return listener;
		}

		public boolean isEditable() {
			return (editable);
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public long getEmissionUnitId() {
			return emissionUnitId;
		}

		public void setEmissionUnitId(long emissionUnitId) {
			this.emissionUnitId = emissionUnitId;
		}
	}
	
	public String getMPXML(Map<String, String> params) {
		// Returns an empty string whatever params holds.
		return "";
	}

	/**
	 * Model of the upper table over emList itself; every column is reported as String and no cell
	 * is editable.
	 */
	private class UnitModel extends AbstractSortedModel<EmissionUnit> {

		private static final long serialVersionUID = 1L;

		public List<EmissionUnit> getList() {
			return emList;
		}

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionUnit unit = getList().get(rowIndex);
			Object result = null;
			if (unit != null) {
				switch (columnIndex) {
					case COLUMN_SOURCE_NUM:
						result = unit.getEmissionSource().getNumber();
						break;
					case COLUMN_SOURCE:
						result =  unit.getEmissionSource().getName();
						break;
					case COLUMN_UNIT_NUM:
						// A unit without a number shows a single space.
						result = unit.getNumber() == null ? " " : unit.getNumber();
						break;
					case COLUMN_UNIT:
						result =  unit.getEquipment();
						break;
					case COLUMN_METODIC:
						// The base kind is turned into a name on each paint through
						// getMetodicName, so a kind changed by the set-base action shows after a
						// repaint.
						result = getMetodicName(unit.getBaseMetodicKind());
						break;
				}
			}
			return result;
		}

		public Class<?> getColumnClass(int columnIndex) {
			return (String.class);
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	
	/**
	 * Upper-table column indexes; COLUMN_WIDTHS, COLUMN_NAMES and COLUMN_HITS are indexed by them
	 * and need COLUMNS_COUNT (5) entries each.
	 */
	private static final int COLUMN_SOURCE_NUM = 0;
	private static final int COLUMN_SOURCE = 1;
	private static final int COLUMN_UNIT_NUM = 2;
	private static final int COLUMN_UNIT = 3;
	private static final int COLUMN_METODIC = 4;
	private static final int COLUMNS_COUNT = 5;
	private static final int[] COLUMN_WIDTHS = new int[]{30, 150, 40, 150, 300};
	private static final String[] COLUMN_NAMES = new String[]{"№", "Источник выброса", "Сер.№", "Источник выделения", "Базовая методика расчета"};
	private static final String[] COLUMN_HITS = new String[]{"Номер источника выброса", "Наименование источника выбросов", "Серийный номер источника выделения", "Наименование источника выделения", "Методика расчета выбросов с источника выделения установленная как базовая"};

	/**
	 * One lower-table row: a year and period from the cached data plus the EmissionUnit stored for
	 * that pair.
	 */
	private class YearMetItem {
		private int year;
		private int period;
		private EmissionUnit unit;
		
		public YearMetItem(int year, int period, EmissionUnit unit) {
			this.year = year;
			this.period = period;
			this.unit = unit;
		}

		public int getYear() {
			return year;
		}

		public int getPeriod() {
			return period;
		}

		public int getMetCode() {
			return unit.getMethodicsKind();
		}

		public String getMetName() {
			// The name comes from getMethodicsKindSet on EmissionUnitDetails, not from the
			// getMethodicsKind the actions use, so each unit here must be an EmissionUnitDetails.
			return getMetodicName(((EmissionUnitDetails) unit).getMethodicsKindSet());
		}

		public EmissionUnit getEmissionUnit() {
			return unit;
		}

	}
	
	/**
	 * Lower-table column indexes; the three arrays below need YEARTAB_COLUMNS_COUNT (3) entries
	 * each.
	 */
	private static final int COLUMN_YEAR = 0;
	private static final int COLUMN_CALCKIND = 1;
	private static final int COLUMN_METNAME = 2;
	private static final int YEARTAB_COLUMNS_COUNT = 3;
	private static final int[] YEARTAB_COLUMN_WIDTHS = new int[]{60, 60, 600};
	private static final String[] YEARTAB_COLUMN_NAMES = new String[]{"Период", "Метод контроля", "Методика расчета"};
	private static final String[] YEARTAB_COLUMN_HITS = new String[]{"Период", "Метод контроля за выбросами ЗВ", "Наименование методики расчета"};
	
	private class YearMetModel extends AbstractSortedModel<YearMetItem> {

		private static final long serialVersionUID = 1L;
		private List<YearMetItem> yearList;

		public int getColumnCount() {
			return YEARTAB_COLUMNS_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			YearMetItem item = getList().get(rowIndex);
			Object result = null;
			if (item != null) {
				switch (columnIndex) {
					case COLUMN_YEAR:
						String text;
						if (item.getYear() == 0) { // проект
							text = "Проект ";
							// Period -1 leaves just "Проект ", period 0 gives "Проект 2 год" and
							// period 1 gives "Проект 3 год".
							if (item.getPeriod() > -1) {
								// 2 и третий года проектного
								text += (item.getPeriod() + 2) + " год";
							}
						} else {
							text = item.getYear() + "";
							// Other years get a suffix by period: -1 adds the base word, 0 the
							// year word, 1 to 4 the period number followed by the quarter word;
							// any other period leaves the year alone.
							switch (item.getPeriod()) {
								case -1:
									text += " базовый"; // базовый
									break;
								case 0:
									text += " год"; // годвой
									break;
								case 1:
								case 2:
								case 3:
								case 4:
									text += item.getPeriod() + " квартал ";
									break;
								default:
									break;
							}
						}
						result = text;
						break;
					case COLUMN_CALCKIND:
						// Labels follow the ordinal of CalcKind, so reordering that enum's
						// constants changes them; ordinal 0 and anything above 3 show "Нет".
						switch (item.getEmissionUnit().getCalcKind().ordinal()) {
							case 1:
								result = "Инструментальный";
								break;
							case 2:
								result = "Расчет";
								break;
							case 3:
								result = "Методика";
								break;
							default:
								result = "Нет";
								break;
						}
						break;
					case COLUMN_METNAME:
						result = item.getMetName();
						break;	
				}
			}
			return result;
		}

		public List<YearMetItem> getList() {
			if (yearList == null) {
				yearList = new ArrayList<YearMetItem>();
			}
			return yearList;
		}

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_YEAR) {
				return Integer.class;
			}
			return (String.class);
		}

		public String getColumnName(int column) {
			return YEARTAB_COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return(false);
		}
	}

	public int getHashId() {
		// Returns 0 for every panel.
		return 0;
	}
}
