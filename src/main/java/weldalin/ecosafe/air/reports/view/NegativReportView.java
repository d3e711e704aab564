/*
 * Builds a task panel for selecting and viewing environmental reports. The left side stacks a
 * nature-user and region selector above a tree of report modules, and the right side holds a
 * toolbar and closable report tabs. Picking a leaf in the tree passes the current task parameters
 * and the selected nature-user codes to that report's PrintPlugin module, then opens its rows in a
 * sortable HTML table tab. When the selector's list changes, the selected report reloads. Toolbar
 * actions open inventory, permission, gas and payment panels in separate frames; each frame is
 * created once, shown again on later clicks, and released when its panel reports it is hidden.
 */
package weldalin.ecosafe.air.reports.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.dao.NuInvListDAO;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;
import weldalin.ecosafe.air.payment.view.PaymentBaseAction;
import weldalin.ecosafe.air.payment.view.PaymentDeclTaskPanel;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.view.PermissionBaseAction;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.air.permission.view.PermissionTaskView;
import weldalin.ecosafe.air.reports.NegativImpact;
import weldalin.ecosafe.air.reports.PaymentReport;
import weldalin.ecosafe.air.reports.PrintPlugin;
import weldalin.ecosafe.air.reports.ReportData;
import weldalin.ecosafe.air.reports.ReportLine;
import weldalin.ecosafe.air.reports.dao.ReportListDAO;
import weldalin.ecosafe.flambeau.FlambeauDeclTaskController;
import weldalin.ecosafe.flambeau.view.FlambeauBaseAction;
import weldalin.ecosafe.flambeau.view.PaymentPNGDeclPanel;
import weldalin.ecosafe.hotbedgas.view.HotbedGasBaseAction;
import weldalin.ecosafe.hotbedgas.view.HotbedGasCalcPane;
import weldalin.ecosafe.hotbedgas.view.HotbedGasCalcView;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.AttrNodeEditor;
import weldalin.ecosafe.natureuser.client.view.AttrNodeRenderer;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.tasks.InventoryTask;
import weldalin.tasks.PaymentDeclTask;
import weldalin.tasks.PaymentPngTask;

import and.swing.ClosingTabEvent;
import and.swing.ClosingTabListener;
import and.swing.EclipseTabbedPane;
import and.swing.JSortedTable;
import and.util.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import jdbreport.view.ReportEditorPane;

/**
 * Listens to its own report tabs, which can veto closing, to the detached task panels it opens,
 * which report back when hidden, and to the nature-user selector, whose changes reload the
 * selected report.
 */
public class NegativReportView extends TaskPanel implements
  ClosingTabListener, TaskPanelListener,
  NatureUserListChangeListener {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Keys for two boolean shell properties that the check-box menu items read and write back on
   * each toggle; a missing key reads as false.
   */
  private static final String FORM_LIM = "NegativReportView.formLimMode";
  private static final String FORM_ZV = "NegativReportView.formZvMode";
  
  /**
   * Wraps one report module as both the tree node's user object and, for leaves, the scroll pane
   * shown as a tab. The module turns the nature-user code list into ReportData, which is pushed
   * into the table's model.
   */
  public class ReportInfo extends JScrollPane {
    String title;
    String number;
    Class<?> reportClass;
    ReportData reportData;
    ReportEditor report;
    List<String> nuListCodes;
    PrintPlugin module;
    private JSortedTable table;
    
    /**
     * Holds only a caption, with no module and no table; grouping nodes in the tree use it, and
     * toString then falls back to number plus title.
     */
    public ReportInfo(String title, String number) {
      this.title = title;
      this.number = number;
    }
    
    /**
     * Used for report leaves; classType must be a Class whose instance is a PrintPlugin, as the
     * REPORT_LIST entries are.
     */
    public ReportInfo(Object classType) {
      // The table is built first, while reportData is still null, so its model starts with zero
      // rows until setReportData supplies data.
      setViewportView(getReportTable());
      reportClass = (Class<?>)classType;
      try {
        // Reflection needs an accessible no-argument constructor; if instantiation throws, the
        // trace is printed and module, title and number stay null.
        module = (PrintPlugin)reportClass.newInstance();
        title = module.getTitle();
        number = module.getNumber();
      } catch (InstantiationException | IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    
    private JSortedTable getReportTable() {
      table = new JSortedTable();
      table.setModel(getTableModel(getReportData()));
      table.setDefaultRenderer(String.class, new JTextCellRenderer());
      table.setColumnWidths(COLUMN_WIDTHS);
      return table;
    }
    
    public List<String> getExtModeList() {
      return module.getExtModeList();
    }
    
    /**
     * Gives the text a tree node shows: the extension mode name for a mode leaf, otherwise number
     * and title, for example "2.1" followed by the report title.
     */
    public String toString() {
      if (module == null ||
        module.getExt() == null ||
        "".equals(module.getExt()))
        return number + " " + title;
      return module.getExt();
    }
    
    public void setReport(ReportEditor report) {
      this.report = report;
    }
    
    public ReportEditor getReport() {
      return report;
    }
    
    /**
     * Sends the data already held to the module's getReport with true, while formReport sends the
     * code list with false and keeps the returned editor.
     */
    public void showReport() {
      module.getReport(reportData, true);
    }
    
    public void formReport() {
      report = module.getReport(nuListCodes, false);
    }
    
    public void formReportData() {
      setReportData(module.getReportData(nuListCodes));
    }
    
    /**
     * Replaces the data and, once a table exists, hands it to the table's JReportModel, which
     * fires a full data change so row count and cells are read again.
     */
    public void setReportData(ReportData reportData) {
      this.reportData = reportData;
      if (table != null) {
        ((JReportModel)table.getModel()).setReportData(reportData);
        table.revalidate();
        table.repaint();
      }
    }
    
    public ReportData getReportData() {
      return reportData;
    }
    
    /**
     * Storing the codes also recomputes reportData through the module, so any open tab for this
     * report refreshes at once.
     */
    public void setNuListCodes(List<String> nuList) {
      nuListCodes = nuList;
      setReportData(module.getReportData(nuListCodes));
    }
    
    public List<String> getNuListCodes() {
      return nuListCodes;
    }
    
    public JTable getTable() {
      return table;
    }
  }
  
  /**
   * Each row holds a caption, a number and a PrintPlugin class; createNodes uses only the class at
   * index 2, and the shown caption and number come from the module itself.
   */
  static final Object[][] REPORT_LIST = {
    {
      "Выброс вредных (загрязняющих) веществ в атмосферный воздух",
      "2.1", NegativImpact.class },
    {
      "Плата за негативное воздействие",
      "7.1.3.1.1", PaymentReport.class }
  };
  /**
   * Eight widths, one for each JReportModel column in the same order, passed to every report
   * table.
   */
  public static final int[] COLUMN_WIDTHS = new int[] { 80, -1,
    50, 80, 80, 80, 80, 80 };
  
  /**
   * Shell property keys under which saveProperties stores the two split-pane divider positions for
   * the next session.
   */
  public static final String REPORT_PANEL_DIVIDER1 = "reportPanel.divider1";
  public static final String REPORT_PANEL_DIVIDER2 = "reportPanel.divider2";
  private JPanel reportPanel;
  private Debug debug;
  private EclipseTabbedPane reportPane;
  private JPanel reportTreePanel;
  private JTree reportTree;
  private DefaultMutableTreeNode root;
  private JSplitPane leftPanel;
  private ReportListDAO reportListDAO;
  private JSplitPane mainPanel;
  private JMenu serviceMenu;
  private JMenuBar menuBar;
  private JToolBar toolBar;
  private InventoryPanel invPanel;
  private HotbedGasCalcPane hotbedGasPanel;
  private TaskParams taskParam;
  private PaymentDeclTaskPanel paymentAirPanel;
  private PaymentPNGDeclPanel paymentPngPanel;
  private EcosafeBaseAction printAction;
  private InventoryBaseAction inventoryAction; // отчеты об
  // окружающей среде
  private PermissionBaseAction permissionAction; // разрешения
  private FlambeauBaseAction flambeauPayAction; // плата за ПНГ
  private HotbedGasBaseAction hotbedGasAction;
  private PaymentBaseAction paymentAction;
  private NuInvListDAO nuInvListDAO;
  private InventoryController inventoryController;
  private double vMainDiv;
  private PermissionListPanel permPanel;
  private JCheckBoxMenuItem cbLimMenuItem;
  private JCheckBoxMenuItem cbZVMenuItem;
  private SelectController selectController;
  private ZelukCBPane nuRegPane;
  
  public NegativReportView(TaskView taskView) {
    super(taskView);
    initialize();
  }
  
  protected void initialize() {
    setSize(800, 600);
    setLayout(new BorderLayout());
    add(getMainPane(), BorderLayout.CENTER);
  }
  
  public void setTaskParams(TaskParams params) {
    this.taskParam = params;
  }
  
  /**
   * Explicitly set parameters take precedence; until setTaskParams is called, the task shell's
   * parameters are used.
   */
  public TaskParams getTaskParams() {
    return taskParam == null ? getTaskView().getTaskShell()
      .getTaskParams() : taskParam;
  }
  
  public JMenuBar getJMenuBar() {
    if (menuBar == null) {
      menuBar = new JMenuBar();
      menuBar.add(getServiceMenu());
      menuBar.add(getHelpMenu());
    }
    return menuBar;
  }
  
  protected JMenu getServiceMenu() {
    if (serviceMenu == null) {
      serviceMenu = new JMenu();
      serviceMenu.setText("Сервис");
    }
    return serviceMenu;
  }
  
  /**
   * Lazily builds a check box whose initial state comes from the shell property and whose every
   * toggle writes the new state back, so the choice persists.
   */
  private JCheckBoxMenuItem getLimMode() {
    if (cbLimMenuItem == null) {
      cbLimMenuItem = new JCheckBoxMenuItem(
        "Формирование разбивки по нормативам");
      boolean state = getTaskView().getTaskShell()
        .getProperty(FORM_LIM, false);
      cbLimMenuItem.setSelected(state);
      cbLimMenuItem.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          getTaskView().getTaskShell().setProperty(FORM_LIM,
            cbLimMenuItem.isSelected());
        }
      });
    }
    return cbLimMenuItem;
  }
  
  private JCheckBoxMenuItem getZVMode() {
    if (cbZVMenuItem == null) {
      cbZVMenuItem = new JCheckBoxMenuItem("Группировать ЗВ");
      boolean state = getTaskView().getTaskShell().getProperty(
        FORM_ZV, false);
      cbZVMenuItem.setSelected(state);
      cbZVMenuItem.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          getTaskView().getTaskShell().setProperty(FORM_ZV,
            cbZVMenuItem.isSelected());
          
        }
      });
    }
    return cbZVMenuItem;
  }
  
  private JSplitPane getMainPane() {
    if (mainPanel == null) {
      mainPanel = new JSplitPane();
      mainPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      // A stored value of 0 is treated as unset and replaced by 250 pixels; the main divider
      // default is 250 and the left divider default is 400.
      int dividerLocation = getTaskView().getTaskShell()
        .getProperty(REPORT_PANEL_DIVIDER1, 250);
      if (dividerLocation == 0)
        dividerLocation = 250;
      mainPanel.setDividerLocation(dividerLocation);
      // With weight 0.3, the left side gets 30 percent of any extra width when the panel is
      // resized, and the report side gets the rest.
      mainPanel.setResizeWeight(0.3d);
      mainPanel.setDividerSize(4);
      mainPanel.setLeftComponent(getLeftPanel());
      mainPanel.setRightComponent(getReportPanel());
    }
    return mainPanel;
  }
  
  private JSplitPane getLeftPanel() {
    if (leftPanel == null) {
      leftPanel = new JSplitPane();
      leftPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
      int dividerLocation = getTaskView().getTaskShell()
        .getProperty(REPORT_PANEL_DIVIDER2, 400);
      if (dividerLocation == 0)
        dividerLocation = 400;
      leftPanel.setDividerLocation(dividerLocation);
      leftPanel.setResizeWeight(0.75d);
      leftPanel.setDividerSize(4);
      leftPanel.setTopComponent(getNuRegPanel());
      leftPanel.setBottomComponent(getReportTreePanel());
    }
    return leftPanel;
  }
  
  private NuControlPane getNuRegPanel() {
    if (nuRegPane == null) {
      
      // The select controller is created once from the inventory DAO using the shell's task
      // parameters; the report tree and the list-change handler later read the selected codes from
      // it.
      if (getSelectController() == null) {
        setSelectController(getNuInvListDAO().
          getSelectController(getTaskView().
            getTaskShell().getTaskParams()));
      }
      
      RegionsList regList = getTaskView().getTaskShell()
        .getRegionsList().createSelectedList(true);
      nuRegPane = new ZelukCBPane(getTaskView().getTaskShell(),
        regList, getTaskView().getTaskShell()
          .getNatureUser(), getSelectController(),
        0,
        2);
      // Registering here makes every change in the selector call natureUserListChange, which
      // refreshes the selected report.
      nuRegPane.addNatureUserListener(this);
    }
    return nuRegPane;
  }
  
  private SelectController getSelectController() {
    return selectController;
  }
  
  private void setSelectController(SelectController controller) {
    this.selectController = controller;
  }
  
  private InventoryController getInventoryController()
    throws ServiceLocatorException {
    if (inventoryController == null) {
      inventoryController = (InventoryController)ServiceLocatorFactory
        .getLocator().getService(
          InventoryController.class.getName());
    }
    return inventoryController;
  }
  
  private NuInvListDAO getNuInvListDAO() {
    if (nuInvListDAO == null) {
      try {
        nuInvListDAO = new NuInvListDAO(
          getInventoryController());
      } catch (ServiceLocatorException e) {
        e.printStackTrace();
      }
    }
    return nuInvListDAO;
  }
  
  public void natureUserListChange(NatureUserListChangeEvent e) {
    // Only a report leaf has a module to reload; the root and a grouping node are skipped.
    if (getReportTree().getLastSelectedPathComponent() instanceof ReportTreeNode
      && ((ReportTreeNode)getReportTree().getLastSelectedPathComponent()).getChildCount() == 0) {
      // Re-fetches the selected node's ReportInfo; setNuListCodes recomputes the data, and the tab
      // showing that ReportInfo updates through its table model.
      ReportInfo reportInfo = (ReportInfo)((DefaultMutableTreeNode)getReportTree()
        .getSelectionPath().getLastPathComponent())
        .getUserObject();
      reportInfo.setNuListCodes(getSelectController()
        .getBaseSelectCodeList());
      getReportTreePanel().revalidate();
      getReportTreePanel().repaint();
    }
  }
  
  private ReportListDAO getReportNuList() {
    if (reportListDAO == null) {
      reportListDAO = new ReportListDAO();
    }
    return reportListDAO;
  }
  
  // -- дерево отчётов
  
  /**
   * This method initializes reportTreePanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getReportTreePanel() {
    if (reportTreePanel == null) {
      reportTreePanel = new JPanel(new BorderLayout());
      reportTreePanel.add(new JScrollPane(getReportTree()),
        BorderLayout.CENTER);
    }
    return reportTreePanel;
  }
  
  /**
   * This method initializes reportTree
   *
   * @return javax.swing.JTree
   */
  private JTree getReportTree() {
    if (reportTree == null) {
      // All nodes are built before the JTree is created, so the tree starts with one child per
      // REPORT_LIST row, expanded into mode leaves where the module offers them.
      root = new DefaultMutableTreeNode("Отчеты");
      createNodes(root);
      reportTree = new JTree(root);
      reportTree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);
      AttrNodeRenderer renderer = new AttrNodeRenderer(
        2);
      reportTree.setCellRenderer(renderer);
      reportTree.setCellEditor(new AttrNodeEditor(reportTree));
      reportTree
        .addTreeSelectionListener(new TreeSelectionListener() {
          public void valueChanged(TreeSelectionEvent e) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e
              .getPaths()[0].getLastPathComponent();
            // Only leaves carry a working module; a node with extension modes has a title-only
            // ReportInfo, and selecting it does nothing.
            if (node instanceof ReportTreeNode
              && node.getChildCount() == 0) {
              ReportInfo info = (ReportInfo)((DefaultMutableTreeNode)e
                .getPaths()[0]
                  .getLastPathComponent())
                  .getUserObject();
              selectReport(info);
            }
          }
        });
    }
    return reportTree;
  }
  
  /**
   * This method creates nodes
   *
   * @param root
   */
  private void createNodes(DefaultMutableTreeNode root) {
    // Passes only the class column; ReportTreeNode instantiates it and decides whether the node is
    // a leaf or a group of mode leaves.
    for (int i = 0; i < REPORT_LIST.length; i++) {
      root.add(new ReportTreeNode(REPORT_LIST[i][2]));
    }
  }
  
  /**
   * This method initializes reportPanel
   *
   * @return javax.swing.JPanel
   */
  
  private JPanel getReportPanel() {
    if (reportPanel == null) {
      reportPanel = new JPanel(new BorderLayout());
      reportPanel.add(getToolBar(), BorderLayout.NORTH);
      reportPanel.add(getReportPane(), BorderLayout.CENTER);
    }
    return reportPanel;
  }
  
  /**
   * This method initializes toolBar
   *
   * @return javax.swing.JToolBar
   */
  private JToolBar getToolBar() {
    if (toolBar == null) {
      toolBar = new ToolBar();
      ((ToolBar)toolBar).setTextVisible(true);
      // The toolbar shows actions in the order they are added, and each action's command name is
      // the string that actionPerformed checks.
      toolBar.setFloatable(false);
      toolBar.add(getPrintAction());
      toolBar.add(getInventoryAction());
      toolBar.add(getPermissionAction());
      toolBar.add(getPNGAction());
      toolBar.add(getPayAction());
      toolBar.add(getPNGPayAction());
    }
    return toolBar;
  }
  
  private Action getPNGAction() {
    if (hotbedGasAction == null) {
      hotbedGasAction = new HotbedGasBaseAction("hotbedgas", this);
    }
    return hotbedGasAction;
  }
  
  private Action getPayAction() {
    if (paymentAction == null) {
      paymentAction = new PaymentBaseAction("payment", this);
    }
    return paymentAction;
  }
  
  private Action getPrintAction() {
    if (printAction == null) {
      printAction = new EcosafeBaseAction("print", this);
      // Print starts disabled because it acts on the selected tab; addToWorkPane enables it once a
      // tab exists.
      printAction.setEnabled(false);
    }
    return printAction;
  }
  
  // --- отчеты об окружающей среде
  private Action getInventoryAction() {
    if (inventoryAction == null) {
      inventoryAction = new InventoryBaseAction("invent", this);
    }
    return inventoryAction;
  }
  
  // --- разрешения
  private Action getPermissionAction() {
    if (permissionAction == null) {
      permissionAction = new PermissionBaseAction(
        "permission", this);
    }
    return permissionAction;
  }
  
  // --- плата за ПНГ
  private Action getPNGPayAction() {
    if (flambeauPayAction == null) {
      flambeauPayAction = new FlambeauBaseAction("flambeau",
        this);
    }
    return flambeauPayAction;
  }
  
  /**
   * Routes toolbar commands by action command string; the first five each open or reshow one
   * detached panel.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("permission")) {
      showPermission();
    } else if (command.equals("flambeau")) {
      showPay12();
    } else if (command.equals("invent")) {
      showInv();
    } else if (command.equals("hotbedgas")) {
      showPNG();
    } else if (command.equals("payment")) {
      showPay1();
    } else if (command.equals("print")
      && getReportPane().getTabCount() > 0) {
      ReportInfo reportInfo = (ReportInfo)getReportPane()
        .getSelectedComponent();
      reportInfo.showReport();
    }
    
  }
  
  /**
   * Show permission list panel
   */
  private void showPermission() {
    try {
      // The panel is built only on the first request; panelHide clears the field, so the next
      // click after hiding builds a new panel and frame.
      if (permPanel == null) {
        PermissionController permController = (PermissionController)ServiceLocatorFactory
          .getLocator().getService(
            PermissionController.class.getName());
        TaskParams tp = getTaskParams();
        // Copies region, child-region flag, year and period from the current parameters, and adds
        // the nature user now chosen in the selector, so the detached panel opens on that user.
        TaskParams taskParams = new TaskParams(
          tp.getRegionCodes(), tp.isIncludeChildReg(),
          tp.getYear(), tp.getPeriod(),
          getNuRegPanel().getCurrentNuId());
        TaskView permissionView = new PermissionTaskView();
        permissionView.setTaskParams(taskParams);
        permPanel = new PermissionListPanel(permissionView,
          permController, false, false, isEditable());
        permPanel.addTaskPanelListener(this);
        JViewFrame frame = new JViewFrame(getTaskView(),
          permPanel);
        frame.setVisible(true);
      } else {
        // On later clicks, the frame that already holds the panel is made visible again instead of
        // opening a second copy.
        Window w = SwingUtilities.getWindowAncestor(permPanel);
        w.setVisible(true);
      }
    } catch (Exception ex) {
      showError(ex);
    }
  }
  
  /**
   * Show hotbed gas calculation panel
   */
  private void showPNG() {
    try {
      if (hotbedGasPanel == null) {
        TaskParams tp = getTaskParams();
        TaskParams taskParams = new TaskParams(
          tp.getRegionCodes(), tp.isIncludeChildReg(),
          tp.getYear(), tp.getPeriod(),
          getNuRegPanel().getCurrentNuId());
        TaskView hobedGasView = new HotbedGasCalcView();
        hobedGasView.setTaskParams(taskParams);
        hotbedGasPanel = new HotbedGasCalcPane(hobedGasView,
          getNuRegPanel().getCurrentNuId(),
          getTaskParams().getRegionCode(), getTaskParams().getYear());
        hotbedGasPanel.addTaskPanelListener(this);
        JViewFrame frame = new JViewFrame(getTaskView(),
          hotbedGasPanel);
        frame.setVisible(true);
      } else {
        Window w = SwingUtilities
          .getWindowAncestor(hotbedGasPanel);
        w.setVisible(true);
      }
    } catch (Exception ex) {
      showError(ex);
    }
  }
  
  /**
   * Show 1-pay Panel
   */
  private void showPay1() {
    try {
      if (paymentAirPanel == null) {
        TaskParams tp = getTaskParams();
        TaskParams taskParams = new TaskParams(
          tp.getRegionCodes(), tp.isIncludeChildReg(),
          tp.getYear(), tp.getPeriod(),
          getNuRegPanel().getCurrentNuId());
        TaskView paymentView = new PaymentDeclTask();
        paymentView.setTaskParams(taskParams);
        paymentView
          .setTaskController(new weldalin.ecosafe.air.payment
            .PaymentDeclTask());
        paymentAirPanel = new PaymentDeclTaskPanel(
          paymentView, false);
        paymentAirPanel.addTaskPanelListener(this);
        JViewFrame frame = new JViewFrame(getTaskView(),
          paymentAirPanel);
        frame.setVisible(true);
      } else {
        Window w = SwingUtilities
          .getWindowAncestor(paymentAirPanel);
        w.setVisible(true);
      }
    } catch (Exception ex) {
      showError(ex);
    }
  }
  
  /**
   * Show 2-pay Panel
   */
  private void showPay12() {
    try {
      if (paymentPngPanel == null) {
        TaskParams tp = getTaskParams();
        // Unlike the other panels, this one uses the constructor that takes a single empty region
        // string with year, period and nature user, and passes no child-region flag.
        TaskParams taskParams = new TaskParams("",
          tp.getYear(), tp.getPeriod(),
          getNuRegPanel().getCurrentNuId());
        TaskView paymentView = new PaymentPngTask();
        paymentView.setTaskParams(taskParams);
        paymentView
          .setTaskController(new FlambeauDeclTaskController());
        paymentPngPanel = new PaymentPNGDeclPanel(
          paymentView);
        paymentPngPanel.addTaskPanelListener(this);
        JViewFrame frame = new JViewFrame(getTaskView(),
          paymentPngPanel);
        frame.setVisible(true);
      } else {
        Window w = SwingUtilities
          .getWindowAncestor(paymentPngPanel);
        w.setVisible(true);
      }
    } catch (Exception ex) {
      showError(ex);
    }
  }
  
  /**
   * Show InventList
   */
  protected void showInv() {
    try {
      if (invPanel == null) {
        InventoryController invController = (InventoryController)ServiceLocatorFactory
          .getLocator().getService(
            InventoryController.class.getName());
        TaskParams tp = getTaskParams();
        // Inventory gets a TaskParamsExt built from the same values, and it is shown through
        // InventoryUnionPanel, which is stored in an InventoryPanel field.
        TaskParamsExt taskParamsExt = new TaskParamsExt(
          tp.getRegionCodes(), tp.isIncludeChildReg(),
          tp.getYear(), tp.getPeriod(),
          getNuRegPanel().getCurrentNuId());
        TaskView inventoryView = new InventoryTask();
        inventoryView.setTaskParams(taskParamsExt);
        inventoryView
          .setTaskController(new weldalin.ecosafe.air.inventory.InventoryTask());
        invPanel = new InventoryUnionPanel(
          inventoryView, invController, null, true);
        invPanel.addTaskPanelListener(this);
        JViewFrame frame = new JViewFrame(getTaskView(),
          invPanel);
        frame.setVisible(true);
      } else {
        Window w = SwingUtilities.getWindowAncestor(invPanel);
        w.setVisible(true);
      }
    } catch (Exception ex) {
      showError(ex);
    }
  }
  
  // --- панель вкладок
  
  /**
   * This method initializes reportPane
   *
   * @return and.swing.EclipseTabbedPane
   */
  private EclipseTabbedPane getReportPane() {
    if (reportPane == null) {
      reportPane = new EclipseTabbedPane();
      reportPane.addClosingTabListener(this);
    }
    return reportPane;
  }
  
  /**
   * Pushes the current task parameters into the module, then the selected codes, which recompute
   * the data. A tab is opened or reselected only when the module returned data.
   */
  private void selectReport(ReportInfo reportInfo) {
    waitCursor();
    reportInfo.module.setParam(getTaskParams());
    reportInfo.setNuListCodes(getSelectController()
      .getBaseSelectCodeList());
    String ext = reportInfo.module.getExt();
    if (ext == null) {
      ext = "";
    }
    
    // The tab caption is HTML with number and title on the first line and the mode on the second.
    // With a null mode, "2.1" plus title gives "<html>2.1 title<br></html>".
    if (reportInfo.getReportData() != null) {
      addToWorkPane(reportInfo, "<html>"
        + reportInfo.number + " " + reportInfo.title
        + "<br>" + ext + "</html>");
    }
    defaultCursor();
  }
  
  /**
   * Tabs are matched by exact caption, so selecting the same report and mode again only reselects
   * its tab. Changing the mode changes the caption, so it opens another tab.
   */
  private int addToWorkPane(ReportInfo reportInfo, String title) {
    int index = -1;
    for (int i = 0; i < getReportPane().getTabCount(); i++) {
      if (title.equals(getReportPane().getTitleAt(i))) {
        index = i;
        break;
      }
    }
    
    if (index == -1) {
      getReportPane().addTab(title, null, reportInfo, null);
      index = getReportPane().getTabCount() - 1;
    }
    getReportPane().setSelectedIndex(index);
    // Print is enabled as soon as at least one tab exists.
    getPrintAction().setEnabled(
      getReportPane().getTabCount() > 0);
    
    return index;
  }
  
  /**
   * Adds an external component as a tab, or reselects it when indexOf finds it. A null component
   * adds nothing and returns -1.
   */
  public int addToWorkPane(Component reportPane, String title) {
    
    int i = indexOf(reportPane);
    getPrintAction().setEnabled(
      getReportPane().getTabCount() > 0);
    
    if (i >= 0) {
      getReportPane().setSelectedIndex(i);
      return i;
    }
    Component panel = reportPane;
    if (panel == null)
      return -1;
    getReportPane().addTab(title, null, panel, null);
    i = getReportPane().getTabCount() - 1;
    getReportPane().setSelectedIndex(i);
    return i;
  }
  
  private JScrollPane getReport(ReportInfo reportInfo) {
    JScrollPane panel = new JScrollPane();
    panel.setViewportView(getReportTable(reportInfo));
    
    return panel;
  }
  
  private JSortedTable getReportTable(ReportInfo reportInfo) {
    JSortedTable table = new JSortedTable();
    table.setModel(getTableModel(reportInfo.getReportData()));
    table.setDefaultRenderer(String.class,
      new JTextCellRenderer());
    table.setColumnWidths(COLUMN_WIDTHS);
    return table;
  }
  
  private JReportModel getTableModel(ReportData data) {
    JReportModel model = new JReportModel(data);
    
    return model;
  }
  
  /**
   * Only ReportEditorPane pages are compared; ReportInfo tabs are never returned here because they
   * are located by caption instead.
   */
  public int indexOf(Component reportPane) {
    
    for (int i = 0; i < getReportPane().getTabCount(); i++) {
      Component page = getReportPane().getComponentAt(i);
      if (page instanceof ReportEditorPane
        && page.equals(reportPane)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Maps ReportData lines to eight columns: number, name and unit as HTML strings, then year and
   * four quarter values taken from the line's values array.
   */
  class JReportModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final int NUMBER = 0;
    public static final int NAME = 1;
    public static final int EI = 2;
    public static final int YEAR = 3;
    public static final int QUART1 = 4;
    public static final int QUART2 = 5;
    public static final int QUART3 = 6;
    public static final int QUART4 = 7;
    
    ReportData data;
    
    public JReportModel(ReportData data) {
      this.data = data;
    }
    
    public void setReportData(ReportData data) {
      this.data = data;
      fireTableDataChanged();
    }
    
    public String getColumnName(int column) {
      switch (column) {
      case NUMBER:
        return "№";
      case NAME:
        return "Наименование показателя";
      case EI:
        return "Ед.изм.";
      case YEAR:
        return "за год";
      case QUART1:
        return "за I квартал";
      case QUART2:
        return "за II квартал";
      case QUART3:
        return "за III квартал";
      case QUART4:
        return "за IV квартал";
      default:
        return "";
      }
    }
    
    public int getColumnCount() {
      // Fixed at eight columns, matching the cases in getColumnName and the entries in
      // COLUMN_WIDTHS.
      return 8;
    }
    
    public int getRowCount() {
      // Reads the current data on every call; setReportData tells the table that the rows
      // changed. A module that gave no data leaves the table empty.
      return data == null ? 0 : data.getData().size();
    }
    
    public Class<?> getColumnClass(int columnIndex) {
      // Text columns use the HTML renderer registered for String.class; the five value columns are
      // typed Double and use the table's default for that class.
      return columnIndex == NAME || columnIndex == NUMBER ||
        columnIndex == EI ? String.class : Double.class;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
      ReportLine line = data.getData().get(rowIndex);
      switch (columnIndex) {
      case NUMBER:
        return "<html> " + line.getNumber() + "</html>";
      case NAME:
        return "<html> " + line.getTitle() + "</html>";
      case EI:
        return "<html> " + line.getEi() + "</html>";
      default:
        // Value columns are offset by YEAR; for example, QUART2 is column 5, which reads values[5
        // - 3] = values[2], and YEAR reads values[0].
        return line.getValues()[columnIndex - YEAR];
      }
    }
  }
  
  /**
   * Renders cell text as HTML in one shared text pane and raises the row height to fit the
   * rendered content.
   */
  public class JTextCellRenderer extends JTextPane
    implements
    TableCellRenderer {
    
    public JTextCellRenderer() {
      super();
      setContentType("text/html");
    }
    
    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
      String text;
      text = value == null ? "" : value.toString();
      // Setting HTML text re-parses the document, so it is done only when the text differs from
      // what the pane already shows.
      if (!text.equals(this.getText())) {
        this.setText(text);
      }
      // grow the row to fit the rendered html
      if (table != null
        && table.getRowHeight(row) < (int)this
          .getPreferredSize().getHeight()) {
        // Rows only grow here: a row already taller than the preferred height keeps its height.
        table.setRowHeight(row,
          (int)this.getPreferredSize().getHeight());
      }
      return this;
    }
    
  }
  
  // /------------------------------ Tab events
  
  public boolean closingTab(ClosingTabEvent evt) {
    return closingTab(evt.getIndex());
  }
  
  /**
   * A TaskPanel tab may veto closing; when it allows it, it is notified and its properties are
   * saved first. ReportInfo tabs are plain scroll panes and always close.
   */
  public boolean closingTab(int tabIndex) {
    Component c = getReportPane().getComponentAt(tabIndex);
    if (c != null && c instanceof TaskPanel) {
      TaskPanel taskPanel = (TaskPanel)c;
      if (!taskPanel.canClose())
        return false;
      taskPanel.getTaskView().panelClosed(c);
      taskPanel.saveProperties();
    }
    return true;
  }
  
  /**
   * Asks the base class for its verdict, then removes every report tab before returning that
   * verdict.
   */
  public boolean canClose() {
    boolean b = super.canClose();
    while (getReportPane().getTabCount() > 0) {
      getReportPane().remove(0);
    }
    return b;
  }
  
  /**
   * For whichever detached panel sent the event, this unregisters the listener, disposes its frame
   * and clears the field, so the matching show method builds a fresh panel next time.
   */
  public void panelHide(TaskPanelEvent e) {
    // remove listener from panel and close window
    if (e.getSource() == permPanel) {
      permPanel.removeTaskPanelListener(this);
      Window w = SwingUtilities.getWindowAncestor(permPanel);
      if (w != null)
        w.dispose();
      permPanel = null;
    }
    
    if (e.getSource() == invPanel) {
      invPanel.removeTaskPanelListener(this);
      Window w = SwingUtilities.getWindowAncestor(invPanel);
      if (w != null)
        w.dispose();
      invPanel = null;
    }
    if (e.getSource() == hotbedGasPanel) {
      hotbedGasPanel.removeTaskPanelListener(this);
      Window w = SwingUtilities.getWindowAncestor(hotbedGasPanel);
      if (w != null)
        w.dispose();
      hotbedGasPanel = null;
    }
    
    if (e.getSource() == paymentAirPanel) {
      paymentAirPanel.removeTaskPanelListener(this);
      Window w = SwingUtilities.getWindowAncestor(paymentAirPanel);
      if (w != null)
        w.dispose();
      paymentAirPanel = null;
    }
    
    if (e.getSource() == paymentPngPanel) {
      paymentPngPanel.removeTaskPanelListener(this);
      Window w = SwingUtilities.getWindowAncestor(paymentPngPanel);
      if (w != null)
        w.dispose();
      paymentPngPanel = null;
    }
  }
  
  public void panelShow(TaskPanelEvent e) {
  }
  
  /**
   * Stores both divider positions under their keys; getMainPane and getLeftPanel read them back
   * and replace a stored 0 with their defaults.
   */
  public void saveProperties() {
    super.saveProperties();
    int dividerLocation = getMainPane().getDividerLocation();
    getTaskView().getTaskShell().setProperty(
      REPORT_PANEL_DIVIDER1, dividerLocation);
    dividerLocation = getLeftPanel().getDividerLocation();
    getTaskView().getTaskShell().setProperty(
      REPORT_PANEL_DIVIDER2, dividerLocation);
  }
  
  // ///////////////////// TREE NODE /////////////////////////////
  
  class ReportTreeNode extends DefaultMutableTreeNode {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * When the module lists extension modes, the node becomes a group with one leaf per mode and a
     * title-only ReportInfo of its own. Otherwise this ReportInfo becomes its leaf object.
     */
    public ReportTreeNode(Object classType) {
      ReportInfo obj = new ReportInfo(classType);
      if (obj.getExtModeList() != null) {
        for (String title : obj.getExtModeList()) {
          this.add(new ReportTreeNode(classType, title));
        }
        // Replaces the probe instance with a caption-only ReportInfo; it has no module or table,
        // which is why selection handlers skip nodes that have children.
        obj = new ReportInfo(obj.module.getTitle(),
          obj.module.getNumber());
      }
      this.setUserObject(obj);
    }
    
    /**
     * Each mode leaf gets its own module instance, so setting its extension affects only that
     * leaf's caption, its data and its tab caption.
     */
    public ReportTreeNode(Object classType, String ext) {
      ReportInfo obj = new ReportInfo(classType);
      obj.module.setExt(ext);
      this.setUserObject(obj);
    }
  }
  
}
