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

public class NuDataPanel extends JPanel implements ActionListener {

	private static final String SELECT_EDU_ATTR = "select_edu_attr";
	private static final String DELETE_EDU_ATTR = "delete_edu_attr";
	private static final String SELECT_OKATO = "Выбор ОКАТО";
	private static final String SELECT_OKTMO = "Выбор ОКТМО";
	private static final String SELECT_ADDRESS = "Выбор адреса";

	private static final String EREP_DLL = "erep";
	private static final String CANCEL_545 = "cancel_545";
	private static final String NUMBER_545 = "number_545";
	private static final String CANCEL_867 = "cancel_867";
	private static final String NUMBER_867 = "number_867";
	private static final String CANCEL_553 = "cancel_553";
	private static final String NUMBER_553 = "number_553";

	/**
	 * Format pattern for String.format with a single date argument, giving
	 * day.month.four-digit-year, e.g. 05.03.2021.
	 */
	private static final String DATE_FORMAT = "%1$td.%1$tm.%1$tY";
	/**
	 * A shared static DateFormat instance; DateFormat is not thread-safe, so it should only be
	 * used from one thread such as the Swing event thread.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	/**
	 * Panel identifiers; CatEdit is outside the 1..6 range used by the panel constants.
	 */
	public static final int MainPanel = 1;
	public static final int PaymentPanel = 2;
	public static final int RegPanel = 3;
	public static final int ManagmentPanel = 4;
	public static final int RegionPanel = 5;
	public static final int AttrPanel = 6;
	public static final int CatEdit = 61;

	private JTableExt officialTable;
	private static final long serialVersionUID = 1L;

	private static final Color markColor = Color.RED;

	private NatureUserController controller;

	private NatureUser natureUser;
	private boolean isnew;

	private TaskParams params;

	private TableModel officialModel;

	private boolean editable;

	private RegionsTablePanel regionsPanel;
	private RegionController regionController;
	protected String ok29;
	protected String okved;
	private String okfs;
	private String okopf;

	private ArrayList<Official> officialsList;

	private AddressDialog addressDialog;
	/**
	 * Three address slots; index meaning is fixed by the code that fills them.
	 */
	private Address[] address = new Address[3];

	private String ownerId;
	private JButton okfsButton;
	private JButton okopfButton;
	private JButton okvedButton;
	private JButton ok29Button;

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
	private Map<Integer, List<NuAttr>> attrList;
	/**
	 * Highest attribute group number seen in init; stays 0 when no attributes load.
	 */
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
	 * Defaults to true, so registration numbers are editable until something turns this off.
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
    private List<Region> regionsList;

	// Column indexes of the officials table
	private static final int COLUMN_CODE = 0;
	private static final int COLUMN_OFFICE = 1;
	private static final int COLUMN_NAME = 2;
	private static final int COLUMN_PHONE = 3;
	private static final int COLUMN_FAX = 4;
	private static final int COLUMN_EMAIL = 5;
	private static final int COLUMN_COUNT = 6;

    public NuDataPanel(NatureUserController controller, String nuCode,
                       RegionController regionController) {
        // The nature user is looked up through the controller by code, so controller must not be
        // null here; taskParams are left null.
        this(controller, controller.findNatureUser(nuCode), regionController, null);
    }

    /**
     * The task shell is stored before init so the controller, region controller and parameters can
     * all be taken from it.
     */
    public NuDataPanel(TaskShell taskShell, NatureUser natureUser) {
        setTaskShell(taskShell);
        init(taskShell.getNatureUserController(), natureUser,
             taskShell.getRegionController(), taskShell.getTaskParams());
    }

    public NuDataPanel(NatureUserController controller, NatureUser natureUser,
                       RegionController regionController, TaskParams taskParams) {
        init(controller, natureUser, regionController, taskParams);
    }

    public NuDataPanel(NatureUser natureUser, RegionController regionController) {
        // With a null controller the panel is read-only and no attribute groups are loaded.
        this(null, natureUser, regionController, null);
    }

    /**
     * Neither controller nor region controller is given, so the panel only displays the passed
     * nature user.
     */
    public NuDataPanel(NatureUser natureUser) {
        this(null, natureUser, null, null);
    }

	private void init(NatureUserController controller, NatureUser natureUser,
                      RegionController regionController, TaskParams params) {
        setController(controller);
        this.regionController = regionController;
        this.params = params;
        this.natureUser = natureUser;
        // Without a controller no attributes are loaded and attrList stays null, so any code
        // reading it must allow for null.
        if (controller != null) {
            try {
                // Groups are keyed by NuAttr.getGroup(); the TreeMap keeps them in ascending group
                // order, so iteration follows group numbers rather than arrival order.
                List<NuAttr> list = controller.getAttributeList();
                attrList = new TreeMap<>();
                for (NuAttr attr: list) {
                    List<NuAttr> l = attrList.get(attr.getGroup());
                    if (l == null) {
                        l = new ArrayList<>();
                        attrList.put(attr.getGroup(), l);
                        // attrSize is raised only when a group is seen for the first time, so it
                        // ends as the highest group number, not a count of groups or attributes.
                        // For groups 1, 3 and 7 it is 7 even though only three lists exist.
                        attrSize = Math.max(attrSize, attr.getGroup());
                    }
                    l.add(attr);
                }
            } catch (WeldalinException e) {
                // A failed attribute load is printed and swallowed, so construction still
                // finishes; attrList may then be an empty map (or stay null if the call itself
                // threw before the map was made).
                e.printStackTrace();
            }
       }
       // Components must exist before setNatureUser fills them, and editability is applied last so
       // it acts on the filled fields.
       initComponents();
       setNatureUser(natureUser);
       // The panel is editable only when a controller is present; the constructors that pass null
       // give a read-only view.
       setEditable(controller != null);
	}

	private JButton createButton() {
		JButton button = new JButton();
        button.setIcon(EcoResources.getSelectRefIcon());
        button.setBorder(BorderFactory.createEtchedBorder());
        // Selection buttons are enabled only when a controller exists, matching the read-only rule
        // in init; this reads the controller, so setController must run before any button is made.
        button.setEnabled(getController() != null);
        return button;
	}

	public JTabbedPane getNuTabbedPane() {
        // Created lazily on first call so the tab listener is attached exactly once.
        if (nuTabbedPane == null) {
            nuTabbedPane = new JTabbedPane();
            nuTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // The description field is refreshed only when its tab is selected; the null
                    // check covers changes fired before descrPanel is built.
                    if (descrPanel != null && nuTabbedPane.getSelectedComponent() == descrPanel) {
                        updateDescrField();
                    }
                }
            });
        }
        return nuTabbedPane;
    }
}
