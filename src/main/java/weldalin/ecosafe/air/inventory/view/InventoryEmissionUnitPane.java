/*
 * Shows the emission units of one emission source, or of several sources, in an editable table,
 * with a pollutant panel below it for the selected unit. setSource and selectEmissionSourcesList
 * rebuild the shared list of units, filtering by pollutant, by in-use state and, for a single
 * source, by the task's extra filter data; then updateEmissionTable reselects a row. A row
 * selection change goes through selectedChange to the pollutant panel and action states. Toolbar
 * and table actions are routed through actionPerformed to add, copy, delete, pick from reference
 * dialogs, import inventory records and open work-mode or gas-cleaning dialogs. Every edit marks
 * the unit, the source and the inventory dirty, and isPollutantDirty compares a pollutant hash
 * with the baseline stored after each reload.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutantAir;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.Subject;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionSourcesListEvent;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.Sprinv;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.dao.SprinvDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Панель источников выделения выбранного источника выброса инвентаризации
 * выбросов загрязняющих веществ в атмосферный воздух предприятия.
 * 
 */
public class InventoryEmissionUnitPane extends InventoryChildPanel
		implements DirtyListener, ActionListener, SourcesListSelectedListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Property key under which saveProperties stores the split pane's resize weight and initialize
	 * reads it back.
	 */
	private static final String EMISSION_PANEL_DIVIDER = "EmissionPanel.divider";

	/**
	 * Command strings given to InventoryBaseAction and matched in actionPerformed; the other
	 * commands are written inline in both places.
	 */
	private static final String SELECT_VALUE_ACTION = "select_value";
	private static final String SELECT_UNIT_ACTION = "select_unitinv";

	protected JPanel topPanel = null;

	private JPanel centerPanel = null;

	private JSplitPane jSplitPane = null;

	private JPanel emissionsPanel = null;

	protected EmissionUnitPollutantPanel pollPanel = null;

	private JTableExt emissionsTable;

	private TableModel sourcesModel;

	private ToolBar toolBar;

	private Action addAction;

	private Action delAction;

	private Action selectAction;

	private Action copyAction;

	private Action workModesAction;

	private Action selectUnitAction;

	private Action gasCleaningAction;

	/**
	 * Текущий выбранный источник выделения
	 */
	public EmissionUnit currentEmission;

	private EquipmentsDlg selectDlg;

	private SubjectsDlg selectSubjDlg;

	/**
	 * Rows of the emissions table; EmissionsModel returns this same list, so row indices here and
	 * in the model coincide and every add or remove must be followed by a table refresh.
	 */
	private List<EmissionUnit> list;

	/**
	 * Pollutant filter: when not null, only units that have a pollutant with this code are listed.
	 */
	private PollutantES pollutant;

	private TaskView taskView;

	/**
	 * Признак отображения неиспользуемых источников выделения
	 */
	protected boolean showNotUse;

	/**
	 * Sum of pollutant hashes taken after the last reload; isPollutantDirty compares the current
	 * sum against it.
	 */
	private int storePollHash;

	/**
	 * Создание панели источников выделения
	 * 
	 * @param taskView
	 *            представление задачи
	 * @param inventory
	 *            инвентаризация источников выбросов
	 * @param controller
	 *            контроллер инвентаризации
	 * @param editable
	 *            признак разрешения редактирования
	 * @param pollutant
	 *            загрязняющее вещество, источники выделения которого
	 *            отфильтровываются. Если <tt>null</tt>, то фильтрация не
	 *            осуществляется
	 * 
	 */
	public InventoryEmissionUnitPane(TaskView taskView, Inventory inventory,
			InventoryController controller, boolean editable,
			PollutantES pollutant) {
		super(taskView.getTaskShell(), inventory, controller, editable);
		this.pollutant = pollutant;
		this.taskView = taskView;
		list = new ArrayList<EmissionUnit>();
		showNotUse = false;
		initialize();
	}

	@Override
	public InventoryController getController() {
		// The inherited controller is cast to InventoryController, so the constructor must have
		// been given one.
		return (InventoryController) super.getController();
	}

	@Override
	public void selectEmissionSource(EmissionSourceEvent e) {
		setSource(e.getEmissionSource());
	}

	/**
	 * Forwards the listener to the table and the pollutant panel too, so focus gained inside
	 * either child is also reported.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener(l);
		getEmissionTable().addFocusListener(l);
		getPollPanel().addFocusListener(l);
	}

	/**
	 * Установка источника выброса
	 * 
	 * @param source
	 *            источник выброса
	 */
	@Override
	public void setSource(EmissionSource source) {
		// Single-source mode shows the toolbar; selectEmissionSourcesList hides it for
		// multi-selection.
		multiSelect = false;
		getToolBar().setVisible(true);
		getToolBar().revalidate();
		getToolBar().repaint();
		super.setSource(source);
		list.clear();
		List<Long> filterList = new ArrayList<Long>();
		boolean notExists = true;
		// Filter data comes only from TaskParamsExt whose extra data is a Map; otherwise
		// filterList stays empty and notExists stays true, so no unit is excluded by id.
		if (taskView.getTaskParams() instanceof TaskParamsExt) {
			Map<String, String> extData = null;
			if (((TaskParamsExt) taskView.getTaskParams())
					.getExtData() instanceof Map)
				extData = (Map<String, String>) ((TaskParamsExt) taskView
						.getTaskParams()).getExtData();
			String filter = "";
			if (extData != null) {
				// When FILTEROBJ is not EMISSIONUNIT, filter becomes "!", which strips to an empty
				// exclusion list and so lets every unit through.
				String filterObj = extData.get("FILTEROBJ");
				// Фильтровать задан по объекту
				if ("EMISSIONUNIT".equals(filterObj))
					filter = extData.get("FILTER");
				else
					filter = "!";
				// A leading "!" makes the ids an exclusion list, otherwise an inclusion list; for
				// example "!12;15" hides units 12 and 15, while "12;15" shows only those two. A
				// token that is not a number makes Long.parseLong throw NumberFormatException,
				// which is not caught here.
				if (filter != null && !"".equals(filter)) {
					// Если не существует, то добавлять, если существует, то
					// убирать
					notExists = "!".equals(filter.substring(0, 1));
					if (notExists)
						filter = filter.substring(1);
					StringTokenizer st = new StringTokenizer(filter, ";", false);
					while (st.hasMoreTokens()) {
						String s = st.nextToken();
						filterList.add(Long.parseLong(s));
					}
				}
			}
		}

		// Cleared so that the next selectedChange treats any selected unit as new and pushes it to
		// the pollutant panel.
		currentEmission = null;
		int row = -1;
		if (currentSource != null) {
			// Units are fetched lazily when the source has none loaded; a DaoException is only
			// printed, leaving the source without units and the table empty.
			if (currentSource.getEmissions() == null
					|| currentSource.getEmissions().size() == 0)
				try {
					currentSource.setEmissions(
							getController().getEmissionUnitsList(getInventory(),
									currentSource));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			if (currentSource.getEmissions() != null
					&& currentSource.getEmissions().size() > 0) {
				// Both branches apply the same rules (skip deleted units, attach the source,
				// require in-use unless showNotUse, apply the id filter); the first branch also
				// requires the filter pollutant.
				if (pollutant != null) {
					for (EmissionUnit eu : currentSource.getEmissions()) {
						if (!eu.isDeleted()) {
							if (eu.getPollutant(pollutant.getCode()) != null) {
								eu.setEmissionSource(currentSource);
								if ((eu.isInUse() || showNotUse)
										&& ((notExists
												&& !filterList.contains(
														eu.getId()))
												|| (!notExists && filterList
														.contains(
																eu.getId()))))
									list.add(eu);
							}
						}
					}
				} else {
					for (EmissionUnit eu : currentSource.getEmissions()) {
						if (!eu.isDeleted()) {
							eu.setEmissionSource(currentSource);
							if ((eu.isInUse() || showNotUse)
									&& ((notExists
											&& !filterList.contains(eu.getId()))
											|| (!notExists && filterList
													.contains(eu.getId()))))
								list.add(eu);
						}
					}
				}
				// The first row is selected when any unit passes; otherwise row stays -1.
				if (list.size() > 0)
					row = 0;
			}
			selectedChange();
			// The baseline is taken after the list is rebuilt, so isPollutantDirty reports only
			// changes made since this load.
			storePollHash = calcPollHash();
		} else {
			// With no source the pollutant panel is emptied explicitly, because selectedChange is
			// not called in this branch.
			pollPanel.setSource(null);
			pollPanel.setCurrentUnit(null);
		}
		updateEmissionTable(row);
	}

	/**
	 * Получить список источников выделения
	 * 
	 * @return список источников выделения
	 */
	public List<EmissionUnit> getEmissionUnitList() {
		return list;
	}

	@Override
	public void selectEmissionSourcesList(EmissionSourcesListEvent esList) {
		// Multi-source mode hides the toolbar and applies no id filter, only the pollutant and
		// in-use rules; units from all sources are collected into one list.
		multiSelect = true;
		getToolBar().setVisible(false);
		getToolBar().revalidate();
		getToolBar().repaint();
		emissionSourcesList = esList.getEmissionSourcesList();
		list.clear();
		currentEmission = null;
		int row = -1;
		for (EmissionSource es : emissionSourcesList)
			if (es != null) {
				// Unlike setSource, units are loaded only when the list is null, so a source with
				// an empty loaded list is not queried again.
				if (es.getEmissions() == null)
					try {
						es.setEmissions(getController().getEmissionUnitsList(
								getInventory(), es));
					} catch (DaoException e) {
						e.printStackTrace();
					}
				if (es.getEmissions() != null && es.getEmissions().size() > 0) {
					if (pollutant != null) {
						for (EmissionUnit eu : es.getEmissions()) {
							if (!eu.isDeleted())
								if (eu.getPollutant(pollutant.getCode()) != null) {
									eu.setEmissionSource(es);
									if (eu.isInUse() || showNotUse)
										list.add(eu);
								}
						}
					} else {
						for (EmissionUnit eu : es.getEmissions()) {
							if (!eu.isDeleted()) {
								eu.setEmissionSource(es);
								if (eu.isInUse() || showNotUse)
									list.add(eu);
							}
						}
					}
					if (list.size() > 0)
						row = 0;
				}
			}
		updateEmissionTable(row);
	}

	/**
	 * Keeps the currently selected column (falling back to 0) while moving the selection to the
	 * given row, then refreshes the pollutant panel and the count label.
	 */
	private void updateEmissionTable(int row) {
		int column = getEmissionTable().getSelectedColumn();
		if (column < 0)
			column = 0;
		getEmissionTable().clearSelection();
		getEmissionTable().revalidate();
		getEmissionTable().repaint();
		getEmissionTable().changeSelection(row, column, false, false);
		updateFields();
		updateCountLabel();
	}

	private void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		// The stored weight defaults to 0.3 and is reset to 0.3 when it exceeds 1.0, since resize
		// weights lie between 0 and 1.
		double pos = taskShell.getProperty(EMISSION_PANEL_DIVIDER, 0.3);
		if (pos > 1.0)
			pos = 0.3;
		getJSplitPane().setResizeWeight(pos);
		updateActions();
		updateCountLabel();
		// Baseline for an empty list, taken before any source is set.
		storePollHash = calcPollHash();
	}

	/**
	 * Adds pollHashCode over every pollutant of every listed unit; int overflow simply wraps. For
	 * two units whose pollutants hash to 5 and 7, and 3, the result is 15.
	 */
	private int calcPollHash() {
		int hash = 0;
		for (EmissionUnit eu : getEmissionUnitList())
			for (IPollutantAir poll : eu.getPollutants())
				hash += poll.pollHashCode();
		return hash;
	}

	@Override
	protected void updateCountLabel() {
		if (getCountLabel() != null)
			getCountLabel().setText("Количество источников:  " + list.size());
	}

	@Override
	public void saveProperties() {
		// The weight is written only while the panel is visible.
		if (isVisible())
			taskShell.setProperty(EMISSION_PANEL_DIVIDER,
					getJSplitPane().getResizeWeight() + "");
		super.saveProperties();
	}

	// This method initializes topPanel
	JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
		}
		return topPanel;
	}

	JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.setFloatable(false);
			// Read-only panels get an empty toolbar. Add, copy, delete and import appear only when
			// the period is -1 or the inventory uses yearly source data; picking a value, gas
			// cleaning and work modes appear for any editable panel.
			if (isEditable()) {
				if (getInventory().getPeriod() == -1
						|| getInventory().isYearsSourceData()) {
					toolBar.add(getAddAction());
					toolBar.add(getCopyAction());
					toolBar.add(getDelAction());
				}
				toolBar.add(getSelectAction());
				if (getInventory().getPeriod() == -1
						|| getInventory().isYearsSourceData())
					toolBar.add(getSelectUnitAction());
				toolBar.add(getGasCleaningAction());
				toolBar.addSeparator();
				toolBar.add(getWorkModesAction());
			}
		}
		return toolBar;
	}

	private Action getGasCleaningAction() {
		if (gasCleaningAction == null)
			gasCleaningAction = new InventoryBaseAction("gas_cleaning", this);
		return gasCleaningAction;
	}

	public Action getSelectAction() {
		if (selectAction == null)
			selectAction = new InventoryBaseAction(SELECT_VALUE_ACTION, this);
		return selectAction;
	}

	public Action getSelectUnitAction() {
		if (selectUnitAction == null)
			selectUnitAction = new InventoryBaseAction(SELECT_UNIT_ACTION,
					this);
		return selectUnitAction;
	}

	/**
	 * Returns null when nothing is selected or the selected index is outside the list.
	 */
	EmissionUnit getSelectedUnit() {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0 && row < list.size())
			return list.get(row);
		else
			return null;
	}

	/**
	 * Uses the selected column: the name column opens the equipment dialog and the subject column
	 * opens the subject dialog; only the first chosen item is applied. Cancelling, an empty choice
	 * or any other column returns without marking anything dirty.
	 */
	protected void selectFromQualifiers() throws WeldalinException {
		int row;
		EmissionUnit e;
		row = getEmissionTable().getSelectedRow();
		if (row >= 0) {
			e = list.get(row);
			int col = getEmissionTable().getSelectedColumn();
			switch (col) {
			case COLUMN_NAME:
				List<Equipment> equipments = selectEquipments();
				if (equipments != null && equipments.size() > 0) {
					Equipment equipment = equipments.get(0);
					e.setDirty();
					e.setEquipment(equipment);
				} else
					return;
				break;
			case COLUMN_SUBJECT:
				List<Subject> subjects = selectSubjects();
				if (subjects != null && subjects.size() > 0) {
					Subject subject = subjects.get(0);
					e.setDirty();
					e.setSubject(subject);
				} else
					return;
				break;
			default:
				return;
			}
			getSource().setDirty();
			getInventory().setDirty();
			updateEmissionTable(row);
		}
	}

	private List<Equipment> selectEquipments() throws WeldalinException {
		// The dialog is built once, with the equipment list fetched at that time, and reused for
		// later calls. The owner is the enclosing Frame, or otherwise is cast to Dialog.
		if (selectDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame)
				selectDlg = new EquipmentsDlg((Frame) w,
						getController()
								.getEquipmentList(getInventory().getNuCode()),
						getInventory().getNuCode(), getController());
			else
				selectDlg = new EquipmentsDlg((Dialog) w,
						getController()
								.getEquipmentList(getInventory().getNuCode()),
						getInventory().getNuCode(), getController());
		}
		selectDlg.setVisible(true);
		if (selectDlg.isOk())
			return selectDlg.getSelectedList();
		else
			return null;
	}

	/**
	 * Asks the task shell for record ids, using the current unit's number as a hint, and builds
	 * one new unit per id found. Ids are split on whitespace, and ids for which getSprinv returns
	 * null are skipped.
	 */
	private void selectUnit() throws WeldalinException {
		Window w = SwingUtilities.getWindowAncestor(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String nuCode = getInventory().getNuCode();
			String s = taskShell.showSprPr(nuCode,
					currentEmission != null ? currentEmission.getNumber() : "");
			if (s != null && s.length() > 0) {
				SprinvDAO dao = new SprinvDAO();
				StringTokenizer st = new StringTokenizer(s);
				while (st.hasMoreTokens()) {
					String id = st.nextToken();
					Sprinv sprinv = dao.getSprinv(nuCode, id);
					if (sprinv != null) {
						// Values are copied straight from the record; each reference (equipment,
						// subject, fabricating, processing) is looked up only when its key is
						// positive or non-empty, so other fields stay at their defaults.
						EmissionUnit e = new EmissionUnitDetails();
						e.setDays(sprinv.getVrg());
						e.setHours(sprinv.getVrs());
						e.setNumber(sprinv.getIn());
						if (sprinv.getKob() > 0) {
							Equipment equipment = getController()
									.getEquipmentController().find(nuCode,
											sprinv.getKob());
							e.setEquipment(equipment);
						}
						if (sprinv.getKobj() > 0)
							e.setSubject(getController().getSubjectController()
									.find(nuCode, sprinv.getKobj()));
						if (sprinv.getKp() != null
								&& sprinv.getKp().length() > 0)
							e.setFabricating(
									getController().getFabricatingController()
											.find(sprinv.getKp()));
						if (sprinv.getKtp() > 0)
							e.setProcessing(getController()
									.getProcessingController()
									.find(sprinv.getKtp()));
						getSource().addEmission(e);
						list.add(e);
					}
				}
				// The inventory is marked dirty and the last row is selected even if no id
				// produced a unit.
				getInventory().setDirty();
				int row = list.size() - 1;
				updateEmissionTable(row);
			}
		} catch (DaoException e) {
			// DAO and service lookup failures are wrapped for actionPerformed, which shows them to
			// the user.
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} finally {
			// Runs on success and on failure: restores the cursor and brings the owning window
			// back to the front with focus.
			setCursor(Cursor.getDefaultCursor());
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}

	private List<Subject> selectSubjects() throws WeldalinException {
		// Same one-time caching as the equipment dialog: the subject list is fetched once, when
		// the dialog is first built.
		if (selectSubjDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame)
				selectSubjDlg = new SubjectsDlg((Frame) w,
						getController().getSubjectList(getInventory()
								.getNuCode()));
			else
				selectSubjDlg = new SubjectsDlg((Dialog) w,
						getController().getSubjectList(getInventory()
								.getNuCode()));
		}
		selectSubjDlg.setVisible(true);
		if (selectSubjDlg.isOk())
			return selectSubjDlg.getSelectedList();
		else
			return null;
	}

	public Action getAddAction() {
		if (addAction == null)
			addAction = new InventoryBaseAction("add_emission", this);
		return addAction;
	}

	public Action getDelAction() {
		if (delAction == null)
			delAction = new InventoryBaseAction("del_emission", this);
		return delAction;
	}

	public Action getCopyAction() {
		if (copyAction == null)
			copyAction = new InventoryBaseAction("copy_emission", this);
		return copyAction;
	}

	public Action getWorkModesAction() {
		if (workModesAction == null)
			workModesAction = new InventoryBaseAction("workmode", this);
		return workModesAction;
	}

	/**
	 * Work modes are fetched lazily for the unit id and the inventory period; a load failure is
	 * shown to the user and no dialog opens.
	 */
	protected void showWorkModes() throws WeldalinException {
		EmissionUnit eu = getSelectedUnit();
		if (eu == null)
			return;
		if (eu.getWorkModes() == null) {
			try {
				eu.setWorkModes(getController().getWorkModes(
						getInventory().getNuCode(), eu.getId(),
						getInventory().getPeriod()));
			} catch (DaoException e) {
				showError(e);
				return;
			}
		}
		WorkModePanel wp = new WorkModePanel(taskView, getController(),
				getInventory(), getSource(), eu);
		Window owner = SwingUtilities.getWindowAncestor(
				InventoryEmissionUnitPane.this);
		JViewDialog dlg;
		if (owner instanceof Dialog)
			dlg = new JViewDialog((Dialog) owner, wp);
		else
			dlg = new JViewDialog((Frame) owner, wp);
		dlg.setVisible(true);
		// After the dialog's setVisible returns, the user is offered to replace the unit's
		// emissions when the work-mode panel changed pollutants.
		if (wp.isPollutantDirty())
			sumPollutantsFromWorkModes(eu);
	}

	/**
	 * The gas-cleaning list is loaded on first use; a DaoException propagates to actionPerformed,
	 * and the finally block restores the cursor in either case.
	 */
	private void showGasCleaning() throws DaoException {
		EmissionUnit eu = getSelectedUnit();
		if (eu == null)
			return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (eu.getGasCleaningList() == null)
				eu.setGasCleaningList(getController().getUnitGasCleaningList(
						getInventory().getNuCode(), eu.getId()));
			UnitCleaningPanel wp = new UnitCleaningPanel(taskView,
					getController(), getInventory(), getSource(), eu);
			Window owner = SwingUtilities.getWindowAncestor(
					InventoryEmissionUnitPane.this);
			JViewDialog dlg;
			if (owner instanceof Dialog)
				dlg = new JViewDialog((Dialog) owner, wp);
			else
				dlg = new JViewDialog((Frame) owner, wp);
			dlg.setVisible(true);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Only a Yes answer recalculates the unit's pollutants from its work modes, refreshes the
	 * pollutant panel and flags the pollutant state as changed.
	 */
	private void sumPollutantsFromWorkModes(EmissionUnit unit) {
		if (JOptionPane.showConfirmDialog(this,
				"Заменить выбросы по источнику выделения " + unit
						+ " на \n выбросы по режимам работы?",
				"Внимание",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			unit.pollutantsFromWorkModes();
			getPollPanel().update();
			pollutantDirty = true;
		}
	}

	/**
	 * Removes the selected unit from both the list and the source, then selects the previous row.
	 * With 3 rows, deleting row 2 selects row 1; deleting the only row leaves row 0 past the end,
	 * so row becomes -1.
	 */
	protected void delEmission() {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0) {
			EmissionUnit eu = list.remove(row);
			getSource().deleteEmission(eu);
			getInventory().setDirty();
			// Removing a unit that had pollutants changes the totals, hence the flag.
			if (eu.getPollutants().size() > 0)
				pollutantDirty = true;
			if (row > 0)
				row--;
			if (row >= list.size())
				row = list.size() - 1;
			updateEmissionTable(row);
			getEmissionTable().requestFocus();
		}
	}

	/**
	 * The new unit is appended to both the source and the list and selected as the last row; its
	 * pollutants stay unset until updateFields loads them.
	 */
	void addEmission() {
		EmissionUnit e = new EmissionUnitDetails();
		getSource().addEmission(e);
		list.add(e);
		getInventory().setDirty();
		int row = list.size() - 1;
		updateEmissionTable(row);
	}

	void copyEmission() {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0) {
			EmissionUnit old = list.get(row);
			EmissionUnit e = old.clone();
			// An id of 0 marks the clone as a new unit. A methodics-based unit also has its
			// methodics copied under a new id. If that copy fails, the error is shown and the
			// unit is not copied.
			e.setId(0L);
			if (old.getCalcKind() == CalcKind.methodics) {
				try {
					e.setMethodicsId(getController().getEmissionSourcesDAO()
							.getEmissionUnitController()
							.cloneMethodics(currentSource.getNatureUser()
									.getId(), currentSource.getNumber(), old,
									e));
				} catch (DaoException ex) {
					showError(ex);
					return;
				}
			}
			// The clone is appended at the end and selected; the pollutant flag is raised only if
			// the clone carries pollutants.
			getSource().addEmission(e);
			list.add(e);
			getInventory().setDirty();
			if (e.getPollutants().size() > 0)
				pollutantDirty = true;
			row = list.size() - 1;
			updateEmissionTable(row);
		}
	}

	/**
	 * Delete, copy and work modes need a selected unit; picking a value additionally needs the
	 * name or subject column. The pollutant panel's actions are refreshed even for read-only
	 * panels.
	 */
	private void updateActions() {
		EmissionUnit eu = getSelectedUnit();
		if (isEditable()) {
			getDelAction().setEnabled(eu != null);
			getCopyAction().setEnabled(eu != null);
			getWorkModesAction().setEnabled(eu != null);
			int col = getEmissionTable().getSelectedColumn();
			getSelectAction().setEnabled(
					eu != null && (col == COLUMN_NAME || col == COLUMN_SUBJECT));
		}
		pollPanel.updateActions();
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			jSplitPane.setTopComponent(getEmissionsPanel());
			jSplitPane.setBottomComponent(getPollPanel());
		}
		return jSplitPane;
	}

	private JPanel getEmissionsPanel() {
		if (emissionsPanel == null) {
			emissionsPanel = new JPanel();
			emissionsPanel.setLayout(new BorderLayout());
			emissionsPanel.add(new ScrollPane(getEmissionTable()),
					BorderLayout.CENTER);
		}
		return emissionsPanel;
	}

	// This method initializes emissionsTable
	JTable getEmissionTable() {
		if (emissionsTable == null) {
			// The subclass repaints after the cell editor is removed, so the table is redrawn once
			// editing ends.
			emissionsTable = new JSortedTable(getSourcesModel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void removeEditor() {
					super.removeEditor();
					repaint();
				}
			};
			emissionsTable.setColumnToolTips(COLUMN_HITS);
			emissionsTable.setColumnWidths(COLUMN_WIDTHS, true, false, false);
			emissionsTable.setColumnSelectionAllowed(true);
			if (isEditable()) {
				// Обработчики модели
				emissionsTable
						.addKeyListener((KeyListener) getSourcesModel());
				emissionsTable.getSelectionModel()
						.addListSelectionListener((ListSelectionListener)
								getSourcesModel());
				// Действия
				emissionsTable.addAction(getAddAction());
				emissionsTable.addAction(getDelAction());
				// Редакторы и раздактирование
				emissionsTable.setDefaultEditor(Equipment.class,
						new ComboBoxCellEditor(
								getController().getEquipmentList(
										getInventory().getNuCode()),
								false));
				emissionsTable.setDefaultEditor(Subject.class,
						new ComboBoxCellEditor(getController()
								.getSubjectList(getInventory().getNuCode()),
								false));
				emissionsTable.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						// Ctrl+Space opens the cell editor for the current cell and consumes the
						// key event.
						if (e.getKeyCode() == KeyEvent.VK_SPACE
								&& ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
							e.consume();
							emissionsTable.showEditor();
						}
					}
				});
			}
			// Every row selection change goes through selectedChange, which ignores reselection of
			// the same unit.
			emissionsTable.getSelectionModel()
					.addListSelectionListener(new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							selectedChange();
						}
					});
			// Column selection changes only re-evaluate the select-value action, because it
			// depends on which column is selected.
			emissionsTable.getColumnModel().getSelectionModel()
					.addListSelectionListener(new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							int row = emissionsTable.getSelectedRow();
							int col = emissionsTable.getSelectedColumn();
							getSelectAction().setEnabled(row >= 0
									&& (col == COLUMN_NAME
											|| col == COLUMN_SUBJECT));
						}

					});
		}
		return emissionsTable;
	}

	/**
	 * Pollutants of the current unit are loaded on first display for the inventory's code, period
	 * and unit id; the controller must then be an InventoryControllerBean for the control period
	 * update. Load errors are shown and the panel is refreshed anyway.
	 */
	protected void updateFields() {
		if (currentEmission != null
				&& currentEmission.getPollutants() == null
				&& getController() != null) {
			try {
				currentEmission
						.setPollutants(getController().getPollutantEmissList(
								getInventory().getNuCode(),
								getInventory().getPeriod(),
								currentEmission.getId()));
				((InventoryControllerBean) getController())
						.updateControlPeriod(getInventory());
			} catch (DaoException e) {
				showError(e);
			}
		}
		pollPanel.update();
	}

	private TableModel getSourcesModel() {
		if (sourcesModel == null)
			sourcesModel = new EmissionsModel();
		return sourcesModel;
	}

	private EmissionUnitPollutantPanel getPollPanel() {
		if (pollPanel == null) {
			// Created with the source current at construction; selectedChange later switches it to
			// the selected unit's own source.
			pollPanel = new EmissionUnitPollutantPanel(taskView,
					getController(), getInventory(), getSource(), isEditable());
			pollPanel.addDirtyListener(this);
		}
		return pollPanel;
	}

	JMenu getMethodicsMenu() {
		return getPollPanel().getMethodicsMenu();
	}

	/**
	 * Entries line up with the COLUMN_ indices below; all three arrays have COLUMNS_COUNT (11)
	 * entries.
	 */
	private final int[] COLUMN_WIDTHS = new int[] { -1, -1, -1, 250, -1, 250,
			250, -1, -1, -1, -1 };

	private final String[] COLUMN_NAMES = new String[] { "Одновр.", "Использ.",
			"Инвент.№", "Источник выделения", "кол-во", "Объект",
			"Метод расчета", "Время, ч/сут", "Время, сут/год", "Код ИТС",
			"Код оборудования" };

	private final String[] COLUMN_HITS = new String[] {
			"Одновременность работы",
			"Признак использования источника выделения для определения выброса",
			"Инвентарный номер источника выделения",
			"Наименование, марка источника выделения",
			"Количество источников отдельных источников выделения под одним номером",
			"Наименование объекта",
			"Метод расчет или использованная методика",
			"Время работы источника выделения, ч/сутки",
			"Время работы источника выделения, сут/год", "Код ИТС",
			"Код оборудования по Распоряжению Правительства РФ от 20.06.2017 № 1299-p" };

	// Индикатор для обновления состояния загрязняющих веществ
	private boolean pollutantDirty;

	/**
	 * Sources selected in multi-source mode, replaced on each selectEmissionSourcesList call.
	 */
	private List<EmissionSource> emissionSourcesList;

	/**
	 * Column indices shared by the model, the column arrays and the selection checks; reordering
	 * one requires reordering the arrays too.
	 */
	private final static int COLUMN_SIMUL = 0;
	private final static int COLUMN_INUSE = 1;
	private final static int COLUMN_NUMBER = 2;
	private final static int COLUMN_NAME = 3;
	private final static int COLUMN_COUNT = 4;
	private final static int COLUMN_SUBJECT = 5;
	private final static int COLUMN_METHODIC = 6;
	private final static int COLUMN_HOURS = 7;
	private final static int COLUMN_DAYS = 8;
	private final static int COLUMN_ITS = 9;
	private final static int COLUMN_KODEQ = 10;
	private final static int COLUMNS_COUNT = 11;

	/**
	 * Реализация TableModel для списка источников выделения
	 * 
	 */
	private class EmissionsModel extends AbstractSortedModel<EmissionUnit> {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public List<EmissionUnit> getList() {
			// Returns the panel's own list rather than a copy, so the model always shows what the
			// panel holds.
			return list;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A null entry yields null in every column.
			EmissionUnit ss = getList().get(rowIndex);
			if (ss != null)
				switch (columnIndex) {
				case COLUMN_SIMUL:
					return ss.isSimultaneity();
				case COLUMN_INUSE:
					return ss.isInUse();
				case COLUMN_NUMBER:
					return ss.getNumber();
				case COLUMN_NAME:
					return ss.getEquipment();
				case COLUMN_COUNT:
					return ss.getCount();
				case COLUMN_SUBJECT:
					return ss.getSubject();
				case COLUMN_METHODIC:
					// For a source flagged by isKHA the methodics column shows a fixed text
					// instead of the unit's methodics name.
					if (ss.getEmissionSource().isKHA())
						return "Качественный химический анализ в источнике выброса";
					else
						return ss.getMethodicsName();
				case COLUMN_HOURS:
					return ss.getHours();
				case COLUMN_DAYS:
					return ss.getDays();
				case COLUMN_ITS:
					return ss.getIts();
				case COLUMN_KODEQ:
					return ss.getEqipCode();
				}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The class chosen here selects the renderer and editor: Boolean columns render as
			// check boxes, and Equipment and Subject use the combo editors installed in
			// getEmissionTable.
			switch (columnIndex) {
			case COLUMN_SIMUL:
			case COLUMN_INUSE:
				return Boolean.class;
			case COLUMN_NAME:
				return Equipment.class;
			case COLUMN_COUNT:
			case COLUMN_DAYS:
				return Integer.class;
			case COLUMN_SUBJECT:
				return Subject.class;
			case COLUMN_HOURS:
				return Double.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// A cell is editable only in an editable panel and outside the methodics, ITS and
			// equipment code columns.
			if (isEditable())
				if (editColumn(columnIndex))
					return true;
				else
					return false;
			return false;
		}

		private boolean editColumn(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_METHODIC:
			case COLUMN_ITS:
			case COLUMN_KODEQ:
				return false;
			default:
				return true;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			EmissionUnit e = getList().get(rowIndex);
			// Обработка последней строки добавления
			if (e == null && rowIndex == getNewRow()) {
				// Создаем и добавляем
				e = new EmissionUnitDetails();
				getSource().addEmission(e);
				list.remove(rowIndex);
				list.add(rowIndex, e);
				resetNewRow();
				selectedChange();
			}
			if (e != null) {
				switch (columnIndex) {
				// Simultaneity, in-use and count changes affect the emission totals, so they raise
				// pollutantDirty; the count change also repaints the pollutant panel.
				case COLUMN_SIMUL:
					e.setSimultaneity((Boolean) aValue);
					pollutantDirty = true;
					break;
				case COLUMN_INUSE:
					e.setInUse((Boolean) aValue);
					pollutantDirty = true;
					break;
				case COLUMN_NUMBER:
					e.setNumber((String) aValue);
					break;
				case COLUMN_NAME:
					e.setEquipment((Equipment) aValue);
					break;
				case COLUMN_COUNT:
					e.setCount((Integer) aValue);
					getPollPanel().repaint();
					pollutantDirty = true;
					break;
				case COLUMN_SUBJECT:
					e.setSubject((Subject) aValue);
					break;
				case COLUMN_HOURS:
					e.setHours((Double) aValue);
					break;
				case COLUMN_DAYS:
					e.setDays((Integer) aValue);
					break;
				}
				// Any edited cell marks the unit, its source and the inventory dirty, then
				// re-evaluates the actions.
				e.setDirty();
				getSource().setDirty();
				getInventory().setDirty();
				updateActions();
				getEmissionTable().repaint();
			}
		}

		protected JTable getTable() {
			return emissionsTable;
		}
	}

	/**
	 * Reacts only when the selection moves to a different, non-null unit: the pollutant panel is
	 * pointed at that unit's own source and at the unit, which matters in multi-source mode where
	 * units come from several sources.
	 */
	private void selectedChange() {
		EmissionUnit old = currentEmission;
		currentEmission = getSelectedUnit();
		if (old != currentEmission && currentEmission != null) {
			pollPanel.setSource(currentEmission.getEmissionSource());
			pollPanel.setCurrentUnit(currentEmission);
			updateFields();
			updateActions();
		}
	}

	public JTable getPollTable() {
		return pollPanel.getPollTable();
	}

	/**
	 * Dirty events from the pollutant panel are propagated to the inventory, the source and the
	 * selected unit; clean events are ignored.
	 */
	@Override
	public void changeDirty(DirtyEvent e) {
		if (e.getDirty()) {
			getInventory().setDirty();
			getSource().setDirty();
			getSelectedUnit().setDirty();
		}
	}

	/**
	 * True when the flag was raised or the current pollutant hash sum differs from the baseline
	 * stored after the last reload.
	 */
	public boolean isPollutantDirty() {
		int pollHash = calcPollHash();
		if (pollutantDirty || storePollHash != pollHash)
			return true;
		else
			return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Add, delete and copy run only for a negative inventory period, and delete also needs the
		// user's confirmation.
		if ("add_emission".equals(e.getActionCommand())) {
			if (getInventory().getPeriod() < 0)
				addEmission();
		} else if ("del_emission".equals(e.getActionCommand())) {
			if (getInventory().getPeriod() < 0) {
				if (JOptionPane.showConfirmDialog(this,
						"Удалить источник ?", "Удаление",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					delEmission();
			}
		} else if ("copy_emission".equals(e.getActionCommand())) {
			if (getInventory().getPeriod() < 0)
				copyEmission();
		} else if (SELECT_VALUE_ACTION.equals(e.getActionCommand()))
			try {
				selectFromQualifiers();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		else if (SELECT_UNIT_ACTION.equals(e.getActionCommand()))
			try {
				selectUnit();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		else if ("workmode".equals(e.getActionCommand()))
			try {
				showWorkModes();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		else if ("gas_cleaning".equals(e.getActionCommand()))
			try {
				showGasCleaning();
			} catch (DaoException e1) {
				showError(e1);
			}
	}

	public boolean isShowNotUse() {
		return showNotUse;
	}

	/**
	 * Only stores the flag; it takes effect at the next setSource or selectEmissionSourcesList
	 * call.
	 */
	public void setShowNotUse(boolean showNotUse) {
		this.showNotUse = showNotUse;
	}
}
