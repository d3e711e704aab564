/*
 * Swing panel for viewing and editing the payment calculations of one nature user for one year and
 * period. The top holds the list of payments, the centre holds a view of the selected payment's
 * pollutants, and the bottom holds totals per pollutant and per payment. The constructor loads the
 * payment list through PaymentController before it lays out any widget, so lazy getters build many
 * widgets while loading. setCurrentPayment is the one place where the current payment changes: it
 * checks canClose, moves the dirty listener, reloads and recalculates the pollutants, then
 * refreshes the fields. Actions carry command strings that actionPerformed dispatches to form,
 * copy, add, delete, recalculate and print operations, and getPeriodSum scales annual norms to a
 * quarter by days.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.SelectPeriodDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.keys.SrcPollKey;
import weldalin.ecosafe.air.payment.KPay;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentUtils;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * The panel listens for dirty events on the current payment and for TaskPanel events from the
 * permissions panel it opens. Its fields are mostly widgets and actions, each created once by a
 * lazy getter, plus caches of norms, inventory and normative data that depend on params.
 */
@SuppressWarnings("serial")
public class PaymentTaskPanel extends TaskPanel implements TaskPanelListener {
	private static final long serialVersionUID = 1L;

	/**
	 * 24 * 60 * 60 * 1000. Used to turn a difference between two dates into whole days and to step
	 * one day back or forward from a payment date.
	 */
	private static final int MS_IN_DAY = 86_400_000;

	// Ширины колонок панелей с итогами расчета
	int[] layoutColumnWidths = new int[] { 260, 100, 100, 100, 100 };

	/** Панель с итоговыми данными */
	private JPanel bottomPanel;

	/** Верхняя часть с таблицей рассчетов и информацией по организации */
	protected JPanel topPanel;

	/** Панель инструментов */
	private JToolBar toolBar;

	/** Центральная часть с таблицей веществ */
	private PaymentTabView centerPanel;

	/** Разрешения и услуги*/
	protected PermissionListPanel permPanel;

	/** Список рассчетов */
	protected List<Payment> paymentList;

	/** Текущий расчет */
	protected Payment currentPayment;

	/**
	 * Shared by the print menu, the print popup and the toolbar. When it is created it is enabled
	 * only if TaskParams.KIND_PROG is 1, and updateFields later enables it whenever a payment is
	 * current.
	 */
	private Action printItem;

	/**
	 * Built once by getJMenuBar. It holds the service menu, the print menu (only when KIND_PROG is
	 * 1) and the help menu.
	 */
	private JMenuBar menuBar;

	/**
	 * Both print containers hold the same printItem action, so enabling or disabling that action
	 * affects every place it appears.
	 */
	protected JMenu printMenu;
	protected JPopupMenu printButtonMenu;
	/**
	 * Built once. getServiceMenu assigns it before it calls updateFields, so the getServiceMenu
	 * call inside updateFields returns this instance instead of recursing.
	 */
	protected JMenu serviceMenu;

	/** Таблица расчетов */
	protected JSortedTable paymentTable;

	/** Повышающий коэффициент */
	private JTextField kfField;

	/** Поле выбора года */
	private JComboBox yearComboBox;

	/** Поле для вывода года */
	private JTextField yearField;

	/** Выбор расчетного периода */
	private JComboBox periodBox;

	/** Регистрационный номер */
	public JTextField regNumberField;

	/** ОКТМО*/
	private JTextField okatoField;

	/** Действие - добавить вещество */
	private Action addAction;

	/** Действие - удалить вещество */
	private Action delAction;

	/** Действие - выбрать вещество из списка */
	private Action selectAction;

	/** Диалог выбора нормированных загрязняющих веществ */
	private NormPollutantsDlg selectPollutantsDlg;

	/** Наименование ЗВ по постановлению */
	private JTextField namePollField;

	/** Наименование ЗВ по классификатору */
	private JTextField nameKlPollField;

	/** Выброс загразняющего вещества сверх лимита */
	private NumField eOverPollField;
	/** Выброс загразняющего вещества в пределах лимита (ВСВ) */
	private NumField eVsvPollField;
	/** Выброс загразняющего вещества в пределах ПДВ */
	private NumField ePdvPollField;

	/**
	 * These two panels start hidden, and updateFields shows them only while the current payment's
	 * getSumPriv() is above zero. They use the same column widths as the panels that hold them, so
	 * their number fields line up with the columns above.
	 */
	private JPanel lgotPollPanel;
	private JPanel lgotPanel;

	/** Итоговые данные по плате с учетом льгот для текущей записи */
	private NumField sumPollField;

	/** Итоговые данные по плате с учетом льгот для текущей записи сверх лимита */
	private NumField sumOverPollField;

	/** Итоговые данные по плате с учетом льгот для текущей записи в пределах ВСВ */
	private NumField sumVsvPollField;

	/** Итоговые данные по плате с учетом льгот для текущей записи в пределах ПДВ */
	private NumField sumPdvPollField;

	/** Плата для текущей записи в пределах ПДВ без учета льгот */
	private NumField sumPdvLPollField;
	/** Плата для текущей записи в пределах ВСВ без учета льгот */
	private NumField sumVsvLPollField;
	/** Плата для текущей записи сверх лимита без учета льгот */
	private NumField sumOverLPollField;

	/** Плата для текущей записи всего без учета льгот */
	private NumField sumLPollField;

	/** Сумма льгот */
	private NumField sumPrivPollField;

	/** Итоговые данные по плате */
	private NumField sumPdvField;

	/** Итоговые данные по плате */
	private NumField sumVsvField;

	/** Итоговые данные по плате */
	private NumField sumField;

	/** Итоговые данные по плате */
	private NumField sumOverField;

	/** Плата по расчету в пределах ПДВ с учетом льгот */
	private NumField sumPdvLField;
	/** Плата по расчету в пределах ВСВ с учетом льгот */
	private NumField sumVsvLField;
	/** Плата по расчету сверх лимита с учетом льгот */
	private NumField sumOverLField;

	/** Плата по расчету всего с учетом льгот */
	private NumField sumLField;

	/** Сумма льгот */
	private NumField sumPrivField;

	/** Действие - удалить расчет */
	private Action delPaymentAction;
	/** Действие - нормативы НДВ и ВСВ */
	private Action normativAction;

	/** Действие - перерасчитать */
	private Action recalcAction;

	/** Действие - разрешения и услуги */
	private Action permissionAction;

	/** Действие - формировать расчет платы */
	private Action formPaymentAction;

	/** Действие - скоприровать с другого периода*/
	private Action copyFromPeriodAction;

	/** Все возможные загрязнения */
	protected Map<NormPollKey, PaymentNormPollutant> pollNorms;

	/** Вспомогательные методы для расчетов платы */
	protected PaymentUtils paymentUtils;

	/** Нормативы ПДВ */
	protected List<NormSP> norms;

	/** Действие - копировать по разрешению */
	private Action copyFromPermAction;

	/** Нормативы ВСВ */
	protected List<NormSP> normVsv;

	/** Действие - добавить расчет */
	private Action addPaymentAction;

	/** Признак редактирования */
	private boolean editable;

	/** Действие - копировать по услугам*/
	private Action copyFromUslAction;

	/** Действие - формировать расчет платы по данным инвентаризации*/
	private PaymentBaseAction formInvPaymentAction;

	/** Пункт меню - расчет платы по данным инвентаризации */
	private JMenuItem invMenu;
	/** Пункт меню - расчет платы по данным инвентаризации и разрешению */
	private JMenuItem permMenu;

	/** Полное наименование источника выбросов (стационарного) */
	private JTextField nameSourceField;

	/** Инвентаризация */
	private Inventory inventory;

	/** Действие - интервал расчета платы */
	private PaymentBaseAction setPaymentIntervalAction;

	/**
	 * Holds a caption and regionCB in a BorderLayout, and is built on the first call to
	 * getRegionPanel.
	 */
	private JPanel regionPanel;
	/** Выбор субъекта РФ */
	private JComboBox<Region> regionCB;

	/** Модель данных таблицы с расчетами платы за загрязнения */
	protected PaymentTableModel paymentTableModel;

	/**
	 * The payment table cell last seen under the mouse. They are static, so every instance of this
	 * panel shares them. mouseExited resets them to -1, so the tooltip is rebuilt when the pointer
	 * comes back to the same cell.
	 */
	public static int rowh;
	public static int colh;


	/**
	 * Editable unless the inherited isEditable() check says otherwise.
	 */
	public PaymentTaskPanel(TaskView taskView) throws DaoException {
		this(taskView, true);
	}

	/**
	 * editable must be set before loadPayment. loadPayment reaches setCurrentPayment, which
	 * creates the pollutant view through getCenterPanel with isEditable(). paymentUtils must also
	 * exist before loadPayment sorts the list.
	 */
	public PaymentTaskPanel(TaskView taskView, boolean editable) throws DaoException {
		super(taskView);
		this.editable = editable;
		paymentUtils = new PaymentUtils(getController());

		// Runs before initialize, so setCurrentPayment and updateFields run while most widgets are
		// still null. Their null checks and lazy getters are there for this case.
		loadPayment();

		// Only places the already-created panels and selects the first rows.
		initialize();
	}

	/**
	 * Prints the stack trace and returns null if the task controller cannot be reached. getToolBar
	 * checks for that null before it adds controller-backed buttons.
	 */
	protected PaymentController getController() {
		try {
			return (PaymentController) getTaskView().getTaskController().getController();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isEditable() {
		// Both the inherited permission to edit and this panel's own flag must be true.
		if (super.isEditable() && editable) {
			return true;
		}
		return false;
	}

	/**
	 * updateFields applies the flag again to the actions' enabled state. Toolbar buttons and menu
	 * items are added only once, when those containers are first built, so they are not added or
	 * removed here.
	 */
	public void setEditable(boolean e) {
		this.editable = e;
		updateFields();
	}

	/**
	 * Only the current payment is tracked. Other payments in paymentList are never checked here.
	 */
	public boolean isDirty() {
		if (currentPayment != null && currentPayment.isDirty()) {
			return true;
		}
		return false;
	}

	Payment getCurrentPayment() {
		return currentPayment;
	}

	/**
	 * With no current payment there is nothing to store, so it returns true. On a DaoException the
	 * error is shown, false is returned and the payment keeps its dirty flag.
	 */
	public boolean save() {
		if (currentPayment != null) {
			try {
				getController().update(currentPayment);
				// Cleared only after the controller's update succeeded.
				currentPayment.resetDirty();
			} catch (DaoException e) {
				showError(e);
				return false;
			}
		}
		return true;
	}

	/**
	 * getCenterPanel creates the view on first use, so calling this also builds the pollutant view
	 * if it does not exist yet.
	 */
	public JTable getPollTable() {
		if (getCenterPanel() != null) {
			return getCenterPanel().getPollTable();
		}
		return null;
	}

	public Map<NormPollKey, PaymentNormPollutant> getPollNorms() {
		// This cache holds the normative map for the year in params at the time of the first call.
		// loadPayment sets it back to null after a period change. If loading fails it stays null
		// and the next call tries again.
		if (pollNorms == null) {
			try {
				pollNorms = getController().getNormativMap(params.getYear());
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return pollNorms;
	}

	/**
	 * Returns false only when a different payment was requested and canClose() refused;
	 * currentPayment is then left unchanged. Passing the payment that is already current does
	 * nothing and returns true.
	 */
	protected boolean setCurrentPayment(Payment payment) throws DaoException {
		if (payment != currentPayment) {
			if (currentPayment != null) {
				if (!canClose()) {
					return false;
				}
				// The listener is detached before the switch, so later dirty events from the old
				// payment no longer change the Save action.
				currentPayment.removeDirtyListener(this);
			}
			currentPayment = payment;
			if (currentPayment != null) {
				currentPayment.addDirtyListener(this);

				// The pollutants are read again from the controller every time a payment becomes
				// current, then recalculated against getPollNorms().
				loadPaymentPolls();

				if (getPollTable() != null) {
					getPollTable().revalidate();
					getPollTable().repaint();
					// Selecting the first pollutant makes the detail fields show it right away.
					if (getPollTable().getRowCount() > 0) {
						getPollTable().changeSelection(0, 0, false, false);
					}
				}

				// kfField is still null when this runs during construction. getKfField fills it
				// later from the same factor.
				if (kfField != null) {
					kfField.setText(currentPayment != null ?
							String.valueOf(currentPayment.getFactor().getFes()) : "");
				}
			} else {
				// The table is refreshed so it stops showing the previous payment's rows.
				getPollTable().revalidate();
				getPollTable().repaint();
			}
			// Pollutant details first, then payment totals and action states, which read the new
			// currentPayment.
			updatePollFields();
			updateFields();
			// The Save action follows the dirty state of the payment that is now current.
			getSaveAction().setEnabled(isDirty());
		}
		return true;
	}

	/**
	 * Hook that subclasses can override to load the payments some other way.
	 */
	protected List<Payment> getPaymentList(TaskParams params) throws DaoException {
		return getController().getPaymentList(params);
	}

	protected void loadPayment() throws DaoException {

		// Only the local copy changes. If the nature user does not list the requested region, the
		// query uses the user's first region code, and params itself keeps the region it had.
		TaskParams newParams = params;
		try {
			NatureUser nu = getController().getNatureUserController().findNatureUser(params.getNuCode());
			if (!nu.getRegionCodes().contains(params.getRegionCode())) {
				newParams = new TaskParams(nu.getRegionCodes().get(0), params.getYear(), params.getPeriod(), params.getNuCode());
			}
		} catch (ServiceLocatorException e) {
			// If the lookup fails, the payments are loaded with the unchanged params.
			e.printStackTrace();
		}

		paymentList = getPaymentList(newParams);

		// Resolves the permission objects before sorting and display, because the table and the
		// form actions read getPermission().
		updatePermId();
		try {
			paymentUtils.sortPayments(paymentList);
		} catch (Exception e) {
			showError(e);
		}


		// The normative map may belong to another year after changePeriod. Clearing it here makes
		// the recalculation inside setCurrentPayment below reload it for params.getYear().
		pollNorms = null;

		// paymentTable is null during construction. Later calls come from changePeriod with the
		// table already built.
		if (paymentTable != null) {
			paymentTable.revalidate();
			paymentTable.repaint();
			if (paymentList.size() > 0) {
				paymentTable.changeSelection(0, 0, false, false);
			}
		}
		// An empty result makes no payment current, and every action that needs one is then
		// disabled by updateFields.
		setCurrentPayment(paymentList.size() > 0 ? paymentList.get(0) : null);

	}

	protected void loadPaymentPolls() throws DaoException {
		if (currentPayment != null) {
			// Replaces the in-memory pollutant list with the stored one for this payment id, then
			// recalculates the sums against the normative map.
			currentPayment.setPollutants(getController().getPollutants(currentPayment.getId()));
			currentPayment.recalc(getPollNorms());
		}
	}

	/**
	 * getTopPanel creates paymentTable through createPaymentsPanel, so paymentTable is not null by
	 * the time of the row check below.
	 */
	protected void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);

		if (paymentTable.getRowCount() > 0) {
			// changeSelection fires the selection listener, which calls paymentTableChange. The
			// first payment is already current, so setCurrentPayment does nothing at this point.
			paymentTable.changeSelection(0, 0, false, false);
			if (getPollTable().getRowCount() > 0) {
				getPollTable().changeSelection(0, 0, false, false);
			}
		}
	}

	protected List<? extends PaymentPollutant> getPollutantList() {
		// Null when no payment is current. Callers that index into the list check the table
		// selection first.
		return currentPayment != null ? currentPayment.getPollutants() : null;
	}

	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			// The print menu is added only when TaskParams.KIND_PROG is 1, which is the same
			// condition used to enable printItem.
			if (TaskParams.KIND_PROG == 1) {
				menuBar.add(getPrintMenu());
			}
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	@Override
	protected JMenu createHelpMenu() {
		// Extends the inherited help menu with a link to the regulatory documents section of the
		// help.
		JMenu helpMenu = super.createHelpMenu();

		helpMenu.add(createNormDocItem());

		return helpMenu;
	}

	protected void showHelp() {
		// The help section and page names are passed to the task shell as they stand.
		getTaskView().getTaskShell().showHelp("air/payment", "Payment173.htm");
	}

	protected JMenuItem createNormDocItem() {
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens another help section than showHelp does.
				getTaskView().getTaskShell().showHelp("payment_nmd", "204.htm");
			}
		});
		return helpItem;
	}

	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(getPrintAction());
		}
		return printMenu;
	}

	protected JPopupMenu getPrintButtonMenu() {
		if (printButtonMenu == null) {
			printButtonMenu = new JPopupMenu("Печать");
			printButtonMenu.add(getPrintAction());
		}
		return printButtonMenu;
	}

	protected Action getPrintAction() {
		if (printItem == null) {
			// The "printPayment" command is dispatched by actionPerformed to printReport.
			printItem = new PaymentBaseAction("printPayment", this);
			printItem.setEnabled(TaskParams.KIND_PROG == 1);
		}
		return printItem;
	}

	protected JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			// The editing entries are added only if the panel was editable when the menu was first
			// built. Changing the flag later only affects which items are enabled.
			if (isEditable()) {
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getAddAction());
				serviceMenu.add(getDelAction());
				serviceMenu.add(getSelectAction());
				serviceMenu.addSeparator();
			}
	    	serviceMenu.add(getNormativAction());
	    	serviceMenu.add(getPermissionAction());
			if (isEditable()) {
				serviceMenu.add(getRecalcAction());
			}
			serviceMenu.addSeparator();
			// Both form items are added here, and updateFields decides which one is visible.
			addFormPaymentMenuItems();
			serviceMenu.add(getCopyFromPermAction());
			serviceMenu.add(getCopyFromUslAction());
			serviceMenu.add(getCopyFromPeriodAction());
			// Sets the initial visibility of invMenu and permMenu now that they exist.
			updateFields();
		}

		return serviceMenu;
	}

	/**
	 * Добавляет в меню пункты формирования расчета платы: по данным
	 * инвентаризации и по разрешению
	 */
	protected void addFormPaymentMenuItems() {
		// Only one of these two items is visible at a time. updateFields shows permMenu when the
		// current payment has a permission, and invMenu otherwise.
		invMenu = new JMenuItem(getFormInvPaymentAction());
		serviceMenu.add(invMenu);

		permMenu = new JMenuItem(getFormPermPaymentAction());
		serviceMenu.add(permMenu);
	}

	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			// The toolbar goes above the organisation info, and the payment list with its period
			// and factor panel goes below it.
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			topPanel.add(createPaymentsPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	protected JPanel getInfoPanel() {
		// The argument is passed to the inherited createInfoPanel as it stands.
		return createInfoPanel(3);
	}

	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// Without a controller the toolbar stays empty apart from its base settings, because
			// every button below depends on it.
			if (getController() != null) {
				toolBar.add(getLinkShellButton());
				toolBar.addSeparator();
				if (isEditable()) {
					toolBar.add(getSaveAction());
					toolBar.addSeparator();
					toolBar.add(getAddAction());
					toolBar.add(getDelAction());
					toolBar.add(getSelectAction());
				}
		    	toolBar.add(getNormativAction());
		    	toolBar.add(getPermissionAction());
				if (isEditable()) {
					toolBar.add(getRecalcAction());
				}
				toolBar.addSeparator();
				toolBar.add(getPrintAction());
			}
		}
		return toolBar;
	}

	/**
	 * Each action getter below creates its PaymentBaseAction once, with a command string and this
	 * panel. actionPerformed branches on the same strings, so renaming a command means changing
	 * both places.
	 */
	private Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new PaymentBaseAction("select_poll", this);
		}
		return selectAction;
	}

	private Action getDelAction() {
		if (delAction == null) {
			delAction = new PaymentBaseAction("del_poll", this);
		}
		return delAction;
	}

	private Action getAddPaymentAction() {
		if (addPaymentAction == null) {
			addPaymentAction = new PaymentBaseAction("add_payment", this);
		}
		return addPaymentAction;
	}

	private Action getDelPaymentAction() {
		if (delPaymentAction == null) {
			delPaymentAction = new PaymentBaseAction("del_payment", this);
		}
		return delPaymentAction;
	}

	/**
	 * Its command "set_payment_interval" is dispatched to setPaymentInterval.
	 */
	private Action getSetPaymentIntervalAction() {
		if (setPaymentIntervalAction == null) {
			setPaymentIntervalAction = new PaymentBaseAction("set_payment_interval", this);
		}
		return setPaymentIntervalAction;
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new PaymentBaseAction("add_poll", this);
		}
		return addAction;
	}

	private Action getNormativAction() {
		if (normativAction == null) {
			normativAction = new PaymentBaseAction("normativ", this);
		}
		return normativAction;
	}

	private Action getRecalcAction() {
		if (recalcAction == null) {
			recalcAction = new PaymentBaseAction("recalc", this);
		}
		return recalcAction;
	}

	private Action getPermissionAction() {
		if (permissionAction == null) {
			permissionAction = new PaymentBaseAction("permission", this);
		}
		return permissionAction;
	}

	/**
	 * Указывает в зависимости от способа расчета на тип физического Action
	 * 
	 * @return формирования расчета платы по разрешению или по данным
	 *         инвентаризации
	 */
 	private Action getFormPaymentAction() {
		// When the current payment has a permission, the permission-based action is chosen;
		// otherwise the inventory-based one. updateFields uses this to enable only the variant
		// that fits the current payment.
		if (getCurrentPayment() != null && getCurrentPayment().getPermission() != null) {
			return getFormPermPaymentAction();
		}
		return getFormInvPaymentAction();
	}

	private Action getFormPermPaymentAction() {
		if (formPaymentAction == null) {
			// The "form_payment_n" and "form_payment_i" commands both lead to formPayment in
			// actionPerformed.
			formPaymentAction = new PaymentBaseAction("form_payment_n", this);
		}
		return formPaymentAction;
	}

	private Action getFormInvPaymentAction() {
		if (formInvPaymentAction == null) {
			formInvPaymentAction = new PaymentBaseAction("form_payment_i", this);
		}
		return formInvPaymentAction;
	}

	private Action getCopyFromPermAction() {
		if (copyFromPermAction == null) {
			// Dispatched to copyFromPerm.
			copyFromPermAction = new PaymentBaseAction("copy_from_perm", this);
		}
		return copyFromPermAction;
	}

	private Action getCopyFromUslAction() {
		if (copyFromUslAction == null) {
			// Dispatched to copyFromNotNorm.
			copyFromUslAction = new PaymentBaseAction("copy_from_usl", this);
		}
		return copyFromUslAction;
	}

	private Action getCopyFromPeriodAction() {
		if (copyFromPeriodAction == null) {
			// Dispatched to copyFromAnotherPeriod.
			copyFromPeriodAction = new PaymentBaseAction("copy_from_period", this);
		}
		return copyFromPeriodAction;
	}

	/**
	 * Not cached, and called once from getTopPanel. The payment table inside it is the shared
	 * cached instance. Its preferred height of 120 pixels limits the visible part of the list, and
	 * the scroll pane handles the rest.
	 */
	protected JPanel createPaymentsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setPreferredSize(new Dimension(100, 120));

		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		// Vertical toolbar with add and delete on the right side of the payment list.
		toolBar.add(getAddPaymentAction());
		toolBar.add(getDelPaymentAction());
		panel.add(toolBar, BorderLayout.EAST);

		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(new JScrollPane(getPaymentTable()), BorderLayout.CENTER);
		panel.add(panel2, BorderLayout.CENTER);
		panel.add(createKfPanel(), BorderLayout.WEST);
		return panel;
	}

	private JPanel getRegionPanel() {
		if (regionPanel == null) {
			// A caption followed by the region combo box, which starts empty here.
			regionPanel = new JPanel(new BorderLayout());
			regionPanel.add(new JLabel("Субъет РФ"), BorderLayout.WEST);
			regionPanel.add(getRegionCB(), BorderLayout.CENTER);
		}
		return regionPanel;
	}

	private JComboBox<Region> getRegionCB() {
		if (regionCB == null) {
			regionCB = new JComboBox<>();
		}
		return regionCB;
	}

	/**
	 * Four grid rows: the period box with the year field, the registration number, the OKTMO code,
	 * and the factor with its picker button. A fifth, empty row takes the spare space, so the rows
	 * stay at the top.
	 */
	protected JPanel createKfPanel() {
		JPanel kfPanel = new JPanel(new GridBagLayout());
		kfPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		kfPanel.add(new JLabel("Расчетный период:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 1;
		kfPanel.add(getPeriodBox(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 2;
		kfPanel.add(getYearField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		kfPanel.add(new JLabel("Регистрационный №:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		constr.gridwidth = 2;
		kfPanel.add(getRegNumberField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;		
		kfPanel.add(new JLabel("ОКТМО:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		constr.gridwidth = 2;
		kfPanel.add(getOkatoField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridwidth = 2;
		constr.gridy = 3;
		kfPanel.add(new JLabel("<html>Повышающий коэффициент(К<sub>от</sub>):</html>"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		constr.gridy = 3;
		constr.ipadx = 20;
		kfPanel.add(getKfField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 3;
		constr.gridy = 3;
		constr.weightx = 0.1;
		// Its "kf" command is handled by actionPerformed in this class, which opens selectFactor.
		JButton kfButton = new JButton(EcoResources.getReferenceIcon());
		kfButton.setBorderPainted(false);
		kfButton.setPreferredSize(new Dimension(20, 20));
		kfButton.setActionCommand("kf");
		kfButton.addActionListener(this);
		kfButton.setToolTipText("Выбор коэффициента");
		kfPanel.add(kfButton, constr);

		// An invisible label with weight in both directions pushes the real rows to the top left
		// corner.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 4;
		constr.gridwidth = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		kfPanel.add(new JLabel(), constr);

		return kfPanel;
	}

	protected JTextField getRegNumberField() {
		// Read-only. It is filled once from the nature user when first created and is not
		// refreshed by a period change.
		if (regNumberField == null) {
			regNumberField = new JTextField();
			regNumberField.setEditable(false);
			regNumberField.setText(getNatureUser().getNumberReg867());
		}
		return regNumberField;
	}

	private JTextField getOkatoField() {
		// Read-only. It is filled once from the nature user when first created.
		if (okatoField == null) {
			okatoField = new JTextField();
			okatoField.setEditable(false);
			okatoField.setText(getNatureUser().getOkato());
			okatoField.setText(getNatureUser().getOktmo());
		}
		return okatoField;
	}

	private JTextField getYearField() {
		// Filled once from params. changePeriod keeps the year when yearComboBox is null, so the
		// field still matches params.
		if (yearField == null) {
			yearField = new JTextField();
			yearField.setEditable(false);
			yearField.setText("" + params.getYear());
		}
		return yearField;
	}

	private JComboBox getPeriodBox() {
		if (periodBox == null) {
			// Index 0 is the whole year and indices 1 to 4 are the quarters, the same numbering
			// that params.getPeriod() and Payment.getPeriod() use.
			periodBox = new JComboBox<>(
					new String[]{"Год", "1 квартал", "2 квартал", "3 квартал", "4 квартал"});
			int y = params.getPeriod();
			// A negative period from params is shown as the whole year instead of being passed to
			// setSelectedIndex.
			if (y < 0) {
				y = 0;
			}
			periodBox.setSelectedIndex(y);
			// A change is picked up when the popup closes rather than on every item event, so
			// moving through the list does not reload anything.
			periodBox.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// With no current payment, every close of the popup calls changePeriod, which
					// returns early when nothing actually changed.
					if (currentPayment == null
							|| periodBox.getSelectedIndex() != currentPayment.getPeriod()) {
						// Deferred so that changePeriod, which may open a confirmation through
						// canClose and reset the box, runs after the popup has finished closing.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								changePeriod();
							}
						});
					}
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});

		}
		return periodBox;
	}

	protected void changePeriod() {
		// Без поля выбора года используется текущий год
		Integer y = yearComboBox != null ? (Integer) yearComboBox.getSelectedItem()
				: Integer.valueOf(params.getYear());
		// The combo box may have no selected year; in that case nothing is reloaded.
		if (y == null) {
			return;
		}
		int k = periodBox.getSelectedIndex(); // k=0 - год; k=1 - 1ый квартал
		// y is an Integer and is unboxed here, so the comparison is by value. Example: with params
		// for year 2020 and period 0, choosing index 2 gives k = 2, which differs, so the reload
		// path runs.
		if (y != params.getYear() || k != params.getPeriod()) {
			if (!canClose()) {
				// If the user keeps the unsaved changes, the selectors go back to the current
				// params and nothing is reloaded.
				periodBox.setSelectedIndex(params.getPeriod());
				if (yearComboBox != null) {
					yearComboBox.setSelectedItem(params.getYear());
				}
				return;
			}
			if (currentPayment != null) {
				// Cleared so that the canClose check repeated inside setCurrentPayment during
				// loadPayment sees a clean payment.
				currentPayment.resetDirty();
			}
			// Only the year and period change; the region code and nature user code are carried
			// over.
			params = new TaskParams(params.getRegionCode(), y, k, params.getNuCode());
			try {
				loadPayment();
			} catch (DaoException e) {
				showError(e);
			}
		}
	}

	private JTextField getKfField() {
		// Four columns wide and read-only. selectFactor and setCurrentPayment update its text from
		// the factor's getFes().
		if (kfField == null) {
			kfField = new JTextField(4);
			kfField.setEditable(false);
			kfField.setText(currentPayment != null ?
					String.valueOf(currentPayment.getFactor().getFes()) : "");
		}
		return kfField;
	}

	protected JPanel getBottomPanel() {
		if (bottomPanel == null) {
			// Three rows from top to bottom: the selected pollutant's figures, the payment totals
			// and the inherited status line.
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.add(createPollSumPanel(), BorderLayout.NORTH);
			bottomPanel.add(createPaymentSumPanel(), BorderLayout.CENTER);
			bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	protected JPanel createPollSumPanel() {
		GridBagLayout layout = new GridBagLayout();
		// The same array is also used by getLgotPollPanel and getLgotPanel, so their columns line
		// up with this panel.
		layout.columnWidths = layoutColumnWidths;

		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;
		panel.add(new JLabel("Наименование источника выбросов"), constr);

		// The constraints object from row 0 is reused here, keeping gridy 0 while it moves to
		// column 1 and spans the rest of the row.
		constr.insets = new Insets(4, 2, 4, 4); // top left bottom right
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridwidth = 5;
		panel.add(getNameSourceField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2); // top left bottom right
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel.add(new JLabel("Наименование ЗВ по постановлению"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 2, 4, 4); // top left bottom right
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		constr.gridwidth = 5;
		panel.add(getNamePollField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;
		panel.add(new JLabel("Наименование ЗВ по классификатору"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		constr.gridwidth = 5;
		panel.add(getNameKlPollField(), constr);

		// Column headings for the PDV, limit, over-limit and total columns. The emission row below
		// fills only the first three of them.
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
		constr.gridy = 3;
		constr.gridx = 1;
		panel.add(new JLabel("в пределах ПДВ"), constr);
		constr.gridx = 2;
		panel.add(new JLabel("в пределах лимита"), constr);
		constr.gridx = 3;
		panel.add(new JLabel("сверх лимита"), constr);
		constr.gridx = 4;
		panel.add(new JLabel("всего"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 4;
		panel.add(new JLabel("Выброс загрязняющего вещества, т"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 4;
		constr.gridx = 1;
		panel.add(getEPdvPollField(), constr);
		constr.gridx = 2;
		panel.add(getEVsvPollField(), constr);
		constr.gridx = 3;
		panel.add(getEOverPollField(), constr);

		// The nested panel with the figures before privileges spans all six columns and is hidden
		// until updateFields finds privileges.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 5;
		constr.gridwidth = 6;
		panel.add(getLgotPollPanel(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 6;
		panel.add(new JLabel("Плата за выброс ЗВ, руб."), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 6;
		constr.gridx = 1;
		panel.add(getSumPdvPollField(), constr);
		constr.gridx = 2;
		panel.add(getSumVsvPollField(), constr);
		constr.gridx = 3;
		panel.add(getSumOverPollField(), constr);
		constr.gridx = 4;
		panel.add(getSumPollField(), constr);
		constr.gridx = 5;
		// An empty label in column 5 closes the row.
		panel.add(new JLabel(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 7;
		constr.gridwidth = 6;
		// Filler row with weight, so the figures stay at the top when the panel grows.
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);

		return panel;
	}

	protected JTextField getNameSourceField() {
		// Read-only. updatePollFields fills it with the name of the inventory source that matches
		// the selected pollutant.
		if (nameSourceField == null) {
			nameSourceField = new JTextField();
			nameSourceField.setEditable(false);
		}
		return nameSourceField;
	}

	protected NumField getSumPdvPollField() {
		// All NumField getters follow this lazy pattern, so updatePollFields and updateFields can
		// fill the fields even before their panels are built.
		if (sumPdvPollField == null) {
			sumPdvPollField = new NumField();
		}
		return sumPdvPollField;
	}

	protected NumField getSumVsvPollField() {
		if (sumVsvPollField == null) {
			sumVsvPollField = new NumField();
		}
		return sumVsvPollField;
	}

	protected NumField getSumOverPollField() {
		if (sumOverPollField == null) {
			sumOverPollField = new NumField();
		}
		return sumOverPollField;
	}

	protected NumField getSumPollField() {
		if (sumPollField == null) {
			sumPollField = new NumField();
		}
		return sumPollField;
	}

	private JPanel getLgotPollPanel() {
		// Created hidden, and made visible only by updateFields.
		if (lgotPollPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = layoutColumnWidths;

			lgotPollPanel = new JPanel(layout);
			lgotPollPanel.setVisible(false);

			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
			constr.anchor = GridBagConstraints.WEST;
			lgotPollPanel.add(new JLabel("Плата за выброс ЗВ без учета льгот, руб."), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			lgotPollPanel.add(getSumPdvLPollField(), constr);
			constr.gridx = 2;
			lgotPollPanel.add(getSumVsvLPollField(), constr);
			constr.gridx = 3;
			lgotPollPanel.add(getSumOverLPollField(), constr);
			constr.gridx = 4;
			lgotPollPanel.add(getSumLPollField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			lgotPollPanel.add(new JLabel("Сумма льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			lgotPollPanel.add(getSumPrivPollField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.gridwidth = 6;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			lgotPollPanel.add(new JLabel(), constr);
		}
		return lgotPollPanel;
	}

	private NumField getSumPrivPollField() {
		if (sumPrivPollField == null) {
			sumPrivPollField = new NumField();
		}
		return sumPrivPollField;
	}

	private NumField getSumPdvLPollField() {
		if (sumPdvLPollField == null) {
			sumPdvLPollField = new NumField();
		}
		return sumPdvLPollField;
	}

	private NumField getSumVsvLPollField() {
		if (sumVsvLPollField == null) {
			sumVsvLPollField = new NumField();
		}
		return sumVsvLPollField;
	}

	private NumField getSumOverLPollField() {
		if (sumOverLPollField == null) {
			sumOverLPollField = new NumField();
		}
		return sumOverLPollField;
	}

	private NumField getSumLPollField() {
		if (sumLPollField == null) {
			sumLPollField = new NumField();
		}
		return sumLPollField;
	}

	private NumField getEPdvPollField() {
		if (ePdvPollField == null) {
			ePdvPollField = new NumField();
		}
		return ePdvPollField;
	}

	private NumField getEVsvPollField() {
		if (eVsvPollField == null) {
			eVsvPollField = new NumField();
		}
		return eVsvPollField;
	}

	private NumField getEOverPollField() {
		if (eOverPollField == null) {
			eOverPollField = new NumField();
		}
		return eOverPollField;
	}

	private JTextField getNamePollField() {
		if (namePollField == null) {
			namePollField = new JTextField();
			namePollField.setEditable(false);
		}
		return namePollField;
	}

	private JTextField getNameKlPollField() {
		if (nameKlPollField == null) {
			nameKlPollField = new JTextField();
			nameKlPollField.setEditable(false);
		}
		return nameKlPollField;
	}

	private JPanel createPaymentSumPanel() {
		GridBagLayout layout = new GridBagLayout();
		// A separate array with the same values as layoutColumnWidths, so a change to that field
		// does not affect this panel.
		layout.columnWidths = new int[] { 260, 100, 100, 100, 100 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2); // top left bottom right
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Плата по данному расчету, руб."), constr);

		constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
		constr.anchor = GridBagConstraints.NORTHWEST;	
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		panel.add(getSumPdvField(), constr);
		constr.gridx = 2;
		panel.add(getSumVsvField(), constr);
		constr.gridx = 3;
		panel.add(getSumOverField(), constr);
		constr.gridx = 4;
		panel.add(getSumField(), constr);
		// This last column takes the spare width through weightx, so the number columns keep their
		// set sizes.
		constr.gridx = 5;
		constr.weightx = 0.1;
		panel.add(new JLabel(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridwidth = 6;
		// The nested privilege panel takes row 1 across the full width and stays hidden until
		// updateFields shows it.
		panel.add(getLgotPanel(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		constr.gridwidth = 7;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);

		return panel;
	}

	private NumField getSumPdvField() {
		if (sumPdvField == null) {
			sumPdvField = new NumField();
		}
		return sumPdvField;
	}

	private NumField getSumVsvField() {
		if (sumVsvField == null) {
			sumVsvField = new NumField();
		}
		return sumVsvField;
	}

	private NumField getSumOverField() {
		if (sumOverField == null) {
			sumOverField = new NumField();
		}
		return sumOverField;
	}

	private NumField getSumField() {
		if (sumField == null) {
			sumField = new NumField();
		}
		return sumField;
	}

	private JPanel getLgotPanel() {
		// Row 0 shows the privilege sum, and row 1 shows the payment totals with privileges per
		// column.
		if (lgotPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = layoutColumnWidths;

			lgotPanel = new JPanel(layout);
			lgotPanel.setVisible(false);

			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
			constr.anchor = GridBagConstraints.WEST;
			lgotPanel.add(new JLabel("Сумма льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			lgotPanel.add(getSumPrivField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2); // top left bottom right
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			lgotPanel.add(new JLabel("Плата по данному расчету с учетом льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4); // top left bottom right
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			lgotPanel.add(getSumPdvLField(), constr);
			constr.gridx = 2;
			lgotPanel.add(getSumVsvLField(), constr);
			constr.gridx = 3;
			lgotPanel.add(getSumOverLField(), constr);
			constr.gridx = 4;
			lgotPanel.add(getSumLField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.gridwidth = 6;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			lgotPanel.add(new JLabel(), constr);
		}
		return lgotPanel;
	}

	private NumField getSumPrivField() {
		if (sumPrivField == null) {
			sumPrivField = new NumField();
		}
		return sumPrivField;
	}

	private NumField getSumPdvLField() {
		if (sumPdvLField == null) {
			sumPdvLField = new NumField();
		}
		return sumPdvLField;
	}

	private NumField getSumVsvLField() {
		if (sumVsvLField == null) {
			sumVsvLField = new NumField();
		}
		return sumVsvLField;
	}

	private NumField getSumOverLField() {
		if (sumOverLField == null) {
			sumOverLField = new NumField();
		}
		return sumOverLField;
	}

	private NumField getSumLField() {
		if (sumLField == null) {
			sumLField = new NumField();
		}
		return sumLField;
	}

	protected PaymentTabView getCenterPanel() {
		if (centerPanel == null) {
			// The editable flag is read once, when the view is created. This can already happen
			// inside the constructor through getPollTable.
			centerPanel = new PaymentTabView(this, isEditable());
		}
		return centerPanel;
	}

	@Override
	public void changeDirty(DirtyEvent e) {
		// Keeps the Save action in step with the current payment. This is the only payment that
		// has this panel as its dirty listener.
		getSaveAction().setEnabled(isDirty());
	}

	protected JTable getPaymentTable() {
		if (paymentTable == null) {
			// This table gets its own PaymentTableModel instance, not the one from
			// getPaymentTableModel. Both read the same paymentList.
			paymentTable = new JSortedTable(new PaymentTableModel());
			paymentTable.setColumnSelectionAllowed(true);

			paymentTable.addAction(getDelPaymentAction());
			// The listener also fires for the changeSelection calls made in this class, so
			// selecting a row from code makes that payment current.
			paymentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					try {
						paymentTableChange();
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			});
			// Shows tooltips for the two permission columns only. The renderer's tooltip is
			// replaced only when the pointer moves to a different cell than rowh and colh.
			paymentTable.addMouseMotionListener(new MouseAdapter() {

				@Override
				public void mouseMoved(MouseEvent e) {
					int row = paymentTable.rowAtPoint(e.getPoint());
					int col = paymentTable.columnAtPoint(e.getPoint());
					if (col < 2 && (rowh != row || colh != col)) {
						rowh = row;
						colh = col;
						paymentTable.getModel().getValueAt(row, col);
						TableCellRenderer cellRenderer = paymentTable.getCellRenderer(row, col);
						boolean isSelected = row == paymentTable.getSelectedRow()
								&& col == paymentTable.getSelectedColumn();
						Component rendererComponent = cellRenderer
								.getTableCellRendererComponent(paymentTable, null, isSelected, true, row, col);

						JComponent jcomp = (JComponent) rendererComponent;
						jcomp.setToolTipText(getToolTipPayment(row));
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					// Forgetting the last cell makes the next move into the table rebuild the
					// tooltip, even if it is the same cell.
					rowh = -1;
					colh = -1;
				}
			});
		}
		return paymentTable;
	}

	private String getToolTipPayment(int row) {
		// row indexes the model's list directly, so it is used as a model row index.
		Payment pay = ((PaymentTableModel) paymentTable.getModel()).getList().get(row);
		String regName = "";
		// If the region cannot be looked up, the error is printed and the region line stays empty.
		try {
			Region reg = getTaskView().getTaskShell().getRegionController().getRegion(pay.getRegion());
			regName = reg.getFullName();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		Long datec;
		// The change time is preferred, and the creation time is used when the payment was never
		// changed. The same rule picks the last modifier over the creator below.
		if (pay.getTimeChange() != null) {
			datec = pay.getTimeChange();
		} else {
			datec = pay.getTimeCreation();
		}
		String dstr = "";
		if (datec != null) {
			Date dc = new Date(datec);
			dstr = dc.toLocaleString();
		}
		String user;
		if (pay.getLastModifier() != null) {
			user = pay.getLastModifier();
		} else {
			user = pay.getCreator();
		}
		// With neither a modifier nor a creator, the user line is empty rather than the text
		// "null".
		if (user == null) {
			user = "";
		}
		return "<html>Расчет выполнен: <br>" + user + "<br>" + dstr + "<br>" + regName + "</html>";
	}

	public PaymentTableModel getPaymentTableModel() {
		// Created on first request and kept in paymentTableModel. The table built in
		// getPaymentTable holds a different instance.
		if (paymentTableModel == null) {
			paymentTableModel = new PaymentTableModel();
		}
		return paymentTableModel;
	}

	/**
	 * Renderer that shows the cell value as text and puts the same who, when and which-region
	 * tooltip on the cell as getToolTipPayment builds. value must be non-null, because toString()
	 * is called on it.
	 */
	public class ToolTipRenderer extends JLabel implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Payment pay = ((PaymentTableModel) table.getModel()).getList().get(row);
			setText(value.toString());
			if (isSelected) {
				setBackground(table.getSelectionBackground());
			} else {
				setBackground(table.getBackground());
			}
			String regName = "";
			try {
				Region reg = getTaskView().getTaskShell().getRegionController().getRegion(pay.getRegion());
				regName = reg.getFullName();
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			Long datec;
			if (pay.getTimeChange() != null) {
				datec = pay.getTimeChange();
			} else {
				datec = pay.getTimeCreation();
			}
			String dstr = "";
			if (datec != null) {
				Date dc = new Date(datec);
				dstr = dc.toLocaleString();
			}
			String user;
			if (pay.getLastModifier() != null) {
				user = pay.getLastModifier();
			} else {
				user = pay.getCreator();
			}
			if (user == null) {
				user = "";
			}
			setToolTipText("<html>Расчет выполнен: <br>" + user + "<br>" + dstr + "<br>" + regName + "</html>");

			return this;
		}
	}

	protected void paymentTableChange() throws DaoException {
		// The selected row is used as an index into paymentList. A row outside the list makes no
		// payment current.
		int row = paymentTable.getSelectedRow();
		Payment selectedPayment = null;
		if (row >= 0 && row < paymentList.size()) {
			selectedPayment = paymentList.get(row);
		}
		// If the user refuses to leave the current payment, the selection goes back to its row.
		// That fires the listener again with the same payment, which changes nothing.
		if (!setCurrentPayment(selectedPayment)) {
			int i = paymentList.indexOf(getCurrentPayment());
			if (i >= 0) {
				paymentTable.changeSelection(i, 0, false, false);
			}
		}
		updateFields();

	}

	private List<PaymentPollutant> selectPollutant(boolean multi) throws DaoException {
		// The dialog and its candidate list are built only on the first call. Candidates are the
		// normed pollutants for the year that are not in the current payment at that moment,
		// compared with contains(). Later calls reuse the same dialog and list.
		if (selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			List<PaymentNormPollutant> selPollList = new ArrayList<>();
			getController().getNormPollutants(params.getYear()).forEach(
					p -> {
						if (getPollutantList() == null || !getPollutantList().contains(p)) {
							selPollList.add(p);
						}
					});
			// The dialog needs a Frame or Dialog owner, and the window holding this panel is
			// treated as one of the two.
			if (w instanceof Frame) {
				selectPollutantsDlg = new NormPollutantsDlg((Frame) w, selPollList);
			} else {
				selectPollutantsDlg = new NormPollutantsDlg((Dialog) w, selPollList);
			}
		}
		selectPollutantsDlg.setVisible(true);
		// Returns null when the dialog is cancelled. Each chosen pollutant becomes a new record
		// with source number 0, and it is recalculated with its norm, found by code and number,
		// and the current factor.
		if (selectPollutantsDlg.isOk()) {
			List<PaymentNormPollutant> list = selectPollutantsDlg.getSelectedList();
			List<PaymentPollutant> result = new ArrayList<>();
			for (PaymentNormPollutant p : list) {
				PaymentSrcPollutantDetails poll = newPollutantRecord(p.getCode(), 0, p.getName(),
						p.getNumber(), p.getNamePost());
				poll.setIndexKf(p.getKfInd());
				poll.recalc(getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber())),
						currentPayment.getFactor().getFes());
				result.add(poll);
			}
			return result;
		}
		return null;
	}

	/**
	 * Factory hook, so subclasses can supply their own record type for pollutants added by hand.
	 */
	protected PaymentSrcPollutantDetails newPollutantRecord(int code, int srcNumber, String name, int number,
			String numPost) {
		PaymentSrcPollutantDetails poll = new PaymentSrcPollutantDetails(code, srcNumber, name, number, numPost);

		return poll;
	}

	protected void updatePollFields() {
		if (getPollTable() == null) {
			return;
		}
		// The table's selected row is used as an index into getPollutantList(). This expects the
		// pollutant table to show the list in its own order.
		int row = getPollTable().getSelectedRow();
		boolean b = row >= 0 && row < getPollTable().getRowCount();
		getDelAction().setEnabled(b);
		if (b) {
			PaymentPollutant p = getPollutantList().get(row);
			getNamePollField().setText(p.getNamePost() != null ? p.getNamePost() : "");
			getNameKlPollField().setText(p.getName() != null ? p.getName() : "");

			// Emissions are rounded to PollutantAir.EMISSIONS_DECIMAL places and money to 2
			// places.
			getEPdvPollField().setText(Utilities.round(p.getEmissionPdv(), PollutantAir.EMISSIONS_DECIMAL));
			getEVsvPollField().setText(Utilities.round(p.getEmissionVsv(), PollutantAir.EMISSIONS_DECIMAL));
			getEOverPollField().setText(Utilities.round(p.getEmissionOverLim(), PollutantAir.EMISSIONS_DECIMAL));

			// The figures without privileges use getSumPdv and getSumAllNPriv. The figures with
			// privileges below use getSumPdvPriv and getSumAll, and the VSV and over-limit values
			// are the same in both rows.
			getSumPdvLPollField().setText(Utilities.round(p.getSumPdv(), 2));
			getSumVsvLPollField().setText(Utilities.round(p.getSumVsv(), 2));
			getSumOverLPollField().setText(Utilities.round(p.getSumOverLim(), 2));
			getSumLPollField().setText(Utilities.round(p.getSumAllNPriv(), 2));
			getSumPrivPollField().setText(Utilities.round(p.getSumPriv(), 2));

			getSumPdvPollField().setText(Utilities.round(p.getSumPdvPriv(), 2));
			getSumVsvPollField().setText(Utilities.round(p.getSumVsv(), 2));
			getSumOverPollField().setText(Utilities.round(p.getSumOverLim(), 2));
			getSumPollField().setText(Utilities.round(p.getSumAll(), 2));

			String esName = "";
			// A labelled block, so one break leaves both the test and the loop over sources.
			// Without an inventory or a source with the matching number, the name stays empty.
			findSource:
			{
				if (getInventory() != null) {
					for (EmissionSource es : getInventory().getSources()) {

						if (es.getNumber() == ((PaymentSrcPollutant) p).getSourceNumber()) {
							esName = es != null ? es.getName() : "";
							break findSource;
						}
					}
				}
			}
			getNameSourceField().setText(esName);
		} else {
			// Nothing is selected, so the detail fields are cleared.
			getNamePollField().setText("");
			getNameKlPollField().setText("");

			getEPdvPollField().setText("");
			getEVsvPollField().setText("");
			getEOverPollField().setText("");
			getSumPdvLPollField().setText("");
			getSumVsvLPollField().setText("");
			getSumOverLPollField().setText("");
			getSumLPollField().setText("");
			getSumPdvPollField().setText("");
			getSumVsvPollField().setText("");
			getSumOverPollField().setText("");
			getSumPollField().setText("");

			getNameSourceField().setText("");
		}
	}

	public void updateFields() {
		if (currentPayment != null) {
			if (permMenu != null) {
				// The permission-based form item is offered only for a payment that has a resolved
				// permission. invMenu is then given the opposite visibility at the end of this
				// method.
				permMenu.setVisible(currentPayment.getPermission() != null);
			}
			// The privilege rows appear only when there is a privilege sum to show. A zero sum
			// keeps the layout compact.
			boolean lgotVisible = currentPayment.getSumPriv() > 0;
			getLgotPanel().setVisible(lgotVisible);
			getLgotPollPanel().setVisible(lgotVisible);

			// Editing actions follow isEditable(), and getFormPaymentAction enables only the form
			// variant that fits this payment.
			getDelPaymentAction().setEnabled(isEditable());
			getAddAction().setEnabled(isEditable());
			getSelectAction().setEnabled(isEditable());
			getRecalcAction().setEnabled(isEditable());

			getFormPaymentAction().setEnabled(isEditable());
			getCopyFromPeriodAction().setEnabled(isEditable());

			// Printing is possible for any current payment, whatever its editable state.
			getPrintAction().setEnabled(true);

			getSumPdvField().setText(Utilities.round(currentPayment.getSumPdv(), 2));
			getSumVsvField().setText(Utilities.round(currentPayment.getSumVsv(), 2));
			getSumOverField().setText(Utilities.round(currentPayment.getSumOverLim(), 2));
			getSumField().setText(Utilities.round(currentPayment.getSumAllNPriv(), 2));
			getSumPrivField().setText(Utilities.round(currentPayment.getSumPriv(), 2));

			getSumPdvLField().setText(Utilities.round(currentPayment.getSumPdvPriv(), 2));
			getSumVsvLField().setText(Utilities.round(currentPayment.getSumVsv(), 2));
			getSumOverLField().setText(Utilities.round(currentPayment.getSumOverLim(), 2));
			getSumLField().setText(Utilities.round(currentPayment.getSumAll(), 2));

			// The count is the size of the current payment's pollutant list, so it changes after
			// every add or delete once updateFields runs.
			getCountLabel().setText("Всего веществ: " + currentPayment.getPollutants().size());
		} else {
			permMenu.setVisible(false);

			getDelPaymentAction().setEnabled(false);
			getAddAction().setEnabled(false);
			getSelectAction().setEnabled(false);
			getRecalcAction().setEnabled(false);

			getFormPaymentAction().setEnabled(false);
			getCopyFromPeriodAction().setEnabled(false);

			getPrintAction().setEnabled(false);

			getSumPdvField().setText("");
			getSumVsvField().setText("");
			getSumOverField().setText("");
			getSumField().setText("");
			getSumPrivField().setText("");

			getSumPdvLField().setText("");
			getSumVsvLField().setText("");
			getSumOverLField().setText("");
			getSumLField().setText("");

			// With no payment every editing action is disabled and every total is cleared.
			getCountLabel().setText("Всего веществ: 0");
		}
		// invMenu is null until the service menu has been built, and then it is shown exactly when
		// permMenu is hidden.
		if (invMenu != null) {
			invMenu.setVisible(!permMenu.isVisible()); // формируем по
			// инвентаризации

			getServiceMenu().revalidate();
			getServiceMenu().repaint();
		}
	}

	public void updateDataFields() {
		// Pollutant details first, then payment totals, the same order setCurrentPayment uses.
		updatePollFields();
		updateFields();
	}

	public void panelHide(TaskPanelEvent e) {
		// Reacts only to the permissions panel this class opened. It stops listening, disposes its
		// window and forgets it, so the next showPermissions call builds a fresh one and getNorms
		// goes back to using its cache.
		if (e.getSource() == permPanel) {
			permPanel.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(permPanel);
			if (w != null) {
				w.dispose();
			}
			permPanel = null;
		}
	}

	/**
	 * Nothing to do when a panel is shown.
	 */
	public void panelShow(TaskPanelEvent e) {
	}

	@Override
	public boolean canClose() {
		// If the inherited check allows closing, an open permissions panel is hidden as well.
		boolean b = super.canClose();
		if (b && permPanel != null) {
			permPanel.setVisible(false);
		}
		return b;
	}

	/** Нормативы ПДВ */
	protected List<NormSP> getNorms() throws DaoException {
		// While a permissions panel is open, the cache is bypassed and the PDV norms are read
		// again on every call, so changes made there are seen. Otherwise the list is loaded once
		// per params until a caller sets norms to null.
		if (norms == null || permPanel != null) {
			norms = getController().getNormSPList(params);
		}
		return norms;
	}

	/** Нормативы с ВСВ */
	protected List<NormSP> getNormVsv() throws DaoException {
		// Same caching rule as getNorms, applied to the VSV norms.
		if (normVsv == null || permPanel != null) {
			normVsv = getController().getNormVsvList(params);
		}
		return normVsv;
	}

	protected Inventory getInventory() {
		// Loaded once with the params of the first call. No method in this class clears it.
		if (inventory == null) {
			try {
				inventory = getController().getInventory(params);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return inventory;
	}

	protected void formPayment() throws WeldalinException {
		if (currentPayment == null) {
			// Every form and copy operation starts with this check and reports it as a user error.
			throw new UserException("Не выбран расчет платы");
		}

		waitCursor();
		try {
			// Clearing both caches makes defaultPdv and defaultVsv below work with freshly read
			// norms.
			norms = null;	// Нам не нужны старые данные, будем их перечитывать
			normVsv = null;
			// Norm data keyed only by pollutant code. It supplies the regulation name, number and
			// index factor for each new record.
			Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear());
			// Keyed by source number and pollutant code. Each source and pollutant pair gets one
			// record, which makes the PDV and VSV passes below merge into the inventory records.
			// The TreeMap also fixes the order of the resulting list.
			Map<SrcPollKey, PaymentPollutant> polls = new TreeMap<>();
			Inventory inv = getInventory();
			if (inv != null) {
				for (EmissionSource es : inv.getSources()) {
					// Flare sources are skipped. When the year in params is 2015 or earlier, every
					// source is skipped, so no record comes from the inventory.
					if (es.isFlare() || params.getYear() <= 2015) {
						continue;
					}
					for (PollutantES p : es.getPollutants()) {
						// Only positive annual emissions create or update a record.
						if (p.getEmissionY() > 0) {			
							SrcPollKey key = new SrcPollKey(es.getNumber(), p.getCode());
							PaymentPollutant poll = polls.get(key);
							if (poll == null) {
								PaymentNormPollutant normPoll = normPolls.get(p.getCode());
								String namePost = null;
								int number = 0;
								// Defaults for a pollutant missing from the norm map: no
								// regulation name, number 0 and index factor 1.
								double kind = 1;
								if (normPoll != null) {
									namePost = normPoll.getNamePost();
									number = normPoll.getNumber();
									kind = normPoll.getKfInd();
								}

								poll = new PaymentSrcPollutantDetails(p.getCode(), 
										es.getNumber(), p.getName(), number, namePost);
								((PaymentSrcPollutantDetails) poll).setIndexKf(kind);

								polls.put(key, poll);
							}
							// The annual inventory emission is taken as the actual emission,
							// rounded and not scaled to the period.
							poll.setEmissionFact(Utilities.round(p.getEmissionY(), PollutantAir.EMISSIONS_DECIMAL));
							// With a resolved permission the PDV equals the actual emission;
							// without one validPdv returns 0.
							poll.setPdv(validPdv(poll.getEmissionFact(), poll));
						}
					}
				}
			}
			PermissionShort permission = getController().getPermissionController()
					.getPermission(currentPayment.getPermId());
			if (permission != null) {
				// The norms store their year as an offset from the permission's start year.
				// Example: a permission starting in 2019 and a payment for 2021 give y = 2, so
				// only NormSP rows whose getYear() is 2 are used.
				int y_now = permission.getStartYear();  // год начала действия разрешения
				int y = currentPayment.getYear() - y_now;						
				if (permission != null) {
					for (NormSP nsp : getNorms()) {
						if (nsp.getYear() == y) {
							SrcPollKey key = new SrcPollKey(nsp.getSourceNumber(), nsp.getCode());
							// A source and pollutant pair already taken from the inventory keeps
							// its PDV from above. Only pairs without a record get a PDV from the
							// norms.
							PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) polls.get(key);
							if (poll == null) {
								PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
								String namePost = null;
								int number = 0;
								double kind = 1;
								if (normPoll != null) {
									namePost = normPoll.getNamePost();
									number = normPoll.getNumber();
									kind = normPoll.getKfInd();
								}
								poll = new PaymentSrcPollutantDetails(nsp.getCode(), 
										nsp.getSourceNumber(), nsp.getName(), number, namePost);
								// Records whose default PDV works out to zero are dropped instead
								// of being added with nothing to pay.
								double e = defaultPdv(poll);
								if (e > 0) {
									poll.setPdv(e);
									poll.setIndexKf(kind);

									polls.put(new SrcPollKey(poll.getSourceNumber(),
											poll.getCode()), poll);
								}
							}
						}
					}


					for (NormSP nsp : getNormVsv()) {
						if (nsp.getYear() == y) {
							SrcPollKey key = new SrcPollKey(nsp.getSourceNumber(), nsp.getCode());
							PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) polls.get(key);
							// New pairs are added only with a positive default VSV. Pairs already
							// present get their VSV overwritten, even with zero.
							if (poll == null) {
								PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
								String namePost = null;
								int number = 0;
								double kind = 1;
								if (normPoll != null) {
									namePost = normPoll.getNamePost();
									number = normPoll.getNumber();
									kind = normPoll.getKfInd();
								}
								poll = new PaymentSrcPollutantDetails(nsp.getCode(),  
										nsp.getSourceNumber(), nsp.getName(), number, namePost);
								double e = defaultVsv(poll);
								if (e > 0) {
									poll.setVsv(e);
									poll.setIndexKf(kind);

									polls.put(new SrcPollKey(poll.getSourceNumber(), poll
											.getCode()), poll);
								}
							} else {
								double e = defaultVsv(poll);
								poll.setVsv(e);
							}
						}
					}
				}
			}
			List<PaymentPollutant> list = new ArrayList<>();

			list.addAll(polls.values());
			// The whole pollutant list of the payment is replaced by what was built here.
			currentPayment.setPollutants(list);

			// The payment is stamped as newly formed by the current shell user at the current
			// time.
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(2);

			// Recalculation has to come after the list is replaced. Marking the payment dirty
			// enables Save through changeDirty.
			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			getPollTable().revalidate();
			getPollTable().repaint();

			updateFields();
			JOptionPane.showMessageDialog(this, "Формирование закончено");
		} catch (DaoException e) {
			// Data and lookup failures are wrapped, so actionPerformed's catch shows a single
			// error.
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} finally {
			// The wait cursor is always cleared, including when an exception is thrown.
			defaultCursor();
		}

	}

	/**
	 * Builds the pollutant list from the permission norms alone, without the inventory. Annual
	 * norms are scaled to the payment period by getPeriodSum, and each record's actual emission is
	 * set to its PDV.
	 */
	protected void copyFromPerm() throws WeldalinException {
		if (currentPayment == null) {
			throw new UserException("Не выбран расчет платы");
		}

		waitCursor();
		try {
			// Only the PDV cache is cleared here; getNormVsv keeps its cached list unless a
			// permissions panel is open.
			norms = null;	// Нам не нужны старые данные, будем их перечитывать
			Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear());
			Map<SrcPollKey, PaymentPollutant> polls = new TreeMap<>();
			PermissionShort permission = getController().getPermissionController()
					.getPermission(currentPayment.getPermId());
			if (permission != null) {
				int y_now = permission.getStartYear();  // год начала действия разрешения
				int y = currentPayment.getYear() - y_now;						
				if (permission != null) {
					for (NormSP nsp : getNorms()) {
						if (nsp.getYear() == y) {
							SrcPollKey key = new SrcPollKey(nsp.getSourceNumber(), nsp.getCode());
							PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) polls.get(key);
							if (poll == null) {
								// Example: an annual PDV of 365 t for a whole-year payment stays
								// 365 t after rounding. For a quarter it is scaled by the
								// quarter's days over the year's days.
								double e = getPeriodSum(nsp.getEmissionY());
								if (e > 0) {
									PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}

									poll = new PaymentSrcPollutantDetails(nsp.getCode(), 
											nsp.getSourceNumber(), nsp.getName(), number, namePost);
									// validPdv checks currentPayment.getPermission(), not the
									// permission just looked up by id, so a payment whose
									// permission object was not resolved gets 0 here.
									poll.setPdv(validPdv(e, poll));
									poll.setEmissionFact(poll.getPdv());
									poll.setIndexKf(kind);

									polls.put(new SrcPollKey(poll.getSourceNumber(),
											poll.getCode()), poll);
								}
							}
						}
					}

					for (NormSP nsp : getNormVsv()) {
						if (nsp.getYear() == y) {
							SrcPollKey key = new SrcPollKey(nsp.getSourceNumber(), nsp.getCode());
							PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) polls.get(key);
							// The VSV amount is scaled before the existence check. A non-positive
							// result leaves both new and existing records untouched.
							double e = getPeriodSum(nsp.getEmissionY());
							if (e > 0) {
								if (poll == null) {
									PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}

									poll = new PaymentSrcPollutantDetails(nsp.getCode(), 
											nsp.getSourceNumber(), nsp.getName(), number, namePost);
									poll.setVsv(validVsv(e, poll));
									poll.setIndexKf(kind);

									polls.put(new SrcPollKey(poll.getSourceNumber(),
											poll.getCode()), poll);
								} else {
									poll.setVsv(validVsv(e, poll));
								}
							}
						}
					}
				}
			}
			List<PaymentPollutant> list = new ArrayList<>();

			list.addAll(polls.values());
			currentPayment.setPollutants(list);

			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(2);

			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			getPollTable().revalidate();

			updateFields();
			JOptionPane.showMessageDialog(this, "Формирование закончено");

		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} finally {
			defaultCursor();
		}

	}

	/**
	 * Merges the pollutants from the non-normed list into the payment's current pollutants instead
	 * of replacing the list. Each one gets a period-scaled amount as both its PDV and its actual
	 * emission.
	 */
	private void copyFromNotNorm() throws WeldalinException {
		if (currentPayment == null) {
			throw new UserException("Не выбран расчет платы");
		}

		waitCursor();
		try {
			Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear());
			PermissionShort permission = getController().getPermissionController()
					.getPermission(currentPayment.getPermId());
			if (permission != null) {
				int y_now = permission.getStartYear();  // год начала действия разрешения
				int y = currentPayment.getYear() - y_now;			
				if (permission != null) {
					List<NotNormPoll> notNormList = getNotNorms();
					for (NotNormPoll nsp : notNormList) {
						// getEmissionQ is called with the year offset plus one.
						double e = getPeriodSum(nsp.getEmissionQ(y + 1));
						PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
						String namePost = null;
						int number = 0;
						double kind = 1;
						if (normPoll != null) {
							namePost = normPoll.getNamePost();
							number = normPoll.getNumber();
							kind = normPoll.getKfInd();
						}

						PaymentSrcPollutantDetails poll = new PaymentSrcPollutantDetails(nsp.getCode(), 0, nsp.getName(),
								number, namePost);						
						// indexOf compares with equals() against a record with source number 0. A
						// matching record is updated in place, and a new one is appended
						// otherwise.
						int i = currentPayment.getPollutants().indexOf(poll);
						if (i >= 0) {
							poll = (PaymentSrcPollutantDetails) currentPayment.getPollutants().get(i);
						} else {
							currentPayment.addPollutant(poll);
						}
						poll.setPdv(validPdv(e, poll));

						poll.setEmissionFact(poll.getPdv());
						poll.setIndexKf(kind);
					}
				}
			}


			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			getPollTable().revalidate();

			updateFields();
			JOptionPane.showMessageDialog(this, "Формирование закончено");

		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} finally {
			defaultCursor();
		}

	}

	private List<NotNormPoll> getNotNorms() throws DaoException {
		// Loaded for the nature user and region of the current payment, not from params. Lookup
		// failures are rethrown as DaoException.
		try {
			List<NotNormPoll> notNormList = getController().getPermissionController()
					.getInventoryController().getNotNorm2Pollutants(currentPayment.getNuCode(), currentPayment.getRegion());
			return notNormList;
		} catch (ServiceLocatorException e) {

			throw new DaoException(e);
		}
	}

	protected double getPeriodSum(double sum) {
		// Years divisible by 4 count 366 days and all others 365; the year length is what the
		// annual sum is divided by.
		int year = currentPayment.getYear();
		int dayy = year % 4 == 0 ? 366 : 365;
		return getPeriodSum(sum, dayy);
	}

	protected double getPeriodSum(double sum, int dayy) {
		// Period 0 is the whole year: the sum is only rounded. For a quarter, the annual sum is
		// split by day and multiplied by the number of days the permission covers in that quarter.
		if (currentPayment.getPeriod() > 0) {
			int year = currentPayment.getYear();
			int day = Utilities.daysOfQuarter(year, currentPayment.getPeriod());
			if (currentPayment.getPermission() != null) {
				Calendar c = Calendar.getInstance();
				// Calendar months count from 0, so quarter q starts in month (q - 1) * 3 on day 1.
				// The time of day is taken from the current clock.
				c.set(year, (currentPayment.getPeriod() - 1) * 3, 1);
				Date sd = c.getTime();
				// Calendar is lenient by default, so for the fourth quarter a day of year past the
				// year's end rolls over into January of the next year.
				c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + day);
				Date ed = c.getTime();
				Date d = currentPayment.getPermission().getStartDate();
				// Only a permission start date strictly inside the quarter cuts days from the
				// front. Example: for a 91-day quarter and a start 30 whole days after the quarter
				// start, dd = 30 and day = 61.
				if (d != null && d.after(sd) && d.before(ed)) {
					int dd = (int) ((d.getTime() - sd.getTime()) / MS_IN_DAY);
					day -= dd;
				}
				d = currentPayment.getPermission().getEndDate();
				// Likewise, an end date strictly inside the quarter removes the whole days between
				// it and the end of the quarter.
				if (d != null && d.after(sd) && d.before(ed)) {
					int dd = (int) ((ed.getTime() - d.getTime()) / MS_IN_DAY);
					day -= dd;
				}
			}
			// Example: 365 t a year with dayy 365 and a full 91-day quarter gives 365 / 365 * 91 =
			// 91 t.
			sum = sum / dayy * day;
		}

		return Utilities.round(sum, PollutantAir.EMISSIONS_DECIMAL);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each command string matches one action created by a getter above. Commands not listed
		// here go to the inherited handler.
		if ("add_poll".equals(e.getActionCommand())) {
			addPolutants();
		} else if ("del_poll".equals(e.getActionCommand())) {
			delPollutant();
		} else if ("select_poll".equals(e.getActionCommand())) {
			selectPollutant();

		} else if ("del_payment".equals(e.getActionCommand())) {
			delPayment();
		} else if ("set_payment_interval".equals(e.getActionCommand())) {
			setPaymentInterval();
		} else if ("add_payment".equals(e.getActionCommand())) {
			addPayment();
		} else if ("recalc".equals(e.getActionCommand())) {
			recalc();
		} else if ("normativ".equals(e.getActionCommand())) {
			showNormativ();
		} else if ("permission".equals(e.getActionCommand())) {
			showPermissions();
		} else if ("copy_from_period".equals(e.getActionCommand())) {
			copyFromAnotherPeriod();
		} else
			if ("form_payment".equals(e.getActionCommand()) || "form_payment_n".equals(e.getActionCommand()) || "form_payment_i".equals(e.getActionCommand())) {
				// Errors from the form and copy operations, including UserException when no
				// payment is current, are shown to the user instead of being thrown on.
				try {
					formPayment();
				} catch (Exception e1) {
					showError(e1);
				}
			} else if ("copy_from_perm".equals(e.getActionCommand())) {
				try {
					copyFromPerm();
				} catch (Exception e1) {
					showError(e1);
				}
			} else if ("copy_from_usl".equals(e.getActionCommand())) {
				try {
					copyFromNotNorm();
				} catch (Exception e1) {

					showError(e1);
				}
			} else if ("kf".equals(e.getActionCommand())) {
				selectFactor();
			} else if ("printPayment".equals(e.getActionCommand())) {
				printReport();
			} else {
				super.actionPerformed(e);
			}
	}

	/**
	 * Expects a current payment; printItem is disabled by updateFields when there is none. The
	 * report template is read from the classpath, and a missing template is shown as a
	 * LoadReportException.
	 */
	protected void printReport() {
		waitCursor();
		try {
			URL url = getClass().getResource("/weldalin/ecosafe/air/payment/template/payment_air.jdbr");
			if (url == null) {
				throw (new LoadReportException("Не найден шаблон печати - payment_air.jdbr"));
			}
			Collection<ReportDataSet> dataSetList = new ArrayList<>();
			dataSetList.add(new ObjectDataSet("natureuser", getNatureUser()));
			// The permission data set is added only for a payment with a permission id that the
			// controller can resolve.
			if (currentPayment.getPermId() != 0) {
				PermissionShort permission = getController().getPermissionController()
						.getPermission(currentPayment.getPermId());
				if (permission != null) {
					dataSetList.add(new ObjectDataSet("permission", permission));
				}
			}
			dataSetList.add(new IterableDataSet("polls", currentPayment.getPollutants()));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("payment", currentPayment);

			// The first two entries of the KPay array for the payment's year go into the report
			// variables kVsv and kOver.
			int[] kPay = KPay.getK(currentPayment.getYear());
			vars.put("kVsv", kPay[0]);
			vars.put("kOver", kPay[1]);
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report is shown modally, owned by that window. Otherwise it is
			// shown through the task shell as a normal report.
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	protected void selectFactor() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// The dialog starts from the payment's current factor and the year in params.
		EcoFactorDlg dlg = new EcoFactorDlg(JOptionPane.getFrameForComponent(w), currentPayment.getFactor(), params.getYear());
		dlg.setVisible(true);
		// Only a confirmed choice replaces the factor. recalc then applies it to every pollutant
		// and marks the payment dirty.
		if (dlg.isOk()) {
			currentPayment.setFactor(dlg.getFactor());
			getKfField().setText("" + currentPayment.getFactor().getFes());
			recalc();
			getCenterPanel().revalidate();
			getCenterPanel().repaint();
		}
	}

	protected void recalc() {
		// With no current payment nothing happens. Otherwise every pollutant is recalculated, the
		// payment is marked dirty and the first pollutant row is selected.
		if (currentPayment != null) {
			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			getPollTable().revalidate();
			getPollTable().changeSelection(0, 0, false, false);
			updatePollFields();
			updateFields();
		}
	}

	protected void updatePermId() {
		try {
			// Only payments with a positive permission id whose permission cannot be found by that
			// id are repaired: a permission in the list for params with the same date and number
			// is attached to them. Lookup failures are printed and skipped.
			for (Payment p : paymentList) {
				if (p.getPermId() > 0) {
					PermissionShort permission = getController().getPermissionController().
							getPermission(p.getPermId());
					if (permission == null && p.getPermDate() != null && p.getPermNumber() != null) {
						List<PermissionShort> list = getController().getPermissionController().
								getPermissionList(params);
						for (PermissionShort perm: list) {
							if (p.getPermDate().equals(perm.getDate()) && p.getPermNumber().equals(perm.getNumber())) {
								p.setPermission(perm);
								// Stops at the first permission with the same date and number.
								break;
							}
						}
					}
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}

	protected void showNormativ() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// The selected pollutant, or null when none is selected, is passed to the dialog. Without
		// a current payment the index-factor flag passed is true.
		int row = getPollTable().getSelectedRow();
		boolean b = row >= 0 && row < getPollTable().getRowCount();
		PaymentPollutant p = null;
		if (b) {
			p = getPollutantList().get(row);
		}
		try {
			NormativDlg normativDlg;
			if (w instanceof Frame) {
				normativDlg = new NormativDlg((Frame) w, getController(), getTaskView().getTaskShell(),
		                params.getYear(), (getCurrentPayment() != null ? getCurrentPayment().isKIndUse() : true), p);
			} else {
				normativDlg = new NormativDlg((Dialog) w, getController(), getTaskView().getTaskShell(),
						params.getYear(), (getCurrentPayment() != null ? getCurrentPayment().isKIndUse() : true), p);
			}
			normativDlg.setVisible(true);
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	protected void showPermissions() { 		

		try {

			// A single permissions window is kept. The first call builds it around the current
			// payment's permission and listens for its hiding, and later calls only show the same
			// window again.
			if (permPanel == null) {
				permPanel = new PermissionListPanel(getTaskView(),
						getController().getPermissionController(), false, 
						false, isEditable(), currentPayment.getPermission());
				permPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
			// The PDV cache is cleared, and getNorms re-reads on every call while the panel is
			// open.
			norms = null;
		} catch (Exception e1) {
			showError(e1);
		}
	}

	protected void copyFromAnotherPeriod() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// The dialog offers years from 2010 to the current calendar year and starts at this
		// payment's year and period.
		SelectPeriodDlg dlg = new SelectPeriodDlg(JOptionPane.getFrameForComponent(w), currentPayment.getYear(), 
				currentPayment.getPeriod(), 2010, Calendar.getInstance().get(Calendar.YEAR));
		dlg.setVisible(true);
		if (dlg.isOk()) {
			int y = dlg.getYear();
			int q = dlg.getQuarter();
			// Copying a period onto itself is refused with a message.
			if (y == currentPayment.getYear() && q == currentPayment.getPeriod()) {
				JOptionPane.showMessageDialog(this, "Нельзя копировать в тот же период.");
				return;
			}
			TaskParams taskParams = new TaskParams(params.getRegionCode(), y, q, params.getNuCode());
			try {
				List<Payment> payments = getController().getPaymentList(taskParams);
				List<PaymentPollutant> polls = null;
				for (Payment p : payments) {
					// The source payment is the first one in the chosen period with the same
					// permission number. A current payment whose permission number is null matches
					// nothing.
					if (p.getPermNumber() != null && p.getPermNumber().equals(currentPayment.getPermNumber())) {
						polls = getController().getPollutants(p.getId());
						break;
					}
				}
				if (polls != null && polls.size() > 0) {
					currentPayment.setPollutants(polls);
					getPollTable().revalidate();
					// recalc recalculates the copied pollutants against this period's norms and
					// marks the payment dirty.
					recalc();
					getPollTable().repaint();
				} else {
					JOptionPane.showMessageDialog(this, "Нет веществ в выбранном периоде по данному разрешению.");
				}
			} catch (DaoException e1) {
				showError(e1);
			}
		}
	}

	/**
	 * After confirmation the payment is removed in storage and from paymentList, and the selection
	 * then moves to a neighbouring row.
	 */
	protected void delPayment() {
		if (currentPayment != null) {
			if (JOptionPane.showConfirmDialog(this, "Удалить выбранный расчет платы?", "Удаление расчета",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				try {
					getController().remove(currentPayment);
					// Cleared before setCurrentPayment(null), so its canClose check does not ask
					// about a payment that was just deleted.
					currentPayment.resetDirty();
					int row = paymentList.indexOf(currentPayment);
					paymentList.remove(currentPayment);
					try {
						setCurrentPayment(null);
					} catch (DaoException e1) {
						e1.printStackTrace();
					}					
					paymentTable.revalidate();
					// Keeps the same row index when possible, else the row above. Example: with
					// three payments, deleting the third (index 2) leaves two and selects index 1.
					if (row >= paymentList.size()) {
						row = row - 1;
					}
					paymentTable.clearSelection();
					paymentTable.changeSelection(row, 0, false, false);
					// When the list is now empty, selecting row -1 fires no useful change, so
					// paymentTableChange is called directly to refresh the fields.
					if (row < 0) {
						paymentTableChange();
					}
				} catch (DaoException e) {
					showError(e);
				}
			}
		}
	}

	/**
	 * Runs the same confirm-and-remove sequence as delPayment, with the same prompt and the same
	 * choice of the next row.
	 */
	protected void setPaymentInterval() {
		if (currentPayment != null) {
			if (JOptionPane.showConfirmDialog(this, "Удалить выбранный расчет платы?", "Удаление расчета",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				try {					
					getController().remove(currentPayment);
					currentPayment.resetDirty();
					int row = paymentList.indexOf(currentPayment);
					paymentList.remove(currentPayment);
					try {
						setCurrentPayment(null);
					} catch (DaoException e1) {
						e1.printStackTrace();
					}					
					paymentTable.revalidate();
					if (row >= paymentList.size()) {
						row = row - 1;
					}
					paymentTable.clearSelection();
					paymentTable.changeSelection(row, 0, false, false);
					if (row < 0) {
						paymentTableChange();
					}
				} catch (DaoException e) {
					showError(e);
				}
			}
		}
	}

	protected void addPayment() {
		Date startDate, endDate;
		// The default interval covers the selected quarter, or 1 January to 31 December for the
		// whole-year period 0.
		if (params.getPeriod() > 0) {
			startDate = Utilities.getStartDateQuarter(params.getPeriod(), params.getYear());
			endDate = Utilities.getEndDateQuarter(params.getPeriod(), params.getYear());
		} else {
			Calendar c = Calendar.getInstance();
			c.set(params.getYear(), Calendar.JANUARY, 1, 0, 0, 0);
			startDate = c.getTime();
			c.set(params.getYear(), Calendar.DECEMBER, 31, 23, 59, 59);
			endDate = c.getTime();
		}
		try {
			// Permissions of the nature user and regions in params that are valid in the interval.
			// Those already used by a payment in the list are removed, so each permission is
			// offered once.
			List<PermissionShort> list = getController().getPermissionController().getPermissionShortList(params.getNuCode(), params.getRegionCodes(), params.isIncludeChildReg(), startDate, endDate);
			if (list.size() > 0) {
				for (Payment p : paymentList) {
					if (p.getPermission() != null) {
						for (PermissionShort ps : list) {
							if (ps.getId() == p.getPermission().getId()) {
								list.remove(ps);
								// The loop breaks right after removing, so the for-each does not
								// continue over the list it just changed.
								break;
							}
						}
					}
				}
			}
			SelectPaymentDlg dlg = new SelectPaymentDlg(SwingUtilities.getWindowAncestor(this), 
					list, params.getYear(), params.getPeriod());
			dlg.setVisible(true);
			// Null when the dialog is cancelled. Then nothing is added.
			PaymentDetails p = dlg.getPayment();
			if (p != null) {
				if (p.getPermission() != null) {
					// With a permission, the interval is narrowed to the permission's validity on
					// either side where that is shorter.
					if (p.getPermission().getStartDate() != null && startDate.before(p.getPermission().getStartDate())) {
						startDate = p.getPermission().getStartDate();
					}
					if (p.getPermission().getEndDate() != null && endDate.after(p.getPermission().getEndDate())) {
						endDate = p.getPermission().getEndDate();
					}
				} else {
					// Найти свободный интервал дат
					Date[] period = findEmptyPeriod(startDate, endDate);
					if (period != null && period[0].before(period[1])) {
						startDate = period[0];
						endDate = period[1];
					} else {
						return;
					}
				}
				p.setPeriod(params.getPeriod());
				p.setYear(params.getYear());
				p.setStartDate(startDate);
				p.setEndDate(endDate);
				p.setNuCode(params.getNuCode());
				p.setRegion(params.getRegionCode());
				// New payments get the same form kind that the form and copy operations set.
				p.setFormKind(2);
				try {
					// A missing factor is printed and left unset instead of cancelling the new
					// payment.
					p.setFactor(getController().getFactor(p.getNuCode(), p.getYear(), p.getRegion()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
				// Inserted before the first payment that starts later, or appended. This keeps
				// paymentList ordered by start date for findEmptyPeriod.
				int ind = paymentList.size();
				for (int i = 0; i < paymentList.size(); i++) {
					Payment pay = paymentList.get(i);
					if (pay.getStartDate().after(p.getStartDate())) {
						ind = i;
						break;
					}
				}

				paymentList.add(ind, p);
				// The new payment is not stored yet. Marking it dirty makes it a candidate for
				// Save once it becomes current.
				p.setDirty();
				getPaymentTable().revalidate();
				getPaymentTable().repaint();
				getPaymentTable().changeSelection(ind, 0, false, false);
				setCurrentPayment(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks paymentList in its order, which addPayment keeps by start date. It returns the first
	 * gap before or between payments, or the stretch after the last one up to d2, or null when
	 * nothing is left.
	 */
	private Date[] findEmptyPeriod(Date d1, Date d2) {
		Date bd = Utilities.roundDate(d1);
		Date ed = Utilities.roundDate(d2, true);
		for (int i = 0; i < paymentList.size(); i++) {
			Payment p1 = paymentList.get(i);
			Payment p2 = null;
			if (i < paymentList.size() - 1) {
				p2 = paymentList.get(i + 1);
			}
			// Both tests hold exactly when p1 starts after bd. The gap then runs from bd to the
			// day before p1's start.
			if (p1.getStartDate().after(bd) && !p1.getStartDate().before(bd)) {
				Date ned = Utilities.roundDate(new Date(p1.getStartDate().getTime() - MS_IN_DAY), true);
				return new Date[] { bd, ned };
			}
			// Continues searching from the day after p1 ends. Example: with one payment ending 31
			// March, bd becomes roundDate of 1 April and, with no later payment, the result is
			// {bd, ed}.
			bd = Utilities.roundDate(new Date(p1.getEndDate().getTime() + MS_IN_DAY));
			if (p2 != null && bd.before(p2.getStartDate()) && !p2.getStartDate().before(bd)) {
				Date ned = Utilities.roundDate(new Date(p2.getStartDate().getTime() - MS_IN_DAY), true);
				return new Date[] { bd, ned };
			}
		}
		if (bd.before(ed)) {
			return new Date[] { bd, ed };
		}
		return null;
	}

	/**
	 * Replaces the selected pollutant with the one chosen in the dialog and keeps the old row's
	 * amounts and source number. With no row selected, the chosen pollutant is appended instead.
	 */
	@SuppressWarnings("unchecked")
	protected void selectPollutant() {
		try {
			List<PaymentPollutant> polls = selectPollutant(false);
			if (polls != null && polls.size() > 0) {
				PaymentPollutant poll = polls.get(0);				
				int row = getPollTable().getSelectedRow();
				if (row >= 0 && row < getPollutantList().size()) {
					// The old record is removed and the new one is put at the same index, so the
					// row order stays the same.
					PaymentPollutant old = getPollutantList().remove(row);
					List<PaymentPollutant> list = (List<PaymentPollutant>) getPollutantList();
					list.add(row, poll); // и вместо него новый
					// Emissions, privilege emission, PDV, VSV and source number carry over, so
					// only the pollutant identity changes before recalculation.
					poll.setEmissionFact(old.getEmissionFact());
					poll.setEmissionPriv(old.getEmissionPriv());
					poll.setPdv(old.getPdv());
					poll.setVsv(old.getVsv());
					((PaymentSrcPollutant) poll).setSourceNumber(((PaymentSrcPollutant) old).getSourceNumber());
					poll.recalc(getPollNorms().get(new NormPollKey(poll.getCode(),
							poll.getNumber())), currentPayment.getFactor().getFes());
					currentPayment.setDirty();
				} else {
					// The first pollutant added to an empty payment stamps it with creator, time
					// and form kind, just like the form operations do.
					if (currentPayment.getPollutants().size() == 0) {
						currentPayment.setCreator(getTaskView().getTaskShell().getUser());
						currentPayment.setTimeCreation(System.currentTimeMillis());
						currentPayment.setFormKind(2);
					}
					currentPayment.addPollutant(poll);
					row = getPollutantList().size() - 1;
				}
				getPollTable().revalidate();
				getPollTable().repaint();
				// The replaced or appended row becomes selected, and the detail and total fields
				// are refreshed for it.
				getPollTable().changeSelection(row, 0, false, false);
				updatePollFields();
				updateFields();
			}
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	protected void delPollutant() {
		// The selected row indexes the pollutant list directly. With no valid selection nothing is
		// deleted.
		int row = getPollTable().getSelectedRow();
		if (row >= 0 && row < getPollutantList().size()) {
			getPollutantList().remove(row);
			getPollTable().revalidate();
			// After the last row is deleted, the selection moves up one row. If the list becomes
			// empty it ends at -1.
			if (row >= getPollutantList().size()) {
				row--;
			}
			getPollTable().changeSelection(row, 0, false, false);
			updatePollFields();
			currentPayment.setDirty();
			updateFields();
		}
	}

	/**
	 * Appends every pollutant chosen in the dialog and selects the last one. It relies on a
	 * current payment, because the add action is disabled while there is none.
	 */
	protected void addPolutants() {
		try {
			List<PaymentPollutant> polls = selectPollutant(true);
			if (polls != null && polls.size() > 0) {
				if (currentPayment.getPollutants().size() == 0) {
					currentPayment.setCreator(getTaskView().getTaskShell().getUser());
					currentPayment.setTimeCreation(System.currentTimeMillis());
					currentPayment.setFormKind(2);
				}
				for (PaymentPollutant p : polls) {
					currentPayment.addPollutant(p);
				}
				int row = getPollutantList().size() - 1;
				getPollTable().revalidate();
				getPollTable().changeSelection(row, 0, false, false);
			}
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	/**
	 * Overridable hook used while forming and copying. In this class a payment without a resolved
	 * permission gets 0, and any other gets the value unchanged.
	 */
	protected double validPdv(double pdv, PaymentPollutant poll) throws DaoException {
		if (currentPayment.getPermission() == null) {
			return 0;
		}
		return pdv;
	}

	/**
	 * Same rule as validPdv, for VSV amounts.
	 */
	protected double validVsv(double vsv, PaymentPollutant poll) throws DaoException {
		if (currentPayment.getPermission() == null) {
			return 0;
		}
		return vsv;
	}

	/**
	 * Starts from the annual PDV norm for this source and pollutant in the permission's year
	 * offset, and returns 0 when there is none. Quarters 2 to 4 subtract what the controller
	 * reports for the previous period and spread the rest over the days left in the year.
	 */
	protected double defaultPdv(PaymentPollutant poll) throws DaoException {
		if (currentPayment.getPermission() == null) {
			return 0;
		}
		int yearPdv = currentPayment.getPermission().getStartYear();
		List<NormSP> normList = getNorms();
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permPdv = 0;
		int y = params.getYear() - yearPdv;
		for (NormSP nsp : normList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y) {				
				permPdv = nsp.getEmissionY();
				break;
			}
		}
		if (permPdv == 0) {
			return 0;
		}
		// For the year and the first quarter, the annual norm is simply scaled to the period.
		if (params.getPeriod() <= 1) {
			return getPeriodSum(permPdv);
		}
		TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), 
				params.getPeriod() - 1, params.getNuCode());
		double oldPdv = getController().getSumPdv(srcNumber, pollCode, currentPayment.getPermission().getId(),
				taskParams);
		oldPdv = Utilities.round(oldPdv, PollutantAir.EMISSIONS_DECIMAL);
		// Example: a norm of 100 with 40 reported for quarter 2 leaves 60 for quarter 3.
		permPdv = permPdv - oldPdv;
		if (permPdv<0) {
			return 0;
		}
		// The fourth quarter takes the whole remainder without scaling.
		if (params.getPeriod() == 4) {
			return permPdv;
		}
		// Days left in the year from this quarter on. If daysOfQuarter gives 90 and 91 for
		// quarters 1 and 2 of a 365-day year, quarter 3 gets 184 days, and 60 / 184 * 92 = 30
		// before any trimming by permission dates.
		int days = params.getYear() % 4 == 0 ? 366 : 365;
		for (int k = 1; k < params.getPeriod(); k++) {
			days -= Utilities.daysOfQuarter(params.getYear(), k);
		}
		return getPeriodSum(permPdv, days);
	}

	/**
	 * Works like defaultPdv on the part of the VSV norm above the PDV norm. It returns 0 when that
	 * part is not positive.
	 */
	protected double defaultVsv(PaymentPollutant poll) throws DaoException {
		if (currentPayment.getPermission() == null) {
			return 0;
		}

		int yearPdv = currentPayment.getPermission().getStartYear();
		List<NormSP> normList = getNormVsv();
		List<NormSP> normPdvList = getNorms();
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permVsv = 0;	
		double permPdv = 0;
		// The VSV norm is read at the year offset plus one, and the PDV norm at the plain offset,
		// the same one defaultPdv uses.
		int y = params.getYear() - yearPdv+1;
		for (NormSP nsp : normList) {			
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y) {
				permVsv = nsp.getEmissionY();
				break;
			}
		}	
		for (NormSP nsp : normPdvList) {						
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y-1) {
				permPdv = nsp.getEmissionY();
				break;
			}
		}

		// Example: a VSV norm of 150 and a PDV norm of 100 leave 50 to share out.
		permVsv = (permVsv - permPdv);
		if (permVsv <= 0) {
			return 0;
		}

		if (params.getPeriod() <= 1) {
			return getPeriodSum(permVsv);
		}
		TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), 
				params.getPeriod() - 1, params.getNuCode());
		// Then, as in defaultPdv, the amount the controller reports for the previous period is
		// subtracted, and the fourth quarter takes the rest.
		double oldVsv = getController().getSumVsv(srcNumber, pollCode, currentPayment.getPermission().getId(),
				taskParams);
		oldVsv = Utilities.round(oldVsv, PollutantAir.EMISSIONS_DECIMAL);
		permVsv = permVsv - oldVsv;
		if (permVsv < 0) {
			return 0;
		}

		if (params.getPeriod() == 4) {
			return permVsv;
		}
		int days = params.getYear() % 4 == 0 ? 366 : 365;
		for (int k = 1; k < params.getPeriod(); k++) {
			days -= Utilities.daysOfQuarter(params.getYear(), k);
		}

		return getPeriodSum(permVsv, days);
	}

	/**
	 * Headings for document type, document number, issue date, valid from and valid to. Their
	 * count must match getColumnCount.
	 */
	private static final String[] COLUMN_NAMES = { "Тип документа",
			"№ документа",
			"Дата выдачи",
			"Действует с",
			"Действует до" };

	/**
	 * Table rows are the live paymentList. Only the dates in columns 3 and 4 take edits through
	 * setValueAt. Column 0 is empty when the permission is not resolved or has no document type.
	 */
	protected class PaymentTableModel extends AbstractSortedModel<Payment> {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			// Must equal the length of COLUMN_NAMES, because getColumnName indexes that array.
			return 5;
		}

		@Override
		public List<Payment> getList() {
			return paymentList;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Payment payment = getList().get(rowIndex);
			switch (columnIndex) {
			case 0:
				if (payment.getPermId() != 0 && payment.getPermission() != null && payment.getPermission().getPermissionDocType() != null) {
					return payment.getPermission().getPermissionDocType().getShortName();
				} else {
					return "";
				}
			case 1:
				// A payment with permission id 0 shows this label instead of a number.
				if (payment.getPermId() == 0) {
					return "Без разрешительного документа";
				}
				return payment.getPermNumber();
			case 2:
				return payment.getPermDate();
			case 3:
				return payment.getStartDate();
			case 4:
				return payment.getEndDate();
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Payment payment = getList().get(rowIndex);
			switch (columnIndex) {
			case 3:
				// The new value is expected to be a Date, since getColumnClass declares Date for
				// these columns.
				payment.setStartDate((Date) aValue);
				break;
			case 4:
				payment.setEndDate((Date) aValue);
				break;
			default:
				break;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Declaring Date for columns 2 to 4 lets JTable pick its date renderer for them.
			switch (columnIndex) {
			case 0:
			case 1:
				return String.class;
			default:
				return Date.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}
	}

	/**
	 * Read-only, right-aligned text field for amounts. setText(double) shows String.valueOf of the
	 * value, and the hint is only stored and returned.
	 */
	static class NumField extends JTextField {
		private static final long serialVersionUID = 1L;

		String hint;

		public NumField() {
			setEditable(false);
			setHorizontalAlignment(JTextField.RIGHT);
		}

		public void setText(double v) {
			super.setText(String.valueOf(v));
		}

		public void setHint(String s) {
			hint = s;
		}

		public String getHint() {
			return hint;
		}
	}

}
