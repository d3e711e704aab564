/*
 * Swing panel for the associated-gas payment declaration: loadData fetches or creates the
 * declaration payment (currentPayment) and loads the permit-based payments (paymentList) with
 * their pollutants, recalculating them against the norms. The first tab lists paymentList; its
 * selected row becomes permissionPayment and feeds the per-source pollutant table. The second tab
 * shows currentPayment's over-limit rows. formPayments rebuilds both sets of rows from the
 * inventory sources, splitting each emission into in-norm and over-limit parts. One key listener
 * writes volume and index edits into currentPayment and marks it dirty, save persists dirty
 * payments, and the print actions feed the same objects to report templates.
 */
package weldalin.ecosafe.flambeau.view;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.NumEiField;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentUtils;
import weldalin.ecosafe.air.payment.view.PaymentBaseAction;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.NumericField;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.NuData;
import weldalin.ecosafe.flambeau.dao.FInventoryDeclControllerBean;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.SelectController;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import weldalin.common.EcoResources;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import weldalin.common.ColorConst;
import weldalin.common.Region;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.NuSrcPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import and.util.Utilities;
import java.util.TreeMap;
import javax.swing.table.TableColumnModel;
import weldalin.common.view.JViewFrame;
import weldalin.ecosafe.air.payment.view.SelectPaymentDlg;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;
import and.swing.AbstractSortedModel;
import java.awt.Frame;
import java.awt.Window;
import java.util.Calendar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import weldalin.common.EI;
import weldalin.common.EI_KL;
import weldalin.common.view.TaskPanelEvent;
import weldalin.ecosafe.air.payment.KPay;
import weldalin.ecosafe.air.payment.SourcePolls;
import weldalin.ecosafe.flambeau.FlamSourcePolls;
import weldalin.jdbreport.JDBReport;
import weldalin.natureuser.request.NatureUserControllerBean;
import java.awt.Dialog;
import java.net.URL;
import java.util.Collection;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class FlambeauDeclPaymentPanel 
	extends FlambeauPaymentPanel
	implements TaskPanelListener, NatureUserListener {


	/**
	 * Check box menu item that mirrors widePrint; its listener writes every real change back to
	 * the task shell property, so panels opened later start with the same choice.
	 */
	private JCheckBoxMenuItem widePrintAction;
	/**
	 * Chooses between the two report templates in getTemplate; each constructor seeds it from the
	 * task shell property under WIDE_PRINT_PROPERTY, defaulting to false when the property is
	 * absent.
	 */
	private boolean widePrint;

	/**
	 * Menu items that store currentPayment's volumes as base values for the owning group of the
	 * current nature user, or load those base values back into currentPayment.
	 */
	private JMenuItem setBaseVolumeAction;
	private JMenuItem getBaseVolumeAction;

	private JScrollPane pollS5Scroll;
	private JSortedTable pollS5Table;

	/**
	 * Model of the over-limit table on the second tab; created lazily in getPollS5TableModel,
	 * bound to currentPayment at that moment and rebound at the end of formPayments.
	 */
	protected PollS5TableModel pollS5TableModel;

	/**
	 * One listener instance is attached to every numeric input of the volume, index and expense
	 * panels; it tells the fields apart by comparing the event source with the field references.
	 */
	private KeyListener keyFieldListener;

	private static final long serialVersionUID = 6242195214055073377L;

	/**
	 * Task shell property key under which the wide-print choice is persisted between sessions.
	 */
	protected static final String WIDE_PRINT_PROPERTY = "wide_print";
	protected static final int LEVEL_SUMM = 0;
	protected static final int LEVEL_CALC = 1;
	private static final Logger log = LoggerFactory.getLogger(FlambeauDeclPaymentPanel.class);
	/**
	 * Background for unselected cells of the payment table in every column except the editable
	 * percentage column.
	 */
	private final Color grayColor = new Color(236, 233, 216);
	private JTabbedPane tabPane;
	private JPanel R11Panel;
	private JPanel R22Panel;
	private JPanel poll5Panel;
	private JPanel pollS5Panel;
	private JScrollPane poll5Scroll;
	private JSortedTable poll5Table;
	/**
	 * Model of the first-tab pollutant table; setPermissionPayment and formPayments point it at
	 * permissionPayment, so its rows always belong to the selected payment.
	 */
	protected PayTableModel poll5TableModel;
	private JSortedTable paymentTable;
	private JSplitPane splitPane;
	private JPanel paymentPanel;
	private JToolBar paymentTools;
	private PaymentBaseAction addPaymentAction;
	private JButton showPermissionButton;
	/**
	 * Panel-level change flag set by setDirty, which addPayment calls, and cleared by resetDirty
	 * at the end of a successful save; isDirty ORs it with the flags of currentPayment and
	 * permissionPayment.
	 */
	private boolean dirty;
	/**
	 * Payments shown in the first tab, loaded by loadData and kept in start-date order by the sort
	 * there and by the insert position chosen in addPayment; findEmptyPeriod depends on that
	 * order.
	 */
	protected List<Payment> paymentList;
	/**
	 * Payment of the selected row in the payment table; it feeds the first-tab pollutant table,
	 * the permit sum panel, the percentage popup, printing and deletion.
	 */
	private Payment permissionPayment;
	private PaymentBaseAction delPermissionPaymentAction;
	private PaymentUtils paymentUtils;
	private SumPanel flamSumPanel;
	private SumPanel permitSumPanel;
	private SumPanel fullSumPanel;
	/**
	 * Norm lists cached per permission number by getNorms; showPermission resets the map to null
	 * so norms are read again after the permission may have been edited.
	 */
	private Map<String, List<NormSP>> norms;
	/**
	 * Same kind of cache as norms, but for the lists returned by getNormVsvList, filled by
	 * getNormVsv.
	 */
	private Map<String, List<NormSP>> normVsv;
	private NumericField limitZField;
	private NumericField zIndexField;
	private NumericField iIndexField;
	private JComboBox<String> methodBox;
	private JPanel integPanel;
	private JCheckBoxMenuItem useZeroEmissionAction;
	private JSplitPane nuPaySplitPane;
	private JPanel mainPaymentPanel;
	private JPanel poll5InfoPanel;
	private JTextField poll5SourceField;
	private JPanel pollS5InfoPanel;
	private JTextField pollS5SourceField;
	private NuCBTreePane nuTree;
	/**
	 * Set by loadData: true when the nature user has no children or the check fails. initialize
	 * and getTopPanel then omit the nature-user tree and header, and addPayment accepts every
	 * permission version.
	 */
	protected boolean singleNu;
	private JMenuItem printNoNormItem;
	private JPanel expensesPanel;
	private JPanel unionVolumePanel;
	private NumEiField lossesField;
	private NumEiField usedVolumeField;
	private NumEiField unionBurnField;
	private NumEiField unionYieldField;
	private NumEiField burnField;
	private NumEiField yieldField;
	private JPanel volumePanel;
	private int unionRow;
	private JLabel unionYieldLabel;
	private JLabel unionBurnLabel;
	private AbstractFlambeauPanel.NumField kPrField;
	private ItemListener itemListener;
	private JPanel nuTreePanel;
	private JPopupMenu procPopup;
	private JMenu precisionMenu;
	/**
	 * precision and factPrecision record the digit count in force when each menu is built, used
	 * only to preselect the matching radio item.
	 */
	private int precision;
	private JMenu factPrecisionMenu;
	private int factPrecision;
	private JPopupMenu volumePopup;
	protected String[] initReg;
	private int level;
	private JPanel toolPanel;
	private JPanel paramsPanel;
	private JComboBox periodBox;
	private JMenu kIndUseMenu;
	private JRadioButtonMenuItem normKInd;
	private JRadioButtonMenuItem formKInd;
	private AbstractFlambeauPanel.NumField kNmmField;
	private JCheckBox kNmmBox;
	private ZelukCBPane nuRegPanel;
	private FlambeauBaseAction printNoNormButton;
	private FlambeauBaseAction printButton;
	private JPanel dataPayPanel;
	private JPanel nuInfoPanel;
	private TextField nuOktmoField;
	private TextField nuInfoField;
	private TextField nuRegField;
	private PermissionListPanel permPanel;
	private JButton kfButton;
	private JTextField pollS5PollNameField;
	private JTextField poll5PollNameField;
	/**
	 * rowh and colh hold the last payment-table cell under the mouse, or -1 after it leaves; being
	 * static fields they are shared by every instance of this panel.
	 */
	public static int rowh;
	public static int colh;
	private static final Logger logger = LoggerFactory.getLogger(PaymentPNGPanel.class);

	/**
	 * Every constructor finishes by reading the wide-print preference from the task shell,
	 * defaulting to false; the variants taking initReg also store that array, and those taking an
	 * EmissionSource pass it to the superclass.
	 */
	public FlambeauDeclPaymentPanel(TaskView parentTaskView) throws DaoException {
		super(parentTaskView);
		setWidePrint(getTaskView().getTaskShell().getProperty(FlambeauDeclPaymentPanel.WIDE_PRINT_PROPERTY, false));
	}

	public FlambeauDeclPaymentPanel(TaskView parentTaskView, String[] initReg) throws DaoException {
		super(parentTaskView);
		this.initReg = initReg;
		setWidePrint(getTaskView().getTaskShell().getProperty(FlambeauDeclPaymentPanel.WIDE_PRINT_PROPERTY, false));
	}
	
	public FlambeauDeclPaymentPanel(TaskView parentTaskView, EmissionSource es) throws DaoException {
		super(parentTaskView, es);
		setWidePrint(getTaskView().getTaskShell().getProperty(FlambeauDeclPaymentPanel.WIDE_PRINT_PROPERTY, false));
	}


	public FlambeauDeclPaymentPanel(TaskView parentTaskView, EmissionSource es, String[] initReg) throws DaoException {
		super(parentTaskView, es);
		this.initReg = initReg;
		setWidePrint(getTaskView().getTaskShell().getProperty(FlambeauDeclPaymentPanel.WIDE_PRINT_PROPERTY, false));
	}

	/**
	 * Reloads only when the filter changes from or to a source, so going from no filter to no
	 * filter skips loadData. With a source set, loadData keeps only pollutant rows of that source
	 * number. A DaoException is printed rather than shown.
	 */
	public void setFilterES(EmissionSource es) {

		if (selectES!=null || es!=null) {
			this.selectES = es;
			try {
				loadData();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every call casts the generic controller, so this panel needs a FlambeauDeclController behind
	 * getController.
	 */
	public FlambeauDeclController getDeclController() {
		return (FlambeauDeclController)getController();
	}

	/**
	 * Builds the layout after data are loaded: singleNu, set by loadData, decides whether the
	 * centre shows just the data panel or a split with the nature-user tree on the left. The first
	 * row of the inherited poll table is preselected when it has rows, and updateFields finally
	 * copies currentPayment into the inputs.
	 */
	@Override
	protected void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());

		add(getToolBar(), BorderLayout.NORTH);
		
		
		if (singleNu) 
			add(new JScrollPane(getDataPanel()), BorderLayout.CENTER);
		else
			add(new JScrollPane(getNuPaySplitPanel()), BorderLayout.CENTER);
		
		add(getBottomPanel(), BorderLayout.SOUTH);
		
		if (getPollTable().getRowCount() > 0)
			getPollTable().changeSelection(0, 0, false, false);
		
		// The no-norm print item is added here rather than in the menu builders, so it follows the
		// inherited print items.
		getPrintMenu().add(getPrintNoNormAction());
		
		revalidate();
		updateFields();
	}

	/**
	 * Built once and shared by both layouts: coefficient and volume inputs on top, tabbed payment
	 * tables with the overall sum panel below.
	 */
	private JPanel getDataPanel() {
		if (dataPayPanel==null) {
			dataPayPanel = new JPanel(new BorderLayout());
			dataPayPanel.setMinimumSize(new Dimension(600, 400));
			dataPayPanel.add(getTopPanel(), BorderLayout.NORTH);
			dataPayPanel.add(getMainPaymentPanel(), BorderLayout.CENTER);			
		}
		return dataPayPanel;
	}
	
	/**
	 * Пункт меню: печать расчета платы, включая ненормируемые вещества
	 */
	protected JMenuItem getPrintNoNormAction() {
		// The command string is dispatched by actionPerformed to printReport(1), the mode that
		// also prints pollutants whose norm pdv is zero.
		if (printNoNormItem==null) {
			printNoNormItem = new JMenuItem("Расчет платы (включая ненормируемые)");
			printNoNormItem.setActionCommand("printNoNormPayment");
			printNoNormItem.addActionListener(this);
		}
		return printNoNormItem;
	}
	
	/**
	 * Created on first use from the payment controller; if the service lookup fails the error is
	 * printed and null is returned, and the next call tries again.
	 */
	protected PaymentUtils getPaymentUtils() {
		if (paymentUtils ==null) {
			try {
			    paymentUtils = new PaymentUtils(getController().getPaymentController());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}			
		}
		return paymentUtils;
	}

	/**
	 * Editing, base-volume, recalculation, formation and print-setting items appear only when the
	 * panel is editable, while the normative item is always present. The menu is built once, so a
	 * later change of editability does not rebuild it.
	 */
	@Override
	protected JMenu getServiceMenu() {
		if (serviceMenu==null) {
			serviceMenu = new JMenu("Сервис");

			if (isEditable()) {

				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getAddAction());
				serviceMenu.add(getDelAction());
				serviceMenu.add(getSelectAction());

				serviceMenu.addSeparator();
				
				serviceMenu.add(getSetBaseVolumeAction());
				serviceMenu.add(getGetBaseVolumeAction());
			}

			serviceMenu.add(getNormativAction());

			if (isEditable()) {
				serviceMenu.add(getRecalcAction());
				
				serviceMenu.addSeparator();
				
				serviceMenu.add(getFormPaymentAction());

				serviceMenu.addSeparator();

				serviceMenu.add(getUseZeroEmissionAction());
				
				serviceMenu.add(getWidePrintAction());
				
				serviceMenu.add(getPDVPrecessionMenu());
				serviceMenu.add(getFactPrecessionMenu());
				
				serviceMenu.add(getKIndUseMenu());		
			}
		}
		return serviceMenu;
	}
	
	/**
	 * Appends the two print actions to the toolbar; both send command strings that actionPerformed
	 * maps to printReport with mode 0 or 1.
	 */
	public void addPrintTools() {
		getToolBar().addSeparator();
		getToolBar().add(getPrintButton());
		getToolBar().add(getPrintNoNormButton());
	}

	private Action getPrintNoNormButton() {
		if (printNoNormButton==null) {
			printNoNormButton = new FlambeauBaseAction("printNoNormPayment", this);
		}
		return printNoNormButton;
	}

	private Action getPrintButton() {
		if (printButton==null) {
			printButton = new FlambeauBaseAction("printPayment", this);
		}
		return printButton;
	}

	/**
	 * The two radio items share a ButtonGroup, so exactly one is selected at a time;
	 * setCurrentPayment selects the one matching the payment's isKIndUse whenever a payment is
	 * loaded.
	 */
	private JMenuItem getKIndUseMenu() {
		if (kIndUseMenu==null) {
			kIndUseMenu = new JMenu("Учет в расчетах коэффициента индексации");
			
			ButtonGroup kIndGroup = new ButtonGroup();

			kIndGroup.add(getNormKInd());
			kIndUseMenu.add(getNormKInd());
			
			kIndGroup.add(getFormKInd());
			kIndUseMenu.add(getFormKInd());
		}
		return kIndUseMenu;
	}

	/**
	 * Initial selection comes from the current payment, or true when none is loaded, the opposite
	 * default of getFormKInd, so the group starts consistent.
	 */
	protected JRadioButtonMenuItem getNormKInd() {
		if (normKInd==null) {
			normKInd = new JRadioButtonMenuItem("В ставке норматива платы", 
					getCurrentPayment()!=null ? getCurrentPayment().isKIndUse() : true);
			normKInd.setAction(new AbstractAction("В ставке норматива платы") {
				public void actionPerformed(ActionEvent e) {	
					
					// The cached pollNorms is dropped before recalculating, so currentPayment and
					// every payment in paymentList do not reuse rates from the previous mode; both
					// pollutant tables are then repainted to show the new sums.
					getCurrentPayment().setKIndUse(true);
					pollNorms = null;
					getCurrentPayment().recalc(getPollNorms());
					
					for (Payment pay : paymentList) {
						((PaymentDetails)pay).recalc(getPollNorms());
					}

					getPoll5Table().revalidate();
					getPoll5Table().repaint();

					getPollS5Table().revalidate();
					getPollS5Table().repaint();
					
				}
			});
		}
		return normKInd;
	}

	/**
	 * Mirror of getNormKInd: its default is false with no payment, and choosing it stores false in
	 * isKIndUse and recalculates the same payments with fresh norms.
	 */
	protected JRadioButtonMenuItem getFormKInd() {
		if (formKInd==null) {
			formKInd = new JRadioButtonMenuItem("Коэффициент в формуле", 
					getCurrentPayment()!=null ? !getCurrentPayment().isKIndUse() : false);
			formKInd.setAction(new AbstractAction("Коэффициент в формуле") {
				public void actionPerformed(ActionEvent e) {	
					
					getCurrentPayment().setKIndUse(false);
					pollNorms = null;
					getCurrentPayment().recalc(getPollNorms());
					
					for (Payment pay : paymentList) {
						((PaymentDetails)pay).recalc(getPollNorms());
					}

					getPoll5Table().revalidate();
					getPoll5Table().repaint();

					getPollS5Table().revalidate();
					getPollS5Table().repaint();
				}
			});
		}
		return formKInd;
	}
	
	/**
	 * Действие: загрузить базовые объемы выбросов по объединению 
	 */
	private JMenuItem getGetBaseVolumeAction() {
		// The base data are read under the main owner code of the current nature user and the task
		// year, then written into currentPayment; updateFields shows the loaded values. A failed
		// service lookup is printed only.
		if (getBaseVolumeAction==null) {
			getBaseVolumeAction = new JMenuItem("Загрузить базовые объемы по объединению");
			getBaseVolumeAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String ownerNu = getController().getNatureUserController().getMainOwnerNuCode(params.getNuCode());
						getController().getBaseDAO().getBase(ownerNu, params.getYear(), currentPayment);
						updateFields();
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return getBaseVolumeAction;
	}

	/**
	 * Действие: Сохранить базовые объемы 
	 */
	private JMenuItem getSetBaseVolumeAction() {
		// Saves currentPayment's values as base under the main owner code and year; no field
		// refresh follows because nothing in the payment changes.
		if (setBaseVolumeAction==null) {
			setBaseVolumeAction = new JMenuItem("Сохранить объемы по объединению как базовые");
			setBaseVolumeAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String ownerNu = getController().getNatureUserController().getMainOwnerNuCode(params.getNuCode());
						getController().getBaseDAO().save(ownerNu, params.getYear(), currentPayment);
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}
					
				}
			});
		}
		return setBaseVolumeAction;
	}

	/**
	 * setSelected runs before the listener is attached, so building the menu never writes the
	 * property; afterwards the listener writes only when the new state differs from widePrint.
	 */
	private JCheckBoxMenuItem getWidePrintAction() {
		if (widePrintAction==null) {
			widePrintAction = new JCheckBoxMenuItem("Модифицированные печатные формы");
			widePrintAction.setSelected(isWidePrint());
			widePrintAction.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (isWidePrint()!=(e.getStateChange()==ItemEvent.SELECTED)) {
						setWidePrint(e.getStateChange()==ItemEvent.SELECTED);
						getTaskView().getTaskShell().setProperty(FlambeauDeclPaymentPanel.WIDE_PRINT_PROPERTY, isWidePrint());						
					}
				}
			});
		}
		return widePrintAction;
	}

	/**
	 * Offers 6 to 11 digits for permit data; choosing one calls setPrecision. If the current value
	 * lies outside that range, no item starts selected.
	 */
	private JMenuItem getPDVPrecessionMenu() {
		if (precisionMenu==null) {
			
			precision = PollutantAir.PDV_EMISSIONS_DECIMAL;
			precisionMenu = new JMenu("Точность округления данных разрешения");

			ButtonGroup digitGroup = new ButtonGroup();

			for (int i=6; i<12; i++) {
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(
						new FlambeauDeclPaymentPanel.RadioButtonPDVAction(i));
				if (i == precision)	item.setSelected(true);

				digitGroup.add(item);
				precisionMenu.add(item);

			}
		}
		return precisionMenu;
	}

	/**
	 * Assigns a static field of PollutantAir, so the new rounding applies to every user of that
	 * class in the process; it is then persisted and the current nature user reloaded so sums are
	 * recomputed with it. Needs a current payment, whose nature user code is reused.
	 */
	public void setPrecision(int digits) {
		PollutantAir.PDV_EMISSIONS_DECIMAL = digits;
		getTaskView().getTaskShell().setProperty("payment.permi_precision", digits);		
		reloadPayment(getCurrentPayment().getNuCode());
	}

	/**
	 * Same as getPDVPrecessionMenu but for factual emission data, with each item writing through
	 * setFactPrecision.
	 */
	private JMenuItem getFactPrecessionMenu() {
		if (factPrecisionMenu==null) {
			
			factPrecision = PollutantAir.FACT_EMISSIONS_DECIMAL;
			factPrecisionMenu = new JMenu("Точность округления фактических данных");

			ButtonGroup digitGroup = new ButtonGroup();

			for (int i=6; i<12; i++) {
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(
						new FlambeauDeclPaymentPanel.RadioButtonFactAction(i));
				if (i == factPrecision)	item.setSelected(true);

				digitGroup.add(item);
				factPrecisionMenu.add(item);

			}
		}
		return factPrecisionMenu;
	}

	/**
	 * Counterpart of setPrecision for PollutantAir.FACT_EMISSIONS_DECIMAL, persisted under its own
	 * property key, followed by the same reload.
	 */
	public void setFactPrecision(int digits) {
		PollutantAir.FACT_EMISSIONS_DECIMAL = digits;
		getTaskView().getTaskShell().setProperty("payment.fact_precision", digits);		
		reloadPayment(getCurrentPayment().getNuCode());
	}

	/**
	 * Radio action carrying a digit count; its label is the count followed by the word for digits,
	 * so 8 gives "8 цифр".
	 */
	class RadioButtonPDVAction extends AbstractAction {

		private int digit;
		
		RadioButtonPDVAction(int dig) {
			super(dig+" цифр");
			this.digit = dig;
		}

		public void actionPerformed(ActionEvent e) {
			setPrecision(digit);
		}

	}
	
	/**
	 * Same as RadioButtonPDVAction but calls setFactPrecision.
	 */
	class RadioButtonFactAction extends AbstractAction {

		private int digit;
		
		RadioButtonFactAction(int dig) {
			super(dig+" цифр");
			this.digit = dig;
		}

		public void actionPerformed(ActionEvent e) {
			setFactPrecision(digit);
		}

	}


	
	

	/**
	 * The flag decides in formPayments whether pollutants with a zero yearly emission still get
	 * rows. The comparison makes the listener a no-op when updateFields sets the state from the
	 * payment, so only a user change marks the payment dirty.
	 */
	private JCheckBoxMenuItem getUseZeroEmissionAction() {
		if (useZeroEmissionAction == null) {
			useZeroEmissionAction = new JCheckBoxMenuItem("Включать в расчет ЗВ с нулевым выбросом");
			useZeroEmissionAction.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (currentPayment.isUseZeroEmission() != (e.getStateChange() == ItemEvent.SELECTED) ) {
						currentPayment.setUseZeroEmission((e.getStateChange() == ItemEvent.SELECTED));
						currentPayment.setDirty();
						updateFields();
					}
				}
			});
		}
		return useZeroEmissionAction;
	}

	@Override
	protected void loadData() throws DaoException {
		// 1. select controller - не менять, если тек. НЦ не изменился
		if (getSelectController() == null ||
			!getTaskView().getTaskShell().getTaskParams().getNuCode().equals(getSelectController().getBaseNuCode()))
			setSelectController( getDeclController().loadSelectController(params.getYear(),params.getPeriod(),
					params.getNuCode(),getTaskView().getTaskShell().getTaskParams().getRegionCode()) );
		// 2. single
    	try {
			// A failed child lookup is treated as a single nature user, so the panel falls back to
			// the simpler layout rather than stopping.
			singleNu = !getController().getNatureUserController().isExistsChilds(getNatureUser().getId());
		}catch(WeldalinException|ServiceLocatorException e) {
			e.printStackTrace();
			singleNu = true;
		}
		// In single mode the selection is reset to the root only, so codes selected earlier in the
		// tree no longer take part.
		if (singleNu) {
			getSelectController().unsetSelectedAll();
			// select root node
			getSelectController().setSelected(params.getNuCode(), true);
		}			
		// 3. NuData
		NuData nuData = getDeclController().getNuData(params.getNuCode());
		// NuData caches the payment, and isPaymentCheck marks that a fetch was already attempted,
		// so a missing payment is not requested again on every reload.
		FlambeauDeclPayment payment = nuData.getPayment();
		if (payment == null && !nuData.isPaymentCheck()) {
			payment = (FlambeauDeclPayment)getController().getPayment(
					params, getTaskView().getTaskShell().getTaskParams().getRegionCodes());
			nuData.setPayment(payment);
		}
		// With no stored payment a blank one is built for the region, year and period of params
		// with an empty pollutant list, so later code can call getPollutants without a null check.
		if (payment == null) {
			payment = new FlambeauDeclPayment();
			payment.setNuCode(params.getNuCode());
			payment.setRegion(params.getRegionCode());
			payment.setYear(params.getYear());
			payment.setPeriod(params.getPeriod());
			payment.setPollutants(new ArrayList<PaymentPollutant>());
		}
		
		getNuRegPanel().repaint();
		
		setCurrentPayment(payment);
		
		// инвентаризация
		if (selectES != null && selectES.getExtData() == null) {
			Inventory inv = nuData.getInventory();
			if (inv != null) {
				EmissionSource src = inv.getSource(selectES.getNumber());
				if (src != null) selectES.setExtData(src.getExtData());
			}
		}
		
		try {
		// список всех налоговых/приказных платежей 867 для текущего НЦ
		paymentList = getDeclController().getPaymentController().getPaymentList(
										getTaskParams(), 8);
		try {
			// A sorting error is shown, but the list is still used in the order it arrived.
			getPaymentUtils().sortPayments(paymentList);
		}catch(Exception e) {
			showError(e);
		}	
		for (Payment pay : paymentList) {
			List<PaymentPollutant> pollList = getController().getPaymentController().getPollutants(pay.getId());
			// With a filter source, only PaymentSrcPollutantDetails rows of that source number are
			// kept; rows of other types are dropped from the payment.
			if (selectES != null) {
				List<PaymentPollutant> filterPollList = new ArrayList<PaymentPollutant>();
				for(PaymentPollutant poll : pollList) {
					if (poll instanceof PaymentSrcPollutantDetails && ((PaymentSrcPollutantDetails)poll).getSourceNumber() == selectES.getNumber())
						filterPollList.add(poll);
				}	
				pay.setPollutants(filterPollList);
			}else{
				pay.setPollutants(pollList);
			}	
        	// Each payment is recalculated against the current norms right after its pollutants
        	// are attached, so the sums shown match the filtered rows.
        	pay.recalc(getPollNorms());
		}
		}catch(DaoException | ServiceLocatorException e){
			e.printStackTrace();
		}
		getPaymentTable().revalidate();
		// The first payment of the sorted list becomes permissionPayment, or null for an empty
		// list; this also binds the first-tab pollutant table.
		setPermissionPayment( paymentList.size() > 0 ? paymentList.get(0) : null);
	        
    	try {
	    	// katLevel starts at 10 so any attribute code from 14 to 17 passes the first test, and
	    	// each later match must be smaller, so the lowest such code wins. With attributes 16
	    	// and 14: 16 < 23 sets katLevel 3, then 14 < 16 sets katLevel 1, and the name of 14 is
	    	// shown.
	    	NatureUser nu = getController().getNatureUserController().findNatureUser(params.getNuCode());
	    	String nuKat = "";
			int katLevel = 10;
	    	NuAttrItem root = getController().getNatureUserController().getNuAttr();
    		for(int attrId : nu.getAttributes()) {
	    		if (attrId >= 14 && attrId <= 17)
	    			if (katLevel + 13 > attrId) {
	    				katLevel = attrId-13;
	    				nuKat = root.find(attrId).getName();
	    			}
	    	}
			// Header texts are padded with two spaces on each side; an empty category adds nothing
			// after the name.
			getNuInfoField().setText("  "+nu.getId()+" "+nu.getName()+"  "+(nuKat != null && nuKat.length() > 0 ? nuKat:""));
			getNuRegField().setText("  " + nu.getNumberReg867() + "  ");
			getNuOktmoField().setText("  " + nu.getOktmo() + "  ");
    	}catch(WeldalinException | ServiceLocatorException e) {
    		// On failure the header fields are blanked so they do not keep showing the previous
    		// nature user.
    		e.printStackTrace();
    		getNuInfoField().setText("  ");	
    		getNuRegField().setText("  ");
			getNuOktmoField().setText("  ");
    	}
	}
	
	/**
	 * Delegates to the controller, which holds the selection shared with the nature-user tree.
	 */
	protected SelectController getSelectController() {
		return getController().getSelectController();
 	}
 	
 	/**
 	 * Requires the controller to be an FInventoryDeclControllerBean; any other type fails with a
 	 * ClassCastException.
 	 */
 	private void setSelectController(SelectController selectController){
 		((FInventoryDeclControllerBean)getController()).setSelectController(selectController);
 	}	
 		
	
	/**
 	 * Отобразить расчет по текущей строке ПЗВ.5 (z.5+k5)
 	 * @throws DaoException 
 	 */
	@Override
	protected boolean setCurrentPayment(Payment payment) throws DaoException {
		boolean result = super.setCurrentPayment(payment);
		
		if (getCurrentPayment().isKIndUse())
			getNormKInd().setSelected(true);
		else
			getFormKInd().setSelected(true);
		getPaymentTable().revalidate();
		getPaymentTable().repaint();

		// refresh
		getPoll5Table().revalidate();
		getPoll5Table().repaint();
		getPollS5Table().revalidate();
		getPollS5Table().repaint();
		
		return result;
	}
	

	@Override
	public Payment getPermissionPayment() {
		return permissionPayment;
	}

	/**
	 * Points the payment table selection, the first-tab pollutant model, the sum panels and the
	 * save button at the given payment, which may be null. The row is selected only when the
	 * payment is found in paymentList. Returns true in every case.
	 */
	public boolean setPermissionPayment(Payment permissionPayment) {
		this.permissionPayment = permissionPayment;
		if (paymentList != null && paymentTable != null) {
			int i = paymentList.indexOf(permissionPayment);
			if (i >= 0) {
				paymentTable.changeSelection(i, 0, false, false);
			}
			paymentTable.revalidate();
			paymentTable.repaint();
		}
		((PayTableModel)getPoll5TableModel()).setCurrentPayment(permissionPayment);
		getPoll5Table().revalidate(); 
		getPoll5Table().repaint();
		updateCalcFields();

		getSaveAction().setEnabled(isDirty());

		return true;
	}



	/**
	 * Replaces the inherited data panel with the coefficient-calculation panel and keeps it in the
	 * inherited dataPanel field.
	 */
	@Override
	protected JPanel createDataPanel() {
		dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(createCalcKfPanel(),BorderLayout.CENTER);
		return dataPanel;
	}

	/**
	 * Built once: method combo on the first row, the integral-indicator panel spanning both
	 * columns below it, then the measurement check box from the superclass. updateFields shows the
	 * integral panel only in aggregation mode.
	 */
	@Override
	protected JPanel getUnionPanel() {
		if (unionPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{270,100};
			unionPanel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
						
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			
			unionPanel.add(new JLabel("Расчет интегрального показателя методом: "),constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			unionPanel.add(getMethodBox(),constr);

			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 0;
			constr.gridwidth = 2;
			unionPanel.add(getIntegPanel(),constr);
			
			unionPanel.setBorder(BorderFactory.createEtchedBorder());
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,2,4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.gridx = 0;
			constr.gridwidth = 2;
			unionPanel.add(getMeasureBox(),constr);
			
			// filler taking up the remaining space
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 3;
			unionPanel.add(new JLabel(),constr);
		}
		return unionPanel;
	}
	
	/**
	 * Expense and period-payment inputs with the cost-coverage label; updateFields shows this
	 * panel only when the payment is not calculated by union.
	 */
	@Override
	protected JPanel getExpensesPanel() {
		if (expensesPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{200,80,180,80};
			expensesPanel = new JPanel(layout);
			expensesPanel.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 0;
			expensesPanel.add(new JLabel("Затраты на реализацию проектов"),constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			expensesPanel.add(getChargesField(),constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx = 2;
			expensesPanel.add(new JLabel("Сумма платы за этот период"),constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			expensesPanel.add(getAllPaymentField(),constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			expensesPanel.add(new JLabel("Показатель покрытия затрат"),constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1; constr.gridwidth = 3;
			expensesPanel.add(getPpzLabel(),constr);

			// filler taking up the remaining space
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 5;
			expensesPanel.add(new JLabel(),constr);
		}
		return expensesPanel;
	}

	
	/**
	 * Inputs for the integral flaring and cost-coverage indicators, both in percent; visible only
	 * in aggregation mode.
	 */
	protected JPanel getIntegPanel() {
		if (integPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{270,60,40};
			integPanel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			integPanel.add(new JLabel("Интегральный показатель сжигания"),constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			integPanel.add(getZIndexField(),constr);
			constr.gridx = 2;
			integPanel.add(new JLabel("%"),constr);
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 2;
			integPanel.add(new JLabel("Интегральный показатель покрытия затрат"),constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			integPanel.add(getIIndexField(),constr);
			constr.gridx = 2;
			integPanel.add(new JLabel("%"),constr);
		}
		return integPanel;
	}

	/**
	 * Stacks the union, expense, volume and coefficient panels; only the last row gets weight, so
	 * extra height goes to the coefficient panel and the rows above keep their preferred size.
	 */
	@Override
	protected JPanel createCalcKfPanel() {
		JPanel calcKfPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		calcKfPanel.add(getUnionPanel(),constr);
		constr.gridy = 2;
		calcKfPanel.add(getExpensesPanel(),constr);
		constr.gridy = 3;
		calcKfPanel.add(getVolumePanel(),constr);
		constr.gridy = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		calcKfPanel.add(getKoefficientPanel(),constr);
		
		return calcKfPanel;
	}





	






	
	/**
	 * Builds a new panel on every call, though the fields inside are cached. The columns hold K
	 * with its selection button, Kпр, and the Kнмм check box with its value, then a filler; the
	 * panel from createKfPanel sits to the east.
	 */
	@Override
	protected JPanel getKoefficientPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] { 140, 70, 20, 140, 70, 110, 20, 70 };
		JPanel coefPanel = new JPanel(layout);
		coefPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;

		JLabel label = new JLabel("Коэффициент K");
		label.setToolTipText(
				"<html>2. При превышении предельно допустимого значения показателя сжигания на факельных установках <br>"
						+ "и (или) рассеивания попутного нефтяного газа осуществляется с применением к ставкам платы за негативное <br>"
						+ "воздействие на окружающую среду дополнительного коэффициента К, имеющего значение на 2013 год - 12, с 2014 года - 25.<html>");
		coefPanel.add(label, constr);
		
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		coefPanel.add(getK1Field(), constr);
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		coefPanel.add(getKfButton(), constr);
		constr.insets = new Insets(2, 14, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 3;
		label = new JLabel("<html>Коэффициент K<sub>пр</sub></html>");
		coefPanel.add(label, constr);
		
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 4;
		coefPanel.add(getKprField(), constr);

		constr.insets = new Insets(2, 14, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 5;
		label = new JLabel("<html>Коэффициент K<sub>нмм</sub></html>");
		label.setToolTipText(
				"<html>Для новых морских месторождений углеводородного сырья, расположенных полностью в пределах Баренцева, <br>"
						+ "Карского, Печорского, Чукотского, Восточно-Сибирского, Белого морей и моря Лаптевых, к ставкам платы за выбросы <br>"
						+ "применяется дополнительный коэффициент Кнмм, значение которого в период с 1 января 2018 г. по 31 декабря 2019 г. <br>"
						+ "и с 1 января 2031 г. равно 1, а с 1 января 2020 г. по 31 декабря 2030 г. - 0,25.</html>");
		coefPanel.add(label, constr);

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 6;
		coefPanel.add(getKNmmCheckBox(), constr);
		
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 7;
		coefPanel.add(getKNmmField(), constr);

		constr.gridx = 8;
		constr.weightx = 0.1;
		coefPanel.add(new JLabel(), constr);
		
		mainPanel.add(coefPanel, BorderLayout.CENTER);
		
		mainPanel.add(createKfPanel(), BorderLayout.EAST);
		
		return mainPanel;
	}

	/**
	 * Its "k5m" command reaches selectKKoef through actionPerformed.
	 */
	private JButton getKfButton() {
		if (kfButton == null) {
			kfButton = new JButton(EcoResources.getReferenceIcon());
			kfButton.setBorderPainted(false);
			kfButton.setPreferredSize(new Dimension(20, 20));
			kfButton.setActionCommand("k5m");
			kfButton.addActionListener(this);
			kfButton.setToolTipText("Выбор коэффициента");
		}
		return kfButton;
	}

	private NumField getKNmmField() {
		if (kNmmField == null) {
			kNmmField = new NumField();
		}
		return kNmmField;
	}

	/**
	 * A ChangeListener fires on every model change of the box, such as rollover or press, not only
	 * on selection; each time it stores the flag in the payment and shows the resulting Kнмм. The
	 * payment must be a FlambeauDeclPayment.
	 */
	private JCheckBox getKNmmCheckBox() {
		if (kNmmBox == null) {
			kNmmBox = new JCheckBox();
			kNmmBox.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					((FlambeauDeclPayment) getCurrentPayment()).setKNmmUse(kNmmBox.isSelected());
					getKNmmField().setText(((FlambeauDeclPayment) getCurrentPayment()).getKNmm());
				}
			});
		}
		return kNmmBox;
	}

	protected NumField getKprField() {
		if (kPrField == null) {
			kPrField = new NumField();
		}
		return kPrField;
	}

	/**
	 * Adds the Kпр display, taken from the payment's getKF1, after the superclass fills its own
	 * coefficient fields.
	 */
	@Override
	protected void setKFields() {
		super.setKFields();
		double k1 = currentPayment.getKF1();
		getKprField().setText(k1);
	}

	/**
	 * Both index fields share the focus listener and the key listener, which writes their values
	 * into the zindex and iindex of currentPayment and recalculates.
	 */
	private NumericField getZIndexField() {
		if (zIndexField == null) {
			zIndexField = new NumericField();
			zIndexField.setColumns(2);
			zIndexField.setToolTipText("Интегральное значение показателя сжигания (Zпр)");
			zIndexField.addFocusListener(getFocusListener());
			zIndexField.addKeyListener(getKeyFiledListener());
		}
		return zIndexField;
	}

	private NumericField getIIndexField() {
		if (iIndexField == null) {
			iIndexField = new NumericField();
			iIndexField.setColumns(2);
			iIndexField.setToolTipText("Показатель покрытия затрат");
			iIndexField.addFocusListener(getFocusListener());
			iIndexField.addKeyListener(getKeyFiledListener());
		}
		return iIndexField;
	}

	/**
	 * Index 0 is the differentiation method and index 1 aggregation, stored as byUnion true. The
	 * listener acts only when the selection differs from the payment, so setSelectedIndex in
	 * updateFields does not mark the payment dirty.
	 */
	private JComboBox<String> getMethodBox() {
		if (methodBox == null) {
			methodBox = new JComboBox<String>();
			methodBox.addItem("дифференцирования");
			methodBox.addItem("агрегирования");
			if (currentPayment != null)
				methodBox.setSelectedIndex(currentPayment.isByUnion() ? 1 : 0);
			methodBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (methodBox.getSelectedItem() != null && 
						currentPayment.isByUnion() != (methodBox.getSelectedIndex() == 1)) {
						currentPayment.setByUnion(methodBox.getSelectedIndex() == 1);
						currentPayment.setDirty();
						updateFields();
					}
				}

			});
		}
		return methodBox;
	}

	/**
	 * Built once on a grid whose row counter advances with ++gridy; the labels of the union yield
	 * and burn row are kept in fields so updateVolumePanel can hide that row outside aggregation
	 * mode.
	 */
	@Override
	protected JPanel getVolumePanel() {
		if (volumePanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 200, 120, 180, 120 };
			volumePanel = new JPanel(layout);
			volumePanel.setBorder(BorderFactory.createEtchedBorder());
	
			int gridy = 0;
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			volumePanel.add(new JLabel("<html>Общий объем добытого ПНГ, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getYieldEIField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy; 
			constr.gridx = 2;
			volumePanel.add(new JLabel("<html>Общий объем сожженного ПНГ, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getBurnEIField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = ++gridy; 
			volumePanel.add(new JLabel("<html>Фактический показатель сжигания ПНГ"), constr);
			
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridwidth = 3;
			volumePanel.add(getZformulLabel(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = ++gridy;
			unionYieldLabel = new JLabel("<html>Объем добытого ПНГ по объединению, тыс.м<sup>3</sup></html>");
			volumePanel.add(unionYieldLabel, constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getUnionYieldField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy;
			constr.gridx = 2;
			unionBurnLabel = new JLabel("<html>Объем сожженного ПНГ по объединению, тыс.м<sup>3</sup></html>");
			volumePanel.add(unionBurnLabel, constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getUnionBurnField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = ++gridy; 
			volumePanel.add(new JLabel("<html>Объем использования ПНГ, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			volumePanel.add(getUsedVolumeField(), constr);
	
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 2, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = gridy; 
			constr.gridx = 2;
			volumePanel.add(new JLabel("<html>Технологические потери, тыс.м<sup>3</sup></html>"), constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getLossesField(), constr);
	
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = ++gridy;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 5;
			volumePanel.add(new JLabel(), constr);
		}
		return volumePanel;
	}

	/**
	 * Does nothing until the volume panel exists; afterwards shows the union row only when
	 * currentPayment is calculated by union.
	 */
	private void updateVolumePanel() {
		if (volumePanel != null) {
			unionYieldLabel.setVisible(currentPayment.isByUnion());
			unionBurnLabel.setVisible(currentPayment.isByUnion());
			getUnionYieldField().setVisible(currentPayment.isByUnion());
			getUnionBurnField().setVisible(currentPayment.isByUnion());
		}
	}

	/**
	 * Read-only display of the total yield, copied in updateCalcFields from the inherited yield
	 * field. checkValue classes a value: negative gives -1, below 1E-7 counts as zero and gives 0,
	 * anything larger gives 1. Its unit is kept in the payment's slot 0.
	 */
	private NumEiField getYieldEIField() {
		if (yieldField == null) {
			yieldField = new NumEiField(224, 10, 3) {
				protected int checkValue(double value) {
					if (value < 0)
						return -1;
					else if (value < 1E-7)
						return 0;
					else 
						return 1;
				}
			};
			yieldField.setEditable(false);
			yieldField.setToolTipText("Объем ПНГ, добытого по юридическому лицу на всех участках недр, тыс.м3");
			yieldField.addFocusListener(getFocusListener());
			yieldField.addKeyListener(getKeyFiledListener());
		}
		return yieldField;
	}

		

			
	
	
	
	
	             		
	
	
	
	
	
	
		
	
		
	
		
	
	
	
	
	/**
	 * Same rules as the yield field for the burnt volume; its unit goes to slot 1 of the payment.
	 */
	private NumEiField getBurnEIField() {
		if (burnField == null) {
			burnField = new NumEiField(224, 10, 3) {
				protected int checkValue(double val) {
					if (val < 0.0)
						return -1;
					if (val < 1.0E-7)
						return 0;
					return 1;
				}
			};
			burnField.setEditable(false);
			burnField.setToolTipText("Объем ПНГ, сожженного по юридическому лицу на всех участках недр, тыс.м3");
			burnField.addFocusListener(getFocusListener());			
			burnField.addKeyListener(getKeyFiledListener());				
		}
		return burnField;
	}	
	
	
	/**
	 * Editable; the key listener stores its value as fullBurn and its unit in slot 3, without
	 * recalculating.
	 */
	private NumEiField getUnionBurnField() {
		if (unionBurnField == null) {
			unionBurnField = new NumEiField(224, 10, 3);
			unionBurnField.setColumns(0);			
			unionBurnField.setToolTipText("Суммарный объем сожженного по объединению ПНГ "); 
			unionBurnField.addFocusListener(getFocusListener());			
			unionBurnField.addKeyListener(getKeyFiledListener());				
		}
		return unionBurnField;
	}
	
	/**
	 * Editable; stored as fullYield with its unit in slot 2, again without recalculating.
	 */
	private NumEiField getUnionYieldField() {
		if (unionYieldField == null) {
			unionYieldField = new NumEiField(224, 10, 3);
			unionYieldField.setColumns(0);			
			unionYieldField.setToolTipText("Суммарный объем добытого по объединению ПНГ "); 
			unionYieldField.addFocusListener(getFocusListener());			
			unionYieldField.addKeyListener(getKeyFiledListener());				
		}
		return unionYieldField;
	}
	
	/**
	 * The key listener truncates its value to int before storing it as limitZ, so 12.9 becomes 12.
	 */
	private NumericField getLimitZField() {
		if (limitZField == null) {
			limitZField = new NumericField();
			limitZField.setColumns(0);			
			limitZField.setToolTipText("Предельно допустимое значение показателя сжигания (Zпр)"); 
			limitZField.addFocusListener(getFocusListener());			
			limitZField.addKeyListener(getKeyFiledListener());				
		}
		return limitZField;
	}	
	
	/**
	 * Stored as losses with its unit in slot 4; a changed value triggers updateCalcFields.
	 */
	private NumEiField getLossesField() {
		if (lossesField == null) {
			lossesField = new NumEiField(224, 10, 3);
			lossesField.setColumns(3);			
			lossesField.setToolTipText("Технологические потери ПНГ, млн.м3"); 
			lossesField.addFocusListener(getFocusListener());			
			lossesField.addKeyListener(getKeyFiledListener());				
		}
		return lossesField;
	}

	/**
	 * Stored as usedVolume with its unit in slot 5; a changed value triggers updateCalcFields.
	 */
	private NumEiField getUsedVolumeField() {
		if (usedVolumeField == null) {
			usedVolumeField = new NumEiField(224, 10, 3);
			usedVolumeField.setColumns(3);
			usedVolumeField.setToolTipText("Объем использованного попутного нефтяного газа(без учета технологических потерь) , млн.м3");
			usedVolumeField.addFocusListener(getFocusListener());			
			usedVolumeField.addKeyListener(getKeyFiledListener());
		}
		return usedVolumeField;
	}
	
	/**
	 * Built once; in multi-nature-user mode a header with the nature user's name, registration
	 * number and OKTMO sits above the data panel. Sets the inherited dataPanel field as well.
	 */
	protected JPanel getTopPanel() {
	    if (toolPanel == null) {
	      toolPanel = new JPanel(new BorderLayout());
	      if(!singleNu)
	      toolPanel.add(getNuInfoPanel(), BorderLayout.NORTH);
	      dataPanel = createDataPanel();
	      toolPanel.add(dataPanel, BorderLayout.CENTER);
	    }
	    return toolPanel;
	  }	
	
	/**
	 * Header row whose read-only fields loadData fills for the current nature user.
	 */
	protected JPanel getNuInfoPanel() {
		if(nuInfoPanel == null) {
			nuInfoPanel = new JPanel(new FlowLayout());
			nuInfoPanel.add(new JLabel("Предприятие"));
			nuInfoPanel.add(getNuInfoField());
			nuInfoPanel.add(new JLabel("   Регистрационный № "));
			nuInfoPanel.add(getNuRegField());
			nuInfoPanel.add(new JLabel("   ОКТМО "));
			nuInfoPanel.add(getNuOktmoField());			
		}			
		return nuInfoPanel;
	}
	
	
	private TextField getNuOktmoField() {
		if(nuOktmoField == null) {
			nuOktmoField = new TextField();
			nuOktmoField.setEditable(false);
		}
		return nuOktmoField;
	}
	
	
	
	private TextField getNuRegField() {
		if(nuRegField == null) {
			nuRegField = new TextField();
			nuRegField.setEditable(false);
		}
		return nuRegField;
	}	
	
	private TextField getNuInfoField() {
		if(nuInfoField == null) {
			nuInfoField = new TextField();
			nuInfoField.setEditable(false);
		}
		return nuInfoField;
	}	
	
	
	/**
	 * создание и добавление слушателя для полей ввода и вывода и текстовых полей 
	 */
	protected KeyListener getKeyFiledListener() {
		// On each key release the edited value is compared with the payment's and written only
		// when different, marking the payment dirty. Used volume, losses, Z, I, charges, limit Z
		// and period payment also rerun updateCalcFields, so typing "12" recalculates after "1"
		// and again after "12". Unit slots 0 to 5 hold yield, burn, union yield, union burn,
		// losses and used volume.
		if(keyFieldListener == null) {
			keyFieldListener = new KeyListener() {
	
				public void keyTyped(KeyEvent e) {
				}

				public void keyReleased(KeyEvent ke) {
					if (ke.getSource() instanceof NumEiField) {
						NumEiField numField = (NumEiField) ke.getSource();
						if (numField == usedVolumeField) {
							double oldValue = currentPayment.getUsedVolume();
							double value = usedVolumeField.getValue();
							if (oldValue != value) {
								currentPayment.setUsedVolume(value);								
								currentPayment.setDirty();
								updateCalcFields();
							}							
							if(currentPayment.getEI(5) != usedVolumeField.getEI()) {
								currentPayment.setEI(5, usedVolumeField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == unionBurnField) {							
							double oldValue = currentPayment.getFullBurn();
							double value = unionBurnField.getValue();
							if (oldValue != value) {
								currentPayment.setFullBurn(value);
								currentPayment.setDirty();
							}
							if(currentPayment.getEI(3) != unionBurnField.getEI()) {
								currentPayment.setEI(3, unionBurnField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == lossesField) {
							double oldValue = currentPayment.getLosses();
							double value = lossesField.getValue();
							if (oldValue != value) {
								currentPayment.setLosses(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
							if(currentPayment.getEI(4) != lossesField.getEI()) {
								currentPayment.setEI(4, lossesField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == unionYieldField) {
							double oldValue = currentPayment.getFullYield();
							double value = unionYieldField.getValue();
							if (oldValue != value) {
								currentPayment.setFullYield(value);
								currentPayment.setDirty();
							}
							if(currentPayment.getEI(2) != unionYieldField.getEI()) {
								currentPayment.setEI(2, unionYieldField.getEI());
								currentPayment.setDirty();
							}							
						} else if (numField == burnField) {
							if(currentPayment.getEI(1) != burnField.getEI()) {
								currentPayment.setEI(1, burnField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == yieldField) {
							if(currentPayment.getEI(0) != yieldField.getEI()) {
								currentPayment.setEI(0, yieldField.getEI());
								currentPayment.setDirty();
							}
						}
					} else if (ke.getSource() instanceof JTextField) {
						JTextField jtf = (JTextField) ke.getSource();
						if (jtf == zIndexField) {
							double oldValue = currentPayment.getZindex();
							double value = zIndexField.getValue();
							if (oldValue != value) {
								currentPayment.setZindex(value);								
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if (jtf == iIndexField) {
							double oldValue = currentPayment.getIindex();
							double value = iIndexField.getValue();
							if (oldValue != value) {
								currentPayment.setIindex(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if (jtf == chargesField) {
							double oldValue = currentPayment.getCharges();
							double value = chargesField.getValue();
							if (oldValue != value) {
								currentPayment.setCharges(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if (jtf == limitZField) {
							int oldValue = currentPayment.getLimitZ();
							int value = (int) limitZField.getValue();
							if (oldValue != value) {
								currentPayment.setLimitZ(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if(jtf == allPaymentField) {
							double oldValue = currentPayment.getAllPayment();
							double value = allPaymentField.getValue();
							if (oldValue != value) {
								currentPayment.setAllPayment(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						}
					}
					// The save button follows isDirty after every key release, whichever field was
					// edited.
					getSaveAction().setEnabled(isDirty());
				}

				public void keyPressed(KeyEvent ke) {
				}
			};
		}
		return keyFieldListener; 		
	}
	
	
	/**
	 * создание и добавление слушателя для выпадающих списков 
	 */
	private ItemListener getItemListener() {
		if(itemListener == null) {
			itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (ie.getSource() instanceof NumEiField) {
						NumEiField numField = (NumEiField) ie.getSource();
						if (numField == usedVolumeField) {
							currentPayment.setEI(5, usedVolumeField.getEI());
						} else if (numField == unionBurnField) {							
							currentPayment.setEI(3, unionBurnField.getEI());
						} else if (numField == lossesField) {							
							currentPayment.setEI(4, lossesField.getEI());
						} else if (numField == unionYieldField) {							
							currentPayment.setEI(2, unionYieldField.getEI());
						} else if (numField == burnField) {							
							currentPayment.setEI(1, burnField.getEI());
						} else if (numField == yieldField) {							
							currentPayment.setEI(0, yieldField.getEI());
						}
					}
				}
			};
		}
		return itemListener;
	}
	
	/**
	 * Removes the inherited delete-payment and recalc buttons from the superclass toolbar on every
	 * call; getComponents returns a copy of the children, so removing while looping over it does
	 * not disturb the loop.
	 */
	protected JToolBar getToolBar() {
		JToolBar toolBar = super.getToolBar();
		for (Component comp : toolBar.getComponents()) {
			if (comp instanceof JButton) {
				if ("del_payment"
						.equals(((JButton) comp).getAction().getValue(
								Action.ACTION_COMMAND_KEY))) {
					toolBar.remove(comp);
				}
			}
			if (comp instanceof JButton) {
				if ("recalc"
						.equals(((JButton) comp).getAction().getValue(
								Action.ACTION_COMMAND_KEY))) {
					toolBar.remove(comp);
				}
			}
		}
		return toolBar;
	}		
	
	/**
	 * Nature-user tree on the left with a 250-pixel divider, data panel on the right.
	 */
	private JSplitPane getNuPaySplitPanel() {
		if(nuPaySplitPane == null) {
			nuPaySplitPane = new JSplitPane();
			nuPaySplitPane.setMinimumSize(new Dimension(600,400));
			nuPaySplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			nuPaySplitPane.setLeftComponent(getNuRegPanel());
			nuPaySplitPane.setRightComponent(getDataPanel());
			nuPaySplitPane.setDividerSize(4);
			nuPaySplitPane.setDividerLocation(250);
		}
		return nuPaySplitPane;
	}
	
	/**
	 * Built once from the shell's selected regions and nature user with the shared select
	 * controller; registering this panel as listener makes a choice in the tree call
	 * natureUserChange.
	 */
	protected ZelukCBPane getNuRegPanel() {
		if(nuRegPanel == null) {			
			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuRegPanel = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(),getSelectController());
			nuRegPanel.addNatureUserListener(this);
		}
		return nuRegPanel;
	}	
	
	/**
	 * Reloads all data for the nature user chosen in the tree.
	 */
	public void natureUserChange(NatureUserEvent ae) {
		reloadPayment(ae.getNewNu().getId());
	}	
	
	/**
	 * Keeps region, year and period but swaps the nature user code in params, then reloads and
	 * repaints under a wait cursor. A DaoException is printed and the repaint still runs.
	 */
	private void reloadPayment(String nuCode) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		params = new TaskParams(params.getRegionCode(), params.getYear(),params.getPeriod(), nuCode);
		try {
			loadData();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		getDataPanel().revalidate();
		getDataPanel().repaint();
		getNuRegPanel().revalidate();
		getNuRegPanel().repaint();
		setCursor(Cursor.getDefaultCursor());		
	}
	
	/**
	 * Tabs in the centre, overall sum panel at the bottom.
	 */
	private JPanel getMainPaymentPanel() {
		if(mainPaymentPanel == null) {
			mainPaymentPanel = new JPanel();
			mainPaymentPanel.setLayout(new BorderLayout());
			mainPaymentPanel.add(getTabbedPanel(),BorderLayout.CENTER);
			mainPaymentPanel.add(getFullSumPanel(),BorderLayout.SOUTH);
		}
			return mainPaymentPanel;
	}
	
	/**
	 * Creates a new tabbed pane on every call, although the two tab panels inside are cached;
	 * getMainPaymentPanel calls it once.
	 */
	public JTabbedPane getTabbedPanel() {
		tabPane = new JTabbedPane();
		tabPane.addTab("Раздел 1.1",FlambeauResources.getInstance().getIcon("1.png") ,getTab1());
		tabPane.addTab("Раздел 1.2",FlambeauResources.getInstance().getIcon("2.png") ,getTab2());
		return tabPane;
	}

    
    
	/**
	 * Возвращает панель расчета платежей
	 */
	public JPanel getTab1(){
		// First tab: payment list above its pollutant table, with the permit sum panel at the
		// bottom.
		if (R11Panel == null){
			R11Panel = new JPanel (new BorderLayout());  	
			R11Panel.add(getSpleetPanel(), BorderLayout.CENTER);
			R11Panel.add(getPermitSumPanel(), BorderLayout.SOUTH);
		}
		return R11Panel;
	}
	
    /**
     * Vertical split with the payment list on top at 150 pixels and the pollutants of the selected
     * payment below.
     */
    private Component getSpleetPanel() {
        if (splitPane == null){
            splitPane = new JSplitPane();
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane.setTopComponent(getPaymentPanel());
            splitPane.setBottomComponent(getPoll5Panel());
            splitPane.setDividerSize(4);
            splitPane.setDividerLocation(150);
        }
        return splitPane;
    }

    private JPanel getPaymentPanel() {
        if (paymentPanel == null){
            paymentPanel = new JPanel(new BorderLayout());
            paymentPanel.add(new JScrollPane(getPaymentTable()), BorderLayout.CENTER);
            paymentPanel.add(getPaymentTools(), BorderLayout.EAST);
            paymentPanel.setPreferredSize(new Dimension(100,120));
        }
        return paymentPanel;
    }
    
    /**
     * Factory returning a fresh model on each call; getPaymentTable calls it once, and subclasses
     * can override it.
     */
    protected PaymentTableModel getPaymentTableModel(){
        return new PaymentTableModel();
    }

    /**
     * Builds the payment table once, with colouring, a selection listener that switches
     * permissionPayment, a popup on the percentage column and hover tooltips.
     */
    protected JTable getPaymentTable() {
        if (paymentTable == null){
            PaymentTableModel paymentTableModel = getPaymentTableModel();
            paymentTable = new JSortedTable( paymentTableModel){
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = this.getSelectedRow();
					int selCol = this.getSelectedColumn();
			       	boolean isSelected = (row == selRow && column == selCol)
			    		|| isCellSelected(row, column);
			       	// Column 5 is the only editable one, so it keeps the normal colours while the
			       	// others use the grey background.
			       	if(column != 5) {  
			       		result.setBackground( isSelected? this.getSelectedEditedColor () : FlambeauDeclPaymentPanel.this.grayColor );
			       	}else {
			       		result.setBackground( isSelected? this.getSelectionBackground () : this.getBackground());
			       	}
					return result;
				}
            };
            paymentTable.setColumnSelectionAllowed(true); 
            paymentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                public void valueChanged( ListSelectionEvent e){
                    try {
                        paymentTableChange();
                    } catch (DaoException e1) {
                        showError( e1);
                    }
                }
            });
            // Popup on the percentage column: the first item loads the base percentage for the
            // nature user and year into permissionPayment, using 5.0 when the stored value is 0 or
            // the lookup fails; the second saves the current percentage as base.
            procPopup = new JPopupMenu();
            JMenuItem item = new JMenuItem("Базовое значение");
            item.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					if (getCurrentPayment() != null){
						double proc = 0.0d;
						try {
							proc = getController().getPaymentController().getBaseProc(params.getNuCode(), params.getYear());
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
						if(proc == 0.0d) {
							getPermissionPayment().setProc(5.0d);
						}else {
							getPermissionPayment().setProc(proc);
						}
					}
				}
            });
            procPopup.add(item);
            item = new JMenuItem("Сохранить как базовое значение");
            item.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					if (getCurrentPayment() != null){
						try {
							getController().getPaymentController().saveBaseProc(params.getNuCode(), params.getYear(), getPermissionPayment().getProc());
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
					}
				}
            });
            procPopup.add(item);
            paymentTable.addMouseMotionListener(new MouseAdapter(){
            	public void mouseMoved(MouseEvent e){
            		int row = paymentTable.rowAtPoint(e.getPoint());
            		int col = paymentTable.columnAtPoint(e.getPoint());
            		// Tooltips are set only over the first two columns, and only when the pointer
            		// enters a new cell, as tracked by rowh and colh.
            		if(col < 2) {
	            		if(rowh != row || colh != col) {
	            			rowh = row; colh = col;
	            			paymentTable.getModel().getValueAt(row, col);
	            			TableCellRenderer cellRenderer = paymentTable.getCellRenderer(row, col);
	            			boolean isSelected = row == paymentTable.getSelectedRow() &&
	            			 				  col == paymentTable.getSelectedColumn(); 
	            			// The tooltip goes onto the renderer component that the table uses for
	            			// that cell.
	            			Component rendererComponent = cellRenderer.getTableCellRendererComponent(paymentTable, null, isSelected, true, row, col);
	            			JComponent jcomp = (JComponent)rendererComponent;
	            			jcomp.setToolTipText( getToolTipPayment(row));
	            		}
            		}
	            }
	            public void mouseExited(MouseEvent e){
	            	rowh = -1; colh = -1;
	            }
            });
            paymentTable.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
				}
				public void mouseReleased(MouseEvent e) {
					if(e.isPopupTrigger()) {
						JTable source = (JTable) e.getSource();
	                    int column = source.columnAtPoint(e.getPoint());	               
	                    if (column == 5){ // правка ставки
	                        // Right-clicking an unselected row selects it first, so the popup
	                        // items act on that row's payment through permissionPayment.
	                        int row = source.rowAtPoint(e.getPoint());
	                        if (!source.isRowSelected(row))
	                            source.changeSelection(row, column, false, false);
	                        procPopup.show(e.getComponent(), e.getX(), e.getY());	                                                  
	                    }
					}
				}
            });
            

        }
        return paymentTable;
    }
    
    /**
     * Builds an HTML tooltip for a row: the last modifier, else the creator; the change time, else
     * the creation time; then the full region name. Missing values become empty lines, and a
     * region lookup error is printed only.
     */
    private String getToolTipPayment(int row) {
    	Payment pay = ((PaymentTableModel)paymentTable.getModel()).getList().get(row);
    	String regName = "";
        try {
			Region reg = getTaskView().getTaskShell().getRegionController().getRegion(pay.getRegion());
			if(reg != null) regName = reg.getFullName();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
        Long datec; 
        if(pay.getTimeChange() != null) {
        	datec = pay.getTimeChange();
        }else {
        	datec = pay.getTimeCreation();
        }
        String dstr = "";
        if (datec != null){
            Date dc = new Date(datec.longValue());
            dstr = dc.toLocaleString();
        }
        String user;
        if(pay.getLastModifier() != null) {
        	user = pay.getLastModifier();
        }else {
        	user = pay.getCreator();
        }
        if(user == null) user = "";
        
    	return "<html>Расчет выполнен: <br>"
    		+ user + "<br>"
    		+ dstr + "<br>"
    		+ regName + "</html>";
    }

    /** Изменена строка таблицы расчета платежей
     */
    protected void paymentTableChange() throws DaoException {
        // A row outside paymentList gives a null selection, which empties the first-tab pollutant
        // table.
        if (paymentTable == null) return;
        int row = paymentTable.getSelectedRow();
        Payment selectedPayment = null;
        if (row >= 0 && row  < paymentList.size())
            selectedPayment = paymentList.get(row);
        if (!setPermissionPayment(selectedPayment)) {
            // изменение текущего расчета прервано
            row = paymentList.indexOf(getCurrentPayment());
            if (row >= 0)
                paymentTable.changeSelection(row, 0, false, false);
        }
    }
    
    /** панель кнопок для платежей
     */
    private JToolBar getPaymentTools() {
        // The commands of these three controls, open_permission, add_payment and del_payment, are
        // handled in actionPerformed.
        if (paymentTools == null){
            paymentTools = new JToolBar ();
            paymentTools.setOrientation(JToolBar.VERTICAL);
            paymentTools.add(getShowPermissionButton());
            paymentTools.add(getAddPaymentAction());
            paymentTools.add(getDelPaymentAction());
        }
        return paymentTools;
    }

    /** Кнопка - открыть разрешение
     */
    private JButton getShowPermissionButton() {
        if (showPermissionButton == null){
            showPermissionButton = new JButton(EcoResources.getInstance().getIcon("down_nav.gif"));
            showPermissionButton.setActionCommand("open_permission");
            showPermissionButton.addActionListener( this);
        }
        return showPermissionButton;
    }

    private Action getAddPaymentAction() {
        if (addPaymentAction == null)
            addPaymentAction = new PaymentBaseAction( "add_payment", this);
        return addPaymentAction;
    }

    /**
     * Overrides the inherited delete action with one sending "del_payment", which actionPerformed
     * routes to delPermissionPayment; updateFields enables it only for a saved payment.
     */
    @Override
    protected Action getDelPaymentAction() {
        if (delPermissionPaymentAction == null)
            delPermissionPaymentAction = new PaymentBaseAction( "del_payment", this);
        return delPermissionPaymentAction;
    }
    
	/**
	 * Table plus a footer showing the pollutant name and emission source of the selected row.
	 */
	private JPanel getPoll5Panel() {
		if(poll5Panel == null) {
			poll5Panel = new JPanel(new BorderLayout());
			poll5Panel.add(getPoll5Scroll(), BorderLayout.CENTER);
			poll5Panel.add(getPoll5InfoPanel(), BorderLayout.SOUTH);
		}
		return poll5Panel;
	}

	/**
	 * Two label and field rows; the label column is 150 pixels wide and the field column takes the
	 * spare width.
	 */
	private JPanel getPoll5InfoPanel() {
		if(poll5InfoPanel == null) {
	        GridBagLayout layout = new GridBagLayout();
	        poll5InfoPanel = new JPanel (layout);
	        layout.columnWidths = new int[] { 150, 0};
	        poll5InfoPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
	        
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = 0; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(4,4,4,4);
	
	        poll5InfoPanel.add(new JLabel("Наименование ЗВ"), c);
	        c.weightx = .1; c.gridx = 1;
	        poll5InfoPanel.add(getPoll5PollNameField(), c);
	        
	        c.gridy = 1; c.gridx = 0;
	        c.weightx = 0;
	        poll5InfoPanel.add(new JLabel("Источник выброса "), c);
	        c.weightx = .1; c.gridx = 1;
	        poll5InfoPanel.add(getPoll5SourceField(), c);
		}
		return poll5InfoPanel;
	}
	
	protected JTextField getPoll5PollNameField() {
		if(poll5PollNameField == null) {
			poll5PollNameField = new JTextField();
			poll5PollNameField.setEditable(false);
		}
		return poll5PollNameField;
	}

	protected JTextField getPoll5SourceField() {
		if(poll5SourceField == null) {
			poll5SourceField = new JTextField();
			poll5SourceField.setEditable(false);
		}
		return poll5SourceField;
	}

	/**
	 * Second-tab counterpart of getPoll5Panel with its own footer fields.
	 */
	private JPanel getPollS5Panel() {
		if(pollS5Panel == null) {
			pollS5Panel = new JPanel(new BorderLayout());
			pollS5Panel.add(getPollS5Scroll(), BorderLayout.CENTER);
			pollS5Panel.add(getPollS5InfoPanel(), BorderLayout.SOUTH);
		}
		return pollS5Panel;
	}
	
	private JPanel getPollS5InfoPanel() {
		if(pollS5InfoPanel == null) {
	        GridBagLayout layout = new GridBagLayout();
	        pollS5InfoPanel = new JPanel (layout);
	        layout.columnWidths = new int[] { 150, 0};
	        pollS5InfoPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
	        
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = 0; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(4,4,4,4);
	
	        pollS5InfoPanel.add(new JLabel("Наименование ЗВ"), c);
	        c.weightx = .1; c.gridx = 1;
	        pollS5InfoPanel.add(getPollS5PollNameField(), c);
	        
	        c.gridy = 1; c.gridx = 0;
	        c.weightx = 0;
	        pollS5InfoPanel.add(new JLabel("Источник выброса "), c);
	        c.weightx = .1; c.gridx = 1;
	        pollS5InfoPanel.add(getPollS5SourceField(), c);
		}
		return pollS5InfoPanel;
	}

	private JTextField getPollS5PollNameField() {
		if(pollS5PollNameField == null) {
			pollS5PollNameField = new JTextField();
			pollS5PollNameField.setEditable(false);
		}
		return pollS5PollNameField;
	}

	private JTextField getPollS5SourceField() {
		if(pollS5SourceField == null) {
			pollS5SourceField = new JTextField();
			pollS5SourceField.setEditable(false);
		}
		return pollS5SourceField;
	}
	
	protected JComponent getPoll5Scroll() {
		if(poll5Scroll == null) {
			poll5Scroll = new JScrollPane(getPoll5Table());
		}
		return poll5Scroll;
	}

	/**
	 * Builds the first-tab pollutant table once. The renderer leaves cells unchanged while no row
	 * is selected; otherwise non-editable columns below 11 turn grey, and editable columns from 7
	 * on use the selected-edit or money colours.
	 */
	protected JTable getPoll5Table() {
		if(poll5Table == null) {
			poll5Table = new JSortedTable(getPoll5TableModel()){ 
				private static final long serialVersionUID = 1L;

				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
	                Component result = super.prepareRenderer(renderer, row, column);
					int selRow = this.getSelectedRow();
					int selCol = this.getSelectedColumn();
			       	boolean isSelected = (row == selRow && column == selCol)
			    		|| isCellSelected(row, column);
					// клетки, которые не редактировать выделяем серым цветом
			       	if(selRow == -1) {
			       		return result;
			       	}
			       	PaymentPollutant data = ((PayTableModel)getPoll5TableModel()).getList().get(selRow);

					if (column < 11 && !isCellEditable (row, column)){
			       		result.setBackground( isSelected? this.getSelectedEditedColor () : ColorConst.grayColor );
			       	} else {
			       		if(column >= 7) {
			       			result.setBackground( isSelected? 
			       					this.getSelectedEditedColor () : 
			       					((data.getNormPollutant().getPdv() != 0)? ColorConst.moneyColor : this.getBackground()));			       			
			       		} else {
			       			result.setBackground( isSelected? this.getSelectionBackground () : this.getBackground());
			       		}	
			       	}
					return result;
	            }
			};
			// Row selection refreshes the name and source footers of both tabs.
			poll5Table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent arg0) {
					updateSourceFields();					
				}
			});
			poll5Table.setColumnToolTips(PayDeclTableModel.COLUMN_PAYS_HITS);
			poll5Table.setColumnSelectionAllowed(true);
			
			// Preferred and minimum widths are equal, so columns cannot shrink; with auto-resize
			// off the table scrolls horizontally instead.
			for(int i = 0; i < PayDeclTableModel.COLUMN_PAYS_WIDTHS.length &&
					 i < poll5Table.getColumnModel().getColumnCount(); i++) {
				poll5Table.getColumnModel().getColumn(i).setPreferredWidth(PayDeclTableModel.COLUMN_PAYS_WIDTHS[i]);
				poll5Table.getColumnModel().getColumn(i).setMinWidth(PayDeclTableModel.COLUMN_PAYS_WIDTHS[i]);
			}
			poll5Table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			poll5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			poll5Table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return poll5Table;
	}
	
	/**
	 * Created once, given this panel, and bound to permissionPayment; later bindings come from
	 * setPermissionPayment and formPayments.
	 */
	protected TableModel getPoll5TableModel() {
		if(poll5TableModel == null) {
			poll5TableModel = new PayDeclTableModel(this);
			poll5TableModel.setCurrentPayment(getPermissionPayment());
		}
		return poll5TableModel;
		
	}

	/**
	 * Возвращает панель расчета платежей
	 */
	public JPanel getTab2(){
		// Second tab: over-limit pollutants of currentPayment with their sum panel at the bottom.
		if (R22Panel == null){
			R22Panel = new JPanel (new BorderLayout());  	
			R22Panel.add(getPollS5Panel(), BorderLayout.CENTER);
			R22Panel.add(getFlamSumPanel(), BorderLayout.SOUTH);
		}
		return R22Panel;
	}

	private JScrollPane getPollS5Scroll() {
		if(pollS5Scroll == null) {
			pollS5Scroll = new JScrollPane(getPollS5Table());
		}
		return pollS5Scroll;
	}



	// протоколы оплаты


	protected JTable getPollS5Table() {
		if (pollS5Table == null) {
			pollS5Table = new JSortedTable(getPollS5TableModel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = ((row == selRow) && (column == selCol)) || this.isCellSelected(row, column);
					PaymentPollutant data = ((PollS5TableModel) getPollS5TableModel()).getList().get(row);
					PaymentNormPollutant norm = null;
					if (data != null) {
						norm = data.getNormPollutant();
					}
					if (column < 5 && !isCellEditable(row, column)) {
						result.setBackground(isSelected ? getSelectedEditedColor() : ColorConst.grayColor);
					} else if (column >= 4) {
						result.setBackground(isSelected ? getSelectedEditedColor() : ((norm != null && norm.getPdv() != 0.0) ? ColorConst.moneyColor : getBackground()));
					} else {
						result.setBackground(isSelected ? getSelectionBackground() : getBackground());
					}
					return result;
				}

				// When the table is wider than its columns, the surplus is split evenly by integer
				// division: 1300 pixels over columns summing 1230 gives 70 / 11 = 6 more pixels
				// each, leaving 4 unused. Otherwise the normal layout runs.
				@Override
				public void doLayout() {
					int width = getWidth();
					int sumCWidth = 0;
					TableColumnModel cm = getColumnModel();
					for (int i = 0; i < getColumnCount(); i++) {
						sumCWidth += cm.getColumn(i).getWidth();
					}
					if (width > sumCWidth) {
						int delta = (width - sumCWidth) / getColumnCount();
						for (int i = 0; i < getColumnCount(); i++) {
							cm.getColumn(i).setWidth(cm.getColumn(i).getWidth() + delta);
						}
					} else {
						super.doLayout();
					}
				}

				// Widens columns the same way against the parent's width and reports tracking the
				// viewport only while it is wider, so a narrower viewport gets a horizontal scroll
				// bar.
				@Override
				public boolean getScrollableTracksViewportWidth() {
					int width = getParent().getWidth();
					int sumCWidth = 0;
					TableColumnModel cm = getColumnModel();
					for (int i = 0; i < getColumnCount(); i++) {
						sumCWidth += cm.getColumn(i).getWidth();
					}
					if (width > sumCWidth) {
						int delta = (width - sumCWidth) / getColumnCount();
						for (int i = 0; i < getColumnCount(); i++) {
							cm.getColumn(i).setWidth(cm.getColumn(i).getWidth() + delta);
						}
						revalidate();
					}

					if (width > sumCWidth) {
						return true;
					}
					return false;
				}
			};
			pollS5Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateSourceFields();
				}
			});
			
			pollS5Table.getTableHeader().setPreferredSize(new Dimension(2200, 28));
			// pollS5TableModel is already set here because the table's constructor argument called
			// getPollS5TableModel.
			pollS5Table.setColumnToolTips(pollS5TableModel.COLUMN_POLLS_HITS);
			for (int i = 0; i < pollS5TableModel.COLUMN_POLLS_WIDTHS.length && i < pollS5Table.getColumnModel().getColumnCount(); i++) {
				pollS5Table.getColumnModel().getColumn(i).setPreferredWidth(pollS5TableModel.COLUMN_POLLS_WIDTHS[i]);
				pollS5Table.getColumnModel().getColumn(i).setMinWidth(pollS5TableModel.COLUMN_POLLS_WIDTHS[i]);
			}

			pollS5Table.setColumnSelectionAllowed(true);
			pollS5Table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			pollS5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			pollS5Table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return pollS5Table;
	}

	/**
	 * Created once and bound to currentPayment at that moment; formPayments rebinds it after
	 * replacing the rows.
	 */
	protected TableModel getPollS5TableModel() {
		if (pollS5TableModel == null) {
			pollS5TableModel = new PollS5TableModel();
			pollS5TableModel.setCurrentPayment(currentPayment);
		}
		return pollS5TableModel;
	}

	/**
	 * Shows the sums of currentPayment, filled in updateCalcFields.
	 */
	private SumPanel getFlamSumPanel() {
		if (flamSumPanel == null) {
			flamSumPanel = new SumPanel("   Плата за сверхлимитный выброс ПНГ, руб");
		}
		return flamSumPanel;
	}

	/**
	 * Shows the sums of permissionPayment, filled in updateCalcFields.
	 */
	private SumPanel getPermitSumPanel() {
		if (permitSumPanel == null) {
			permitSumPanel = new SumPanel("   Плата за выброс ПНГ в пределах допустимых норм, руб");
		}
		return permitSumPanel;
	}

	/**
	 * Shows currentPayment's sums plus those of every payment in paymentList.
	 */
	private SumPanel getFullSumPanel() {
		if (fullSumPanel == null) {
			fullSumPanel = new SumPanel("    Плата за выброс ПНГ общая, руб");
		}
		return fullSumPanel;
	}

	/**
	 * Copies the inherited yield and burn texts into the unit-aware fields, then fills the three
	 * sum panels. The full panel starts from currentPayment's sums and adds each listed payment
	 * after calcSum: pdv 100 plus payments with 40 and 60 gives 200. The permit panel keeps its
	 * previous values while permissionPayment is null.
	 */
	@Override
	protected void updateCalcFields() {
		super.updateCalcFields();
		// Empty text is skipped; otherwise the text is parsed as a double and shown in unit 224.
		if (super.getYieldField().getText() != null && !"".equals(super.getYieldField().getText())) {
			getYieldEIField().setValue(224, Double.parseDouble(super.getYieldField().getText()));
		}
		if (super.getBurnField().getText() != null && !"".equals(super.getBurnField().getText())) {
			getBurnEIField().setValue(224, Double.parseDouble(super.getBurnField().getText()));
		}

		double pdv = 0.0;
		double vsv = 0.0;
		double sver = 0.0;

		if (getCurrentPayment() != null) {
			pdv = getCurrentPayment().getSumPdv();
			vsv = getCurrentPayment().getSumVsv();
			sver = getCurrentPayment().getSumOverLim();

			getFlamSumPanel().setSumPdv(pdv);
			getFlamSumPanel().setSumVsv(vsv);
			getFlamSumPanel().setSumSver(sver);
		}

		if (paymentList != null && paymentList.size() > 0) {
			for (Payment pay : paymentList) {
				pay.calcSum();
				pdv += pay.getSumPdv();
				vsv += pay.getSumVsv();
				sver += pay.getSumOverLim();
			}
		}

		getFullSumPanel().setSumPdv(pdv);
		getFullSumPanel().setSumVsv(vsv);
		getFullSumPanel().setSumSver(sver);

		if (getPermissionPayment() != null) {
			getPermitSumPanel().setSumPdv(getPermissionPayment().getSumPdv());
			getPermitSumPanel().setSumVsv(getPermissionPayment().getSumVsv());
			getPermitSumPanel().setSumSver(getPermissionPayment().getSumOverLim());

		}

		getFlamSumPanel().revalidate();
		getFlamSumPanel().repaint();

		getPermitSumPanel().revalidate();
		getPermitSumPanel().repaint();

		getFullSumPanel().revalidate();
		getFullSumPanel().repaint();
	}

	/**
	 * For each table with a selected row, writes the pollutant name and a source line: the number,
	 * " - ", then source name and nature user name for every inventory source with that number.
	 * NuData is loaded first when not yet checked; the source line stays as it was when no
	 * inventory exists.
	 */
	public void updateSourceFields() {
		if (poll5Table != null) {
			int ind = getPoll5Table().getSelectedRow();
			if (poll5TableModel.getList() != null && ind >= 0) {
				// First-tab rows must be PaymentNuSrcPollutant; second-tab rows must be
				// FlambeauDeclPaymentPollutant.
				PaymentNuSrcPollutant poll = (PaymentNuSrcPollutant) poll5TableModel.getList().get(ind);
				String str = poll.getSourceNumber() + " - ";
				NuData nuData = getDeclController().getNuData(poll.getNuCode());
				if (!nuData.isInventoryCheck()) {
					getController().loadNuData(getSelectController(), params);
				}
				Inventory inv = nuData.getInventory();
				if (inv != null) {
					for (EmissionSource es : inv.getSources()) {
						if (es.getNumber() == poll.getSourceNumber()) {
							str += es.getName() + " / " + es.getNuName();
						}
					}
					getPoll5SourceField().setText(str);
				}
				getPoll5PollNameField().setText(poll.getName());
			}
		}

		if (pollS5Table != null) {
			int ind = getPollS5Table().getSelectedRow();
			if (pollS5TableModel.getList() != null && ind >= 0) {
				FlambeauDeclPaymentPollutant poll = (FlambeauDeclPaymentPollutant) pollS5TableModel.getList().get(ind);
				String str = poll.getSource() + " - ";
				NuData nuData = (NuData) getSelectController().getData(poll.getNuCode());
				if (!nuData.isInventoryCheck()) {
					getController().loadNuData(getSelectController(), params);
				}
				Inventory inv = nuData.getInventory();
				if (inv != null) {
					for (EmissionSource es : inv.getSources()) {
						if (es.getNumber() == poll.getSource()) {
							str += es.getName() + " / " + es.getNuName();
						}
					}
					getPollS5SourceField().setText(str);
				}
				getPollS5PollNameField().setText(poll.getName());
			}
		}
	}

	// инвентаризации выбранных природопользователей
	protected List<Inventory> getInventoryList1() throws DaoException {
		List<Inventory> list = new ArrayList<>();
		for (String nuCode : getSelectController().getBaseSelectCodeList()) {
			NuData nuData = getDeclController().getNuData(nuCode);
			Inventory inv = nuData.getInventory();
			if (inv == null && !nuData.isInventoryCheck()) {
				getController().loadNuData(getSelectController(), params);
				inv = nuData.getInventory();
			}
			if (inv != null) {
				list.add(inv);
			}
		}
		return list;
	}

	/**
	 * Rebuilds the pollutant rows of every payment in paymentList and of currentPayment from the
	 * inventory sources. Each payment gets its own in-norm rows, while pollsS5 gathers over-limit
	 * rows across all payments into currentPayment. A DaoException is rethrown wrapped and a
	 * failed service lookup is printed; the save button and fields update only on success.
	 */
	protected void formPayments() throws WeldalinException {
		waitCursor();
		// TreeMaps keyed by nature user, source number and pollutant code merge repeated keys and
		// keep rows sorted by key.
		Map<NuSrcPollKey, FlambeauDeclPaymentPollutant> pollsS5 = new TreeMap<>();

		FlambeauKvParams fparams;

		try {
			Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
			PermissionShort permission = null;
			List<EmissionSource> inv = getSourceList();
			int k = 0;
			double ki = 1;

			// сбор выбросов по природопользователю, источнику и коду загрязняющего вещества
			for (Payment pay : paymentList) {
				// Every payment takes the factor of currentPayment before its rows are built.
				pay.setFactor(currentPayment.getFactor());

				Map<NuSrcPollKey, PaymentPollutant> polls5 = new TreeMap<>();
				if (pay != null) {
					permission = pay.getPermission();
					k = pay.getPeriod();
				}
				// ki comes from the payment's start and end dates, year and period; it scales
				// emissions of sources in recalculation mode and is passed to defaultPdv and
				// defaultVsv.
				ki = Utilities.getPeriodCalc(pay.getStartDate(), pay.getEndDate(), pay.getYear(), k);
	
				for (EmissionSource es : inv) {
					fparams = (FlambeauKvParams) es.getExtData();
					if (fparams == null) {
						fparams = new FlambeauKvParams(es.getNumber(), 0L);
					}
	
					boolean toPdvPolls = false;
					boolean toOverLimPolls = false;

					// Measured data always give an in-norm part. By union, a source goes
					// over-limit unless it is marked lgota with an lgota of 0 or equal to its
					// amount; per source it goes over-limit when its amount exceeds 5 % of the
					// extract and it is not marked lgota, so amount 6 against extract 100 exceeds
					// 5. Calculated data go over-limit only.
					if (currentPayment.isMeasure()) {  // измеренное
						toPdvPolls = true;
						if (currentPayment.isByUnion()) { // По объединению источников
							toOverLimPolls = ((!fparams.isLgota()) || 
									          (((fparams.getLgota() != 0.0) && 
											  (fparams.getLgota() != fparams.getAmount()))));
						} else {  // по отдельному источнику, расчет "за 5%"
							toOverLimPolls = fparams.getAmount() > (fparams.getExtract() * 0.05) && !fparams.isLgota();
						}
					} else { // расчетное
						toOverLimPolls = true;
					}
	
					for (PollutantES p : es.getPollutants()) {
						// Pollutants with zero yearly emission are skipped unless the payment
						// includes them.
						if (p.getEmissionY() > 0.0 || currentPayment.isUseZeroEmission()) {
							double emission = p.getEmissionY();
							double lgota = 0;
							// The lgota share is emission × lgota / amount: emission 10, lgota 2,
							// amount 8 gives 2.5 lgota and 7.5 remaining. When the lgota is 0 and
							// the source's own amount is 0, the whole emission counts as lgota.
							if (fparams.isLgota()) {
								if (fparams.getLgota() == 0.0 && fparams.getLgota() == es.getAmount()) {
									lgota = emission;
								} else {
									lgota = emission * (fparams.getLgota() / fparams.getAmount());
								}
								emission = emission - lgota;
							}
							NuSrcPollKey key = new NuSrcPollKey(es.getNatureUser().getId(), es.getNumber(), p.getCode());
							
							PaymentPollutant poll = null;
							FlambeauDeclPaymentPollutant pollS5 = null;
							
							if (toPdvPolls) {																// в пределах нормативов
								poll = polls5.get(key);													
								// First use of a key creates the row with name, number and index
								// coefficient from the norm table, falling back to null, 0 and 1.0
								// when the code has no norm; with a permission its pdv and vsv are
								// preset for this period.
								if (poll == null) {
									PaymentNormPollutant normPoll = normPolls.get(p.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1.0;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}
									poll = new PaymentNuSrcPollutantDetails(key, p.getName(), number, namePost);
	
									if (permission != null) {
										// установка нормативов платежного периода
										poll.setPdv(defaultPdv(poll, ki, permission));	
										poll.setVsv(defaultVsv(poll, ki, permission));
									}
	
									((PaymentSrcPollutantDetails) poll).setIndexKf(kind);
									polls5.put(key, poll);
								}
								
								// Without an over-limit part the whole emission, lgota included,
								// is in-norm; otherwise the lgota plus proc percent of the
								// remainder. With proc 5, lgota 2.5 and remainder 7.5: 2.5 + 0.375
								// = 2.875. Sources in recalculation mode are multiplied by ki.
								if (!toOverLimPolls) {
									poll.setEmissionFact(poll.getEmissionFact() + (emission + lgota) * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								} else {
									poll.setEmissionFact(poll.getEmissionFact() + (lgota+emission*pay.getProc()/100.0) * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								}
							}
	
							if (toOverLimPolls) {															// сверхлимитный
								pollS5 = pollsS5.get(key);												
								if (pollS5 == null) {														
									PaymentNormPollutant normPoll = normPolls.get(p.getCode());		
									String namePost = null;
									int number = 0;
									double kind = 1.0;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}
									pollS5 = new FlambeauDeclPaymentPollutant(key, p.getName(), number, namePost);
									pollS5.setIndexKf(kind);
									
									pollsS5.put(key, pollS5);
								}
								
								// Without an in-norm part the whole remainder is over-limit;
								// otherwise its complement of proc: 7.5 × 0.95 = 7.125, so the two
								// parts add up to the original 10.
								if (!toPdvPolls) {
									pollS5.setEmissionFact(pollS5.getEmissionFact() + emission * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								} else {
									// при нахождении в диапазоне процента лимита пересчитываем выбросы по оставшемуся проценту
									pollS5.setEmissionFact(pollS5.getEmissionFact() + emission * (1 - pay.getProc()/100.0) * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								}
							}
						}
					}
				}
	
				// The payment's rows are replaced, stamped with the current user, time and form
				// kind 10, and recalculated; the total field ends up showing the last payment
				// processed, formatted to two decimals.
				List<PaymentPollutant> list5 = new ArrayList<>();
				list5.addAll(polls5.values());
				pay.setPollutants(list5);
	
				pay.setCreator(getTaskView().getTaskShell().getUser());
				pay.setTimeCreation(System.currentTimeMillis());
				pay.setFormKind(10);
	
				((PaymentDetails) pay).recalc(getPollNorms());
	
				String sumText = String.format("%12.2f", pay.getSumAll());
				getPaySumField().setText(sumText);
				pay.setDirty();
			}

			// currentPayment receives the over-limit rows gathered from all payments, then the
			// same stamping and recalculation.
			List<PaymentPollutant> listS5 = new ArrayList<>();
			listS5.addAll(pollsS5.values());
			currentPayment.setPollutants(listS5);
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(10);
			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			((PayDeclTableModel) getPoll5TableModel()).setCurrentPayment(getPermissionPayment());
			getPoll5Table().revalidate();
			getPoll5Table().repaint();

			((PollS5TableModel) getPollS5TableModel()).setCurrentPayment(currentPayment);
			getPollS5Table().revalidate();
			getPollS5Table().repaint();
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the sum panels match whatever rows were built and
			// the wait cursor is always cleared.
			updateCalcFields();
			defaultCursor();
		}

		getSaveAction().setEnabled(isDirty());
		this.updateFields();
	}

	// расчет согласно годовому нормативу платежного периода
	protected double defaultPdv(PaymentPollutant poll, double ki, PermissionShort perm) throws DaoException, ServiceLocatorException {
		// Finds the permit norm for the pollutant's source and code at the permit year index, the
		// payment year minus the permit's start year, so a start in 2019 and year 2021 give index
		// 2. A missing or zero norm gives 0, and period 0 gives the full yearly value.
		if (perm == null) {
			return 0.0;
		}

		int yearPdv = perm.getStartYear();
		List<NormSP> normList = getNorms(perm);
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permPdv = 0.0;

		int y = params.getYear() - yearPdv;
		for (NormSP nsp : normList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y) {
				permPdv = nsp.getEmissionY();
				break;
			}
		}
		if (permPdv == 0.0) {
			return 0.0;
		}

		if (params.getPeriod() == 0) {
			return permPdv;
		}

		// For a period, the amount already assigned up to the previous period is subtracted after
		// rounding to 11 digits, and a negative remainder gives 0. Period 4 keeps the whole
		// remainder; other periods scale it by ki: yearly 10, earlier 6, ki 0.25 gives 1.0.
		TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod() - 1, params.getNuCode());
		double oldPdv = Utilities.round(getController().getPaymentController().getSumPdv(srcNumber, pollCode, perm.getId(), taskParams), 11);
		permPdv = permPdv - oldPdv;
		if (permPdv < 0) {
			return 0.0;
		}
		if (params.getPeriod() == 4) {
			return permPdv;
		}

		return permPdv * ki;
	}

	// расчет согласно годовому нормативу платежного периода
	protected double defaultVsv(PaymentPollutant poll, double ki, PermissionShort perm) throws DaoException, ServiceLocatorException {
		// The vsv norm is read at year index + 1 and the pdv norm at the index itself, and only
		// their difference counts: vsv 12 against pdv 10 leaves 2, while a difference that is not
		// positive gives 0.
		if (perm == null) {
			return 0.0;
		}

		int yearPdv = perm.getStartYear();
		List<NormSP> normList = getNormVsv(perm);
		List<NormSP> normPdvList = getNorms(perm);
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permVsv = 0.0;
		double permPdv = 0.0;
		int y = params.getYear() - yearPdv + 1;
		for (NormSP nsp : normList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y) {
				permVsv = nsp.getEmissionY();
				break;
			}
		}
		for (NormSP nsp : normPdvList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y - 1) {
				permPdv = nsp.getEmissionY();
				break;
			}
		}
		permVsv = permVsv - permPdv;
		if (permVsv <= 0.0) {
			return 0.0;
		}

		if (params.getPeriod() == 0) {
			return permVsv;
		}

		// Same period handling as defaultPdv, subtracting the vsv already assigned in earlier
		// periods.
		TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod() - 1, params.getNuCode());
		double oldVsv = Utilities.round(getDeclController().getPaymentController().getSumVsv(srcNumber, pollCode, perm.getId(), taskParams), 11);

		permVsv = permVsv - oldVsv;
		if (permVsv < 0) {
			return 0.0;
		}
		if (params.getPeriod() == 4) {
			return permVsv;
		}

		return permVsv * ki;
	}



	/**
	 * Read-only model over the pollutant list of its own currentPayment, which shadows the panel's
	 * field; with no payment getList returns null. Zero or negative values come back as null so
	 * their cells stay blank.
	 */
	public class PollS5TableModel extends AbstractSortedModel<PaymentPollutant> {

		private static final long serialVersionUID = 1L;

		public static final int COLUMN_POLL_SOURCE   = 0;
		public static final int COLUMN_POLL_CODE     = 1;
		public static final int COLUMN_POLL_NORM_NUM = 2;
		public static final int COLUMN_POLL_NAME     = 3;
		public static final int COLUMN_POLL_FACT     = 4;
		public static final int COLUMN_POLL_NORM     = 5;
		public static final int COLUMN_NORM_KF       = 6;
		public static final int COLUMN_POLL_SUM_OVER = 7;
		public static final int COLUMN_POLL_DOPI     = 8;
		public static final int COLUMN_POLL_DOPK     = 9;
		public static final int COLUMN_POLL_SUM      = 10;

		public static final int COLUMNS_POLL_COUNT = 11;

		/**
		 * Eleven widths, one per column; getPollS5Table copies them into preferred and minimum
		 * widths.
		 */
		public final int[]    COLUMN_POLLS_WIDTHS = {60,60,60,250,100,100,100,100,100,100,100};

		public final Color moneyColor = new Color(0xC0DCC0);
		public final Color grayColor = new Color(236, 233, 216);

		public final String[] COLUMN_POLLS_NAMES = {
			"<html>Источник<br>&nbsp;</html>",
			"Код ЗВ",
			"Номер",
			"Наименование",
			"Факт. выброс",
			"Ставка платы",
			"Коэф.инд",
			"Сумма платы",
			"Показатель (1-I)",
			"Доп.коэффициент",
			"<html>Сумма платы<br>с учетом (I)</html>"
		};

		/**
		 * Header tooltips, one per column, applied in getPollS5Table.
		 */
		public final String[] COLUMN_POLLS_HITS = {
			"Источник выбросов",
			"Код загрязняющего вещества",
			"Номер из справочника нормативов",
			"Наименование загрязняющего вещества",
			"Фактический выброс загрязняющего вещества, т",
			"Ставка платы за выбросы, руб/т",
			"Коэффициент индексации",
			"Сумма платы за сверхлимит, руб",
			"Показатель (1-I)",
			"Дополнительный коэффициент (К) с учетом показателя (I)",
			"Сумма платы за сверхлимитный выброс с учетом показателя(I)"
		};

		private FlambeauPayment currentPayment;

		@Override
		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		public void setCurrentPayment(FlambeauPayment payment) {
			currentPayment = payment;
		}

		@Override
		public List<PaymentPollutant> getList() {
			return currentPayment != null ? currentPayment.getPollutants() : null;
		}

		/**
		 * Rows must be FlambeauPaymentPollutant; the source column is filled only for
		 * FlambeauDeclPaymentPollutant rows.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FlambeauPaymentPollutant poll = (FlambeauPaymentPollutant) getList().get(rowIndex);
			if(poll != null) {
				switch(columnIndex) {
				case COLUMN_POLL_SOURCE:
					return poll instanceof FlambeauDeclPaymentPollutant ? ((FlambeauDeclPaymentPollutant) poll)
							.getSource() : null;
				case COLUMN_POLL_CODE:
					return poll.getCode();
				case COLUMN_POLL_NORM_NUM:
					return poll.getNumber() > 0 ? poll.getNumber() : null;
				case COLUMN_POLL_NAME:
					return poll.getNameAny();
				case COLUMN_POLL_FACT:
					return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;
				case COLUMN_POLL_NORM:
					return poll.getNormPdv() > 0 ? poll.getNormPdv() : null;
				case COLUMN_NORM_KF:
					return poll.getIndexKf() > 0 ? poll.getIndexKf() : null;
				case COLUMN_POLL_SUM_OVER:
					return poll.getSumOverLimOld() > 0 ? poll.getSumOverLimOld() : null;
				// Shows 1 − calcI of the payment for pollutants with a norm, so calcI 0.3 gives
				// 0.7.
				case COLUMN_POLL_DOPI:
					return poll.getNormPdv() > 0 ? (currentPayment != null ? 1-((FlambeauDeclPayment)currentPayment).getCalcI() : null) : null;
				case COLUMN_POLL_DOPK: {
					double dopK;
					// For a FlambeauDeclPayment the extra coefficient is its getKi; unmeasured
					// payments of other types show K1 directly.
					if(currentPayment instanceof FlambeauDeclPayment) {
						dopK = ((FlambeauDeclPayment)currentPayment).getKi();
					} else if (!currentPayment.isMeasure()){
						return currentPayment.getK1();
					} else {
						double i = ((FlambeauDeclPayment)currentPayment).getCalcI();
						if(i > 1) {
							dopK = 1;
						} else {
							double i1 =  Utilities.round(1-i, 2);
							dopK = i1 < 1 ? 1 : i1;
						}
					}	
					return poll.getNormPdv() > 0 ? (dopK > 0 ? dopK : null) : null;
				}
				case COLUMN_POLL_SUM:
					return poll.getSumOverLim() > 0 ? poll.getSumOverLim() : null;
				}
			}
			return null;
		}

		/**
		 * Integer for source, code and number, String for the name, Double for the rest; the
		 * sorter and renderers rely on these types.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_POLL_SOURCE:
			case COLUMN_POLL_CODE:
			case COLUMN_POLL_NORM_NUM:
				return Integer.class;
			case COLUMN_POLL_NAME:
				return String.class;
			default:
				return Double.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

	}

	/**
	 * Lazily cached per permission number; a failed read is printed and null is returned without
	 * caching, so the next call tries again.
	 */
	protected List<NormSP> getNorms(PermissionShort permission) {
		if(norms == null) {
			norms = new TreeMap<String, List<NormSP>>();
		}

		List<NormSP> pNorms = norms.get(permission.getNumber());
		if(pNorms == null) {
			try {
				pNorms = getController().getPermissionController(permission).getNormList(permission.getId());
				norms.put(permission.getNumber(), pNorms);
			} catch (WeldalinException e1) {
				e1.printStackTrace();
			}
		}
		return pNorms;
	}

	/**
	 * Same caching as getNorms for the lists from getNormVsvList.
	 */
	protected List<NormSP> getNormVsv(PermissionShort permission) throws DaoException {
		if(normVsv == null) {
			normVsv = new TreeMap<String, List<NormSP>>();
		}

		List<NormSP> pNorms = normVsv.get(permission.getNumber());
		if(pNorms == null) {
			try {
				pNorms = getController().getPermissionController(permission).getNormVsvList(permission.getId());
				normVsv.put(permission.getNumber(), pNorms);
			} catch (WeldalinException e1) {
				e1.printStackTrace();
			}
		}
		return pNorms;
	}


	/**
	 * True when currentPayment, permissionPayment or the panel flag is dirty; other payments in
	 * the list are not checked here.
	 */
	@Override
	public boolean isDirty() {
		if((currentPayment != null && currentPayment.isDirty()) || (getPermissionPayment() != null && getPermissionPayment().isDirty()) || dirty) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canClose() {
		return super.canClose();
	}

	/**
	 * Saves after the superclass: currentPayment when dirty, then, if a payment is selected, every
	 * dirty payment in paymentList. A failure shows the error and returns false at once, leaving
	 * later payments unsaved and their flags set; flags of payments already passed are reset even
	 * when they were clean.
	 */
	@Override
	public boolean save() {
		super.save();
		if(currentPayment != null) {
			try {
				if(currentPayment.isDirty()) {
					getController().update(currentPayment);
				}
				currentPayment.resetDirty();
			} catch (Exception e) {
				showError(e);
				return false;
			}
		}

		if(getPermissionPayment() != null) {
			try {
				for(Payment pay:paymentList) {
					if(pay.isDirty()) {
						getController().getPaymentController().update(pay);
					}
					pay.resetDirty();
				}
			} catch (Exception e) {
				showError(e);
				return false;
			}
		}
		// Only after both steps succeed is the panel flag cleared and the save button updated.
		resetDirty();
		getSaveAction().setEnabled(isDirty());
		return true;
	}

	public List<Payment> getPaymentList() {
		return paymentList;
	}

	protected void addPayment() {
		Date startDate, endDate;
		// The candidate period is the quarter of params or, for period 0, the whole year from 1
		// January 00:00:00 to 31 December 23:59:59.
		if(params.getPeriod() > 0) {
			startDate = Utilities.getStartDateQuarter(params.getPeriod(), params.getYear());
			endDate = Utilities.getEndDateQuarter(params.getPeriod(), params.getYear());
		} else {
			Calendar c = Calendar.getInstance();
			c.set(params.getYear(), 0, 1, 0, 0, 0);
			startDate = c.getTime();
			c.set(params.getYear(), 11, 31, 23, 59, 59);
			endDate = c.getTime();
		}
		// Permissions valid in that period are offered when their version is 3, or all of them in
		// single mode, minus those already used by a payment in the list.
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			List<PermissionShort> psList = getController().getPermissionController().getPermissionShortList(params.getNuCode(), ((PaymentDeclTaskView)getTaskView()).getTaskShell().getTaskParams().getRegionCodes(), params.isIncludeChildReg(), startDate, endDate);
			if(psList.size() > 0) {
				for(PermissionShort ps:psList) {
					if(ps.getVersion() == 3 || singleNu) {
						list.add(ps);
					}
				}
				for(Payment p:paymentList) {
					if(p.getPermission() != null) {
						for(PermissionShort ps:list) {
							if(ps.getId() == p.getPermission().getId()) {
								// The break is needed because removing from the list while
								// iterating over it would fail on the next step.
								list.remove(ps);
								break;
							}
						}
					}
				}
			}

			SelectPaymentDlg dlg = new SelectPaymentDlg(SwingUtilities.getWindowAncestor(this), list, params.getYear(), params.getPeriod());
			dlg.setVisible(true);
			PaymentDetails p = dlg.getPayment();
			// A permission narrows the period to its own dates; without one, the first gap not
			// covered by existing payments is used, and no gap cancels the addition.
			if(p != null) {
				if(p.getPermission() != null) {
					if(p.getPermission().getStartDate() != null) {
						if(startDate.before(p.getPermission().getStartDate())) {
							startDate = p.getPermission().getStartDate();
						}
					}
					if(p.getPermission().getEndDate() != null) {
						if(endDate.after(p.getPermission().getEndDate())) {
							endDate = p.getPermission().getEndDate();
						}
					}
				} else {
					Date[] period = findEmptyPeriod(startDate, endDate);
					if(period != null && period[0].before(period[1])) {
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
				p.setFormKind(10);
				// A stored base percentage of 0 falls back to 5.0, as in the popup menu.
				double proc = getController().getPaymentController().getBaseProc(params.getNuCode(), params.getYear());
				if(proc == 0) {
					p.setProc(5.0);
				} else {
					p.setProc(proc);
				}
				try {
					p.setFactor(getController().getPaymentController().getFactor(p.getNuCode(), p.getYear(), p.getRegion()));
				} catch (DaoException e) {
					e.printStackTrace();
				}

				// Inserted before the first payment that starts later, keeping start-date order:
				// payments from 1 January and 1 July with a new one from 1 April give index 1.
				int ind = paymentList.size();
				for(int i=0; i<paymentList.size(); i++) {
					Payment pay = paymentList.get(i);
					if(pay.getStartDate().after(p.getStartDate())) {
						ind = i;
						break;
					}
				}

				paymentList.add(ind, p);
				p.setDirty();
				getPaymentTable().revalidate();
				getPaymentTable().repaint();
				getPaymentTable().changeSelection(ind, 0, false, false);
				setPermissionPayment(p);
				setDirty();
			}
		} catch (Exception e1) {
			// Any error is only printed, so the list may be left without the new payment.
			e1.printStackTrace();
		}
	}

	// Returns the first gap within [d1, d2] not covered by the existing payments, or null.
	private Date[] findEmptyPeriod(Date d1, Date d2) {
		Date bd, ed;

		bd = d1;
		ed = d2;

		// Walks paymentList in start-date order with bd as the first day not yet covered. Range 1
		// Jan–31 Dec with payments 1 Jan–31 Mar and 1 Jul–31 Dec: the first does not start after
		// bd, bd moves to 1 Apr, the next starts after it, giving 1 Apr–30 Jun.
		for(int i=0; i<paymentList.size(); i++) {
			Payment p1, p2 = null;

			p1 = paymentList.get(i);
			if(i < paymentList.size()-1) {
				p2 = paymentList.get(i+1);
			}
			if(p1.getStartDate().after(bd)) {
				// A payment that starts after the scan point leaves a gap ending one day
				// (MILLIS_IN_DAY) before its start, so a payment from 1 Apr gives a gap up to 31
				// Mar.
				return new Date[] { bd, new Date(p1.getStartDate().getTime()-PaymentUtils.MILLIS_IN_DAY)};
			}
			bd = new Date(p1.getEndDate().getTime()+PaymentUtils.MILLIS_IN_DAY);
			if(p2 != null && p2.getStartDate().after(bd)) {
				return new Date[] { bd, new Date(p2.getStartDate().getTime()-PaymentUtils.MILLIS_IN_DAY)};
			}
		}
		// With no gap between payments, the tail from bd to d2 is returned when it is not empty;
		// otherwise null.
		if(bd.before(ed)) {
			return new Date[] { bd, ed };
		}
		return null;
	}

	/**
	 * Dispatches on the command string; commands not listed go to the superclass. Each formation
	 * is followed by repainting both pollutant tables, so both tabs show the new rows.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {


		if("add_poll".equals(e.getActionCommand())) {
			addPolutants();
		} else if("add_payment".equals(e.getActionCommand())) {
			addPayment();
		} else if("del_payment".equals(e.getActionCommand())) {
			delPermissionPayment();
		}  else if("permission".equals(e.getActionCommand())) {
			try {
				super.formPermitPayment();
				getPoll5Table().revalidate();
				getPoll5Table().repaint();
				getPollS5Table().revalidate();
				getPollS5Table().repaint();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if("recalc".equals(e.getActionCommand())) {
			recalc();
		} else if("open_permission".equals(e.getActionCommand())) {
			showPermission();
		} else if("form_payment".equals(e.getActionCommand())) {
			try {
				formPayments();
				getPoll5Table().revalidate();
				getPoll5Table().repaint();
				getPollS5Table().revalidate();
				getPollS5Table().repaint();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if("form_payment_onvcat".equals(e.getActionCommand())) {
			// Works only when this panel is a FlambeauDecl255PaymentPanel; otherwise the cast
			// fails and the error is shown.
			try {
				((FlambeauDecl255PaymentPanel)this).formPayments(true);
				getPoll5Table().revalidate();
				getPoll5Table().repaint();
				getPollS5Table().revalidate();
				getPollS5Table().repaint();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if("kf".equals(e.getActionCommand())) {
			selectFactor();
		} else if("k5m".equals(e.getActionCommand())) {
			selectKKoef();
		} else if("printPayment".equals(e.getActionCommand())) {
			printReport(0);
		} else if("printNoNormPayment".equals(e.getActionCommand())) {
			printReport(1);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Opens the dialog with the payment's current K factor and, on OK, stores the chosen one and
	 * recalculates.
	 */
	private void selectKKoef() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// A Frame ancestor becomes the owner; otherwise the dialog has no owner.
		KKoefDlg dlg = new KKoefDlg(w instanceof Frame ? (Frame)w : null, currentPayment.getKFactor());
		dlg.setVisible(true);
		if(dlg.isOk()) {
			currentPayment.setKFactor(dlg.getKFactor());
			recalc();
		}
	}

	/**
	 * Only saved payments, with an id other than 0, can be deleted, after confirmation; a failed
	 * service lookup is printed and the flag reset and reload still run, so the list is reread
	 * from storage.
	 */
	protected void delPermissionPayment() {
		if(getPermissionPayment() != null && getPermissionPayment().getId() != 0) {
			if(JOptionPane.showConfirmDialog(this, "Удалить расчет платы?", "Удаление расчета", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				try {
					try {
						getController().getPaymentController().remove(getPermissionPayment());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
					getPermissionPayment().resetDirty();
					loadData();
				} catch (DaoException e2) {
					showError(e2);
				}
			}
		}
	}

	/**
	 * First call opens the permission list for permissionPayment's permission in its own frame and
	 * listens for it being hidden; later calls only re-show that window, which keeps the
	 * permission chosen at first. The norm cache is dropped either way.
	 */
	protected void showPermission() {
		try {
			if (permPanel == null) {
				permPanel = new PermissionListPanel(getTaskView(), getController()
						.getPermissionController(), false, false, isEditable(), getPermissionPayment()
						.getPermission());
				permPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}

			norms = null;
		} catch (Exception e1) {
			showError(e1);
		}
	}


	/**
	 * Model over the panel's paymentList; only the percentage column is editable.
	 */
	protected class PaymentTableModel extends AbstractSortedModel<Payment>
	{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_PERMTYPE = 0;
		private static final int COLUMN_PERMNUM = 1;
		private static final int COLUMN_PERMDATE = 2;
		private static final int COLUMN_STARTDATE = 3;
		private static final int COLUMN_ENDDATE = 4;
		private static final int COLUMN_PROC = 5;

		private static final int COLUMNS_COUNT = 6;
		
		private final String[] COLUMN_NAMES =
		{
			"Тип документа",
		    "№ документа",
		    "Дата выдачи",
		    "Действует с",
		    "Действует до",
		    "% распределения"
		};
		
		public int getColumnCount()
		{
			return COLUMNS_COUNT;
		}

		@Override
		public List<Payment> getList()
		{
			return FlambeauDeclPaymentPanel.this.getPaymentList();
		}
		
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Payment payment = getList().get(rowIndex);
			
			switch (columnIndex)
			{
				// Payments without a permission show an empty type and a fixed text instead of the
				// number.
				case COLUMN_PERMTYPE:
				{
					if(payment.getPermId() != 0) {
						return payment.getPermission().getPermissionDocType().getShortName();
					}
					return "";
				}
				case COLUMN_PERMNUM:
				{
					if(payment.getPermId() == 0) {
						return "Без разрешительного документа";
					}
					return payment.getPermNumber();
				}
				case COLUMN_PERMDATE:
				{
					return payment.getPermDate();
				}
				// Validity dates come from the permission when there is one, otherwise from the
				// payment itself.
				case COLUMN_STARTDATE:
				{
					if(payment.getPermission() != null)
						return payment.getPermission().getStartDate();
					else
						return payment.getStartDate();
				}
				case COLUMN_ENDDATE:
				{
					if(payment.getPermission() != null)
						return payment.getPermission().getEndDate();
					else
						return payment.getEndDate();
				}
				case COLUMN_PROC:
				{
					return payment.getProc();
				}
			}
			
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case COLUMN_PERMTYPE:
				case COLUMN_PERMNUM:
			         return String.class;
				case COLUMN_PROC:
				   return Double.class;
				default:
					return Date.class;
			}
		}
		
		
		public String getColumnName(int column)
		{
			return COLUMN_NAMES[column];
			
		}

		/**
		 * A null percentage becomes 5.0; the payment is marked dirty for any column, though only
		 * the percentage is editable.
		 */
		@Override
		public void setValueAt(Object aValue,int rowIndex,int columnIndex)
		{
			Payment payment = getList().get(rowIndex);
			switch (columnIndex)
			{
				case COLUMN_PROC :
					payment.setProc(aValue != null ? ((Double)aValue).doubleValue() : 5.0d);
					break;
			}
			payment.setDirty();
		}
		
		
		public boolean isCellEditable(int rowIndex,int columnIndex)
		{
			if (columnIndex == COLUMN_PROC)
				return true;
			else
				return false;
		}

			
	}

	

	
	/**
	 * Wide templates when widePrint is on, the standard ones otherwise.
	 */
	@Override
	protected String getTemplate(){
		if(isWidePrint())
			return "payment_PNG_decl_wide.jdbr";
		return "payment_PNG_decl.jdbr";
	}
	
	@Override
	protected void printReport(){
		printReport(0);
	}
	
	/**
	 * printReport passes the first two entries as kVsv and kOver.
	 */
	protected int[] getKPay(){
		return KPay.getK(currentPayment.getYear());
	}

	/**
	 * Builds the report data: nature user, permission, sources with their permit pollutants and
	 * sources with their over-limit pollutants, plus variables. Mode 0 keeps only pollutants with
	 * a non-zero norm pdv; mode 1 keeps them all.
	 */
	private void printReport(int mode){
		waitCursor();
		try{
			URL url = getClass().getResource("/weldalin/ecosafe/flambeau/templates/"+getTemplate());
			// A missing template raises LoadReportException, which the catch reports.
			if( url == null )
				throw new LoadReportException("Не найден шаблон печати - "+getTemplate());
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			NatureUserControllerBean nuDAO  = new NatureUserControllerBean();
			String nuKat = "";
			
			try {
				NuAttrItem root = nuDAO.getNuAttr();
				
				// attribute codes 14..17 denote the nature user category
				for(int attribute : getNatureUser().getAttributes()) {
					// Here the last matching attribute in list order sets the category.
					if((attribute>=14) &&(attribute<=17)) {
						nuKat = root.find(attribute).getName();
					}
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			
			dataSetList.add( new ObjectDataSet("natureuser",getNatureUser()) );
			Map<Integer, SourcePolls> esMap = new TreeMap<Integer, SourcePolls>();
			// Sources are grouped by number with the first source of each number kept; sources
			// left without selected pollutants are excluded from the list.
			Inventory inv = getController().getInventory(params);
			for(EmissionSource es : inv.getSources()) {
				if(esMap.get(Integer.valueOf(es.getNumber())) == null) {
					SourcePolls source = new SourcePolls(es);
					esMap.put(Integer.valueOf(es.getNumber()), source);
				}
			}
			// The permit section is added only when a payment is selected; its pollutant rows must
			// be PaymentSrcPollutant.
			if(getPermissionPayment() != null) {
				if (getPermissionPayment().getPermId() != 0){
					PermissionShort permission = getPermissionPayment().getPermission();
					if (permission != null)
						dataSetList.add( new ObjectDataSet("permission",permission) );
				}
				for(PaymentPollutant poll : getPermissionPayment().getPollutants()) {
					SourcePolls source = esMap.get(Integer.valueOf(((PaymentSrcPollutant)poll).getSourceNumber()));
					if(source != null && (poll.getNormPdv() != 0 || mode == 1)) {
						source.addPoll(poll);
					}
				}
				List<SourcePolls> esList = new ArrayList<SourcePolls>();
				for(SourcePolls source : esMap.values()) {
					if(source.getPolls().size() != 0) {
						esList.add(source);
					}
				}
				dataSetList.add( new IterableDataSet("perm_payment", esList) );
			}
			Map<Integer, FlamSourcePolls> esfMap = new TreeMap<Integer, FlamSourcePolls>();
			for(EmissionSource es : inv.getSources()) {
					if(esfMap.get(Integer.valueOf(es.getNumber())) == null) {
						FlamSourcePolls source = new FlamSourcePolls(es);
						esfMap.put(Integer.valueOf(es.getNumber()), source);
					}
				}
			// Rows of currentPayment must be FlambeauDeclPaymentPollutant, matched to sources
			// through getSource.
			for(PaymentPollutant poll : getCurrentPayment().getPollutants()) {
				FlamSourcePolls source = esfMap.get(Integer.valueOf(((FlambeauDeclPaymentPollutant)poll).getSource()));
				if(source != null && (poll.getNormPdv() != 0 || mode == 1)) {
					source.addPoll((FlambeauPaymentPollutant)poll);
				}
			}
			List<FlamSourcePolls> esfList = new ArrayList<FlamSourcePolls>();
			for(FlamSourcePolls source : esfMap.values()) {
				if(source.getPolls().size() != 0) {
					esfList.add(source);
				}
			}
			dataSetList.add( new IterableDataSet("flam_payment", esfList) );
			Map<Object, Object> vars = JDBReport.getDefaultVars(params,getNatureUser(), getRegionsList());
			vars.put("nu_kat", nuKat);
			vars.put("pdv_prec", PollutantAir.PDV_EMISSIONS_DECIMAL);
			vars.put("fact_prec", PollutantAir.FACT_EMISSIONS_DECIMAL);
			vars.put("benz_prec", PollutantAir.BENZ_EMISSIONS_DECIMAL); 
			vars.put("yield", currentPayment.getYield());
			vars.put("burn", currentPayment.getBurn());
			// Used share in percent: 80 used of 100 gives 80.0; a zero total prints an empty
			// string instead of dividing by zero.
			if(currentPayment.getFullYield() == 0)
				vars.put("used", "");
			else
				vars.put("used", currentPayment.getUsedVolume() / currentPayment.getFullYield() * 100.0d); 
			// Unit names for slots 2 to 5, falling back to unit 224 when a slot holds an unknown
			// code.
			EI ei = EI_KL.getEI(currentPayment.getEI(2));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("yieldEI", ei.getName());
			ei = EI_KL.getEI(currentPayment.getEI(3));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("burnEI", ei.getName());
			ei = EI_KL.getEI(currentPayment.getEI(4));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("lossesEI", ei.getName());
			ei = EI_KL.getEI(currentPayment.getEI(5));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("usedVolumeEI", ei.getName());
			vars.put("payment", currentPayment);
			int[] kPay = getKPay();
			vars.put("kVsv", kPay[0]);
			vars.put("kOver", kPay[1]);

			Window w = SwingUtilities.getWindowAncestor(this); 

			// A report opened from inside a dialog is modal to that dialog.
			if(w instanceof Dialog)
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars,true);
   			else
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars,true);
			
		}catch( LoadReportException | DaoException exp ){
			// Errors are reported both through the task shell and through the panel.
			getTaskView().getTaskShell().showError(exp);
			showError(exp);
		}finally{
			defaultCursor();
		}
	}

	/**
	 * Called when the permission list panel hides: detaches this listener and disposes its window.
	 */
	public void panelHide(TaskPanelEvent e)
	{
		PermissionListPanel panel = (PermissionListPanel)e.getSource();
		panel.removeTaskPanelListener(this);

		Window w = SwingUtilities.getWindowAncestor(panel);
		if( w != null )
			w.dispose();
	}

	/**
	 * With a payment, enables editing actions by editability, switches between the integral and
	 * expense panels by byUnion and copies every value and unit slot into the inputs before
	 * updateCalcFields. Without one, disables the actions, hides the union panel and blanks the
	 * inputs.
	 */
	protected void updateFields()
	{
		if( currentPayment != null )
		{
			updateVolumePanel();

			getAddAction().setEnabled(isEditable());
			getSelectAction().setEnabled(isEditable());
			getRecalcAction().setEnabled( isEditable() );
			getFormPaymentAction().setEnabled( isEditable() );
			getPrintItem().setEnabled(true);
			// Deleting is offered only for a payment that already has a stored id.
			getDelPaymentAction().setEnabled( isEditable() && currentPayment.getId() != 0 );

			getMethodBox().setSelectedIndex(currentPayment.isByUnion()?1:0);
			getIntegPanel().setVisible(currentPayment.isByUnion());
			getExpensesPanel().setVisible(!currentPayment.isByUnion());
			getZIndexField().setValue(currentPayment.getZindex());
			getIIndexField().setValue(currentPayment.getIindex());
			getLimitZField().setValue(currentPayment.getLimitZ());
			getMeasureBox().setSelected(currentPayment.isMeasure());
			getChargesField().setText(""+currentPayment.getCharges());
			getUsedVolumeField().setValueEI(currentPayment.getEI(5),currentPayment.getUsedVolume());
			getLossesField().setValueEI(currentPayment.getEI(4),currentPayment.getLosses());
			getUnionYieldField().setValueEI(currentPayment.getEI(2),currentPayment.getFullYield());
			getUnionBurnField().setValueEI(currentPayment.getEI(3),currentPayment.getFullBurn());
			getYieldEIField().setEI(currentPayment.getEI(0));
			getBurnEIField().setEI(currentPayment.getEI(1));
			getAllPaymentField().setText(""+currentPayment.getAllPayment());
			// kfField is checked for null because it may not have been created yet.
			if (kfField != null) kfField.setText(String.valueOf(currentPayment.getFactor().getFes()));
			getCountLabel().setText("Всего веществ: "+currentPayment.getPollutants().size());
			// Setting the state fires the item listener, which ignores it because it matches the
			// payment.
			getUseZeroEmissionAction().setState( ((FlambeauDeclPayment)currentPayment).isUseZeroEmission() );
			getK1Field().setText(currentPayment.getK1());
			getKNmmCheckBox().setSelected(((FlambeauDeclPayment)getCurrentPayment()).isKNmmUse());
			getKNmmField().setText(((FlambeauDeclPayment)getCurrentPayment()).getKNmm());
			updateCalcFields();
		}
		else
		{
			getAddAction().setEnabled(false);
			getSelectAction().setEnabled(false);
			getRecalcAction().setEnabled( false );
			getFormPaymentAction().setEnabled( false );
			getPrintItem().setEnabled(false);
			getSaveAction().setEnabled(false);
			getDelPaymentAction().setEnabled(false);
			
			if(unionPanel != null)
				unionPanel.setVisible(false);

			getZIndexField().setText("");
			getIIndexField().setText("");
			getLimitZField().setText("");
			getUsedVolumeField().setText("");
			getLossesField().setText("");
			getYieldEIField().setText("");
			getBurnEIField().setText("");
			getUnionYieldField().setText("");
			getUnionBurnField().setText("");
			getMeasureBox().setSelected(false);
			getK1Field().setText("");
			getKNmmField().setText("");
			getSumField().setText("");
			getPaySumField().setText("");
			getKfField().setText("");
			getKNmmCheckBox().setSelected(false);
			getCountLabel().setText("Всего веществ: 0");
		}
	}
	
	public void panelShow(TaskPanelEvent e)
	{
		
	}

	/**
	 * Panel flag for changes not held in a payment's own flag, such as a newly added payment.
	 */
	public void setDirty(){
		dirty = true;
	}

	public void resetDirty(){
		dirty = false;
	}

	/**
	 * Menu item opening a fixed help topic of the task shell.
	 */
	protected JMenuItem createNormDocItem(){

		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		
		helpItem.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e){
				getTaskView().getTaskShell().showHelp("air/airnormdoc","Prikaz/Pr3.19.htm");
			}
		});
		return helpItem;
	}

	
	public boolean isWidePrint() {
		return widePrint;
	}

	public void setWidePrint(boolean widePrint) {
		this.widePrint = widePrint;
	}

	
	/**
	 * Runs the superclass formation, then refreshes the first-tab pollutant panel.
	 */
	@Override
	protected void formPayment() throws WeldalinException {
	    super.formPayment();
        getPoll5Panel().revalidate();
        getPoll5Panel().repaint();
	}

	/**
	 * Refreshes the cached inventory of the changed nature user only when the cached one is for
	 * the same year, rereading it with the changed inventory's year, period and code; a read error
	 * is printed and the cache kept.
	 */
	public void updateInventory(Inventory changeInv) {
		NuData nuData = getDeclController().getNuData(changeInv.getNuCode());
		Inventory inv = nuData.getInventory();

		if (inv.getYear() == changeInv.getYear()) {
			try {
				inv = getDeclController().getInventory(changeInv.getYear(), changeInv.getPeriod(), 
						changeInv.getNuCode(), "", true);
				nuData.setInventory(inv);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}
}
