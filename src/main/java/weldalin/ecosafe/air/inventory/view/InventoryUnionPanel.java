/*
 * Swing panel for editing the emission inventory of a group of nature users, where a tree of
 * enterprises sits beside the sources table. The displayed inventory is a union whose select
 * controller holds one inventory per enterprise code and tracks flags for which codes are
 * selected, which have data and which have been loaded. Picking a tree node asks whether to save,
 * then loads that enterprise's data and rebuilds the union view. Copy operations temporarily swap
 * a child inventory in as the displayed one so the inherited copy code writes into it, then
 * restore the union and the selected code. Saving sends every dirty child inventory through the
 * list DAO, using the parameters captured when the data was loaded. In project-year mode, sources
 * can also be dragged from the table onto a tree node to move them to another enterprise.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.DirtyMarker;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionSelectEvent;
import weldalin.common.RegionSelectionListener;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.exchange.ImportKind;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.ProgressWindow;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.InventoryUnionDetails;
import weldalin.ecosafe.air.inventory.InventoryUnionS;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.PaymentDeclTask;
import weldalin.ecosafe.air.payment.PaymentPNGDeclTask;
import weldalin.ecosafe.air.payment.view.PaymentDeclTaskPanel;
import weldalin.ecosafe.air.permission.view.PermissionUnionListPanel;
import weldalin.ecosafe.air.reports.NegativImpact;
import weldalin.ecosafe.flambeau.view.PaymentPNGDeclPanel;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NuBaseNode;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;
import weldalin.ecosafe.natureuser.client.view.SelectNUDialog;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Панель инвентаризации выбросов объединения предприятий
 */
public class InventoryUnionPanel extends InventoryPanel implements
		DirtyListener, DropTargetListener, RegionSelectionListener {

	private static final long serialVersionUID = -5395329984131939349L;
	/** результат canSave: данные сохранены или не изменялись */
	public static final int OK = 0;
	/** результат canSave: изменения не сохранены */
	public static final int NO = 1;
	/** отмена */
	public static final int CANCEL = 2;
	/** Одиночный выбор */
	public static final int VM_SINGLE = 0;
	/** Все */
	public static final int VM_CHILDS = 1;
	/** Выбранные */
	public static final int VM_SELECTED = 2;
	/** Логгер */
	private final static Logger log = LoggerFactory
			.getLogger(InventoryUnionPanel.class);
	/** Путь к шаблонам */
	private static final String TEMPLATE_PATH = "/weldalin/ecosafe/air/inventory/template/";
	/** Режим работы дерева */
	private static final int treeModel = 1;
	/** панель дерева природопользователей и регионов */
	private NuControlPane nuTreePane;
	private ZelukCBPane zelukPane;
	/** панель, содержащая дерево природопользователей */
	private JPanel nuTreePanel;
	/** выбранный природопользователь */
	private String selectedNuCode;
	/** признак изменения */
	private boolean dirty;
	/** Признак суммирования данных */
	private JCheckBoxMenuItem sumMenuItem;
	/**
	 * Контроллер природопользователей
	 */
	private NatureUserController natureUserController;
	/**
	 * Drop target registered on the enterprise tree, and also set on this panel, only in
	 * project-year mode; drops arrive in drop().
	 */
	private DropTarget dt;
	/**
	 * Drag source whose gesture recognizer lets a row of the sources table be dragged as a
	 * SourceTransferable.
	 */
	private DragSource ds;
	/**
	 * Copy of the task parameters taken when the inventory is loaded or supplied. save() and
	 * canClose() pass it to the list DAO, so writes use the parameters the data was loaded with,
	 * even after reloadInventory_task replaces params.
	 */
	private TaskParams storeParams;
	/**
	 * True when the task's nature user has no child enterprises, or when that check failed. In
	 * that case getLeftPanel() returns no tree, and the constructor preselects the single code.
	 */
	private boolean singleNu;
	/**
	 * Dialog panel built anew on each copyInvFormOtherNu call; its chosen enterprise supplies the
	 * replacement sources.
	 */
	private SelectInventoryNuPanel selectNuPanel;
	private SelectNUDialog selectNuDialog;
	/**
	 * Result of the background reload. The runnable in reloadInventory(TaskParams, boolean) writes
	 * it and the method then returns it.
	 */
	private boolean loadResult;
	static ProgressMonitor pbar;
	/**
	 * Static, so it is shared by every panel instance; each Update run advances it by 2 and shows
	 * it as a percentage.
	 */
	static int counter = 0;

	/**
	 * Создание панели спиcка инвентаризаций
	 * 
	 * @param task
	 *            список
	 * @param controller
	 *            контроллер
	 * @param inventory
	 *            инвентаризация
	 * @throws DaoException
	 */
	public InventoryUnionPanel(TaskView task, InventoryController controller,
			Inventory inventory) throws DaoException {
		// The superclass sets up params from the task, and the code below reads and may replace
		// it.
		super(task);
		this.controller = controller;
		// The selection starts at the task's own nature user, so the union root is the selected
		// node at first.
		this.selectedNuCode = params.getNuCode();
		// стандартное значение года и периода для проекта
		if (inventory == null) {
			// With no inventory supplied, a zero period is replaced by -1 before loading. Period
			// -1 is the value the copy code passes for the base period.
			if (params.getPeriod() == 0)
				params = new TaskParams(params.getRegionCode(), params.getYear(),-1,  params.getNuCode());
			setInventory(loadInventory());
		} else if (inventory.getYear() == 0) {
			// A project inventory (year 0) is always reloaded for year 0 and period -1 rather than
			// used as given.
			params = new TaskParams(params.getRegionCode(), 0, -1, params.getNuCode());
			setInventory(loadInventory());
		} else {
			// loadInventory is skipped on this branch, so the parameter snapshot used by save and
			// close is taken here instead.
			storeParams = (TaskParams) params.clone();
			setInventory(inventory);
		}
		// singleNu asks the nature-user controller whether the task's code has children. An empty
		// or null code means no single enterprise.
		try {
			if ( params.getNuCode() !=  null && !"".equals(params.getNuCode()))
				singleNu = !getController().getNatureUserController().isExistsChilds(getNatureUser().getId());
			else
				singleNu = false;
		} catch (WeldalinException | ServiceLocatorException e2) {
			e2.printStackTrace();
			// If the child check fails, the panel falls back to single-enterprise mode, which
			// hides the tree.
			singleNu = true;
		}
		// In single mode the only code is marked selected. The union's dirty flag is then reset so
		// that this automatic selection does not count as an unsaved edit.
		if (singleNu) {
			getUnionInventory().getSelectController().setSelected(
					params.getNuCode(), true);
			getUnionInventory().resetDirty();
		}
		initialize();
		update();
		getServiceMenu().addSeparator();
		getServiceMenu().add(getSumMenuItem());
		// The one-argument reloadInventory runs reloadInventory_task directly, on the calling
		// thread, without a progress window. It must come after initialize() because it refreshes
		// panels that initialize() adds.
		reloadInventory(params);
		// Drag and drop is wired last because it needs both the tree pane and the sources table to
		// exist.
		addMouseListenerItem();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.ecosafe.air.inventory.view.InventoryPanel#initialize()
	 */
	protected void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getSplitPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		add(getTopPanel(), BorderLayout.NORTH);
	}

	/**
	 * Chooses which source row to show first. Extended task params may carry the source number
	 * either as a Long or as a Map entry "POS" holding a string. For example, POS "12" gives
	 * getSource(12), and the row shown is that source's index in the list. An unknown number
	 * leaves row 0. With no sources at all, only the region box is adjusted.
	 */
	protected void update() {
		if (getInventory().getSources().size() > 0) {
			int index = 0;
			// выделение источника выброса по умолчанию
			if ((Object) getTaskView().getTaskParams() instanceof TaskParamsExt) {
				TaskParamsExt tp = (TaskParamsExt) (Object) getTaskView()
						.getTaskParams();
				Object extData = tp.getExtData();
				EmissionSource cs = null;
				if (extData instanceof Long) {
					Long numSourceL = ((Long) tp.getExtData());
					if (numSourceL == null)
						numSourceL = new Long(0);
					// The Long is converted through its decimal string, so a number beyond the int
					// range makes Integer.parseInt throw NumberFormatException.
					int numSource = Integer.parseInt(numSourceL.toString());
					cs = getInventory().getSource(numSource);
				}
				if (extData instanceof Map) {
					String pos = ((String) ((Map) extData).get("POS"));
					int numSource = 0;
					try {
						if (pos != null) {
							numSource = Integer.parseInt(pos.toString());
						}
					} catch (NumberFormatException e) {
						numSource = 0;
					}
					cs = getInventory().getSource(numSource);
				}
				// If no source has the requested number, cs stays null and the first row is kept.
				if (cs != null)
					index = getInventory().getSources().indexOf(cs);
			}
			getSourcesPanel().update(index);
		} else
			// источников нет - настраиваем выбор региона
			adjustRegion(getRegionBox());
	}

	/**
	 * Создание панели спиcка инвентаризаций
	 * 
	 * @param task
	 *            список
	 * @param controller
	 *            контроллер
	 * @param inventory
	 *            инвентаризация
	 * @param isShellLink
	 *            признак использовать ли ссылку на таск от приложения
	 * @throws DaoException
	 */
	public InventoryUnionPanel(TaskView task, InventoryController controller,
			Inventory inventory, boolean isShellLink) throws DaoException {
		// Builds the panel exactly as the three-argument constructor does, then records whether
		// the application's shell link is used.
		this(task, controller, inventory);
		setShellLink(isShellLink);

	}

	/**
	 * Возвращает инвентаризацию с типом UnionInventory или null
	 */
	public InventoryUnionDetails getUnionInventory() {

		// Returns the union only while it is the displayed inventory. The copy methods swap a
		// child inventory in temporarily, which is why copyToPeriod checks this result for null
		// before reloading.
		if (getInventory() instanceof InventoryUnionS)
			return (InventoryUnionDetails) getInventory();

		return null;
	}

	/**
	 * Adds the control-schedule item to the inherited print menu and returns that same menu.
	 */
	protected JMenu getPrintMenu() {
		super.getPrintMenu().add(createPrintControlsItem());
		return super.getPrintMenu();
	}

	private JMenuItem createPrintControlsItem() {
		JMenuItem item = new JMenuItem(
				"План-график контроля за соблюдением нормативов выбросов на источниках выброса расчетными методами");
		// The action command is handed to this panel's actionPerformed, which passes it to the
		// superclass and then schedules an Update.
		item.setActionCommand("printControls");
		item.addActionListener(this);
		return item;
	}

	/**
	 * Only a project-year panel (year 0) gets drag and drop. For other years, dt and ds stay null.
	 */
	private void addMouseListenerItem() {
		if (params.getYear() == 0) {
			dt = new DropTarget(getNuRegTreePane().getNuTreePane(), this);
			ds = new DragSource();
			ds.createDefaultDragGestureRecognizer(getSourcesPanel()
					.getSourcesTable(), DnDConstants.ACTION_MOVE,
					new DragGestureListener() {

						public void dragGestureRecognized(DragGestureEvent dge) {
							// A drag starts only when a row is selected. The row index is used
							// directly as an index into the inventory's source list, so table
							// order must match list order.
							if (getSourcesPanel().getSourcesTable()
									.getSelectedRow() != -1) {
								EmissionSource item = getInventory()
										.getSources().get(
												getSourcesPanel()
														.getSourcesTable()
														.getSelectedRow());
								dge.startDrag(null, new SourceTransferable(
										item));
							}
						}
					});

			setDropTarget(dt);
		}
	}

	/**
	 * Looks the controller up through the service locator once and caches it for all later calls.
	 */
	public NatureUserController getNatureUserController()
			throws ServiceLocatorException {
		if (natureUserController == null) {
			natureUserController = (NatureUserController) ServiceLocatorFactory
					.getLocator().getService(
							NatureUserController.class.getName());
		}
		return natureUserController;
	}

	/**
	 * Builds a new union inventory for the current params and snapshots params into storeParams.
	 * It then loads the select controller inside ProgessTask. For the project year, the period
	 * argument is the shell's calendar year, the same convention used by setSelectedNuCode,
	 * reloadInventory_task and drop. Without a controller it returns null. The wait cursor is
	 * restored in every case.
	 */
	protected InventoryUnionS loadInventory() throws DaoException {
		InventoryUnionS inv = null;
		setCursor(java.awt.Cursor
				.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			if (getController() != null) {
				final InventoryUnionS newInv = new InventoryUnionDetails(params
						.getYear(), params.getPeriod(), params.getNuCode(),
						params.getRegionCode());
				storeParams = (TaskParams) params.clone();
				int period;
				if (params.getYear() == 0)
					period = getTaskView().getTaskShell().getTaskParams()
							.getYear();
				else
					period = params.getPeriod();
				Runnable run = new Runnable() {
					public void run() {
						SelectController controller = getController()
								.loadSelectController(params.getYear(), period,
										params.getNuCode(),
										params.getRegionCode());
						newInv.setSelectController(controller);
					}
				};
				ProgessTask("Загрузка данных", run);
				inv = newInv;
			}
		} finally {
			setCursor(java.awt.Cursor.getDefaultCursor());
		}

		return inv;
	}

	/**
	 * текущий код предприятия
	 * 
	 * @return
	 */
	protected String getCurrentNuCode() {
		// An empty selected code falls back to the task's nature user.
		if ("".equals(selectedNuCode))
			return getTaskView().getTaskParams().getNuCode();
		else
			return selectedNuCode;
	}

	/**
	 * Copies sources from a period the user picks into the current period. When the union root is
	 * selected, the copy runs for every base-selected enterprise; otherwise only for the selected
	 * one. Each enterprise's inventory is swapped in as the displayed inventory, because
	 * copyToPeriod reads getInventory() and getNuCode().
	 */
	@Override
	protected void copyFromSelectPeriod(boolean zeroEmission,
			boolean selectSource) throws WeldalinException {
		if ("".equals(selectedNuCode))
			return;
		// The selection and the union inventory are saved so that the finally block can restore
		// both after the loop reassigns them.
		String storeSelectNuCode = selectedNuCode;
		List<String> nuCodes = new ArrayList<String>();
		Inventory uInventory = getInventory();
		int res = 0;
		try {
			if (params.getNuCode().equals(selectedNuCode)) {
				for (String nuCode : getUnionInventory()
						.getSelectController().getBaseSelectCodeList())
					nuCodes.add(nuCode);
			} else
				nuCodes.add(selectedNuCode);

			int year = getInventory().getYear();
			int n = getInventory().getPeriod();
			List<String> periodStr = new ArrayList<String>();
			periodStr.add("проектный");
			// The base period entry is offered only for a non-project year.
			if (getInventory().getYear()!= 0)
				periodStr.add("базовый");
			// Only quarters before the current one are offered. For period 3 the list gets "1
			// квартал" and "2 квартал".
			for (int i = 1; i < n; i++)
				periodStr.add(i + " квартал");

			String initPeriod = (String) JOptionPane.showInputDialog(this,
					"Выберите исходный период", "Выбор источника", JOptionPane.PLAIN_MESSAGE,
					null, periodStr.toArray(), 0);

			if (initPeriod == null) {
				return;
			}

			// Index 0 ("проектный") maps to -1, the base entry to 0, and quarter entries to their
			// quarter number; this mapping relies on the list order built above.
			int selPeriod = periodStr.indexOf(initPeriod) - 1;
			// In a project year there is no base entry, so quarter indexes are shifted back up by
			// one. For example, with list [проектный, 1 квартал], choosing "1 квартал" gives index
			// 1, then 0, then 1 after this increment. In a normal year, "2 квартал" at index 3
			// becomes 2 directly.
			if (selPeriod >= 0 && !periodStr.contains("базовый"))
				selPeriod++;
			for (String nuCode : nuCodes) {
				selectedNuCode = nuCode;
				Inventory nInventory = ((InventoryUnionDetails) uInventory)
						.getNuInventory(nuCode);
				// An enterprise whose inventory is not loaded yet gets a new empty inventory for
				// the current params as the copy target.
				if (nInventory == null) {
					nInventory = new InventoryDetails(params
							.getYear(), params.getPeriod(), nuCode,
							params.getRegionCode());
					nInventory.getSources();
				}
				setInventory(nInventory);
				// -1 copies from the project inventory (year 0). 0 copies from the base period of
				// the current year. Any other value copies from that quarter of the current year.
				switch (selPeriod) {
				case -1:
					res = copyToPeriod(zeroEmission, 0, -1, selectSource);
					break;
				case 0:
					res = copyToPeriod(zeroEmission, year, -1, selectSource);
					break;
				default:
					res = copyToPeriod(zeroEmission, year, selPeriod, selectSource);
				}
				// The child is marked dirty and stored back under its code, because save()
				// collects dirty inventories from the select controller.
				nInventory.setDirty();
				((InventoryUnionDetails) uInventory).getSelectController()
						.setData(nuCode, nInventory);
			}
		} finally {
			// The union and the selection are restored even when a copy throws, so the panel never
			// stays on a child inventory.
			setInventory(uInventory);
			setSelectedNuCode(storeSelectNuCode);
		}
		getSourcesPanel().setInventory(getInventory());
		// res holds only the last enterprise's result, so the success message depends on that last
		// copy.
		if (res == 1)
			getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
		getInventory().setDirty();
		getUnionInventory().changeInventory();
		getUnionInventory().getSources();
	}

	/**
	 * Fills the current period for the selected enterprise, or for every base-selected one when
	 * the root is selected. For an annual or base inventory (negative period), the user picks a
	 * source year. A quarter copies from the previous quarter, quarter 1 from the base period
	 * (-1), and period 0 sums the periods. Other inventories go through copyToYear.
	 */
	@Override
	protected void copyFromAnotherPeriod(boolean zeroEmission)
			throws WeldalinException {
		if ("".equals(selectedNuCode))
			return;
		String storeSelectNuCode = selectedNuCode;
		List<String> nuCodes = new ArrayList<String>();
		Inventory uInventory = getInventory();
		try {
			if (params.getNuCode().equals(selectedNuCode)) {
				for (String nuCode : getUnionInventory()
						.getSelectController().getBaseSelectCodeList())
					nuCodes.add(nuCode);
			} else
				nuCodes.add(selectedNuCode);


			int year = getInventory().getYear();
			if (getInventory().getPeriod() < 0) {
				// The year choices are the distinct years with data across all target enterprises,
				// kept in the order they are first found.
				List<Integer> years = new ArrayList<Integer>();
				for (String nuCode : nuCodes) {
					int[] mYears;
					try {
						mYears = getController().getYears(
								nuCode,
								new String[] { getInventory().getRegion() },
								true);
					} catch (DaoException e) {
						throw new WeldalinException(e);
					}

					for (int y : mYears) {
						if (!years.contains(y))
							years.add(y);
					}
				}
				// The array size counts every year except the current one, plus one extra slot for
				// the standards entry. For example, years [0, 2019, 2020] for current year 2020
				// with standards present give 3 slots: "Проектный", "Нормативы на СП", "2019".
				int n = years.size();
				if (n == 0)
					throw new UserException("Нет исходных данных для копирования");
				for (int y : years) {
					if (y == getInventory().getYear()) {
						n--;
						break;
					}
				}

				boolean normExists = false;
				// The standards check runs only for a real year. If it fails, it is printed and
				// treated as no standards.
				if (year > 0)
					try {
						normExists = getController().normSPExists(
								getNuCode(), getInventory().getYear());
					} catch (DaoException e) {
						e.printStackTrace();
					}
				if (normExists)
					n = n + 1;
				String[] yearStr = new String[n];
				int i = 0;
				String initYear = null;
				for (int y : years) {
					if (y != getInventory().getYear()) {
						if (y == 0) {
							yearStr[i++] = "Проектный";
							if (normExists)
								yearStr[i++] = "Нормативы на СП";
						} else
							yearStr[i++] = y + "";
						if (getInventory().getYear() > y) {
							initYear = y + "";
						}
					}
				}
				initYear = (String) JOptionPane.showInputDialog(null,
						"Выберите исходный год", "Выбор года",
						JOptionPane.PLAIN_MESSAGE, null, yearStr, initYear);
				if (initYear == null)
					return;

				// The chosen label is turned back into a year: project is 0, standards is -1,
				// anything else is parsed as a number.
				if ("Проектный".equals(initYear))
					year = 0;
				else if ("Нормативы на СП".equals(initYear))
					year = -1;
				else
					year = Integer.parseInt(initYear);
			}

			// The shell's progress display is opened before the loop and closed only after the
			// finally block has restored the union.
			getTaskView().getTaskShell().initProgress(2000);
			for (String nuCode : nuCodes) {
				selectedNuCode = nuCode;
				Inventory nInventory = ((InventoryUnionDetails) uInventory)
						.getNuInventory(nuCode);
				if (nInventory == null) {
					nInventory = new InventoryDetails(params
							.getYear(), params.getPeriod(), nuCode,
							params.getRegionCode());
					nInventory.getSources();
				}
				setInventory(nInventory);

				int period;
				try {
					if (getInventory().getPeriod() > 1) {
						period = getInventory().getPeriod() - 1;
						copyToPeriod(zeroEmission, year, period);
					} else if (getInventory().getPeriod() == 1) {
						copyToPeriod(zeroEmission, year, -1);
					} else if (getInventory().getPeriod() == 0) {
						copySumPeriods(zeroEmission, year);
					} else
						copyToYear(zeroEmission, year);
				} catch (WeldalinException e) {
					e.printStackTrace();
				}
				nInventory.setDirty();
				((InventoryUnionDetails) uInventory).getSelectController()
						.setData(nuCode, nInventory);
			}
		} finally {
			setInventory(uInventory);
			setSelectedNuCode(storeSelectNuCode);
		}
		getTaskView().getTaskShell().closeProgress();
		getTaskView().getTaskShell().showMessage(null, "Перенос данных успешно завершен.");
		getInventory().setDirty();
		getUnionInventory().changeInventory();
		updateInventory();
	}

	@Override
	protected void copyToPeriod(boolean zeroEmission, int year, int period)
			throws WeldalinException {
		// Replace mode: the whole target source list is cleared and refilled, with no selection
		// dialog.
		copyToPeriod(zeroEmission, year, period, false);
	}

	/**
	 * Копирование источников в текущий период
	 * 
	 * @return 0 - ничего не перенесено, 1 - источники перенесены, 2 - ошибка
	 */
	@Override
	protected int copyToPeriod(boolean zeroEmission, int year, int period,
			boolean selectSources) throws WeldalinException {

		// Copies sources from the inventory at year/period into the displayed inventory, which may
		// be a swapped-in child. For year 0, the project inventory is read first only to get its
		// start year. The project period is then the shell year minus start year minus 1, so 2024
		// with start 2020 gives 3. Returns 0 when nothing was copied and 1 when at least one
		// source was added.
		Inventory targetInventory = getInventory();
		Inventory another = null;
		int res = 0;
		try {
			if (year == 0) {
				another = getController().getInventory(year, 0,
						targetInventory.getNuCode(),
						targetInventory.getRegion());
				period = getTaskView().getTaskShell().getTaskParams().getYear()
						- another.getStartYear() - 1;
			}
			another = getController().getInventory(year, period,
					getNuCode(), targetInventory.getRegion());

			// In replace mode the target is emptied first. In selection mode the existing sources
			// are kept.
			if (targetInventory.getSources() != null && !selectSources) {
				while (targetInventory.getSources().size() > 0) {
					targetInventory.deleteSource(0);
				}
			}
			// By default, annual values are scaled to a quarter by 0.25. In precision mode the
			// factor comes from Utilities.getPeriodCalc over the start and end dates of the
			// quarter.
			Double ki = 0.25;
			if (precisionModeProportion.isSelected()) {
				Date quartBegin = Utilities.getStartDateQuarter(period, year);
				Date quartEnd = Utilities.getEndDateQuarter(period, year);
				if (quartBegin != null && quartEnd != null)
					ki = Utilities.getPeriodCalc(quartBegin, quartEnd, year,
							5);
			}
			List<EmissionSource> selList;
			if (selectSources) {
				// Keying by source number means that only source numbers missing from the target
				// are offered for selection. A duplicate number in the source inventory keeps its
				// last entry.
				Map<Integer, EmissionSource> sourcesMap = new HashMap<Integer, EmissionSource>();
				for (EmissionSource es : another.getSources()) {
					sourcesMap.put(es.getNumber(), es);
				}

				for (EmissionSource es : getInventory().getSources()) {
					sourcesMap.remove(es.getNumber());
				}
				List<EmissionSource> sourcesList = new ArrayList<EmissionSource>();
				sourcesList.addAll(sourcesMap.values());
				selList = selectSources(sourcesList);
			} else
				selList = another.getSources();

			if (selList != null)
				for (EmissionSource es : selList) {
					// чтобы заново прочитать ИЗА
					es.setEmissions(null);
					// Clearing both lists before cloning keeps the clone from carrying the old
					// lists. The emission units are then read again from the source inventory.
					es.setGasCleaningList(null);
					EmissionSource newEs = es.clone();
					newEs.setEmissions(getController().getEmissionUnitsList(
							another, es));

					// для режима пропорционального переноса
					if (period < 1 && targetInventory.getPeriod() > 0)
						newEs.setHours((int) (newEs.getHours() * ki));

					// перенос в режиме создания нулевой инвентаризации
					if (zeroEmission) {
						// A zero copy keeps sources, units and pollutants but sets every emission,
						// concentration and, for sources, PDV value to 0.
						for (PollutantES p : newEs.getPollutants()) {
							p.setEmissionS(0);
							p.setEmissionY(0);
							p.setPdvS(0);
							p.setPdvY(0);
							p.setConc(0);
						}

						for (EmissionUnit eu : newEs.getEmissions()) {
							for (IPollutantAir p : eu.getPollutants()) {
								p.setEmissionS(0);
								p.setEmissionY(0);
								p.setConc(0);
							}
						}
						// перенос в режиме пропорционального расчета
					} else if (period < 1
							&& targetInventory.getPeriod() > 0) {
						for (PollutantES p : newEs.getPollutants()) {
							// Pollutant code 703 is scaled without rounding. Every other code is
							// rounded to precision after scaling. For example, 1.23456 × 0.25 =
							// 0.30864 before rounding.
							if (p.getCode() != 703) {
								p.setEmissionY(Utilities.round(p.getEmissionY()
										* ki, precision));
								p.setPdvY(Utilities.round(p.getPdvY() * ki,
										precision));
							} else {
								p.setEmissionY(p.getEmissionY() * ki);
								p.setPdvY(p.getPdvY() * ki);
							}
						}
						for (EmissionUnit eu : newEs.getEmissions()) {
							for (IPollutantAir p : eu.getPollutants()) {
								if (p.getCode() != 703) {
									p.setEmissionY(Utilities.round(p
											.getEmissionY()
											* ki, precision));
								} else
									p.setEmissionY(p.getEmissionY() * ki);
							}
						}
					}

					// Each copied unit has its new flag reset and is marked dirty, so the target
					// holds it as changed data.
					for (EmissionUnit eu : newEs.getEmissions()) {
						eu.resetNew();
						eu.setDirty();
					}

					targetInventory.addSource(newEs);
					// res stays 0 when the selection dialog returns null or an empty list.
					res = 1;
				}
		} catch (DaoException e) {
			res = 2;
			throw new WeldalinException(e);
		}
		// While the union inventory is shown, reloads with full=true so the copied data is shown
		// even when the task parameters did not change.
		if (getUnionInventory() != null)
			reloadInventory(params, true);
		// An exception is thrown instead of returning a value, so callers receive only 0 or 1.
		return res;
	}

	/**
	 * Копировать выбранные источники выбросов от другой организации
	 */
	@Override
	protected void copyInvFormOtherNu() {
		// Replaces the selected enterprise's sources with those of another enterprise chosen in a
		// dialog. It works only for a leaf enterprise. With the union root selected, it shows a
		// notice and does nothing.
		if ("".equals(selectedNuCode))
			return;
		if (params.getNuCode().equals(selectedNuCode)) {
			JOptionPane
					.showMessageDialog(
							this,
							"Перенос данных осуществляется на предприятиях нижнего уровня",
							"Предупреждение", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Window w = SwingUtilities.getWindowAncestor(this);
		try {
			// The dialog can change the controller's shared filter set, so a reference to it is
			// taken first. After a confirmed dialog, the controller's set is cleared and refilled
			// from that reference.
			HashMap<String, ArrayList<String>> storeFilter = getNatureUserController()
					.getFilterSet();
			selectNuPanel = new SelectInventoryNuPanel(getTaskView(),
					getNatureUserController(), params);
			// The dialog's owner type follows the window ancestor: Frame when it is one, otherwise
			// Dialog.
			if (w instanceof Frame)
				selectNuDialog = new SelectNUDialog((Frame) w, selectNuPanel);
			else
				selectNuDialog = new SelectNUDialog((Dialog) w, selectNuPanel);
			selectNuPanel.setRegionsList(getTaskView().getTaskShell()
					.getRegionsList());
			selectNuPanel.setSingleSelect(true);
			selectNuDialog.setVisible(true);
			if (selectNuDialog.isOk()) {
				getNatureUserController().getFilterSet().clear();
				if (storeFilter != null)
					for (String item : storeFilter.keySet()) {
						ArrayList<String> keys = storeFilter.get(item);
						getNatureUserController().getFilterSet().put(item,
								keys);
					}

				if (JOptionPane
						.showConfirmDialog(
								this,
								"Список источников выброса будет заменен списком \n"
										+ "из инвентаризации предприятия "
										+ selectNuPanel.getSelectNu().getName(),
								"Замена списка источников", JOptionPane.OK_OPTION) == JOptionPane.OK_OPTION) {
					try {
						Inventory inv = getController().getInventory(
								params.getYear(), params.getPeriod(),
								selectNuPanel.getSelectNu().getId(),
								params.getRegionCode());
						Inventory nInv = (Inventory) getSelectController()
								.getData(selectedNuCode);
						// The other enterprise's source objects are added directly, without
						// cloning, after their nature user is set to that of the displayed
						// inventory.
						nInv.getSources().clear();
						for (EmissionSource es : inv.getSources()) {
							es.setNatureUser(getInventory().getNatureUser());
							nInv.addSource(es);
						}
						// The tree's data flags follow the result: an empty copied list marks the
						// enterprise as having no data.
						getSelectController().setDataExists(selectedNuCode,
								nInv.getSources().size() > 0);
						getSelectController().setDataLoaded(selectedNuCode,
								nInv.getSources().size() > 0);
						getUnionInventory().changeInventory();
						updateInventory();
						getNuRegTreePane().revalidate();
						getNuRegTreePane().repaint();
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}

	public void setViewToolBar(boolean view) {
		getToolBar().setVisible(view);
	}

	@Override
	protected List<EmissionSource> getSourceList() {
		List<EmissionSource> esList = new ArrayList<EmissionSource>();
		for (String nuCode : getSelectController().getBaseSelectCodeList()) {
			for (EmissionSource es : ((Inventory) getSelectController()
					.getData(nuCode)).getSources())
				esList.add(es);
		}
		return esList;
	}

	/**
	 * Does nothing when the same object is passed again. Otherwise the dirty listener moves from
	 * the old inventory to the new one, so only the displayed inventory reports edits here. The
	 * info panel is refreshed only once the top panel exists, which is not the case during
	 * construction.
	 */
	public void setInventory(Inventory inventory) {
		Inventory old = getInventory();
		if (old != inventory) {
			if (old != null)
				old.removeDirtyListener(this);
			this.inventory = inventory;

			getInventory().addDirtyListener(this);
			getPollPanel().setInventory(inventory);
			getSourcesPanel().setInventory(inventory);
			getSourcesPanel().setShowNu(true);
			if (topPanel != null)
				updateInfoPanel();
			updateCountLabel();
		}
	}

	/**
	 * Acts only when the shell has a nature user. It reloads that user and the inventory, then
	 * nulls the cached info and params panels so their getters rebuild them for the new user.
	 */
	protected void synchronizeShell() {
		INatureUser nu = getTaskView().getTaskShell().getNatureUser();
		if (nu != null) {
			try {
				natureUser = getController().getNatureUserController()
						.findNatureUser(nu.getId());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			reloadInventory(params);
			getTopPanel().remove(getInfoPanel());
			getTopPanel().remove(getParamsPanel());
			infoPanel = null;
			paramsPanel = null;
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Refreshes the sources table, its selection and, when it is visible, the control panel, then
	 * recomputes which actions are enabled.
	 */
	public void updateInventory() {
		getInventory().getSources();
		getSourcesPanel().getSourcesTable().revalidate();
		getSourcesPanel().getSourcesTable().repaint();
		getSourcesPanel().updateSelected();

		if (controlPanel != null && controlPanel.isVisible())
			controlPanel.updateData();
		updateState();
	}

	protected JPanel getLeftPanel() {
		// для единственного природопользователя нет дерева нижних уровней
		if (singleNu) return null;
		// The tree pane is wrapped once and reused.
		if (nuTreePanel == null) {
			nuTreePanel = new JPanel(new BorderLayout());
			nuTreePanel.add(getNuRegTreePane());
		}
		return nuTreePanel;
	}

	private NuCBTreePane getNuTreePane() {
		return (NuCBTreePane) (Object) getNuRegTreePane();
	}

	/**
	 * Builds the tree pane once. If the union has no select controller yet, one is fetched from
	 * the list DAO for the shell's parameters. The pane gets a copy of the shell's region list and
	 * registers this panel for nature-user and region events, which arrive in natureUserChange and
	 * regionChanged.
	 */
	private NuControlPane getNuRegTreePane() {
		if (nuTreePane == null) {
			if (getSelectController() == null)
				setSelectController(getController().getNuInvListDAO().getSelectController(
						getTaskView().getTaskShell().getTaskParams()));
			RegionsList regList = getTaskView().getTaskShell()
					.getRegionsList().createSelectedList(true);
			nuTreePane = new ZelukCBPane(getTaskView().getTaskShell(),
					regList, getTaskView().getTaskShell().getNatureUser(),
					getSelectController(), getTaskView().getTaskParams()
							.getRegionCode());
			nuTreePane.addNatureUserListener(this);
			nuTreePane.addRegionSelectionListener(this);
		}
		return nuTreePane;
	}

	/**
	 * Every action is first handled by the superclass, then an Update is queued on the event
	 * thread.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		SwingUtilities.invokeLater(new Update());
	}

	class Update implements Runnable {
		public void run() {
			if (pbar != null) {
				if (pbar.isCanceled()) {
					pbar.close();
					System.exit(1);
				}

				// Shows the shared counter as the percentage in the progress monitor.
				pbar.setProgress(counter);
				pbar.setNote("Operation is " + counter + "% complete");
				counter += 2;
			}
		}
	}

	/**
	 * Created once. The action opens the fuel-gas payment declarations for the selected enterprise
	 * code, which takes the String branch of showDeclPNGPayment.
	 */
	protected Action getPaymentPNGAction() {
		if (paymentPNGAction == null) {
			paymentPNGAction = new InventoryBaseAction("payment_png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPNGPayment(selectedNuCode);
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return paymentPNGAction;
	}

	/**
	 * Просмотр списка декларации в плата за ПНГ
	 * 
	 * @throws WeldalinException
	 */
	protected void showDeclPNGPayment(Object select) throws WeldalinException {
		// The declaration panel is built only on the first call; later calls just show its window
		// again. For a source, the task switches to the source's nature user. A String is used as
		// the nature-user code. Anything else uses the union's selected enterprise. Any exception
		// is shown to the user.
		try {
			if (paymentDeclPNGTask == null) {
				TaskView task = getTaskView().getTaskShell().createView(
						new PaymentPNGDeclTask());
				if (select instanceof EmissionSource) {
					EmissionSource es = (EmissionSource) select;
					if (es.getNatureUser().getId() != task.getTaskParams()
							.getNuCode()) {
						TaskParams params = new TaskParams(task.getTaskParams()
								.getRegionCode(), task.getTaskParams()
								.getYear(), task.getTaskParams().getPeriod(),
								es.getNatureUser().getId());
						task.setTaskParams(params);
					}
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task, es);
				} else if (select instanceof String) {
					TaskParams params = new TaskParams(task.getTaskParams()
							.getRegionCode(), task.getTaskParams().getYear(),
							task.getTaskParams().getPeriod(), (String) select);
					task.setTaskParams(params);
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task);
				} else {
					TaskParams params = new TaskParams(getTaskParams()
							.getRegionCode(), getTaskParams().getYear(),
							getTaskParams().getPeriod(), getUnionInventory()
									.getSelectedNu());
					task.setTaskParams(params);
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task);
				}
				paymentDeclPNGTask.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(),
						paymentDeclPNGTask);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities
						.getWindowAncestor(paymentDeclPNGTask);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}

	/**
	 * Возникает при смене природопользователя в дереве
	 */
	public void natureUserChange(final NatureUserEvent e) {
		// Runs inside ProgessTask. canSave() must run before the selection changes, so that a
		// declined save discards the edits of the enterprise being left. On NO, that enterprise is
		// marked not loaded and read again from the database. On CANCEL, nothing is switched.
		INatureUser newNu = e.getNewNu();
		Runnable run = new Runnable() {

			public void run() {
				try {
					setCursor(java.awt.Cursor
							.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
					revalidate();
					repaint();
					int result = canSave();
					if (result != CANCEL) {
						if (result == NO) {
							getSelectController().setDataLoaded(selectedNuCode,
									false);
							loadData(selectedNuCode);
						}
						if (newNu != null) {
							String nuCode = newNu.getId();
							updateInventory(nuCode);
						}
					}
				} finally {
					setCursor(java.awt.Cursor.getDefaultCursor());
				}
			}
		};
		ProgessTask("Загрузка данных по предприятию", run);
	}

	/**
	 * Selects the code, which may load its inventory, then loads the data of its subtree. For a
	 * single enterprise whose source data spans years, it switches to the project period: shell
	 * year minus start year minus 1, so 2024 with start 2020 gives 3. The dirty flag is then reset
	 * because loading is not an edit.
	 */
	private void updateInventory(String nuCode) {
		setSelectedNuCode(nuCode);
		loadData(nuCode);
		getUnionInventory().changeInventory();
		if (!getUnionInventory().isSumInventory()&&getUnionInventory().isYearsSourceData())
			changeProjectPeriod(getTaskView().getTaskShell().getTaskParams()
					.getYear()
					- inventory.getStartYear() - 1);
		getInventory().resetDirty();
		updateInventory();
	}

	/**
	 * Only changes the region; the selected enterprise is kept.
	 */
	public void regionChanged(RegionSelectEvent e) {
		String nuCode = selectedNuCode;
		setRegion(e.getRegion().getCode());
	}

	/**
	 * Просмотр списка декларации для платы за загрязнение
	 * 
	 * @throws WeldalinException
	 */
	protected void showDeclPayment() throws WeldalinException {
		// Like showDeclPNGPayment, but it always opens the declarations of the union's selected
		// enterprise and builds the panel only once.
		try {
			if (paymentDecl == null) {
				TaskView paymentDeclTask = getTaskView().getTaskShell()
						.createView(new PaymentDeclTask());
				TaskParams params = new TaskParams(getTaskParams()
						.getRegionCode(), getTaskParams().getYear(),
						getTaskParams().getPeriod(), getUnionInventory()
								.getSelectedNu());
				paymentDeclTask.setTaskParams(params);
				paymentDecl = new PaymentDeclTaskPanel(paymentDeclTask);
				paymentDecl.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), paymentDecl);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(paymentDecl);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}

	/**
	 * Returns OK when nothing changed or the save succeeded. Returns NO when the user declined or
	 * save() returned false. Returns CANCEL when the user cancelled or closed the dialog. A YES
	 * whose save fails therefore reports NO.
	 */
	public int canSave() {
		if (isDirty()) {
			int option = JOptionPane.showConfirmDialog(this,
					"Данные изменены. Сохранить изменения?", getTaskView()
							.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
				return CANCEL;
			if (option == JOptionPane.YES_OPTION) {
				if (save())
					return OK;
			}
			return NO;
		}
		return OK;
	}

	/**
	 * An empty archive id ends the method. Only an archive holding exactly one inventory is
	 * imported: it replaces the stored one, its code is marked not loaded so loadNuData reads it
	 * again, and the panel is marked dirty. Errors are printed.
	 */
	protected void getFromArchive() {
		String xml = getArchiveId("");
		if (!xml.equals("")) {
			try {
				List<Inventory> invList = parseData(xml);
				if (invList.size() == 1) {
					Inventory inv = invList.get(0);
					getController().importObject(ImportKind.REPLACE, inv, null);
					getSelectController()
							.setDataLoaded(inv.getNuCode(), false);
					getController().loadNuData(getSelectController(),
							inv.getNuCode(), params.getYear(),
							params.getPeriod(), params.getRegionCode());
					getUnionInventory().changeInventory();
					updateInventory();
					getInventory().setDirty();
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A group node loads every base-selected code, and a leaf loads only its own code. Both use
	 * the current params, not storeParams.
	 */
	private void loadData(String nuCode) {
		if (getSelectController().isExistChilds(nuCode)) {
			for (String item : getSelectController().getBaseSelectCodeList()) {
				getController().loadNuData(getSelectController(), item,
						params.getYear(), params.getPeriod(),
						params.getRegionCode());
			}
		} else
			getController().loadNuData(getSelectController(), nuCode,
					params.getYear(), params.getPeriod(), params.getRegionCode());
	}

	/**
	 * Starts checked, which means summed view, without firing its listeners. A toggle pushes the
	 * state to the union and rebuilds the view. The panel's own actionPerformed is registered as a
	 * second listener.
	 */
	private JCheckBoxMenuItem getSumMenuItem() {
		if (sumMenuItem == null) {
			sumMenuItem = new JCheckBoxMenuItem();
			sumMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getUnionInventory().setSumInventory(
							sumMenuItem.getState());
					getUnionInventory().changeInventory();
					updateInventory();
				}
			});
			sumMenuItem.setState(true);
			sumMenuItem.setText("Сводная инвентаризация");
			sumMenuItem.addActionListener(this);
		}
		return sumMenuItem;
	}

	/**
	 * Reads the menu's check state, not the union's own sum flag.
	 */
	public boolean getSumInventory() {
		return getSumMenuItem().getState();
	}

	/**
	 * Propagates the selection to the union and disables the archive, edit and copy actions while
	 * the summed view is active. If the code has data that is not loaded yet, its inventory is
	 * read now; for the project year, the shell's calendar year is used as the period. A load
	 * error is printed and the code stays unloaded.
	 */
	public void setSelectedNuCode(String selectedNuCode) {
		this.selectedNuCode = selectedNuCode;
		getUnionInventory().setSelectedNu(selectedNuCode);
		boolean sumInv = getUnionInventory().isSumInventory();
		getFromArchiveAction().setEnabled(!sumInv);
		getPutToArchiveAction().setEnabled(!sumInv);
		getAddAction().setEnabled(!sumInv);
		getCopyAction().setEnabled(!sumInv);
		getDelAction().setEnabled(!sumInv);
		getSelectSourceFromSelectPeriodItem().setEnabled(!sumInv);
		getControlPeriodFromProject().setEnabled(!sumInv);
		getFillYear().setEnabled(!sumInv);
		if (getSelectController().isDataExists(selectedNuCode) && !getSelectController().isDataLoaded(selectedNuCode))
			try {
				int period = params.getPeriod();
				if (params.getYear() == 0)
					period = getTaskView().getTaskShell().getTaskParams()
							.getYear();
				getSelectController().setData(
						selectedNuCode,
						getController().getInventory(params.getYear(),
								period, selectedNuCode,
								params.getRegionCode()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
	}

	/**
	 * This method and setSelectController need the union to be the displayed inventory, because
	 * they go through getUnionInventory().
	 */
	public SelectController getSelectController() {
		return getUnionInventory().getSelectController();
	}

	public void setSelectController(SelectController controller) {
		getUnionInventory().setSelectController(controller);
	}

	public void addInv(Inventory inv) {
		// Stores the inventory under its own nature-user code, replacing any entry already there.
		getSelectController().setData(inv.getNuCode(), inv);
	}

	protected boolean reloadInventory(TaskParams params) {
		// Runs synchronously on the caller's thread with the partial reload.
		return reloadInventory_task(params, false);
	}

	protected boolean reloadInventory(TaskParams params, boolean full) {
		// Runs reloadInventory_task in a ProgressWindow owned by the window ancestor. The owner is
		// cast to Frame whenever the ancestor is not a Dialog. The result reaches the caller
		// through loadResult, which the runnable sets before hiding the window.
		Window w = SwingUtilities.getWindowAncestor(this);
		final ProgressWindow progressDlg;
		if (w instanceof Dialog)
			progressDlg = new ProgressWindow((Dialog) w,
					"Идет загрузка данных");
		else
			progressDlg = new ProgressWindow((Frame) w,
					"Идет загрузка данных");
		Runnable run = new Runnable() {
			public void run() {
				boolean result = reloadInventory_task(params, full);
				setLoadResult(result);
				progressDlg.setVisible(false);
			}
		};
		progressDlg.setTask(run);
		progressDlg.setVisible(true);
		return loadResult;
	}

	private void setLoadResult(boolean val) {
		loadResult = val;
	}

	/**
	 * Loads inventories for selected codes that are not loaded yet and registers this panel as
	 * their dirty listener. It then rebuilds the data-exists flags for every base code, with
	 * formDataExistsList before checkDataExists. Next it adopts the new params, reapplies the
	 * selection and sets the union's period (and project year for year 0) before rebuilding. Load
	 * errors are printed and skipped, so it always returns true.
	 */
	protected boolean reloadInventory_task(TaskParams params, boolean full) {
		boolean fullReload = params.getNuCode() != this.params.getNuCode()
				|| params.getYear() != this.params.getYear()
				|| params.getPeriod() != this.params.getPeriod() || full;
		int period = params.getPeriod();
		if (params.getYear() == 0)
			period = getTaskView().getTaskShell().getTaskParams().getYear();
		// For the project year, the period passed to the loaders is the shell's calendar year.
		for (String nuCode : getSelectController().getBaseSelectCodeList()) {
			if (getSelectController().isSelected(nuCode)
					&& !getSelectController().isDataLoaded(nuCode)) {
				try {
					Inventory inv = getController()
							.getInventory(params.getYear(), period, nuCode,
									params.getRegionCode() + '*');
					getSelectController().setData(nuCode, inv);
					inv.addDirtyListener(this);
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
		}
		getController().getNuInvListDAO().formDataExistsList(
				params.getYear(), period, getTaskParams().getNuCode(),
				params.getRegionCode());
		for (String nuCode : getSelectController().getBaseCodeList())
			getSelectController().setDataExists(nuCode,
					getController().getNuInvListDAO().checkDataExists(nuCode));

		this.params = params;
		setSelectedNuCode(selectedNuCode);
		if (getUnionInventory().getYear() != 0)
			getUnionInventory().setPeriod(params.getPeriod());
		else {
			getUnionInventory().setProjectYear(
					getTaskView().getTaskShell().getYear());
			getUnionInventory().setPeriod(params.getPeriod());
		}
		getUnionInventory().changeInventory();
		getUnionInventory().getSources();
		getFromPeriodItem().setText(getFromYearItemTitle());
		getZeroFromPeriodItem().setText(getZeroFromYearItemTitle());
		updateChildPanel();
		updateInfoPanel();
		updateState();
		return true;
	}

	/**
	 * In the summed view, the extended-project check box is hidden. For multi-year source data,
	 * the project-period box is moved to the current period.
	 */
	protected void updateParamPanel() {
		super.updateParamPanel();
		getExtProjectCheckBox().setVisible(
				!getUnionInventory().isSumInventory());
		if (getProjectPeriodBox() != null&&getInventory().isYearsSourceData())
			getProjectPeriodBox().setSelectedIndex(
					getProjectPeriodIndex(getInventory().getPeriod()));
	}

	/**
	 * If the superclass allows closing and the select controller is dirty, the data is written
	 * through the list DAO with storeParams, without asking the user.
	 */
	public boolean canClose() {
		boolean b = super.canClose();
		if (b && getSelectController().isDirty()) {
			getController().getNuInvListDAO().update(storeParams,
					getSelectController());
		}
		return b;
	}

	/**
	 * Save is enabled only while dirty. Copy from period requires the non-summed view and either a
	 * real year or period -1. Copy from a chosen period requires a quarter (period above 0).
	 * Control from base requires any period other than -1. All copy items also require the
	 * non-summed view.
	 */
	private void updateState() {
		getSaveAction().setEnabled(isDirty());
		getFromPeriodItem().setEnabled(
				!getUnionInventory().isSumInventory()
						&& (getInventory().getYear() != 0 || getInventory()
								.getPeriod() == -1));
		getFromSelectPeriodItem().setEnabled(
				!getUnionInventory().isSumInventory()
						&& getInventory().getPeriod() > 0);
		getControlPeriodFromBase().setEnabled(getInventory().getPeriod()!= -1&&
				!getUnionInventory().isSumInventory());
		updateParamPanel();
		updateChildPanel();
		updateCountLabel();
	}

	/**
	 * A null or empty selection falls back to the displayed inventory's code.
	 */
	protected String getNuCode() {
		if (selectedNuCode == null || "".equals(selectedNuCode))
			return getInventory().getNuCode();
		else
			return selectedNuCode;
	}

	/**
	 * When the select controller has base codes, every dirty child inventory is collected before
	 * the DAO update. After a successful update and reset, each collected inventory is announced
	 * to listeners. Without base codes, the superclass save runs. Either way, the save action is
	 * re-enabled from the resulting dirty state.
	 */
	public boolean save() {
		boolean result;
		// сохраняем все
		if (getSelectController().getBaseCodeList().size() > 0) {
			List<Inventory> invList = new ArrayList<Inventory>();
			for (String nuCode : getSelectController().getAllCodeList()) {
				if (getSelectController().getData(nuCode) instanceof DirtyMarker
						&& ((DirtyMarker) getSelectController().getData(nuCode))
								.isDirty())
					invList.add((Inventory) getSelectController().getData(
							nuCode));
			}
			if (getController().getNuInvListDAO().update(storeParams,
					getSelectController())) {
				getUnionInventory().resetDirty();
				for (Inventory inv : invList) {
					fireInventoryChangeListenerChanged(inv);
				}
				result = true;
			} else result = false;
		} else
			result = super.save();
		getSaveAction().setEnabled(isDirty());
		return result;
	}

	/**
	 * Only the panel's own flag is set; no DirtyEvent is fired.
	 */
	public void setDirty() {
		dirty = true;
	}

	public void resetDirty() {
		dirty = false;
		// The event carries isDirty(), which stays true while the displayed inventory itself is
		// dirty.
		DirtyEvent e = new DirtyEvent(this, this.isDirty());
		changeDirty(e);
	}

	/**
	 * The panel is dirty when either its own flag or the displayed inventory is dirty.
	 */
	public boolean isDirty() {
		if (!dirty && !getInventory().isDirty())
			return false;
		return true;
	}

	private void parentChangePeriod(int p) {
		super.changePeriod(p);
	}

	/**
	 * Изменить период
	 * 
	 * @param p
	 *            период
	 */
	protected void changePeriod(int p) {
		// If checkSave() refuses, the period box goes back to the current period. Otherwise the
		// inherited period change runs and the selection is reapplied, which loads the
		// enterprise's data for the new period. The source with the same number is then
		// reselected: with source 5 selected, the row of source 5 in the new period is shown if it
		// exists.
		if (checkSave()) {
			InventoryUnionPanel currentTask = this;
			int sourceNumber;
			if (getCurrentSource() != null)
				sourceNumber = getCurrentSource().getNumber();
			else
				sourceNumber = -1;
			currentTask.parentChangePeriod(p);
			setSelectedNuCode(selectedNuCode);
			getNuRegTreePane().revalidate();
			getNuRegTreePane().repaint();
			getSourcesPanel().getSourcesTable().clearSelection();
			if (sourceNumber != -1) {
				EmissionSource cs = getInventory().getSource(
						sourceNumber);
				if (cs != null) {
					int index = getInventory().getSources().indexOf(cs);
					getSourcesPanel().update(index);
				}
			}

			getSourcesPanel().revalidate();
			getSourcesPanel().repaint();
			getPollPanel().revalidate();
			getPollPanel().repaint();
		} else
			getPeriodBox().setSelectedIndex(
					getPeriodIndex(getInventory().getPeriod()));
	}

	@Override
	protected void changeProjectPeriod(int p) {
		// The popup is closed first so that it does not stay open during the reload. Choosing the
		// current period returns without reloading.
		getProjectPeriodBox().setPopupVisible(false);
		if (checkSave()) {
			if (p == getInventory().getPeriod())
				return;
			int period = p;
			((InventoryDetails) getInventory()).setPeriod(period);
			Inventory newInventory;
			try {
				// The selected enterprise's inventory for the new period is loaded together with
				// standards and stored in the union. A load error is printed, and the view is
				// refreshed anyway.
				newInventory = getController().getInventoryWithNorm(
						getInventory().getYear(), period, selectedNuCode,
						getInventory().getRegion());
				getUnionInventory().setNuInventory(selectedNuCode, newInventory);
			} catch (DaoException e) {
				e.printStackTrace();
			}
			updateInventory();
		}
	}
	/**
	 * Слушатель изменений
	 */
	public void changeDirty(DirtyEvent e) {
		// Ignored while the panel is not editable. Otherwise the selected enterprise's data flag
		// is recomputed from its source count, and a missing inventory counts as no data.
		if ((Boolean) isEditable()) {
			super.changeDirty(e);
			if (getInventory() instanceof InventoryUnionDetails
					&& !"".equals(selectedNuCode)) {
				Inventory inv = (Inventory) getSelectController().getData(
						selectedNuCode);
				getSelectController().setDataExists(selectedNuCode,
						inv != null ? inv.getSources().size() > 0 : false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.ecosafe.air.inventory.view.InventoryPanel#getCurrentSource()
	 */
	protected EmissionSource getCurrentSource() {
		// While the control panel is visible, its source takes priority over the table's.
		if (getControlPanel().isVisible())
			return getControlPanel().getCurrentSource();
		else
			return getSourcesPanel().getCurrentSource();
	}

	/**
	 * Ввод/просмотр источника выброса
	 * 
	 * @param byPoll
	 *            показать ли конкретное загрязняющее вещество
	 */
	protected void showEmissionSource(boolean byPoll) throws DaoException {
		// Finds the source in the inventory of its own enterprise, looked up by the source's
		// nature-user id and number. Emission units are read only when that source has none. One
		// unit window exists per source: an existing one is hidden and shown again to bring it to
		// the front. With byPoll and no pollutant selected, it returns early, and the finally
		// block restores the cursor.
		if (getCurrentSource() == null)
			return;
		waitCursor();
		try {
			PollutantES poll = null;
			if (byPoll) {// показываем инвентаризацию по загрязняющему
				// веществу
				poll = pollPanel.getSelectedPollutant();
				if (poll == null)
					return;
			}
			Inventory inv = (Inventory) getSelectController()
					.getData(getCurrentSource().getNatureUser().getId());
			EmissionSource es = inv
					.getSource(getCurrentSource().getNumber());

			// прочитать ИЗА
			if (es.getEmissions() == null)
				getCurrentSource().setEmissions(
						getController().getEmissionUnitsList(inv, es));

			EmissionUnitPanel panel = (EmissionUnitPanel) findChildPanel(
					EmissionUnitPanel.class, es);
			if (panel == null) {
				panel = new EmissionUnitPanel(getTaskView(), getController(),
						inv, es, poll);
				addChildPanel(panel);
				new JViewFrame(panel).setVisible(true);
			} else {
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Заполнить комбобокс регионами
	 */
	protected void fillRegionBox(JComboBox regionBox) {
		// The listener is removed during the refill so that adding and selecting items does not
		// trigger actionPerformed. A TreeMap sorts the region codes and drops duplicates. The
		// summed view merges the regions of all base enterprises; otherwise only the selected
		// enterprise's regions are used.
		regionBox.removeActionListener(this);
		regionBox.removeAllItems();
		Map<String, String> regMap = new TreeMap<String, String>();
		try {
			if (getUnionInventory().isSumInventory()) {
				for (String nuCode : getSelectController().getBaseCodeList()) {
					NatureUser nu = getSelectController()
							.getBaseNatureUser(nuCode);
					if (nu != null && nu.getRegionCodes() != null)
						for (String item : nu.getRegionCodes()) {
							if (!regMap.containsKey(item))
								regMap.put(item, item);
						}
				}
			} else {
				NatureUser nu = getNatureUserController().findNatureUser(
						selectedNuCode);
				if (nu != null && nu.getRegionCodes() != null)
					for (String item : nu.getRegionCodes()) {
						if (!regMap.containsKey(item))
							regMap.put(item, item);
					}
			}
			try {
				String[] r = new String[regMap.values().size()];
				r = (regMap.values().toArray(r));
				RegionsList rl = getTaskView().getTaskShell()
						.getRegionController().createRegionList(r, false);
				for (Region region : rl) {
						regionBox.addItem(region);
				}
			} catch (WeldalinException e) {
				showError(e);
			}
		} catch (ServiceLocatorException e1) {
			e1.printStackTrace();
		}
		// The shell's selected region is kept if set. Otherwise the first entry is chosen and
		// marked selected in the regions list.
		if (getRegionsList().getSelectedRegion() != null)
			regionBox.setSelectedItem(getRegionsList().getSelectedRegion());
		else if (regionBox.getItemCount() > 0) {
			regionBox.setSelectedIndex(0);
			getRegionsList().setSelected((Region) regionBox.getSelectedItem(), true);
		}
		regionBox.addActionListener(this);
	}

	/**
	 * The summed view gathers source-region links from every code and regions deduplicated by
	 * code. A confirmed dialog always stores the list under selectedNuCode, then does a partial
	 * reload. Errors are printed.
	 */
	protected void showRegionsDlg() {
		try {
			List<EmissionSourceRegion> list;
			RegionsList regList;
			if (getUnionInventory().isSumInventory()) {
				list = new ArrayList<EmissionSourceRegion>();
				regList = new RegionsList();
				Map<String, Region> regMap = new TreeMap<String, Region>();
				for (String nuCode : getSelectController().getAllCodeList()) {
					List<EmissionSourceRegion> cList = getController()
							.getSourceRegions(nuCode, params.getYear());
					list.addAll(cList);
					RegionsList cRegList = getController().getRegionsList(nuCode);
					for (Region reg : cRegList.getAllRegions()) {
						if (!regMap.containsKey(reg.getCode()))
							regMap.put(reg.getCode(), reg);
					}
				}
				regList.addRegionsToRegList(regMap.values());
			} else {
				regList = getController().getRegionsList(selectedNuCode);
				list = getController().getSourceRegions(
						selectedNuCode, params.getYear());
			}
			Window w = SwingUtilities.getWindowAncestor(this);
			SourcesRegionDlg dlg;
			if (w instanceof Frame)
				dlg = new SourcesRegionDlg((Frame) w, regList, list);
			else
				dlg = new SourcesRegionDlg((Dialog) w, regList, list);

			dlg.setVisible(true);
			if (dlg.isOk()) {
				// A small frame stays visible while the regions are stored and the inventory
				// reloads.
				JFrame waitMess = new JFrame();
				waitMess.add(new JLabel("Подождите идет обработка"));
				waitMess.setVisible(true);
				getController().setSourceRegions(selectedNuCode,
						params.getYear(), list);
				reloadInventory(params);
				waitMess.setVisible(false);
			}
		} catch (WeldalinException e2) {
			e2.printStackTrace();
		} catch (DaoException e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Ввод/просмотр вариантов ПГУ
	 */
	protected void showGasCleaning() throws DaoException {
		// Cleaning variants are read only when the current source has none, using the displayed
		// inventory's year and period. One cleaning window exists per source, and an existing one
		// is brought to the front.
		if (getCurrentSource() == null)
			return;

		waitCursor();
		try {

			if (getCurrentSource().getGasCleaningList() == null)
				getCurrentSource().setGasCleaningList(
						getController().getGasCleaningList(
								getInventory().getYear(),
								getInventory().getPeriod(), getNuCode(),
								getCurrentSource().getNumber()));
			CleaningPanel panel = (CleaningPanel) findChildPanel(
					CleaningPanel.class, getCurrentSource());

			if (panel == null) {
				panel = new CleaningPanel(getTaskView(), getInventory(),
						getCurrentSource());
				addChildPanel(panel);
				new JViewFrame(panel).setVisible(true);
			} else {
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent
	 * )
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent dte) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent
	 * )
	 */
	public void dragOver(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent dtde) {
		// Point converted into the root component's coordinates; only drops left of the tree's
		// width count. The dragged source is found by number in its owner's inventory. The target
		// inventory is loaded with standards if missing. When they differ, a clone moves over and
		// both become dirty. The drop completes and the view refreshes whenever a node was hit,
		// even if the transfer failed.
		EmissionSource es = null;
		Point p = SwingUtilities.convertPoint(this, dtde.getLocation(), null);
		if (p.x < nuTreePane.getWidth()) {
			NuBaseNode node = null;
			if ((Object) nuTreePane instanceof NuCBTreePane)
				node = ((NuCBTreePane) (Object) nuTreePane).getNodeByXY(p);
			if ((Object) nuTreePane instanceof ZelukCBPane)
				node = ((NuCBTreePane) (Object) ((ZelukCBPane) (Object) nuTreePane)
						.getNuTreePane()).getNodeByXY(p);
			if (node != null) {
				try {
					Object obj = dtde.getTransferable().getTransferData(
							SourceTransferable.ITEM_FLAVOR);
					EmissionSource draggedSource = (EmissionSource) obj;
					String nuCode = node.getNatureUser().getId();
					Inventory oldInv = (Inventory) getSelectController()
							.getData(draggedSource.getNatureUser().getId());
					// The source is found again by number, because the transferred object may not
					// be the instance held in its owner's inventory.
					for (EmissionSource item : oldInv.getSources()) {
						if (item.getNumber() == draggedSource.getNumber()) {
							es = item;
							break;
						}
					}
					Inventory newInv = (Inventory) getSelectController()
							.getData(nuCode);
					if (newInv == null)
						try {
							// For the project year, the period is the shell's calendar year.
							int period = params.getPeriod();
							if (params.getYear() == 0)
								period = getTaskView().getTaskShell()
										.getTaskParams().getYear();
							getSelectController()
									.setData(
											nuCode,
											getController()
													.getInventoryWithNorm(
															params.getYear(),
															period, nuCode,
															params
																	.getRegionCode()));
							newInv = (Inventory) getSelectController()
									.getData(nuCode);
						} catch (DaoException e) {
							e.printStackTrace();
						}

					/*
					 * Если не та же инвентаризация - переносим источник
					 */
					if (oldInv != newInv) {
						// The clone is taken before deleting, and its nature user is replaced by
						// the target node's user so that it belongs to the new enterprise.
						EmissionSource newes = es.clone();
						oldInv.setDirty();
						oldInv.deleteSource(es);
						try {
							newes.setNatureUser(getNatureUserController()
									.findNatureUser(
											node.getNatureUser().getId()));
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
						newInv.addSource(newes);
						getSelectController().setDataExists(nuCode, true);
						getSelectController().setDataLoaded(nuCode, true);
						newInv.setDirty();

					}
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dtde.dropComplete(true);
				getUnionInventory().changeInventory();
				getSaveAction().setEnabled(isDirty());
				getSourcesPanel().getSourcesTable().revalidate();
				getSourcesPanel().getSourcesTable().repaint();
				nuTreePane.revalidate();
				nuTreePane.repaint();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent
	 * )
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * Builds the negative-impact report for the project-year data of the codes selected in the
	 * tree, whichever of the two tree pane types is in use.
	 */
	@Override
	protected void printNegativReportPage() {
		NegativImpact report = new NegativImpact();
		report.setParam(getTaskParams());
		List<String> nuCodes = new ArrayList<String>();
		if ((Object) nuTreePane instanceof NuCBTreePane)
			nuCodes.addAll(((NuCBTreePane) (Object) nuTreePane).getSelectedNuCodeList());
		if (nuTreePane instanceof ZelukCBPane)
			nuCodes.addAll((((NuCBTreePane) (Object) ((ZelukCBPane) nuTreePane)
					.getNuTreePane()).getSelectedNuCodeList()));
		report.getReport(report.getProjectReportData_Year(nuCodes), true);
	}

	@Override
	protected void showPermissions() {
		// The permission list is built only on the first call; later calls show its window again.
		// It uses the shell's selected region and year, period 0, and every selected code. Its
		// "Inventory" property changes come back through propertyChange.
		try {
			if (permPanel == null) {
				// Создаем задание
				TaskParams taskParams;
				INatureUser nu = getSelectController().getBaseNatureUser(
						selectedNuCode);
				taskParams = new TaskParams(getTaskView().getTaskShell()
						.getRegionsList().getSelectedRegion().getCode(),
						getTaskView().getTaskShell().getYear(), 0, nu
								.getId());
				TaskView permView = getTaskView().clone();
				permView.setTaskParams(taskParams);
				Inventory inv = (Inventory) getSelectController().getData(
						selectedNuCode);
				permPanel = new PermissionUnionListPanel(
						permView,
						getController().getPermissionController(),
						getUnionInventory().getSelectController()
								.getAllSelectCodeList(), false, false,
						isEditable());
				permPanel.addTaskPanelListener(this);
				permPanel.addPropertyChangeListener("Inventory", this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities
						.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}

	/**
	 * An inventory changed in the permission list is stored only when its code is a leaf
	 * enterprise; group codes are never overwritten. The union is rebuilt in every case. The save
	 * action follows only the displayed inventory's dirty flag.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("Inventory".equals(evt.getPropertyName())) {
			if (evt.getNewValue() != null
					&& evt.getNewValue() instanceof Inventory) {
				Inventory inv = (Inventory) evt.getNewValue();
				if (!getSelectController().isExistChilds(inv.getNuCode()))
					getSelectController().setData(inv.getNuCode(), inv);
			}
			getUnionInventory().changeInventory();
			getUnionInventory().getSources();
			getPollPanel().revalidate();
			getPollPanel().repaint();
			getSaveAction().setEnabled(getInventory().isDirty());
		}

	}

	/**
	 * Writes the sources of one project period into later periods and saves each through the
	 * controller. The last period, length minus 1, is never written. For length 5, i = 1 copies
	 * base (-1) into 0..3, i = 2 copies the current period into -1..3 except itself, and any other
	 * i copies into the periods after the current one up to 3.
	 */
	@Override
	protected void fillReportYears(int i) {
		Inventory inventory = getUnionInventory().getNuInventory(
				selectedNuCode);
		int initYear, year1, year2;
		if (i == 1) {
			// заполняем из базового периода
			initYear = -1;
			year1 = 0;
			year2 = inventory.getProjectLength() - 1;
		} else if (i == 2) {
			// заполняем из текущего периода
			initYear = inventory.getPeriod();
			year1 = -1;
			year2 = inventory.getProjectLength() - 1;
		} else {
			// заполняем последующие периоды из текущего
			initYear = inventory.getPeriod();
			year1 = inventory.getPeriod() + 1;
			year2 = inventory.getProjectLength() - 1;
		}
		try {
			int year = inventory.getYear();
			Inventory initInv = getController().getInventoryWithNorm(0,
					initYear, getNuCode(), getInventory().getRegion());
			for (int period = year1; period < year2; period++) {

				if (period != initYear) {
					Inventory newInv;
					newInv = getController().getInventory(year, period,
							getNuCode(), inventory.getRegion());
					if (newInv.getSources() != null) {
						while (newInv.getSources().size() > 0) {
							newInv.deleteSource(0);
						}
					}
					// The same source objects are added to every target period, with their
					// emission units read again from the initial inventory and marked dirty each
					// time.
					for (EmissionSource es : initInv.getSources()) {
						newInv.addSource(es);
						es.setEmissions(getController().getEmissionUnitsList(
								initInv, es));
						if (es.getEmissions() != null) {
							for (EmissionUnit eu : es.getEmissions())
								eu.setDirty();
						}
					}
					getController().update(newInv);
				}
			}
		} catch (DaoException e) {
			// On a database error, the error is shown and the method returns without reloading or
			// reporting success.
			showError(e);
			return;
		}
		// перечитываем текущую инвентаризацию
		try {
			// The current period is read again with standards so the view shows the data just
			// written.
			Inventory newInventory = getController().getInventoryWithNorm(
					getInventory().getYear(), inventory.getPeriod(),
					selectedNuCode, getInventory().getRegion());
			getUnionInventory().setNuInventory(selectedNuCode, newInventory);
		} catch (DaoException e) {
			e.printStackTrace();
		}

		updateInventory();
		getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
	}

	@Override
	protected void FillYearPeriod() throws WeldalinException {
		waitCursor();
		try {
			// The period data is filled first, then a full reload shows it even though the task
			// parameters did not change.
			FillKvData();
			reloadInventory(params, true);
		} finally {
			defaultCursor();
		}
		getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");

	}

}
