package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.keys.SrcPollKey;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.payment.view.EcoFactorDlg;
import weldalin.ecosafe.air.payment.view.NormPollutantsDlg;
import weldalin.ecosafe.air.payment.view.NormativDlg;
import weldalin.ecosafe.air.payment.view.PaymentBaseAction;
import weldalin.ecosafe.air.payment.view.SelectPaymentDlg;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;
import weldalin.ecosafe.flambeau.NuSumData;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * The panel is its own ActionListener, so every button, checkbox and menu item created here routes
 * through actionPerformed by its action command string. Commands it does not handle are passed to
 * the superclass.
 */
public class FlambeauPaymentPanel extends AbstractFlambeauPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(FlambeauPaymentPanel.class.getName());
	/**
	 * Background colour for cells in columns 8 and up, set in the table's prepareRenderer.
	 */
	private final Color moneyColor = new Color( 0xC0DCC0); 
	/**
	 * Background colour for cells in columns below 8. Because the table model marks every cell
	 * non-editable, all of those columns take this colour.
	 */
	private final Color grayColor = new Color( 236, 233, 216); 

	/**
	 * Property key for the split pane divider position. getSplitPane reads it and saveProperties
	 * writes it.
	 */
	private static final String FLAMBEAUPAYMENT_PANEL_DIVIDER = "FlambeauPaymentPanel.divider";

	/** Текущий расчет платы */
	protected FlambeauPayment currentPayment;
	/** Список нормативов */
	protected Map<NormPollKey, PaymentNormPollutant> pollNorms;
	/** Таблица веществ */
	private JSortedTable pollTable;
	/** Тулбар */
	protected JToolBar toolBar;

	/** Действие для выбора загрязняющих веществ */
	private Action selectAction;
	/** Действие для удаления загрязняющих веществ */
	private Action delAction;
	/** Действие для добавления загрязняющих веществ */
	private Action addAction;
	/** Действие для отображения нормативов */
	private Action normativAction;
	/** Действие перерасчета платы */
	private Action recalcAction;
	/** Центральная панель с таблицей веществ */
	protected JPanel centerPanel;
	/** Нижняя панель со строкой состояния */
	private JPanel bottomPanel;
	/** Поле для вывода полной суммы платы */
	private NumField sumField;
	/** Действие для формирования расчета платы */
	private Action formPaymentAction;
	/** Коэффициент индексации*/
	protected JTextField kfField;
	/** Пункт меню печать*/
	private JMenuItem printItem;
	/** Главное меню */
	private JMenuBar menuBar;
	/** Меню Сервис */
	protected JMenu serviceMenu;
	/** Меню печать*/
	private JMenu printMenu;
	/** Поле k1*/
	private NumField k1Field;
	/** Окно для выбора нормативов */
	private NormPollutantsDlg selectPollutantsDlg;
	/** Затраты на реализацию проектов */
	protected NumericField chargesField;
	/** Общая плата за период */
	protected NumericField allPaymentField;
	/** Показатель покрытия затрат */
	private JLabel ppzLabel;
	/** Объем добытого ПНГ - V*/
	private NumField yieldField;
	/** Объем сжигаемого ПНГ - S*/
	private NumField burnField;
	/** Формула для расчета Z*/
	private JLabel zformulLabel;
	/** Слушатель для полей с доп. информацией по расчету*/  
	private KeyListener keyFieldListener;
	/** Наличие измерительных приборов*/
	private JCheckBox measureBox;
	/** Действие для удаления расчета */
	private Action delPaymentAction;
	/** Признак расчета по всему обществу */
	private JCheckBox byUnionBox;
	/** Интегральный показатель сжигания Z */
	private NumField zIndexField;
	/** Показатель покрытия затрат I */
	private NumField iindexField;
	/** Надпись для промежуточных результатов расчета платы */
	private JLabel calcSumLabel;
	/** Скролл панель для таблицы */
	private JScrollPane pollScroll;
	/** Информационная строка */
	private JLabel permitLabel;
	/** Кнопка для выбора разрешения */
	private JButton selectPerminButton;
	/** Расчет платы по разрешению */
	private Payment permissionPayment;
	/**
	 * Lazily built holder for the pollutant table scroll pane and the payment total panel.
	 */
	private JPanel pollPanel;
	/** Список номеров источников выбросов */
	private List<Integer> sources;
	/** Поле для вывода суммы платы по разрешению */
	private NumField sumPayField;
	/**
	 * Vertical split: the toolbar and data fields on top, the pollutant table below.
	 */
	private JSplitPane mainSplitPane;
	/** Позиция сплитера */
	private int dividerLocation;
	/** Кнопка меню формирования расчета платы */
	private JMenuButton formMenuButton;
	private JPopupMenu formMenu;
	private JMenuItem formPermission;
	private JMenuItem formInventory;
	/**
	 * When non-null, recalc rebuilds the permit payment from this one source only, and
	 * getSourceList returns just this source.
	 */
	protected EmissionSource selectES = null;
	/**
	 * Created once in getUnionPanel; updateFields toggles its visibility to follow the payment's
	 * byUnion flag.
	 */
	protected JPanel unionPanel;
	/**
	 * Holds the data fields in the top panel. updateFields resizes it when the union panel appears
	 * or disappears, so it must exist before that happens.
	 */
	protected JPanel dataPanel;

	/**
	 * Определение констант-индексов для колонок таблицы веществ
	 */
	private static final int COLUMN_POLL_CODE = 0; // код ЗВ
	/**
	 * Column indices 0 to 14 must match the order of COLUMN_POLLS_WIDTHS, COLUMN_POLLS_NAMES and
	 * COLUMN_POLLS_HITS, each of which has 15 entries.
	 */
	private static final int COLUMN_POLL_NORM_NUM = 1; // номер в справочнике
	private static final int COLUMN_POLL_NAME = 2; // Наименование ЗВ
	private static final int COLUMN_POLL_FACT = 3; // фактический выброс
	private static final int COLUMN_POLL_PDV = 4; // В х ПДВ, нал ср измер
	private static final int COLUMN_POLL_OVER = 5; // Св х ПДВ, нал ср измер
	private static final int COLUMN_POLL_PDV_NM = 6; // В х ПДВ, нет ср измер
	/**
	 * Columns 4–5 are filled only when the payment has measuring devices, and columns 6–7 only
	 * when it has none. getValueAt returns null for the other pair.
	 */
	private static final int COLUMN_POLL_OVER_NM = 7; // Св х ПДВ, нет ср измер
	private static final int COLUMN_POLL_NORMPDV = 8; // норматив платы на ПДВ
	private static final int COLUMN_POLL_KF = 9; // Коэффициэнт индексации
	private static final int COLUMN_POLL_SUM_PDV = 10; // сумма, В х ПДВ, нал
														// ср измер
	private static final int COLUMN_POLL_SUM_OVER = 11; // сумма, Св х ПДВ, нал
														// ср измер
	private static final int COLUMN_POLL_SUM_PDV_NM = 12; // сумма, В х ПДВ, нет
															// ср измер
	private static final int COLUMN_POLL_SUM_OVER_NM = 13; // сумма, Св х ПДВ,
															// нет ср измер
	private static final int COLUMN_POLL_SUM = 14; // сумма всего
	/**
	 * Returned by getColumnCount. It must stay equal to the length of the three column arrays, or
	 * column names and widths go out of step.
	 */
	private static final int COLUMNS_POLL_COUNT = 15;


	/**
	 * Конструктор
	 * @param taskView представление задачи
	 */
	public FlambeauPaymentPanel(TaskView taskView)
	    	throws DaoException {
		// selectES stays null, so per-source operations cover all sources of all inventories.
		super(taskView);
		selectES = null;
	}

	public FlambeauPaymentPanel(TaskView taskView, EmissionSource es)
	    	throws DaoException {
		super(taskView);
		// Restricts the permit-payment rebuild in recalc and getSourceList to this emission
		// source.
		selectES = es;
	}

	@Override
	protected FlambeauController getController() {
		// The task view's controller must be a FlambeauController; any other type fails this cast.
		return (FlambeauController) getTaskView().getController();
	}
	
	@Override
	protected void initialize() {
		// getSplitPane must be added before pollTable is read below. It creates the table lazily
		// through getCenterPanel, getPollPanel, getPollScroll and getPollTable, so pollTable would
		// still be null otherwise.
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getSplitPane(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		// Selects the first cell when rows exist, so selection-based actions have a target.
		if ( pollTable.getRowCount() > 0 )
			pollTable.changeSelection(0, 0, false, false);
		revalidate();
	}
	
	/**
	 * Панель для сплитера
	 * @return
	 */
	private JSplitPane  getSplitPane() {
		if ( mainSplitPane == null ) {
			mainSplitPane = new JSplitPane();
			mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			mainSplitPane.setTopComponent(getTopPanel());
			mainSplitPane.setBottomComponent(getCenterPanel());
			mainSplitPane.setDividerSize( 4 );
			// Restores the saved divider position with 300 as the default. A stored 0 is also
			// replaced by 300, so the top pane is never opened fully collapsed.
			dividerLocation = getTaskView().getTaskShell().getProperty(FLAMBEAUPAYMENT_PANEL_DIVIDER,  300);
			if ( dividerLocation == 0 ) dividerLocation = 300;
			mainSplitPane.setDividerLocation( dividerLocation );
		}
		return mainSplitPane;
	}

	
	/**
	 * Список номеров источников выбросов первой инвентаризации
	 * @return
	 */
	private List<Integer> getSources() {
		// The list is built once from the first inventory returned for the current params. If a
		// DaoException occurs, the list stays as it is and is not reloaded, because the field is
		// no longer null.
		if ( sources == null ) {
			try {
				sources = new ArrayList<Integer>();
				if ( getInventoryList().size() > 0 )
					for ( EmissionSource es : getInventoryList().get(0).getSources() ) 
						sources.add( es.getNumber() );
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return sources;
	}

	/**
	 * Загружает расчет платы
	 */
	@Override
	protected void loadData() throws DaoException {
		// The controller looks up the payment by the task params. When it finds none, a blank
		// payment is built with the params' code, region, year, period and an empty pollutant
		// list, so the rest of the panel always has a payment to work on.
		FlambeauPayment payment = (FlambeauPayment)getController().getPayment(params);
		if ( payment == null ) {
			payment = new FlambeauPayment();
			payment.setNuCode(params.getNuCode());
			payment.setRegion(params.getRegionCode());
			payment.setYear(params.getYear());
			payment.setPeriod(params.getPeriod());
			payment.setPollutants( new ArrayList<PaymentPollutant>() );
		}
		// Clearing the norm cache makes the next getPollNorms call reload norms for the params
		// year before setCurrentPayment recalculates.
		pollNorms = null;
		setCurrentPayment( payment );
	}

	/**
	 * @return Возвращает текущий расчет платы
	 */
	protected Payment getCurrentPayment() {
		return currentPayment;
	}
	
	/**
	 * Returns 0 when no sources are known. Otherwise index must be within the list, or List.get
	 * throws.
	 */
	private int getSource(int index) {
		if ( getSources().size() == 0 )
			return 0;
		else
			return getSources().get(index);
	}

	/**
	 * @param payment Текущий расчет платы
	 * @throws DaoException 
	 * @return Сделан текущим или нет 
	 */
	protected boolean setCurrentPayment(Payment payment) throws DaoException {
		// Passing the instance that is already current does nothing and returns true.
		if ( payment != currentPayment ) {
			if ( currentPayment != null ) {
				// canClose can veto the switch. In that case the old payment stays current and the
				// method returns false.
				if ( ! canClose() )
					return false;
				currentPayment.removeDirtyListener( this );
			}
			// The cached sum data list and the norm cache belong to the previous payment, so both
			// are dropped before the new payment is recalculated.
			sumDataList = null;
			currentPayment = (FlambeauPayment)payment;
			pollNorms = null;
			if ( currentPayment != null ) {
				// The panel listens for dirty changes on the new payment; the old one was detached
				// above, so only one payment notifies the panel.
				currentPayment.addDirtyListener(this);
				currentPayment.recalc( getPollNorms() );
			}
			// The table and the sum table may not exist yet when this runs during loadData, hence
			// the null checks before refreshing them.
			if ( pollTable != null ) {
				pollTable.revalidate();
				pollTable.repaint();
				if ( pollTable.getRowCount() > 0 )
					pollTable.changeSelection(0, 0, false, false);
			}
			if ( sumDataTable != null ) {
				sumDataTable.revalidate();
				sumDataTable.repaint();
			}
			// Fields, info panel and the save action are refreshed last, after recalc, so they
			// show the new payment's recalculated values.
			updateFields();
			updateInfoPanel();
			getSaveAction().setEnabled( isDirty() );
		}
		return true;
	}

	/**
	 * @return Если расчетом была изменена, то true
	 */
	@Override
	public boolean isDirty() {
		// Only the current payment's dirty flag counts; changes to the permit payment are not
		// checked here.
		if ( currentPayment != null && currentPayment.isDirty() ) {
			return true;
		}
		return false;
	}


	/**
	 * Панель повышающего коэффициента
	 * @return
	 */
	protected JPanel createKfPanel() {
		// Builds a new panel on each call. The read-only factor field comes from getKfField, and
		// the reference button sends the "kf" command, which opens selectFactor.
		JPanel kfPanel = new JPanel(new GridBagLayout());
		kfPanel.setBorder( BorderFactory.createEtchedBorder() );
	  	GridBagConstraints constr;
	  	constr = new GridBagConstraints();
		constr.insets = new Insets(2,2,2,2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridwidth = 2;
 		kfPanel.add(new JLabel("Повышающий коэффициент:"), constr );

	  	constr = new GridBagConstraints();
		constr.insets = new Insets(2,2,2,2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		constr.ipadx = 20;
 		kfPanel.add( getKfField(), constr );

		constr = new GridBagConstraints();
		constr.insets = new Insets(2,2,2,2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 3;
		constr.weightx = .1;
		JButton kfButton = new JButton(EcoResources.getReferenceIcon());
		kfButton.setBorderPainted( false );
		kfButton.setPreferredSize( new Dimension(20,20) );
		kfButton.setActionCommand("kf");
		kfButton.addActionListener( this );
		kfButton.setToolTipText("Выбор коэффициента");
 		kfPanel.add(kfButton, constr);

	  	// The empty label in the last row takes all spare weight, which pushes the field and
	  	// button into the top-left corner.
	  	constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 4;
		constr.gridwidth = 4;
		constr.weightx = .1;
		constr.weighty = .1;
 		kfPanel.add(new JLabel(), constr);

		return kfPanel;
	}

	/**
	 * Поле для повышающего коэффициента
	 * @return
	 */
	protected JTextField getKfField() {
		// Created once and read-only; selectFactor and updateFields set its text from the payment
		// factor's Fes value. It is empty when no payment exists yet.
		if ( kfField == null ) {
			kfField = new JTextField( 4 );
			kfField.setEditable( false );
			kfField.setText( currentPayment != null ? String.valueOf( currentPayment.getFactor().getFes() ) : "" );
		}
		return kfField;
	}


	@Override
	public JMenuBar getJMenuBar() {
		// Built once. The print menu is added only when TaskParams.KIND_PROG is not 2, and
		// getPrintMenu enables it only when KIND_PROG is 1.
		if ( menuBar == null ) {
			menuBar = new JMenuBar();
			
			menuBar.add( getServiceMenu() );
			
			if (TaskParams.KIND_PROG != 2) {
				menuBar.add( getPrintMenu() );
			}
			menuBar.add( getHelpMenu() );
		}
		return menuBar;
		
	}
	
	protected JMenu getServiceMenu() {
		// Items are chosen by isEditable at first build only. A later change in editability does
		// not rebuild the menu; updateFields enables and disables the actions instead.
		if ( serviceMenu == null ) {
			serviceMenu = new JMenu("Сервис");
			if ( isEditable() ) {
				serviceMenu.add( getSaveAction() );
				serviceMenu.addSeparator();
				serviceMenu.add( getAddAction() );
				serviceMenu.add( getDelAction() );
				serviceMenu.add( getSelectAction() );
				serviceMenu.addSeparator();
			}
			serviceMenu.add( getNormativAction() );
			if ( isEditable() ) {
				serviceMenu.add( getRecalcAction() );
				serviceMenu.addSeparator();
				serviceMenu.add( getFormPaymentAction() );
			}
		}
		return serviceMenu;
		
	}
	
	/**
	 * Меню Печать
	 * @return
	 */
	protected JMenu getPrintMenu() {
		if ( printMenu == null ) {
			printMenu = new JMenu("Печать");
			printMenu.add( getPrintItem() );
			printMenu.setEnabled( TaskParams.KIND_PROG == 1 );
		}
		return printMenu;
	}


	/**
	 * Панель данных для расчета коэффициентов
	 * @return
	 */
	@Override
	protected JPanel  createCalcKfPanel() {
		// Stacks the by-union checkbox, union panel, expenses, volumes and coefficient panels in
		// rows 0–4. The last row gets the spare weight.
		JPanel calcKfPanel = new JPanel(new GridBagLayout());
	  	GridBagConstraints constr;

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(4,4,2,4);
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridwidth = 2;
	  	calcKfPanel.add(getByUnionBox(), constr);

	  	constr = new GridBagConstraints();
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridy = 1;
	  	calcKfPanel.add( getUnionPanel(), constr );

	  	constr.gridy = 2;
	  	calcKfPanel.add( getExpensesPanel(), constr );

	  	constr.gridy = 3;
	  	calcKfPanel.add( getVolumePanel(), constr );

	  	constr.gridy = 4;
	  	constr.weightx = .1;
	  	constr.weighty = .1;
	  	calcKfPanel.add( getKoefficientPanel(), constr );

		return calcKfPanel;
	}


	/**
	 * Панель коэффициента K
	 * @return
	 */
	protected JPanel getKoefficientPanel() {
		// Builds a new panel on each call, but the K field and the factor field are cached
		// instances. Building it again moves them into the new panel, because a Swing component
		// has only one parent.
		JPanel panel3 = new JPanel(new BorderLayout());
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{200,80};
		JPanel panel2 = new JPanel(layout);
		panel2.setBorder( BorderFactory.createEtchedBorder() );
	  	GridBagConstraints constr;
	  	constr = new GridBagConstraints();
		constr.insets = new Insets(2,4,2,4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;
 		panel2.add(new JLabel("Коэффициент K"), constr );

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
 		panel2.add( getK1Field(), constr );

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.weightx = .1;
		constr.weighty = .1;
		constr.gridwidth = 3;
 		panel2.add(new JLabel(), constr);

 		panel3.add(panel2,BorderLayout.CENTER);
 		panel3.add(createKfPanel(),BorderLayout.EAST);
		return panel3;
	}

	/**
	 * Панель ввода сумм
	 * @return
	 */
	protected JPanel  getExpensesPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{200,80,180,80};
		JPanel panel = new JPanel(layout);
		panel.setBorder( BorderFactory.createEtchedBorder() );
	  	GridBagConstraints constr;
	  	
	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(4,4,2,4);
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.gridwidth = 1;
	  	panel.add( getMeasureBox(), constr );

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(2,4,2,4);
	  	constr.anchor = GridBagConstraints.WEST;
	  	constr.gridy = 1;
	  	panel.add(new JLabel("Затраты на реализацию проектов"), constr );

	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 1;
 		panel.add( getChargesField(), constr );

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(2,4,2,4);
	  	constr.anchor = GridBagConstraints.WEST;
	  	constr.gridy = 1;
	  	constr.gridx = 2;
	  	panel.add(new JLabel("Сумма платы за этот период"), constr );
	  	
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 3;
 		panel.add( getAllPaymentField(), constr );

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(2,4,2,4);
	  	constr.anchor = GridBagConstraints.WEST;
	  	constr.gridy = 2;
	  	panel.add(new JLabel("Показатель покрытия затрат"), constr );

	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 1;
	  	constr.gridwidth = 3;
 		panel.add( getPpzLabel(), constr );

	  	constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 3;
		constr.weightx = .1;
		constr.weighty = .1;
		constr.gridwidth = 5;
 		panel.add(new JLabel(), constr);
		
		return panel;
	}


	/**
	 * Панель объем
	 * @return
	 */
	protected JPanel getVolumePanel() {
		// Shows the yield and burn totals that updateCalcFields fills from controller data, and
		// the Z formula label.
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{200,80,180,80};
		JPanel panel4 = new JPanel(layout);
		panel4.setBorder( BorderFactory.createEtchedBorder() );
	  	GridBagConstraints constr;
	  	
	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(2,4,2,4);
	  	constr.anchor = GridBagConstraints.WEST;
	  	constr.gridy = 0;
	  	panel4.add(new JLabel("<html>Общий объем добытого ПНГ, тыс.м<sup>3</sup></html>"), constr );

	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 1;
 		panel4.add( getYieldField(), constr );

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(2,4,2,4);
	  	constr.anchor = GridBagConstraints.WEST;
	  	constr.gridy = 0;
	  	constr.gridx = 2;
	  	panel4.add(new JLabel("<html>Общий объем сожженного ПНГ, тыс.м<sup>3</sup></html>"), constr );
	  	
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 3;
 		panel4.add( getBurnField(), constr );

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(2,4,2,4);
	  	constr.anchor = GridBagConstraints.WEST;
	  	constr.gridy = 1;
	  	panel4.add(new JLabel("<html>Фактический показатель сжигания ПНГ"), constr );

	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 1;
	  	constr.gridwidth = 3;
 		panel4.add( getZformulLabel(), constr );

 		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.weightx = .1;
		constr.weighty = .1;
		constr.gridwidth = 5;
 		panel4.add(new JLabel(), constr);
		
		return panel4;
	}


	/**
	 * Панель интегрального показателя сжигания
	 * @return
	 */
	protected JPanel getUnionPanel() {
		// Created once. Initial visibility follows the payment's byUnion flag, and updateFields
		// keeps it in sync afterwards.
		if ( unionPanel == null ) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{200,80};
			unionPanel = new JPanel(layout);
			unionPanel.setVisible( currentPayment != null && currentPayment.isByUnion() );
			unionPanel.setBorder( BorderFactory.createEtchedBorder() );
		  	GridBagConstraints constr;
		  	
		  	constr = new GridBagConstraints();
		  	constr.insets = new Insets(2,4,2,4);
		  	constr.anchor = GridBagConstraints.WEST;
		  	unionPanel.add(new JLabel("Интегральный показатель сжигания"), constr );

		  	constr.fill = GridBagConstraints.HORIZONTAL;
		  	constr.anchor = GridBagConstraints.NORTHWEST;
		  	constr.gridx = 1;
	 		unionPanel.add( getZindexField(), constr );

		 	constr = new GridBagConstraints();
		  	constr.insets = new Insets(2,4,2,4);
		  	constr.anchor = GridBagConstraints.WEST;
		  	constr.gridy = 1;
		  	unionPanel.add(new JLabel("Показатель покрытия затрат"), constr );

		  	constr.fill = GridBagConstraints.HORIZONTAL;
		  	constr.anchor = GridBagConstraints.NORTHWEST;
		  	constr.gridx = 1;
	 		unionPanel.add( getIindexField(), constr );

		 	constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.weightx = .1;
			constr.weighty = .1;
			constr.gridwidth = 3;
	 		unionPanel.add(new JLabel(), constr);
		}		
		return unionPanel;
	}


	/**
	 * Its "byunion" command makes actionPerformed flip the payment's byUnion flag and call
	 * updateFields, which shows or hides the union panel.
	 */
	private JCheckBox getByUnionBox() {
		if ( byUnionBox == null ) {
			byUnionBox = new JCheckBox("Расчет по всему обществу");
			byUnionBox.setActionCommand("byunion");
			byUnionBox.setToolTipText("Расчет произведен по всему обществу с учетом интегрального показателя сжигания");
			byUnionBox.addActionListener(this);
			byUnionBox.addFocusListener( getFocusListener() );
		}
		return byUnionBox;
	}


	/**
	 * Поле с результатом расчета Z
	 * @return
	 */
	protected JLabel getZformulLabel() {
		// Holds the Z formula text written by updateCalcFields; it is blank when Z is not
		// positive.
		if ( zformulLabel == null ) {
			zformulLabel = new JLabel();
			zformulLabel.setFont( zformulLabel.getFont().deriveFont(Font.BOLD) );
		}
		return zformulLabel;
	}

	/**
	 * Показатель покрытия затрат
	 * @return
	 */
	protected JLabel getPpzLabel() {
		if ( ppzLabel == null ) {
			ppzLabel = new JLabel();
			ppzLabel.setFont( ppzLabel.getFont().deriveFont(Font.BOLD) );
		}
		return ppzLabel;
	}


	/**
	 * @return Общая плата за период
	 */
	protected NumericField getAllPaymentField() {
		// Value P of I = C / P. On each key release, the shared key listener copies the value into
		// the payment and recalculates when it changed.
		if ( allPaymentField == null ) {
			allPaymentField = new NumericField();
			allPaymentField.setColumns( 5 );
			allPaymentField.setToolTipText("Сумма размера платы, рассчитанной за период, в течение которого понесены данные затраты, руб.");
			allPaymentField.addFocusListener( getFocusListener() );
			allPaymentField.addKeyListener( getKeyFiledListener() );
		}
		return allPaymentField;
	}

	/**
	 * @return Затраты на реализацию проектов
	 */
	protected NumericField getChargesField() {
		// Value C of I = C / P. It is edited through the same key listener as the payment total
		// field.
		if ( chargesField == null ) {
			chargesField = new NumericField();
			chargesField.setColumns( 5 );
			chargesField.setToolTipText("Затраты на реализацию проектов по полезному использованию ПНГ, руб.");
			chargesField.addFocusListener( getFocusListener() );
			chargesField.addKeyListener( getKeyFiledListener() );
		}
		return chargesField;
	}

	/**
	 * Объем сжигаемого ПНГ
	 * @return
	 */
	protected NumField getBurnField() {
		// Unlike the charges and total fields, no key listener is attached here. updateCalcFields
		// overwrites its text with the rounded burn total from the controller and stores it on the
		// payment.
		if ( burnField == null ) {
			burnField = new NumField();
			burnField.setToolTipText("Объем ПНГ, сожженного по юридическому лицу на всех участках недр, тыс.м3");
			burnField.addFocusListener( getFocusListener() );
		}
		return burnField;
	}

	@Override
	protected JPanel getTopPanel() {
		// topPanel is inherited. dataPanel is built here, so this method must run before
		// updateFields resizes dataPanel.
		if ( topPanel == null ) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			
			JPanel nPanel = new JPanel(new BorderLayout());
			nPanel.add( getInfoPanel(), BorderLayout.NORTH );
			
			dataPanel = createDataPanel();
			// The minimum size keeps the data fields visible when the split divider is dragged up.
			dataPanel.setMinimumSize( new Dimension( 300, 230 ) );
			nPanel.add( dataPanel, BorderLayout.CENTER );
			topPanel.add( nPanel, BorderLayout.CENTER );
		}
		return topPanel;
	}

	/**
	 * Тулбар
	 * @return
	 */
	protected JToolBar getToolBar() {
		// Actions are added only when a controller exists. Save, form payment and delete payment
		// appear only in editable mode; the norms action always appears.
		if ( toolBar == null ) {
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			if ( getController() != null ) {
				if ( isEditable() ) {
					toolBar.add( getSaveAction());
					toolBar.addSeparator();
					toolBar.add( getFormPaymentAction() );
					toolBar.add( getDelPaymentAction() );
				}
				toolBar.add( getNormativAction() );
				if ( isEditable() ) 
					toolBar.add( getRecalcAction() );
			}
		}
		return toolBar;
	}
	/**
	 * Добавляет новое действие на тулбар
	 * @param action новое действие
	 */
	public void addTools(Action action) {
		// Appends an action after the standard toolbar buttons.
		getToolBar().add(action);
	}

	/**
	 * Панель таблицы веществ
	 * @return
	 */
	private JPanel getCenterPanel() {
		if ( centerPanel == null ) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getPollPanel(), BorderLayout.CENTER);
		}
		return centerPanel;
	}


	private JButton getSelectPermiButton() {
		// The button's only job is to open selectPermit.
		if ( selectPerminButton == null ) {
			selectPerminButton = new JButton( FlambeauResources.getInstance().getIcon("select_item.gif") );
			selectPerminButton.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectPermit();
				}
				
			});
		}
		return selectPerminButton;
	}

	/**
	 * Выбор разрешения
	 */
	protected void selectPermit() {
		// The permit search window is the params quarter when period is above 0. Otherwise it is
		// the whole params year, from 1 January 00:00:00 to 31 December 23:59:59.
		Date startDate;
		Date endDate;
		if( params.getPeriod() > 0 ) {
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
			// The region codes come from the task view's panel, which must be a PaymentPNGPanel. A
			// failed cast, like any other exception here, is only printed.
			List<PermissionShort> list = getController().getPermissionController().getPermissionShortList(
					params.getNuCode(), ((PaymentPNGPanel)getTaskView().getPanel()).getInitRegionsCode(),  params.isIncludeChildReg(), 
					startDate, endDate );
			SelectPaymentDlg dlg = new SelectPaymentDlg(SwingUtilities.getWindowAncestor(this), list, params.getYear(), params.getPeriod());
			dlg.setVisible(true); 
			// A null result leaves the current permit payment unchanged.
			PaymentDetails p = dlg.getPayment();
			if ( p != null ) {
				if ( p.getPermission() != null ) {
					// Narrows the window to the permit's validity. Example: a quarter of 1 Jan–31
					// Mar with a permit starting 15 Feb gives a start of 15 Feb.
					if ( p.getPermission().getStartDate() != null && startDate.before(p.getPermission().getStartDate()) )
						startDate = p.getPermission().getStartDate();
					if ( p.getPermission().getEndDate() != null && endDate.after(p.getPermission().getEndDate()) )
						endDate = p.getPermission().getEndDate();
				}
				// Stamps the chosen payment with the params period, year, code and region, the
				// narrowed dates and form kind 2, and marks it dirty before it becomes the permit
				// payment.
				p.setPeriod( params.getPeriod() );
				p.setYear( params.getYear() );
				p.setStartDate(startDate);
				p.setEndDate(endDate);
				p.setNuCode( params.getNuCode() );
				p.setRegion( params.getRegionCode() );
				p.setFormKind( 2 );
				p.setDirty();
				setPermissionPayment(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * @return Расчет платы по разрешению
	 */
	public Payment getPermissionPayment() {
		// Creates an empty payment on first use with the current payment's dates. The result is
		// therefore never null, but the current payment must exist, or this fails.
		if ( permissionPayment == null ) {
			permissionPayment = new PaymentDetails();
			permissionPayment.setStartDate( getCurrentPayment().getStartDate() );
			permissionPayment.setEndDate( getCurrentPayment().getEndDate() );
			getPermitLabel().setText("Без разрешительного документа");
		}
		return permissionPayment;
	}

	/**
	 * @param payment Расчет платы по разрешению
	 * @throws DaoException 
	 * @return Сделан текущим или нет 
	 */
	private boolean setPermissionPayment(Payment payment) throws DaoException {
		// Same contract as setCurrentPayment: the same instance is a no-op, and canClose can veto
		// the switch.
		if ( payment != permissionPayment ) {
			if ( permissionPayment != null ) {
				if ( ! canClose() )
					return false;
				permissionPayment.removeDirtyListener( this );
			}
			try {
				// Looks up the permit by the payment's permit id and attaches it. A service lookup
				// failure is only printed, and the payment is installed anyway.
				PermissionShort permission = getController().getPermissionController().getPermission(payment.getPermId());
				payment.setPermission( permission );
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			permissionPayment = payment;
			// Label text example: "Разрешение №15 от 01.02.2020". The date part is added only when
			// the permit date is known.
			String permStr = "Без разрешительного документа";
			if ( permissionPayment != null ) {
				permStr = "Разрешение №"+permissionPayment.getPermNumber();
				if ( permissionPayment.getPermDate() != null ) {
					Date permDate = permissionPayment.getPermDate();
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
					permStr += " от "+dateFormat.format( permDate );
				}
			}
			getPermitLabel().setText(permStr); 
			if ( permissionPayment != null ) {
				permissionPayment.addDirtyListener(this);
				// Loads the permit payment's pollutants before the refresh. The table model itself
				// reads the current payment's list, so this repaint redraws that list.
				loadPaymentPolls();
				if ( getPollTable() != null ) {
					getPollTable().revalidate();
					getPollTable().repaint();
					if ( getPollTable().getRowCount() > 0 )
						getPollTable().changeSelection(0, 0, false, false);
				}
				// Shows the permit payment's sum; the regular recalculated totals are set later by
				// updateCalcFields.
				getPaySumField().setText( permissionPayment.getSumAllNPriv() );
			} else {
				getPollTable().revalidate(); 
				getPollTable().repaint(); 
			}
		}
		return true;
	}

	/**
	 * Загружает список его загрязняющих веществ
	 * @throws DaoException 
	 */
	private void loadPaymentPolls() throws DaoException {
		// Replaces the permit payment's pollutants with those stored for its id, then recalculates
		// them against the norms for the params year.
		if ( permissionPayment != null ) {
			try {
				permissionPayment.setPollutants( getController().getPaymentController().getPollutants(permissionPayment.getId()) );
				permissionPayment.recalc( getPollNorms() );
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			permissionPayment.recalc( getPollNorms() );
		}
	}

	/**
	 * Загрузка нормативов платы
	 * @return Нормативы платы 
	 */
	public Map<NormPollKey, PaymentNormPollutant> getPollNorms() {
		// Norms for the params year are cached until loadData or setCurrentPayment clears them. If
		// loading fails, null is returned and the next call tries again.
		try {
			if ( pollNorms == null ) 
				pollNorms = getController().getNormativMap(params.getYear());
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return pollNorms;
	}

	/**
	 * строка с разрешением
	 * @return
	 */
	private JLabel getPermitLabel() {
		if ( permitLabel == null ) {
			permitLabel = new JLabel(" ");
		}
		return permitLabel;
	}


	/**
	 * Панель таблицы веществ и их фикс. выбросов
	 * @return
	 */
	private JPanel getPollPanel() {
		// The table sits in the centre and the payment sum panel sits below it.
		if ( pollPanel == null ) {
			pollPanel = new JPanel(new BorderLayout());
			pollPanel.add(getPollScroll(), BorderLayout.CENTER);
			pollPanel.add(createPaymentSumPanel(), BorderLayout.SOUTH);
		}
		return pollPanel;
	}

	/**
	 * Скролл панель для таблиы веществ
	 * @return
	 */
	private JScrollPane getPollScroll() {
		if ( pollScroll == null ) {
			pollScroll = new JScrollPane( getPollTable() );
		}
		return pollScroll;
	}

	/**
	 * Таблица для отображения веществ и их фактических выбросов
	 * @return
	 */
	protected JTable getPollTable() {
		// Built once, with a PollTableModel that reads the current payment's pollutant list.
		if(pollTable == null) {
			pollTable = new JSortedTable(new PollTableModel() ) {
				private static final long serialVersionUID = 1L;

				/**
				 * Расскрашиваем поля
				 */
				@Override
				public java.awt.Component prepareRenderer( TableCellRenderer renderer, int row, int column ) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();

					// A cell counts as selected when it is the lead selection or when
					// isCellSelected reports it, and it then takes the selected-edit colour.
					boolean isSelected = ((row == selRow && column == selCol) || isCellSelected(row, column));
					if ( column < 8 && ! isCellEditable(row, column)) {
						result.setBackground( isSelected ? getSelectedEditedColor() : grayColor);
					} 
					else if ( column >= 3 ) {
						result.setBackground( isSelected ? getSelectedEditedColor() : moneyColor );
					} else {
						result.setBackground( isSelected ? getSelectionBackground() : getBackground());
					}
					return result;
				}
			};
			pollTable.setColumnToolTips( COLUMN_POLLS_HITS );
			pollTable.setColumnWidths( COLUMN_POLLS_WIDTHS );
			// Column selection plus single-selection models on both rows and columns make the
			// selection one cell.
			pollTable.setColumnSelectionAllowed( true );
			pollTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			pollTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			pollTable.getColumnModel().getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		}
		return pollTable;
	}


	/**
	 * Общая сумма платы по всем веществам по конкретному разрешению или проекту
	 * @return
	 */
	private JPanel getPaySumPanel() {
		// Builds a new panel with a label and the shared permit sum field; extra columns are
		// spacers.
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{260,100,100,100};
		JPanel panel = new JPanel(layout);
		panel.setBorder( BorderFactory.createEtchedBorder() );
	  	GridBagConstraints constr;
	  	
	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(4,4,4,2);
	  	constr.anchor = GridBagConstraints.WEST;
	  	panel.add(new JLabel("Плата по данному расчету, руб."), constr );

	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(0,2,4,4);
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.fill = GridBagConstraints.HORIZONTAL;
	  	constr.gridx = 1;
 		panel.add( getPaySumField(), constr );

	  	constr.gridx = 5;
	  	constr.weightx = .1;
 		panel.add(new JLabel(), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		constr.gridwidth = 7;
		constr.weightx = .1;
		constr.weighty = .1;
 		panel.add(new JLabel(), constr);
		
		return panel;
	}


	/**
	 * Shows the permit payment total. setPermissionPayment, updateCalcFields and formPermitPayment
	 * write to it.
	 */
	protected NumField getPaySumField() {
		if( sumPayField == null ) {
			sumPayField = new NumField();
		}
		return sumPayField;
	}

	/**
	 * Нижняя  панель 
	 * @return нижняя панель
	 */
	protected JPanel getBottomPanel() {
		// createStatusPanel is inherited. The status panel sits at the bottom edge.
		if(bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	/**
	 * The payment total field and the intermediate-result label, with a weighted filler row below.
	 */
	private JPanel createPaymentSumPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{260,120,100};
		JPanel panel = new JPanel(layout);
		panel.setBorder( BorderFactory.createEtchedBorder() );
	  	GridBagConstraints constr;
	  	
	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(4,4,4,2);
	  	constr.anchor = GridBagConstraints.WEST;
	  	panel.add(new JLabel("Плата за сжигание ПНГ, руб."), constr );

	  	constr.gridx = 1;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
 		panel.add( getSumField(), constr );
	  	
	  	constr = new GridBagConstraints();
	  	constr.insets = new Insets(4,4,4,2);
	  	constr.anchor = GridBagConstraints.NORTHWEST;
	  	constr.gridy = 1;
	  	constr.gridwidth = 3;
 		panel.add(getCalcSumLabel(), constr );
	  	
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 3;
		constr.gridwidth = 3;
		constr.weightx = .1;
		constr.weighty = .1;
 		panel.add(new JLabel(), constr);
		
		return panel;
	}

	/**
	 * Надпись для промежуточных результатов расчета платы
	 * @return
	 */
	private JLabel getCalcSumLabel() {
		if ( calcSumLabel == null ) {
			calcSumLabel = new JLabel();
			calcSumLabel.setFont( calcSumLabel.getFont().deriveFont(Font.BOLD) );
		}
		return calcSumLabel;
	}


	/**
	 * Полная сумма платы
	 * @return
	 */
	protected NumField getSumField() {
		// Shows the current payment's total, formatted as "%12.2f" by updateCalcFields.
		if( sumField == null ) {
			sumField = new NumField();
		}
		return sumField;
	}

	/**
	 * Объемы добытого и сожженного ПНГ
	 * @return
	 * @throws DaoException 
	 */
	protected double[] getYieldBurn() throws DaoException {
		// Element 0 is the yield total and element 1 is the burn total, as read by
		// updateCalcFields.
		return getController().getYieldBurn( params.getYear(), params.getPeriod(), params.getNuCode() );
	}


	/**
	 * Обновление полей формы 
	 */
	protected void updateFields() {
		if ( currentPayment != null ) {
			// Add, select, recalc and form actions follow editability. Delete needs a payment that
			// has been saved, that is, one with an id other than 0.
			getAddAction().setEnabled( isEditable() );
			getSelectAction().setEnabled( isEditable() );
			getRecalcAction().setEnabled( isEditable() );
			
			getFormPaymentAction().setEnabled( isEditable() ); 
			getPrintItem().setEnabled( true );
			getDelPaymentAction().setEnabled( isEditable() && currentPayment.getId() != 0 );
			getByUnionBox().setSelected( currentPayment.isByUnion() );
			getZindexField().setText( currentPayment.getZindex());
			getIindexField().setText( currentPayment.getIindex());
			getMeasureBox().setSelected( currentPayment.isMeasure() );
			getChargesField().setText( currentPayment.getCharges()+"" );
			getAllPaymentField().setText( currentPayment.getAllPayment()+"" );
			// The factor field is updated only if it has already been created, so this branch does
			// not create it.
			if ( kfField != null )
				kfField.setText(String.valueOf( currentPayment.getFactor().getFes() ));
			
			getCountLabel().setText("Всего веществ: "+currentPayment.getPollutants().size());
			// Resizes only when the visibility actually changes. The preferred height is 300 plus
			// the union panel's current height; for example, a 60-pixel panel gives 360. An
			// unlaid-out panel reports 0.
			if ( getUnionPanel().isVisible() != currentPayment.isByUnion() ) {
				getUnionPanel().setVisible( currentPayment.isByUnion() );
				int h = getUnionPanel().isVisible() ? getUnionPanel().getHeight() : 0;
				dataPanel.setPreferredSize( new Dimension( 100, 300 + h ) );
			}
			// The calculation fields are refreshed only when a payment exists.
			updateCalcFields();
		} else {
			// With no payment, all actions are disabled and every value field is cleared.
			getAddAction().setEnabled(false);
			getSelectAction().setEnabled(false);
			getRecalcAction().setEnabled(false);
			getFormPaymentAction().setEnabled(false);
			getPrintItem().setEnabled( false );
			getSaveAction().setEnabled(false);
			getDelPaymentAction().setEnabled( false );
			getByUnionBox().setSelected(false);
			if (unionPanel != null)
				unionPanel.setVisible(false);
			getYieldField().setText( "" );
			getMeasureBox().setSelected(false);
			getK1Field().setText( "" );
			getSumField().setText("");
			getPaySumField().setText("");
			getKfField().setText( "" );
			getCountLabel().setText("Всего веществ: 0");
		}
	}

	/**
	 * Обновление полей с данными расчета
	 */
	protected void updateCalcFields() {
		// Needs a non-null currentPayment. Every exception, including controller failures, ends in
		// showError, so the fields may be left partly updated.
		try {
			double[] d = getYieldBurn();
			double allYield = d[0];
			double allBurn = d[1];
			double allYieldA = 0;
			double allBurnA = 0;

			List<NuSumData> dataList = getController().getSumDataList(params.getYear(), params.getPeriod(), params.getNuCode(), false);
			// Yield is raised to at least the burn volume so the burned share never exceeds 100%.
			// Example: V = 50, S = 80 gives V = 80.
			if ( allYield < allBurn ) allYield = allBurn;		
			// The per-record A volumes are used only when measuring devices are present. Without
			// them both stay 0, so z becomes 0.
			if ( currentPayment.isMeasure() ) {
				// With measuring devices, the A volumes are summed over the controller's records.
				// When there are no records, the overall totals are used instead.
				if ( ! dataList.isEmpty() ) {
					for ( NuSumData data : dataList ) {
						allYieldA += data.getYieldA();
						allBurnA += data.getBurnA();
					}
				} else {
					allYieldA = allYield;
					allBurnA = allBurn;
				}
			}
			// The same clamp as above, applied to the A volumes used for Z.
			if ( allYieldA < allBurnA ) allYieldA = allBurnA;		
			// All four volumes are rounded to 2 places before they are displayed, stored on the
			// payment and used in the Z formula.
			allYield = Utilities.round(allYield,2);
			allBurn = Utilities.round(allBurn,2);
			allYieldA = Utilities.round(allYieldA,2);
			allBurnA = Utilities.round(allBurnA,2);
			getYieldField().setText( allYield );
			currentPayment.setYield( allYield );
			getBurnField().setText( allBurn );
			currentPayment.setBurn( allBurn );
			double z = 0;
			try {
				// With no volume Z stays 0 and the formula label is cleared. Example: S = 12, V = 400
				// gives z = 3.0%.
				z = allYieldA > 0 ? Utilities.round(allBurnA / allYieldA * 100, 2) : 0;
			} catch (Exception e) {
				z = 0;
			}
			// The formula label is shown only for positive Z.
			if ( z > 0 ) {
				String formul = "Z = S / V * 100% = "+allBurnA+" / "+allYieldA+" * 100%  = "+z+"%";
				getZformulLabel().setText(formul);
			} else {
				getZformulLabel().setText("");
			}			
			
			double c = currentPayment.getCharges();
			double pall = currentPayment.getAllPayment();
			double i = 0;
			// I = C / P, rounded to 2 places. It stays 0 unless P is positive. Example: C = 500000
			// and P = 2000000 give I = 0.25.
			if ( pall > 0 ) {
				i = Utilities.round( c/pall, 2);
			}
			String ppz;
			if ( currentPayment.isByUnion() ) {
				ppz = "I = "+ currentPayment.getIindex(); 
			} else {
				ppz = "I = C / P = "+c+"/"+pall+" = "+i;
			}
			getPpzLabel().setText(ppz);
			
			currentPayment.calcPayment( getPollNorms(), z, i, getController().getKf(currentPayment.getYear()) );
			// %12.2f right-aligns the total to 12 characters with 2 decimals, using the default
			// locale's decimal separator.
			String sumText = String.format( "%12.2f", currentPayment.getSumAll() );
			getSumField().setText( sumText );
			setKFields();
			
			if ( getPermissionPayment() != null ) {
				sumText = String.format( "%12.2f", getPermissionPayment().getSumAll() );
				getPaySumField().setText( sumText );
			}
			// Save is enabled only while the current payment is dirty, so recalculations that
			// changed the payment enable it.
			getSaveAction().setEnabled( isDirty() );
		} catch (Exception e) {
			showError( e );
		}
	}
		
	/**
	 * Обновление полей K
	 */
	protected void setKFields() {
		// Shows K1 as left on the payment by the last calcPayment call.
		double k1 = currentPayment.getK1();
		getK1Field().setText( k1 );
	}

	/**
	 * Пункт меню печати расчета платы
	 * @return
	 */
	protected JMenuItem  getPrintItem() {
		// Its "printPayment" command reaches printReport through actionPerformed.
		if ( printItem == null ) {
			printItem = new JMenuItem("Расчет платы");
			printItem.setActionCommand("printPayment");
			printItem.addActionListener( this );
		}
		return printItem;
	}

	/**
	 * Поле коэффициента K
	 * @return
	 */
	protected NumField getK1Field() {
		if( k1Field == null )
			k1Field = new NumField();
		return k1Field;
	}

	/**
	 * Поле интегрального показателя сжигания Z
	 * @return
	 */
	private NumField getZindexField() {
		if( zIndexField == null ) {
			zIndexField = new NumField();
		}
		return zIndexField;
	}

	/**
	 * Поле показателя покрытия затрат I
	 * @return
	 */
	private NumField getIindexField() {
		if( iindexField == null ) {
			iindexField = new NumField();
		}
		return iindexField;
	}

	/**
	 * Объем добытого ПНГ
	 * @return
	 */
	protected NumField getYieldField() {
		if( yieldField == null ) {
			yieldField = new NumField();
			yieldField.setToolTipText("Объем ПНГ, добытого по юридическому лицу на всех участках недр, тыс.м3");
			yieldField.addFocusListener( getFocusListener() );
		}
		return yieldField;
	}

	/**
	 * Наличие измерительных приборов
	 * @return
	 */
	protected JCheckBox getMeasureBox() {
		if( measureBox == null ) {
			measureBox = new JCheckBox("Наличие измерительных приборов");
			measureBox.setActionCommand("measure");
			measureBox.setToolTipText("Наличие измерительных приборов по учету количества сжигаемого газа");
			measureBox.addActionListener(this);
			measureBox.addFocusListener( getFocusListener() );
		}
		return measureBox;
	}

	/**
	 * @return Действие для выбора выбросов
	 */
	protected Action getSelectAction() {
		// Each of these actions gets this panel and a command string that matches a branch in
		// actionPerformed.
		if ( selectAction == null )
			selectAction = new PaymentBaseAction("select_poll", this);
		return selectAction;
	}

	/**
	 * @return Действие для удаления выбросов
	 */
	protected Action getDelAction() {
		if ( delAction == null )
			delAction = new PaymentBaseAction("del_poll", this);
		return delAction;
	}

	/**
	 * @return Действие для добавления выбросов
	 */
	protected Action getAddAction() {
		if ( addAction == null )
			addAction = new PaymentBaseAction("add_poll", this);
		return addAction;
	}

	/**
	 * @return Действие для отображения нормативов
	 */
	protected Action getNormativAction() {
		if ( normativAction == null )
			normativAction = new PaymentBaseAction("normativ", this);
		return normativAction;
	}

	/**
	 * @return Действие для перерасчета платы
	 */
	protected Action getRecalcAction() {
		if ( recalcAction == null )
			recalcAction = new PaymentBaseAction("recalc", this);
		return recalcAction;
	}

	/**
	 * @return Действие для формирования расчета платы
	 */
	protected Action getFormPaymentAction() {
		if ( formPaymentAction == null )
			formPaymentAction = new FlambeauBaseAction("form_payment", this);
		return formPaymentAction;
	}
	
	/**
	 * @return Действие для удаления расчета платы
	 */
	protected Action getDelPaymentAction() {
		if ( delPaymentAction == null )
			delPaymentAction = new FlambeauBaseAction("del_payment", this);
		return delPaymentAction;
	}
	

	/**
	 * Список выбросов
	 * @return
	 */
	private List<? extends PaymentPollutant> getPollutantList() {
		// Returns null when no payment is loaded, so the table model and the row operations need a
		// current payment.
		return currentPayment != null ? currentPayment.getPollutants() : null;
	}

	/**
	 * Удаляет расчет платы
	 */
	protected void delPayment(  ) {
		// Only a saved payment (one with an id other than 0) can be deleted, and only after the
		// user confirms.
		if ( currentPayment != null && currentPayment.getId() != 0 && 
				JOptionPane.showConfirmDialog(this, "Удалить расчет платы?", "Удаление расчета", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				getController().removePayment(currentPayment);
				// The dirty flag is reset before loadData, because loadData replaces the payment
				// through setCurrentPayment, which consults canClose before switching away.
				currentPayment.resetDirty();
				loadData();
			} catch (DaoException ex) {
				showError(ex);
			}
		}
	}

	/**
	 * Добавляет новое вещество в расчет платы
	 */
	protected void addPolutants() {
		// Stops without changes when the dialog is cancelled or nothing is chosen.
		try {
			List<PaymentPollutant> polls = selectPollutant( true );
			if ( polls != null && polls.size() > 0 ) {
				// The first pollutant added to an empty payment stamps the creator, creation time
				// and form kind 2.
				if ( currentPayment.getPollutants().size() == 0 ) {
					currentPayment.setCreator( getTaskView().getTaskShell().getUser() );
					currentPayment.setTimeCreation( System.currentTimeMillis() );
					currentPayment.setFormKind( 2 );
				}
				for ( PaymentPollutant p : polls ) {
					currentPayment.addPollutant( p );
				}
				// Selects the last row, where the added pollutants end.
				int row = getPollutantList().size()-1;
				pollTable.revalidate();
				pollTable.changeSelection(row, 0, false, false);
			}
		} catch (DaoException ex) {
			showError(ex);
		}
	}

	/**
	 * Выбирает новое вещество в расчет платы
	 */
	protected void selectPollutant() {
		try {
			List<PaymentPollutant> polls = selectPollutant( false );
			if ( polls != null && polls.size() > 0 ) {
				PaymentPollutant poll = polls.get(0);
				int row = pollTable.getSelectedRow();
				// если запись выбрана, то меняем ее
				if ( row >= 0 && row < getPollutantList().size() ) {
					PaymentPollutant old = getPollutantList().remove(row);
					@SuppressWarnings("unchecked")
					List<PaymentPollutant> list = (List<PaymentPollutant>)getPollutantList();
					list.add(row, poll );
					poll.setEmissionFact( old.getEmissionFact());
					poll.recalc( getPollNorms().get( new NormPollKey(poll.getCode(), poll.getNumber()) ),
							currentPayment.getFactor().getFes() );
					currentPayment.setDirty();
				} else {
					// With no valid selection, the pollutant is appended instead, stamping the
					// creator data if the list was empty.
					if ( currentPayment.getPollutants().size() == 0 ) {
						currentPayment.setCreator( getTaskView().getTaskShell().getUser() );
						currentPayment.setTimeCreation( System.currentTimeMillis() );
						currentPayment.setFormKind( 2 );
					}
					currentPayment.addPollutant( poll );
					row = getPollutantList().size()-1;
				}
				pollTable.revalidate();
				pollTable.repaint();
				pollTable.changeSelection(row, 0, false, false);
				updateFields();
			}
		} catch (DaoException ex) {
			showError(ex);
		}
	}

	/**
	 * Отображает окно выбора загрязняющих веществ
	 * @param multi признак множественного выбора
	 * @return выбранные вещества или null, если выбор отменен
	 * @throws DaoException 
	 */
	private List<PaymentPollutant> selectPollutant(boolean multi) throws DaoException {
		// The dialog is built once, with the norm pollutants for the params year, and then reused.
		// Its owner is the ancestor window, a Frame or else a Dialog.
		if ( selectPollutantsDlg == null ) {
			Window w = SwingUtilities.getWindowAncestor( this );
			if ( w instanceof Frame ) {
				selectPollutantsDlg = new NormPollutantsDlg( (Frame)w, getController().getNormPollutants(params.getYear()));
			} else {
				selectPollutantsDlg = new NormPollutantsDlg( (Dialog)w, getController().getNormPollutants(params.getYear()));
			}
		} 
		selectPollutantsDlg.setVisible(true);
		// Each selected norm entry becomes a new pollutant with its code, name, number, post name
		// and index coefficient. A cancelled dialog yields null.
		if ( selectPollutantsDlg.isOk() ) {
			List<PaymentNormPollutant> list = selectPollutantsDlg.getSelectedList();
			List<PaymentPollutant> result = new ArrayList<PaymentPollutant>();
			for ( PaymentNormPollutant p : list ) {
				FlambeauPaymentPollutant poll = new FlambeauPaymentPollutant(p.getCode(), p.getName(), p.getNumber(), p.getNamePost());
				poll.setIndexKf( p.getKfInd() );
				result.add(poll);
			}
			return result;
		}
		return null;
	}

	/**
	 * Удаляет загрязняющее вещество из расчета платы
	 */
	protected void delPollutant() {
		int row = pollTable.getSelectedRow();
		if ( row >= 0 && row < getPollutantList().size() ) {
			getPollutantList().remove(row);
			pollTable.revalidate();
			// When the last row was removed, the selection moves to the new last row. Example: of
			// 3 rows, deleting row 2 selects row 1.
			if ( row >= getPollutantList().size() ) 
				row--;
			pollTable.changeSelection(row, 0, false, false);
			currentPayment.setDirty();
			updateFields();
		}
	}

	/**
	 * Перерасчитовает платежи
	 */
	protected void recalc() {
		// Recalculates the current payment against the norms and marks it dirty, even when nothing
		// changed.
		if ( currentPayment != null ) {
			currentPayment.recalc( getPollNorms() );
			currentPayment.setDirty();
			pollTable.revalidate();
			pollTable.changeSelection(0, 0, false, false);
			updateFields();
		}
		// The permit payment is rebuilt only if it has been created, which getPermissionPayment
		// does on first use.
		if ( permissionPayment != null ) {
			try {
				Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
				Map<SrcPollKey, PaymentPollutant> polls = new TreeMap<SrcPollKey, PaymentPollutant>();
				// Without a selected source, emissions from every source of every inventory are
				// gathered. Each source and pollutant pair becomes one row.
				if ( selectES == null ) {
					List<FlambeauInventory> invList = getInventoryList();
					for ( FlambeauInventory inv : invList ) {
						for ( EmissionSource es : inv.getSources() ) {
							for ( PollutantES p : es.getPollutants() ) {
								// Only positive annual emissions count. Repeated pairs are summed;
								// for example, source 3 with 0.4 t and 0.6 t in two inventories
								// gives one 1.0 t row.
								if (p.getEmissionY() > 0) { 
									SrcPollKey key = new SrcPollKey(es.getNumber(), p.getCode());
									PaymentPollutant poll = polls.get(key);
									if (poll == null) {
										PaymentNormPollutant normPoll = normPolls.get(p.getCode());
										String namePost = null;
										int number = 0;
										// A code missing from the norm map gets no post name,
										// number 0 and index coefficient 1.
										double kind = 1;
										if (normPoll != null) {
											namePost = normPoll.getNamePost();
											number = normPoll.getNumber();
											kind = normPoll.getKfInd();
										}
										poll = new PaymentSrcPollutantDetails(p.getCode(), es.getNumber(), p.getName(), number, namePost);
										((PaymentSrcPollutantDetails) poll).setIndexKf(kind);
										polls.put(key, poll);
									}
									poll.setEmissionFact(poll.getEmissionFact() + p.getEmissionY());
								}
							}
						}
					}
				} else {
					// With a selected source, only its pollutants are gathered, using the same key
					// and defaults.
					for ( PollutantES p : selectES.getPollutants() ) {
						if (p.getEmissionY() > 0) { 
							SrcPollKey key = new SrcPollKey(selectES.getNumber(), p.getCode());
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
								poll = new PaymentSrcPollutantDetails(p.getCode(), selectES.getNumber(), p.getName(), number, namePost);
								((PaymentSrcPollutantDetails) poll).setIndexKf(kind);
								polls.put(key, poll);
							}
							poll.setEmissionFact(poll.getEmissionFact() + p.getEmissionY());
						}
					}
				}

				// TreeMap values come out in SrcPollKey order, so the rebuilt list is sorted by
				// that key.
				List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
				list.addAll( polls.values() );
				permissionPayment.setPollutants( list );
				permissionPayment.setCreator( getTaskView().getTaskShell().getUser() );
				permissionPayment.setTimeCreation( System.currentTimeMillis() );
				permissionPayment.setFormKind( 2 );
			} catch (DaoException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			// Recalculation and the dirty flag happen even if the rebuild above failed and only
			// printed the exception.
			permissionPayment.recalc( getPollNorms() );
			permissionPayment.setDirty();
			updateFields();
		}
   }


	/**
	 * Показывает нормативы
	 */
	protected void showNormativ() {
		// The dialog's owner is the ancestor window. The current payment's KInd-use flag is passed
		// through, so a payment must be loaded.
		Window w = SwingUtilities.getWindowAncestor( this );
		NormativDlg normativDlg;
		try {
			if ( w instanceof Frame ) {
				normativDlg = new NormativDlg((Frame)w, getController().getPaymentController(), getTaskView().getTaskShell(), params.getYear(), getCurrentPayment().isKIndUse());
			} else {
				normativDlg = new NormativDlg((Dialog)w, getController().getPaymentController(), getTaskView().getTaskShell(), params.getYear(), getCurrentPayment().isKIndUse());
			}
			normativDlg.setVisible(true); 
		} catch(Exception ex) {
			showError(ex);
		}
	}

	@Override
	protected int getTableColumnCount() {
		// Column count reported to the superclass for its own table.
		return 3;
	}
	

	protected List<FlambeauInventory> getInventoryList() throws DaoException {
		// Each call queries the controller with the params year, period and code.
		return getController().getInventoryList( params.getYear(), params.getPeriod(), params.getNuCode() );
	}
	
	/**
	 * Формирует расчет платы по данным инвентаризации
	 * @throws WeldalinException 
	 */
	protected void formPayment() throws WeldalinException {
		// Throws a UserException before any work when no payment is loaded.
		if ( currentPayment == null ) 
			throw new UserException("Не выбран расчет платы");
		waitCursor();
		try {
			Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
			Map<Integer, PaymentPollutant> polls = new TreeMap<Integer, PaymentPollutant>();
			List<FlambeauInventory> invList = getInventoryList();
			// Emissions are summed per pollutant code across every source and inventory, counting
			// only positive annual values. Example: code 301 with 0.5 t and 0.7 t at two sources
			// gives one 1.2 t row.
			for ( FlambeauInventory inv : invList ) {
				for ( EmissionSource es : inv.getSources() ) {
					for ( PollutantES p : es.getPollutants() ) {
						if (p.getEmissionY() > 0) { 
							PaymentPollutant poll = polls.get(p.getCode());
							if ( poll == null ) {
								PaymentNormPollutant normPoll = normPolls.get( p.getCode() );
								String namePost = null;
								int number = 0;
								double kind = 1;
								if ( normPoll != null ) {
									namePost = normPoll.getNamePost();
									number = normPoll.getNumber();
									kind = normPoll.getKfInd();
								}
								poll = new FlambeauPaymentPollutant( p.getCode(), p.getName(), number, namePost);
								((FlambeauPaymentPollutant)poll).setIndexKf(kind);
								polls.put( poll.getCode(), poll );
							}
							poll.setEmissionFact( poll.getEmissionFact() + p.getEmissionY());
						}
					}
				}
			}
			List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
			list.addAll( polls.values() );
			// The rebuilt list replaces the existing one completely, so pollutants added or edited
			// by hand are discarded.
			currentPayment.setPollutants( list );
			currentPayment.setCreator( getTaskView().getTaskShell().getUser() );
			currentPayment.setTimeCreation( System.currentTimeMillis() );
			currentPayment.setFormKind( 2 );
			currentPayment.recalc( getPollNorms() );
			currentPayment.setDirty();
			pollTable.revalidate();
			pollTable.repaint();
			// The completion message appears before updateFields refreshes the totals.
			JOptionPane.showMessageDialog(this, "Формирование закончено");
			updateFields();
		} catch (DaoException e) {
			// DAO and service failures are wrapped in WeldalinException. The finally block
			// restores the cursor in every case.
			throw new WeldalinException( e );
		} catch (ServiceLocatorException e) {
			throw new WeldalinException( e );
		} finally {
			defaultCursor();
		}
	}
	
	/**
	 * Scales an annual amount to the payment quarter. With period 0 the sum is only rounded to
	 * EMISSIONY_DECIMAL places. Example: 36.5 t in a 365-day year over a 90-day quarter gives 9.0
	 * t.
	 */
	private double getPeriodCalc(double sum, int kv) {
		int MS_IN_DAY = 1000 * 60 * 60 * 24;
		// A year divisible by 4 counts as 366 days.
		int days = params.getYear() % 4 == 0 ? 366 : 365;
		if ( currentPayment.getPeriod() > 0 ) {
			int year = currentPayment.getYear();
			int day = Utilities.daysOfQuarter(year, currentPayment.getPeriod());
			// The current payment's permit, when present, trims the day count to the days it
			// covers within the quarter.
			if ( currentPayment.getPermission() != null ) {
				Calendar c = Calendar.getInstance();
				// (period − 1) × 3 is the quarter's first month index; period 2 gives index 3,
				// which is April.
				c.set(year, (currentPayment.getPeriod()-1)*3, 1, 0, 0, 0);
				c.set(Calendar.MILLISECOND, 0);
				Date sd = c.getTime();
				// ed is the day after the quarter's last day.
				c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + day);
				Date ed = c.getTime();
				Date d = currentPayment.getPermission().getStartDate();
				// A permit starting strictly inside the quarter removes the whole days before its
				// start. For example, 10 days in gives 80 of 90 days, so 36.5 t becomes 8.0 t.
				if ( d != null && d.after(sd) && d.before(ed) ) {
					int dd = (int) ((d.getTime() - sd.getTime()) / MS_IN_DAY);
					day -= dd;
				}
				d = currentPayment.getPermission().getEndDate();
				// A permit ending strictly inside the quarter removes the whole days after its
				// end. Integer division drops partial days.
				if ( d != null && d.after(sd) && d.before(ed) ) {
					int dd = (int) ((ed.getTime() - d.getTime()) / MS_IN_DAY);
					day -= dd;
				}
			}
			sum = (sum / days) * day;
		}
		return Utilities.round(sum,  PollutantAir.EMISSIONY_DECIMAL);
	}
	
	/**
	 * Формирует расчет платы по разрешению
	 * @throws WeldalinException 
	 */
	protected void formPermitPayment() throws WeldalinException {
		waitCursor();
		try {
			Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
			Map<SrcPollKey, PaymentPollutant> polls = new TreeMap<SrcPollKey, PaymentPollutant>();
			PermissionShort permission = null; 
			int k = 0;
			int yearPdv = params.getYear();
			int y = 0;
			// Permit limits are used only when the permit payment's permit id resolves to a
			// permit.
			if ( getPermissionPayment() != null ) {
				permission = getController().getPermissionController().getPermission( getPermissionPayment().getPermId() );
				if ( permission != null ) {
					// k is the zero-based period, and y indexes the permit's yearly arrays from
					// the base year. A base year two years before the payment year gives y = 2.
					k = getPermissionPayment().getPeriod() - 1;
					yearPdv = getController().getYearPdv(getPermissionPayment().getNuCode());
					y = getPermissionPayment().getYear()-yearPdv;
				}
			}
			
			List<FlambeauInventory> invList = getInventoryList();
			for ( FlambeauInventory inv : invList ) {
				for ( EmissionSource es : inv.getSources() ) {
					for ( PollutantES p : es.getPollutants() ) {
						if (p.getEmissionY() > 0) { 
							SrcPollKey key = new SrcPollKey(es.getNumber(), p.getCode());
							PaymentPollutant poll = polls.get(key);
							if ( poll == null ) {
								PaymentNormPollutant normPoll = normPolls.get( p.getCode() );
								String namePost = null;
								int number = 0;
								double kind = 1;
								if ( normPoll != null ) {
									namePost = normPoll.getNamePost();
									number = normPoll.getNumber();
									kind = normPoll.getKfInd();
								}
								// Limits are set once, when a source and pollutant pair is first
								// seen. Later occurrences only add emissions.
								poll = new PaymentSrcPollutantDetails( p.getCode(), es.getNumber(), p.getName(), number, namePost);
								if ( permission != null ) {
									for ( IPermissionPollutant pp : permission.getPollutants() ) {
										// Permit pollutants are matched by code. Quarterly details
										// take PDV directly from the quarterly array and scale the
										// annual VSV; a y beyond the VSV count gives 0.
										if ( pp instanceof PermissionPollKvDetails ) {
											PermissionPollKvDetails pkv = (PermissionPollKvDetails)pp;
											if ( pp.getCode() == poll.getCode() ) {
												// When k is 5, the yearly PDV and VSV for y are used
												// unscaled.
												if ( k == 5 ) {
													poll.setPdv( pkv.getPdv(y) );
													poll.setVsv( pkv.getVsv(y) );
												}
												else {
													poll.setPdv( pkv.getPdvKv(k) );
													if ( y >= pkv.getVSVCount() ) {
														poll.setVsv( 0 );
													}
													else {
														poll.setVsv( getPeriodCalc( pkv.getVsv(y), k ) );
													}
												}
											}
										}
										// Plain details scale both annual values through
										// getPeriodCalc, each set to 0 when y is beyond its
										// array's count.
										if ( pp instanceof PermissionPollDetails ) {
											PermissionPollDetails pkv = (PermissionPollDetails)pp;
											if ( pp.getCode() == poll.getCode() ) {
												if ( k == 5 ) {
													poll.setPdv( pkv.getPdv(y) );
													poll.setVsv( pkv.getVsv(y) );
												}
												else {
													if ( y >= pkv.getPDVCount() ) {
														poll.setPdv( 0 );
													}
													else {
														poll.setPdv( getPeriodCalc( pkv.getPdv(y), k ) );
													}
													if ( y >= pkv.getVSVCount() ) {
														poll.setVsv( 0 );
													}
													else {
														poll.setVsv( getPeriodCalc( pkv.getVsv(y), k ) );
													}
												}
											}
										}
									}									
								}
								((PaymentSrcPollutantDetails)poll).setIndexKf(kind);
								polls.put( key, poll );
							}
							poll.setEmissionFact( poll.getEmissionFact() + p.getEmissionY());
						}
					}
				}
			}
			List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
			list.addAll( polls.values() );
			// The permit payment gets the new list, the creator data and form kind 2. It is
			// recalculated, its total is shown in the permit sum field, and it is marked dirty.
			if ( getPermissionPayment() != null ) {
				getPermissionPayment().setPollutants( list );
				getPermissionPayment().setCreator( getTaskView().getTaskShell().getUser() );
				getPermissionPayment().setTimeCreation( System.currentTimeMillis() );
				getPermissionPayment().setFormKind( 2 );
				getPermissionPayment().recalc( getPollNorms() );
				String sumText = String.format( "%12.2f", getPermissionPayment().getSumAll() );
				getPaySumField().setText( sumText );
				getPermissionPayment().setDirty();
			}
		} catch (DaoException e) {
			throw new WeldalinException( e );
		} catch (ServiceLocatorException e) {
			throw new WeldalinException( e );
		} finally {
			defaultCursor();
		}
	}


	/**
	 * Выбор коэффициэнта
	 */
	protected void selectFactor() {
		// Requires a current payment, whose factor seeds the dialog.
		Window w = SwingUtilities.getWindowAncestor( this );
		// A window ancestor that is not a Frame is passed as no owner.
		EcoFactorDlg dlg = new EcoFactorDlg(w instanceof Frame ? (Frame)w : null, currentPayment.getFactor(), params.getYear());
		dlg.setVisible(true);
		// On OK the new factor is stored and shown, and recalc recalculates both payments and
		// marks them dirty.
		if ( dlg.isOk() ) {
			currentPayment.setFactor(dlg.getFactor());
			getKfField().setText( currentPayment.getFactor().getFes()+"" );
			recalc();
		}
	}


	/**
	 * Сохраняет расчет платы
	 */
	@Override
	public boolean save() {
		// With no payment there is nothing to write, and the method reports success.
		if ( currentPayment != null ) {
			try {
				getController().update( currentPayment );
				currentPayment.resetDirty();
				getSaveAction().setEnabled( isDirty() );
			} catch (Exception e) {
				// A failed update leaves the payment dirty, shows the error and returns false.
				showError(e);
				return false;
			}
		}
		return true;
	}

	
	@Override
	public void saveProperties() {
		super.saveProperties();
		// A divider at 10 pixels or less keeps the previous position, so a collapsed pane is not
		// saved. Example: at 5, the earlier value is stored.
		if ( getSplitPane().getDividerLocation() > 10 ) dividerLocation = getSplitPane().getDividerLocation();
		getTaskView().getTaskShell().setProperty( FLAMBEAUPAYMENT_PANEL_DIVIDER,  dividerLocation );
	}
	
	/**
	 * File name of the report template, looked up under the classpath templates folder by
	 * printReport; subclasses can return another file.
	 */
	protected String getTemplate() {
		return "payment.jdbr";
	}

	/**
	 * Печатаем отчет о расчете платы
	 */
	protected void printReport() {
		waitCursor();
		try {
	        URL url = getClass().getResource("/weldalin/ecosafe/flambeau/templates/"+getTemplate());
	        // A missing template raises LoadReportException, which the catch below shows.
	        if (url == null) {
	            throw new LoadReportException("Не найден шаблон печати - "+getTemplate());
	        }

	        Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
	        // The template iterates the current payment's pollutants as dataset "polls".
	        dataSetList.add(new IterableDataSet("polls", currentPayment.getPollutants()));

			// Default report variables, plus the nature user and the whole payment object.
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put( "natureuser", getNatureUser() );
			vars.put( "payment", currentPayment );
        	Window w = SwingUtilities.getWindowAncestor( this );
        	// Inside a Dialog the report opens modally with that window as owner; otherwise it
        	// opens through the task shell alone.
        	if ( w instanceof Dialog ) 
        		JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true );
        	else
        		JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true );
		} catch (Exception e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}


	/**
	 * One listener is shared by the charges and payment total fields and is told apart by event
	 * source.
	 */
	protected KeyListener getKeyFiledListener() {
		if ( keyFieldListener == null ) {
			keyFieldListener = new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					// keyReleased runs after the field text has changed, so getValue reads the new
					// number.
					JTextField field = (JTextField)e.getSource();
					if ( field == chargesField ) {
						double old = currentPayment.getCharges();
						double value = chargesField.getValue();
						// The payment is dirtied and recalculated only when the value actually
						// changed, so cursor or modifier keys cause no work.
						if ( old != value ) {
							currentPayment.setCharges( value );
							currentPayment.setDirty();
							updateCalcFields();
						}
					}
					else if ( field == allPaymentField ) {
						double old = currentPayment.getAllPayment();
						double value = allPaymentField.getValue();
						if ( old != value ) {
							currentPayment.setAllPayment( value );
							currentPayment.setDirty();
							updateCalcFields();
						}
					}
				}

				@Override
				public void keyTyped(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
				}
			};
		}
		return keyFieldListener;
	}
	
	/**
	 * Each known command calls its handler. Any unknown command goes to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ( "add_poll".equals(e.getActionCommand()) ) {
			addPolutants();
		} else if ( "del_poll".equals(e.getActionCommand()) ) {
			delPollutant();
		} else if ( "select_poll".equals(e.getActionCommand()) ) {
			selectPollutant();
		} else if ( "recalc".equals(e.getActionCommand()) ) {
			recalc();
		} else if ( "normativ".equals(e.getActionCommand()) ) {
			showNormativ();
		} else if ( "form_payment".equals(e.getActionCommand()) ) {
				// Any failure while forming the payment, including the UserException for a missing
				// payment, is reported with showError.
				try {
					formPayment();
				} catch (Exception ex) {
					showError(ex);
				}
		} else if ( "del_payment".equals(e.getActionCommand()) ) {
			delPayment();
		} else if ( "kf".equals(e.getActionCommand()) ) {
			selectFactor();
		} else if ( "printPayment".equals(e.getActionCommand()) ) {
			printReport();
		} else if ( "measure".equals(e.getActionCommand()) ) {
			// The comparison keeps the payment clean when the checkbox already matches it. A
			// change triggers a full recalculation because Z depends on the measure flag.
			if ( currentPayment.isMeasure() != measureBox.isSelected() ) {
				currentPayment.setMeasure( measureBox.isSelected() );
				currentPayment.setDirty();
				updateCalcFields();
			}
		} else if ( "byunion".equals(e.getActionCommand()) ) {
			// updateFields is called instead of updateCalcFields because the union panel's
			// visibility and the data panel's size depend on this flag.
			if ( currentPayment.isByUnion() != byUnionBox.isSelected() ) {
				currentPayment.setByUnion( byUnionBox.isSelected() );
				currentPayment.setDirty();
				updateFields();
			}
		} else {
			super.actionPerformed(e);
		}
	}


	/**
	 * Pixel widths in column-index order; 15 entries, one per column constant.
	 */
	private static final int[] COLUMN_POLLS_WIDTHS = { 
			60, 60, 150, 100, 100, 100, 100, 100, 100, 80, 100, 100, 100, 100, 100,
	};
	/**
	 * Column titles 4–7 repeat as 10–13, for the volume and sum pairs; the tooltips tell them
	 * apart.
	 */
	private static final String [] COLUMN_POLLS_NAMES = {
			"Код ЗВ",              // 0
			"Номер", // 1
			"Наименование",           // 2
			"Факт. выброс",    // 3
			"В пр. ПДВ, нал. ср. изм.",       // 4
			"Сверх. лим, нал. ср. изм.",       // 5
			"В пр. ПДВ, нет ср. изм.",       // 6
			"Сверх. лим, нет ср. изм.",       // 7
			"Норматив",     // 8
			"Коэф. инд.",     // 9
			"В пр. ПДВ, нал. ср. изм.",       // 10
			"Сверх. лим, нал. ср. изм.",       // 11
			"В пр. ПДВ, нет ср. изм.",       // 12
			"Сверх. лим, нет ср. изм.",       // 13
			"Сумма",   // 14
	};

	/**
	 * Tooltips in column-index order; 15 entries.
	 */
	private static final String [] COLUMN_POLLS_HITS = {
		"Код загрязняющего вещества",              // 0
		"Номер из справочника нормативов", // 1
		"Наименование источника выброса",           // 2
		"Фактический выброс загрязняющего вещества, т",    // 3
		"Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",       // 4
		"Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",       // 5
		"Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)",       // 6
		"Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)",       // 7
		"Норматив платы за выбросы, руб/т",     // 8
		"Коэффициент индексации",     // 9
		"Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",       // 10
		"Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",       // 11
		"Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)",       // 12
		"Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)",       // 13
		"Сумма платы всего, руб."};   // 14

/**
 * Таблица выбросов 
 */
private class PollTableModel extends AbstractSortedModel<PaymentPollutant> {
	/**
	 * The rows are the current payment's pollutant list. Display depends on the payment's measure
	 * flag and the cached norms.
	 */
	private static final long serialVersionUID = 1L;

	PollTableModel() {
	}

	@Override
	public int getColumnCount() {
		return COLUMNS_POLL_COUNT;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<PaymentPollutant> getList() {
		// The cast narrows the wildcard list from getPollutantList; the result is null when no
		// payment is loaded.
		return (List<PaymentPollutant>)getPollutantList();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Values of 0 show as blank cells. The measure flag decides which of the two column pairs
		// is filled; for example, with measure on and PDV 1.5, column 4 shows 1.5 and column 6 is
		// blank.
		PaymentPollutant poll = getList().get( rowIndex );
		if ( poll != null )
			switch ( columnIndex ) {
			case COLUMN_POLL_CODE:
				return poll.getCode();
			case COLUMN_POLL_NORM_NUM:
				return poll.getNumber() > 0 ? poll.getNumber() : null;
			case COLUMN_POLL_NAME:
				return poll.getNameAny();
			case COLUMN_POLL_FACT:
				return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;
			case COLUMN_POLL_PDV:
				return currentPayment.isMeasure() && poll.getEmissionPdv() > 0  ? poll.getEmissionPdv() : null;
			case COLUMN_POLL_OVER:
				return currentPayment.isMeasure() && poll.getEmissionOverLim() > 0 ? poll.getEmissionOverLim() : null;
			case COLUMN_POLL_PDV_NM:
				return !currentPayment.isMeasure() && poll.getEmissionPdv() > 0  ? poll.getEmissionPdv() : null;
			case COLUMN_POLL_OVER_NM:
				return !currentPayment.isMeasure() && poll.getEmissionOverLim() > 0 ? poll.getEmissionOverLim() : null;
			case COLUMN_POLL_NORMPDV: {
					// Norm lookup by code and directory number. A pollutant without a norm shows a
					// blank rate.
					PaymentNormPollutant norm = getPollNorms().get( new NormPollKey(poll.getCode(), poll.getNumber()) );
					return norm != null ? norm.getPdv() : null;
				}
			case COLUMN_POLL_KF:
				return poll.getIndexKf();
			case COLUMN_POLL_SUM_PDV:
				return currentPayment.isMeasure() && poll.getSumPdv() > 0 ? poll.getSumPdv() : null;
			case COLUMN_POLL_SUM_OVER:
				return currentPayment.isMeasure() && poll.getSumOverLim() > 0 ? poll.getSumOverLim() : null;
			case COLUMN_POLL_SUM_PDV_NM:
				return !currentPayment.isMeasure() && poll.getSumPdv() > 0 ? poll.getSumPdv() : null;
			case COLUMN_POLL_SUM_OVER_NM:
				return !currentPayment.isMeasure() && poll.getSumOverLim() > 0 ? poll.getSumOverLim() : null;
			case COLUMN_POLL_SUM:
				return poll.getSumAll();
		}
		return null;
	}


	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Integer for code and number, String for the name, and Double for every other column,
		// matching the boxed values from getValueAt so sorting and rendering treat them as
		// numbers.
		switch ( columnIndex ) {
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
	public boolean isCellEditable( int rowIndex, int columnIndex) {
		// Every cell reports non-editable, which is also why prepareRenderer paints all
		// low-numbered columns gray.
		return false;
	}	
	
	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex) {
		PaymentPollutant poll = getList().get( rowIndex );
		// Only the factual emission column stores a value, and null stores 0. Any column still
		// triggers the row recalculation.
		switch ( columnIndex ) {
		case COLUMN_POLL_FACT:
			poll.setEmissionFact(aValue != null ? (Double)aValue : 0);
			break;
		}
		// The row is recalculated with its norm and the factor's Fes, then the payment is marked
		// dirty and the fields are refreshed.
		poll.recalc( getPollNorms().get( new NormPollKey(poll.getCode(), poll.getNumber()) ),
				currentPayment.getFactor().getFes() );
		getCurrentPayment().setDirty();
		getPollTable().repaint();
		updateFields();
	}
}


/**
 * Returns only the selected source when one was given, otherwise every source of every inventory
 * in order. A DAO failure is printed and yields an empty list.
 */
public List<EmissionSource> getSourceList() {
	List<EmissionSource> result = new ArrayList<EmissionSource>();
	if ( selectES != null ) {
		result.add(selectES);
	}
	else {
		try {
			List<FlambeauInventory> invList = getInventoryList();
			for ( FlambeauInventory inv : invList ) {
				result.addAll(inv.getSources());
			}
			return result;
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	return result;
}
	
}
