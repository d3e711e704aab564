/*
 * Builds and runs the main Swing shell of the application: it reads a StartupConfig, lays the
 * period, regions, NU and task panels out in one of five split-pane arrangements, and hosts task
 * views as tabs, frames or modal dialogs. Construction runs init, which loads settings, applies
 * the look and feel, builds perspective 3, pushes saved values into the built panels, then
 * registers listeners. Selection events from the regions and NU panels are relayed to this panel's
 * own NatureUserListener list. Errors, help windows, progress and reports are served here for task
 * views, and saveSettings writes state back through the Startup service on exit.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.FormInfo;
import weldalin.common.INatureUser;
import weldalin.common.IWindowConfig;
import weldalin.common.NatureUser;
import weldalin.common.PeriodListener;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.RegionsSelectionEvent;
import weldalin.common.RegionsSelectionListener;
import weldalin.common.SecurityController;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.WindowConfig;
import weldalin.common.dao.ConstDAO;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.help.HelpWindow;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.AbstractNuPanel;
import weldalin.ecosafe.natureuser.client.view.NUListPanel;
import weldalin.ecosafe.natureuser.client.view.NUPanel;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.regions.client.view.RegionsPanel;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;
import weldalin.gias.tree.RootNode;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.JdbcSource;
import and.dbcomp.dao.DaoException;
import and.dialogs.DBSourceDialog;
import and.swing.ClosingTabEvent;
import and.swing.ClosingTabListener;
import and.swing.DefaultErrorHandler;
import and.swing.EclipseTabbedPane;
import and.swing.JButtonMenu;
import and.swing.ModalFrameUtil;
import and.swing.section.SectionEvent;
import and.swing.section.SectionListener;
import and.util.ProgressTimer;
import and.util.xml.XMLCoder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.TreeNode;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the TaskShell that task views call back into, and as the listener for tab closing, NU
 * selection, section resizing, task panel hiding, region selection, active-panel switching and
 * menu commands, all of which are routed through this one object.
 */
@SuppressWarnings({ "serial", "unused" })
public class ShellPanel extends javax.swing.JPanel implements TaskShell,
		ClosingTabListener, NatureUserListener, NatureUserListChangeListener,
		SectionListener, TaskPanelListener, RegionsSelectionListener,
		ActivePanelListener, ActionListener {
	final static private Logger log = LoggerFactory.getLogger(ShellPanel.class);
	// Config key for whether the regions panel shows a tree; getRegionsPanel reads it (default
	// true) and saveSettings writes the current state.
	private static final String VIEW_TREE = "view-tree";
	public static final String SHOW_PATH = "showPath";
	// Divider keys carry the perspective number as a prefix, so each of the five layouts keeps its
	// own divider sizes; writeDividers stores them and readDividers restores them with a per-key
	// default.
	private static final String P1_REG_PANEL_HEIGHT = "P1_RegPanelHeight";
	private static final String P1_LEFT_PANEL_WIDTH = "P1_LeftPanelWidth";
	private static final String P2_REG_PANEL_HEIGHT = "P2_RegPanelHeight";
	private static final String P2_LEFT_PANEL_WIDTH = "P2_LeftPanelWidth";
	private static final String P3_REG_PANEL_HEIGHT = "P3_RegPanelHeight";
	private static final String P3_NU_PANEL_HEIGHT = "P3_NuPanelHeight";
	private static final String P3_LEFT_PANEL_WIDTH = "P3_LeftPanelWidth";
	private static final String P4_REG_PANEL_HEIGHT = "P4_RegPanelHeight";
	private static final String P4_REG_PANEL_WIDTH = "P4_RegPanelWidth";
	private static final String P4_LEFT_PANEL_WIDTH = "P4_LeftPanelWidth";
	private static final String P5_REG_PANEL_WIDTH = "P5_RegPanelWidth";
	private static final String P5_NU_PANEL_HEIGHT = "P5_NuPanelHeight";

	public static Logger getLogger() {
		return log;
	}

	protected static final String LEFT_PANEL_WIDTH = "leftPanelWidth";
	protected static final String LEFT_PANEL_HEIGHT = "leftPanelHeight";
	protected static final String PARAMS_PANEL_HEIGHT = "paramsPanelHeight";
	protected static final String REGS_PANEL_HEIGHT = "regsPanelHeight";

	// Config key choosing the NU panel kind: true gives NUListPanel, false gives NUPanel (see
	// createNuPanel).
	public static final String IS_LISTNU = "isListNu";

	public static final String IS_EXTERNAL_BROWSER = "isExternalBrowser";
	public static final String BROWSER_NAME = "browserName";

	private static final long serialVersionUID = 1L;

	private static final String LOOK_AND_FEEL = "lookAndFeel";

	// Holds the display name of the look and feel, not its class name; findLookAndFeel maps it to
	// a class. It is static, so every ShellPanel sees the value last set by initLookAndFeel or the
	// look-and-feel menu.
	static String defaultLf;

	private JToolBar toolBar;
	private JPanel statusPanel;

	private JSplitPane horizontalSplitPane;
	private JSplitPane verticalSplitPane2;
	private PeriodPanel periodPanel;
	private JPanel taskPane;
	private JTabbedPane workPane;
	private RegionsPanel regionsPanel;
	protected AbstractNuPanel nuPanel;

	protected Startup service;

	private StartupConfig startupConfig;

	private JMenu viewsMenu;

	private List<TaskController> taskList;

	protected JMenu settingsMenu;
	private Action dbAction;
	private JMenu lfMenu;

	// Frames opened by addToWindow; indexOfWindow searches it by view, and removeWindow prunes it.
	private List<JViewFrame> windowList = new ArrayList<JViewFrame>();
	private String defaultTitle;
	private Window owner;
	private JProgressBar progressBar;
	private JMenu helpMenu;
	private Action aboutAction;
	private Action localHelpAction;
	private JMenuItem helpParamsItem;

	protected boolean listNu = true;

	private JCheckBoxMenuItem listNuItem;
	private JMenuItem closeMenuItem;

	protected JMenu serviceMenu;

	private JCheckBoxMenuItem treeRegionsItem;

	private JMenu closeMenu;

	private HelpWindow helpWindow;

	private boolean externalBrowser = true;

	private String browserName;

	private Action closeAction;

	// Current layout number 1 to 5; it stays 0 until initialize calls setPerspective(3), and
	// natureUserChange sets it to -1 briefly to force a rebuild.
	private int perspective;
	private JSplitPane verticalSplitPane;
	private JSplitPane horizontalSplitPane2;
	private JMenu perspectiveMenu;
	// False only while initializeValue pushes saved values into the panels; getTaskParams copies
	// it into every TaskParams it builds.
	private boolean updateTree = true;
	// Created on the first registerForm call; maps a block key to the forms registered for it in
	// registration order.
	private Map<Object, List<FormInfo>> formInfoMap;
	private int progressCount = 0;
	private ProgressTimer progress;
	private JMenuItem helpMatrixItem;
	// Stays empty unless the showPath property is "true", in which case getDefaultTitle appends
	// the working directory to the title.
	private String titlePath = "";
	// Placeholder shown in place of the task pane while the NU controller reports a null list;
	// once built, natureUserChange rebuilds the layout on each NU change.
	private JPanel nullPanel;

	/** This is the default constructor */
	public ShellPanel() {
		// Leaves service, config and owner null and does not call init, so no components are
		// built.
		super();
	}

	// A null sc makes loadSettings take the config from service. The owner window is used later
	// for dialog parents and for saving the window position.
	public ShellPanel(Window owner, Startup service, String title,
			StartupConfig sc) {
		this.owner = owner;
		this.service = service;
		this.startupConfig = sc;
		this.defaultTitle = title;
		Utils.errorHandler = this; // установим глобальный обработчик ошибок
		init();
	}

	public ShellPanel(Window owner, Startup service, String title) {
		// Passes a null config, so loadSettings fetches it from the service.
		this(owner, service, title, null);
	}

	public ShellPanel(Window owner, Startup service) {
		this(owner, service, null);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	protected void init() {
		// Settings failures are shown but do not stop start-up. Components are built only when a
		// service exists; applySettings must follow initialize, because setYear, setPeriod and
		// setRegionsList do nothing until the period and regions panels exist.
		try {
			loadSettings();
		} catch (Exception e) {
			showError(e);
		} // reads settings
		if (service != null) {
			initLookAndFeel();
			initialize();
			applySettings();
			installListeners();
		}
	}

	/**
	 * загрузка первоначальных настроек
	 * 
	 * @throws WeldalinException
	 */
	protected void loadSettings() throws WeldalinException {
		// Config comes from the constructor, then from the service, else an empty StartupConfig,
		// so startupConfig is never null after this block.
		if (startupConfig == null) {
			if (service != null) {
				startupConfig = service.getStartupConfig();
			} else {
				startupConfig = new StartupConfig();
			}
		}
		if (service != null) {
			taskList = service.getTaskList();
		}
		// The stored value may be any object; its text is parsed, so anything other than "true" in
		// any letter case gives false.
		Object value = startupConfig.getProperty(IS_LISTNU);
		if (value != null) {
			listNu = Boolean.parseBoolean(value.toString());
		}
		value = startupConfig.getProperty(IS_EXTERNAL_BROWSER);
		if (value != null) {
			setExternalBrowser(Boolean.parseBoolean(value.toString()));
		}
		String browser = (String) startupConfig.getProperty(BROWSER_NAME);
		if (browser != null) {
			setBrowserName(browser);
		}

		// Picks the help folder: first Help under the documents folder in user.home, then Help
		// under the working directory, each only when rus.chm is present there, else an empty
		// path. The choice is published as the system property user.help, which checkLocalHelp,
		// the local help copy action and showHelpN read.
		String path = System.getProperty("user.home");
		path = path + "/Мои документы/Help/rus.chm";
		File file = new File(path);
		if (file.exists()) {
			System.setProperty("user.help", (System.getProperty("user.home")
					+ "/Мои документы/Help"));
		} else {
			path = System.getProperty("user.dir");
			path = path + "/Help/rus.chm";
			file = new File(path);
			if (file.exists()) {
				System.setProperty("user.help", (System.getProperty("user.dir")
						+ "/Help"));
			} else {
				System.setProperty("user.help", ("")); 
			}
		}
		if ("true".equals(getProperty(SHOW_PATH))) {
			titlePath = System.getProperty("user.dir");
		}
	}

	// Runs after the layout is built, so the restored year, period, regions and NU reach real
	// panels.
	protected void applySettings() {
		initializeValue();
	}

	// Only the stored display name is known here; findLookAndFeel turns it into a class name, and
	// a name no installed look and feel matches leaves the current one in place. Failures while
	// switching are printed rather than shown.
	protected void initLookAndFeel() {
		if (service == null)
			return;
		try {
			defaultLf = (String) getProperty(LOOK_AND_FEEL);
			if (defaultLf != null && !"".equals(defaultLf)) {
				String className = findLookAndFeel(defaultLf);
				if (className != null)
					try {
						javax.swing.UIManager.setLookAndFeel(className);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			showError(e);
			return;
		}
	}

	// Exact, case-sensitive match against installed look-and-feel names; the first match wins and
	// null means none, e.g. "Nimbus" gives its class name only if Nimbus is installed under that
	// name.
	private static String findLookAndFeel(String name) {
		UIManager.LookAndFeelInfo[] looks = javax.swing.UIManager
				.getInstalledLookAndFeels();
		for (int i = 0; i < looks.length; i++) {
			if (looks[i].getName().equals(name))
				return looks[i].getClassName();
		}
		return null;
	}

	public Object getProperty(String key) {
		return startupConfig.getProperty(key);
	}

	// The typed getters all delegate to StartupConfig, which supplies deflt when the key is
	// absent.
	public int getProperty(String key, int deflt) {
		return startupConfig.getProperty(key, deflt);
	}

	public char getProperty(String key, char deflt) {
		return startupConfig.getProperty(key, deflt);
	}

	public boolean getProperty(String key, boolean deflt) {
		return startupConfig.getProperty(key, deflt);
	}

	public String getProperty(String key, String deflt) {
		return startupConfig.getProperty(key, deflt);
	}

	public double getProperty(String key, double deflt) {
		// The default travels as text, e.g. 1.5 becomes "1.5"; a stored value that fails to parse,
		// such as "abc", yields deflt instead.
		String v = startupConfig.getProperty(key, deflt + "");
		double val = deflt;
		try {
			val = Double.parseDouble(v);
		} catch (NumberFormatException e) {
			val = deflt;
		}
		return val;
	}

	public void setProperty(String key, Object value) {
		startupConfig.setProperty(key, value);
	}

	// Clears updateTree so that listeners reacting to these setters build TaskParams with
	// updateTree false; it is set back once all four values are in. A failed NU restore is only
	// logged, keeping the year, period and regions already applied.
	protected void initializeValue() {
		if (startupConfig == null)
			return;
		updateTree = false;
		setYear(startupConfig.getYear());
		setPeriod(startupConfig.getPeriod());
		setRegionsList(startupConfig.getRegionsList());
		try {
			setNatureUser(startupConfig.getNatureUser());
		} catch (WeldalinException e) {
			log.error(e.getMessage() + " - " + startupConfig.getNatureUser());
		}
		updateTree = true;
	}

	// Linear search returning the first controller whose task name equals taskName, or null when
	// the list is missing or has no match; taskName must not be null because equals is called on
	// it.
	protected TaskController findTask(String taskName) { // choice task by name
		if (taskList != null) {
			Iterator iterator = taskList.iterator();
			TaskController controller;
			do {
				if (!iterator.hasNext())
					return null;
				controller = (TaskController) iterator.next();
			} while (!taskName.equals(controller.getTaskName()));
			return controller;
		}
		return null;
	}

	protected Window getOwner() {
		return owner;
	}

	/**
	 * Читает и восстанавливает параметры окна
	 * 
	 * @throws WeldalinException
	 */
	public void readWindowPos() throws NumberFormatException, WeldalinException {
		if (service != null && getOwner() != null) {
			IWindowConfig wc = service.getWindowConfig(XMLCoder
					.replaceIllegalCharacter(getOwner().getClass().getName()));
			if (wc != null) {
				getOwner().setBounds(wc.getWindowBounds());
				// 1 - maximized window
				if (wc.getWindowState() == 1
						&& getOwner() instanceof Frame) {
					((Frame) getOwner()).setExtendedState(Frame.MAXIMIZED_BOTH);
				}
			}
		}
	}

	/**
	 * Сохраняет параметры окна.
	 */
	protected void writeWindowPos() {
		// Does nothing without an owner or service. The state is 1 only when both maximize bits
		// are set: an extended state of MAXIMIZED_BOTH (6) gives 6 & 6 == 6, so 1, while
		// MAXIMIZED_HORIZ alone (2) gives 0. Position and size are stored even when maximized.
		if (getOwner() == null || service == null) {
			return;
		}
		IWindowConfig wc = new WindowConfig(getOwner().getClass().getName());
		int state = 0;
		if (getOwner() != null) {
			// 1 - maximized, 0 - normal
			if (getOwner() instanceof Frame) {
				state = (((Frame) getOwner()).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH ? 1
						: 0;
			} else {
				state = 0;
			}
			wc.setWindowPos(state, getOwner().getX(), getOwner().getY(), getOwner()
					.getWidth(), getOwner().getHeight());
		}

		service.setWindowConfig(wc);
	}
	
	// Built once, with one OpenViewAction item per task controller; a task whose view cannot be
	// created is skipped after printing its stack trace. findView walks these items to reach the
	// top-level views.
	protected JMenu getViewsMenu() {
		if (viewsMenu == null) {
			viewsMenu = new JMenu();
			viewsMenu.setText("Задачи");
			if (taskList != null) {
				for (TaskController task : taskList) {
					try {
						viewsMenu.add(createOpenViewAction(task));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return viewsMenu;
	}

	/** * This method initializes this */
	protected void initialize() {
		// perspective is still 0 here, so setPerspective(3) passes its guard and builds the first
		// layout.
		this.setSize(600, 460);

		this.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		this.setLayout(new BorderLayout());

		setPerspective(3);
	}

	/**
	 * Устанавливает вид в зависимости от параметра.
	 * 
	 * @param persp
	 */
	public void setPerspective(int persp) {
		// Values outside 1..5 and the current value are ignored. Dividers of the old layout are
		// saved first; then the split panes are discarded so each layout gets fresh ones, while
		// period, regions, NU, task and work panels are reused and only re-parented. Only layouts
		// 3 and 4 place the work tab pane.
		if (perspective == persp || persp < 1 || persp > 5)
			return;
		writeDividers();
		removeAll();
		horizontalSplitPane = null;
		verticalSplitPane = null;
		horizontalSplitPane2 = null;
		verticalSplitPane2 = null;
		switch (persp) {
		// Layout 1: period over regions on top; below, NU on the left and the task pane on the
		// right.
		case 1: {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			panel.add(getPeriodPanel(), BorderLayout.NORTH);
			panel.add(getRegionsPanel(), BorderLayout.CENTER);
			getHorizontalSplitPane().setLeftComponent(getNatureUserPanel());
			getHorizontalSplitPane().setRightComponent(getTaskPane());
			getVerticalSplitPane().setTopComponent(panel);
			getVerticalSplitPane().setBottomComponent(getHorizontalSplitPane());
			add(getVerticalSplitPane(), BorderLayout.CENTER);
			add(getStatusPanel(), BorderLayout.SOUTH);
		}
			break;
		// Layout 2: a left column of period/regions over NU, with the task pane on the right.
		case 2: {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			panel.add(getPeriodPanel(), BorderLayout.NORTH);
			panel.add(getRegionsPanel(), BorderLayout.CENTER);
			getVerticalSplitPane().setTopComponent(panel);
			getVerticalSplitPane().setBottomComponent(getNatureUserPanel());
			getHorizontalSplitPane().setLeftComponent(getVerticalSplitPane());
			getHorizontalSplitPane().setRightComponent(getTaskPane());
			add(getHorizontalSplitPane(), BorderLayout.CENTER);
			add(getStatusPanel(), BorderLayout.SOUTH);
		}
			break;
		// Layout 3: a left column of period/regions, NU and task pane stacked, and the work tabs
		// on the right; only this layout creates verticalSplitPane2.
		case 3: {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(getPeriodPanel(), BorderLayout.NORTH);
			panel.add(getRegionsPanel(), BorderLayout.CENTER);
			getVerticalSplitPane2().setTopComponent(getNatureUserPanel());
			getVerticalSplitPane2().setBottomComponent(getTaskPane());
			getVerticalSplitPane().setTopComponent(panel);
			getVerticalSplitPane().setBottomComponent(getVerticalSplitPane2());
			getHorizontalSplitPane().setLeftComponent(getVerticalSplitPane());
			getHorizontalSplitPane().setRightComponent(getWorkPane());
			add(getHorizontalSplitPane(), BorderLayout.CENTER);
			add(getStatusPanel(), BorderLayout.SOUTH);
		}
			break;
		// Layout 4: period/regions beside getRightTopPanel on top, NU beside the task pane below.
		case 4: {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(getPeriodPanel(), BorderLayout.NORTH);
			panel.add(getRegionsPanel(), BorderLayout.CENTER);
			getHorizontalSplitPane2().setLeftComponent(panel);
			getHorizontalSplitPane2().setRightComponent(getRightTopPanel());
			getHorizontalSplitPane().setLeftComponent(getNatureUserPanel());
			getHorizontalSplitPane().setRightComponent(getTaskPane());
			getVerticalSplitPane().setTopComponent(getHorizontalSplitPane2());
			getVerticalSplitPane().setBottomComponent(getHorizontalSplitPane());
			add(getVerticalSplitPane(), BorderLayout.CENTER);
			add(getStatusPanel(), BorderLayout.SOUTH);
		}
			break;
		// Layout 5: period/regions on the left, NU over the task pane on the right.
		case 5: {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			panel.add(getPeriodPanel(), BorderLayout.NORTH);
			panel.add(getRegionsPanel(), BorderLayout.CENTER);
			getVerticalSplitPane().setTopComponent(getNatureUserPanel());
			getVerticalSplitPane().setBottomComponent(getTaskPane());
			getHorizontalSplitPane().setLeftComponent(panel);
			getHorizontalSplitPane().setRightComponent(getVerticalSplitPane());
			add(getHorizontalSplitPane(), BorderLayout.CENTER);
			add(getStatusPanel(), BorderLayout.SOUTH);
		}
			break;
		}
		this.perspective = persp;
		// Menu item i is checked only for perspective i + 1, so the item order in
		// getPerspectiveMenu must match the layout numbers.
		for (int i = 0; i < getPerspectiveMenu().getItemCount(); i++) {
			getPerspectiveMenu().getItem(i).setSelected(
					i + 1 == this.perspective);
		}
		// Runs after the new split panes exist, since readDividers sets their divider locations.
		readDividers();
		revalidate();
		repaint();
	}

	protected JComponent getRightTopPanel() {
		// Supplies the top-right panel of layout 4; the default is the work tab pane.
		return getWorkPane();
	}

	// Restores the saved divider positions of the current layout; a missing value gives the
	// default, and a stored value of zero or less is also replaced by it, e.g. a stored P3 regions
	// height of 0 becomes 200.
	private void readDividers() {
		switch (perspective) {
		case 1: {
			Integer i = startupConfig.getProperty(P1_REG_PANEL_HEIGHT, 250);
			verticalSplitPane
					.setDividerLocation(i <= 0 ? 250 : i);
			i = startupConfig.getProperty(P1_LEFT_PANEL_WIDTH, 400);
			horizontalSplitPane
					.setDividerLocation(i <= 0 ? 400 : i);
		}
			break;
		case 2: {
			Integer i = startupConfig.getProperty(P2_REG_PANEL_HEIGHT, 250);
			verticalSplitPane
					.setDividerLocation(i <= 0 ? 250 : i);
			i = startupConfig.getProperty(P2_LEFT_PANEL_WIDTH, 400);
			horizontalSplitPane
					.setDividerLocation(i <= 0 ? 400 : i);
		}
			break;
		case 3: {
			Integer i = startupConfig.getProperty(P3_LEFT_PANEL_WIDTH, 400);
			horizontalSplitPane
					.setDividerLocation(i <= 0 ? 400 : i);
			i = startupConfig.getProperty(P3_REG_PANEL_HEIGHT, 200);
			verticalSplitPane
					.setDividerLocation(i <= 0 ? 200 : i);
			i = startupConfig.getProperty(P3_NU_PANEL_HEIGHT, 250);
			verticalSplitPane2
					.setDividerLocation(i <= 0 ? 250 : i);
		}
			break;
		case 4: {
			Integer i = startupConfig.getProperty(P4_REG_PANEL_HEIGHT, 250);
			verticalSplitPane
					.setDividerLocation(i <= 0 ? 250 : i);
			i = startupConfig.getProperty(P4_REG_PANEL_WIDTH, 400);
			horizontalSplitPane2
					.setDividerLocation(i <= 0 ? 400 : i);
			i = startupConfig.getProperty(P4_LEFT_PANEL_WIDTH, 400);
			horizontalSplitPane
					.setDividerLocation(i <= 0 ? 400 : i);
		}
			break;
		case 5: {
			Integer i = startupConfig.getProperty(P5_REG_PANEL_WIDTH, 300);
			horizontalSplitPane
					.setDividerLocation(i <= 0 ? 300 : i);
			i = startupConfig.getProperty(P5_NU_PANEL_HEIGHT, 300);
			verticalSplitPane
					.setDividerLocation(i <= 0 ? 300 : i);
		}
			break;
		}
	}

	// Mirrors readDividers key for key; for perspective 0 or -1 no case matches and nothing is
	// saved.
	private void writeDividers() {
		switch (perspective) {
		case 1:
			startupConfig.setProperty(P1_REG_PANEL_HEIGHT, verticalSplitPane
					.getDividerLocation());
			startupConfig.setProperty(P1_LEFT_PANEL_WIDTH, horizontalSplitPane
					.getDividerLocation());
			break;
		case 2:
			startupConfig.setProperty(P2_REG_PANEL_HEIGHT, verticalSplitPane
					.getDividerLocation());
			startupConfig.setProperty(P2_LEFT_PANEL_WIDTH, horizontalSplitPane
					.getDividerLocation());
			break;
		case 3:
			startupConfig.setProperty(P3_LEFT_PANEL_WIDTH, horizontalSplitPane
					.getDividerLocation());
			startupConfig.setProperty(P3_NU_PANEL_HEIGHT, verticalSplitPane2
					.getDividerLocation());
			startupConfig.setProperty(P3_REG_PANEL_HEIGHT, verticalSplitPane
					.getDividerLocation());
			break;
		case 4:
			startupConfig.setProperty(P4_REG_PANEL_HEIGHT, verticalSplitPane
					.getDividerLocation());
			startupConfig.setProperty(P4_REG_PANEL_WIDTH, horizontalSplitPane2
					.getDividerLocation());
			startupConfig.setProperty(P4_LEFT_PANEL_WIDTH, horizontalSplitPane
					.getDividerLocation());
			break;
		case 5:
			startupConfig.setProperty(P5_REG_PANEL_WIDTH, horizontalSplitPane
					.getDividerLocation());
			startupConfig.setProperty(P5_NU_PANEL_HEIGHT, verticalSplitPane
					.getDividerLocation());
			break;
		}
	}

	/**
	 * @return the perspective
	 */
	public int getPerspective() {
		return perspective;
	}

	protected String getDefaultTitle() {
		// Joins the title and titlePath with two spaces; titlePath is empty unless showPath is
		// set.
		return defaultTitle + "  " + titlePath;
	}

	/**
	 * This method returns title name
	 * 
	 * @return String
	 */
	public String getDescr() {
		return defaultTitle;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel createContentPane() {
		return new JPanel();
	}

	/**
	 * This method initializes verticalPanel
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getVerticalSplitPane() {
		if (verticalSplitPane == null) {
			verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			verticalSplitPane.setBorder(BorderFactory.createEmptyBorder());
			verticalSplitPane.setDividerSize(4);
		}
		return verticalSplitPane;
	}

	/**
	 * This method initializes verticalPanel2
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getVerticalSplitPane2() {
		if (verticalSplitPane2 == null) {
			verticalSplitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			verticalSplitPane2.setBorder(BorderFactory.createEmptyBorder());
			verticalSplitPane2.setDividerSize(4);
		}
		return verticalSplitPane2;
	}

	/**
	 * This method initializes horizontalPanel
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getHorizontalSplitPane() {
		if (horizontalSplitPane == null) {
			horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			horizontalSplitPane.setBorder(BorderFactory.createEmptyBorder());
			horizontalSplitPane.setDividerSize(4);
		}
		return horizontalSplitPane;
	}

	/**
	 * This method initializes horizontalPanel2
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getHorizontalSplitPane2() {
		if (horizontalSplitPane2 == null) {
			horizontalSplitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			horizontalSplitPane2.setBorder(BorderFactory.createEmptyBorder());
			horizontalSplitPane2.setDividerSize(4);
		}
		return horizontalSplitPane2;
	}

	/**
	 * This method initializes task pane
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getTaskPane() {
		// While the NU controller reports a null list, a placeholder is returned instead of the
		// task pane, so task lists stay hidden until an NU exists.
		if (getNatureUserController().isNullNatureUserList()) {
			return getNullNatureUserPanel();
		}
		if (taskPane == null) {
			taskPane = createTaskPane();
		}
		return taskPane;
	}

	// Built once; the label asks the user to enter an enterprise before tasks become available.
	protected JPanel getNullNatureUserPanel() {
		if (nullPanel == null) {
			nullPanel = new JPanel(new BorderLayout());
			JLabel mess = new JLabel(
					" Введите предприятие для доступа к списку задач");
			mess.setHorizontalAlignment(SwingConstants.CENTER);
			nullPanel.add(mess, BorderLayout.CENTER);
		}
		return nullPanel;
	}

	/**
	 * This method initializes tasksPanel; to be overridden
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel createTaskPane() {
		return new JPanel();
	}

	protected JPanel getNatureUserPanel() {
		return getNUPanel();
	}

	/**
	 * This method initializes periodPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected PeriodPanel getPeriodPanel() {
		if (periodPanel == null) {
			periodPanel = new PeriodPanel();
		}
		return periodPanel;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	protected JTabbedPane getWorkPane() {
		// An EclipseTabbedPane whose closing-tab events reach closingTab(ClosingTabEvent), which
		// lets a task panel refuse to close.
		if (workPane == null) {
			workPane = new EclipseTabbedPane();
			((EclipseTabbedPane) workPane).addClosingTabListener(this);
		}
		return workPane;
	}

	/**
	 * This method initializes statusPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = createStatusPanel();
		}
		return statusPanel;
	}

	/**
	 * Created the status panel; to be overridden
	 * 
	 * @return JPanel
	 */
	protected JPanel createStatusPanel() {
		// The blank label keeps the bar visible at text height; showProgress later adds a progress
		// bar in the same WEST slot.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
		panel.add(new javax.swing.JLabel(" "), java.awt.BorderLayout.WEST);
		return panel;
	}

	/**
	 * This method initializes jToolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = createToolBar();
		}
		return toolBar;
	}

	/**
	 * Creates tool bars; to be overridden
	 * 
	 * @return
	 */
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		return toolBar;
	}

	// Menus added in order: Service, Help, then a button-style Close menu.
	protected JMenuBar createMenuBar() {
		JMenuBar menu = new JMenuBar();
		menu.add(getServiceMenu());
		menu.add(getHelpMenu());
		menu.add(getCloseMenu());
		return menu;
	}

	// Shared by the Close menu and the Close menu item; close(false) asks for confirmation through
	// canClose.
	protected Action getCloseAction() {
		if (closeAction == null) {
			closeAction = new EcosafeBaseAction("close") {

				public void actionPerformed(ActionEvent e) {
					close(false);
				}
			};
		}
		return closeAction;
	}
	
	protected JMenu getCloseMenu() {
		if (closeMenu == null) {
			closeMenu = new JButtonMenu(getCloseAction());
		}
		return closeMenu;
	}

	protected JMenuItem getCloseMenuItem() {
		if (closeMenuItem == null) {
			closeMenuItem = new JMenuItem(getCloseAction());
		}
		return closeMenuItem;
	}

	// Built once. The matrix guide item is added only if Help/gos_anopr.chm exists in the working
	// directory at that moment, and an extra separator precedes the local-help action only when
	// help is not already under the documents folder.
	protected JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText("Помощь");
			fillHelpMenu(helpMenu);
			helpMenu.add(getHelpParamsItem());
			String path = System.getProperty("user.dir");
			path = path + "/Help/gos_anopr.chm";
			File file = new File(path);
			if (file.exists()) {
				helpMenu.add(getHelpMatrix());
			}
			helpMenu.addSeparator();
			helpMenu.add(getAboutAction());
			if (!checkLocalHelp()) {
				helpMenu.addSeparator();
			}
			helpMenu.add(getLocalHelpAction());
		}
		return helpMenu;
	}

	// True when user.help contains the documents folder name, which happens when loadSettings
	// found the help under user.home.
	private boolean checkLocalHelp() {
		String path = (System.getProperty("user.help"));
		if (path.contains("документы")) {
			return true;
		} else {
			return false;
		}
	}

	// Empty hook called while building the Help menu, before the guide item is added.
	protected void fillHelpMenu(JMenu menu) {

	}

	protected JMenuItem getHelpParamsItem() {
		if (helpParamsItem == null) {
			helpParamsItem = createHelpParamsItem();
		}
		return helpParamsItem;
	}

	// F1 fires the "help" command, which actionPerformed turns into showHelp for the current kind
	// and main.htm.
	protected JMenuItem createHelpParamsItem() {
		JMenuItem helpParamsItem = new JMenuItem("Руководство");
		helpParamsItem.setAccelerator(KeyStroke
				.getKeyStroke("F1"));
		helpParamsItem.setActionCommand("help");
		helpParamsItem.addActionListener(this);
		return helpParamsItem;
	}

	protected JMenuItem getHelpMatrix() {
		if (helpMatrixItem == null) {
			helpMatrixItem = createHelpMatrix();
		}
		return helpMatrixItem;
	}

	// Its "help_matrix" command opens gos_anopr0.htm from the gos_anopr help file in
	// actionPerformed.
	protected JMenuItem createHelpMatrix() {
		JMenuItem helpMatrixItem = new JMenuItem(
				"Руководство «Матрица многомерного риск–ориентированного факторного анализа» ");
		helpMatrixItem.setActionCommand("help_matrix");
		helpMatrixItem.addActionListener(this);
		return helpMatrixItem;
	}

	/**
	 * Action that copies the help files into the user's documents folder
	 */
	private Action getLocalHelpAction() {
		// Returns at once when help already lives in the target folder. The copy shows a wait
		// cursor and an indeterminate bar, and the finally block restores both even if the copy
		// throws. user.help itself is not changed, so the copy is used from the next start, when
		// loadSettings checks the home location first.
		if (localHelpAction == null) {
			localHelpAction = new EcosafeBaseAction("localhelpcopy") {
				public void actionPerformed(ActionEvent e) {
					String newPath = System.getProperty("user.home")
							+ "/Мои документы/Help";
					String helpPath = System.getProperty("user.help");
					if (newPath.equals(helpPath)) {
						return;
					}
					Cursor oldCursor = ShellPanel.this.getCursor();
					ShellPanel.this.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						getProgress().setIndeterminate(true);
						getProgress().setString("  Копирование...   ");
						copyDir(helpPath, newPath);
					} finally {
						getProgress().setString("");
						progressBar.setIndeterminate(false);
						ShellPanel.this.setCursor(oldCursor);
					}
				}
			};
		}
		return localHelpAction;
	}

	/**
	 * Recursively copies the contents of the source directory into dist
	 * 
	 * @param source
	 * @param dist
	 */
	private void copyDir(String source, String dist) {
		File file = new File(source);
		File[] dirlist = file.listFiles();
		File directory = new File(dist);
		if (!directory.exists()) {
			directory.mkdir();
		}
		if (dirlist == null) {
			return;
		}
		for (File item : dirlist) {
			if (item.isDirectory()) {
				copyDir(item.getAbsolutePath(), dist + '/' + item.getName());
			} else {
				try {
					File sourceFile = new File(item.getAbsolutePath());
					File destFile = new File(dist + '/' + item.getName());
					FileInputStream inStream = new FileInputStream(sourceFile);
					FileOutputStream outStream = new FileOutputStream(destFile);
					byte[] buffer = new byte[1024];
					int length;
					// read returns -1 at end of file, which ends the loop; the byte count written
					// equals the count read.
					while ((length = inStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, length);
					}
					inStream.close();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Opens the dialog from createAboutDlg, skipping a null result so subclasses can return null.
	private Action getAboutAction() {
		if (aboutAction == null) {
			aboutAction = new EcosafeBaseAction("about") {
				public void actionPerformed(ActionEvent e) {
					JDialog dlg = createAboutDlg();
					if (dlg != null) {
						dlg.setVisible(true);
					}
				}
			};
		}
		return aboutAction;
	}

	protected JDialog createAboutDlg() {
		// The dialog gets the owner only when it is a Frame; otherwise it has no parent.
		if (getOwner() instanceof Frame) {
			return new AboutDlg((Frame) getOwner());
		} else {
			return new AboutDlg(null);
		}
	}

	// Built once; holds the task views submenu, the settings submenu and the close item after a
	// separator.
	protected JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu();
			serviceMenu.setText("Сервис");
			serviceMenu.add(getViewsMenu());
			serviceMenu.add(getSettingsMenu());
			serviceMenu.addSeparator();
			serviceMenu.add(getCloseMenuItem());
		}
		return serviceMenu;
	}

	// Holds database settings, look and feel, regions-tree mode and the NU list toggle.
	protected JMenu getSettingsMenu() {
		if (settingsMenu == null) {
			settingsMenu = new JMenu();
			settingsMenu.setText("Настройки");
			settingsMenu.add(getDbAction());
			settingsMenu.add(getLfMenu());
			settingsMenu.add(getTreeRegionsItem());
			settingsMenu.add(getListNuItem());
		}
		return settingsMenu;
	}

	protected JMenu getPerspectiveMenu() {
		// Each check item shows a preview image as an HTML tooltip loaded from a class path
		// resource. The commands "perspective1" to "perspective5" are handled by actionPerformed,
		// and setPerspective relies on items 0 to 4 matching layouts 1 to 5.
		if (perspectiveMenu == null) {
			perspectiveMenu = new JMenu("Вид");
			JCheckBoxMenuItem perspective1Item = new JCheckBoxMenuItem("Вид 1");
			perspective1Item
					.setToolTipText("<html><img src=\""
							+ getClass().getResource(
									"/weldalin/resources/perspective1.jpg")
							+ "\"></html>");
			perspective1Item.setActionCommand("perspective1");
			perspective1Item.addActionListener(this);
			perspectiveMenu.add(perspective1Item);
			JMenuItem perspective2Item = new JCheckBoxMenuItem("Вид 2");
			perspective2Item
					.setToolTipText("<html><img src=\""
							+ getClass().getResource(
									"/weldalin/resources/perspective2.jpg")
							+ "\"></html>");
			perspective2Item.setActionCommand("perspective2");
			perspective2Item.addActionListener(this);
			perspectiveMenu.add(perspective2Item);

			JMenuItem perspective3Item = new JCheckBoxMenuItem("Вид 3");
			perspective3Item
					.setToolTipText("<html><img src=\""
							+ getClass().getResource(
									"/weldalin/resources/perspective3.jpg")
							+ "\"></html>");
			perspective3Item.setActionCommand("perspective3");
			perspective3Item.addActionListener(this);
			perspectiveMenu.add(perspective3Item);

			JMenuItem perspective4Item = new JCheckBoxMenuItem("Вид 4");
			perspective4Item
					.setToolTipText("<html><img src=\""
							+ getClass().getResource(
									"/weldalin/resources/perspective4.jpg")
							+ "\"></html>");
			perspective4Item.setActionCommand("perspective4");
			perspective4Item.addActionListener(this);
			perspectiveMenu.add(perspective4Item);

			JMenuItem perspective5Item = new JCheckBoxMenuItem("Вид 5");
			perspective5Item
					.setToolTipText("<html><img src=\""
							+ getClass().getResource(
									"/weldalin/resources/perspective5.jpg")
							+ "\"></html>");
			perspective5Item.setActionCommand("perspective5");
			perspective5Item.addActionListener(this);
			perspectiveMenu.add(perspective5Item);
		}
		return perspectiveMenu;
	}

	protected JMenu getLfMenu() {
		// Builds a new menu on each call and replaces lfMenu, so the listeners act on the newest
		// menu. Choosing an item clears every check, switches the look and feel, refreshes this
		// panel's component tree, and stores the display name in defaultLf for saveSettings.
		lfMenu = new JMenu();
		lfMenu.setFont(getFont());
		lfMenu.setText("Вид");
		UIManager.LookAndFeelInfo[] looks = javax.swing.UIManager
				.getInstalledLookAndFeels();
		for (int i = 0; i < looks.length; i++) {
			JMenuItem item = new JCheckBoxMenuItem(looks[i].getName());
			item.setFont(getFont());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JMenuItem item = (JMenuItem) e.getSource();
					String className = findLookAndFeel(item.getText());
					if (className != null) {
						try {
							for (int n = 0; n < lfMenu.getItemCount(); n++) {
								((JMenuItem) lfMenu.getMenuComponents()[n])
										.setSelected(false);
							}
							item.setSelected(true);
							javax.swing.UIManager.setLookAndFeel(className);
							SwingUtilities.updateComponentTreeUI(ShellPanel.this);
							defaultLf = item.getText();
						} catch (UnsupportedLookAndFeelException ex) {
							ex.printStackTrace();
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						} catch (InstantiationException ex) {
							ex.printStackTrace();
						} catch (IllegalAccessException ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			// Pre-checks the item whose name matches the look and feel applied at start-up or last
			// chosen.
			if (item.getText().equals(defaultLf)) {
				item.setSelected(true);
			}
			lfMenu.add(item);
		}
		return lfMenu;
	}

	protected Action getDbAction() {
		if (dbAction == null) {
			dbAction = new EcosafeBaseAction("db_settings") {
				// Failures from the database dialog are shown rather than thrown to the menu.
				public void actionPerformed(ActionEvent e) {
					try {
						showDbSettings();
					} catch (WeldalinException ex) {
						showError(ex);
					}
				}
			};
		}
		return dbAction;
	}

	protected JCheckBoxMenuItem getTreeRegionsItem() {
		if (treeRegionsItem == null) {
			treeRegionsItem = new JCheckBoxMenuItem("Дерево регионов");
			treeRegionsItem.setFont(getFont());
			// The check mark is re-read from the panel after each switch rather than toggled, so
			// it always shows the panel's real mode.
			treeRegionsItem.setSelected(getRegionsPanel().isTree());
			treeRegionsItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getRegionsPanel().switchTree();
					treeRegionsItem.setSelected(getRegionsPanel().isTree());
				}
			});
		}
		return treeRegionsItem;
	}

	protected JCheckBoxMenuItem getListNuItem() {
		if (listNuItem == null) {
			listNuItem = new JCheckBoxMenuItem("Список предприятий");
			listNuItem.setFont(getFont());
			listNuItem.setSelected(isListNu());
			listNuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// setListNu swaps the NU panel implementation in place; the check mark is then
					// re-read from listNu.
					setListNu(!isListNu());
					listNuItem.setSelected(isListNu());
				}
			});
		}
		return listNuItem;
	}

	protected void showDbSettings() throws WeldalinException {
		// The dialog is parented to the owner when it is a Frame or Dialog, otherwise to none. On
		// OK the current source is stored under DbSource and the user is told a restart is needed;
		// any failure is wrapped in WeldalinException.
		try {
			DBSourceDialog dlg;
			if (getOwner() instanceof Frame) {
				dlg = new DBSourceDialog((Frame) getOwner(), DAOFactory
						.getInstance().getDbSource());
			} else if (getOwner() instanceof Dialog) {
				dlg = new DBSourceDialog((Dialog) getOwner(), DAOFactory
						.getInstance().getDbSource());
			} else {
				dlg = new DBSourceDialog((Frame) null, (JdbcSource) DAOFactory
						.getInstance().getDbSource());
			}
			dlg.setVisible(true);
			if (dlg.isOk()) {
				setProperty("DbSource", DAOFactory.getInstance().getDbSource());
				JOptionPane.showMessageDialog(getOwner(),
						"Изменения вступят в силу после перезапуска приложения",
						"База данных", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			throw new WeldalinException(e);
		}
	}

	protected void installListeners() {
		// Registers this shell for NU selection and NU list changes; uninstallListeners removes
		// the same two registrations.
		getNUPanel().addNatureUserListener(this); // listener p/f nature user
													// selection changes
		getNUPanel().addNatureUserListChageListener(this); // p/f regions list
															// update
	}

	protected boolean canClose() {
		// After the user confirms, every frame and then every tab is asked in turn, and the first
		// refusal returns false. Tabs checked before a refusal have already run panelClosed and
		// saveProperties through closingTab.
		if (JOptionPane.showConfirmDialog(this,
				"Вы действительно хотите выйти из программы?", getDefaultTitle(),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			for (JViewFrame frame : windowList) {
				if (!frame.canClose())
					return false;
			}

			for (int i = 0; i < getWorkPane().getTabCount(); i++) {
				if (!closingTab(i))
					return false;
			}
			return true;
		}
		return false;
	}

	protected void uninstallListeners() {
		getNUPanel().removeNatureUserListener(this);
		getNUPanel().removeNatureUserListChageListener(this);
	}

	/**
	 * returns default font to form controls
	 * 
	 * @return Font basic form font for controls
	 */
	protected Font getDefaultFont() {
		return getFont();
	}

	/**
	 * returns default Bold Font for form controls
	 * 
	 * @return Font
	 */
	protected Font getDefaultBoldFont() {
		return getFont().deriveFont(Font.BOLD);
	}

	protected void exitForm() { // close application
		// Without a service nothing was saved or built, so the process exits at once. Otherwise
		// listeners are removed first and a failing save is only printed, so closing still
		// proceeds.
		if (service == null) {
			System.exit(0);
		}
		uninstallListeners();
		try {
			saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The regions list is saved only when it holds more than one code or one non-empty code, so a
	// list of just "" keeps the previous saved list. Dividers are written before the whole config
	// is handed to the service.
	protected void saveSettings() {
		writeWindowPos();
		if (defaultLf != null && defaultLf.length() > 0) {
			setProperty(LOOK_AND_FEEL, defaultLf);
		}
		startupConfig.setNatureUser(getNatureUser());
		if (getRegionsList() != null) {
			String[] regs = getRegionsList().getRegions();
			if (regs.length > 1 || regs.length == 1 && regs[0].length() > 0) {
				startupConfig.setRegionsList(getRegionsList());
			}
		}
		startupConfig.setYear(getYear());
		startupConfig.setPeriod(getPeriod());
		startupConfig
				.setProperty(VIEW_TREE, getRegionsPanel().isTree());
		startupConfig.setProperty(IS_LISTNU, listNu);
		startupConfig.setProperty(IS_EXTERNAL_BROWSER, isExternalBrowser());
		startupConfig.setProperty(BROWSER_NAME, getBrowserName());
		startupConfig.setProperty("perspective", getPerspective());
		writeDividers();
		service.setStartupConfig(startupConfig);
	}

	public Object getWindow() {
		return getOwner();
	}

	// Shows the cause's message when there is one, e.g. a WeldalinException wrapping a driver
	// error displays the driver message; the exception is logged here and again by the
	// three-argument showError.
	public void showError(Component parent, Throwable e) {
		log.error(e.getMessage(), e);
		String message;
		if (e.getCause() != null && e.getCause().getMessage() != null) {
			message = e.getCause().getMessage();
		} else {
			message = e.getMessage();
		}
		showError(parent, message, e);
	}

	public void showError(Throwable e) {
		showError(null, e);
	}

	public void showError(String message) {
		showError(null, message);
	}

	public void showError(Component parent, String message) {
		// A message containing "Cannot open connection" gets a hint to check the database
		// connection settings.
		if (message != null && message.contains("Cannot open connection")) {
			message += " \nПроверьте настройки подключения к базе данных.";
		}
		showError(parent, message, null);
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

	public void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	protected void showError(Component parent, String message, Throwable e) {
		// A null exception or a UserException gives a plain error box; any other exception opens
		// ErrorDlg, kept on top when it has no parent other than this panel.
		if (e == null || e instanceof UserException) {
			JOptionPane.showMessageDialog(parent, message, "Ошибка",
					JOptionPane.ERROR_MESSAGE);
		} else {
			ErrorDlg dlg = new ErrorDlg(this, message, e);
			if (parent == this || parent == null) {
				dlg.setAlwaysOnTop(true);
			}
			dlg.setVisible(true);
		}
		getLogger().error(message, e);
	}

	// An already open view only has its tab selected. A view with no panel returns -1; otherwise a
	// tab is appended and selected, and its index is returned.
	private int addToWorkPane(TaskView view) {
		int i = indexOf(view);
		if (i >= 0) {
			getWorkPane().setSelectedIndex(i);
			return i;
		}
		// create child panel
		Component panel = (Component) view.getPanel();
		if (panel == null) {
			return -1;
		}
		getWorkPane().addTab(view.getTitle(), view.getIcon(), panel,
				view.getToolTipText());
		i = getWorkPane().getTabCount() - 1;
		getWorkPane().setSelectedIndex(i);
		return i;
	}

	// Reuses an open frame for the view; a new frame takes the panel's size only when both
	// dimensions are positive, and is registered so panelHide can remove it. Clearing the
	// ICONIFIED bit restores a minimized frame before it is shown.
	private TaskView addToWindow(TaskView view) {
		int i = indexOfWindow(view);
		JViewFrame window;
		if (i >= 0) {
			window = windowList.get(i);
		} else {
			if (view.getPanel() == null)
				return null;
			window = new JViewFrame(view);
			if (((JPanel) view.getPanel()).getSize().getHeight() > 0.0
					&& ((JPanel) view.getPanel()).getSize().getWidth() > 0.0) {
				window.setSize(((JPanel) view.getPanel()).getSize());
			}
			windowList.add(window);
			window.getTaskPanel().addTaskPanelListener(this);
			window.getTaskPanel().setCanShellLink(false);
		}
		if ((window.getExtendedState() & Frame.ICONIFIED) != 0) {
			window.setExtendedState(window.getExtendedState()
					& ~JFrame.ICONIFIED);
		}
		window.setVisible(true);
		return window.getView();
	}

	// Returns null when the selected tab is empty or is not a TaskPanel.
	public TaskPanel getActiveTaskPanel() {
		Component c = getWorkPane().getSelectedComponent();
		if (c instanceof TaskPanel) {
			return (TaskPanel) c;
		}
		return null;
	}

	public TaskView getActiveTaskView() {
		Component c = getWorkPane().getSelectedComponent();
		if (c instanceof TaskPanel) {
			return ((TaskPanel) c).getTaskView();
		}
		return null;
	}

	public TaskView addView(TaskView view) {
		return addView(view, 0);
	}

	// Opens nothing while the NU panel reports no enabled NU. Position 5 opens a frame, 6 a modal
	// dialog, and every other value a tab; for a tab the view is read back from its TaskPanel, or
	// null when the page is another component.
	public TaskView addView(TaskView view, int position) {
		if (!checkEnabledNatureUser()) {
			return null;
		}
		switch (position) {
		default:
			int i = addToWorkPane(view);
			if (i >= 0) {
				Component page = getWorkPane().getComponentAt(i);
				if (page instanceof TaskPanel) {
					return ((TaskPanel) page).getTaskView();
				}
			}
			return null;
		case 5:
			return addToWindow(view);
		case 6:
			showModal(view);
			return view;
		}
	}

	/**
	 * отображение документов классификаторов
	 * @param view
	 */
	 public void showKL(TaskView view) {
		    // A view without a panel is ignored; the frame is configured to stay on top and
		    // outside toolkit modality, then left hidden.
		    if (view.getPanel() == null)
		      return;
		    JViewFrame dialog = new JViewFrame(view);
		    dialog.setAlwaysOnTop(true);
		    dialog.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		    dialog.getKlass();
		    dialog.setTitle(" фрейм для отображения классификатора");
		    dialog.setVisible(false);
		  }
	
	public void showModal(Object ow, TaskView view) {
		showModal(ow, view, false);
	}
	
	// A non-window owner is replaced by its window ancestor, and the dialog is parented to a
	// Dialog or Frame owner, or none. It is centred on the owner and cannot link back to the
	// shell.
	public void showModal(Object ow, TaskView view, boolean alwaysOnTop) {
		if (view.getPanel() == null)
			return;
		if (!(ow instanceof Window)) {
			if (ow instanceof Component) {
				ow = SwingUtilities.getWindowAncestor((Component) ow);
			}
		}
		JViewDialog window;
		if (ow instanceof Dialog) {
			window = new JViewDialog((Dialog) ow, view);
		} else if (ow instanceof Frame) {
			window = new JViewDialog((Frame) ow, view);
		} else {
			window = new JViewDialog(view);
		}
		window.setLocationRelativeTo((Component) ow);
		window.getTaskPanel().setCanShellLink(false);
		if (alwaysOnTop) {
			window.setAlwaysOnTop(true);
		}
		window.setVisible(true);
	}

	/**
	 * simple modal view
	 * 
	 * @param ow
	 * @param view
	 * @param alwaysOnTop
	 */
	public void showAsModal(Object ow, final TaskView view,
			boolean alwaysOnTop) {
		// The owner is resolved as in showModal but only used to position the JModalFrame.
		if (view.getPanel() == null) {
			return;
		}

		if (!(ow instanceof Window)) {
			if (ow instanceof Component) {
				ow = SwingUtilities.getWindowAncestor((Component) ow);
			}
		}

		JModalFrame window = new JModalFrame();
		window.setTaskView(view);

		window.setLocationRelativeTo((Component) ow);
		if (alwaysOnTop) {
			window.setAlwaysOnTop(true);
		}
		window.setVisible(true);

	}

	// Uses the shell's owner window as the dialog parent.
	public void showModal(TaskView view) {
		showModal(getWindow(), view);
	}

	// An error while checking is shown and then treated as enabled, so the view still opens.
	private boolean checkEnabledNatureUser() {
		try {
			return getNUPanel().isEnabledNatureUser();
		} catch (WeldalinException e) {
			showError(e);
			return true;
		}
	}

	// Removes the view from both places, since a view may be open in a tab and a frame at once.
	public void removeView(TaskView view) {
		removeTabPane(view);
		removeWindow(view);
	}

	public void removeView(TaskView view, int position) {
		// Only positions 0 and 5 remove anything; other codes are ignored.
		switch (position) {
		case 0:
			removeTabPane(view);
			break;
		case 5:
			removeWindow(view);
			break;
		}
	}

	// Loops until indexOf finds no more tabs for the view, so duplicate tabs are all removed; the
	// result says whether any was.
	private boolean removeTabPane(TaskView view) {
		int i;
		boolean result = false;
		for (;;) {
			i = indexOf(view);
			if (i >= 0) {
				removeView(i);
				result = true;
			} else
				break;
		}
		return result;
	}

	// Walks backwards so removing by index does not skip entries. Besides the given view's frame,
	// any hidden frame is also removed. Each removed frame loses its listener registrations, is
	// hidden, tells its view panelClosed, then is disposed.
	private boolean removeWindow(TaskView view) {
		boolean result = false;
		for (int index = windowList.size() - 1; index >= 0; index--) {
			if (windowList.get(index).getView() == view
					|| !windowList.get(index).isVisible()) {
				result = true;
				JViewFrame vf = windowList.remove(index);
				TaskPanel taskPanel = vf.getTaskPanel();
				if (taskPanel instanceof NatureUserListener) {
					removeNatureUserListener((NatureUserListener) taskPanel);
				}
				if (taskPanel instanceof PeriodListener) {
					removePeriodListener((PeriodListener) taskPanel);
				}
				vf.setVisible(false);
				taskPanel.removeTaskPanelListener(this);
				taskPanel.getTaskView().panelClosed(taskPanel);
				vf.dispose();
			}
		}
		return result;
	}

	// Compares with equals and looks only at TaskPanel tabs; -1 when none matches.
	public int indexOf(TaskView view) {
		for (int i = 0; i < getWorkPane().getTabCount(); i++) {
			Component page = getWorkPane().getComponentAt(i);
			if (page instanceof TaskPanel
					&& ((TaskPanel) page).getTaskView().equals(view))
				return i;
		}
		return -1;
	}

	public int indexOfWindow(TaskView view) {
		for (int i = 0; i < windowList.size(); i++) {
			if (windowList.get(i).getView().equals(view))
				return i;
		}
		return -1;
	}

	public Window getWindow(TaskView tv) {
		int i = indexOfWindow(tv);
		if (i >= 0) {
			return (Window) windowList.get(i);
		}
		return null;
	}
	
	// Returns 0 for a tab, 5 for a frame and -1 otherwise; a view open in both reports 0.
	public int getPosition(TaskView view) {
		int i = indexOf(view);
		if (i >= 0)
			return 0;
		else if (indexOfWindow(view) >= 0)
			return 5;
		return -1;
	}

	// Drops the page's NU and period registrations before removing the tab, so the closed page
	// gets no further events.
	public void removeView(int i) {
		Component c = getWorkPane().getComponentAt(i);
		if (c instanceof NatureUserListener) {
			removeNatureUserListener((NatureUserListener) c);
		}
		if (c instanceof PeriodListener) {
			removePeriodListener((PeriodListener) c);
		}
		getWorkPane().remove(i);
	}

	// Both getters return 0 until the period panel is built; the period value is the panel's
	// quarter.
	public int getYear() {
		if (periodPanel != null)
			return getPeriodPanel().getYear();
		return 0;
	}

	public int getPeriod() {
		if (periodPanel != null)
			return getPeriodPanel().getQuarter();
		return 0;
	}

	public void setYear(int year) {
		if (periodPanel != null)
			getPeriodPanel().setYear(year);
	}

	public void setPeriod(int period) {
		if (periodPanel != null)
			getPeriodPanel().setQuarter(period);
	}

	public boolean closingTab(ClosingTabEvent evt) {
		return closingTab(evt.getIndex());
	}

	// Pages that are not TaskPanels always close. A TaskPanel may veto; on acceptance its view is
	// told panelClosed and its properties are saved, but the tab itself is not removed here.
	public boolean closingTab(int tabIndex) {
		Component c = getWorkPane().getComponentAt(tabIndex);
		if (c != null && c instanceof TaskPanel) {
			TaskPanel taskPanel = (TaskPanel) c;
			if (!taskPanel.canClose()) {
				return false;
			}
			taskPanel.getTaskView().panelClosed(c);
			taskPanel.saveProperties();
		}
		return true;
	}

	// Disposes frames and removes every tab without asking any panel; the frames stay in
	// windowList until removeWindow prunes them as hidden.
	public void closeAllView() {
		for (JViewFrame frame : windowList) {
			frame.dispose();
		}
		getWorkPane().removeAll();
	}

	/**
	 * This method initializes regionsPanel
	 * 
	 * @return RegionsPanel
	 */
	public RegionsPanel getRegionsPanel() {
		// Built once with tree mode from VIEW_TREE (default true); this shell listens for its
		// region selection and active-panel changes.
		if (regionsPanel == null) {
			regionsPanel = new RegionsPanel(getOwner(), getRegionController(),
					getProperty(VIEW_TREE, true), this);
			regionsPanel.addRegionsSelectedListener(this);
			regionsPanel.addActivePanelListener(this);
		}
		return regionsPanel;
	}

	/**
	 * @return RegionsList
	 */
	public RegionsList getRegionsList() {
		if (regionsPanel != null) {
			return regionsPanel.getRegionsList();
		}
		return null;
	}

	/**
	 * @param regionsList
	 *            RegionsList
	 */
	public void setRegionsList(RegionsList regionsList) {
		if (regionsPanel != null) {
			regionsPanel.setRegionsList(regionsList);
		}
	}

	/**
	 * @param regionCode
	 * @throws WeldalinException
	 */
	public void setRegion(String regionCode) throws WeldalinException {
		// Selection is cleared first, so an unknown code leaves no region selected. Requires the
		// regions panel to be built, since getRegionsList is null before that.
		Region region = getRegionController().getRegion(regionCode);
		getRegionsList().clearSelection();
		if (region != null) {
			getRegionsList().setSelected(region, true);
		}
	}

	public void selectRegion(String regionCode) throws WeldalinException {
		// Selecting a region deactivates the NU panel, so the region becomes the active selection.
		regionsPanel.selectRegion(regionCode);
		nuPanel.setActive(false);
	}

	/*
	 * (non-Javadoc)
	 * @seeand.swing.section.SectionListener#sectionStateChange(and.swing.section.
	 * SectionEvent)
	 */
	public void sectionStateChange(SectionEvent e) {
		// Only layout 3 has verticalSplitPane2. The divider moves by the section's height, e.g. at
		// 250 an expanded height of 120 moves it to 370 on expand and to 130 on collapse.
		if (verticalSplitPane2 == null)
			return;
		if (e.isExpanded()) {
			verticalSplitPane2.setDividerLocation(verticalSplitPane2
					.getDividerLocation()
					+ e.getExpandedHeight());
		} else
			verticalSplitPane2.setDividerLocation(verticalSplitPane2
					.getDividerLocation()
					- e.getExpandedHeight());
	}

	public AbstractNuPanel getNUPanel() {
		// Created on first use, then this shell registers for its section, NU and active-panel
		// events.
		if (nuPanel == null) {
			nuPanel = createNuPanel();
			nuPanel.addSectionListener(this);
			nuPanel.addNatureUserListener(this);
			nuPanel.addActivePanelListener(this);
		}
		return nuPanel;
	}

	// listNu picks the list-based NUListPanel when true, otherwise NUPanel.
	public AbstractNuPanel createNuPanel() {
		if (isListNu())
			return new NUListPanel(this);
		else
			return new NUPanel(this);
	}

	public boolean isListNu() {
		return listNu;
	}

	public void setListNu(boolean val) {
		// Swaps the NU panel implementation in place: enabled state, current NU, parent container
		// and divider are captured, the old panel is detached and a new one is built. A JSplitPane
		// puts the added panel into the side the removal emptied; the divider, enabled flag,
		// selected regions and NU are then restored.
		if (listNu != val) {
			this.listNu = val;
			boolean nuEnabled;
			try {
				nuEnabled = nuPanel.isEnabledNatureUser();
			} catch (WeldalinException ex) {
				nuEnabled = false;
			}
			NatureUser nu = nuPanel.getNatureUser();
			Container container = nuPanel.getParent();
			int dividerLocation = 0;
			if (container instanceof JSplitPane) {
				dividerLocation = ((JSplitPane) container).getDividerLocation();
			}
			container.remove(nuPanel);
			nuPanel.removeSectionListener(this);
			nuPanel.removeNatureUserListener(this);
			nuPanel = null;

			container.add(getNUPanel());
			if (container instanceof JSplitPane) {
				((JSplitPane) container).setDividerLocation(dividerLocation);
			}
			nuPanel.setEnabledNatureUser(nuEnabled);
			if (getRegionsList() != null) {
				nuPanel.setRegionList(getRegionsList().createSelectedList());
			}
			try {
				nuPanel.setNatureUser(nu);
			} catch (WeldalinException e) {
				showError(e);
			}

		}
	}

	/**
	 * @return the regionController
	 */
	public RegionController getRegionController() {
		// A failure yields null, so callers get null rather than an exception.
		try {
			return service.getRegionController();
		} catch (WeldalinException e) {
			return null;
		}
	}

	/**
	 * @return NatureUserController
	 */
	public NatureUserController getNatureUserController() {
		try {
			return service.getNatureUserController();
		} catch (WeldalinException e) {
			return null;
		}
	}

	/**
	 * Returns active nature user
	 * 
	 * @return INatureUser
	 */
	public INatureUser getNatureUser() {
		// Returns a user only while the NU panel is the active selection; when the regions panel
		// is active the result is null.
		if (getNUPanel().isActive()) {
			return getNUPanel().getSelectedNatureUser();
		}
		return null;
	}

	/**
	 * 
	 * @return NatureUser
	 */
	public NatureUser getNatureUserExt() {
		if (getNUPanel().isActive()) {
			return getNUPanel().getNatureUser();
		}
		return null;
	}

	/**
	 * 
	 * @return INatureUser
	 */
	public INatureUser getParentNu() {
		return getNUPanel().getParentNu();
	}

	/**
	 * 
	 * @param natureUser
	 *            INatureUser
	 * @throws WeldalinException
	 */
	public void setNatureUser(INatureUser natureUser) throws WeldalinException {
		// Ignored until the NU panel exists, which is why initializeValue runs after the layout is
		// built.
		if (nuPanel != null) {
			getNUPanel().setNatureUser(natureUser);
		}
	}

	/**
	 * 
	 * @param nu
	 *            nature user code
	 * @throws WeldalinException
	 */
	public void setNatureUser(String nu) throws WeldalinException {
		// Looks the NU up by code through the controller before selecting it.
		if (nuPanel != null) {
			NatureUser natureUser = getNatureUserController()
					.findNatureUser(nu);
			getNUPanel().setNatureUser(natureUser);
		}
	}

	/**
	 * 
	 * @param nu
	 *            nature user code
	 * @param regCode
	 *            region code
	 * @throws WeldalinException
	 */
	public void setNatureUser(String nu, String regCode) throws WeldalinException {
		// Same lookup, but also passes the region code to the NU panel.
		if (nuPanel != null) {
			NatureUser natureUser = getNatureUserController()
					.findNatureUser(nu);
			getNUPanel().setNatureUser(natureUser, regCode);
		}
	}

	/**
	 * 
	 * @param x
	 *            RegionsSelectionListener
	 */
	public void addRegionsSelectionListener(RegionsSelectionListener x) {
		getRegionsPanel().addRegionsSelectedListener(x);
	}

	/**
	 * 
	 * @param x
	 *            RegionsSelectionListener
	 */
	public void removeRegionsSelectionListener(RegionsSelectionListener x) {
		getRegionsPanel().removeRegionsListener(x);
	}

	/**
	 * Adds the specified nature user listener to receive nature user events
	 * from this selector.
	 * 
	 * @param x
	 * 
	 */
	public void addNatureUserListener(NatureUserListener x) {
		// Uses this panel's own listener list, separate from the NU panel's; fireNatureUserChange
		// forwards NU panel events to it.
		listenerList.add(NatureUserListener.class, x);
	}

	/**
	 * Removes the specified nature user listener so that it no longer receives
	 * nature user events from this selector. This method performs no function,
	 * nor does it throw an exception, if the listener specified by the argument
	 * was not previously added to this component.
	 * 
	 * @param x
	 *            -
	 *            the listener to be removed
	 */
	public void removeNatureUserListener(NatureUserListener x) {
		listenerList.remove(NatureUserListener.class, x);
	}

	public void addPeriodListener(PeriodListener x) {
		getPeriodPanel().addPeriodListener(x);
	}

	public void removePeriodListener(PeriodListener x) {
		getPeriodPanel().removePeriodListener(x);
	}

	public void natureUserChange(NatureUserEvent e) {
		// Once the placeholder has been built, each NU change rebuilds the layout so getTaskPane
		// can swap the placeholder for the task pane. Setting -1 defeats the same-value guard and
		// makes writeDividers save nothing; readDividers then restores the saved sizes.
		if (nullPanel != null) {
			int cPerspective = perspective;
			perspective = -1; // forces the layout to be rebuilt
			setPerspective(cPerspective);
		}
		fireNatureUserChange(e);
	}

	private void fireNatureUserChange(NatureUserEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The list holds class and listener pairs, so the index steps by 2 and reads the
			// listener at i + 1.
			if (listeners[i] == NatureUserListener.class) {
				((NatureUserListener) listeners[i + 1]).natureUserChange(e);
			}
		}
	}

	// Without a regions panel the codes are an empty array and child inclusion is false. The NU
	// code is null unless the NU panel is active; year, period and the updateTree flag are added
	// as current.
	public TaskParams getTaskParams() {
		String[] regionCodes;
		boolean includeEmbedd = false;
		if (getRegionsList() != null) {
			regionCodes = getRegionsList().getSelectedRegions();
			includeEmbedd = getRegionsList().isIncludingChild();
		} else {
			regionCodes = new String[0];
		}
		String nuCode = getNatureUser() == null ? null : getNatureUser()
				.getId();

		TaskParams result = new TaskParams(regionCodes, includeEmbedd,
				getYear(), getPeriod(), nuCode);
		result.setUpdateTree(updateTree);
		return result;
	}

	/**
	 * creates task view corresponding to controller param
	 * 
	 * @param controller
	 * @return TaskView
	 * @throws WeldalinException
	 */
	public TaskView createView(TaskController controller) throws WeldalinException {
		return createView(controller, null);
	}

	/**
	 * creates task view corresponding to controller param
	 * 
	 * @param controller
	 * @param prefix
	 * @return TaskView
	 * @throws WeldalinException
	 */
	protected TaskView createView(TaskController controller, String prefix)
			throws WeldalinException {
		// A controller without a task name yields null; otherwise AbstractTaskView builds the view
		// and it is linked to this shell.
		if (controller.getTaskName() == null) {
			return null;
		}
		TaskView view = AbstractTaskView.getTaskView(controller, prefix);
		view.setTaskShell(this);
		return view;
	}

	public TaskView findView(TaskController controller) throws WeldalinException {
		// Searches the top-level views behind the Tasks menu items, with their children, and
		// returns the first view whose controller equals the argument.
		for (int i = 0; i < getViewsMenu().getMenuComponentCount(); i++) {
			Component c = getViewsMenu().getMenuComponent(i);
			if (c instanceof JMenuItem) {
				Action action = ((JMenuItem) c).getAction();
				if (action instanceof OpenViewAction) {
					TaskView tv = ((OpenViewAction) action).getTaskView();
					tv = findTaskView(controller, tv);
					if (tv != null)
						return tv;
				}
			}
		}
		return null;
	}

	// Depth-first, parent before children; returns null when no node in this subtree matches or
	// the view has no children.
	protected TaskView findTaskView(TaskController controller, TaskView tv) {
		if (controller.equals(tv.getTaskController())) {
			return tv;
		}

		if (tv.getChilds() != null) {
			Iterator iterator =tv.getChilds().iterator();
			TaskView result;
			do {
				if (!iterator.hasNext())
					return null;
				TaskView child = (TaskView) iterator.next();
				result = findTaskView(controller, child);
			} while (result == null);
			return result;
		}

		return null;
	}

	/* (non-Javadoc)
	 * @seeaieco.common.TaskShell#findView(java.lang.String)
	 */
	public TaskView findView(String title) throws WeldalinException {
		// Same walk as findView by controller, but matches the view title exactly.
		for (int i = 0; i < getViewsMenu().getMenuComponentCount(); i++) {
			Component c = getViewsMenu().getMenuComponent(i);
			if (c instanceof JMenuItem) {
				Action action = ((JMenuItem) c).getAction();
				if (action instanceof OpenViewAction) {
					TaskView tv = ((OpenViewAction) action).getTaskView();
					tv = findTaskView(title, tv);
					if (tv != null)
						return tv;
				}
			}
		}
		return null;
	}

	// Depth-first by title, parent before children; null when nothing in the subtree matches.
	protected TaskView findTaskView(String title, TaskView tv) {
		if (title.equals(tv.getTitle())) {
			return tv;
		}
		if (tv.getChilds() != null) {
			Iterator iterator = tv.getChilds().iterator();
			TaskView result;
			do {
				if (!iterator.hasNext())
					return null;
				TaskView child = (TaskView) iterator.next();
				result = findTaskView(title, child);
			} while (result == null);
			return result;
		}
		return null;
	}

	protected Action createOpenViewAction(TaskController task) throws Exception {
		// An exception from view creation reaches getViewsMenu, which skips that task.
		return createOpenViewAction(createView(task));
	}

	protected Action createOpenViewAction(TaskView taskView) throws Exception {
		return new OpenViewAction(taskView);
	}

	/**
	 * Action that opens task view.
	 */
	protected class OpenViewAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private TaskView view;

		public OpenViewAction(TaskView view) {
			this.view = view;
			putValue(NAME, view.getTitle());
			putValue(SHORT_DESCRIPTION, view.getToolTipText());
			putValue(SMALL_ICON, view.getIcon());
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				view.showView();
			} catch (WeldalinException ex) {
				showError(ex);
			}
		}

		public TaskView getTaskView() {
			return view;
		}
	}

	public void panelHide(TaskPanelEvent e) {
		// Hiding a task panel removes its view from both tabs and frames.
		removeView(((TaskPanel) e.getSource()).getTaskView());
	}

	public void panelShow(TaskPanelEvent e) {

	}

	// Sets the bar to the event position and always returns true; with size 200, position 50 shows
	// 25 percent.
	public boolean changeProgress(ProgressEvent evt) {
		if (progressBar != null) {
			progressBar.setValue(evt.getPos());
		}
		return true;
	}

	// Takes the bar out of the status panel and clears the field so the next showProgress builds a
	// new one.
	public void hideProgress(ProgressEvent evt) {
		if (progressBar != null) {
			statusPanel.remove(progressBar);
			progressBar = null;
			statusPanel.revalidate();
		}
	}

	// Only creates a bar when none exists. A size of zero or less makes it indeterminate,
	// otherwise the size becomes its maximum.
	public void showProgress(ProgressEvent evt) {
		if (progressBar == null) {
			progressBar = new javax.swing.JProgressBar();
			progressBar.setFont(getFont());
			progressBar.setString(evt.getTitle());
			progressBar.setStringPainted(true);
			if (evt.getSize() <= 0) {
				progressBar.setIndeterminate(true);
			} else {
				progressBar.setMaximum(evt.getSize());
			}
			statusPanel.add(progressBar, java.awt.BorderLayout.WEST);
			statusPanel.revalidate();
		}
	}

	// One shared help window, created on first use.
	public HelpWindow getHelpWindow() {
		if (helpWindow == null) {
			helpWindow = new HelpWindow(this);
		}
		return helpWindow;
	}

	// Creates the shared window on the given file, or points the existing one at it.
	public HelpWindow getHelpWindow(String topic, String razdel) {
		if (helpWindow == null) {
			helpWindow = new HelpWindow(this, topic, razdel);
		} else {
			helpWindow.setFile(topic, razdel);
		}
		return helpWindow;
	}

	public void showHelp(String topic, String razdel) {
		showHelpN(topic, razdel);
	}

	// Adds ".chm" when the topic lacks it, turns a null section into empty, and turns backslashes
	// into slashes, e.g. topic "eco\main" becomes user.help + "/eco/main.chm".
	public void showHelpN(String topic, String razdel) {
		if (!topic.contains(".chm")) {
			topic = topic + ".chm";
		}
		if (razdel == null) {
			razdel = "";
		}
		topic = topic.replace("\\", "/");
		razdel = razdel.replace("\\", "/");
		String path = System.getProperty("user.help");
		path = path + "/" + topic;
		getHelpWindow(path, razdel).setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * @see weldalin.common.TaskShell#showHelp(weldalin.common.TaskShell,java.lang.String,
	 * java.lang.String)
	 */
	public void showHelp(TaskShell shell, String topic, String razdel) {
		// A topic with no dot gets a file name: "topic/toc.idx" when a section is given, otherwise
		// "topic.htm". The result is looked up as a class path resource under /weldalin/help/.
		if (topic != null && topic.length() > 0 && topic.indexOf('.') < 0) {
			if (razdel != null) {
				topic = topic + "/toc.idx";
			} else {
				topic = topic + ".htm";
			}
		}
		// With a section the topic index is opened in a new window for the shell; without one, the
		// resolved page goes through showHelp with the application name.
		URL url = getClass().getResource("/weldalin/help/" + topic); // .htm - html
																	// help
		if (razdel != null) {
			showHelp(shell, url, razdel);
		} else {
			showHelp(shell, getApplicationName(), url);
		}
	}

	// Errors loading the index are shown, but the shared window is shown anyway.
	public void showHelp(URL indexUrl, String razdel) {
		try {
			getHelpWindow().setHelpIndex(indexUrl, razdel);
		} catch (WeldalinException e) {
			showError(e);
		} catch (IOException e) {
			showError(e);
		}
		getHelpWindow().setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * weldalin.common.TaskShell#showHelp(weldalin.common.TaskShell,java.net.URL,java.
	 * lang.String)
	 */
	public void showHelp(TaskShell shell, URL indexUrl, String razdel) {
		// Opens a new help window for the given shell each call instead of the shared one.
		HelpWindow helpW = new HelpWindow(shell);
		try {
			helpW.setHelpIndex(indexUrl, razdel);
		} catch (WeldalinException e) {
			showError(e);
		} catch (IOException e) {
			showError(e);
		}
		helpW.setVisible(true);
	}

	/**
	 * open url as file in helpWindow
	 * 
	 * @param title
	 * @param url
	 */
	private void doShowHelp(String title, URL url) {
		// Loads the URL into the shared window, titled with the given name, and keeps it on top.
		try {
			getHelpWindow().setUrl(url);
			getHelpWindow().setTitle("Помощь - " + title);
		} catch (IOException e) {
			showError(e);
		}
		getHelpWindow().setVisible(true);
		getHelpWindow().setAlwaysOnTop(true);
	}

	/**
	 * open url as file in helpWindow
	 * 
	 * @param title
	 * @param url
	 */
	private void doShowHelp(TaskShell shell, String title, URL url) {
		// Same as the shared variant, but in a new window for the given shell and not kept on top.
		HelpWindow helpWin = new HelpWindow(shell);
		try {
			helpWin.setUrl(url);
			helpWin.setTitle("Помощь - " + title);
		} catch (IOException e) {
			showError(e);
		}
		helpWin.setVisible(true);
	}

	/**
	 * Open url on external browser
	 * 
	 * @param url
	 * @throws IOException
	 */
	public void showExternalBrowser(URL url) throws IOException {
		// Starts the configured browser with the URL text as its only argument.
		Runtime.getRuntime().exec(new String[] { getBrowserName(), String.valueOf(url) });
	}

	/**
	 * 
	 * @param title
	 * @param url
	 */
	public void showHelp(String title, URL url) {
		// jar: URLs always open in the internal window. If the external browser fails to start,
		// the user is told how to turn it off and the internal window opens instead.
		if (isExternalBrowser() && !url.toString().startsWith("jar")) {
			try {
				showExternalBrowser(url);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						"Не удается запустить внешний браузер.\n" + e.getMessage()
								+ "\nДля отключения внешнего браузера снимите флажок\n"
								+ " Меню Сервис | Настройки | Использовать внешний браузер.",
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				doShowHelp(title, url);
			}
		} else {
			doShowHelp(title, url);
		}
	}

	/**
	 * showHelp
	 * 
	 * @param shell
	 *            TaskShell
	 * @param title
	 *            String
	 * @param url
	 *            URL
	 */
	public void showHelp(TaskShell shell, String title, URL url) {
		// Same choice as showHelp(title, url), but internal windows are opened for the given
		// shell.
		if (isExternalBrowser() && !url.toString().startsWith("jar")) {
			try {
				showExternalBrowser(url);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						"Не удается запустить внешний браузер.\n" + e.getMessage()
								+ "\nДля отключения внешнего браузера снимите флажок\n"
								+ " Меню Сервис | Настройки | Использовать внешний браузер.",
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				doShowHelp(shell, title, url);
			}
		} else {
			doShowHelp(shell, title, url);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see weldalin.common.TaskShell#showHelp(java.net.URL, boolean)
	 */
	public void showHelp(URL url, boolean external) {
		// The caller decides; a failing external browser is only printed, with no internal
		// fallback.
		if (external) {
			try {
				showExternalBrowser(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			doShowHelp(getDefaultTitle(), url);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see weldalin.common.TaskShell#showHelp(weldalin.common.TaskShell, java.net.URL, boolean)
	 */
	public void showHelp(TaskShell shell, URL url, boolean external) {
		if (external) {
			try {
				showExternalBrowser(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			doShowHelp(shell, getDefaultTitle(), url);
		}
	}

	/**
	 * 
	 * @param url
	 */
	public void showHelp(URL url) {
		showHelp(getDefaultTitle(), url);
	}

	/**
	 * @return the browserName
	 */
	public String getBrowserName() {
		// Resolved once and cached: on Windows the first existing path of Firefox, then Internet
		// Explorer, else empty; elsewhere the command "firefox".
		if (browserName == null) {
			if (TaskParams.isWindows) {
				browserName = "C:\\Program Files\\Mozilla Firefox\\firefox.exe";
				File file = new File(browserName);
				if (!file.exists()) {
					browserName = "C:\\Program Files\\Internet Explorer\\iexplore.exe";
					file = new File(browserName);
					if (!file.exists()) {
						browserName = "";
					}
				}
			} else {
				browserName = "firefox";
			}
		}
		return browserName;
	}

	/**
	 * @param browserName
	 *            the browserName to set
	 */
	public void setBrowserName(String browserName) {
		// Blank or null clears the name, so the next getBrowserName runs the detection again.
		this.browserName = (browserName != null && browserName.trim().length() > 0) ? browserName
				.trim()
				: null;
	}

	/**
	 * @return the isExternalBrowser
	 */
	public boolean isExternalBrowser() {
		return externalBrowser;
	}

	/**
	 * @param b
	 *            the isExternalBrowser to set
	 */
	public void setExternalBrowser(boolean b) {
		this.externalBrowser = b;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * weldalin.common.RegionsSelectionListener#valueChanged(weldalin.common.RegionsSelectionEvent
	 * )
	 */
	public void valueChanged(RegionsSelectionEvent e) {
		// обновляем список предприятий по выбранным регионам
		Cursor oldCursor = getCursor();
		// The wait cursor is restored in finally even if the NU panel update throws; a null
		// regions list is passed on as null.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getNUPanel().setRegionList(
					e.getRegionsList() == null ? null : e.getRegionsList()
							.createSelectedList());
		} finally {
			setCursor(oldCursor);
		}
	}

	public void close(boolean force) {
		// force skips the confirmation and the frame checks; the window ancestor must be a JFrame,
		// which is hidden and disposed after settings are saved.
		if (force || canClose()) {
			exitForm();
			JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
			frame.setVisible(false);
			frame.dispose();
		}
	}

	public String getUser() {
		// Returns the security principal's name, or null when the controller fails.
		try {
			return getSecurityController().getPrincipal().getName();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getApplicationName() {	
		return "";
	}

	public String getApplicationRegNo() {
		return "";
	}

	public String getApplicationVersion() {
		return "";
	}

	public SecurityController getSecurityController() throws WeldalinException {
		return service.getSecurityController();
	}

	// Keeps one panel active at a time: activating the NU panel deactivates the regions panel and
	// relays the selected NU, while activating another panel deactivates the NU panel and relays a
	// null user.
	public void valueChanged(ActivePanelEvent e) {
		if (e.getSource() == nuPanel) {
			regionsPanel.setActive(false);
			fireNatureUserChange(new NatureUserEvent(nuPanel, getNatureUser()));
		} else {
			nuPanel.setActive(false);
			fireNatureUserChange(new NatureUserEvent(nuPanel, null));
		}
	}

	public String getConfFileName() {
		return StartupConfig.CONF_FILE;
	}

	public String getLogFileName() {
		return "ecosafe.log";
	}

	public boolean isEnabledNatureUser() throws WeldalinException {
		return getNUPanel().isEnabledNatureUser();
	}
	
	// методы с регистрацией ЕКОСАFE
	public TreeNode createRootNode(TaskView taskView) {
		return new RootNode(taskView);
	}

	public TreeNode createRootNode(TaskView taskView, String selectDll,
			String selectDllNUmber) {
		return new RootNode(taskView);
	}

	// Shows nothing and returns false.
	public boolean showDllTask(String dll, TaskParams taskParams, int numFunc,
			String params, boolean modal) {
		return false;
	}

	public String showDllTask(String dll, String nameTable, boolean proekt, boolean fromApp,
			String strFiltr, String pos) {
		return null;
	}

	public String showSprPr(String nuCode, String pos) {
		return null;
	}

	public ReportEditor showReport(URL url, Collection<ReportDataSet> dataSetList,
			Map<Object, Object> vars, boolean show) throws LoadReportException {
		// Opens the template from the URL, sets each variable and adds each data set, then builds
		// a report book bound to a new editor. The editor is returned whether or not show made it
		// visible.
		TemplateBook tbook = new TemplateBook();
        tbook.open(url);
        
		if (vars != null) {
			for (Object key : vars.keySet()) {
				tbook.setVarValue(key, vars.get(key));
			}
		}

		if (dataSetList != null) {
			for (ReportDataSet ds : dataSetList) {
				tbook.addReportDataSet(ds);
			}
		}
		ReportEditor reportEditor = new ReportEditor(this);
		ReportBook book = tbook.createReportBook(reportEditor);
		reportEditor.setReportBook(book);
		if (show) {
			reportEditor.setVisible(true);
		}
		return reportEditor;
	}
	// конец методов с регистрацией ЕКОСАFE

	public void sendMail() {
		// The dialog supplies a folder path; when it is null nothing happens. The file name is
		// appended straight to the path, so it must end with a separator, e.g. "C:/out/" gives
		// "C:/out/info.zip". Copy errors go to DefaultErrorHandler.
		MailDlg dlg = new MailDlg((javax.swing.JFrame)getOwner(), this, null, null);
		String path = dlg.getPathName();
		
		if (path != null) {
			try {
				File sendedFile = dlg.createSendedFile();
				File file = new File(path + "info.zip");
				dlg.copyFile(sendedFile, file);

				JOptionPane
				.showMessageDialog(
						this,
						"Информационный пакет сохранен в файл - " + file.getPath() +
						"\n отправьте его на адрес support@mail.example с использованием Вашей почтовой программы");

					dlg.setVisible(false);
			} catch (IOException ex) {
				DefaultErrorHandler.getInstance().showError(ex.getMessage());
			}

		}
		
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only the "importData" property triggers a reload of the NU panel.
		if ("importData".equals(evt.getPropertyName())) { // данные импортированы - обновить дерево предприятий 
			getNUPanel().reload(); 
		}
		
	}

	public void actionPerformed(ActionEvent e) {
		// Dispatches the help, matrix guide and perspective commands from the menus; "aboutRus"
		// opens the PK_RUS help file.
		log.debug("actionPerformed  e.getActionCommand = "+e.getActionCommand());
		if ("help".equals(e.getActionCommand())) {
			showHelp(TaskParams.getKind(),"main.htm");
		} else if ("help_matrix".equals(e.getActionCommand())) {
			showHelp("gos_anopr", "gos_anopr0.htm");
		} else if ("perspective1".equals(e.getActionCommand())) {
			setPerspective(1);
		} else
			if ("perspective2".equals(e.getActionCommand())) {
				setPerspective(2);
			} else
				if ("perspective3".equals(e.getActionCommand())) {
					setPerspective(3);
				}
				if ("perspective4".equals(e.getActionCommand())) {
					setPerspective(4);
				}
				if ("perspective5".equals(e.getActionCommand())) {
					setPerspective(5);
				}
			
			if ("aboutRus".equals(e.getActionCommand())) {
				showHelp("PK_RUS", "");
				
			}return;
		}

/***************  Методы с регистрацией EUROEXPERT**/
public String getVersionInfo() {
    // Returns null; no version text is supplied here.
    return null;
  }

  public String getModuleVersion(File file)
    throws IOException
  {
    // Only file names ending in ".jar", in any case, are read. The version comes from the first
    // per-entry section of the manifest, not from its main attributes; a manifest with no
    // sections, or any other file, gives null.
    if (file.getName().toLowerCase().endsWith(".jar")) {
      JarFile jarFile = new JarFile(file);
      Manifest manifest = jarFile.getManifest();
      if ((manifest == null) || (manifest.getEntries() == null)) {
        return null;
      }
      Iterator iterator = manifest.getEntries().values().iterator();
      if (iterator.hasNext()) {
        Attributes attributes = (Attributes)iterator.next();
        return attributes.getValue("Implementation-Version");
      }
    }
    return null;
  }

  public List<FormInfo> getFormInfoList(Object block)
  {
    // Null when nothing was ever registered or nothing for this block.
    if (formInfoMap != null)
      return formInfoMap.get(block);
    return null;
  }

  public void registerForm(Object block, FormInfo form)
  {
    // The map and each block's list are created on demand; forms are appended in call order and
    // duplicates are kept.
    if (formInfoMap == null)
      formInfoMap = new HashMap<Object, List<FormInfo>>();
    List<FormInfo> list = formInfoMap.get(block);
    if (list == null) {
      list = new ArrayList<FormInfo>();
      formInfoMap.put(block, list);
    }
    list.add(form);
  }

  public boolean existsTaskNumber(String dll, int numFunc, String nuCode) throws WeldalinException
  {
    // Always true, whatever the arguments.
    return true;
  }
  
  public List<GeoData> getGeoData() {
	  // Never returns null: an empty list when there are no users, and users without geo data are
	  // skipped.
	  List<GeoData> geoList = new ArrayList<GeoData>();
	  if (getNUPanel() == null || getNUPanel().getNuList()==null) {
		  return geoList;
	  }
	  for (INatureUser nu : getNUPanel().getNuList()) {
		  if (nu.getGeoData() != null) {
			  geoList.add(nu.getGeoData());
		  }
	  }
	  return geoList;
  }

  public String getLicenseExceptData()
  {
    return "";
  }

  public ArrayList<String> getFireBirdInfo()
  {
    return null;
  }

  public boolean getUpdateTree() {
    return updateTree;
  }

  public void initProgress(int delay)
  {
  }

  public void closeProgress()
  {
  }

  public void LogWrite(String mes, int param)
  {
    // 0 logs at info, 1 at error; any other value is ignored.
    switch (param) {
    case 0:
      getLogger().info(mes);
      break;
    case 1:
      getLogger().error(mes);
    }
  }

  // blockUI creates a ModalDialog only when none is active, so nested calls are ignored and
  // blockCount is only ever 1 or 0; one unBlockUI releases it regardless of how often blockUI was
  // called.
  int blockCount = 0;
  ModalDialog modalDlg = null;
  private ConstDAO constDao;

  public void blockUI(Window w)
  {
    if (modalDlg == null) {
      blockCount = 1;
      modalDlg = new ModalDialog(w);
      modalDlg.block(); 
    }
  }

  public void unBlockUI()
  {
    if (modalDlg != null) {
      modalDlg.unblock();
      modalDlg = null;
      blockCount = 0;
    }
  }

  public String[] getConst(int constCode)
  {
    // The DAO is created on first use; on a DaoException the result is a two-element array of
    // nulls.
    if (constDao == null) {
      constDao = new ConstDAO();
    }
    try {
      return constDao.getValue(constCode);
    } catch (DaoException e) {
      e.printStackTrace();
    }return new String[2];
  }

  // This call switches the whole application to the system look and feel before showing the view
  // in a frame of 800 by 600. A Dialog owner is replaced by the Frame that owns it, and the frame is
  // kept out of that dialog's modality, so that it takes input.
  public void viewAsModal(Object owner, TaskView view)
  {
    try {
      // Switching the look and feel here affects components created afterwards; failures are only
      // printed.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    JFrame frame = new JFrame();
    frame.getContentPane().add((Component)view.getPanel());
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.setSize(800, 600);
    frame.setLocationRelativeTo((Component)owner);

    frame.toFront();
    if (owner instanceof Dialog) frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    // owner must be a Dialog, a Frame or null, since other types are cast to Frame.
    ModalFrameUtil.showAsModal(frame, owner instanceof Dialog
        ? JOptionPane.getFrameForComponent((Component) owner) : (Frame) owner);
  }

@Override
public void natureUserListChange(NatureUserListChangeEvent e) {
	
}
  
  // methods for process progress
  private JProgressBar getProgress() {
	// The field is already set when setString is reached, so the getProgress call returns it
	// rather than recursing. This bar is not added to the status panel, and because the field is
	// shared, showProgress skips its own setup until hideProgress clears it.
	if (progressBar == null) {
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(true);
		getProgress().setString("");
	}
	  return progressBar;
  }

  
}
