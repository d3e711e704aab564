/*
 * Builds and drives a tabbed Swing editor for one nature user record, covering general data,
 * payment details, registration data, officials, regions, attributes and notes. Every constructor
 * ends in init, which groups the controller's attribute list, builds all components in
 * initComponents, loads the record through setNatureUser and then sets editability from whether a
 * controller is present. updateFields copies the record into the fields. Edits are held in panel
 * state: the three-slot address array, the classifier code strings, and the working officials and
 * regions lists. apply writes all of this back to a new or existing record, and the controller
 * then validates it and inserts or updates it. Button clicks go through the single actionPerformed
 * method, which opens the classifier, address, code and registration dialogs.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.Region;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okato;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Oktmo;
import weldalin.common.qualifiers.Okved;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ClassifierDlg;
import weldalin.common.view.OktmoNClassifierPane;
import weldalin.common.view.RegionsTablePanel;
import weldalin.common.view.SimpleClassifierPane;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NuAttr;
import weldalin.ecosafe.regions.client.view.AddressDialog;
import and.swing.JTableExt;
import and.swing.LimitLengthField;
import and.swing.NumericField;
import and.swing.TextField;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import weldalin.common.ConstTab;
import and.swing.NumericFieldListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JScrollPane;
import and.dbcomp.dao.DaoException;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import weldalin.common.qualifiers.OktmoN;
import weldalin.common.view.OkatoClassifierPane;
import java.awt.event.ActionEvent;
import javax.swing.JToolBar;
import weldalin.common.INatureUser;
import weldalin.common.IOfficial;
import weldalin.common.view.SelectListDlg;
import and.swing.ComboBoxCellEditor;
import java.awt.Component;
import java.util.Collection;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import weldalin.common.BaseNatureUser;
import weldalin.common.UserException;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.Legend;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.ecosafe.natureuser.LegendPanel;
import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import weldalin.common.view.Utils;
import weldalin.jdbreport.JDBReport;
import and.util.Utilities;
import java.net.URL;
import java.util.HashMap;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель редактирования реквизитов НП
 *
 */
@SuppressWarnings("serial")
public class NuDataPanel extends JPanel implements ActionListener {

	/**
	 * Action commands for the education attribute buttons; createExtAttrPanel sets the same texts
	 * as literals and actionPerformed compares them as literals too.
	 */
	private static final String SELECT_EDU_ATTR = "select_edu_attr";
	private static final String DELETE_EDU_ATTR = "delete_edu_attr";
	/**
	 * Tool tip texts for the classifier and address lookup buttons; initComponents writes the same
	 * texts as literals on the buttons it creates.
	 */
	private static final String SELECT_OKATO = "Выбор ОКАТО";
	private static final String SELECT_OKTMO = "Выбор ОКТМО";
	private static final String SELECT_ADDRESS = "Выбор адреса";

	/**
	 * EREP_DLL names the module passed to showDll. The NUMBER_ and CANCEL_ texts equal the action
	 * commands that createReg2Panel sets on the registration buttons and that actionPerformed
	 * tests, both written there as literals.
	 */
	private static final String EREP_DLL = "erep";
	private static final String CANCEL_545 = "cancel_545";
	private static final String NUMBER_545 = "number_545";
	private static final String CANCEL_867 = "cancel_867";
	private static final String NUMBER_867 = "number_867";
	private static final String CANCEL_553 = "cancel_553";
	private static final String NUMBER_553 = "number_553";

	/**
	 * String.format pattern that prints a Date as two-digit day, two-digit month and four-digit
	 * year separated by dots; the same pattern appears as a literal wherever dates are shown in
	 * this class.
	 */
	private static final String DATE_FORMAT = "%1$td.%1$tm.%1$tY";
	/**
	 * Shared parser for typed dates, used by formatDate and formatDateNoCheckInterval; it is the
	 * short style of the Russian locale.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, new java.util.Locale("ru")); // the fields show dd.MM.yyyy

	/**
	 * Tab selectors accepted by setPos. Values 1 to 6 pick one tab each and CatEdit opens the
	 * attribute tab with one named group expanded; any other number leaves the selection as it is.
	 */
	public static final int MainPanel = 1;
	public static final int PaymentPanel = 2;
	public static final int RegPanel = 3;
	public static final int ManagmentPanel = 4;
	public static final int RegionPanel = 5;
	public static final int AttrPanel = 6;
	public static final int CatEdit = 61;

	/**
	 * Table of officials. Its model reads officialsList directly, so replacing or changing that
	 * list is followed by a revalidate of this table.
	 */
	private JTableExt officialTable;
	private static final long serialVersionUID = 1L;

	/**
	 * Foreground that mark gives to fields and labels named by markField.
	 */
	private static final Color markColor = Color.RED;

	private NatureUserController controller;

	/**
	 * Record being edited. apply replaces it with a fresh BaseNatureUser for a new record, and
	 * changeCode replaces it with the record reloaded under a new code.
	 */
	private NatureUser natureUser;
	/**
	 * True only while the panel edits an unsaved record and a controller is present; set by
	 * setNatureUser and cleared after a successful insert or update in apply.
	 */
	private boolean isnew;

	/**
	 * Task parameters given at construction. Their year decides which activity classifier rows
	 * initComponents builds, and updateRegFields falls back to them when there is no task shell.
	 */
	private TaskParams params;

	private TableModel officialModel;

	/**
	 * Set by setEditable; the officials and attribute table models and deleteOfficial consult it
	 * through isEditable.
	 */
	private boolean editable;

	private RegionsTablePanel regionsPanel;
	private RegionController regionController;
	/**
	 * Classifier codes last loaded from the record or accepted through setOk29, setOkved, setOkfs
	 * and setOkopf. The focus listeners compare the typed text with these so that an unchanged
	 * code is not looked up again.
	 */
	protected String ok29;
	protected String okved;
	private String okfs;
	private String okopf;

	/**
	 * Working copies of the record's officials, built by initOfficialList and copied back to the
	 * record in apply; table edits and deletions change only these copies until then.
	 */
	private ArrayList<Official> officialsList;

	private AddressDialog addressDialog;
	/**
	 * Three address slots, 0 legal, 1 postal and 2 actual, matching the dialog titles in
	 * showAddress. The address text fields, the OKATO and OKTMO fields and the address dialog all
	 * write into these entries, and apply stores all three on the record.
	 */
	private Address[] address = new Address[3];

	/**
	 * Id of the owning record, set by setOwner or setOwnerId; apply gives it to a newly created
	 * record.
	 */
	private String ownerId;
	private JButton okfsButton;
	private JButton okopfButton;
	private JButton okvedButton;
	private JButton ok29Button;

	/**
	 * Classifier panes and their dialogs are built on first use by the select methods and then
	 * kept, so a later opening reuses the same pane with a new preselection.
	 */
	private SimpleClassifierPane<Okfs> okfsPane;
	private SimpleClassifierPane<Okopf> okopfPane;
	private SimpleClassifierPane<Okved> okvedPane;
	private SimpleClassifierPane<Ok29> ok29Pane;
	private SimpleClassifierPane<Okato> okatoPane;
	private SimpleClassifierPane<Oktmo> oktmoPane;

	private ClassifierDlg okopfDlg;
	private ClassifierDlg okvedDlg;
	private ClassifierDlg ok29Dlg;
	private ClassifierDlg okfsDlg;
	private ClassifierDlg oktmoDlg;
	private JPanel attrPanel;

	private JPanel nAttrPanel;
	private TableModel attrTableModel;
	/**
	 * Selectable attributes grouped by group number, filled by init. attrSize is the largest group
	 * number found there, which is also the row count of AttrTableModel and the minimum length of
	 * the attributes array.
	 */
	private Map<Integer, List<NuAttr>> attrList;
	private int attrSize = 0;
	private JPanel regPanel;
	private JTextField seriesRegField;
	private JTextField numberRegField;
	private JTextField numberAirField;
	private JTextField numberGUIVField;
	private JTextField numberLimitField;
	private JTextField numberReg867Field;
	private JTextField numberReg545Field;
	private JTextField numberReg553Field;
	private JTextField numberReg553Field1;
	private JTextField numberReg553Field2;
	private JTextField numberReg553Field3;
	private JTextField numberReg553Field4;
	private JButton numberReg867Button;
	private JButton numberReg545Button;
	private JButton numberReg553Button;
	private JButton cancelReg867Button;
	private JButton cancelReg545Button;
	private JButton cancelReg553Button;
	private JTextField dateReg867Field;
	private JTextField dateReg545Field;
	private JTextField dateReg553Field;
	private JTextField documIPField;
	private JTextField seriesIPField;
	private JTextField numberIPField;
	private JTextField registrIPField;
	private TaskShell taskShell;
	private JButton copyAddressButton;
	private JButton okatoJButton;
	private JButton oktmoJButton;
	private JButton okatoPButton;
	private JButton oktmoPButton;
	private JButton okatoFButton;
	private JButton oktmoFButton;
	private ClassifierDlg okatoDlg;
	/**
	 * Cleared when loading registration numbers fails, or through setRegistrationEdit. While
	 * false, updateRegFields skips loading and updateActions disables every registration button.
	 */
	private boolean canEditNumberReg = true;

	private JPanel descrPanel;
	private JTextComponent descrField;

	private LimitLengthField okoguField;
	private NumericField numberField;
	private JLabel dateRegLabel;
	private JLabel numberAirLabel;
	private JLabel numberGUIVLabel;
	private JLabel numberLimitLabel;
	private LimitLengthField terrField;
	private TextField closingDateField;
	private TextField createDateField;
	private JTextField legendField;
	private JButton eduAttrButton;
	private JButton delAttrButton;
	private TextField innRegField;
	private TextField seriesInnRegField;
	private TextField numberInnRegField;
	private TextField dateInnRegField;
	private NuAttrPanel nuAttrPanel;
	private TextField dateVEField;
	/**
	 * Share of state ownership as read from the record by updateFields; apply reads the text field
	 * instead of this value.
	 */
	private int dolGos;
	private JLabel licAccountLabel;
	private LimitLengthField licAccountField;
	private OktmoNClassifierPane oktmoNPane;
	private ClassifierDlg oktmoNDlg;
	private JTextField accountField;
	private JLabel accountLabel;
	private JTextField addressField;
	private JLabel addressLabel;
	private JTextField bankField;
	private JLabel bankLabel;
	private JTextField bikField;
	private JLabel bikLabel;
	private JTextField codeField;
	private JLabel codeLabel;
	private JTextField corAccField;
	private JLabel corAccLabel;
	private JTextField fullNameField;
	private JLabel fullNameLabel;
	private JTextField innField;
	private JLabel innLabel;
	private JPanel jPanel1;
	private JPanel addressPanel;
	private JPanel topPanel;
	private JTextField kppField;
	private JLabel kppLabel;
	private JPanel mainPanel;
	private JPanel managamentPanel;
	private JTextField nameField;
	private JLabel nameLabel;
	private JTabbedPane nuTabbedPane;
	private JTextField ogrnField;
	private JLabel ogrnLabel;
	private JTextField okatoField;
	private JTextField okatoField2;
	private JTextField okatoField3;
	private JTextField oktmoField;
	private JTextField oktmoField2;
	private JTextField oktmoField3;
	private JLabel okatoLabel;
	private JLabel okatoLabel2;
	private JLabel okatoLabel3;
	private JLabel oktmoLabel;
	private JLabel oktmoLabel2;
	private JLabel oktmoLabel3;
	private JTextField okfsField;
	private JLabel okfsLabel;
	private JTextField okfsNameField;
	private JTextField okopfField;
	private JLabel okopfLabel;
	private JTextField okopfNameField;
	private JLabel dolGosLabel;
	private JTextField dolGosField;
	private JTextField okpoField;
	private JLabel okpoLabel;
	private JTextField okvedField;
	private JLabel okvedLabel;
	private JTextField okvedNameField;
	private JTextField ok29Field;
	private JLabel ok29Label;
	private JTextField ok29NameField;
	private JPanel paymentPanel;
	private JTextField postAddressField;
	private JLabel postAddressLabel;
    /**
     * Regions of the record, rebuilt by initRegionList. It stays null when there is no region
     * controller, because initRegionList then returns before creating it.
     */
    private List<Region> regionsList;

	// Column indexes of the officials table
	private static final int COLUMN_CODE = 0;
	private static final int COLUMN_OFFICE = 1;
	private static final int COLUMN_NAME = 2;
	private static final int COLUMN_PHONE = 3;
	private static final int COLUMN_FAX = 4;
	private static final int COLUMN_EMAIL = 5;
	private static final int COLUMN_COUNT = 6;

    /**
     * Builds the panel for the record the controller returns for the given code, with no task
     * shell and no task parameters. The controller is used before delegation, so it must not be
     * null here.
     */
    public NuDataPanel(NatureUserController controller, String nuCode,
                       RegionController regionController) {
        this(controller, controller.findNatureUser(nuCode), regionController, null);
    }

    /**
     * Takes the controller, region controller and task parameters from the shell. The shell is
     * stored first so that code reached from init, such as updateRegFields and getTaskParams
     * there, can read it.
     */
    public NuDataPanel(TaskShell taskShell, NatureUser natureUser) {
        setTaskShell(taskShell);
        init(taskShell.getNatureUserController(), natureUser,
             taskShell.getRegionController(), taskShell.getTaskParams());
    }

    /**
     * General form every other constructor leads to; a null controller makes the panel read-only
     * and a null region controller drops the address lookups and the Regions tab.
     */
    public NuDataPanel(NatureUserController controller, NatureUser natureUser,
                       RegionController regionController, TaskParams taskParams) {
        init(controller, natureUser, regionController, taskParams);
    }

    /**
     * Read-only panel: with no controller, most lookup buttons and the Attributes tab are not
     * created and init ends with setEditable(false).
     */
    public NuDataPanel(NatureUser natureUser, RegionController regionController) {
        this(null, natureUser, regionController, null);
    }

    /**
     * Read-only panel with neither controller nor region controller, so there are no lookup or
     * address buttons and no Regions or Attributes tabs.
     */
    public NuDataPanel(NatureUser natureUser) {
        this(null, natureUser, null, null);
    }

	/**
	 * Order matters. The attribute groups must exist before setNatureUser, since arrangeAttributes
	 * reads attrList. The components must exist before setNatureUser fills them. setEditable runs
	 * last so it can reach every field. If getAttributeList throws, the exception is printed and
	 * attrList stays null, which later skips attribute arrangement; without a controller attrList
	 * is never built at all.
	 */
	private void init(NatureUserController controller, NatureUser natureUser,
                      RegionController regionController, TaskParams params) {
        setController(controller);
        this.regionController = regionController;
        this.params = params;
        this.natureUser = natureUser;
        if (controller != null) {
            try {
                List<NuAttr> list = controller.getAttributeList();
                attrList = new TreeMap<>();
                for (NuAttr attr: list) {
                    // TreeMap keeps the groups in ascending order. A list is created the first
                    // time a group number appears, and attrSize keeps the largest group seen. For
                    // example, attributes in groups 1, 3 and 3 give two lists, for keys 1 and 3,
                    // and attrSize 3.
                    List<NuAttr> l = attrList.get(attr.getGroup());
                    if (l == null) {
                        l = new ArrayList<>();
                        attrList.put(attr.getGroup(), l);
                        attrSize = Math.max(attrSize, attr.getGroup());
                    }
                    l.add(attr);
                }
            } catch (WeldalinException e) {
                e.printStackTrace();
            }
       }
       // Components come before setNatureUser, because that method writes into fields such as
       // createDateField and calls officialTable.revalidate.
       initComponents();
       setNatureUser(natureUser);
       // Edit mode follows only whether a controller is present; a panel built without one stays
       // read-only unless setEditable is called later.
       setEditable(controller != null);
	}

	/**
	 * Common look for the lookup buttons: select icon and etched border. The button is enabled
	 * only when a controller is present, although most callers create such buttons only when it
	 * is.
	 */
	private JButton createButton() {
		JButton button = new JButton();
        button.setIcon(EcoResources.getSelectRefIcon());
        button.setBorder(BorderFactory.createEtchedBorder());
        button.setEnabled(getController() != null);
        return button;
	}

	/**
	 * Created on the first call. The listener loads the description lazily, the first time and
	 * every later time the Notes tab becomes the selected tab, through updateDescrField.
	 */
	public JTabbedPane getNuTabbedPane() {
        if (nuTabbedPane == null) {
            nuTabbedPane = new JTabbedPane();
            nuTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (descrPanel != null && nuTabbedPane.getSelectedComponent() == descrPanel) {
                        updateDescrField();
                    }
                }
            });
        }
        return nuTabbedPane;
    }


    /**
     * Widths for the six officials columns, handed to JTableExt.setColumnWidths unchanged,
     * including the -1 entries for the first three columns.
     */
    private static final int[] COLUMN_WIDTHS = {-1, -1, -1, 60, 60, 60};

    private JTextField emplCountField;
    private JTextField emplCountFField;
    private JLabel factAddressLabel;
    private JButton editCodeButton;
    private JButton address3Button;
    private JButton address2Button;
    private JButton addressButton;

    /**
     * Builds the main tab in two passes over one GridBagLayout. The first pass places every label
     * in column 0 by advancing gridy. The second places the fields from column 1 on, using the row
     * counter n. The label pass leaves one free row after the legal and postal address labels and
     * two after the actual address label; those rows take the OKATO and OKTMO fields and the staff
     * counts that the field pass adds. Lookup buttons need a controller, address buttons need a
     * region controller.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        // consts supplies the two year thresholds compared with params.getYear() for the activity
        // classifier rows.
        ConstTab consts = new ConstTab();
        Insets labelIns = new Insets(2, 6, 2, 2);
        Insets fieldIns = new Insets(2, 2, 2, 4);
        // A value of -1 passed to getBag keeps the GridBagConstraints default, here the default
        // fill for labels.
        int labelFill = -1;
        int labelAnchor = GridBagConstraints.WEST;
        int fieldFill = GridBagConstraints.HORIZONTAL;
        int fieldAnchor = GridBagConstraints.NORTHWEST;

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        jPanel1 = new JPanel();
        GridBagLayout gbag = new GridBagLayout();
        // Minimum widths for nine columns. Column 0 holds labels, columns 1 to 6 the fields,
        // column 4 the narrow OKATO lookup button, and columns 7 and 8 the lookup and copy buttons
        // at 22 pixels each.
        gbag.columnWidths = new int[]{80, 80, 80, 80, 22, 80, 160, 22, 22};
        jPanel1.setLayout(gbag);

        managamentPanel = new JPanel();
        managamentPanel.setLayout(new BorderLayout());

        //Верхняя панель, расположенная над вкладками
        topPanel = new JPanel();

        //Заполнение основной вкладки (только левая часть)
        nameLabel = new JLabel("Краткое наименование");
        // Column 0, row 0; gridwidth and gridheight of -1 keep their defaults. The same
        // constraints object is reused below with only gridy changed.
        GridBagConstraints gridBagConstraints = getBag(0, 0, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(nameLabel, gridBagConstraints);

        fullNameLabel = new JLabel("Полное наименование");
        gridBagConstraints.gridy++;
        jPanel1.add(fullNameLabel, gridBagConstraints);

        gridBagConstraints.gridy++;
        jPanel1.add(new JLabel("<html>Производственная<br>территория (ОНВ)</html>"), gridBagConstraints);

        gridBagConstraints.gridy++;
        jPanel1.add(new JLabel("<html>Дата ввода объекта в эксплуатацию</html>"), gridBagConstraints);

        // Rows shift with the year. The ОКВЭД row is added when there are no params or when
        // params.getYear() is at or below ConstTab integer 90. The ОКВЭД 2 row is added only when
        // params exist and the year is at or above integer 91. If both conditions hold, two label
        // rows are taken, but the field side below puts both codes on the same row n, so the
        // labels and fields go out of line.
        if (params == null || params.getYear() <= consts.getInteger(90)) {
            okvedLabel = new JLabel("ОКВЭД");
            gridBagConstraints.gridy++;
            jPanel1.add(okvedLabel, gridBagConstraints);
        }

        if (params != null && params.getYear() >= consts.getInteger(91)) {
            ok29Label = new JLabel("ОКВЭД 2 (ОК 029-2014)");
            gridBagConstraints.gridy++;
            jPanel1.add(ok29Label, gridBagConstraints);
        }

        okfsLabel = new JLabel("ОКФС");
        gridBagConstraints.gridy++;
        jPanel1.add(okfsLabel, gridBagConstraints);

        okopfLabel = new JLabel("ОКОПФ");
        gridBagConstraints.gridy++;
        jPanel1.add(okopfLabel, gridBagConstraints);

        dolGosLabel = new JLabel("Доля государственной собственности");
        gridBagConstraints.gridy++;
        jPanel1.add(dolGosLabel, gridBagConstraints);

        addressLabel = new JLabel("Юридический адрес");
        gridBagConstraints.gridy++;
        jPanel1.add(addressLabel, gridBagConstraints);

        postAddressLabel = new JLabel("Почтовый адрес");
        // Advancing by two leaves the row under the legal address free for its OKATO and OKTMO
        // fields.
        gridBagConstraints.gridy += 2;
        jPanel1.add(postAddressLabel, gridBagConstraints);

        factAddressLabel = new JLabel("Фактический адрес");
        // Advancing by two again leaves the row under the postal address for its OKATO and OKTMO
        // fields.
        gridBagConstraints.gridy += 2;
        jPanel1.add(factAddressLabel, gridBagConstraints);

        // Advancing by three skips the OKATO and OKTMO row under the actual address and the row
        // taken by the staff count panel.
        gridBagConstraints.gridy += 3;
        jPanel1.add(new JLabel("ОКОГУ"), gridBagConstraints);
        gridBagConstraints.gridy ++;

        jPanel1.add(new JLabel("Номер объекта"), gridBagConstraints);

        // n counts field rows. The name field takes row 0, so n starts at 1 for the next row.
        int n = 1;
        // The name field spans eight columns. The same constraints object is then reused with only
        // gridy changed, so full name and territory also span eight columns, until gridwidth drops
        // to 1 for the commissioning date.
        gridBagConstraints = getBag(1, 0, 8, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getNameField(), gridBagConstraints);
        gridBagConstraints.gridy = n++;
        jPanel1.add(getFullNameField(), gridBagConstraints);
        gridBagConstraints.gridy = n++;
        jPanel1.add(getTerrField(), gridBagConstraints);
        gridBagConstraints.gridy = n++;
        gridBagConstraints.gridwidth = 1;
        jPanel1.add(getDateVEField(), gridBagConstraints);

        //Правая часть
        if (params == null || params.getYear() <= consts.getInteger(90)) {
            // The activity code sits in column 1, its name in columns 2 to 6 with all horizontal
            // weight, and the lookup button in column 7, matching the layout of the other
            // classifier rows.
            gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            jPanel1.add(getOkvedField(), gridBagConstraints);

            gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
            gridBagConstraints.weightx = 1.0;
            jPanel1.add(getOkvedNameField(), gridBagConstraints);
            if (getController() != null) {
                gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
                okvedButton = createButton();
                okvedButton.addActionListener(this);
                jPanel1.add(okvedButton, gridBagConstraints);
            }
        }
        if (params != null && params.getYear() >= consts.getInteger(91)) {
            gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            jPanel1.add(getOk29Field(), gridBagConstraints);

            gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
            gridBagConstraints.gridwidth = 5;
            gridBagConstraints.weightx = 1.0;
            jPanel1.add(getOk29NameField(), gridBagConstraints);
            if (getController() != null) {
                gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
                ok29Button = createButton();
                ok29Button.addActionListener(this);
                jPanel1.add(ok29Button, gridBagConstraints);
            }
        }
        // With the date on row 3, n is now 4, the activity row. From here each block advances n by
        // one: ОКФС on 5, ОКОПФ on 6, state share on 7, legal address on 8 and its OKATO and OKTMO
        // on 9.
        n ++;
        gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOkfsField(), gridBagConstraints);

        gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkfsNameField(), gridBagConstraints);
        if (getController() != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okfsButton = createButton();
            okfsButton.addActionListener(this);
            jPanel1.add(okfsButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOkopfField(), gridBagConstraints);

        gridBagConstraints = getBag(2, n, 5, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkopfNameField(), gridBagConstraints);
        if (getController() != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okopfButton = createButton();
            okopfButton.addActionListener(this);
            jPanel1.add(okopfButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getDolGosField(), gridBagConstraints);

        n ++;
        // The address spans columns 1 to 6 so that its lookup button fits in column 7 and the copy
        // button in column 8.
        gridBagConstraints = getBag(1, n, 6, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getAddressField(), gridBagConstraints);
        // Address lookups and the copy button exist only with a region controller, since the
        // address dialog is built on it; without one the addresses are typed as plain text.
        if (regionController != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            addressButton = createButton();
            addressButton.setToolTipText("Выбор адреса");
            addressButton.addActionListener(this);
            jPanel1.add(addressButton, gridBagConstraints);

            gridBagConstraints = getBag(8, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            copyAddressButton = new JButton();
            copyAddressButton.setToolTipText("Копировать юридический адрес в другие адреса");
            copyAddressButton.setIcon(EcoResources.getInstance().getIcon("data_copy.png"));
            copyAddressButton.setBorder(BorderFactory.createEtchedBorder());
            copyAddressButton.setEnabled(getController() != null);
            copyAddressButton.addActionListener(this);
            jPanel1.add(copyAddressButton, gridBagConstraints);
        }

        n ++;
        // OKATO and OKTMO rows place their first label in the field column 1, indenting them under
        // the address. OKATO spans columns 2 and 3 with its lookup in column 4, and the OKTMO
        // label, field and lookup use columns 5, 6 and 7.
        okatoLabel = new JLabel("ОКАТО");
        gridBagConstraints = getBag(1, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(okatoLabel, gridBagConstraints);

        gridBagConstraints = getBag(2, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkatoField(), gridBagConstraints);

        if (getController() != null) {
            gridBagConstraints = getBag(4, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okatoJButton = createButton();
            okatoJButton.setToolTipText("Выбор ОКАТО");
            okatoJButton.addActionListener(this);
            jPanel1.add(okatoJButton, gridBagConstraints);
        }

        oktmoLabel = new JLabel("ОКТМО");
        gridBagConstraints = getBag(5, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(oktmoLabel, gridBagConstraints);

        gridBagConstraints = getBag(6, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOktmoField(), gridBagConstraints);

        // this.controller and getController() read the same field, so this guard and the
        // getController() guards agree.
        if (this.controller != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            oktmoJButton = createButton();
            oktmoJButton.setToolTipText("Выбор ОКТМО");
            oktmoJButton.addActionListener(this);
            jPanel1.add(oktmoJButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, 6, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getPostAddressField(), gridBagConstraints);
        if (regionController != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            address2Button = createButton();
            address2Button.addActionListener(this);
            address2Button.setToolTipText("Выбор адреса");
            jPanel1.add(address2Button, gridBagConstraints);
        }

        n ++;
        okatoLabel2 = new JLabel("ОКАТО");
        gridBagConstraints = getBag(1, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(okatoLabel2, gridBagConstraints);

        gridBagConstraints = getBag(2, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkatoField2(), gridBagConstraints);

        if (getController() != null) {
            gridBagConstraints = getBag(4, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okatoPButton = createButton();
            okatoPButton.setToolTipText("Выбор ОКАТО");
            okatoPButton.addActionListener(this);
            jPanel1.add(okatoPButton, gridBagConstraints);
        }

        oktmoLabel2 = new JLabel("ОКТМО");
        gridBagConstraints = getBag(5, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(oktmoLabel2, gridBagConstraints);

        gridBagConstraints = getBag(6, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOktmoField2(), gridBagConstraints);

        if (this.controller != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            oktmoPButton = createButton();
            oktmoPButton.setToolTipText("Выбор ОКТМО");
            oktmoPButton.addActionListener(this);
            jPanel1.add(oktmoPButton, gridBagConstraints);
        }

        n ++;
        gridBagConstraints = getBag(1, n, 6, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getFactAddressField(), gridBagConstraints);
        if (regionController != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            address3Button = createButton();
            address3Button.addActionListener(this);
            address3Button.setToolTipText("Выбор адреса");
            jPanel1.add(address3Button, gridBagConstraints);
        }

        n ++;
        okatoLabel3 = new JLabel("ОКАТО");
        gridBagConstraints = getBag(1, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(okatoLabel3, gridBagConstraints);

        gridBagConstraints = getBag(2, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(getOkatoField3(), gridBagConstraints);
        if (getController() != null) {
            gridBagConstraints = getBag(4, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            okatoFButton = createButton();
            okatoFButton.setToolTipText("Выбор ОКАТО");
            okatoFButton.addActionListener(this);
            jPanel1.add(okatoFButton, gridBagConstraints);
        }

        oktmoLabel3 = new JLabel("ОКТМО");
        gridBagConstraints = getBag(5, n, -1, -1, labelFill, labelAnchor, labelIns);
        jPanel1.add(oktmoLabel3, gridBagConstraints);

        gridBagConstraints = getBag(6, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOktmoField3(), gridBagConstraints);

        if (this.controller != null) {
            gridBagConstraints = getBag(7, n, -1, -1, fieldFill, fieldAnchor, fieldIns);
            oktmoFButton = createButton();
            oktmoFButton.setToolTipText("Выбор ОКТМО");
            oktmoFButton.addActionListener(this);
            jPanel1.add(oktmoFButton, gridBagConstraints);
        }
        //Число работников
        GridBagLayout gbag2 = new GridBagLayout();
        gbag2.columnWidths = new int[] {0, 60, 0, 60};
        JPanel empl = new JPanel(gbag2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        JLabel jLabel = new JLabel("Численность сотрудников: штатная");
        empl.add(jLabel, gridBagConstraints);

        emplCountField = new TextField();
        // Both count fields get the same key filter; apply parses their text as int and stores 0
        // for empty or unparsable text.
        emplCountField.addKeyListener(new NumericFieldListener(1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        empl.add(emplCountField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jLabel = new JLabel("фактическая");
        jLabel.setFont(getFont());
        empl.add(jLabel, gridBagConstraints);

        emplCountFField = new TextField();
        emplCountFField.addKeyListener(new NumericFieldListener(1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.weighty = 0.1;
        empl.add(emplCountFField, gridBagConstraints);

        n ++;
        // Fill -1 keeps the nested panel at its preferred size; zero insets let its own insets
        // line up with the main grid.
        gridBagConstraints = getBag(0, n, 7, -1, -1, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0));
        jPanel1.add(empl, gridBagConstraints);

        n ++;
        gridBagConstraints = getBag(1, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getOkoguField(), gridBagConstraints);

        n ++;
        gridBagConstraints = getBag(1, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        jPanel1.add(getNumberField(), gridBagConstraints);

        // Empty label with vertical weight on the last row takes the spare height, which keeps the
        // rows above packed at the top of the tab.
        n ++;
        gridBagConstraints = getBag(0, n, 2, -1, fieldFill, fieldAnchor, fieldIns);
        gridBagConstraints.weighty = 0.1;
        jLabel = new JLabel();
        jPanel1.add(jLabel, gridBagConstraints);

        mainPanel.add(jPanel1, BorderLayout.CENTER);
        //Завершение построения основной вкладки

        //Заполнение верхней панели
        topPanel.setLayout(new GridBagLayout());
        topPanel.setPreferredSize(new Dimension(100, 32));
        codeLabel = new JLabel("Код");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(codeLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getCodeField(), gridBagConstraints);

        editCodeButton = new JButton();
        editCodeButton.setIcon(EcoResources.getInstance().getIcon("code_edit.png"));
        editCodeButton.setToolTipText("Изменение кода предприятия");
        editCodeButton.setBorder(BorderFactory.createEtchedBorder());
        editCodeButton.addActionListener(this);
        // isNew() is still false here because setNatureUser runs after initComponents;
        // setNatureUser then sets the button's final visibility from the real state.
        editCodeButton.setVisible(!isNew() && getController() != null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 2);
        topPanel.add(editCodeButton, gridBagConstraints);

        innLabel = new JLabel("ИНН");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(innLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 58;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getInnField(), gridBagConstraints);

        okpoLabel = new JLabel("ОКПО");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(okpoLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 45;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getOkpoField(), gridBagConstraints);

        ogrnLabel = new JLabel("ОГРН");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 6, 2, 2);
        topPanel.add(ogrnLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 70;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        topPanel.add(getOgrnField(), gridBagConstraints);

        mainPanel.add(topPanel, BorderLayout.NORTH);
        //Завершение построения верхней панели
        //Построение вкладок
        getNuTabbedPane().addTab("Общие сведения", mainPanel);
        getNuTabbedPane().addTab("Платежные реквизиты", getPaymentPanel());
        getNuTabbedPane().addTab("Сведения о регистрации", getRegPanel());
        getNuTabbedPane().addTab("Должностные лица", managamentPanel);

        // The add and delete buttons for officials are offered only with a controller; without one
        // the officials table is display only.
        if (getController() != null) { //Кнопки работы с должностными лицами
            managamentPanel.add(createOfficialToolBar(), BorderLayout.NORTH);
        }
        JScrollPane officialsScrollPane = new JScrollPane();
        managamentPanel.add(officialsScrollPane, BorderLayout.CENTER);
        // The model reads officialsList directly, and cell editing is governed by
        // OfficialModel.isCellEditable together with the edit mode.
        officialTable = new JTableExt();
        officialTable.setColumnSelectionAllowed(true);
        officialTable.setRowSelectionAllowed(true);
        officialsScrollPane.setViewportView(officialTable);
        officialTable.setModel(getOfficialModel());
        officialTable.setNotEditedColor(managamentPanel.getBackground());
        officialTable.setColumnWidths(COLUMN_WIDTHS);
        
        //вкладка Регионы
        if (regionController != null) {
            getNuTabbedPane().addTab("Регионы", getRegionsPanel());
        }
        
        //вкладка Атрибуты
        if (getController() != null) {
            getNuTabbedPane().addTab("Атрибуты", getNuAttrPanel());
        }
        
        //вкладка Примечания
        getNuTabbedPane().addTab("Примечания", getDescrPanel());
        
        //Панель вкладок занимает всю панель
        add(getNuTabbedPane(), BorderLayout.CENTER);

    }

	private JTextField factAddressField;

	private JWindow toolTipWindow;

	/**
	 * Created on first use. updateFields writes the number through setValue or clears the text,
	 * and apply reads it back through getValue.
	 */
	private JTextField getNumberField() {
		if (numberField == null) {
			numberField = new NumericField(7, 2);
		}
		return numberField;
	}

	/**
	 * At most ten characters, with a key filter; apply stores the text as is.
	 */
	private JTextField getOkoguField() {
		if (okoguField == null) {
			okoguField = new LimitLengthField(10);
			okoguField.addKeyListener(new NumericFieldListener(4));
		}
		return okoguField;
	}

	/**
	 * Every document change, whether insert, remove or attribute change, pushes the whole text
	 * into address slot 2 through changeAddressField. setText calls from updateAddressFields fire
	 * the same events, so they write the shown text back into the slot.
	 */
	private JTextField getFactAddressField() {
		if (factAddressField == null) {
			factAddressField = new LimitLengthField(250);
			factAddressField.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							changeAddressField(2, factAddressField);
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							changeAddressField(2, factAddressField);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							changeAddressField(2, factAddressField);
						}
					});
		}
		return factAddressField;
	}

	/**
	 * OKATO text reaches slot 0 on key release, not on document change, so setText from
	 * updateAddressFields or from a lookup does not update the slot by itself. After a lookup,
	 * actionPerformed calls changeOkatoField explicitly for that reason.
	 */
	private JTextField getOkatoField() {
		if (okatoField == null) {
			okatoField = new LimitLengthField(11);
			okatoField.addKeyListener(new NumericFieldListener(4));
			okatoField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOkatoField(0,
							(JTextField) e.getSource());
				}
			});
		}
		return okatoField;
	}

	/**
	 * Same behaviour as getOkatoField for the postal address, writing into slot 1 on key release.
	 */
	private JTextField getOkatoField2() {
		if (okatoField2 == null) {
			okatoField2 = new LimitLengthField(11);
			okatoField2.addKeyListener(new NumericFieldListener(4));
			okatoField2.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOkatoField(1,
							(JTextField) e.getSource());
				}
			});
		}
		return okatoField2;
	}

	/**
	 * Same behaviour as getOkatoField for the actual address, writing into slot 2 on key release.
	 */
	private JTextField getOkatoField3() {
		if (okatoField3 == null) {
			okatoField3 = new LimitLengthField(11);
			okatoField3.addKeyListener(new NumericFieldListener(4));
			okatoField3.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOkatoField(2,
							(JTextField) e.getSource());
				}
			});
		}
		return okatoField3;
	}

	/**
	 * Same document-driven tracking as getFactAddressField, for the postal address in slot 1.
	 */
	private JTextField getPostAddressField() {
		if (postAddressField == null) {
			postAddressField = new LimitLengthField(250);
			postAddressField.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							changeAddressField(1, postAddressField);
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							changeAddressField(1, postAddressField);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							changeAddressField(1, postAddressField);
						}
					});
		}
		return postAddressField;
	}

	/**
	 * OKTMO text reaches slot 0 only on key release; after a lookup, actionPerformed calls
	 * changeOktmoField itself.
	 */
	private JTextField getOktmoField() {
		if (oktmoField == null) {
			oktmoField = new LimitLengthField(11);
			oktmoField.addKeyListener(new NumericFieldListener(4));
			oktmoField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOktmoField(0,
							(JTextField) e.getSource());
				}
			});
		}
		return oktmoField;
	}

	/**
	 * Same as getOktmoField for the postal address, slot 1.
	 */
	private JTextField getOktmoField2() {
		if (oktmoField2 == null) {
			oktmoField2 = new LimitLengthField(11);
			oktmoField2.addKeyListener(new NumericFieldListener(4));
			oktmoField2.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOktmoField(1,
							(JTextField) e.getSource());
				}
			});
		}
		return oktmoField2;
	}

	/**
	 * Same as getOktmoField for the actual address, slot 2.
	 */
	private JTextField getOktmoField3() {
		if (oktmoField3 == null) {
			oktmoField3 = new LimitLengthField(11);
			oktmoField3.addKeyListener(new NumericFieldListener(4));
			oktmoField3.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					changeOktmoField(2,
							(JTextField) e.getSource());
				}
			});
		}
		return oktmoField3;
	}

	/**
	 * Same document-driven tracking as getFactAddressField, for the legal address in slot 0.
	 */
	private JTextField getAddressField() {
		if (addressField == null) {
			addressField = new LimitLengthField(250);
			addressField.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							changeAddressField(0, addressField);
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							changeAddressField(0, addressField);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							changeAddressField(0, addressField);
						}
					});
		}
		return addressField;
	}

	/**
	 * Plain text field. apply parses it with formatDateNoCheckInterval, so unlike the other dates
	 * it takes years outside the 1980 to 2050 range.
	 */
	private JTextField getDateVEField() {
		if (dateVEField == null) {
			dateVEField = new TextField();
		}
		return dateVEField;
	}

	private JTextField getDolGosField() {
		if (dolGosField == null) {
			// At most three characters. The focus check below rewrites a number outside the range,
			// so a typed 150 becomes 100 when focus leaves the field.
			dolGosField = new LimitLengthField(3);
			dolGosField.addKeyListener(new NumericFieldListener(1));
			// clamp the percentage to 0..100
			dolGosField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = dolGosField.getText();
					int v = Integer.parseInt(s);
					if (v < 0) {
						dolGosField.setText("0");
					}
					if (v > 100) {
						dolGosField.setText("100");
					}
				}
			});
		}
		return dolGosField;
	}

	private JTextField getOkopfNameField() {
		if (okopfNameField == null) {
			okopfNameField = new TextField();
			okopfNameField.setEditable(false);
		}
		return okopfNameField;
	}

	/**
	 * On focus loss, a code that differs from the one last set goes through setOkopf, which
	 * updates the stored code and looks up the name; without a controller nothing happens and the
	 * text is only read by apply.
	 */
	private JTextField getOkopfField() {
		if (okopfField == null) {
			okopfField = new LimitLengthField(5);
			okopfField.addKeyListener(new NumericFieldListener(4));
			okopfField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = okopfField.getText();
					if (getController() != null && !s.equals(okopf)) {
						setOkopf(s);
					}
				}
			});
		}
		return okopfField;
	}

	private JTextField getOkfsNameField() {
		if (okfsNameField == null) {
			okfsNameField = new TextField();
			okfsNameField.setEditable(false);
		}
		return okfsNameField;
	}

	/**
	 * Same focus handling as the ОКОПФ field, with a two-character limit; the name lookup in
	 * setOkfs parses the code as a short.
	 */
	private JTextField getOkfsField() {
		if (okfsField == null) {
			okfsField = new LimitLengthField(2);
			okfsField.addKeyListener(new NumericFieldListener(4));
			okfsField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = okfsField.getText();
					if (getController() != null && !s.equals(okfs)) {
						setOkfs(s);
					}
				}
			});

		}
		return okfsField;
	}

	private JTextField getOk29NameField() {
		if (ok29NameField == null) {
			ok29NameField = new TextField();
			ok29NameField.setEditable(false);
		}
		return ok29NameField;
	}

	/**
	 * Same focus handling for the ОКВЭД 2 code, up to fifteen characters; the code is looked up as
	 * a string.
	 */
	private JTextField getOk29Field() {
		if (ok29Field == null) {
			ok29Field = new LimitLengthField(15);
			ok29Field.addKeyListener(new NumericFieldListener(3));
			ok29Field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = ok29Field.getText();
					if (getController() != null && !s.equals(ok29)) {
						setOk29(s);
					}
				}
			});
		}
		return ok29Field;
	}

	private JTextField getOkvedNameField() {
		if (okvedNameField == null) {
			okvedNameField = new TextField();
			okvedNameField.setEditable(false);
		}
		return okvedNameField;
	}

	/**
	 * Same focus handling for the ОКВЭД code, up to eight characters, looked up as a string.
	 */
	private JTextField getOkvedField() {
		if (okvedField == null) {
			okvedField = new LimitLengthField(8);
			okvedField.addKeyListener(new NumericFieldListener(3));
			okvedField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					String s = okvedField.getText();
					if (getController() != null && !s.equals(okved)) {
						setOkved(s);
					}
				}
			});
		}
		return okvedField;
	}

	/**
	 * Free text up to 250 characters; updateFields fills it from the territory and apply writes it
	 * back.
	 */
	private JTextField getTerrField() {
		if (terrField == null) {
			terrField = new LimitLengthField(250);
			terrField.setToolTipText("Наименование отдельной производственной территории (ОНВ)");
		}
		return terrField;
	}

	private JTextField getFullNameField() {
		if (fullNameField == null) {
			fullNameField = new LimitLengthField(500);
		}
		return fullNameField;
	}

	private JTextField getNameField() {
		if (nameField == null) {
			nameField = new LimitLengthField(60);
		}
		return nameField;
	}

	// a value of -1 (or null insets) keeps the GridBagConstraints default
	private GridBagConstraints getBag(int gridx, int gridy, int gridwidth,
			int gridheight, int fill, int anchor, Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		if (gridx != -1) {
			c.gridx = gridx;
		}
		if (gridy != -1) {
			c.gridy = gridy;
		}
		if (gridwidth != -1) {
			c.gridwidth = gridwidth;
		}
		if (gridheight != -1) {
			c.gridheight = gridheight;
		}
		if (fill != -1) {
			c.fill = fill;
		}
		if (anchor != -1) {
			c.anchor = anchor;
		}
		if (insets != null) {
			c.insets = insets;
		}
		return c;
	}

	private JTextField getInnField() {
		if (innField == null) {
			innField = new LimitLengthField(12);
			innField.addKeyListener(new NumericFieldListener(4));
		}
		return innField;
	}

	private JTextField getOkpoField() {
		if (okpoField == null) {
			okpoField = new LimitLengthField(10);
			okpoField.addKeyListener(new NumericFieldListener(4));
		}
		return okpoField;
	}

	private JTextField getOgrnField() {
		if (ogrnField == null) {
			ogrnField = new LimitLengthField(15);
			ogrnField.addKeyListener(new NumericFieldListener(4));
		}
		return ogrnField;
	}

	/**
	 * Starts read-only and without a popup menu. setNatureUser and setEditable open it only for a
	 * new record, so an existing record's code changes only through the edit-code dialog.
	 */
	private JTextField getCodeField() {
		if (codeField == null) {
			codeField = new LimitLengthField(20);
			codeField.setComponentPopupMenu(null);
			codeField.setEditable(false);
			codeField.setMinimumSize(new Dimension(100, 17));
			codeField.addKeyListener(new NumericFieldListener(4));
			// for a new nature user, flag a zero or already existing code
			codeField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (isNew()) {
						String code = codeField.getText().trim();
						// A non-empty code made only of zeros and spaces is flagged first. Only
						// then is the controller asked whether the code is taken, a check that
						// runs on every key release of a non-empty code. Otherwise the tip is
						// hidden and the colour is reset to the one the ИНН field uses.
						if (code.length() > 0 && isZero(code)) {
							codeField.setForeground(Color.red);
							showToolTip(codeField,
									"Неверный код");
						} else if (code.length() > 0 && getController().existsNatureUser(code)) {
							codeField.setForeground(Color.red);
							showToolTip(
									codeField,
									"Не уникален код предприятия");
						} else {
							hideToolTip();
							codeField.setForeground(getInnField()
									.getForeground());
						}
					}
				}
			});
		}
		return codeField;
	}

	/**
	 * Built on first call. If the constructor throws, the exception is printed, nuAttrPanel stays
	 * null and null is returned, so the next call tries again.
	 */
	private JPanel getNuAttrPanel() {
		if (nuAttrPanel == null) {
			try {
				nuAttrPanel = new NuAttrPanel(this, 6);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		return nuAttrPanel;
	}

	/**
	 * A null description on the record means it has not been fetched yet. After a successful fetch
	 * the record holds the text and later calls do nothing. A DaoException leaves the description
	 * unset, so the next selection of the tab tries again.
	 */
	protected void updateDescrField() {
		if (getController() != null && getNatureUser() != null
				&& getNatureUser().getDescription() == null) {
			try {
				getNatureUser().setDescription(
						getController().getDescription(
								getNatureUser().getId()));
				getDescrField().setText(getNatureUser().getDescription());
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}

	// true if the code consists only of spaces and zeros
	protected boolean isZero(String code) {
		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) != ' ' && code.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}

	// shows a tool tip window just below the field, unless one is already shown
	private void showToolTip(JTextField field, String string) {
		Color bg = SystemColor.info;
		// While a tip window exists, later calls return at once, so the text shown does not change
		// until hideToolTip has run.
		if (toolTipWindow == null) {
			toolTipWindow = new JWindow(SwingUtilities.getWindowAncestor(this));
			toolTipWindow.setLayout(new BorderLayout());
			toolTipWindow.setAlwaysOnTop(true);
			toolTipWindow.setBackground(bg);
			JLabel label = new JLabel(string);
			label.setFont(field.getFont());
			label.setForeground(field.getForeground());
			label.setBackground(bg);
			label.setBorder(BorderFactory.createLineBorder(bg.darker()));
			label.setOpaque(true);
			toolTipWindow.add(label, BorderLayout.CENTER);
			// The point is the field's bottom-left corner converted to screen coordinates, so the
			// tip appears directly under the field; the window is owned by the panel's enclosing
			// window.
			Point pt = new Point(0, field.getHeight());
			SwingUtilities.convertPointToScreen(pt, field);
			toolTipWindow.setLocation(pt.x, pt.y);
			toolTipWindow.pack();
			toolTipWindow.setVisible(true);
		}
	}

	/**
	 * The field is cleared before the window is disposed, so the next showToolTip builds a new
	 * window with its own text.
	 */
	protected void hideToolTip() {
		if (toolTipWindow != null) {
			JWindow w = toolTipWindow;
			toolTipWindow = null;
			w.setVisible(false);
			w.dispose();
		}
	}

	/**
	 * Renames the record through the controller and then reloads it under the new code. The
	 * reloaded object replaces natureUser before apply copies the field values onto it.
	 */
	private void changeCode() throws WeldalinException {
		String oldCode = natureUser.getId();
		String newCode = getCodeField().getText().trim();

		getController().changeCode(oldCode, newCode);
		natureUser = getController().findNatureUser(newCode);
	}

	/**
	 * Opens the code dialog, owned by the enclosing Frame or otherwise cast to Dialog. On OK only
	 * the code field changes; the rename itself happens in apply, when the field text differs from
	 * the record id.
	 */
	protected void editCode() {
		EditCodeDlg dlg = null;
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Frame) {
			dlg = new EditCodeDlg((Frame) w, getController(), natureUser);
		} else {
			dlg = new EditCodeDlg((Dialog) w, getController(), natureUser);
		}
		dlg.setVisible(true);
		if (dlg.isOk()) {
			getCodeField().setText(dlg.getNewCode());
		}
	}

	/**
	 * id 0, 1 and 2 select the legal, postal and actual slot. The dialog is created once, owned by
	 * the enclosing Frame, Dialog or no window, and reused with a new title and address each time.
	 * On OK the slot takes the dialog's address and its three fields are refreshed. The wait
	 * cursor is reset in finally even if the dialog throws.
	 */
	protected void showAddress(int id) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (addressDialog == null) {
				Window owner = SwingUtilities.getWindowAncestor(this);
				if (owner instanceof Frame) {
					addressDialog = new AddressDialog((Frame) owner,
							getRegionController(), null);
				} else if (owner instanceof Dialog) {
					addressDialog = new AddressDialog((Dialog) owner,
							getRegionController(), null);
				} else {
					addressDialog = new AddressDialog((Dialog) null,
							getRegionController(), (Address) null);
				}
			}
			switch (id) {
			case 0:
				addressDialog.setTitle("Юридический адрес");
				break;
			case 1:
				addressDialog.setTitle("Почтовый адрес");
				break;
			case 2:
				addressDialog.setTitle("Фактический адрес");
				break;
			default:
				break;
			}
			// The slot may be null for an address never entered; the dialog receives it as it is.
			addressDialog.setAddress(address[id]);
			addressDialog.setVisible(true);
			if (addressDialog.isOk()) {
				address[id] = addressDialog.getAddress();

				// Writing the address text fires its document listener, which copies the same text
				// back into the new slot. The OKATO and OKTMO fields do not react to setText, but
				// the slot already holds the dialog's values.
				switch (id) {
				case 0:
					updateAddressFields(0, this.getAddressField(), okatoField,
							oktmoField);
					break;
				case 1:
					updateAddressFields(1, this.getPostAddressField(),
							this.getOkatoField2(), oktmoField2);
					break;
				case 2:
					updateAddressFields(2, this.getFactAddressField(),
							okatoField3, oktmoField3);
					break;
				default:
					break;
				}
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// copies the legal address into the postal and actual addresses
	private void copyAddress() {
		// Each target gets its own clone, so later edits to one slot leave the others alone. With
		// no legal address both targets are cleared. The postal and actual fields are then
		// refreshed from the new slots.
		if (address[0] != null) {
			address[1] = address[0].clone();
			address[2] = address[0].clone();
		} else {
			address[1] = null;
			address[2] = null;
		}

		updateAddressFields(1, this.getPostAddressField(),
				this.getOkatoField2(), oktmoField2);
		updateAddressFields(2, this.getFactAddressField(),
				okatoField3, oktmoField3);
	}
	
	/**
	 * Shared two-column code and name layout for the simple classifier pickers; subclasses only
	 * supply getValueAt. The code column is 100 wide, and the -1 for the name column is passed to
	 * the base pane as is.
	 */
	private abstract static class BaseClassifierPane<E> extends SimpleClassifierPane<E> {

		private static final long serialVersionUID = 1L;

		public BaseClassifierPane(List<E> list, String title, E selected) {
			super(list, title, selected);
		}

		@Override
		protected void initialize() {
			super.initialize();
			setSize(800, 600);
		}

		@Override
		protected int getColumnCount() {
			return 2;
		}

		@Override
		protected String getColumnName(int column) {
			if (column==0) return "Код";
			return "Наименование";
		}

		@Override
		protected int[] getColumnWidths() {
			return new int[] {100, -1};
		}
		
	}
		
	/**
	 * Builds pane and dialog on first use, owned by the enclosing Dialog or otherwise the Frame.
	 * The current code, parsed as a short, preselects a row; an unparsable or unknown code only
	 * prints the exception, and nothing is preselected. On OK with a selected row the code goes
	 * through setOkfs; cancelling leaves the code as it was.
	 */
	private void selectOkfs() {
		if (okfsPane == null) {
			okfsPane = new BaseClassifierPane<Okfs>(getController().getOkfsList(), "Формы собственности", null) {
				private static final long serialVersionUID = 1L;
				protected Object getValueAt(Okfs e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			okfsDlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				okfsDlg = new ClassifierDlg((Dialog)w, okfsPane);
			} else {
				okfsDlg = new ClassifierDlg((Frame)w, okfsPane);
			}
		}
		Okfs okfsObject = null;
		if (okfs != null) {
			try {
				okfsObject = getController().getOkfs(Short.parseShort(okfs));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		okfsPane.setSelectedObject(okfsObject);
		okfsDlg.setVisible(true);
		if (okfsDlg.isOk()) {
			// OK with no row selected leaves the code unchanged, the same as cancelling.
			if (okfsPane.getSelectedObject() != null) {
				setOkfs(String.valueOf(okfsPane.getSelectedObject().getCode()));
			}
		}
	}

	/**
	 * Same flow as selectOkfs, with the current code parsed as an int for the preselection.
	 */
	private void selectOkopf() {
		if (okopfPane == null) {
			okopfPane = new BaseClassifierPane<Okopf>(getController().getOkopfList(), "Организационно-правовая форма", null) {
				
				private static final long serialVersionUID = 1L;

				protected Object getValueAt(Okopf e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			okopfDlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				okopfDlg = new ClassifierDlg((Dialog)w, okopfPane);
			} else {
				okopfDlg = new ClassifierDlg((Frame)w, okopfPane);
			}
		}
		Okopf okopfObject = null;
		if (okopf != null) {
			try {
				okopfObject = getController().getOkopf(Integer.parseInt(okopf));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		okopfPane.setSelectedObject(okopfObject);
		okopfDlg.setVisible(true);
		if (okopfDlg.isOk()) {
			if (okopfPane.getSelectedObject() != null) {
				setOkopf(String.valueOf(okopfPane.getSelectedObject().getCode()));
			}
		}		
	}

	/**
	 * Returns the chosen OKATO code, or null when the dialog is cancelled or nothing is selected;
	 * the callers in actionPerformed then leave the field alone. The given code is looked up
	 * through the OKATO controller to preselect its row. The wait cursor covers the whole call and
	 * is reset in finally.
	 */
	private String selectOkato(String okato) {
		waitCursor();
		try {
			if (okatoPane == null) {
				okatoPane = new OkatoClassifierPane(getController().getOkatoController()) {
					
					private static final long serialVersionUID = 1L;

					// Column 0 shows the OKATO code, column 1 the OKTMO linked to it, and any
					// other column the name.
					protected Object getValueAt(Okato e, int column) {
						if (column == 0) return e.getCode();
						if (column == 1) return e.getOKTMO();
						return e.getName();
					}
				};
				okatoDlg = null;
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w instanceof Dialog) {
					okatoDlg = new ClassifierDlg((Dialog)w, okatoPane);
				} else {
					okatoDlg = new ClassifierDlg((Frame)w, okatoPane);
				}
			}
			Okato okatoObject = null;
			if (okato != null) {
				try {
					okatoObject = getController().getOkatoController().find(okato);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			okatoPane.setSelectedObject(okatoObject);
			okatoDlg.setVisible(true);
			if (okatoDlg.isOk()) {
				if (okatoPane.getSelectedObject() != null) {
					return okatoPane.getSelectedObject().getCode();
				}
			}
			return null;		
		} finally {
			restoreCursor();
		}
	}

	/**
	 * Returns the code chosen in the OKTMO picker, or null when the dialog is cancelled or nothing
	 * is selected. Pane and dialog are built once and reused, and the wait cursor is reset in
	 * finally.
	 */
	private String selectOktmoN(String oktmo) {
		waitCursor();
		try {
			if (oktmoNPane == null) {
				oktmoNPane = new OktmoNClassifierPane(1) {
					
					private static final long serialVersionUID = 1L;

					protected Object getValueAt(Oktmo e, int column) {
						if (column == 0) return e.getCode();
						return e.getName();
					}
				};
				oktmoNDlg = null;
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w instanceof Dialog) {
					oktmoNDlg = new ClassifierDlg((Dialog)w, oktmoNPane);
				} else {
					oktmoNDlg = new ClassifierDlg((Frame)w, oktmoNPane);
				}
			}
			OktmoN oktmoObject = null;
			oktmoNDlg.setVisible(true);
			if (oktmoNDlg.isOk()) {
				if (oktmoNPane.getSelectedObject() != null) {
					return oktmoNPane.getSelectedObject().getCode();
				}
			}
			return null;		
		} finally {
			restoreCursor();
		}
	}

	/**
	 * Cursor helpers used in pairs around the OKATO and OKTMO pickers, with restoreCursor in a
	 * finally block.
	 */
	private void waitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	private void restoreCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	
	/**
	 * Same flow as selectOkfs, but the code is looked up as a string, so no number parsing is
	 * involved in the preselection.
	 */
	private void selectOk29() {
		if (ok29Pane == null) {
			ok29Pane = new BaseClassifierPane<Ok29>(getController().getOk29List(), "Вид деятельности", null) {
				private static final long serialVersionUID = 1L;

				protected Object getValueAt(Ok29 e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			ok29Dlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				ok29Dlg = new ClassifierDlg((Dialog)w, ok29Pane);
			} else {
				ok29Dlg = new ClassifierDlg((Frame)w, ok29Pane);
			}
		}
		Ok29 ok29Object = null;
		if (ok29 != null) {
			try {
				ok29Object = getController().getOk29(ok29);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ok29Pane.setSelectedObject(ok29Object);
		ok29Dlg.setVisible(true);
		if (ok29Dlg.isOk()) {
			if (ok29Pane.getSelectedObject() != null) {
				setOk29(ok29Pane.getSelectedObject().getCode());
			}
		}
	}

	/**
	 * Same flow as selectOk29, for the ОКВЭД classifier and setOkved.
	 */
	private void selectOkved() {
		if (okvedPane == null) {
			okvedPane = new BaseClassifierPane<Okved>(getController().getOkvedList(), "Вид деятельности", null) {
				private static final long serialVersionUID = 1L;

				protected Object getValueAt(Okved e, int column) {
					if (column == 0) return e.getCode();
					return e.getName();
				}
			};
			okvedDlg = null;
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				okvedDlg = new ClassifierDlg((Dialog)w, okvedPane);
			} else {
				okvedDlg = new ClassifierDlg((Frame)w, okvedPane);
			}
		}
		Okved okvedObject = null;
		if (okved != null) {
			try {
				okvedObject = getController().getOkved(okved);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		okvedPane.setSelectedObject(okvedObject);
		okvedDlg.setVisible(true);
		if (okvedDlg.isOk()) {
			if (okvedPane.getSelectedObject() != null) {
				setOkved(okvedPane.getSelectedObject().getCode());
			}
		}
	}	

	/**
	 * Non-floating bar with an add and a delete button calling addOfficial and deleteOfficial;
	 * initComponents adds it only when a controller is present.
	 */
	private JToolBar createOfficialToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		JButton btn = new JButton();
		btn.setBorder(BorderFactory.createEtchedBorder());
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addOfficial();
			}
		});
		btn.setToolTipText("Добавить должностное лицо");
		btn.setIcon(EcoResources.getInstance().getIcon("add_item.gif"));		
		toolBar.add(btn);

		btn = new JButton();
		btn.setBorder(BorderFactory.createEtchedBorder());
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteOfficial();
			}
		});
		btn.setToolTipText("Удалить должностное лицо");
		btn.setIcon(EcoResources.getInstance().getIcon("delete_item.gif"));		
		toolBar.add(btn);
		
		return toolBar;
	}

	private JTextField dateRegField;

	/**
	 * Stacks four bordered sections in rows 0 to 3. The last one takes all spare space through its
	 * weights, which keeps the sections above at their preferred height at the top of the tab.
	 */
	private JPanel getRegPanel() {
		if (regPanel == null) {
			regPanel = new JPanel();
			regPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints c;
			c = new GridBagConstraints();
			c.insets = new Insets(2, 4, 0, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			regPanel.add(createReg1Panel(), c);
			
			c = new GridBagConstraints();
			c.insets = new Insets(2, 4, 0, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 1;
			regPanel.add(createRegInnPanel(), c);
			
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 2;
			c.insets = new Insets(2, 4, 0, 4);
			regPanel.add(createReg2Panel(), c);
			
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 3;
			c.insets = new Insets(2, 4, 0, 4);
			c.weightx = 1;
			c.weighty = 1;
			regPanel.add(createReg3Panel(), c);
		}
		return regPanel;
	}
		
	/**
	 * Certificate section: registration date, form series and number and closing date on the first
	 * row, and the date the record was created in the program on the second. All are plain text;
	 * apply parses the three dates with formatDate.
	 */
	private JPanel createReg1Panel() {
		JPanel panel = new JPanel();
		GridBagLayout g = new GridBagLayout();
		g.columnWidths = new int[] {100, 80, 60, 60, 40, 100, 100, 80};
		panel.setLayout(g);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Свидетельство о государственной регистрации"));
		
		GridBagConstraints c;

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 2);
		dateRegLabel = new JLabel("Дата регистрации");
		panel.add(dateRegLabel, c);	
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		dateRegField = new TextField();
		panel.add(dateRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 2;
		panel.add(new JLabel("Бланк: серия"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.insets = new Insets(2, 2, 2, 2);
		seriesRegField = new TextField();
		panel.add(seriesRegField, c);
				
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 4;
		panel.add(new JLabel("номер"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 5;
		c.insets = new Insets(2, 2, 2, 2);
		numberRegField = new TextField();
		panel.add(numberRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 6;
		panel.add(new JLabel("Дата закрытия"), c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 7;
		c.insets = new Insets(2, 2, 2, 2);
		closingDateField = new TextField();
		panel.add(closingDateField, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 1;
		panel.add(new JLabel("Дата регистрации в программе"), c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		c.gridx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		createDateField = new TextField();
		panel.add(createDateField, c);

		// Empty label with weights on row 1 absorbs the spare width and height, keeping the fields
		// at the top left.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 1;
		c.gridwidth = 6;
		c.weightx = 0.1;
		c.weighty = 0.1;
		panel.add(new JLabel(), c);
		
		return panel;
	}
	
	/**
	 * The ИНН field here is read-only and is set only when a record is loaded, so typing in the
	 * top ИНН field does not change it until the next load. Series, number and date are edited
	 * here, and apply parses the date with formatDate.
	 */
	private JPanel createRegInnPanel() {
		JPanel panel = new JPanel();
		GridBagLayout g = new GridBagLayout();
		g.columnWidths = new int[] {40, 140, 60, 60, 40, 100, 100, 80};
		panel.setLayout(g);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "ИНН"));
		
		GridBagConstraints c;

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 2);
		panel.add(new JLabel("ИНН"), c);	
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		innRegField = new TextField();
		innRegField.setEditable(false);
		panel.add(innRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 2;
		panel.add(new JLabel("Бланк: серия"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.insets = new Insets(2, 2, 2, 2);
		seriesInnRegField = new TextField();
		panel.add(seriesInnRegField, c);
				
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 4;
		panel.add(new JLabel("номер"), c);
		

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 5;
		c.insets = new Insets(2, 2, 2, 2);
		numberInnRegField = new TextField();
		panel.add(numberInnRegField, c);

		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 6;
		panel.add(new JLabel("Дата постановки на учет"), c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 7;
		c.insets = new Insets(2, 2, 2, 2);
		dateInnRegField = new TextField();
		panel.add(dateInnRegField, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 0;
		c.gridwidth = 6;
		c.weightx = 0.1;
		c.weighty = 0.1;
		panel.add(new JLabel(), c);
		
		return panel;
	}
    
    /**
     * Three plain number fields are always present. The 867, 545 and 553 rows are added only with
     * a controller, because updateRegFields fills them from the controller's getRegNumbers. The
     * 867 and 545 numbers and dates are read-only, changed only through the registration module or
     * the cancel buttons; those buttons start hidden and setEditable shows them.
     */
    private JPanel createReg2Panel() {
        JPanel reg2DataPanel = new JPanel();
        GridBagLayout fl =  new GridBagLayout();
        fl.columnWidths = new int[] {200, 80, 210, 50, 40, 80};
        reg2DataPanel.setLayout(fl);
        reg2DataPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Номера государственного учета"));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 0, 4);        
        numberAirLabel = new JLabel("<html>Индивидуальный составной<br>код-идентификатор (ИСКИ)</html>");
        reg2DataPanel.add(numberAirLabel, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 0, 4);        
        c.gridx = 1;
        numberAirField = new LimitLengthField(17);
        numberAirField.setToolTipText("Индивидуальный составной код-идентификатор (ИСКИ)");
        reg2DataPanel.add(numberAirField, c);
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 0, 4);        
        c.weightx = 0.1;
        c.gridx = 3;
        reg2DataPanel.add(new JLabel(), c);
        
        
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 0, 4);        
        c.gridy = 1;
        numberGUIVLabel = new JLabel("использования вод (ГУИВ)");
        reg2DataPanel.add(numberGUIVLabel, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;        
        c.insets = new Insets(2, 4, 0, 4);        
        c.gridx = 1;
        c.gridy = 1;
        numberGUIVField = new TextField();
        reg2DataPanel.add(numberGUIVField, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 0, 4);        
        c.weightx = 0.1;
        c.gridx = 2;
        c.gridy = 1;
        reg2DataPanel.add(new JLabel(), c);
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);        
        c.gridy = 2;
        numberLimitLabel = new JLabel("объектов размещения отходов");
        reg2DataPanel.add(numberLimitLabel, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;        
        c.insets = new Insets(2, 4, 2, 4);        
        c.gridx = 1;
        c.gridy = 2;
        numberLimitField = new TextField();
        reg2DataPanel.add(numberLimitField, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 2, 4);        
        c.weightx = 0.1;
        c.gridx = 2;
        c.gridy = 2;
        reg2DataPanel.add(new JLabel(), c);

        // With no controller, none of the registration-number fields or buttons below are created.
        if(getController() != null) {
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridy = 3;
            reg2DataPanel.add(new JLabel("<html>Регистрационный номер объекта<br>негативного воздействия по приказу №867</html>"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 1;
            c.gridwidth = 2;
            c.gridy = 3;
            numberReg867Field = new TextField();
            numberReg867Field.setEditable(false);
            reg2DataPanel.add(numberReg867Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 3;
            c.gridy = 3;
            // Each registration row keeps its register and cancel buttons in a non-floating
            // toolbar in column 3.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            numberReg867Button = new JButton();
            // Hidden until setEditable shows it in edit mode; updateActions decides whether it is
            // enabled.
            numberReg867Button.setVisible(false);
            numberReg867Button.setActionCommand("number_867");
            numberReg867Button.addActionListener(this);
            numberReg867Button.setIcon(EcoResources.getInstance().getIcon("select_value.png"));
            numberReg867Button.setToolTipText("Регистрация");
            toolBar.add(numberReg867Button);
            cancelReg867Button = new JButton();
            cancelReg867Button.setVisible(false);
            cancelReg867Button.setActionCommand("cancel_867");
            cancelReg867Button.addActionListener(this);
            cancelReg867Button.setIcon(EcoResources.getInstance().getIcon("undo.png"));
            cancelReg867Button.setToolTipText("Отмена регистрации");
            toolBar.add(cancelReg867Button);
            reg2DataPanel.add(toolBar, c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 8, 0, 2);
            c.gridx = 4;
            c.gridy = 3;
            reg2DataPanel.add(new JLabel("Дата"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 5;
            c.gridy = 3;
            dateReg867Field = new TextField();
            dateReg867Field.setEditable(false);
            reg2DataPanel.add(dateReg867Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 3;
            c.weightx = 1;
            reg2DataPanel.add(new JLabel(), c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridy = 4;
            reg2DataPanel.add(new JLabel("<html>Регистрационный номер плательщика за<br>негативное воздействие по приказу №545</html>"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 1;
            c.gridy = 4;
            c.gridwidth = 2;
            numberReg545Field = new TextField();
            numberReg545Field.setEditable(false);
            reg2DataPanel.add(numberReg545Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 3;
            c.gridy = 4;
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            numberReg545Button = new JButton();
            numberReg545Button.setVisible(false);
            numberReg545Button.setActionCommand("number_545");
            numberReg545Button.addActionListener(this);
            numberReg545Button.setIcon(EcoResources.getInstance().getIcon("select_value.png"));
            numberReg545Button.setToolTipText("Регистрация");
            toolBar.add(numberReg545Button);
            cancelReg545Button = new JButton();
            cancelReg545Button.setVisible(false);
            cancelReg545Button.setActionCommand("cancel_545");
            cancelReg545Button.addActionListener(this);
            cancelReg545Button.setIcon(EcoResources.getInstance().getIcon("undo.png"));
            cancelReg545Button.setToolTipText("Отмена регистрации");
            toolBar.add(cancelReg545Button);
            reg2DataPanel.add(toolBar, c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 8, 0, 2);
            c.gridx = 4;
            c.gridy = 4;
            reg2DataPanel.add(new JLabel("Дата"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 5;
            c.gridy = 4;
            dateReg545Field = new TextField();
            dateReg545Field.setEditable(false);
            reg2DataPanel.add(dateReg545Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 4;
            c.weightx = 1;
            reg2DataPanel.add(new JLabel(), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 4;
            c.weightx = 1;
            c.weighty = 1;
            reg2DataPanel.add(new JLabel(), c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridy = 5;
            reg2DataPanel.add(new JLabel("<html>Регистрационный номер объекта негативного<br>воздействие(ОНВ) по Приказу МПР №553</html>"), c);

            // Номер по приказу 553 вводится четырьмя группами через дефис
            GridBagLayout fl1 = new GridBagLayout();
            fl1.columnWidths = new int[]{40, 20, 80, 20, 80, 20, 20};
            JPanel number = new JPanel();
            number.setLayout(fl1);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 0;
            c.gridwidth = 1;
            // The parts allow 2, 4, 6 and 1 characters. apply passes the four texts to
            // setNumberReg553 separately, and updateRegFields fills them from positions 4 to 7 of
            // the registration array.
            numberReg553Field1 = new LimitLengthField(2);
            number.add(numberReg553Field1, c);
            c.gridx = 1;
            number.add(new JLabel("-"), c);
            c.gridx = 2;
            numberReg553Field2 = new LimitLengthField(4);
            number.add(numberReg553Field2, c);
            c.gridx = 3;
            number.add(new JLabel("-"), c);
            c.gridx = 4;
            numberReg553Field3 = new LimitLengthField(6);
            number.add(numberReg553Field3, c);
            c.gridx = 5;
            number.add(new JLabel("-"), c);
            c.gridx = 6;
            numberReg553Field4 = new LimitLengthField(1);
            number.add(numberReg553Field4, c);

            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 1);
            c.gridx = 1;
            c.gridy = 5;
            c.gridwidth = 2;
            reg2DataPanel.add(number, c);


            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 8, 0, 2);
            c.gridx = 4;
            c.gridy = 5;
            reg2DataPanel.add(new JLabel("Дата"), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 5;
            c.gridy = 5;
            // Unlike the 867 and 545 dates, this date stays editable; apply parses it with
            // formatDate.
            dateReg553Field = new TextField();
            reg2DataPanel.add(dateReg553Field, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 5;
            c.weightx = 1;
            reg2DataPanel.add(new JLabel(), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(2, 4, 0, 4);
            c.gridx = 6;
            c.gridy = 5;
            c.weightx = 1;
            c.weighty = 1;
            reg2DataPanel.add(new JLabel(), c);
        }
        return reg2DataPanel;
    }
	private JTableExt attrTable;

	/**
	 * Refills the combo for each edit with the attributes of the group matching the row, preceded
	 * by a null entry so the choice can be cleared. If the row has no group list, the combo is
	 * left empty.
	 */
	private class NuAttrListEditor extends ComboBoxCellEditor {
		private static final long serialVersionUID = 1L;

		protected NuAttrListEditor() {
			super(false);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// With no attribute groups loaded, the combo keeps whatever items it already had.
			if (attrList != null) {
				JComboBox comboBox = (JComboBox) getComponent();
				comboBox.removeAllItems();
				// attribute choices are keyed by 1-based row number
				List<NuAttr> list = attrList.get(row + 1);
				if (list != null) {
					comboBox.addItem(null);
					for (NuAttr el : list) {
						comboBox.addItem(el);
					}
				}
			}
			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}
	}

	/**
	 * Панель "Данные о регистрации ИП".
	 * 
	 * @return панель.
	 */

	private JPanel createReg3Panel() {
		// Document, series and number on the first row; issuing authority and date as free text
		// across the second row, which takes the spare space.
		JPanel panel3 = new JPanel();
		GridBagLayout gblPanel3 = new GridBagLayout();
		gblPanel3.columnWidths = new int[] { 100, 100, 40, 60, 40, 80 };

		panel3.setLayout(gblPanel3);
		panel3.setBorder(BorderFactory
				.createTitledBorder(BorderFactory.createEtchedBorder(),
						"Данные о регистрации ИП"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 2, 2);
		JLabel documIPLabel = new JLabel("Документ");
		panel3.add(documIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		documIPField = new TextField();
		panel3.add(documIPField, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = 2;
		JLabel seriesIPLabel = new JLabel("Серия");
		panel3.add(seriesIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 3;
		gbc.insets = new Insets(2, 2, 2, 2);
		seriesIPField = new TextField();
		panel3.add(seriesIPField, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = 4;
		JLabel numberIPLabel = new JLabel("номер");
		panel3.add(numberIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 5;
		gbc.insets = new Insets(2, 2, 2, 2);
		numberIPField = new TextField();
		panel3.add(numberIPField, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 6;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.weightx = 0.1;
		panel3.add(new JLabel(), gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 2, 2);
		gbc.gridy = 1;
		JLabel registrIPLabel = new JLabel("Кем и когда выдан");
		panel3.add(registrIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 4);
		gbc.gridy = 1;
		gbc.gridx = 1;
		gbc.gridwidth = 6;
		gbc.weightx = 1;
		gbc.weighty = 1;
		registrIPField = new TextField();
		panel3.add(registrIPField, gbc);

		return panel3;
	}

	/**
	 * Built once. Components are placed by grid cell, not by order: row 0 holds КПП, settlement
	 * account and personal account; row 1 holds БИК and correspondent account; row 2 holds the
	 * bank, whose vertical weight keeps the rows at the top.
	 */
	private JPanel getPaymentPanel() {
		if (paymentPanel == null) {
			paymentPanel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			paymentPanel.setLayout(gbl);
			kppLabel = new JLabel();
			kppLabel.setFont(this.getFont());
			kppLabel.setText("КПП");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 6, 2, 2);
			paymentPanel.add(kppLabel, gbc);
			kppField = new LimitLengthField(9);
			kppField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 2, 2, 2);
			paymentPanel.add(kppField, gbc);
			accountLabel = new JLabel();
			accountLabel.setFont(this.getFont());
			accountLabel.setText("Рас.счет");
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 4, 2, 2);
			paymentPanel.add(accountLabel, gbc);
			accountField = new LimitLengthField(20);
			accountField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(6, 2, 2, 4);
			paymentPanel.add(accountField, gbc);
			licAccountLabel = new JLabel();
			licAccountLabel.setFont(this.getFont());
			licAccountLabel.setText("Лиц.счет");
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 4, 2, 2);
			paymentPanel.add(licAccountLabel, gbc);
			licAccountField = new LimitLengthField(20);
			licAccountField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(6, 2, 2, 4);
			paymentPanel.add(licAccountField, gbc);
			bankLabel = new JLabel();
			bankLabel.setFont(this.getFont());
			bankLabel.setText("Банк");
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weighty = 0.1;
			gbc.insets = new Insets(4, 6, 2, 2);
			paymentPanel.add(bankLabel, gbc);
			bankField = new LimitLengthField(80);
			bankField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.gridwidth = 5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weightx = 0.1;
			gbc.weighty = 0.1;
			gbc.insets = new Insets(2, 2, 2, 4);
			paymentPanel.add(bankField, gbc);
			bikLabel = new JLabel();
			bikLabel.setFont(this.getFont());
			bikLabel.setText("БИК");
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 6, 2, 2);
			paymentPanel.add(bikLabel, gbc);
			bikField = new LimitLengthField(12);
			bikField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.ipadx = 50;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 2, 2, 2);
			paymentPanel.add(bikField, gbc);
			corAccLabel = new JLabel();
			corAccLabel.setFont(this.getFont());
			corAccLabel.setText("Кор.счет");
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 4, 2, 2);
			paymentPanel.add(corAccLabel, gbc);
			corAccField = new LimitLengthField(20);
			corAccField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(2, 2, 2, 4);
			paymentPanel.add(corAccField, gbc);
		}
		return paymentPanel;
	}

	/**
	 * Appends to regionsList and pushes the list into the table. regionsList must exist, which
	 * needs a region controller.
	 */
	public void addRegion(Region region) {
		regionsList.add(region);
		updateRegionsTable();
	}

	/**
	 * Built once from regionsList, the region controller, whether the record has no child records
	 * (false with no record) and the edit mode at that moment. initComponents builds it before any
	 * record is loaded, while regionsList is still null; setNatureUser later passes the real list
	 * in through updateRegionsTable.
	 */
	private RegionsTablePanel getRegionsPanel() {
		if (regionsPanel == null) {
			regionsPanel = new RegionsTablePanel(regionsList,
					getRegionController(),
					natureUser != null ? !natureUser.isExistsChilds() : false,
					isEditable());
		}
		return regionsPanel;
	}

	/**
	 * Resolves each region code of the record to a Region. Codes that resolve to null or throw are
	 * skipped, so the list can be shorter than the code list. Without a region controller the
	 * previous list, possibly null, is kept.
	 */
	private void initRegionList() {
		if (getRegionController() == null)
			return;

		regionsList = new ArrayList<Region>();
		if (natureUser != null && natureUser.getRegionCodes() != null) {
			for (String code : natureUser.getRegionCodes()) {
				try {
					Region region = getRegionController().getRegion(code);
					if (region != null) {
						regionsList.add(region);
					}
				} catch (WeldalinException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clones each official so that table edits and deletions stay local until apply copies them
	 * back. The cast requires every IOfficial held by the record to be an Official.
	 */
	private void initOfficialList() {
		officialsList = new ArrayList<Official>();
		if (natureUser != null && natureUser.getOfficials() != null) {
			for (IOfficial o : natureUser.getOfficials()) {
				officialsList.add(((Official) o).clone());
			}
		}
	}

	private RegionController getRegionController() {
		return regionController;
	}

	private void updateRegionsTable() {
		// Until getRegionsPanel() has built regionsPanel there is no table to update; the panel
		// takes regionsList when it is built.
		if (regionsPanel != null) {
			regionsPanel.setRegions(regionsList);
		}
	}

	/**
	 * Removes the selected row from the working list after the user confirms; nothing happens when
	 * the panel is read-only or no row is selected. The table reads the list through its model, so
	 * revalidate and repaint refresh it.
	 */
	protected void deleteOfficial() {

		if (!this.isEditable())
			return;
		int row = officialTable.getSelectedRow();
		if (row >= 0) {
			if (JOptionPane.showConfirmDialog(this,
					"Удалить должностное лицо?", "Внимание",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				officialsList.remove(row);
				officialTable.revalidate();
				officialTable.repaint();
			}
		}
	}

	/**
	 * Appends new officials for the codes picked in the list dialog. A null from selectItem, when
	 * the panel has no Frame or Dialog ancestor, adds nothing, and a DaoException is shown through
	 * the task shell.
	 */
	protected void addOfficial() {

		try {
			Collection<Official> items = selectItem();
			if (items != null) {
				officialsList.addAll(items);
				officialTable.revalidate();
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		getTaskShell().showError(this, e);
	}

	/**
	 * Offers every OfficialCode except the first enum constant, and passes the codes already
	 * present as the current choice. Returns null when the panel is not inside a Frame or Dialog;
	 * otherwise it returns the dialog's selected list.
	 */
	protected List<Official.OfficialCode> selectOfficialList()
			throws DaoException {
		Collection<Official.OfficialCode> fullList = new ArrayList<Official.OfficialCode>();
		Official.OfficialCode[] officials = Official.OfficialCode.values();
		for (int i = 1; i < officials.length; ++i) {
			fullList.add(officials[i]);
		}

		SelectListDlg<Official.OfficialCode> listDlg = null;
		Window owner = SwingUtilities.getWindowAncestor(this);
		if (owner instanceof Frame) {
			listDlg = new SelectListDlg<Official.OfficialCode>((Frame) owner,
					fullList, getOfficials(), "Должностные лица");
		} else if (owner instanceof Dialog) {
			listDlg = new SelectListDlg<Official.OfficialCode>(
					(Dialog) owner, fullList, getOfficials(), "Должностные лица");
		}
		if (listDlg == null)
			return null;
		listDlg.setVisible(true);
		return listDlg.getSelectedList();
	}

	/**
	 * Codes of the current working officials, in table order, for the selection dialog.
	 */
	private List<Official.OfficialCode> getOfficials() {
		List<Official.OfficialCode> result = new ArrayList<Official.OfficialCode>();
		for (Official official : officialsList) {
			result.add(official.getOfficialCode());
		}
		return result;
	}

	/**
	 * Turns each chosen code into a new Official built from that code, for addOfficial to append;
	 * null passes through unchanged.
	 */
	protected List<Official> selectItem() throws DaoException {
		List<Official.OfficialCode> list = selectOfficialList();
		if (list != null) {
			ArrayList<Official> result = new ArrayList<Official>();
			for (Official.OfficialCode item : list) {
				result.add(new Official(item));
			}
			return result;
		}
		return null;
	}

	private TableModel getOfficialModel() {
		if (officialModel == null) {
			officialModel = new OfficialModel();
		}
		return officialModel;
	}

	/**
	 * Builds the attribute table once, with NuAttrListEditor for its NuAttr column and the legend
	 * strip from createExtAttrPanel below. attrTable exists only after this runs, which is why
	 * setNatureUser checks it for null.
	 */
	private JPanel getAttrPanel() {
		if (attrPanel == null) {
			attrPanel = new JPanel(new BorderLayout());
			attrPanel.setBorder(BorderFactory.createEtchedBorder());
			attrTable = new JTableExt(getAttrTableModel());
			attrTable.setDefaultEditor(NuAttr.class, new NuAttrListEditor());
			attrPanel.add(new JScrollPane(attrTable), BorderLayout.CENTER);
			attrPanel.add(createExtAttrPanel(), BorderLayout.SOUTH);
		}
		return attrPanel;
	}

	/**
	 * A read-only legend name with a select button and a remove button; both carry action commands
	 * that actionPerformed handles.
	 */
	private JPanel createExtAttrPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory
				.createTitledBorder("Отраслевые атрибуты"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(10, 10, 4, 4);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Вид образовательного учреждения"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(10, 4, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 1;
		constr.weightx = 0.1;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getLegendAttrField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(10, 4, 4, 10);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		constr.weighty = 0.1;
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		eduAttrButton = new JButton();
		eduAttrButton.setActionCommand("select_edu_attr");
		eduAttrButton.addActionListener(this);
		eduAttrButton.setIcon(EcoResources.getSelectRefIcon());
		eduAttrButton.setToolTipText("Выбор вида предприятия");
		toolbar.add(eduAttrButton);
		delAttrButton = new JButton();
		delAttrButton.setActionCommand("delete_edu_attr");
		delAttrButton.addActionListener(this);
		delAttrButton.setIcon(EcoResources.getInstance().getIcon("remove.gif"));
		toolbar.add(delAttrButton);
		panel.add(toolbar, constr);

		return panel;
	}

	/**
	 * Read-only; filled from the record's legend by updateFields and from a chosen legend by
	 * actionPerformed.
	 */
	private JTextComponent getLegendAttrField() {
		if (legendField == null) {
			legendField = new JTextField();
			legendField.setEditable(false);
		}
		return legendField;
	}

	private TableModel getAttrTableModel() {
		if (attrTableModel == null) {
			attrTableModel = new AttrTableModel();
		}
		return attrTableModel;
	}

	/**
	 * Notes tab; its selection triggers the lazy load in updateDescrField.
	 */
	private JPanel getDescrPanel() {
		if (descrPanel == null) {
			descrPanel = new JPanel(new BorderLayout());
			descrPanel.add(new JScrollPane(getDescrField()),
					BorderLayout.CENTER);
		}
		return descrPanel;
	}

	/**
	 * Wrapping text area whose font matches the panel; apply writes its text back with the
	 * empty-text rule described there.
	 */
	private JTextComponent getDescrField() {
		if (descrField == null) {
			descrField = new JTextArea();
			((JTextArea) descrField).setWrapStyleWord(true);
			((JTextArea) descrField).setLineWrap(true);
			((JTextArea) descrField).setFont(getFont());
		}
		return descrField;
	}

	public NatureUser getNatureUser() {
		return natureUser;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * For a new record whose code field is still empty and editable, asks the controller for a new
	 * code under the owner, focuses the field and copies the owner's data in. In every other case
	 * it only records the owner id. ownerNu must not be null.
	 */
	public void setOwner(INatureUser ownerNu) {
		this.ownerId = ownerNu.getId();
		if (ownerId != null && isNew() && getCodeField().isEditable()) {
			if (getCodeField().getText().length() == 0) {
				getCodeField().setText(getController().getNewCode(ownerId));
				getCodeField().requestFocus();
				copyDataFromOwner(ownerNu);
			}
		}
	}

	/**
	 * Uses the owner directly when it is a full NatureUser, otherwise loads it by id, which needs
	 * a controller. updateFields then fills every field except the code, so the code from setOwner
	 * stays.
	 */
	private void copyDataFromOwner(INatureUser iownerNu) {
		NatureUser ownerNu;
		if (iownerNu instanceof NatureUser) {
			ownerNu = (NatureUser) iownerNu;
		} else {
			if (getController() == null)
				return;
			ownerNu = getController().findNatureUser(iownerNu.getId());
		}
		if (ownerNu != null) {
			updateFields(ownerNu);
		}
	}
    /**
     * Selected attribute id per group, at index group minus 1, sized to the larger of the record's
     * attribute count and attrSize.
     */
    private int[] attributes;

    /**
     * Fields are filled only for a non-null record, so passing null leaves earlier values in the
     * fields. A new record gets the current date in the program-registration and commissioning
     * fields. Regions, officials and attributes are then rebuilt from the record, and the
     * attribute panel is pointed at it.
     */
    public void setNatureUser(NatureUser nu) {
        isnew = (nu == null || nu.getId() == null) && getController() != null; // добавление нового nu
        natureUser = nu;
        if (natureUser != null) {
            if (natureUser.getId() != null) {
                getCodeField().setText(natureUser.getId());
            }
            updateFields(natureUser);
        }
        getCodeField().setEditable(isnew); // редактирование кода только при добавлении
        // Code editing for an existing record goes through the edit-code button, so it is shown
        // exactly when the direct field edit is closed and a controller is present.
        editCodeButton.setVisible(getController() != null && !isnew);
        if (isnew) {
            createDateField.setText(String.format("%1$td.%1$tm.%1$tY", new Date()));
            getDateVEField().setText(String.format("%1$td.%1$tm.%1$tY", new Date()));
        }

        // The region list must be rebuilt before the table is updated, since updateRegionsTable
        // hands the panel the list as it is.
        initRegionList();
        updateRegionsTable();

        initOfficialList();
        officialTable.revalidate();

        // Without attribute groups there is nothing to arrange, and the attributes array keeps its
        // previous content.
        if (attrList != null) {
            arrangeAttributes();
            if (attrTable != null) {
                attrTable.revalidate();
            }
        }

        // Without a record the attribute panel keeps its previous owner.
        if (natureUser != null && nuAttrPanel != null) {
            nuAttrPanel.setOwnerNu(natureUser);
        }
    }

    /**
     * Copies the record's ids into attributes, then for each group finds the first record id
     * belonging to that group and writes it at index group minus 1. Attributes of group 0 are
     * never placed. For example, ids [5, 9], with 5 in group 1, 9 in group 2 and attrSize 2, give
     * [5, 9] after the copy, and the groups write 5 at index 0 and 9 at index 1.
     */
    private void arrangeAttributes() {
        int s = natureUser != null && natureUser.getAttributes() != null ? natureUser.getAttributes().length : 0;
        // The length is at least attrSize, so index group minus 1 stays in range for any group in
        // attrList.
        attributes = new int[Math.max(s, attrSize)];
        if (s > 0) {
            System.arraycopy(natureUser.getAttributes(), 0, attributes, 0, s);

            for (java.util.List<NuAttr> list : attrList.values()) {
                boolean exists = false;
                for (int id : natureUser.getAttributes()) {
                    for (NuAttr attr : list) {
                        if (id == attr.getId() && attr.getGroup() > 0) {
                            addAttribute(attr.getGroup() - 1, id);
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        break;
                    }
                }
            }
        }
    }

    private void addAttribute(int group, int id) {
        attributes[group] = id;
    }


    /**
     * Copies every value of the given record into the fields and into the panel's classifier codes
     * and address slots. It does not touch the code field or natureUser, which lets
     * copyDataFromOwner reuse it for an owner's data. Classifier names are looked up through the
     * controller and get their caret at the start so long names show from the beginning. Zero
     * counts, zero numbers and dates with a time of zero or less show as empty text.
     */
    protected void updateFields(NatureUser natureUser) {
        getNameField().setText(natureUser.getName());
        getFullNameField().setText(natureUser.getFullName());
        getInnField().setText(natureUser.getInn());
        getOgrnField().setText(natureUser.getOgrn());
        getOkpoField().setText(natureUser.getOkpo());
        okopf = natureUser.getOkopf();
        getOkopfField().setText(natureUser.getOkopf());
        getOkopfNameField().setText(getOkopfName(natureUser.getOkopf()));
        getOkopfNameField().setSelectionStart(0);
        getOkopfNameField().setSelectionEnd(0);
        dolGos = natureUser.getDolGos();
        getDolGosField().setText(dolGos + "");
        okfs = natureUser.getOkfs();
        getOkfsField().setText(natureUser.getOkfs());
        getOkfsNameField().setText(getOkfsName(natureUser.getOkfs()));
        getOkfsNameField().setSelectionStart(0);
        getOkfsNameField().setSelectionEnd(0);
        okved = natureUser.getOkved();
        getOkvedField().setText(natureUser.getOkved());
        getOkvedNameField().setText(getOkvedName(natureUser.getOkved()));
        getOkvedNameField().setSelectionStart(0);
        getOkvedNameField().setSelectionEnd(0);
        ok29 = natureUser.getOkved();
        getOk29Field().setText(natureUser.getOk29());
        getOk29NameField().setText(getOk29Name(natureUser.getOk29()));
        getOk29NameField().setSelectionStart(0);
        getOk29NameField().setSelectionEnd(0);
        accountField.setText(natureUser.getAccount());
        licAccountField.setText(natureUser.getLicAccount());
        bankField.setText(natureUser.getBank());
        bikField.setText(natureUser.getBik());
        corAccField.setText(natureUser.getCorAccount());
        kppField.setText(natureUser.getKpp());
        okoguField.setText(natureUser.getOkogu());

        getTerrField().setText(natureUser.getTerritory());

        // All three slots are replaced, null included, before the fields are refreshed; the OKATO
        // and OKTMO fields are used directly because initComponents has already created them.
        for (int i = 0; i <= 2; i++) {
            address[i] = natureUser.getAddress(i);
        }
        updateAddressFields(0, getAddressField(), okatoField, oktmoField);
        updateAddressFields(1, getPostAddressField(), getOkatoField2(), oktmoField2);
        updateAddressFields(2, getFactAddressField(), okatoField3, oktmoField3);
        // Counts of zero or less show as an empty field, which apply turns back into 0.
        emplCountField.setText(natureUser.getEmplCount() > 0 ? natureUser.getEmplCount() + "" : "");
        emplCountFField.setText(natureUser.getEmplCountF() > 0 ? natureUser.getEmplCountF() + "" : "");
        // String.format prints day, month and four-digit year; a null date or one with a time of
        // zero or less gives empty text.
        dateRegField.setText(natureUser.getRegDate() != null && natureUser.getRegDate().getTime() > 0?
                String.format("%1$td.%1$tm.%1$tY", natureUser.getRegDate()): "");
        closingDateField.setText(natureUser.getClosingDate() != null && natureUser.getClosingDate().getTime() > 0?
                String.format("%1$td.%1$tm.%1$tY", natureUser.getClosingDate()) : "");
		// Unlike the registration and closing dates, a null creation date leaves the field
		// unchanged, so a new record keeps the current date setNatureUser wrote.
		if (natureUser.getCreateDate() != null) {
			createDateField.setText(natureUser.getCreateDate().getTime() > 0?
                    String.format("%1$td.%1$tm.%1$tY", natureUser.getCreateDate()) : "");
        }
		if (natureUser.getDateVE() != null) {
			getDateVEField().setText(natureUser.getDateVE().getTime() > 0?
                    String.format("%1$td.%1$tm.%1$tY", natureUser.getDateVE()) : "");
        }
		// A number of zero or less clears the text instead of showing 0.
		if (natureUser.getNumber() > 0) {
			numberField.setValue(natureUser.getNumber());
        } else {
            numberField.setText("");
        }
        seriesRegField.setText(natureUser.getRegSeries() != null? natureUser.getRegSeries(): "");
        numberRegField.setText(natureUser.getRegNumber() != null? natureUser.getRegNumber(): "");
        numberAirField.setText(natureUser.getNumberAir() != null? natureUser.getNumberAir(): "");
        numberLimitField.setText(natureUser.getNumberLimit() != null? natureUser.getNumberLimit(): "");
        numberGUIVField.setText(natureUser.getNumberGUIV() != null? natureUser.getNumberGUIV(): "");
		documIPField.setText(natureUser.getIPDocName() != null? natureUser.getIPDocName(): "");
		seriesIPField.setText(natureUser.getIPDocSeries() != null? natureUser.getIPDocSeries(): "");
        numberIPField.setText(natureUser.getIPDocNumber() != null? natureUser.getIPDocNumber(): "");
        registrIPField.setText(natureUser.getIPDocRegistrar() != null? natureUser.getIPDocRegistrar(): "");

        // The read-only ИНН on the registration tab is set from the record, not from the top
        // field.
        innRegField.setText(natureUser.getInn());
        seriesInnRegField.setText(natureUser.getSeriesInnReg());
        numberInnRegField.setText(natureUser.getNumberInnReg());
        if (natureUser.getDateInnReg() != null)
            dateInnRegField.setText(natureUser.getDateInnReg().getTime() > 0? String.format("%1$td.%1$tm.%1$tY", natureUser.getDateInnReg()) : "");

        descrField.setText(natureUser.getDescription() != null? natureUser.getDescription(): "");
        // Registration numbers come from the controller rather than from the record; a
        // DaoException is printed and the fields keep their previous text.
        try {
            updateRegFields();
        } catch (DaoException e) {
            e.printStackTrace();  //TODO обработать исключение
        }

        getLegendAttrField().setText(getEduAttrName(natureUser.getGeoData()));
    }

    /**
     * Shows slot aId in the three given fields, or clears all three for a null slot. The caret
     * goes to the start of the address so its beginning is visible.
     */
    private void updateAddressFields(int aId, JTextField addressField, JTextField okatoField, JTextField oktmoField) {
        if (address[aId] != null) {
            addressField.setText(address[aId].getAddress());
            addressField.setSelectionStart(0);
            addressField.setSelectionEnd(0);
            okatoField.setText(address[aId].getOkato());
            oktmoField.setText(address[aId].getOktmo());
        } else {
            addressField.setText("");
            okatoField.setText("");
            oktmoField.setText("");
        }
    }

    /**
     * Empty unless there is a controller and a non-blank code. The trimmed code is converted to a
     * Short before the lookup, and a code the controller does not know gives an empty string.
     */
    private String getOkfsName(String okfs) { // таблица okfs
        if (getController() != null && okfs != null && okfs.trim().length() > 0) {
            Okfs o = getController().getOkfs(new Short(okfs.trim()));
            return o != null ? o.getName() : "";
        }
        return "";
    }

    /**
     * Same rules as getOkfsName, except that the code is parsed as an Integer and a code that is
     * not a valid number gives an empty string.
     */
    private String getOkopfName(String okopf) { // таблица okopf
        if (getController() != null && okopf != null && okopf.trim().length() > 0) {
            try {
                Okopf o = getController().getOkopf(new Integer(okopf.trim()));
                return o != null ? o.getName() : "";
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Empty unless there is a controller and a non-blank code; the trimmed code is looked up as a
     * string, and an unknown code gives an empty string.
     */
    private String getOkvedName(String okved) { // таблица okved
        if (getController() != null && okved != null && okved.trim().length() > 0) {
            Okved o = getController().getOkved(okved.trim());
            return o != null ? o.getName() : "";
        }
        return "";
    }

    /**
     * Same rules as getOkvedName for the ОКВЭД 2 classifier.
     */
    private String getOk29Name(String ok29) { // таблица ok29
        if (getController() != null && ok29 != null && ok29.trim().length() > 0) {
            Ok29 o = getController().getOk29(ok29.trim());
            return o != null ? o.getName() : "";
        }
        return "";
    }

    /**
     * A legend id of zero or less means no legend. A data access error is printed and gives an
     * empty name.
     */
    private String getEduAttrName(GeoData geoData) { // наименование легенды
        if (getController() != null && geoData != null && geoData.getLegend() > 0) {
            try {
                Legend l = getController().getLegendController().getLegend(geoData.getLegend());
                return l != null ? l.getName() : "";
            } catch (DaoException e) {
                e.printStackTrace();  //TODO обработать ошибку доступа к данным
            }
        }
        return "";
    }


    /**
     * Tries the short Russian date format first. On failure, commas and slashes become dots, and a
     * string without dots that is longer than five characters gets dots after its second and
     * fourth characters, so ddMMyyyy becomes dd.MM.yyyy before the second attempt. Text that still
     * does not parse, or a year outside 1980 to 2050, raises UserException with the same message.
     */
    private Date formatDate(String v) throws WeldalinException {
        Date d;
        try {
            d = dateFormat.parse(v);
        } catch (ParseException e) {
            v = v.replaceAll(",", ".");
            v = v.replaceAll("/", ".");
            if (v.indexOf('.') < 0 && v.length() > 5) {
                v = v.substring(0, 2) + "." + v.substring(2, 4) + "." + v.substring(4);
            }
            try {
                d = dateFormat.parse(v);
            } catch (ParseException e1) {
                throw new UserException("Неверный формат даты");
            }
        }
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // The year check runs on every successful parse, so a well-formed date outside the
            // range is rejected just like malformed text.
            if (c.get(Calendar.YEAR) < 1980 || c.get(Calendar.YEAR) > 2050) {
                throw new UserException("Неверный формат даты");
            }
        }
        return d;
    }

    /**
     * Same parsing and normalisation as formatDate without the year range check; apply uses it
     * only for the commissioning date.
     */
    private Date formatDateNoCheckInterval(String v) throws WeldalinException {
        Date d;
        try {
            d = dateFormat.parse(v);
        } catch (ParseException e) {
            v = v.replaceAll(",", ".");
            v = v.replaceAll("/", ".");
            if (v.indexOf('.') < 0 && v.length() > 5) {
                v = v.substring(0, 2) + "." + v.substring(2, 4) + "." + v.substring(4);
            }
            try {
                d = dateFormat.parse(v);
            } catch (ParseException e1) {
                throw new UserException("Неверный формат даты");
            }
        }
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
        }
        return d;
    }


    /**
     * Validates the code and short name first. It then either creates a new record, with owner and
     * no children, or renames an existing record through changeCode when its code was edited.
     * Every field is copied onto the record. A date that fails to parse moves focus to its field
     * and throws UserException, with earlier values already written to the record. With a
     * controller the record is validated and then inserted or updated, and isnew becomes false;
     * the cursor is reset in finally.
     */
    void apply() throws WeldalinException {
        // The zero check uses the untrimmed text and the length check the trimmed text. For
        // example, three spaces fail the first check, "0000 0000" fails as zero, and "1234567"
        // fails as shorter than eight characters.
        if (this.getCodeField().getText().trim().length() == 0 || isZero(this.getCodeField().getText())) {
            throw new UserException("Неверный код предприятия- " + this.getCodeField().getText());
        } else if (this.getCodeField().getText().trim().length() < 8) {
            throw new UserException("Код предприятия должен быть не менее 8 символов");
        } else if (this.getNameField().getText().trim().equals("")) {
            throw new UserException("Краткое наименование предприятия должно быть введено");
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A new record is built from the code field as typed; ownerId is copied only when
            // setOwner or setOwnerId provided it.
            if (this.isNew()) {
                natureUser = new BaseNatureUser(this.getCodeField().getText()); // добавление nature user'а
                if (ownerId != null) {
                    natureUser.setOwnerId(ownerId);
                }
                natureUser.setChilds(null);
            } else {
                // A rename needs a controller and a code that differs from the record id after
                // trimming; it runs before the field values are copied, so they land on the
                // reloaded record.
                if (getController() != null && !this.getCodeField().getText().trim().equals(natureUser.getId())) // при редактировании кода
                {
                    changeCode();
                }
            }
            natureUser.setName(nameField.getText());
            natureUser.setFullName(this.getFullNameField().getText());
            natureUser.setInn(this.getInnField().getText().trim());
            natureUser.setOkpo(okpoField.getText());
            natureUser.setOkopf(this.getOkopfField().getText());
            natureUser.setDolGos(this.getDolGosField().getText());
            natureUser.setOkfs(this.getOkfsField().getText());
            natureUser.setOgrn(ogrnField.getText());
            natureUser.setOkved(this.getOkvedField().getText());
            natureUser.setOk29(this.getOk29Field().getText());
            natureUser.setAccount(accountField.getText());
            natureUser.setLicAccount(licAccountField.getText());
            natureUser.setBank(bankField.getText());
            natureUser.setBik(bikField.getText());
            natureUser.setCorAccount(corAccField.getText());
            natureUser.setKpp(kppField.getText());
            // A count that does not parse as an int is stored as 0, the same as an empty field.
            int v = 0;
            if (emplCountField.getText().length() > 0) {
                try {
                    v = Integer.parseInt(emplCountField.getText());
                } catch (NumberFormatException e) {
                }
            }
            natureUser.setEmplCount(v);
            v = 0;
            if (emplCountFField.getText().length() > 0) {
                try {
                    v = Integer.parseInt(emplCountFField.getText());
                } catch (NumberFormatException e) {
                }
            }
            natureUser.setEmplCountF(v);

            // Each optional date is parsed only when its field has text; an empty field stores
            // null.
            Date d = null;
            if (dateRegField.getText().length() > 0) {
                try {
                    d = formatDate(dateRegField.getText());
                } catch (Exception e) {
                    dateRegField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setRegDate(d);

            d = null;
            if (closingDateField.getText().length() > 0) {
                try {
                    d = formatDate(closingDateField.getText());
                } catch (Exception e) {
                    closingDateField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setClosingDate(d);

            d = null;
            if (createDateField.getText().length() > 0) {
                try {
                    d = formatDate(createDateField.getText());
                } catch (Exception e) {
                    createDateField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setCreateDate(d);

            // The commissioning date skips the year range check; the same focus handling applies
            // on failure.
            d = null;
            if (getDateVEField().getText().length() > 0) {
                try {
                    d = formatDateNoCheckInterval(getDateVEField().getText());
                } catch (Exception e) {
                    getDateVEField().requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setDateVE(d);

            natureUser.setNumber(numberField.getValue());
            natureUser.setRegSeries(seriesRegField.getText());
            natureUser.setRegNumber(numberRegField.getText());
            natureUser.setNumberAir(numberAirField.getText());
            natureUser.setNumberLimit(numberLimitField.getText());
            natureUser.setNumberGUIV(numberGUIVField.getText());
            natureUser.setIPDocName(documIPField.getText());
            natureUser.setIPDocSeries(seriesIPField.getText());
            natureUser.setSeriesInnReg(seriesInnRegField.getText());
            natureUser.setNumberInnReg(numberInnRegField.getText());

            d = null;
            if (dateInnRegField.getText().length() > 0) {
                try {
                    d = formatDate(dateInnRegField.getText());
                } catch (Exception e) {
                    dateInnRegField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setDateInnReg(d);

            natureUser.setOkogu(okoguField.getText());
            natureUser.setTerritory(getTerrField().getText());
            natureUser.setIPDocNumber(numberIPField.getText());
            natureUser.setIPDocRegistrar(registrIPField.getText());

            // The 867, 545 and 553 dates are parsed without the focus handling above, so a bad one
            // passes formatDate's UserException straight to the caller.
            natureUser.setNumberReg867(numberReg867Field.getText());
            d = null;
            if (dateReg867Field.getText().length() > 0) {
                d = formatDate(dateReg867Field.getText());
            }
            natureUser.setDateReg867(d);

            natureUser.setNumberReg545(numberReg545Field.getText());
            d = null;
            if (dateReg545Field.getText().length() > 0) {
                d = formatDate(dateReg545Field.getText());
            }
            natureUser.setDateReg545(d);

            // The four parts of the 553 number are handed over separately; combining them is left
            // to the record.
            natureUser.setNumberReg553(numberReg553Field1.getText(), numberReg553Field2.getText(), numberReg553Field3.getText(), numberReg553Field4.getText());
            d = null;
            if (dateReg553Field.getText().length() > 0) {
                d = formatDate(dateReg553Field.getText());
            }
            natureUser.setDateReg553(d);
            // All three address slots are written, null ones included.
            for (int i = 0; i <= 2; i++) {
                natureUser.setAddress(i, address[i]);
            }
            // установить регионы
            natureUser.getRegionCodes().clear();
            for (Region r : regionsList) {
                natureUser.getRegionCodes().add(r.getCode());
            }
            natureUser.getOfficials().clear();
			for(IOfficial o: officialsList)
			{
				natureUser.getOfficials().add(o.clone());
			}

            // Attribute ids are taken from the attribute panel, not from the attributes array used
            // by the attribute table.
            natureUser.setAttributes(nuAttrPanel.getAttributes());

            // An empty description is written only when the record already had one, so a
            // description that was never loaded stays null instead of becoming an empty string.
            String s = descrField.getText();
            if (s.length() > 0 || natureUser.getDescription() != null) {
                natureUser.setDescription(s);
            }

            // Without a controller the record is only updated in memory; it is not validated or
            // stored, and isnew stays as it was.
            if (getController() != null) {
                getController().validate(natureUser);
                if (this.isNew()) {
                    getController().insert(natureUser); // добавление nu
                } else {
                    getController().update(natureUser); // обновление nu
                }
                isnew = false;
            }

            // Refreshes the registration buttons, since a new record now exists and the ИНН may
            // have changed.
            updateActions();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
	
	/**
	 * The registration buttons need edit mode, a record and registration editing allowed. The
	 * cancel buttons also need a number in their field, and cancelling 545 also needs a non-empty
	 * ИНН on the record.
	 */
	private void updateActions(){
		numberReg867Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg);
		numberReg545Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg);
		cancelReg867Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg && numberReg867Field.getText().length()>0);
		cancelReg545Button.setEnabled(isEditable() && natureUser!=null && canEditNumberReg &&
				(natureUser.getInn()!=null && natureUser.getInn().length()>0) &&
				 numberReg545Field.getText().length()>0);
	}
	
	private boolean isNew(){
		return isnew;
	}
	
	/**
	 * Toggles editability of every input and the enabled state of the buttons listed here. The
	 * code field stays read-only unless the record is new. The registration buttons exist only
	 * with a controller, so they are shown or hidden and refreshed only then. The regions panel is
	 * built if needed and given the same mode.
	 */
	public void setEditable(boolean editable){
		this.editable = editable;
		
		getCodeField().setEditable(editable && isnew);
		editCodeButton.setEnabled(editable);
		nameField.setEditable(editable);
		getFullNameField().setEditable(editable);
		getInnField().setEditable(editable);
		okpoField.setEditable(editable);
		getOkopfField().setEditable(editable);
		getOkfsField().setEditable(editable);
		ogrnField.setEditable(editable);
		getOkvedField().setEditable(editable);
		getOk29Field().setEditable(editable);
		accountField.setEditable(editable);
		licAccountField.setEditable(editable);
		bankField.setEditable(editable);
		bikField.setEditable(editable);
		corAccField.setEditable(editable);
		kppField.setEditable(editable);
		getAddressField().setEditable(editable);
		okatoField.setEditable(editable);
		getPostAddressField().setEditable(editable);
		getOkatoField2().setEditable(editable);
		getFactAddressField().setEditable(editable);
		okatoField3.setEditable(editable);
		if(addressButton!=null) addressButton.setEnabled(editable);
		if(address2Button!=null) address2Button.setEnabled(editable);
		if(address3Button!=null) address3Button.setEnabled(editable);
		if(eduAttrButton!=null){
			eduAttrButton.setEnabled(editable);
			delAttrButton.setEnabled(editable);
		}
		
		emplCountField.setEditable(editable);
		emplCountFField.setEditable(editable);
		dateRegField.setEditable(editable);
		seriesRegField.setEditable(editable);
		numberRegField.setEditable(editable);
		// Edit mode alone is not enough here; the field opens only when TaskParams.KIND_PROG
		// equals 1.
		numberAirField.setEditable(editable && TaskParams.KIND_PROG==1);
		numberLimitField.setEditable(editable);
		numberGUIVField.setEditable(editable);
		createDateField.setEditable(editable);
		getDateVEField().setEditable(editable);
		closingDateField.setEditable(editable);
		numberField.setEditable(editable);
		documIPField.setEditable(editable);
		seriesIPField.setEditable(editable);
		numberIPField.setEditable(editable);
		registrIPField.setEditable(editable);
		
		descrField.setEditable(editable);
		okoguField.setEditable(editable);
		getTerrField().setEditable(editable);
		if(getController()!=null){
			numberReg545Button.setVisible(editable);
			cancelReg545Button.setVisible(editable);
			numberReg867Button.setVisible(editable);
			cancelReg867Button.setVisible(editable);
			updateActions();
		}
		getRegionsPanel().setEditable(editable);
	}
	
	public boolean isEditable(){
		return editable;
	}
	
	/**
	 * Colours the field and the optional label with markColor, or resets both to the panel's own
	 * foreground.
	 */
	private void mark(boolean mark, JComponent field, JLabel label){
		if(mark){
			field.setForeground(markColor);
			if(label!=null) label.setForeground(markColor);
		} else{
			field.setForeground(getForeground());
			if(label!=null) label.setForeground(getForeground());
		}
	}
	
	/**
	 * Each key string marks one field and its label, and fields whose key is absent are reset, so
	 * one call sets the state of all fields listed here. For example, a list of "inn" and "kpp"
	 * turns the ИНН and КПП fields and labels red and resets the rest.
	 */
	public void markField(List<String> markFields){
		mark(markFields.indexOf("name")>=0, getNameField(), nameLabel);
		mark(markFields.indexOf("fullName")>=0, getFullNameField(), fullNameLabel);
		mark(markFields.indexOf("inn")>=0, getInnField(), innLabel);
		mark(markFields.indexOf("okpo")>=0, okpoField, okpoLabel);
		mark(markFields.indexOf("okopf")>=0, getOkopfField(), okopfLabel);
		mark(markFields.indexOf("okfs")>=0, getOkfsField(), okfsLabel);
		mark(markFields.indexOf("ogrn")>=0, ogrnField, ogrnLabel);
		mark(markFields.indexOf("okved")>=0, getOkvedField(), okvedLabel);
		mark(markFields.indexOf("ok29")>=0, getOk29Field(), ok29Label);
		mark(markFields.indexOf("account")>=0, accountField, accountLabel);
		mark(markFields.indexOf("licaccount")>=0, licAccountField, licAccountLabel);
		mark(markFields.indexOf("bank")>=0, bankField, bankLabel);
		mark(markFields.indexOf("bik")>=0, bikField, bikLabel);
		mark(markFields.indexOf("corAccount")>=0, corAccField, corAccLabel);
		mark(markFields.indexOf("kpp")>=0, kppField, kppLabel);
		mark(markFields.indexOf("address")>=0, getAddressField(), addressLabel);
		mark(markFields.indexOf("okato")>=0, okatoField, okatoLabel);
		mark(markFields.indexOf("postAddress")>=0, getPostAddressField(), postAddressLabel);
		mark(markFields.indexOf("postOkato")>=0, getOkatoField2(), okatoLabel2);
		mark(markFields.indexOf("factAddress")>=0, getFactAddressField(), factAddressLabel);
		mark(markFields.indexOf("factOkato")>=0, okatoField3, okatoLabel3);
		
		mark(markFields.indexOf("regDate")>=0, dateRegField, dateRegLabel);
		mark(markFields.indexOf("numberAir")>=0, numberAirField, numberAirLabel);
		mark(markFields.indexOf("description")>=0, descrField, null);
		mark(markFields.indexOf("territory")>=0, getTerrField(), null);
	}

	/**
	 * A slot created here is an AddressDetails carrying only the text; an existing slot is cast to
	 * AddressDetails before its text is replaced.
	 */
	private void changeAddressField(int ind, JTextField source){
		//только для существующего адреса или для нового адреса при непустом текстовом поле
		if(address[ind] ==null && source.getText().length()==0)
			return;
		
		if(address[ind] == null){
			address[ind] = new AddressDetails();
		}
		((AddressDetails)address[ind]).setAddress(source.getText());
	}
	
	/**
	 * Same slot handling as changeAddressField, storing the OKATO code of the slot.
	 */
	private void changeOkatoField(int ind, JTextField source){
		//только для существующего адреса или для нового адреса при непустом текстовом поле
		if(address[ind] == null && source.getText().length()==0)
			return;
		
		if(address[ind] == null){
			address[ind] = new AddressDetails();
		}
		((AddressDetails)address[ind]).setOkato(source.getText());
	}
	
	/**
	 * Same slot handling as changeAddressField, storing the OKTMO code of the slot.
	 */
	private void changeOktmoField(int ind, JTextField source){
		//только для существующего адреса или для нового адреса при непустом текстовом поле
		if(address[ind] == null && source.getText().length()==0)
			return;
		
		if(address[ind] == null){
			address[ind] = new AddressDetails();
		}
		((AddressDetails)address[ind]).setOktmo(source.getText());
	}
	
	/**
	 * Keeps the panel's code, the code field and the looked-up name in step, and puts the caret at
	 * the start of the name.
	 */
	private void setOkfs(String okfs){
		this.okfs = okfs;
		getOkfsField().setText(this.okfs);
		getOkfsNameField().setText(getOkfsName(okfs));
		getOkfsNameField().setSelectionStart(0);
		getOkfsNameField().setSelectionEnd(0);
	}
		
	/**
	 * Same as setOkfs for the ОКВЭД code; the name is looked up by string.
	 */
	private void setOkved(String okved){
		this.okved = okved;
		getOkvedField().setText(this.okved);
		getOkvedNameField().setText(getOkvedName(okved));
		getOkvedNameField().setSelectionStart(0);
		getOkvedNameField().setSelectionEnd(0);
	}
	
	/**
	 * Same as setOkfs for the ОКВЭД 2 code.
	 */
	private void setOk29(String ok29){
		this.ok29 = ok29;
		getOk29Field().setText(this.ok29);
		getOk29NameField().setText(getOk29Name(ok29));
		getOk29NameField().setSelectionStart(0);
		getOk29NameField().setSelectionEnd(0);
	}
	
	/**
	 * Same as setOkfs for the ОКОПФ code; an unparsable code gives an empty name.
	 */
	private void setOkopf(String okopf){
		this.okopf = okopf;
		getOkopfField().setText(this.okopf);
		getOkopfNameField().setText(getOkopfName(okopf));
		getOkopfNameField().setSelectionStart(0);
		getOkopfNameField().setSelectionEnd(0);
	}
	
	/**
	 * Headers for the six officials columns, in the order OfficialModel.getValueAt returns the
	 * values.
	 */
	private static final String[] COLUMN_TITLES = new String[] { "Должность",
			"Полное наименование", "Ф.И.О.", "Телефон", "Факс", "E-mail" };
	
	/**
	 * Reads and writes officialsList directly. Column 0 is the official code and is never
	 * editable; the other columns are editable only in edit mode and are written as strings onto
	 * the working copy.
	 */
	private class OfficialModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		@Override
		public int getColumnCount() {
			return COLUMN_TITLES.length;
		}

		@Override
		public int getRowCount() {
			// No rows until initOfficialList has built the list.
			return officialsList == null ? 0 : officialsList.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Official official = officialsList.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return official.getOfficialCode();
			case 1:
				return official.getOffice();
			case 2:
				return official.getName();
			case 3:
				return official.getPhone();
			case 4:
				return official.getFax();
			case 5:
				return official.getEmail();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Official.OfficialCode.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex){
			if(isEditable() && columnIndex>0) return true;
			else return false;
		}
		
		/**
		 * Column 0 is not handled, matching isCellEditable, which never opens it.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			IOfficial official = officialsList.get(rowIndex);
			switch(columnIndex){
			case 1:
				official.setOffice((String)aValue);
				break;
			case 2:
				official.setName((String)aValue);
				break;
			case 3:
				official.setPhone((String)aValue);
				break;
			case 4:
				official.setFax((String)aValue);
				break;
			case 5:
				official.setEmail((String)aValue);
				break;
			}
		}
		
	}
	
	/**
	 * Dispatches first by source, for the lookup, address, copy and edit-code buttons, and then by
	 * action command for the registration and legend buttons. After an OKATO or OKTMO lookup, the
	 * field is set and the slot updated explicitly, because those slots otherwise follow only key
	 * releases. The delete-legend check is a separate if after the chain.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource() == okvedButton){
			selectOkved();
		} else if(e.getSource() == ok29Button){
			selectOk29();
		} else if(e.getSource() == okfsButton){
			selectOkfs();
		} else if(e.getSource() == okopfButton){
			selectOkopf();
		} else if(e.getSource() == addressButton){
			showAddress(0);
		} else if(e.getSource() == address2Button){
			showAddress(1);
		} else if(e.getSource() == address3Button){
			showAddress(2);
		} else if(e.getSource() == copyAddressButton){
			copyAddress();
		} else if(e.getSource() == editCodeButton){
			editCode();
		} else if(e.getSource()==okatoJButton){
			String okato = selectOkato(okatoField.getText());
			if (okato!=null){
							okatoField.setText(okato);
							changeOkatoField(0, okatoField);
			}
		} else if(e.getSource()==okatoPButton){
			String okato = selectOkato(okatoField2.getText());
			if (okato!=null){
				okatoField2.setText(okato);
				changeOkatoField(1, okatoField2);
			}
		} else if(e.getSource()==okatoFButton){
			String okato = selectOkato(okatoField3.getText());
			if (okato!=null){
				okatoField3.setText(okato);
				changeOkatoField(2, okatoField3);
			}
		} else if(e.getSource()==oktmoJButton){
			String oktmo = selectOktmoN(oktmoField.getText());
			if (oktmo!=null){
				oktmoField.setText(oktmo);
				changeOktmoField(0, oktmoField);
			}
		} else if(e.getSource()==oktmoPButton){
			String oktmo = selectOktmoN(oktmoField2.getText());
			if (oktmo!=null){
				oktmoField2.setText(oktmo);
				changeOktmoField(1, oktmoField2);
			}
		} else if(e.getSource()==oktmoFButton){
			String oktmo = selectOktmoN(oktmoField3.getText());
			if (oktmo!=null){
				oktmoField3.setText(oktmo);
				changeOktmoField(2, oktmoField3);
			}
		} else if (e.getSource()==oktmoFButton){
			String oktmo = selectOktmoN(oktmoField3.getText());
			if (oktmo!=null){
					oktmoField3.setText(oktmo);
					changeOktmoField(2, oktmoField3);
			}
		} else if("number_867".equals(e.getActionCommand())){
			try {
				// After the module returns, the numbers are reloaded from the controller so the
				// fields show what the module stored.
				showDll("erep", 3);
				updateRegFields();
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if("cancel_867".equals(e.getActionCommand())){
			// Cancelling 867 removes the numbers stored for the record's id and then reloads the
			// fields.
			if(natureUser!=null && JOptionPane.showConfirmDialog(this, "Вы уверены в отмене регистрации?", "Внимание", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try {
					getController().removeReg867Numbers(natureUser.getId());
					updateRegFields();
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		} else if("number_545".equals(e.getActionCommand())){
			try {
				showDll("erep",4);
				updateRegFields();
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if("cancel_545".equals(e.getActionCommand())){
			// Cancelling 545 is keyed by the record's ИНН, so it needs a non-empty ИНН besides the
			// confirmation.
			if(natureUser!=null && 
					natureUser.getInn()!=null && natureUser.getInn().length()>0 && 
					JOptionPane.showConfirmDialog(this, "Вы уверены в отмене регистрации?", "Внимание", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try{
					getController().removeReg545Numbers(natureUser.getInn());
					updateRegFields();
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		} else if("number_553".equals(e.getActionCommand())){
			try {
				showDll("erep",9);
				updateRegFields();
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if("cancel_553".equals(e.getActionCommand())){
			if(natureUser!=null && 
					natureUser.getInn()!=null && natureUser.getInn().length()>0 && 
					JOptionPane.showConfirmDialog(this, "Вы уверены в отмене регистрации?", "Внимание", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try{
					getController().removeReg545Numbers(natureUser.getInn());
					updateRegFields();
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		} else if("select_edu_attr".equals(e.getActionCommand())){
			// A chosen legend is stored on the record's geo data, which is created for the
			// record's id when missing. The change is made on the record itself and is saved by
			// the next apply.
			Legend legend = LegendPanel.showPanel(
					SwingUtilities.getWindowAncestor(this),
					getTaskShell(),
					getController().getLegendController(),
					false, true);
			if(legend!=null){
				if(natureUser.getGeoData()==null)
					natureUser.setGeoData(new GeoData(natureUser.getId()));
				natureUser.getGeoData().setLegend(legend.getId());
				getLegendAttrField().setText(legend.getName());
			}
		}
		// Removing the legend drops the whole geo data object from the record and clears the name
		// field.
		if("delete_edu_attr".equals(e.getActionCommand())){
			natureUser.setGeoData(null);
			getLegendAttrField().setText("");
		}
	}


    /**
     * One row per group, from 1 to attrSize. Row r shows the attribute of group r plus 1 whose id
     * is in attributes[r], or null when none matches or the group has no list. setValueAt stores
     * the chosen attribute's id, or 0 for the empty choice. The attributes array must have been
     * built by arrangeAttributes.
     */
    private class AttrTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_COUNT = 1;


        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }


        @Override
        public int getRowCount() {
            return attrSize;
        }


        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<NuAttr> attr = attrList.get(rowIndex + 1);
            if (attr != null) {
                int id = attributes[rowIndex];
                return findNuAttr(attr, id);
            }
            return null;
        }


        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            attributes[rowIndex] = value == null ? 0 : ((NuAttr)value).getId();
        }


        private NuAttr findNuAttr(List<NuAttr> attr, int id) {
            for (NuAttr nuAttr: attr) {
                if (id == nuAttr.getId()) {
                    return nuAttr;
                }
            }
            return null;
        }


        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return NuAttr.class;
        }


        @Override
        public String getColumnName(int column) {
            if (column == COLUMN_NAME) {
                return "Наименование атрибута";
            }
            return " ";
        }


        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return isEditable();
        }

    }


    /**
     * Does nothing without a record. The owning window is taken off always-on-top while the module
     * runs, and afterwards its focus, visibility and on-top state are restored in finally, even on
     * failure. The module receives new task parameters with the current region and year and this
     * record's id, plus the function number and the edit-mode flag; a task shell is required.
     */
    private void showDll(String dll, int numFunc) throws WeldalinException {
        if (natureUser == null) {
            return;
        }

        Window w = SwingUtilities.getWindowAncestor(this);
        boolean at = w.isAlwaysOnTop();
        w.setAlwaysOnTop(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            TaskParams taskParams = getTaskShell().getTaskParams();
            taskParams = new TaskParams(taskParams.getRegionCode(), taskParams.getYear(), 0, natureUser.getId());
            // "0" - editable, "1" - read only
            String params = isEditable() ? "0" : "1";
            getTaskShell().showDllTask(dll, taskParams, numFunc, params, false);
        } finally {
            setCursor(Cursor.getDefaultCursor());
            w.requestFocusInWindow();
            w.setVisible(true);
            w.setAlwaysOnTop(at);
        }
    }


    /**
     * Needs a controller, a record, registration editing allowed and task parameters, taken from
     * the shell or otherwise from construction. The result array holds, in order, the 867 number
     * and date, the 545 number and date, the four 553 parts and the 553 date; null entries become
     * empty text. The buttons are refreshed whether or not loading ran.
     */
    private void updateRegFields() throws DaoException {
        if (getController() == null) {
            return;
        }
        TaskParams tp = getTaskShell() != null ? getTaskShell().getTaskParams() : params;
        if (natureUser != null && canEditNumberReg && tp != null) {
            try {
                Object[] o = getController().getRegNumbers(natureUser.getId(), tp.getRegionCode());
                numberReg867Field.setText(o[0] != null ? (String)o[0] : "");
                dateReg867Field.setText(o[1] != null ? String.format("%1$td.%1$tm.%1$tY", o[1]) : "");
                numberReg545Field.setText(o[2] != null ? (String)o[2] : "");
                dateReg545Field.setText(o[3] != null ? String.format("%1$td.%1$tm.%1$tY", o[3]) : "");
                numberReg553Field1.setText(o[4] != null ? (String)o[4] : "");
                numberReg553Field2.setText(o[5] != null ? (String)o[5] : "");
                numberReg553Field3.setText(o[6] != null ? (String)o[6] : "");
                numberReg553Field4.setText(o[7] != null ? (String)o[7] : "");
                dateReg553Field.setText(o[8] != null ? String.format("%1$td.%1$tm.%1$tY", o[8]) : "");
            } catch (DaoException e) {
                // registration numbers are unavailable, stop editing them
                canEditNumberReg = false;
                System.out.println(e);
            }
        }

        updateActions();
    }


    /**
     * Fills the report template with the record as data set ds1. With a controller, it also adds
     * the classifier objects found for ОКФС, ОКОПФ, ОКВЭД and ОКВЭД 2, and skips numeric codes
     * that parse to zero or less. The report is shown modal to the given owner or non-modal, and a
     * template load error goes to the shared error handler.
     */
    public void printNu(Window owner, boolean modal) {
        try {
            Collection<ReportDataSet> dataSetList = new ArrayList<>();
            URL url = getClass().getResource("/weldalin/template/nudata.jdbr");
            Map<Object, Object> vars = new HashMap<>();
            if (getController() != null) {
                int code = Utilities.parseInt(getNatureUser().getOkfs());
                if (code > 0) {
                    Okfs okfs = getController().getOkfs((short)code);
                    if (okfs != null) {
                        dataSetList.add(new ObjectDataSet("okfs", okfs));
                    }
                }
                int code2 = Utilities.parseInt(getNatureUser().getOkopf());
                if (code2 > 0) {
                    Okopf okopf = getController().getOkopf(code2);
                    if (okopf != null) {
                        dataSetList.add(new ObjectDataSet("okopf", okopf));
                    }
                }
                Okved okved = getController().getOkved(getNatureUser().getOkved());
                if (okved != null) {
                    dataSetList.add(new ObjectDataSet("okved", okved));
                }
                Ok29 ok29 = getController().getOk29(getNatureUser().getOk29());
                if (ok29 != null) {
                    dataSetList.add(new ObjectDataSet("ok29", ok29));
                }
            }
            dataSetList.add(new ObjectDataSet("ds1", getNatureUser()));
            if (modal) {
                JDBReport.showModalReport(getTaskShell(), owner, url, dataSetList, vars, true);
            } else {
                JDBReport.showReport(getTaskShell(), url, dataSetList, vars, true);
            }
        } catch (LoadReportException e) {
            Utils.getErrorHandler().showError(e);
        }
    }


    /**
     * Takes effect at the next updateRegFields or updateActions; it does not refresh the fields by
     * itself.
     */
    public void setRegistrationEdit(boolean b) {
        canEditNumberReg = b;
    }


    public NatureUserController getController() {
        return controller;
    }


    public void setController(NatureUserController controller) {
        this.controller = controller;
    }


    public TaskShell getTaskShell() {
        return taskShell;
    }


    public void setTaskShell(TaskShell taskShell) {
        this.taskShell = taskShell;
    }


    /**
     * Selects a tab by the constants defined at the top of the class. Cases 2, 3, 5 and 6 build
     * their panels through the getters if needed, and any other number leaves the selection
     * unchanged.
     */
    public void setPos(int i) {
        switch (i) {
        case 1:
            getNuTabbedPane().setSelectedComponent(mainPanel);
            break;
        case 2:
            getNuTabbedPane().setSelectedComponent(getPaymentPanel());
            break;
        case 3:
            getNuTabbedPane().setSelectedComponent(getRegPanel());
            break;
        case 4:
            getNuTabbedPane().setSelectedComponent(managamentPanel);
            break;
        case 5:
            getNuTabbedPane().setSelectedComponent(getRegionsPanel());
            break;
        case 6:
            getNuTabbedPane().setSelectedComponent(getNuAttrPanel());
            break;
        case 61:
            // attribute tab with the object categories group opened
            getNuTabbedPane().setSelectedComponent(getNuAttrPanel());
            ((NuAttrPanel)getNuAttrPanel()).openGroup("Категории объектов ОНВ");
            break;
        }
    }
}
