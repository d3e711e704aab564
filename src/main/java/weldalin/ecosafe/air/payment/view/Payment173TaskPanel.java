/*
 * Shows the payment calculations stored for the task's region, year and period in an upper table,
 * the pollutants of the selected calculation in an editable center table, and emission and payment
 * sums below. Data flows through loadPayment, setCurrentPayment and loadPaymentPolls: the
 * controller supplies payments, pollutants and the year's norm map, and the payment is
 * recalculated before updatePollFields and updateFields display its sums. The panel listens to the
 * current payment's dirty events to keep the save action in step, and save writes that payment
 * back. Toolbar and menu actions carry command strings that actionPerformed dispatches; changing
 * year or period rebuilds params and reloads everything.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.SelectPeriodDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.NormSP4;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.keys.SrcPollKey;
import weldalin.ecosafe.air.payment.KPay;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.Payment173Controller;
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

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Also acts as TaskPanelListener so it learns when the permission list panel opened by
 * showPermissions is hidden and can dispose its window.
 */
public class Payment173TaskPanel extends TaskPanel implements TaskPanelListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Column widths shared by the pollutant sum panel and both privilege panels, so their value
	 * columns line up under the same headers.
	 */
	private int[] layoutColumnWidths = new int[] { 260, 100, 100, 100, 100 };
	private JPanel bottomPanel = null;
	private JPanel topPanel = null;
	private JToolBar toolBar = null;
	private JPanel centerPanel = null;
	/**
	 * Center table of pollutants; created in initialize, so methods that run during construction
	 * check it for null first.
	 */
	private JSortedTable pollTable = null;
	private TableModel pollModel;
	/**
	 * Backing list of PaymentTableModel, replaced on every loadPayment; the table reads it
	 * directly, so a new list appears after revalidate and repaint.
	 */
	private List<Payment> paymentList;
	/**
	 * Payment whose pollutants the center table shows; the panel is registered as its dirty
	 * listener, and isDirty and save look only at this payment.
	 */
	private Payment currentPayment;
	private JMenuBar menuBar;
	private JMenu printMenu;
	private JMenu serviceMenu;
	private JSortedTable paymentTable;
	private JTextField kfField;
	private JComboBox yearField;
	private JComboBox periodBox;
	private JTextField regNumberField;
	private JTextField okatoField;
	private Action addAction;
	private Action delAction;
	private Action selectAction;
	/**
	 * Cached pollutant picker built with the norm pollutants of the year in params; changePeriod
	 * disposes it so the next use rebuilds it for the new year.
	 */
	private NormPollutantsDlg selectPollutantsDlg;
	private JTextField namePollField;
	private JTextField nameKlPollField;
	private NumField eOverPollField;
	private NumField eVsvPollField;
	private NumField ePdvPollField;
	/**
	 * Hidden until updateFields finds a privilege sum above zero on the current payment.
	 */
	private JPanel lgotPollPanel;
	private JPanel lgotPanel;
	private NumField sumPollField;
	private NumField sumOverPollField;
	private NumField sumVsvPollField;
	private NumField sumPdvPollField;
	private NumField sumPdvLPollField;
	private NumField sumVsvLPollField;
	private NumField sumOverLPollField;
	private NumField sumLPollField;
	private NumField sumPrivPollField;
	private NumField sumPdvField;
	private NumField sumVsvField;
	private NumField sumField;
	private NumField sumOverField;
	private NumField sumPdvLField;
	private NumField sumVsvLField;
	private NumField sumOverLField;
	private NumField sumLField;
	private NumField sumPrivField;
	private Action delPaymentAction;
	private Action normativAction;
	private Action recalcAction;
	private Action permissionAction;
	private Action formPaymentAction;
	private Action copyFromPeriodAction;
	/**
	 * Payment norms for the year in params, keyed by pollutant code and norm number; used by every
	 * recalc and by the norm columns of the pollutant table.
	 */
	private Map<NormPollKey, PaymentNormPollutant> pollNorms;
	/**
	 * Background of the norm and index factor columns (column 7 and higher) in the pollutant
	 * table.
	 */
	private final Color moneyColor = new Color(0xc0dcc0);
	/**
	 * Background of cells left of the norm columns that cannot be edited.
	 */
	private final Color grayColor = new Color(236, 233, 216);
	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * the helper gets the controller before loadPayment uses it.
	 */
	private PaymentUtils paymentUtils = new PaymentUtils(getController());
	/**
	 * Combined with the superclass editability in isEditable; false gives a view-only panel.
	 */
	private boolean editable;

	
	/**
	 * Opens the panel in editable mode.
	 */
	public Payment173TaskPanel(TaskView taskView) throws DaoException {
		this(taskView, true);
	}
	
	/**
	 * Data must be loaded before initialize builds the components, because several builders read
	 * params and currentPayment; during loading the table branches are skipped since the tables
	 * are still null.
	 */
	public Payment173TaskPanel(TaskView taskView, boolean editable) throws DaoException {
		super(taskView);
		this.editable = editable;
		loadPayment();
		initialize();
	}
	
	/**
	 * Reaches the payment controller through the task view; on WeldalinException it only prints
	 * the trace and returns null, which getToolBar checks before adding any actions.
	 */
	private Payment173Controller getController() {
		try {
			return (Payment173Controller)getTaskView().getTaskController().getController();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the current payment counts; other payments in the list are not asked.
	 */
	public boolean isDirty() {
		if (currentPayment != null)
			if (currentPayment.isDirty())
				return true;
		return false;
	}
	
	private Payment getCurrentPayment() {
		return currentPayment;
	}
	
	/**
	 * Editing needs both the task-level permission from the superclass and the flag given to the
	 * constructor.
	 */
	public boolean isEditable() {
		return super.isEditable() && editable;
	}
	
	/**
	 * Writes the current payment through the controller and clears its dirty flag. On DaoException
	 * the error is shown, false is returned and the flag stays set, so the save action remains
	 * enabled; with no current payment there is nothing to save and true is returned.
	 */
	public boolean save() {
		if (currentPayment != null)
			try {
				getController().update(currentPayment);
				currentPayment.resetDirty();
			} catch (DaoException e) {
				showError(e);
				return false;
			}
		return true;
	}
	
	/**
	 * Switches the displayed payment by identity. When another payment is open, canClose may
	 * refuse, and then false is returned and nothing changes; otherwise the dirty listener moves
	 * to the new payment, its pollutants are loaded and recalculated, and the fields and save
	 * action are refreshed. Passing the current payment again returns true and does nothing.
	 */
	private boolean setCurrentPayment(Payment payment) throws DaoException {
		if (payment != currentPayment) {
			if (currentPayment != null) {
				if (!canClose())
					return false;
				currentPayment.removeDirtyListener(this);
			}
			currentPayment = payment;
			if (currentPayment != null) {
				currentPayment.addDirtyListener(this);
				loadPaymentPolls();
				if (pollTable != null) {
					pollTable.revalidate();
					pollTable.repaint();
					// Selecting the first pollutant fires the table's selection listener, which
					// fills the per-pollutant sum fields.
					if (pollTable.getRowCount() > 0) 
						pollTable.changeSelection(0, 0, false, false);
				}
				
				if (kfField != null) {
					// The factor field shows the fes value of the payment's factor object.
					kfField.setText(currentPayment != null ? String.valueOf(currentPayment.getFactor().getFes()) : "");
				}
			} else {
				pollTable.revalidate();
				pollTable.repaint();
			}
			updatePollFields();
			updateFields();
			// A freshly loaded payment is normally clean, so this usually disables save.
			getSaveAction().setEnabled(isDirty());
		}
		return true;
	}
	
	/**
	 * Fetches the payments for params, attaches permissions found by date and number, lets the
	 * helper fill the payments (any failure is shown but loading goes on), then loads the norm
	 * map. The norm map must be in place before setCurrentPayment, because loadPaymentPolls
	 * recalculates with it. The first payment becomes current, or none when the list is empty.
	 */
	private void loadPayment() throws DaoException {
		paymentList = getController().getPaymentList(params);
		updatePermId();
		try {
			paymentUtils.fillPayments(params, paymentList);
		} catch (Exception e) {
			showError(e);
		}
		pollNorms = getController().getNormativMap(params.getYear());
		if (paymentTable != null) {
			paymentTable.revalidate();
			paymentTable.repaint();
			if (paymentList.size() > 0) 
				paymentTable.changeSelection(0, 0, false, false);
		}
		setCurrentPayment(paymentList.size() > 0 ? paymentList.get(0) : null);
	}
	
	/**
	 * Replaces the payment's pollutants with those stored for its id and recalculates them against
	 * pollNorms, so the sums shown come from the current norms.
	 */
	private void loadPaymentPolls() throws DaoException {
		if (currentPayment != null) {
			currentPayment.setPollutants(getController().getPollutants(currentPayment.getId()));
			currentPayment.recalc(pollNorms);
		}
	}

	/**
	 * Builds the three regions after loading. Selecting the first payment row fires
	 * paymentTableChange, which finds the same payment already current and only refreshes the
	 * fields.
	 */
	private void initialize() {
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getCenterPanel(), BorderLayout.CENTER);
		this.add(getBottomPanel(), BorderLayout.SOUTH);
		updateFields();
		
		if (paymentTable.getRowCount() > 0) {
			paymentTable.changeSelection(0, 0, false, false);
			if (pollTable.getRowCount() > 0) { 
				pollTable.changeSelection(0, 0, false, false);
			}
		}
	}
	
	/**
	 * Null when no payment is current; PollTableModel uses this list as its rows, and edits made
	 * through it change the payment's own list.
	 */
	private List<? extends PaymentPollutant> getPollutantList() {
		return currentPayment != null ? currentPayment.getPollutants() : null;
	}

	/**
	 * Built once; the print menu is left out when TaskParams.KIND_PROG equals 2.
	 */
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			if (TaskParams.KIND_PROG != 2) {
				menuBar.add(getPrintMenu());
			}
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}
	
	@Override
	protected JMenu createHelpMenu() {
		JMenu helpMenu = super.createHelpMenu();
		helpMenu.add(createNormDocItem());
		return helpMenu;
	}
	
	@Override
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("air/payment", "Payment173.htm");
	}

	/**
	 * The item opens a fixed help page under the payment_nmd topic of the task shell.
	 */
	protected JMenuItem createNormDocItem() {
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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

	/**
	 * The printAction field is declared further down; its printPayment command is routed by
	 * actionPerformed to printReport.
	 */
	protected Action getPrintAction() {
		if (printAction == null) {
			printAction = new PaymentBaseAction("printPayment", this);
		}
		return printAction;
	}
	/**
	 * Built once, so the editable state at the first call decides whether the editing entries
	 * appear. The form and copy entries are always present, but updateFields disables them when
	 * the panel is not editable.
	 */
	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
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
			serviceMenu.add(getFormPaymentAction());
			serviceMenu.add(getCopyFromPeriodAction());
		}
		return serviceMenu;
	}

	/**
	 * The info panel comes from the superclass; the payments panel holds the factor and period
	 * controls and the payment table.
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(3), BorderLayout.CENTER);
			topPanel.add(createPaymentsPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	/**
	 * Without a controller the bar stays empty. The cast is needed because setTextVisible belongs
	 * to the project's ToolBar, not to JToolBar.
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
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
	 * Each action getter creates its PaymentBaseAction once, bound to this panel, with a command
	 * string that matches one branch of actionPerformed.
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

	/**
	 * Also attached to the payment table by getPaymentTable, so deleting a payment is reachable
	 * from there.
	 */
	private Action getDelPaymentAction() {
		if (delPaymentAction == null) {
			delPaymentAction = new PaymentBaseAction("del_payment", this);
		}
		return delPaymentAction;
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

	private Action getFormPaymentAction() {
		if (formPaymentAction == null) {
			formPaymentAction = new PaymentBaseAction("form_payment", this);
		}
		return formPaymentAction;
	}
	private Action getCopyFromPeriodAction() {
		if (copyFromPeriodAction == null) {
			copyFromPeriodAction = new PaymentBaseAction("copy_from_period", this);
		}
		return copyFromPeriodAction;
	}

	/**
	 * Places the factor and period panel on the left and the payment table in the center, with a
	 * preferred height of 120 pixels for the whole strip.
	 */
	private JPanel createPaymentsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setPreferredSize(new Dimension(100, 120));
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		toolBar.add(getDelPaymentAction());
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(new JScrollPane(getPaymentTable()), BorderLayout.CENTER);
		panel.add(panel2, BorderLayout.CENTER);
		panel.add(createKfPanel(), BorderLayout.WEST);
		return panel;
	}
	
	/**
	 * Four rows on a grid: factor with its picker button, period with year, registration number
	 * and OKATO; the empty label in row 4 takes the spare weight so the rows stay at the top left.
	 * The button's kf command reaches actionPerformed and from there selectFactor.
	 */
	protected JPanel createKfPanel() {
		JPanel kfPanel = new JPanel(new GridBagLayout());
		kfPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridwidth = 2;
		kfPanel.add(new JLabel("Повышающий коэффициент:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		constr.ipadx = 20;
		kfPanel.add(getKfField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 3;
		constr.weightx = 0.1;
		JButton kfButton = new JButton(EcoResources.getReferenceIcon());
		kfButton.setBorderPainted(false);
		kfButton.setPreferredSize(new Dimension(20,20));
		kfButton.setActionCommand("kf");
		kfButton.addActionListener(this);
		kfButton.setToolTipText("Выбор коэффициента");
		kfPanel.add(kfButton, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		kfPanel.add(new JLabel("Расчетный период:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		constr.gridx = 1;
		kfPanel.add(getPeriodBox(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 2;
		kfPanel.add(getYearField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;
		kfPanel.add(new JLabel("Регистрационный №:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		constr.gridwidth = 2;
		kfPanel.add(getRegNumberField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 3;
		kfPanel.add(new JLabel("ОКАТО:"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.gridx = 1;
		constr.gridwidth = 2;
		kfPanel.add(getOkatoField(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 4;
		constr.gridwidth = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		kfPanel.add(new JLabel(), constr);
		return kfPanel;
	}
	
	/**
	 * Read-only and filled once from the nature user; later period changes do not refresh it.
	 */
	private JTextField getRegNumberField() {
		if (regNumberField == null) {
			regNumberField = new JTextField();
			regNumberField.setEditable(false);
			regNumberField.setText(getNatureUser().getNumberReg867());
		}
		return regNumberField;
	}
	
	/**
	 * Read-only and filled once from the nature user, like the registration number.
	 */
	private JTextField getOkatoField() {
		if (okatoField == null) {
			okatoField = new JTextField();
			okatoField.setEditable(false);
			okatoField.setText(getNatureUser().getOkato());
		}
		return okatoField;
	}
	
	/**
	 * Lists years from 2010 up to the current calendar year, or up to the params year if that is
	 * later, so a task opened for a future year still shows its own year. A params year before
	 * 2010 is not in the list, and the selection stays on the first item.
	 */
	private JComboBox getYearField() {
		if (yearField == null) {
			yearField = new JComboBox();
			Calendar c = Calendar.getInstance();
			int y = c.get(Calendar.YEAR);
			if (params.getYear() > y) y = params.getYear();
			for (Integer i = 2010; i <= y; i++) {
				yearField.addItem(i);
			}
			yearField.setSelectedItem(params.getYear());
			yearField.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				// When the popup closes with a year different from the current payment's (or no
				// payment at all), the reload is deferred with invokeLater so the combo box
				// finishes closing before changePeriod can show dialogs.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					if (currentPayment == null || !yearField.getSelectedItem().equals(currentPayment.getYear()))
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								changePeriod();
							}});
				}
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return yearField;
	}
	
	/**
	 * Index 0 stands for the whole year and indexes 1 to 4 for the quarters, the same values
	 * params and payments use for the period; a negative period from params is shown as the year.
	 */
	private JComboBox getPeriodBox() {
		if (periodBox == null) {
			periodBox = new JComboBox(new String[] {"Год", "1 квартал", "2 квартал", "3 квартал", "4 квартал"});
			int period = params.getPeriod();
			if (period < 0) period = 0;
			periodBox.setSelectedIndex(period);
			periodBox.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Same deferral as the year box, triggered when the chosen index differs from
					// the current payment's period.
					if (currentPayment == null || periodBox.getSelectedIndex() != currentPayment.getPeriod())
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								changePeriod();
							}});
				}
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return periodBox;
	}

	/**
	 * Reloads only when year or period differ from params. If canClose refuses, both boxes are put
	 * back to the params values. The old payment's dirty flag is reset so isDirty reports it clean
	 * when loadPayment switches away from it, and the picker is dropped because it holds the old
	 * year's norm pollutants.
	 */
	protected void changePeriod() {
		Integer y = (Integer)yearField.getSelectedItem();
		if (y == null) {
			return;
		}
		int k = periodBox.getSelectedIndex();
		if (y.intValue() != params.getYear() || k != params.getPeriod()) {
			if (!canClose()) {
				periodBox.setSelectedIndex(params.getPeriod());
				yearField.setSelectedItem(params.getYear());
				return;
			}
			if (currentPayment != null) {
				currentPayment.resetDirty();
			}
			// Region and nature user codes are kept; only year and period change.
			params = new TaskParams(params.getRegionCode(), y.intValue(), k, params.getNuCode());
			if (selectPollutantsDlg != null) {
				selectPollutantsDlg.dispose();
				selectPollutantsDlg = null;
			}
			try {
				loadPayment();
			} catch (DaoException e) {
				showError(e);
			}
		}
	}

	/**
	 * Shows the factor's fes value of the current payment, or nothing before a payment is loaded;
	 * selectFactor and setCurrentPayment update it afterwards.
	 */
	private JTextField getKfField() {
		if (kfField == null) {
			kfField = new JTextField(4);
			kfField.setEditable(false);
			kfField.setText(currentPayment != null ? String.valueOf(currentPayment.getFactor().getFes()) : "");
		}
		return kfField;
	}

	/**
	 * Pollutant sums on top, payment sums in the middle and the inherited status panel at the
	 * bottom.
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.add(createPollSumPanel(), BorderLayout.NORTH);
			bottomPanel.add(createPaymentSumPanel(), BorderLayout.CENTER);
			bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	/**
	 * Row 2 holds the column headers for within PDV, within VSV, over limit and total; the
	 * emission row fills only the first three value columns, while the payment row fills all four.
	 * The privilege panel sits in row 4 across all columns, and the empty label in row 6 takes the
	 * spare space.
	 */
	private JPanel createPollSumPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = layoutColumnWidths;
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Наименование ЗВ по постановлению"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 2, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridwidth = 5;
		panel.add(getNamePollField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel.add(new JLabel("Наименование ЗВ по классификатору"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		constr.gridwidth = 5;
		panel.add(getNameKlPollField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2);
		constr.gridy = 2;
		constr.gridx = 1;
		panel.add(new JLabel("в пределах ПДВ"), constr);
		constr.gridx = 2;
		panel.add(new JLabel("в пределах ВСВ"), constr);
		constr.gridx = 3;
		panel.add(new JLabel("сверх лимита"), constr);
		constr.gridx = 4;
		panel.add(new JLabel("всего"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 3;
		panel.add(new JLabel("Выброс загрязняющего вещества, т"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.gridx = 1;
		panel.add(getEPdvPollField(), constr);
		constr.gridx = 2;
		panel.add(getEVsvPollField(), constr);
		constr.gridx = 3;
		panel.add(getEOverPollField(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 4;
		constr.gridwidth = 6;
		panel.add(getLgotPollPanel(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 5;
		panel.add(new JLabel("Плата за выброс ЗВ, руб."), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 5;
		constr.gridx = 1;
		panel.add(getSumPdvPollField(), constr);
		constr.gridx = 2;
		panel.add(getSumVsvPollField(), constr);
		constr.gridx = 3;
		panel.add(getSumOverPollField(), constr);
		constr.gridx = 4;
		panel.add(getSumPollField(), constr);
		constr.gridx = 5;
		panel.add(new JLabel(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 6;
		constr.gridwidth = 6;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);
		return panel;
	}

	private NumField getSumPdvPollField() {
		if (sumPdvPollField == null) {
			sumPdvPollField = new NumField();
		}
		return sumPdvPollField;
	}
	
	private NumField getSumVsvPollField() {
		if (sumVsvPollField == null) {
			sumVsvPollField = new NumField();
		}
		return sumVsvPollField;
	}
	
	private NumField getSumOverPollField() {
		if (sumOverPollField == null) {
			sumOverPollField = new NumField();
		}
		return sumOverPollField;
	}
	
	private NumField getSumPollField() {
		if (sumPollField == null) {
			sumPollField = new NumField();
		}
		return sumPollField;
	}
	
	/**
	 * Hidden until updateFields sees privileges. Its first row receives the sums before privileges
	 * and its second the privilege amount, as updatePollFields assigns them.
	 */
	private JPanel getLgotPollPanel() {
		if (lgotPollPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = layoutColumnWidths;
			lgotPollPanel = new JPanel(layout);
			lgotPollPanel.setVisible(false);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2);
			constr.anchor = GridBagConstraints.WEST;
			lgotPollPanel.add(new JLabel("Плата за выброс ЗВ без учета льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4);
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
			constr.insets = new Insets(0, 4, 4, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			lgotPollPanel.add(new JLabel("Сумма льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4);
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

	/**
	 * Uses its own width array with the same values as layoutColumnWidths, so its columns match
	 * the pollutant panel.
	 */
	private JPanel createPaymentSumPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] { 260, 100, 100, 100, 100 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Плата по данному расчету, руб."), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0, 2, 4, 4);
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
		constr.gridx = 5;
		constr.weightx = 0.1;
		panel.add(new JLabel(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridwidth = 6;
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
	
	/**
	 * Hidden until updateFields sees privileges; shows the privilege sum and the payment sums
	 * after privileges.
	 */
	private JPanel getLgotPanel() {
		if (lgotPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = layoutColumnWidths;
			lgotPanel = new JPanel(layout);
			lgotPanel.setVisible(false);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2);
			constr.anchor = GridBagConstraints.WEST;
			lgotPanel.add(new JLabel("Сумма льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			lgotPanel.add(getSumPrivField(), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 4, 4, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			lgotPanel.add(new JLabel("Плата по данному расчету с учетом льгот, руб."), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(0, 2, 4, 4);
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

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(new JScrollPane(getPollTable()), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	/**
	 * Called by the current payment when its dirty state changes; this is the only path that
	 * enables save after an edit.
	 */
	public void changeDirty(DirtyEvent e) {
		getSaveAction().setEnabled(isDirty());
	}
	
	/**
	 * Each selection change goes through paymentTableChange; a DaoException from loading
	 * pollutants is shown instead of being passed to Swing.
	 */
	private JTable getPaymentTable() {
		if (paymentTable == null) {
			paymentTable = new JSortedTable(new PaymentTableModel());
			paymentTable.setColumnSelectionAllowed(true);
			paymentTable.addAction(getDelPaymentAction());
			paymentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					try {
						paymentTableChange();
					} catch (DaoException e1) {
						showError(e1);
					}
				}});
		}
		return paymentTable;
	}
	
	/**
	 * The selected row indexes paymentList directly; no selection or an out-of-range row makes no
	 * payment current. If setCurrentPayment is refused, the old payment's row is selected again,
	 * which fires this method once more but then changes nothing because the payment is unchanged.
	 */
	protected void paymentTableChange() throws DaoException {
		int row = paymentTable.getSelectedRow();
		Payment selectedPayment = null;
		if (row >= 0 && row < paymentList.size())
			selectedPayment = paymentList.get(row);
		if (!setCurrentPayment(selectedPayment)) {
			int i = paymentList.indexOf(getCurrentPayment());
			if (i >= 0)
				paymentTable.changeSelection(i, 0, false, false);
		}
		updateFields();
	}

	/**
	 * The renderer colours cells by column: 1 and 2 always gray, 0 and 3 to 6 gray only when not
	 * editable, 7 and higher in the money colour. A cell counts as selected when it is the lead
	 * cell or lies in the selection.
	 */
	private JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(getPollModel()) {
				private static final long serialVersionUID = 1L;
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
					if (column < COLUMN_POLL_NORMPDV && !isCellEditable(row, column)) {
						result.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
					} else if (column >= COLUMN_POLL_NORMPDV) {
						result.setBackground(isSelected ? getSelectedEditedColor() : moneyColor);
					} else {
						result.setBackground(isSelected ? getSelectionBackground() : getBackground());
					}
					return result;
				}
			};
			pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
			pollTable.setColumnWidths(COLUMN_POLLS_WIDTHS);
			pollTable.setColumnSelectionAllowed(true);
			pollTable.addAction(getAddAction());
			pollTable.addAction(getDelAction());
			pollTable.addAction(getSelectAction());
			// Keeps the pollutant sum fields and the delete action in step with the selected row.
			pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updatePollFields();
				}});
		}
		return pollTable;
	}

	private TableModel getPollModel() {
		if (pollModel == null) {
			pollModel = new PollTableModel();
		}
		return pollModel;
	}
	
	/**
	 * Opens the picker, building it on first use with the window that hosts the panel as owner.
	 * Returns null when the user cancels; otherwise each chosen norm pollutant becomes a new
	 * detail row with source number 0, its code, names, norm number and index factor.
	 */
	private List<PaymentPollutant> selectPollutant(boolean multi) throws DaoException {
		if (selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame)
				selectPollutantsDlg = new NormPollutantsDlg((Frame)w, getController().getNormPollutants(params.getYear()));
			else
				selectPollutantsDlg = new NormPollutantsDlg((Dialog)w, getController().getNormPollutants(params.getYear()));
		}
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			List<PaymentNormPollutant> list = selectPollutantsDlg.getSelectedList();
			List<PaymentPollutant> result = new ArrayList<PaymentPollutant>();
			for (PaymentNormPollutant p : list) {
				PaymentSrcPollutantDetails poll = new PaymentSrcPollutantDetails(p.getCode(), 0, 
						p.getName(), p.getNumber(), p.getNamePost());
				poll.setIndexKf(p.getKfInd());
				result.add(poll);
			}
			return result;
		}
		return null;
	}

	/**
	 * Does nothing before the pollutant table exists. The delete action is enabled only when a
	 * valid row is selected. The main sum row receives the PDV and total sums with privileges, and
	 * the privilege panel receives the sums without them; VSV and over-limit fields get the same
	 * values in both rows.
	 */
	private void updatePollFields() {
		if (pollTable == null) return;
		int row = pollTable.getSelectedRow();
		boolean b = row >= 0 && row < pollTable.getRowCount();
		getDelAction().setEnabled(b);
		if (b) {
			PaymentPollutant p = getPollutantList().get(row);
			getNamePollField().setText(p.getNamePost() != null ? p.getNamePost() : "");
			getNameKlPollField().setText(p.getName() != null ? p.getName() : "");
			getEPdvPollField().setText(p.getEmissionPdv());
			getEVsvPollField().setText(p.getEmissionVsv());
			getEOverPollField().setText(p.getEmissionOverLim());
			getSumPdvLPollField().setText(p.getSumPdv());
			getSumVsvLPollField().setText(p.getSumVsv());
			getSumOverLPollField().setText(p.getSumOverLim());
			getSumLPollField().setText(p.getSumAllNPriv());
			getSumPrivPollField().setText(p.getSumPriv());
			getSumPdvPollField().setText(p.getSumPdvPriv());
			getSumVsvPollField().setText(p.getSumVsv());
			getSumOverPollField().setText(p.getSumOverLim());
			getSumPollField().setText(p.getSumAll());
		} else {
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
		}
	}
	
	/**
	 * Privilege panels appear only when the payment's privilege sum is above zero. Editing actions
	 * follow isEditable, printing needs only a payment. At payment level the main row gets the
	 * sums before privileges and the privilege panel the PDV and total after them, the reverse of
	 * the pollutant panel, in line with its labels.
	 */
	private void updateFields() {
		if (currentPayment != null) {
			boolean lgotVisible = currentPayment.getSumPriv() > 0;
			getLgotPanel().setVisible(lgotVisible);
			getLgotPollPanel().setVisible(lgotVisible);
			getDelPaymentAction().setEnabled(isEditable());
			getAddAction().setEnabled(isEditable());
			getSelectAction().setEnabled(isEditable());
			getRecalcAction().setEnabled(isEditable());
			getFormPaymentAction().setEnabled(isEditable());
			getCopyFromPeriodAction().setEnabled(isEditable());
			getPrintAction().setEnabled(true);
			getSumPdvField().setText(currentPayment.getSumPdv());
			getSumVsvField().setText(currentPayment.getSumVsv());
			getSumOverField().setText(currentPayment.getSumOverLim());
			getSumField().setText(currentPayment.getSumAllNPriv());
			getSumPrivField().setText(currentPayment.getSumPriv());
			getSumPdvLField().setText(currentPayment.getSumPdvPriv());
			getSumVsvLField().setText(currentPayment.getSumVsv());
			getSumOverLField().setText(currentPayment.getSumOverLim());
			getSumLField().setText(currentPayment.getSumAll());
			getCountLabel().setText("Всего веществ: " + currentPayment.getPollutants().size());
		} else {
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
			getCountLabel().setText("Всего веществ: 0");
		}
	}
	/**
	 * Headers of the four payment table columns, read by PaymentTableModel.getColumnName.
	 */
	private static final String[] COLUMN_NAMES = {
		"№ разрешения",
		"Дата выдачи",
		"Действует с",
		"Действует до" 
	};

	/**
	 * Rows are paymentList itself. Column 0 shows a fixed text instead of a number when the
	 * permission id is 0; the validity dates come from an attached permission when one is set,
	 * otherwise from the payment's own dates.
	 */
	private class PaymentTableModel extends AbstractSortedModel<Payment> {
		
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 4;
		}
		@Override
		public List<Payment> getList() {
			return paymentList;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Payment payment = getList().get(rowIndex);
			switch (columnIndex) {
			case 0:
				if (payment.getPermId() == 0)
					return "Без разрешительного документа";
				else
					return payment.getPermNumber();
			case 1:
				return payment.getPermDate();
			case 2:
				if (payment.getPermission() != null)
					return payment.getPermission().getStartDate();
				else
					return payment.getStartDate();
			case 3:
				if (payment.getPermission() != null)
					return payment.getPermission().getEndDate();
				else
					return payment.getEndDate();
			default:
				return null;
			}
		}
		/**
		 * The column classes decide how JTable renders and sorts: text for the permission number,
		 * dates for the rest.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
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
	 * Column positions in the pollutant table; isCellEditable and the renderer compare against
	 * these ranges, so reordering them changes which cells can be edited and how they are
	 * coloured.
	 */
	private static final int COLUMN_POLL_SRCNUM = 0;
	private static final int COLUMN_POLL_CODE = 1;
	private static final int COLUMN_POLL_NORM_NUM = 2;
	private static final int COLUMN_POLL_PDV = 3;
	private static final int COLUMN_POLL_VSV = 4;
	private static final int COLUMN_POLL_FACT = 5;
	private static final int COLUMN_POLL_LGOT = 6;
	private static final int COLUMN_POLL_NORMPDV = 7;
	private static final int COLUMN_POLL_NORMVSV = 8;
	private static final int COLUMN_POLL_NORMOVER = 9;
	private static final int COLUMN_POLL_KF = 10;
	/**
	 * Must equal the length of the width, name and hint arrays below, which are indexed by column.
	 */
	private static final int COLUMNS_POLL_COUNT = 11;
	private static final int COLUMN_POLLS_WIDTHS[] = {
		60, 60, 60, -1, -1, -1, -1, -1, -1, -1, 70
	};
	private static final String[] COLUMN_POLLS_NAMES = {
		"№ ист.", 
		"Код ЗВ", 
		"Номер", 
		"ПДВ",
		"ВСВ",
		"Факт. выброс",
		"Льготный выброс",
		"Норматив за ПДВ",
		"Норматив за ВСВ",
		"Сверхлимит",
		"Коэф. инд."
	};
	private static final String[] COLUMN_POLLS_HITS = {
		"Номер источника выброса",
		"Код загрязняющего вещества",
		"Номер из справочника нормативов",
		"Предельно допустимый выброс загрязняющего вещества, т",
		"Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
		"Фактический выброс загрязняющего вещества, т",
		"Выброс на который предоставляются льготы, т",
		"Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
		"Норматив платы за выбросы в пределах временно согласованного выброса, руб/т",
		"Норматив платы за выбросы сверх лимита, руб/т",
		"Коэффициент индексации"
	};
	/**
	 * Rows are the current payment's pollutant list, cast to a mutable element type.
	 */
	private class PollTableModel extends AbstractSortedModel<PaymentPollutant> {
		
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}
		
		@Override
		public List<PaymentPollutant> getList() {
			return (List<PaymentPollutant>) getPollutantList();
		}

		/**
		 * Numbers of zero or below are returned as null so the cell stays blank, for example a PDV
		 * of 0 shows nothing. The norm columns look up pollNorms by code and norm number and are
		 * blank when no norm matches; column 0 needs every row to be a PaymentSrcPollutant.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			PaymentPollutant poll = getList().get(rowIndex);
			if (poll != null)
			switch (columnIndex) {
			case COLUMN_POLL_SRCNUM:
				return ((PaymentSrcPollutant)poll).getSourceNumber();
			case COLUMN_POLL_CODE:
				return poll.getCode();
			case COLUMN_POLL_NORM_NUM:
				return poll.getNumber() > 0 ? poll.getNumber() : null;
			case COLUMN_POLL_PDV:
				return poll.getPdv() > 0 ? poll.getPdv() : null;
			case COLUMN_POLL_VSV:
				return poll.getVsv() > 0 ? poll.getVsv() : null;
			case COLUMN_POLL_FACT:
				return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;
			case COLUMN_POLL_LGOT:
				return poll.getEmissionPriv() > 0 ? poll.getEmissionPriv() : null;
			case COLUMN_POLL_NORMPDV:
				{
					PaymentNormPollutant norm = pollNorms.get(
							new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getRPdv() : null;
				}
			case COLUMN_POLL_NORMVSV:
				{
					PaymentNormPollutant norm = pollNorms.get(
							new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getRVsv() : null;
				}
			case COLUMN_POLL_NORMOVER:
				{
					PaymentNormPollutant norm = pollNorms.get(
							new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getROver() : null;
				}
			case COLUMN_POLL_KF:
				return poll.getIndexKf();
			default:
				return null;
			}
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_POLL_CODE:
			case COLUMN_POLL_NORM_NUM:
			case COLUMN_POLL_SRCNUM:
				return Integer.class;
			default:
				return Double.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		/**
		 * Editable columns are the source number (0) and PDV through privileged emission (3 to 6),
		 * and only when the panel is editable; for example column 5 is editable, columns 2 and 7
		 * are not.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable() && (columnIndex > COLUMN_POLL_NORM_NUM && columnIndex < COLUMN_POLL_NORMPDV
					|| columnIndex == COLUMN_POLL_SRCNUM);
		}
		/**
		 * A null value becomes 0. After the change, the row is recalculated with its norm and the
		 * factor's fes value, and the payment is marked dirty, which enables save through
		 * changeDirty; then the table and both sum panels are refreshed.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PaymentPollutant poll = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_POLL_SRCNUM:
				((PaymentSrcPollutant)poll).setSourceNumber(aValue != null ? ((Integer)aValue).intValue() : 0);
				break;
			case COLUMN_POLL_PDV:
				poll.setPdv(aValue != null ? ((Double)aValue).doubleValue() : 0);
				break;
			case COLUMN_POLL_VSV:
				poll.setVsv(aValue != null ? ((Double)aValue).doubleValue() : 0);
				break;
			case COLUMN_POLL_FACT:
				poll.setEmissionFact(aValue != null ? ((Double)aValue).doubleValue() : 0);
				break;
			case COLUMN_POLL_LGOT:
				poll.setEmissionPriv(aValue != null ? ((Double)aValue).doubleValue() : 0);
				break;
			}
			poll.recalc(pollNorms.get(
					new NormPollKey(poll.getCode(), poll.getNumber())), 
					currentPayment.getFactor().getFes());
			getCurrentPayment().setDirty();
			getPollTable().repaint();
			updatePollFields();
			updateFields();
		}
		
	} 
	/**
	 * Created lazily by getPrintAction and enabled by updateFields only while a payment is
	 * current.
	 */
	private Action printAction;
	
	/**
	 * Read-only, right-aligned display field. The double overload prints via String.valueOf, so
	 * 1234.5 appears as "1234.5" and 0.0001 as "1.0E-4".
	 */
	private static class NumField extends JTextField {
		private static final long serialVersionUID = 1L;

		public NumField() {
			super();
			this.setEditable(false);
			this.setHorizontalAlignment(JTextField.RIGHT);
		}
		
		public void setText(double v) {
			super.setText(String.valueOf(v));
		}
	}
	
	/**
	 * Permission list window opened by showPermissions, kept until panelHide clears it so there is
	 * at most one.
	 */
	private PermissionListPanel permPanel;
	
	/**
	 * canClose also runs on each payment switch and period change, so an allowed switch hides the
	 * permission window as well.
	 */
	@Override
	public boolean canClose() {
		boolean b = super.canClose();
		if (b && permPanel != null) {
			permPanel.setVisible(false);
		}
		return b;
	}
	
	/**
	 * Throws UserException when no payment is current. Pollutants are gathered in a TreeMap keyed
	 * by source number and code, so each pair gives one row and later entries of the same pair
	 * overwrite earlier ones. The final list follows the map's key order, replaces the payment's
	 * pollutants, and the payment is stamped with user, time and form kind 2, recalculated and
	 * marked dirty.
	 */
	private void formPayment() throws WeldalinException {
		if (currentPayment == null)
			throw new UserException("Не выбран расчет платы");
		waitCursor();
		try {
			List<NormSP4> norms = getController().getNormSP4List(params);
			Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear()); 
			Map<SrcPollKey, PaymentPollutant> polls = new TreeMap<SrcPollKey, PaymentPollutant>();
			PermissionShort permission = getController().getPermissionController().getPermission(currentPayment.getPermId());
			// Norm rows are used only when the payment's permission can be found.
			if (permission != null) {
				// Period 0 gives k = -1 and the annual emission; quarters 1 to 4 give k = 0 to 3
				// and the matching quarterly value, for example period 2 reads getEY(1).
				int k = currentPayment.getPeriod() - 1;
				int yearPdv = getController().getYearPdv(currentPayment.getNuCode());
				// Only norm rows whose year equals the payment year minus the PDV year from the
				// controller are taken.
				int y = currentPayment.getYear() - yearPdv;
				if (permission != null) {
					for (NormSP4 nsp : norms) {
						if (nsp.getYear() == y) {
							double e = k >= 0 ? nsp.getEY(k) : nsp.getEmissionY();
							if (e > 0) {
								PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
								String namePost = null;
								int number = 0;
								// Without a matching norm pollutant the row gets norm number 0, no
								// post name and an index factor of 1.
								double kind = 1;
								if (normPoll != null) {
									namePost = normPoll.getNamePost();
									number = normPoll.getNumber();
									kind = normPoll.getKfInd();
								}
								PaymentSrcPollutantDetails poll = 
									new PaymentSrcPollutantDetails(nsp.getCode(), nsp.getSourceNumber(), nsp.getName(), number, namePost);
								poll.setPdv(e);
								poll.setIndexKf(kind);
								polls.put(new SrcPollKey(poll.getSourceNumber(), poll.getCode()), poll);
							}
						}
					}
				}
			}
			// Данные по инвентаризации (до 2015 - не используем, ненужно)
			Inventory inv = getController().getInventory(params);
			// Inventory data only adds actual emissions: a pair already built from norm rows gets
			// its fact emission set, and a new pair gets a new row with its inventory emission.
			// With a params year of 2015 or earlier, or a flare source, nothing is taken.
			if (inv != null) {
				for (EmissionSource es : inv.getSources()) {
					if (!es.isFlare() && params.getYear() > 2015) {
						for (PollutantES p : es.getPollutants()) {
							if (p.getEmissionY() > 0) {
								SrcPollKey key = new SrcPollKey(es.getNumber(), p.getCode());
								PaymentPollutant poll = polls.get(key);
								if (poll == null) {
									PaymentNormPollutant normPoll = normPolls.get(p.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}
									poll = new PaymentSrcPollutantDetails(p.getCode(), 
											es.getNumber(), p.getName(), number, namePost);
									((PaymentSrcPollutantDetails)poll).setIndexKf(kind);
									polls.put(key, poll);
								}
								poll.setEmissionFact(p.getEmissionY());
							}
						}
					}
				}
			}
			List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
			list.addAll(polls.values());
			currentPayment.setPollutants(list);
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(2);
			currentPayment.recalc(pollNorms);
			currentPayment.setDirty();
			pollTable.revalidate();
			pollTable.repaint();
			updateFields();
			JOptionPane.showMessageDialog(this, "Формирование закончено");
		} catch (DaoException e) {
			// Data and lookup failures are wrapped so actionPerformed can show them through
			// showError; the wait cursor is reset in the finally block.
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} finally {
			defaultCursor();
		}
	}
	
	/**
	 * Commands not handled here go to the superclass, which receives every other action using this
	 * panel as listener. Only form_payment needs a handler here, because formPayment throws
	 * checked exceptions; the other branches show their own errors.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("add_poll".equals(e.getActionCommand())) {
			addPolutants();
		} else if ("del_poll".equals(e.getActionCommand())) {
			delPollutant();
		} else if ("select_poll".equals(e.getActionCommand())) {
			selectPollutant();
		} else if ("del_payment".equals(e.getActionCommand())) {
			delPayment();
		} else if ("recalc".equals(e.getActionCommand())) {
			recalc();
		} else if ("normativ".equals(e.getActionCommand())) {
			showNormativ(params.getYear());
		} else if ("permission".equals(e.getActionCommand())) {
			showPermissions();
		} else if ("copy_from_period".equals(e.getActionCommand())) {
			copyFromAnotherPeriod();
		} else if ("form_payment".equals(e.getActionCommand())) {
			try {
				formPayment();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if ("kf".equals(e.getActionCommand())) {
			selectFactor();
		} else if ("printPayment".equals(e.getActionCommand())) {
			printReport();
		} else 
			super.actionPerformed(e);
	}

	/**
	 * Needs a current payment, which updateFields ensures by disabling print otherwise. A missing
	 * template raises LoadReportException and is shown. The report gets the permission when the
	 * payment has one and it is found, the pollutants as an iterable set, the default variables
	 * plus nature user and payment, and kVsv and kOver from the first two values KPay returns for
	 * the payment year.
	 */
	private void printReport() {
		waitCursor();
		try {
			URL url = getClass().getResource("/weldalin/ecosafe/air/payment/template/payment_air.jdbr");
			if (url == null)
				throw new LoadReportException("Не найден шаблон печати - payment_air.jdbr");
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			if (currentPayment.getPermId() != 0) {
				PermissionShort permission = getController().getPermissionController().getPermission(currentPayment.getPermId());
				if (permission != null)
					dataSetList.add(new ObjectDataSet("permission", permission));
			}
			dataSetList.add(new IterableDataSet("polls", currentPayment.getPollutants()));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("natureuser", getNatureUser());
			vars.put("payment", currentPayment);
			int[] kPay = KPay.getK(currentPayment.getYear());
			vars.put("kVsv", kPay[0]);
			vars.put("kOver", kPay[1]);
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report opens modal with that dialog as owner; otherwise it opens
			// through the task shell.
			if (w instanceof Dialog)
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			else
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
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

	/**
	 * Does nothing without a payment. On OK the payment gets the chosen factor, the factor field
	 * is refreshed and recalc recomputes all pollutants with its fes value and marks the payment
	 * dirty.
	 */
	protected void selectFactor() {
		if (currentPayment == null)
			return;
		Window w = SwingUtilities.getWindowAncestor(this);
		// The dialog is owned by the frame that hosts the panel, directly or through its dialog.
		EcoFactorDlg dlg = new EcoFactorDlg(JOptionPane.getFrameForComponent(w), currentPayment.getFactor(), params.getYear());
		dlg.setVisible(true);
		if (dlg.isOk()) {
			currentPayment.setFactor(dlg.getFactor());
			getKfField().setText("" + currentPayment.getFactor().getFes());
			recalc();
		}
	}

	/**
	 * Recalculates every pollutant of the payment against pollNorms, marks the payment dirty and
	 * moves the selection to the first row, so the sum fields show fresh values.
	 */
	protected void recalc() {
		if (currentPayment != null) {
			currentPayment.recalc(pollNorms);
			currentPayment.setDirty();
			pollTable.revalidate();
			pollTable.changeSelection(0, 0, false, false);
			updatePollFields();
			updateFields();
		}
	}

	/**
	 * For each payment with a positive permission id that cannot be fetched by id but has date and
	 * number, it searches the permission list for params and attaches the first permission with
	 * equal date and number. The list is fetched again for each such payment. Errors are only
	 * printed, so loading continues without the link.
	 */
	private void updatePermId() {
		try {
			for (Payment p : paymentList) {
				if (p.getPermId() > 0) {
					PermissionShort permission = getController().getPermissionController().getPermission(p.getPermId()); 
					if (permission == null && p.getPermDate() != null && p.getPermNumber() != null) {
						List<PermissionShort> list = getController().getPermissionController().getPermissionList(params);
						for (PermissionShort perm : list) {
							if (p.getPermDate().equals(perm.getDate()) && p.getPermNumber().equals(perm.getNumber())) {
								p.setPermission(perm);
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
	
	/**
	 * The normative dialog gets the host window as owner and the payment's index-factor flag; with
	 * no current payment the flag is true.
	 */
	protected void showNormativ(int year) {
		Window w = SwingUtilities.getWindowAncestor(this);
		try {
			NormativDlg normativDlg;
			if (w instanceof Frame) {
				normativDlg = new NormativDlg((Frame)w, getController(), getTaskView().getTaskShell(), year,
						currentPayment != null ? currentPayment.isKIndUse() : true);
			} else {
				normativDlg = new NormativDlg((Dialog)w, getController(), getTaskView().getTaskShell(), year,
						currentPayment != null ? currentPayment.isKIndUse() : true);
			}
			normativDlg.setVisible(true);
		} catch (DaoException e1) {
			showError(e1);
		}
	}
	/**
	 * The first call builds the permission panel inside its own frame and listens to it; later
	 * calls show the existing window again instead of creating another.
	 */
	protected void showPermissions() {
		try {
			if (permPanel == null) {
				permPanel = new PermissionListPanel(getTaskView(), 
						getController().getPermissionController(),
						false, false, isEditable());
				permPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}
	
	/**
	 * When the permission panel hides, the listener is removed, its window is disposed and the
	 * reference cleared, so the next showPermissions builds a new one.
	 */
	public void panelHide(TaskPanelEvent e) {
		if (e.getSource() == permPanel) {
			permPanel.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(permPanel);
			if (w != null)
				w.dispose();
			permPanel = null;
		}
	}
	
	public void panelShow(TaskPanelEvent e) {
	}

	/**
	 * Needs a current payment, since the copy action is disabled without one. The chosen period
	 * must differ from the payment's own. The pollutants come from the first payment of that
	 * period whose permission number equals the current one; payments without a number never
	 * match. When found, they replace the current list and recalc marks the payment dirty;
	 * otherwise a message tells the user nothing was copied.
	 */
	protected void copyFromAnotherPeriod() {
		Window w = SwingUtilities.getWindowAncestor(this);
		SelectPeriodDlg dlg = new SelectPeriodDlg(JOptionPane.getFrameForComponent(w), currentPayment.getYear(),
				currentPayment.getPeriod(), 2010, 
				Calendar.getInstance().get(Calendar.YEAR));
		dlg.setVisible(true);
		if (dlg.isOk()) {
			int y = dlg.getYear();
			int q = dlg.getQuarter();
			if (y == currentPayment.getYear() && q == currentPayment.getPeriod()) {
				JOptionPane.showMessageDialog(this, "Нельзя копировать в тот же период.");
				return;
			}
			TaskParams taskParams = new TaskParams(params.getRegionCode(), y, q, params.getNuCode());
			try {
				List<Payment> payments = getController().getPaymentList(taskParams);
				List<PaymentPollutant> polls = null;
				for (Payment p : payments) {
					if (p.getPermNumber() != null) {
						if (p.getPermNumber().equals(currentPayment.getPermNumber())) {
							polls = getController().getPollutants(p.getId());
							break;
						}
					}
				}
				if (polls != null && polls.size() > 0) {
					currentPayment.setPollutants(polls);
					getPollTable().revalidate();
					recalc();
					getPollTable().repaint();
				} else
					JOptionPane.showMessageDialog(this, "Нет веществ в выбранном периоде по данному разрешению.");
			} catch (DaoException e1) {
				showError(e1);
			}
		}
	}

	/**
	 * After confirmation the payment is removed through the controller and its dirty flag cleared,
	 * so setCurrentPayment(null) does not treat it as having unsaved edits. It is then taken out
	 * of paymentList before the selection moves.
	 */
	protected void delPayment() {
		if (currentPayment != null) {
			if (JOptionPane.showConfirmDialog(this, "Удалить выбранный расчет платы?", 
					"Удаление расчета", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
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
					paymentTable.repaint();
					// Selects the row that took the deleted one's place, or the new last row. When
					// the list is empty or the selected index does not change, no selection event
					// fires, so paymentTableChange is called directly to update the view.
					if (row >= paymentList.size())
						row--;
					paymentTable.changeSelection(row, 0, false, false);
					if (row < 0 || getCurrentPayment() == null) {
						paymentTableChange();
					}
				} catch (DaoException e2) {
					showError(e2);
				}
			}
		}
	}

	/**
	 * Replaces the substance of the selected row with the first picked norm pollutant while
	 * keeping the fact and privileged emissions, PDV, VSV and source number of the old row, then
	 * recalculates that row and marks the payment dirty. With no selected row the pick is appended
	 * instead, and the first row of an empty payment stamps it with user, time and form kind 2.
	 */
	protected void selectPollutant() {
		try {
			List<PaymentPollutant> polls = selectPollutant(false);
			if (polls != null) {
				if (polls.size() > 0) {
					PaymentPollutant poll = polls.get(0);
					int row = pollTable.getSelectedRow();
					if (row >= 0 && row < getPollutantList().size()) {
						PaymentPollutant old = getPollutantList().remove(row);
						@SuppressWarnings("unchecked")
						List<PaymentPollutant> list = (List<PaymentPollutant>)getPollutantList();
						list.add(row, poll);
						poll.setEmissionFact(old.getEmissionFact());
						poll.setEmissionPriv(old.getEmissionPriv());
						poll.setPdv(old.getPdv());
						poll.setVsv(old.getVsv());
						((PaymentSrcPollutant)poll).setSourceNumber(((PaymentSrcPollutant)old).getSourceNumber());
						poll.recalc(pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber())),
								currentPayment.getFactor().getFes());
						currentPayment.setDirty();
					} else {
						if (currentPayment.getPollutants().size() == 0) {
							currentPayment.setCreator(getTaskView().getTaskShell().getUser());
							currentPayment.setTimeCreation(System.currentTimeMillis());
							currentPayment.setFormKind(2);
						}
						currentPayment.addPollutant(poll);
						row = getPollutantList().size() - 1;
					}
					pollTable.revalidate();
					pollTable.repaint();
					pollTable.changeSelection(row, 0, false, false);
					updatePollFields();
					updateFields();
				}
			}
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	/**
	 * Removes the selected row from the payment's own list and keeps the selection at the same
	 * index, or one earlier when the last row went: with three rows, deleting row 2 selects row 1.
	 * The payment is marked dirty and the sums refreshed.
	 */
	protected void delPollutant() {
		int row = pollTable.getSelectedRow();
		if (row >= 0 && row < getPollutantList().size()) {
			getPollutantList().remove(row);
			pollTable.revalidate();
			if (row >= getPollutantList().size()) row--;
			pollTable.changeSelection(row, 0, false, false);
			updatePollFields();
			currentPayment.setDirty();
			updateFields();
		}
	}

	/**
	 * Appends every picked pollutant to the current payment and selects the last row, which
	 * refreshes the sum fields; on an empty payment the first addition stamps user, time and form
	 * kind 2, as in selectPollutant.
	 */
	protected void addPolutants() {
		try {
			List<PaymentPollutant> polls = selectPollutant(true);
			if (polls != null) {
				if (polls.size() > 0) {
					if (currentPayment.getPollutants().size() == 0) {
						currentPayment.setCreator(getTaskView().getTaskShell().getUser());
						currentPayment.setTimeCreation(System.currentTimeMillis());
						currentPayment.setFormKind(2);
					}
					for (PaymentPollutant p : polls)
						currentPayment.addPollutant(p);
					int row = getPollutantList().size() - 1;
					pollTable.revalidate();
					pollTable.changeSelection(row, 0, false, false);
				}
			}
		} catch (DaoException e1) {
			showError(e1);
		}
	}
}
