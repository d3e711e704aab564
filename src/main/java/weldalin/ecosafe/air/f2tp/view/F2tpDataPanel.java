/*
 * Shows and edits one 2-TP air-emission report held in an F2tpDetails object. Six tabs each wrap a
 * table whose model is built over that same object, and a signatory block below the tabs edits the
 * responsible person, contact data and power of attorney. Every part is built lazily by its
 * getter, so the constructor stores the form, the task view and the editable flag before
 * initialize() runs them. Table models report edits through tableChanged, while text fields and
 * the boss check box write straight into the form; each of these paths ends in fireDirtyChanged
 * for registered DirtyListeners. The year spinner raises a "year" property change instead, and
 * attorney documents are chosen or opened through the task shell's DocStore task and looked up
 * with ObjDocDAO.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ObjDoc;
import weldalin.common.Official;
import weldalin.common.TaskView;
import weldalin.common.dao.ObjDocDAO;
import weldalin.common.view.ShellConsts;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.natureuser.client.view.OfficialDlg;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.LengthKeyListener;
import and.swing.TextFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Панель данных формы 2тп
 */
public class F2tpDataPanel extends JPanel implements TableModelListener, ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The report being edited. Every table model, key listener and action reads this field at the
	 * moment it runs, so after setF2tp swaps it, later edits go into the new report.
	 */
	private F2tpDetails f2tp;
    private JTabbedPane tabPane = null;
    private JPanel topPanel = null;
    private JPanel bottomPanel = null;
    private JPanel bottomPanel4 = null;
    private JPanel field4Panel = null;
    private JPanel sec1Panel = null;
    private JPanel sec2Panel = null;
    private JPanel sec3Panel = null;
    private JPanel sec4Panel = null;
    private JPanel sec5Panel = null;
    private JTableExt table1 = null;
    private JTableExt table2 = null;
    private JTableExt table3 = null;
    private JTableExt table4 = null;
    private JTableExt table5 = null;
    private JPanel status1Panel = null;
    private JPanel status2Panel = null;
    private JPanel status4Panel = null;
    /**
     * Multi-line, word-wrapped text area shown under the section 4 table in field4Panel; only its
     * editable flag is tied to the panel here.
     */
    private JTextArea cbEditor = null;
    private F2tpSModel table1Model;
    private F2tpSModel table2Model;
    private F2tpSModel table3Model;
    private F2tpS4Model table4Model;
    private F2tpSModel table5Model;
    /**
     * Fixed at construction; it enables or disables the year spinner and the section 4 text area.
     */
    private boolean editable;
    private JSpinner yearField;
    private JPanel sec6Panel;
    private JTable table6;
    private F2tpSModel table6Model;
    /**
     * Row-deletion action attached to table4; its command string is the "del_item" value that
     * actionPerformed checks for.
     */
    private Action del4Action;
    private Action findR2Action;
    /**
     * Incremental search panel for table2, created on the first find request and afterwards only
     * shown again.
     */
    private FindPanel findR2Panel;
    /**
     * South area of the section 2 tab; it holds the status note and, once search is used, the find
     * panel above it.
     */
    private JPanel bottom2Panel;
    private JTextField phoneField;
    private JTextField eMailField;
    private JTextField r_FIOField;
    private JTextField r_PostField;
    /** Кнопка выбора "ответственного лица" */
	private JButton officialButton;
	/** Действие выбора "ответственного лица" */
	private EcosafeBaseAction officialAction;
	/** Панель для ввода доополнительных данных */
	private JPanel dopInfoPanel;
	/** Поле ввода фамилии "ответственного лица" для МПР */
	private JTextField r_FField;
	/** Поле ввода имени "ответственного лица" для МПР */
	private JTextField r_IField;
	/** Поле ввода отчества "ответственного лица" для МПР */
	private JTextField r_OField;
	/** Панель, содержащая поля ввода фамилии, имени и отчества "ответственного лица" для МПР */
	private JPanel dopMPRPanel;
	/** Панель, содержащая поле ввода ФИО "ответственного лица" для Росстата */
	private JPanel dopReestrPanel;
	/** Опция "является руководителем" для указания, что "ответственное лицо" - руководитель организации-предприятия */
	private JCheckBox bossCB;
	/** Поле к доверенности */
	private JTextField attorneyField;
	/** Действие выбора доверенности для "ответственного лица" */
	private EcosafeBaseAction attorneyAction;
	/** Кнопка выбора доверенности для "ответственного лица" */
	private JButton attorneyButton;
	/** Представление задачи */
	private TaskView taskView;
	/** Сервис для работы с документами объекта */
	private ObjDocDAO objDocDao;
	/** Меню выбора и открытия доверенности "ответственного лица" */
	private JPopupMenu attorneyMenu;
	/** Действие открытия доверенности */
	private EcosafeBaseAction attorneyShowAction;
	/** Действие выбора доверенности для "ответственного лица" */
	private EcosafeBaseAction attorneySelectAction;

	/**
	 * The assignments come first because initialize() calls the lazy getters, which read f2tp
	 * (models, text field contents) and editable (text area). f must not be null, since many
	 * getters call its methods without a check.
	 */
	public F2tpDataPanel(TaskView tv, F2tpDetails f, boolean isEditable) {
		this.taskView = tv;
		this.f2tp = f;
		this.editable = isEditable;
        initialize();
    }

	/**
	 * Points the panel at another report: each table model is switched to it, and its table is
	 * revalidated and repainted so rows are redrawn from the new data. Only the tables, the year
	 * spinner and the attorney text are reloaded here; the signatory text fields keep the text
	 * they were created with.
	 */
	public void setF2tp(F2tpDetails f_in) {
		// Assigned before anything else so that the spinner update below compares against the new
		// report's year.
		this.f2tp = f_in;
		getTable1Model().setF2tp(f_in);
		this.getTable1().revalidate();
		this.getTable1().repaint();

		getTable2Model().setF2tp(f_in);
		this.getTable2().revalidate();
		this.getTable2().repaint();

		getTable3Model().setF2tp(f_in);
		this.getTable3().revalidate();
		this.getTable3().repaint();

		getTable4Model().setF2tp(f_in);
		this.getTable4().revalidate();
		this.getTable4().repaint();

		getTable5Model().setF2tp(f_in);
		this.getTable5().revalidate();
		this.getTable5().repaint();

		// table6 is only created through getTable6, which is reached from createTabPane. A tab
		// pane built without the supplement tab leaves it null, and this block is skipped.
		if (table6 != null){
			getTable6Model().setF2tp(f_in);
			this.getTable6().revalidate();
			this.getTable6().repaint();
		}
		// Setting the value fires the spinner's change listener, but changeYear sees the same year
		// as the freshly assigned f2tp and raises no "year" event. This call also creates the
		// spinner if it did not exist yet.
		getYearField().setValue(f_in.getYear());
		updateAttorneyActionCaption();
		// Copies the stored attorney details text, not the document name that getAttorneyField
		// looks up on creation.
		getAttorneyField().setText(f_in.getAttorneyDetails());
	}

	public boolean isEditable() {
		return this.editable;
	}

    /**
     * This method initializes this
     */
    private void initialize() {
        // Tabs fill the centre and the signatory panel goes south, hidden until changeDopPanelView
        // opens it. The north gets an empty panel and the east gets the empty GridBag bottomPanel.
        this.setSize(486, 281);
        this.setLayout(new BorderLayout());
        this.add(getTabPane(), BorderLayout.CENTER);
        this.add(getDopInfoPanel(), BorderLayout.SOUTH);
        JPanel panel = new JPanel(new BorderLayout());
        this.add(panel, BorderLayout.NORTH);
        this.add(getBottomPanel(), BorderLayout.EAST);
    }

    /**
     * Listeners are kept in the EventListenerList inherited from JComponent, keyed by
     * DirtyListener.class.
     */
    public void addDirtyListener(DirtyListener x) {
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}

	/**
	 * Notifies every DirtyListener with an event flagged true; nothing in this class ever sends a
	 * false flag. The inherited list is an array of alternating class and listener entries, so the
	 * loop starts at length - 2 and steps by two. With A registered before B, the array is
	 * [DirtyListener, A, DirtyListener, B]: i = 2 reaches B first, then i = 0 reaches A.
	 */
	protected void fireDirtyChanged() {
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, true);
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

    /**
     * This method initializes tabPane
     *
     * @return javax.swing.JTabbedPane
     */
    public JTabbedPane getTabPane() {
        // Created on the first call through the overridable createTabPane and reused afterwards.
        if (tabPane == null) {
            tabPane = createTabPane();
        }
        return tabPane;
    }

	/**
	 * Builds six tabs in a fixed order. The five section tabs share the caption "Раздел" and
	 * differ only by icon and tooltip, while the last one is the supplement to section 2. Each
	 * getSecNPanel call builds that section's table and model, so after this returns all six
	 * tables exist and this panel listens to each of them.
	 */
	protected JTabbedPane createTabPane() {
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addTab("Раздел", new ImageIcon(getClass().getResource(
				"/weldalin/resources/r1.png")), getSec1Panel(),
				"Выбросы загрязняющих веществ в атмосферу, их очистка и утилизация");
		tabPane.addTab("Раздел", new ImageIcon(getClass().getResource(
                "/weldalin/resources/r2.png")), getSec2Panel(), "Выброс в атмосферу специфических загрязняющих веществ");
		tabPane.addTab("Раздел", new ImageIcon(getClass().getResource(
                "/weldalin/resources/r3.png")), getSec3Panel(), "Источники загрязнения атмосферы");
		tabPane.addTab("Раздел", new ImageIcon(getClass().getResource(
                "/weldalin/resources/r4.png")), getSec4Panel(), "Выполнение мероприятий по уменьшению выбросов загрязняющих веществ в атмосферу");
		tabPane.addTab("Раздел", new ImageIcon(getClass().getResource(
                "/weldalin/resources/r5.png")), getSec5Panel(), "Выбросы загрязняющих веществ в атмосферный воздух от отдельных групп источников загрязнения");
		tabPane.addTab("Дополнение к разделу 2",
				null,
				getSec6Panel(), "Расшифровка 2 раздела");
		return tabPane;
	}

	/**
	 * The spinner allows years from 2001 up to 2012 or the current calendar year, whichever is
	 * larger, in steps of one. SpinnerNumberModel rejects a starting value outside that range with
	 * IllegalArgumentException, so the report's year must already lie within it.
	 */
	private JSpinner getYearField() {
		if (yearField == null) {
			Calendar c = Calendar.getInstance();
			int y = c.get(Calendar.YEAR);
			SpinnerModel model = new SpinnerNumberModel(f2tp.getYear(), 2001, Math.max(2012, y), 1);
			yearField = new JSpinner(model);
			yearField.setEnabled(this.isEditable());
			if (this.isEditable()) {
				// Read-only panels get no listener, so turning the spinner is never reported.
				yearField.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						changeYear();
					}
				});
			}
		}
		return yearField;
	}

	/**
     * This method initializes bottomPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanel() {
        // Empty GridBag container that initialize places in the east; nothing is added to it here.
        if (bottomPanel == null) {
            bottomPanel = new JPanel();
            bottomPanel.setLayout(new GridBagLayout());
        }
        return bottomPanel;
    }

    /**
     * This method initializes sec1Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSec1Panel() {
        if (sec1Panel == null) {
            sec1Panel = new JPanel();
            sec1Panel.setLayout(new BorderLayout());
            // Each section tab follows the same frame: an etched caption strip in the north and
            // the scrolled table in the centre, with optional notes in the south.
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Выбросы загрязняющих веществ в атмосферу их очистка и утилизация"));
            sec1Panel.add(panel, BorderLayout.NORTH);
            sec1Panel.add(getStatus1Panel(), BorderLayout.SOUTH);
            sec1Panel.add(new JScrollPane(getTable1()), BorderLayout.CENTER);
        }
        return sec1Panel;
    }

    /**
     * This method initializes sec2Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSec2Panel() {
        if (sec2Panel == null) {
            sec2Panel = new JPanel();
            sec2Panel.setLayout(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Выброс в атмосферу специфических загрязняющих веществ"));
            sec2Panel.add(panel, BorderLayout.NORTH);
            // The only place bottom2Panel is created. It is created before getTable2, so the find
            // action added there always has a container to put its panel into.
            bottom2Panel = new JPanel(new BorderLayout());
            bottom2Panel.add(getStatus2Panel(), BorderLayout.SOUTH);
            sec2Panel.add(bottom2Panel, BorderLayout.SOUTH);
            sec2Panel.add(new JScrollPane(getTable2()), BorderLayout.CENTER);
        }
        return sec2Panel;
    }

    /**
     * This method initializes sec3Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSec3Panel() {
        if (sec3Panel == null) {
            sec3Panel = new JPanel();
            sec3Panel.setLayout(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Источники загрязнения атмосферы"));
            sec3Panel.add(panel, BorderLayout.NORTH);
            sec3Panel.add(new JScrollPane(getTable3()), BorderLayout.CENTER);
        }
        return sec3Panel;
    }

    /**
     * This method initializes sec4Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSec4Panel() {
        if (sec4Panel == null) {
            sec4Panel = new JPanel();
            sec4Panel.setLayout(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Выполнение мероприятий по уменьшению выбросов загрязняющих веществ в атмосферу"));
            sec4Panel.add(panel, BorderLayout.NORTH);
            sec4Panel.add(getBottomPanel4(), BorderLayout.SOUTH);
            sec4Panel.add(new JScrollPane(getTable4()), BorderLayout.CENTER);
        }
        return sec4Panel;
    }

	/**
     * This method initializes sec5Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSec5Panel() {
        if (sec5Panel == null) {
            sec5Panel = new JPanel();
            sec5Panel.setLayout(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Выбросы загрязняющих веществ в атмосферный воздух от отдельных групп источников загрязнения"));
            sec5Panel.add(panel, BorderLayout.NORTH);
            sec5Panel.add(new JScrollPane(getTable5()), BorderLayout.CENTER);
        }
        return sec5Panel;
    }

    /**
     * This method initializes sec6Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSec6Panel() {
        if (sec6Panel == null) {
            sec6Panel = new JPanel();
            sec6Panel.setLayout(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Выбросы специфических загрязняющих веществ в атмосферу их очистка и утилизация"));
            sec6Panel.add(panel, BorderLayout.NORTH);
            sec6Panel.add(new JScrollPane(getTable6()), BorderLayout.CENTER);
        }
        return sec6Panel;
    }

    /**
     * This method initializes Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getStatus1Panel() {
        if (status1Panel == null) {
            status1Panel = new JPanel();
            status1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));
            JLabel jLabel = new JLabel();
            jLabel.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            // Fixed reference note shown below the section 1 table.
            jLabel.setText("Коды даны в соответствии с \"Перечнем и кодами веществ, загрязняющих атмосферный воздух\". С"
                    + "анкт-Петербург, 2012");
            status1Panel.add(jLabel);
        }
        return status1Panel;
    }

    private JTable getTable1() {
        if (table1 == null) {
            table1 = createTable1(getTable1Model());
        }
        return table1;
    }

    /**
     * Builds the section 1 table with a two-level header, and h is read from the table's default
     * header before the groupable header replaces it. A single column gets a group height of
     * headerHeight - h. A two-level group gets its lower captions at middleHeight and its upper
     * caption at headerHeight - middleHeight - h, so both stacks add up to the same height. For
     * columns 3 and 4: 50 + (100 - 50 - h) = 100 - h, the same as the single "Код ЗВ" group.
     */
    private JTableExt createTable1(TableModel model) {
    	// getTable1 stores the returned table in the table1 field.
    	JTableExt table1 = new F2tpTable(model);
    	((F2tpTable)table1).setTabIndex(1);
        int h = table1.getTableHeader().getHeight();
        int headerHeight = 100;
        int middleHeight = 50;
        TableColumnModel cm = table1.getColumnModel();

        ColumnGroup g_0 = new ColumnGroup(toHTML("№<br>стр."));
        g_0.add(cm.getColumn(0));
        g_0.setPreferredHeight(headerHeight - h);
        ColumnGroup g_1 = new ColumnGroup(toHTML("Код ЗВ"));
        g_1.add(cm.getColumn(1));
        g_1.setPreferredHeight(headerHeight - h);
        ColumnGroup g_2 = new ColumnGroup(toHTML("Загрязняющие вещества"));
        g_2.add(cm.getColumn(2));
        g_2.setPreferredHeight(headerHeight - h);

        ColumnGroup g_3_4 = new ColumnGroup(toHTML("Выбрасывается без<br>очистки"));
        ColumnGroup g_3 = new ColumnGroup(toHTML("всего"));
        g_3.add(cm.getColumn(3));
        g_3.setPreferredHeight(middleHeight);
        ColumnGroup g_4 = new ColumnGroup(toHTML("в том<br>числе от<br>орг.источн.<br>загрязн."));
        g_4.add(cm.getColumn(4));
        g_4.setPreferredHeight(g_3.getPreferredHeight());
        g_3_4.add(g_3);
        g_3_4.add(g_4);
        g_3_4.setPreferredHeight(headerHeight - g_3.getPreferredHeight() - h);

        ColumnGroup g_5 = new ColumnGroup(toHTML("Поступило<br>на<br>очистные<br>сооружения<br>всего"));
        g_5.add(cm.getColumn(5));
        g_5.setPreferredHeight(headerHeight - h);

        ColumnGroup g_6_7 = new ColumnGroup(toHTML("Из поступивших на<br>очистку уловлено и<br>обезврежено"));
        ColumnGroup g_6 = new ColumnGroup(toHTML("всего"));
        g_6.add(cm.getColumn(6));
        g_6.setPreferredHeight(middleHeight);
        ColumnGroup g_7 = new ColumnGroup(toHTML("из них<br>утилизиро-<br>вано"));
        g_7.add(cm.getColumn(7));
        g_7.setPreferredHeight(g_6.getPreferredHeight());
        g_6_7.add(g_6);
        g_6_7.add(g_7);
        g_6_7.setPreferredHeight(headerHeight - g_6.getPreferredHeight() - h);

        ColumnGroup g_8 = new ColumnGroup(toHTML("Всего выброшено в<br> атмосферу ЗВ<br>за отчетный<br>год"));
        g_8.add(cm.getColumn(8));
        g_8.setPreferredHeight(headerHeight - h);

        // The groups named g_10 and g_11 cover model columns 9 and 10; the names do not follow the
        // column indices.
        ColumnGroup g_10_11 = new ColumnGroup(toHTML("Установл. нормативы<br>выбросов ЗВ на<br>отчетный год в т/год"));
        ColumnGroup g_10 = new ColumnGroup(toHTML("предельно<br>допустимый<br>выброс<br>(ПДВ)"));
        g_10.add(cm.getColumn(9));
        g_10.setPreferredHeight(middleHeight);
        ColumnGroup g_11 = new ColumnGroup(toHTML("временно<br>согласов.<br>выброс<br>(ВСВ)"));
        g_11.add(cm.getColumn(10));
        g_11.setPreferredHeight(g_10.getPreferredHeight());
        g_10_11.add(g_10);
        g_10_11.add(g_11);
        g_10_11.setPreferredHeight(headerHeight - g_10.getPreferredHeight() - h);

        GroupableTableHeader header = new GroupableTableHeader(cm);
        header.addColumnGroup(g_0);
        header.addColumnGroup(g_1);
        header.addColumnGroup(g_2);
        header.addColumnGroup(g_3_4);
        header.addColumnGroup(g_5);
        header.addColumnGroup(g_6_7);
        header.addColumnGroup(g_8);
        header.addColumnGroup(g_10_11);
        header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
        table1.setTableHeader(header);
        // A column margin of 0 removes the horizontal gap between cells.
        cm.setColumnMargin(0);
        // Column widths come from static arrays on the section 1 model. Adding or removing a model
        // column therefore needs those arrays and the grouping above changed together.
        table1.setColumnWidths(F2tpS1Model.cWidths, F2tpS1Model.widthProp);
        return table1;
    }

    /**
     * Header for the supplement to section 2. It uses the same groups as section 1 without the
     * row-number column, plus a state column at index 10, giving eleven columns (0 to 10). The
     * height arithmetic is the same, with headerHeight 100 and middleHeight 50.
     */
    private JTableExt createTable6(TableModel model) {
    	JTableExt table1 = new F2tpTable(model);
        int h = table1.getTableHeader().getHeight();
        int headerHeight = 100;
        int middleHeight = 50;
        TableColumnModel cm = table1.getColumnModel();

        // 0
        ColumnGroup g_1 = new ColumnGroup(toHTML("Код ЗВ"));
        g_1.add(cm.getColumn(0));
        g_1.setPreferredHeight(headerHeight - h);
        // 1
        ColumnGroup g_2 = new ColumnGroup(toHTML("Загрязняющие вещества"));
        g_2.add(cm.getColumn(1));
        g_2.setPreferredHeight(headerHeight - h);

        ColumnGroup g_3_4 = new ColumnGroup(toHTML("Выбрасывается без<br>очистки"));
        ColumnGroup g_3 = new ColumnGroup(toHTML("всего"));
        // 2
        g_3.add(cm.getColumn(2));
        g_3.setPreferredHeight(middleHeight);
        ColumnGroup g_4 = new ColumnGroup(toHTML("в том<br>числе от<br>орг.источн.<br>загрязн."));
        // 3
        g_4.add(cm.getColumn(3));
        g_4.setPreferredHeight(g_3.getPreferredHeight());
        g_3_4.add(g_3);
        g_3_4.add(g_4);
        g_3_4.setPreferredHeight(headerHeight - g_3.getPreferredHeight() - h);

        ColumnGroup g_5 = new ColumnGroup(toHTML("Поступило<br>на<br>очистные<br>сооружения<br>всего"));
        // 4
        g_5.add(cm.getColumn(4));
        g_5.setPreferredHeight(headerHeight - h);

        ColumnGroup g_6_7 = new ColumnGroup(toHTML("Из поступивших на<br>очистку уловлено и<br>обезврежено"));
        ColumnGroup g_6 = new ColumnGroup(toHTML("всего"));
        // 5
        g_6.add(cm.getColumn(5));
        g_6.setPreferredHeight(middleHeight);
        ColumnGroup g_7 = new ColumnGroup(toHTML("из них<br>утилизиро-<br>вано"));
        // 6
        g_7.add(cm.getColumn(6));
        g_7.setPreferredHeight(g_6.getPreferredHeight());
        g_6_7.add(g_6);
        g_6_7.add(g_7);
        g_6_7.setPreferredHeight(headerHeight - g_6.getPreferredHeight() - h);

        ColumnGroup g_8 = new ColumnGroup(toHTML("Всего выброшено в<br>атмосферу ЗВ<br> за отчетный<br>год"));
        // 7
        g_8.add(cm.getColumn(7));
        g_8.setPreferredHeight(headerHeight - h);

        ColumnGroup g_10_11 = new ColumnGroup(toHTML("Установл. нормативы<br>выбросов ЗВ на<br> отчетный год в т/год"));
        ColumnGroup g_10 = new ColumnGroup(toHTML("предельно<br>допустимый<br>выброс<br>(ПДВ)"));
        // 8
        g_10.add(cm.getColumn(8));
        g_10.setPreferredHeight(middleHeight);
        ColumnGroup g_11 = new ColumnGroup(toHTML("временно<br>согласов.<br>выброс<br>(ВСВ)"));
        // 9
        g_11.add(cm.getColumn(9));
        g_11.setPreferredHeight(g_10.getPreferredHeight());
        g_10_11.add(g_10);
        g_10_11.add(g_11);
        g_10_11.setPreferredHeight(headerHeight - g_10.getPreferredHeight() - h);

        ColumnGroup g_12 = new ColumnGroup(toHTML("Состо-<br>яние"));
        g_12.add(cm.getColumn(10));
        g_12.setPreferredHeight(headerHeight - h);

        GroupableTableHeader header = new GroupableTableHeader(cm);
        header.addColumnGroup(g_1);
        header.addColumnGroup(g_2);
        header.addColumnGroup(g_3_4);
        header.addColumnGroup(g_5);
        header.addColumnGroup(g_6_7);
        header.addColumnGroup(g_8);
        header.addColumnGroup(g_10_11);
        header.addColumnGroup(g_12);
        header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
        table1.setTableHeader(header);
        cm.setColumnMargin(0);
        table1.setColumnWidths(F2tpS6Model.cWidths, F2tpS6Model.widthProp);
        return table1;
    }


	/**
	 * Wraps a caption so header renderers treat it as HTML: <br> breaks lines and the text is
	 * centred. For example, "Код ЗВ" becomes "<html><center>Код ЗВ</center></html>".
	 */
	private String toHTML(String text) {
		return new StringBuilder("<html><center>").append(text).append("</center></html>").toString();
	}

	/**
	 * Created once over the current report and registered with this panel. tableChanged tells
	 * section 1 apart by comparing the event source with this same instance, so the model must not
	 * be replaced behind this getter.
	 */
	protected F2tpSModel getTable1Model() {
		if (table1Model == null) {
            table1Model = new F2tpS1Model(f2tp);
            table1Model.addTableModelListener(this);
        }
		return table1Model;
	}

    /**
     * This method initializes Panel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getStatus2Panel() {
        if (status2Panel == null) {
            status2Panel = new JPanel();
            status2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));
            JLabel jLabel = new JLabel();
            jLabel.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            // Note under the section 2 table about which substances belong in this section.
            jLabel.setText("В разделе отражаются все вещества, поступающие в атмосферу, кроме "
                    + "диоксида серы, оксида углерода и оксидов азота, выбросы по которым приводятся в разделе 1.");
            status2Panel.add(jLabel);
        }
        return status2Panel;
    }

    /**
     * Section 2 uses a 60-pixel header with one two-level group. The norm captions are 17 pixels
     * high and their parent gets 60 - 17 - h, so the stack equals the 60 - h of the single groups.
     */
    JTable getTable2() {
        if (table2 == null) {
            table2 = new F2tpTable(getTable2Model());
            ((F2tpTable)table2).setTabIndex(2);
            int h = table2.getTableHeader().getHeight();
            int headerHeight = 60;
            TableColumnModel cm = table2.getColumnModel();

            ColumnGroup g_0 = new ColumnGroup(toHTML("Код ЗВ"));
            g_0.add(cm.getColumn(0));
            g_0.setPreferredHeight(headerHeight - h);
            ColumnGroup g_1 = new ColumnGroup(toHTML("Загрязняющие вещества"));
            g_1.add(cm.getColumn(1));
            g_1.setPreferredHeight(headerHeight - h);

            ColumnGroup g_2 = new ColumnGroup(toHTML("Выброс в атмосферу<br>специфических ЗВ<br>за отчетный год"));
            g_2.add(cm.getColumn(2));
            g_2.setPreferredHeight(headerHeight - h);

            ColumnGroup g_4_5 = new ColumnGroup(toHTML("Установленные нормативы<br>на отчетный год, т/год"));
            g_4_5.setPreferredHeight(headerHeight - 17 - h);
            ColumnGroup g_4 = new ColumnGroup(toHTML("ПДВ"));
            g_4.add(cm.getColumn(3));
            g_4.setPreferredHeight(17);
            ColumnGroup g_5 = new ColumnGroup(toHTML("ВСВ"));
            g_5.add(cm.getColumn(4));
            g_5.setPreferredHeight(17);
            g_4_5.add(g_4);
            g_4_5.add(g_5);

            GroupableTableHeader header = new GroupableTableHeader(cm);
            header.addColumnGroup(g_0);
            header.addColumnGroup(g_1);
            header.addColumnGroup(g_2);
            header.addColumnGroup(g_4_5);
            header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            table2.setTableHeader(header);
            cm.setColumnMargin(0);
            table2.setColumnWidths(F2tpS2Model.cWidths, F2tpS2Model.widthProp);
            // Adds the find action to the table; when invoked, it opens the search panel below the
            // table.
            table2.addAction(getFindR2Action());
        }
        return table2;
    }

    /**
	 * Действие для поиска по строкам таблицы
	 */
	private Action getFindR2Action() {
		// Built once; the action only forwards to showFindR2Panel.
		if (findR2Action == null) {
			findR2Action = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showFindR2Panel();
				}

			};
		}
		return findR2Action;
	}

	/**
	 * The first call creates an incremental FindPanel over table2, puts it in the north of
	 * bottom2Panel and revalidates so it gets laid out; later calls reuse it. Every call makes it
	 * visible and requests focus, so a panel that was hidden comes back on the next find. This
	 * needs getSec2Panel to have run, since only that method creates bottom2Panel.
	 */
	protected void showFindR2Panel() {
		if (findR2Panel == null) {
			findR2Panel = new FindPanel(table2);
			findR2Panel.setIncremental(true);
			bottom2Panel.add(findR2Panel, BorderLayout.NORTH);
			bottom2Panel.revalidate();
		}
		findR2Panel.setVisible(true);
		findR2Panel.requestFocus();
	}

	private F2tpSModel getTable2Model() {
		if (table2Model == null) {
            // Created once with this panel as listener, like the other section models, so edits in
            // section 2 reach tableChanged and mark the panel dirty.
            table2Model = new F2tpS2Model(f2tp);
            table2Model.addTableModelListener(this);
        }
		return table2Model;
	}

	/**
	 * Section 3 uses an 80-pixel header. The two source-count columns sit under one caption with
	 * 34-pixel sub-captions, giving 34 + (80 - 34 - h) = 80 - h.
	 */
	private JTable getTable3() {
        if (table3 == null) {
            table3 = new F2tpTable(getTable3Model());
            ((F2tpTable)table3).setTabIndex(3);
            int h = table3.getTableHeader().getHeight();
            int headerHeight = 80;
            int middleHeight = 34;
            TableColumnModel cm = table3.getColumnModel();

            ColumnGroup g_0 = new ColumnGroup(toHTML("№<br>стр."));
            g_0.add(cm.getColumn(0));
            g_0.setPreferredHeight(headerHeight - h);
            // Column 1's caption is only a line break, so it shows as blank at text height.
            ColumnGroup g_1 = new ColumnGroup(toHTML("<br>"));
            g_1.add(cm.getColumn(1));
            g_1.setPreferredHeight(headerHeight - h);

            ColumnGroup g_2_3 = new ColumnGroup(toHTML("Количество источников<br>загрязнения атмосферы на конец<br>года, единиц (код по ОКЕИ-642)"));
            ColumnGroup g_2 = new ColumnGroup(toHTML("всего"));
            g_2.add(cm.getColumn(2));
            g_2.setPreferredHeight(middleHeight);
            ColumnGroup g_3 = new ColumnGroup(toHTML("из них<br>организованных"));
            g_3.add(cm.getColumn(3));
            g_3.setPreferredHeight(middleHeight);
            g_2_3.add(g_2);
            g_2_3.add(g_3);
            g_2_3.setPreferredHeight(headerHeight - g_3.getPreferredHeight() - h);

            ColumnGroup g_4 = new ColumnGroup(toHTML("Разрешенный выброс<br>в атмосферу<br>загрязняющих<br>веществ, тонн<br>(код по ОКЕИ-168)"));
            g_4.add(cm.getColumn(4));
            g_4.setPreferredHeight(headerHeight - h);

            ColumnGroup g_5 = new ColumnGroup(toHTML("Фактически выб-<br>рошено в атмосферу<br>загрязняющих<br>веществ, тонн<br>(код по ОКЕИ-168)"));
            g_5.add(cm.getColumn(5));
            g_5.setPreferredHeight(headerHeight - h);

            GroupableTableHeader header = new GroupableTableHeader(cm);
            header.addColumnGroup(g_0);
            header.addColumnGroup(g_1);
            header.addColumnGroup(g_2_3);
            header.addColumnGroup(g_4);
            header.addColumnGroup(g_5);
            header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            table3.setTableHeader(header);
            cm.setColumnMargin(0);
            table3.setColumnWidths(F2tpS3Model.cWidths, F2tpS3Model.widthProp);
        }
        return table3;
    }

	private F2tpSModel getTable3Model() {
		if (table3Model == null) {
            table3Model = new F2tpS3Model(f2tp);
            table3Model.addTableModelListener(this);
        }
		return table3Model;
	}

	/**
     * This method initializes bottomPanel4
     *
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanel4() {
        // Section 4's south area stacks the measure-name text area above the footnote.
        if (bottomPanel4 == null) {
        	bottomPanel4 = new JPanel();
        	bottomPanel4.setLayout(new BorderLayout());
        	bottomPanel4.add(getField4Panel(), BorderLayout.NORTH);
        	bottomPanel4.add(getStatus4Panel(), BorderLayout.SOUTH);
        }
        return bottomPanel4;
    }

	/**
	 * Section 4 uses two lower-caption heights: 50 for the three measure columns and 34 for the
	 * spending and reduction pairs. Each parent is given 80 minus its children's height minus h,
	 * so every column reaches 80 - h.
	 */
	private JTable getTable4() {
        if (table4 == null) {
            table4 = new F2tpTable(getTable4Model());
            ((F2tpTable)table4).setTabIndex(4);
            // The model is handed the table it backs right after the table is created.
            getTable4Model().setTable(table4);
            int h = table4.getTableHeader().getHeight();
            int headerHeight = 80;
            int middleHeight = 50;
            int middleHeight2 = 34;
            TableColumnModel cm = table4.getColumnModel();

            ColumnGroup g_0 = new ColumnGroup(toHTML("№<br>стр."));
            g_0.add(cm.getColumn(0));
            g_0.setPreferredHeight(headerHeight - h);

            ColumnGroup g_1 = new ColumnGroup(toHTML("Наименование промышленного<br>производства и<br>технологического оборудования"));
            g_1.add(cm.getColumn(1));
            g_1.setPreferredHeight(headerHeight - h);

            ColumnGroup g_2_4 = new ColumnGroup(toHTML("Мероприятия, предусмотренные в отчетном году"));
            ColumnGroup g_2 = new ColumnGroup(toHTML("Наименование<br>мероприятия"));
            g_2.add(cm.getColumn(2));
            g_2.setPreferredHeight(middleHeight);
            ColumnGroup g_3 = new ColumnGroup(toHTML("группа<br>меро-<br>приятий"));
            g_3.add(cm.getColumn(3));
            g_3.setPreferredHeight(middleHeight);
            ColumnGroup g_4 = new ColumnGroup(toHTML("оценка<br>выполнения,<br>выполнено - 1,по<br>остальным - 0"));
            g_4.add(cm.getColumn(4));
            g_4.setPreferredHeight(middleHeight);
            g_2_4.add(g_2);
            g_2_4.add(g_3);
            g_2_4.add(g_4);
            g_2_4.setPreferredHeight(headerHeight - g_2.getPreferredHeight() - h);

            ColumnGroup g_5_6 = new ColumnGroup(toHTML("Использовано на<br>мероприятия<br>(тыс.руб.)"));
            ColumnGroup g_5 = new ColumnGroup(toHTML("за отчетный<br>год"));
            g_5.add(cm.getColumn(5));
            g_5.setPreferredHeight(middleHeight2);
            ColumnGroup g_6 = new ColumnGroup(toHTML("за прошлый<br>год"));
            g_6.add(cm.getColumn(6));
            g_6.setPreferredHeight(middleHeight2);
            g_5_6.add(g_5);
            g_5_6.add(g_6);
            g_5_6.setPreferredHeight(headerHeight - g_6.getPreferredHeight() - h);

            // The superscript (1) points to the footnote in getStatus4Panel about the minus sign.
            ColumnGroup g_7_8 = new ColumnGroup(toHTML("Уменьшение выбросов<br>ЗВ после<br>мероприятий, тонн <sup><small>(1)</small></sup>"));
            ColumnGroup g_7 = new ColumnGroup(toHTML("ожидаемое<br>(расчетное)"));
            g_7.add(cm.getColumn(7));
            g_7.setPreferredHeight(middleHeight2);
            ColumnGroup g_8 = new ColumnGroup(toHTML("фактически"));
            g_8.add(cm.getColumn(8));
            g_8.setPreferredHeight(middleHeight2);
            g_7_8.add(g_7);
            g_7_8.add(g_8);
            g_7_8.setPreferredHeight(headerHeight - g_8.getPreferredHeight() - h);

            GroupableTableHeader header = new GroupableTableHeader(cm);
            header.addColumnGroup(g_0);
            header.addColumnGroup(g_1);
            header.addColumnGroup(g_2_4);
            header.addColumnGroup(g_5_6);
            header.addColumnGroup(g_7_8);
            header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            table4.setTableHeader(header);
            cm.setColumnMargin(0);
            table4.setColumnWidths(F2tpS4Model.cWidths, F2tpS4Model.widthProp);
            // Adds row deletion; actionPerformed removes the selected row.
            table4.addAction(getDel4Action());
        }
        return table4;
    }

	/**
	 * Created once and shared; this panel is passed in alongside the "del_item" command.
	 */
	private Action getDel4Action() {
		if (del4Action == null) {
			del4Action = new EcosafeBaseAction("del_item", this);
		}
		return del4Action;
	}

	/**
	 * Uses the section 4 model type, which also receives its table through setTable in getTable4.
	 */
	private F2tpS4Model getTable4Model() {
        if (table4Model == null) {
            table4Model = new F2tpS4Model(f2tp);
            table4Model.addTableModelListener(this);
        }
        return table4Model;
    }

    private JTable getTable5() {
        if (table5 == null) {
            table5 = new F2tpTable(getTable5Model());
            ((F2tpTable)table5).setTabIndex(5);
            // Section 5 uses a 70-pixel header with 45-pixel sub-captions for the two
            // emission-source columns.
            int h = table5.getTableHeader().getHeight();
            int headerHeight = 70;
            int middleHeight = 45;
            TableColumnModel cm = table5.getColumnModel();

            ColumnGroup g_0 = new ColumnGroup(toHTML("№<br>стр."));
            g_0.add(cm.getColumn(0));
            g_0.setPreferredHeight(headerHeight - h);

            ColumnGroup g_1 = new ColumnGroup(toHTML("Код ЗВ"));
            g_1.add(cm.getColumn(1));
            g_1.setPreferredHeight(headerHeight - h);
            ColumnGroup g_2 = new ColumnGroup(toHTML("Загрязняющие вещества"));
            g_2.add(cm.getColumn(2));
            g_2.setPreferredHeight(headerHeight - h);
            ColumnGroup g_3_4 = new ColumnGroup(toHTML("Выброс в атмосферу ЗВ, тонн"));
            ColumnGroup g_3 = new ColumnGroup(toHTML("от сжигания топлива<br>(для выработки электро-<br>и теплоэнергии)"));
            g_3.add(cm.getColumn(3));
            g_3.setPreferredHeight(middleHeight);
            ColumnGroup g_4 = new ColumnGroup(toHTML("от технологических и<br>других процессов"));
            g_4.add(cm.getColumn(4));
            g_4.setPreferredHeight(g_3.getPreferredHeight());
            g_3_4.add(g_3);
            g_3_4.add(g_4);

            g_3_4.setPreferredHeight(headerHeight - g_3.getPreferredHeight() - h);

            GroupableTableHeader header = new GroupableTableHeader(cm);
            header.addColumnGroup(g_0);
            header.addColumnGroup(g_1);
            header.addColumnGroup(g_2);
            header.addColumnGroup(g_3_4);
            header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            table5.setTableHeader(header);
            cm.setColumnMargin(0);
            table5.setColumnWidths(F2tpS5Model.cWidths, F2tpS5Model.widthProp);
        }
        return table5;
    }

	private F2tpSModel getTable5Model() {
		if (table5Model == null) {
            table5Model = new F2tpS5Model(f2tp);
            table5Model.addTableModelListener(this);
        }
		return table5Model;
	}

	/**
	 * Also reached from setF2tp; it creates the supplement table on the first call.
	 */
	JTable getTable6() {
        if (table6 == null) {
            table6 = createTable6(getTable6Model());
        }
        return table6;
    }

	private F2tpSModel getTable6Model() {
		if (table6Model == null) {
            table6Model = new F2tpS6Model(f2tp);
            table6Model.addTableModelListener(this);
        }
		return table6Model;
	}

	/**
	 * The label keeps its natural size, while the scrolled text area takes all spare width and
	 * height (fill BOTH, weights 1) with a wider right inset.
	 */
	private JPanel getField4Panel() {
		if (field4Panel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(4, 4, 4, 4);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(4, 4, 4, 8);
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.weightx = 1;
			gridBagConstraints1.weighty = 1;
			JLabel jLabel2 = new JLabel();
			jLabel2.setText("Наименование мероприятия");
			field4Panel = new JPanel();
			field4Panel.setLayout(new GridBagLayout());
			field4Panel.add(jLabel2, gridBagConstraints2);
			JScrollPane scrollPane = new JScrollPane(getCbEditor());
			field4Panel.add(scrollPane, gridBagConstraints1);
		}
        return field4Panel;
    }

    private JPanel getStatus4Panel() {
        if (status4Panel == null) {
        	GridBagConstraints gridBagConstraints = new GridBagConstraints();
        	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        	gridBagConstraints.insets = new Insets(4,2,2,2);
        	gridBagConstraints.weightx = 0.1;
            JLabel jLabel1 = new JLabel();
            jLabel1.setFont(ShellConsts.DEFAULT_SMALL_FONT);
            // Footnote matching the (1) in the section 4 header.
            jLabel1.setText("1) Перед цифрой необходимо ставить знак \"-\"");
            status4Panel = new JPanel();
            status4Panel.setLayout(new GridBagLayout());
            status4Panel.add(jLabel1, gridBagConstraints);
        }
        return status4Panel;
    }

    /**
     * Takes the panel's font as it is at creation time, and is editable only when the panel is.
     */
    private JTextArea getCbEditor() {
        if (cbEditor == null) {
			cbEditor = new JTextArea();
			cbEditor.setFont(this.getFont());
			cbEditor.setWrapStyleWord(true);
			cbEditor.setLineWrap(true);
			cbEditor.setEditable(this.isEditable());
        }
		return cbEditor;
	}

    /**
     * Any model change marks the panel dirty; only section 1 gets an extra repaint, identified by
     * its model instance.
     */
    @Override
	public void tableChanged(TableModelEvent e) {
		if (e.getSource() == getTable1Model()) {
			getTable1().repaint();
		}
        fireDirtyChanged();
	}

	/**
	 * Reports a changed year to PropertyChangeListeners, with the report's year as the old value.
	 * It does not write the new year into f2tp, so an unchanged value, including the echo from
	 * setF2tp, is dropped by the comparison.
	 */
	private void changeYear() {
		int y = (Integer) yearField.getValue();
		if (y != f2tp.getYear()) {
			firePropertyChange("year", f2tp.getYear(), y);
		}
	}

	/**
	 * Handles only the "del_item" command. A selected row index between 0 and rowCount - 1 is
	 * removed straight from the report's section 4 list; with no selection, getSelectedRow gives
	 * -1 and nothing happens. The table is then revalidated and repainted, and dirty is fired here
	 * directly.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("del_item".equals(e.getActionCommand())) { // удаление строки
			int row = getTable4().getSelectedRow();
			if (row >= 0 && row < getTable4().getRowCount()) {
				f2tp.getR4List().remove(row);
				getTable4().revalidate();
				getTable4().repaint();
				fireDirtyChanged();
			}
		}
	}

	/**
	 * Builds the signatory block as a four-column grid. It has a title, then rows for position
	 * (with the boss box and choose button), the name panels, phone, e-mail, and attorney details
	 * with its menu button. Constraints are reused from row to row, so each row resets only the
	 * settings it changes. The panel starts hidden and is shown by changeDopPanelView.
	 */
	public JPanel getDopInfoPanel() {
		if (dopInfoPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			dopInfoPanel = new JPanel(layout);
			int row = -1;
			GridBagConstraints constraints = new GridBagConstraints();
			row++;
			constraints.gridy = row;
			// Replacing the constraints object here drops the gridy set just above, so the title
			// row is placed with the default relative row.
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 0;
			constraints.weightx = 1;
			constraints.gridx = 1;
			constraints.gridwidth = 2;
			dopInfoPanel.add(new JLabel("Должностное лицо, ответственное за составление формы (подписант)"),
					constraints);
			// Row 1 holds the position label, the post field (the only stretching cell), the boss
			// check box and the choose-official button in columns 0 to 3.
			row++;
			constraints.gridy = row;
			constraints.gridwidth = 1;
			constraints.weightx = 0;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			dopInfoPanel.add(new JLabel("(должность)"), constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 1;
			dopInfoPanel.add(getR_postField(), constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 2;
			constraints.weightx = 0;
			dopInfoPanel.add(getBossField(), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 3;
			constraints.weightx = 0;
			dopInfoPanel.add(getOfficialButton(), constraints);

			// In row 2, a label of spaces keeps column 0 wide. The MPR name panel and the Rosstat
			// full-name panel are added to the same cell spanning columns 1 to 3, and
			// changeDopPanelView shows one of them at a time.
			row++;
			constraints.gridy = row;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 0;
			constraints.weightx = 0;
			dopInfoPanel.add(new JLabel("                                                   "), constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 1;
			constraints.gridwidth = 3;
			constraints.insets = new Insets(4, 0, 4, 0);
			dopInfoPanel.add(getMPRPanel(), constraints);
			// Only the insets change between the two adds, so both panels get identical grid
			// positions.
			constraints.insets = new Insets(4, 4, 4, 4);
			dopInfoPanel.add(getRosstatPanel(), constraints);

			// Row 3 holds the phone field spanning columns 1 to 3.
			row++;
			constraints.gridy = row;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 0;
			constraints.weightx = 0;
			dopInfoPanel.add(new JLabel("Контактный телефон"), constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 1;
			constraints.gridwidth = 3;
			dopInfoPanel.add(getPhoneField(), constraints);

			// Row 4 holds the e-mail field; gridwidth is set back to 1 for the label first.
			row++;
			constraints.gridy = row;
			constraints.gridwidth = 1;
			constraints.weightx = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			dopInfoPanel.add(
							new JLabel("Электронный почтовый адрес (email)"),
							constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 1;
			constraints.gridwidth = 3;
			dopInfoPanel.add(getEMailField(), constraints);

			// In row 5, the attorney details span columns 1 and 2, and the menu button sits in
			// column 3.
			row++;
			constraints.gridy = row;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			constraints.weightx = 0;
			dopInfoPanel.add(new JLabel("Реквизиты доверенности"),
					constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 1;
			constraints.gridwidth = 2;
			dopInfoPanel.add(getAttorneyField(), constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 3;
			constraints.weightx = 0;
			constraints.gridwidth = 1;
			dopInfoPanel.add(getAttorneyButton(), constraints);

			dopInfoPanel.setVisible(false);
		}
		return dopInfoPanel;
	}

    /**
	 * Кнопка выбора доверенности на подподанта
	 */
	private JButton getAttorneyButton() {
		// A menu button whose popup offers choosing and opening a power of attorney.
		if (attorneyButton == null) {
			attorneyButton = new JMenuButton();
			((JMenuButton)attorneyButton).setMenuZone(1.0F);
			attorneyButton.setHorizontalTextPosition(SwingConstants.CENTER);
			attorneyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			attorneyButton.setText("Доверенность");
			((JMenuButton)attorneyButton).setMenu(getAttorneyMenu());
		}
		return attorneyButton;
	}

	/**
	 * Both entries are always present, whether or not the report has an attorney document id.
	 */
	private JPopupMenu getAttorneyMenu() {
		if (attorneyMenu == null) {
			attorneyMenu = new JPopupMenu();

			attorneyMenu.add(getAttorneySelectAction());
			attorneyMenu.add(getAttorneyShowAction());
		}
		return attorneyMenu;
	}

	private Action getAttorneySelectAction() {
		if (attorneySelectAction == null) {
			// Built with an empty key and given its caption afterwards; it only forwards to
			// selectAttorney.
			attorneySelectAction = new EcosafeBaseAction("") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectAttorney();
				}
			};
			attorneySelectAction.setCaption("Выбрать");
		}
		return attorneySelectAction;
	}

	private Action getAttorneyShowAction() {
		if (attorneyShowAction  == null) {
			attorneyShowAction  = new EcosafeBaseAction("") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					openAttorney();
				}
			};
			attorneyShowAction.setCaption("Открыть");
		}
		return attorneyShowAction ;
	}

	/**
	 * Sets the attorney action's caption to "Открыть" when the report has a non-empty attorney id,
	 * and to "Выбрать" when the id is null or empty, then refreshes the button. Does nothing while
	 * f2tp is null.
	 */
	private void updateAttorneyActionCaption() {
		if (f2tp != null) {
			if (f2tp.getAttorneyId() != null && !"".equals(f2tp.getAttorneyId())) {
				getAttorneyAction().setCaption("Открыть");
			} else {
				getAttorneyAction().setCaption("Выбрать");
			}
			getAttorneyButton().revalidate();
			getAttorneyButton().repaint();
		}
	}
    /**
	 * Действие выбора доверенности на подподанта
	 */
	private EcosafeBaseAction getAttorneyAction() {
		// The action opens the document when an id is stored and otherwise starts selection,
		// matching its caption.
		if (attorneyAction == null) {
			attorneyAction = new EcosafeBaseAction("officials") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (f2tp.getAttorneyId() != null && !"".equals(f2tp.getAttorneyId())) {
						openAttorney();
					} else {
						selectAttorney();
					}
				}
			};
			// The field is assigned before this call, so the getAttorneyAction call inside
			// updateAttorneyActionCaption returns it instead of building another action and
			// recursing.
			updateAttorneyActionCaption();
		}
		return attorneyAction;
	}

	/**
	 * Asks the task shell to show the stored attorney document. For report code N, region R, year
	 * Y and document D, the parameter string is "ObjID=N_R_Y;KODP=N;REG=R;YEAR=Y;DocID=D".
	 */
	protected void openAttorney() {
		String param = new StringBuilder("ObjID=").append(f2tp.getNuCode()).append("_").
				append(f2tp.getRegion()).append("_").
				append(f2tp.getYear()).append(";KODP=").
				append(f2tp.getNuCode()).append(";").
				append("REG=").append(f2tp.getRegion()).append(";YEAR=").append(f2tp.getYear()).
				append(";DocID=").append(f2tp.getAttorneyId()).
				toString();
		taskView.getTaskShell().showDllTask("DocStore.dll", "OBJDOC_SHOW", true, true, param, "");
	}

	/**
	 * Runs the DocStore selection task with the same parameters as openAttorney minus DocID, and
	 * takes the returned string as the document id.
	 */
	protected void selectAttorney() {
		String param = new StringBuilder("ObjID=").append(f2tp.getNuCode()).append("_").
				append(f2tp.getRegion()).append("_").
				append(f2tp.getYear()).append(";KODP=").
				append(f2tp.getNuCode()).append(";").
				append("REG=").append(f2tp.getRegion()).append(";YEAR=").append(f2tp.getYear()).
				toString();
		String id = taskView.getTaskShell().showDllTask("DocStore.dll", "OBJDOC", true, true, param, "");
		try {
			ObjDoc doc = getObjDao().getObjDoc(id);
			// The looked-up document name fills the details only when they are still null or
			// empty, so text already typed is kept.
			if (doc != null && (f2tp.getAttorneyDetails() == null || "".equals(f2tp.getAttorneyDetails()))) {
				f2tp.setAttorneyDetails(doc.getName());
				getAttorneyField().setText(doc.getName());
			}
		} catch (DaoException e) {
			// A lookup failure is printed, and the id is still stored below.
			e.printStackTrace();
		}
		// Stored regardless of the lookup result; then the panel is marked dirty and the caption
		// switched to match.
		f2tp.setAttorneyId(id);
		this.fireDirtyChanged();
		updateAttorneyActionCaption();
	}

	/**
	 * One DAO per panel, built on first use by selectAttorney or getAttorneyField.
	 */
	private ObjDocDAO getObjDao() {
		if (objDocDao == null) {
			objDocDao = new ObjDocDAO();
		}
		return objDocDao;
	}

	/**
	 * Starts with the stored details text. If the report already has an attorney id, the document
	 * name from the DAO replaces it; the inner getAttorneyField call returns the field just
	 * assigned. A DAO failure is printed and the stored text stays.
	 */
	private JTextField getAttorneyField() {
		if (attorneyField == null) {
			attorneyField = new JTextField(20);
			attorneyField.setText(f2tp.getAttorneyDetails());
			attorneyField.addFocusListener(new TextFocusListener());
			attorneyField.addKeyListener(new LengthKeyListener(20) {
				public void keyReleased(KeyEvent e) {
					// Every key release copies the field's text into the form and marks it dirty.
					// Text set in code, as in selectOfficial, does not pass through here.
					f2tp.setAttorneyDetails(attorneyField.getText());
					fireDirtyChanged();
				}
			});
			if (f2tp.getAttorneyId() != null && !"".equals(f2tp.getAttorneyId())) {
				try {
					ObjDoc doc = getObjDao().getObjDoc(f2tp.getAttorneyId());
					if (doc != null) {
						getAttorneyField().setText(doc.getName());
					}
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
		}
		return attorneyField;
	}

	private JCheckBox getBossField() {
		if (bossCB == null) {
			bossCB = new JCheckBox();
			bossCB.setText("является руководителем");
			// The initial state is set before the listener is added, so building the box does not
			// mark the panel dirty. Later setSelected calls that change the state, as in
			// selectOfficial, do trigger the listener.
			bossCB.setSelected(f2tp != null ? f2tp.isBoss() : false);
			bossCB.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					f2tp.setBoss(((JCheckBox)e.getSource()).isSelected());
					fireDirtyChanged();
				}
			});
		}
		return bossCB;
	}

	/**
	 * Holds a single full-name field stretched across the cell; it is shown when
	 * changeDopPanelView is called with 0.
	 */
	private JPanel getRosstatPanel() {
		if (dopReestrPanel == null) {
			dopReestrPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints = new GridBagConstraints();
			constraints.anchor=GridBagConstraints.WEST;
			constraints.fill=GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			dopReestrPanel.add(getR_FIOField(), constraints);
		}
		return dopReestrPanel;
	}

	/**
	 * Separate surname, first-name and patronymic fields laid out in one row; shown when
	 * changeDopPanelView gets a non-zero value.
	 */
	private JPanel getMPRPanel() {
		if (dopMPRPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			// Minimum widths for the three label-and-field column pairs. The fields carry weight
			// 1, so spare width is split evenly among them.
			layout.columnWidths = new int[] {20, 60, 20, 60, 20, 60};
			dopMPRPanel = new JPanel(layout);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints = new GridBagConstraints();
			constraints.anchor=GridBagConstraints.NORTH;
			constraints.insets = new Insets(4, 4, 4, 4);
			dopMPRPanel.add(new JLabel("фамилия:"), constraints);
			constraints.fill=GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.weightx = 1;
			dopMPRPanel.add(getR_FField(), constraints);
			constraints.anchor=GridBagConstraints.NORTH;
			constraints.gridx = 2;
			constraints.weightx = 0;
			dopMPRPanel.add(new JLabel(" имя:"), constraints);
			constraints.fill=GridBagConstraints.HORIZONTAL;
			constraints.gridx = 3;
			constraints.weightx = 1;
			dopMPRPanel.add(getR_IField(), constraints);
			constraints.anchor=GridBagConstraints.NORTH;
			constraints.gridx = 4;
			constraints.weightx = 0;
			dopMPRPanel.add(new JLabel(" отчество:"), constraints);
			constraints.fill=GridBagConstraints.HORIZONTAL;
			constraints.gridx = 5;
			constraints.weightx = 1;
			dopMPRPanel.add(getR_OField(), constraints);
		}
		return dopMPRPanel;
	}

	private JTextField getR_FField() {
		if (r_FField == null) {
			// The constructor argument sets the column count used for the preferred width. The
			// LengthKeyListener subclass copies the text into the report on each key release and
			// marks the panel dirty.
			r_FField = new JTextField(100);
			r_FField.setText(f2tp.getResponsible_F());
			r_FField.addFocusListener(new TextFocusListener());
			r_FField.addKeyListener(new LengthKeyListener(100) {
				public void keyReleased(KeyEvent e) {
					f2tp.setResponsible_F(r_FField.getText());
					fireDirtyChanged();
				}
			});
		}
		return r_FField;
	}

	private JTextField getR_IField() {
		if (r_IField == null) {
			// Same pattern as the surname field, writing the first name into the report.
			r_IField = new JTextField(100);
			r_IField.setText(f2tp.getResponsible_I());
			r_IField.addFocusListener(new TextFocusListener());
			r_IField.addKeyListener(new LengthKeyListener(100) {
				public void keyReleased(KeyEvent e) {
					f2tp.setResponsible_I(r_IField.getText());
					fireDirtyChanged();
				}
			});
		}
		return r_IField;
	}

	private JTextField getR_OField() {
		if (r_OField == null) {
			// Same pattern again, writing the patronymic into the report.
			r_OField = new JTextField(100);
			r_OField.setText(f2tp.getResponsible_O());
			r_OField.addFocusListener(new TextFocusListener());
			r_OField.addKeyListener(new LengthKeyListener(100) {
				public void keyReleased(KeyEvent e) {
					f2tp.setResponsible_O(r_OField.getText());
					fireDirtyChanged();
				}
			});
		}
		return r_OField;
	}

	private JButton getOfficialButton() {
		if (officialButton == null) {
			// The button takes its text and icon from the action.
			officialButton = new JButton(getOfficialAction());
		}
		return officialButton;
	}

	private Action getOfficialAction() {
		if (officialAction  == null) {
			// Created with the same "officials" key as the attorney action; it only opens the
			// official chooser.
			officialAction  = new EcosafeBaseAction("officials") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectOfficial();
				}
			};
		}
		return officialAction ;
	}

    /**
     * Lets the user pick an official of the report's nature user, then copies that person's data
     * into both the fields and the report. The dialog is parented to the enclosing Frame or
     * Dialog; if the panel has no such window, the method returns without doing anything.
     */
    private void selectOfficial() {
    	Component window = SwingUtilities.getWindowAncestor(this);
		OfficialDlg dlg;
		try {
			if (window instanceof Frame) {
				Frame f = (Frame) window;
				dlg = new OfficialDlg(f, f2tp.getNatureUser(), true);
			} else if (window instanceof Dialog) {
				Dialog d = (Dialog) window;
				dlg = new OfficialDlg(d, f2tp.getNatureUser(), true);
			} else {
				return;
			}
			// The result is read as soon as setVisible returns, and only the first selected
			// official is used.
			dlg.setVisible(true);
			if (dlg.isOk()) {
				Official of = dlg.getSelectedList().get(0);
				String fio = of.getName();
				// The name is split on spaces: "A B C" gives surname "A", first name "B" and
				// patronymic "C". When the rest after the first space has no further space, the
				// first name ends at the first dot, so "A B.C." gives "B." and "C.".
				int p = fio.indexOf(' ');
				getR_FField().setText(fio.substring(0, p));
				f2tp.setResponsible_F(fio.substring(0, p));
				fio = fio.substring(p + 1);
				p = fio.indexOf(' ');
				if (p != -1) {
					getR_IField().setText(fio.substring(0, p));
					f2tp.setResponsible_I(fio.substring(0, p));
				} else {
					p = fio.indexOf('.');
					getR_IField().setText(fio.substring(0, p + 1));
					f2tp.setResponsible_I(fio.substring(0, p + 1));
				}
				// p is either the second space or the dot, so the patronymic is everything after
				// it.
				getR_OField().setText(fio.substring(p + 1));
				f2tp.setResponsible_O(fio.substring(p + 1));
				// The full name also goes unchanged into the Rosstat field, so both name panels
				// are filled whichever one is shown.
				getR_FIOField().setText(of.getName());
				f2tp.setResponsible_FIO(of.getName());
				getR_postField().setText(of.getOffice());
				f2tp.setResponsible_post(of.getOffice());
				getPhoneField().setText(of.getPhone());
				f2tp.setPhone(of.getPhone());
				getEMailField().setText(of.getEmail());
				f2tp.setEMail(of.getEmail());
				// Code 1 marks the official as head. setSelected also fires the box's listener,
				// which writes the same value and fires dirty.
				getBossField().setSelected(of.getCode() == 1);
				f2tp.setBoss(of.getCode() == 1);

				this.fireDirtyChanged();
				this.revalidate();
				this.repaint();
			}
		} catch (DaoException e1) {
			// A DaoException from the dialog is printed, and nothing further is filled.
			e1.printStackTrace();
		}
	}

	/**
	 * Toggles the signatory panel and picks which name panel it shows: 0 selects the Rosstat
	 * full-name panel, and any other value selects the MPR split-name panel. Asking again for the
	 * mode already shown closes the panel; asking for the other mode while it is open just
	 * switches. Trace: while hidden, dop 0 opens with Rosstat and dop 0 again closes; with Rosstat
	 * open, dop 1 keeps the panel open and shows MPR.
	 */
	public void changeDopPanelView(int dop) {
		if (getDopInfoPanel().isVisible()) {
			if (getRosstatPanel().isVisible() == (dop == 0)) {
				getDopInfoPanel().setVisible(false); // закрыть панель
			}
		} else {
			getDopInfoPanel().setVisible(true); //открыть панель
		}

		// The name panels are only adjusted while the block is shown, so a closed panel keeps its
		// last mode.
		if (getDopInfoPanel().isVisible()) {
			getMPRPanel().setVisible(dop != 0);
			getRosstatPanel().setVisible(dop == 0);
		}
		this.revalidate();
		this.repaint();
	}

    private JTextField getEMailField() {
    	if (eMailField == null) {
    		// Twenty columns of preferred width; each key release copies the e-mail text into the
    		// report and marks the panel dirty.
    		eMailField = new JTextField(20);
    		eMailField.setText(f2tp.getEMail());
    		eMailField.addFocusListener(new TextFocusListener());
    		eMailField.addKeyListener(new LengthKeyListener(20) {
    			public void keyReleased(KeyEvent e) {
    				f2tp.setEMail(eMailField.getText());
    				fireDirtyChanged();
    			}
    		});
    	}
    	return eMailField;
    }

    private JTextField getPhoneField() {
    	if (phoneField == null) {
    		// Same pattern for the contact phone, written into the report on each key release.
    		phoneField = new JTextField(20);
    		phoneField.setText(f2tp.getPhone());
    		phoneField.addFocusListener(new TextFocusListener());
    		phoneField.addKeyListener(new LengthKeyListener(20) {
    			public void keyReleased(KeyEvent e) {
    				f2tp.setPhone(phoneField.getText());
    				fireDirtyChanged();
    			}
    		});
    	}
    	return phoneField;
    }

    private JTextField getR_FIOField() {
    	if (r_FIOField == null) {
    		// Full name as one string for the Rosstat variant; selectOfficial also fills it from
    		// the chosen official.
    		r_FIOField = new JTextField(250);
    		r_FIOField.setText(f2tp.getResponsible_FIO());
    		r_FIOField.addFocusListener(new TextFocusListener());
    		r_FIOField.addKeyListener(new LengthKeyListener(250) {
    			public void keyReleased(KeyEvent e) {
    				f2tp.setResponsible_FIO(r_FIOField.getText());
    				fireDirtyChanged();
    			}
    		});
    	}
    	return r_FIOField;
    }

    private JTextField getR_postField() {
    	if (r_PostField  == null) {
    		// Position of the signatory; typed text goes into the report on each key release, and
    		// selectOfficial fills it from the official's office.
    		r_PostField  = new JTextField(50);
    		r_PostField.setText(f2tp.getResponsible_post());
    		r_PostField.addFocusListener(new TextFocusListener());
    		r_PostField.addKeyListener(new LengthKeyListener(50) {
    			public void keyReleased(KeyEvent e) {
    				f2tp.setResponsible_post(r_PostField.getText());
    				fireDirtyChanged();
    			}
    		});
    	}
    	return r_PostField ;
    }
}
