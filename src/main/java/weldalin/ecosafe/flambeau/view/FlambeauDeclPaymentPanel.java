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

public class FlambeauDeclPaymentPanel 
	extends FlambeauPaymentPanel
	implements TaskPanelListener, NatureUserListener {


	private JCheckBoxMenuItem widePrintAction;
	private boolean widePrint;

	private JMenuItem setBaseVolumeAction;
	private JMenuItem getBaseVolumeAction;

	private JScrollPane pollS5Scroll;
	private JSortedTable pollS5Table;

	protected PollS5TableModel pollS5TableModel;

	private KeyListener keyFieldListener;

	private static final long serialVersionUID = 6242195214055073377L;

	protected static final String WIDE_PRINT_PROPERTY = "wide_print";
	protected static final int LEVEL_SUMM = 0;
	protected static final int LEVEL_CALC = 1;
	private static final Logger log = LoggerFactory.getLogger(FlambeauDeclPaymentPanel.class);
	private final Color grayColor = new Color(236, 233, 216);
	private JTabbedPane tabPane;
	private JPanel R11Panel;
	private JPanel R22Panel;
	private JPanel poll5Panel;
	private JPanel pollS5Panel;
	private JScrollPane poll5Scroll;
	private JSortedTable poll5Table;
	protected PayTableModel poll5TableModel;
	private JSortedTable paymentTable;
	private JSplitPane splitPane;
	private JPanel paymentPanel;
	private JToolBar paymentTools;
	private PaymentBaseAction addPaymentAction;
	private JButton showPermissionButton;
	private boolean dirty;
	protected List<Payment> paymentList;
	private Payment permissionPayment;
	private PaymentBaseAction delPermissionPaymentAction;
	private PaymentUtils paymentUtils;
	private SumPanel flamSumPanel;
	private SumPanel permitSumPanel;
	private SumPanel fullSumPanel;
	private Map<String, List<NormSP>> norms;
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
	public static int rowh;
	public static int colh;
	private static final Logger logger = LoggerFactory.getLogger(PaymentPNGPanel.class);

	public FlambeauDeclPaymentPanel(TaskView parentTaskView) throws DaoException {
		super(parentTaskView);
		// Each constructor reads the wide print flag from the task shell properties, defaulting to
		// false, so the choice persists between sessions.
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

	public void setFilterES(EmissionSource es) {

		// Reloads only when a filter was set or is being set, so calling with null while no filter
		// is active does no work. A load failure is only printed, and the panel keeps its previous
		// data.
		if (selectES!=null || es!=null) {
			this.selectES = es;
			try {
				loadData();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}

	}

	public FlambeauDeclController getDeclController() {
		return (FlambeauDeclController)getController();
	}

	@Override
	protected void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());

		add(getToolBar(), BorderLayout.NORTH);
		
		
		// singleNu decides the layout: one nature user shows the data panel alone, otherwise it is
		// placed in a split pane beside the nature user tree. The flag must be set before
		// initialize runs.
		if (singleNu) 
			add(new JScrollPane(getDataPanel()), BorderLayout.CENTER);
		else
			add(new JScrollPane(getNuPaySplitPanel()), BorderLayout.CENTER);
		
		add(getBottomPanel(), BorderLayout.SOUTH);
		
		// Selecting the first row up front keeps the dependent views from starting with no
		// selection; an empty table is skipped because changeSelection would have no row to
		// select.
		if (getPollTable().getRowCount() > 0)
			getPollTable().changeSelection(0, 0, false, false);
		
		// The extra print item is appended after the rest of the panel is built, so it comes last
		// in the print menu.
		getPrintMenu().add(getPrintNoNormAction());
		
		revalidate();
		updateFields();
	}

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
		if (printNoNormItem==null) {
			printNoNormItem = new JMenuItem("Расчет платы (включая ненормируемые)");
			printNoNormItem.setActionCommand("printNoNormPayment");
			printNoNormItem.addActionListener(this);
		}
		return printNoNormItem;
	}
	
	protected PaymentUtils getPaymentUtils() {
		// Created lazily. If the service lookup fails the field stays null, this returns null, and
		// the next call tries again.
		if (paymentUtils ==null) {
			try {
			    paymentUtils = new PaymentUtils(getController().getPaymentController());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}			
		}
		return paymentUtils;
	}

	@Override
	protected JMenu getServiceMenu() {
		if (serviceMenu==null) {
			serviceMenu = new JMenu("Сервис");

			// Editing actions, the recalculation, the payment forming and the precision and
			// indexation settings appear only for editable panels; a read-only panel gets just the
			// normative action. The menu is built once, so later changes to editability do not
			// change it.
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

	protected JRadioButtonMenuItem getNormKInd() {
		if (normKInd==null) {
			// With no current payment the item starts selected, matching formKInd which then
			// starts unselected, so the group begins in a consistent state.
			normKInd = new JRadioButtonMenuItem("В ставке норматива платы", 
					getCurrentPayment()!=null ? getCurrentPayment().isKIndUse() : true);
			normKInd.setAction(new AbstractAction("В ставке норматива платы") {
				public void actionPerformed(ActionEvent e) {	
					
					getCurrentPayment().setKIndUse(true);
					// Clearing the cached norms forces getPollNorms to rebuild them under the new
					// indexation mode; without it the recalculation would reuse rates built for
					// the previous mode.
					pollNorms = null;
					getCurrentPayment().recalc(getPollNorms());
					
					// Every payment in the list is recalculated, not only the current one, so all
					// rows shown in both tables stay consistent with the chosen indexation mode.
					// paymentList must be non-null here.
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

	protected JRadioButtonMenuItem getFormKInd() {
		if (formKInd==null) {
			formKInd = new JRadioButtonMenuItem("Коэффициент в формуле", 
					getCurrentPayment()!=null ? !getCurrentPayment().isKIndUse() : false);
			formKInd.setAction(new AbstractAction("Коэффициент в формуле") {
				public void actionPerformed(ActionEvent e) {	
					
					// Mirrors the normKInd action with the opposite flag; the two items share one
					// ButtonGroup, so exactly one mode is selected at a time.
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
		if (getBaseVolumeAction==null) {
			getBaseVolumeAction = new JMenuItem("Загрузить базовые объемы по объединению");
			getBaseVolumeAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Base volumes are keyed by the main owner of the nature user's group and
						// the year, so every member of the group shares one base record.
						String ownerNu = getController().getNatureUserController().getMainOwnerNuCode(params.getNuCode());
						// The base values are loaded into currentPayment, and updateFields then
						// shows them; on a service lookup failure the fields are left untouched.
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
		if (setBaseVolumeAction==null) {
			setBaseVolumeAction = new JMenuItem("Сохранить объемы по объединению как базовые");
			setBaseVolumeAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String ownerNu = getController().getNatureUserController().getMainOwnerNuCode(params.getNuCode());
						// Stores the current payment's volumes as the base for the owner group and
						// year, overwriting whatever the group had before.
						getController().getBaseDAO().save(ownerNu, params.getYear(), currentPayment);
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}
					
				}
			});
		}
		return setBaseVolumeAction;
	}

	private JCheckBoxMenuItem getWidePrintAction() {
		if (widePrintAction==null) {
			widePrintAction = new JCheckBoxMenuItem("Модифицированные печатные формы");
			widePrintAction.setSelected(isWidePrint());
			widePrintAction.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The check skips the write when the menu state already matches the field, so
					// setSelected from code does not persist an unchanged property again.
					if (isWidePrint()!=(e.getStateChange()==ItemEvent.SELECTED)) {
						setWidePrint(e.getStateChange()==ItemEvent.SELECTED);
						getTaskView().getTaskShell().setProperty(FlambeauDeclPaymentPanel.WIDE_PRINT_PROPERTY, isWidePrint());						
					}
				}
			});
		}
		return widePrintAction;
	}

	private JMenuItem getPDVPrecessionMenu() {
		if (precisionMenu==null) {
			
			// The selected digit count is read once when the menu is first built; later changes to
			// the static field made elsewhere are not reflected in the radio state.
			precision = PollutantAir.PDV_EMISSIONS_DECIMAL;
			precisionMenu = new JMenu("Точность округления данных разрешения");

			ButtonGroup digitGroup = new ButtonGroup();

			// Offers 6 to 11 digits. If the current static precision lies outside this range, no
			// item starts selected.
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

	public void setPrecision(int digits) {
		// This writes a static field, so the new precision applies to every panel in the process,
		// not just this one; the value is also stored in the task shell properties and the payment
		// is reloaded so the rounding takes effect.
		PollutantAir.PDV_EMISSIONS_DECIMAL = digits;
		getTaskView().getTaskShell().setProperty("payment.permi_precision", digits);		
		reloadPayment(getCurrentPayment().getNuCode());
	}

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

	public void setFactPrecision(int digits) {
		// Same as setPrecision but for actual emissions: the static field is shared process-wide,
		// persisted under its own property key, and the payment is reloaded.
		PollutantAir.FACT_EMISSIONS_DECIMAL = digits;
		getTaskView().getTaskShell().setProperty("payment.fact_precision", digits);		
		reloadPayment(getCurrentPayment().getNuCode());
	}

	/**
	 * Radio item that sets the permission data precision to a fixed digit count; the label shows
	 * the count, e.g. 8 gives "8 цифр".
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
	 * Radio item that sets the actual data precision to a fixed digit count, labelled the same
	 * way.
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
}
