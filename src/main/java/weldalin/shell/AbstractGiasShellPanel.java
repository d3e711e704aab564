/*
 * Builds the main Swing shell of a desktop application: the service and help menus, the task-tree
 * pane, a nature-user panel with a table of that user's regions, and bridges to native modules
 * loaded from .dll files. init loads settings first. Only when a Startup service exists does it go
 * on to the look and feel, initialize (module cache, perspective, pollutant decimals), applying
 * settings and installing listeners, and in every case it ends by comparing the library version
 * with the database. Menu items route through actionPerformed by action command, while nature-user
 * and region events refill the shared regsList and the map panel. moduleList caches GiasTask
 * objects by module name, and exitForm closes each of them.
 */
package weldalin.shell;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.Reestr;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.RegionsSelectionEvent;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.Updater;
import weldalin.common.UserException;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.ConstDAO;
import weldalin.common.lib.J2DLib;
import weldalin.common.view.ActivePanelEvent;
import weldalin.common.view.FormReestrPanel;
import weldalin.common.view.ImportFromFileView;
import weldalin.common.view.ShellPanel;
import weldalin.common.view.TaskViewNode;
import weldalin.ecosafe.imports.ImportFromFileController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.TreeNuDlg;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;
import weldalin.gias.GiasTask;
import weldalin.gias.GiasTaskParams;
import weldalin.gias.MethodicsGiasTask;
import weldalin.gias.request.GiasExportTaskController;
import weldalin.gias.tree.GiasTreeTaskPanel;
import weldalin.gias.tree.GiasTreeTaskView;
import weldalin.gias.tree.RootNode;
import weldalin.gias.tree.request.GiasTreeTaskController;
import weldalin.gias.tree.request.SecurityControllerBean;
import weldalin.gias.tree.request.UpdateItem;
import weldalin.gias.tree.request.UpdatedsDAO;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.shell.map.MapPanel;
import weldalin.tasks.ImportGiasTask;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JFormulaLabel;
import and.swing.TextArea;
import and.swing.section.SectionEvent;
import and.util.SortedList;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

public abstract class AbstractGiasShellPanel extends ShellPanel {
	
  /**
   * VERSION is compared with the second value of the first ConstDAO row in checkVersion, and
   * getApplicationVersion joins it to BUILD with a dot; changing it without the matching database
   * value makes start-up report a mismatch.
   */
  public static final String VERSION = "8.9"; 
  public static final String BUILD = "20260127";
  public static final String BUILD_YEAR = "2026";

  
  /**
   * Evaluated once, when the class loads: true only if the Reestr registry already holds a
   * "Connection" entry at that moment. It gates the database-dependent menus, initializeValue and
   * the root-node type, and a connection registered later is not seen.
   */
  public static final boolean CONNECT_DB  = Reestr.getInstance().get("Connection")!=null;
  /**
   * Module names for which getGiasTask builds a MethodicsGiasTask instead of a plain GiasTask.
   */
  public static final String AIMETODICS_DLL = "aimetodics";
  public static final String TOXIC_DLL      = "toxic";

  /**
   * PROPERTY_UPDATE is both the action command of the update menu item and the property name the
   * updater dialog is listened on, so one constant drives both paths.
   */
  private static final String PROPERTY_UPDATE = "update";
  /**
   * SELECTED_BLOCK and SELECTED_TASK are written in saveSettings and read back in initializeValue
   * to restore the tree selection; NU_PANEL_HEIGHT stores the split-pane divider location in
   * pixels.
   */
  private static final String SELECTED_BLOCK = "selectedBlock";
  private static final String SELECTED_TASK = "selectedTask";
  private static final String NU_PANEL_HEIGHT = "NuPanelHeight";

private static final long serialVersionUID = 1L;
  private JPanel nuRegPanel;
  private JPanel regsByNuPanel;
  private GiasTreeTaskView giasTaskView;
  private GiasTreeTaskPanel treePanel;

  private TableModel regsTableModel;
  private JTable regsTable;
  /**
   * Regions of the currently selected nature user, shared by RegsTableModel and the "go to" popup
   * action; it stays null until the first natureUserChange creates it.
   */
  private List<Region> regsList;

  private JMenuItem settingsItem;
  private JMenuItem sendMailMenuItem;
  private JMenuItem treeNuItem;
  private JMenuItem faqMenuItem;
  private JMenuItem goToRegItem;
  private JMenuItem updatesItem;
  /**
   * Created once by findUpdate and reused on later calls, so the updater listener is registered
   * only once.
   */
  private JDialog updateDlg;
  private Action importAction;
  private JMenu exportMenu;
  private MapPanel mapPanel;
  private JMenuItem importFromManyItem;
  /**
   * External help viewer started by showHelp; a new call destroys the previous one, and exitForm
   * destroys the last.
   */
  private Process helpProcess;
  private JMenuItem registerItem;
  /**
   * Created in initialize only when a service exists; getGiasTask and exitForm dereference it, so
   * both assume initialize ran with a service.
   */
  private Map<String,GiasTask> moduleList; 
  private JSplitPane nuRegSplitPanel;
  private JMenuItem licCheckItem;

  /**
   * Stores this instance in the static ShellCaller.taskShell, so code reaching the shell that way
   * sees the most recently constructed panel.
   */
  public AbstractGiasShellPanel(Window owner, Startup service, String title, StartupConfig sc) {
    super(owner, service, title, sc);
    ShellCaller.taskShell = this;
  }
  
  @Override
  public String getApplicationVersion() {
    return VERSION + "." + BUILD;
  }

  /**
   * Settings load first because initialize reads stored properties (perspective, decimal
   * precisions). A load failure is shown but start-up continues. checkVersion runs even without a
   * service, so the version check happens in every mode.
   */
  protected void init() {
    
	getLogger().info("Version: "+getApplicationVersion());  
    try {
      loadSettings();
    } catch (Exception e) {
      showError(e);
    }    
    if (service != null) {
      initLookAndFeel();
      initialize();
      applySettings();
      installListeners();
    }
    
    checkVersion();
  }

  public Map<String,GiasTask> getModuleList() {
    return moduleList;
  }
  
  /**
   * Keeps only the part before the first dot when the dot is not the first character: "kl.dll"
   * becomes "kl", while ".dll" stays unchanged. On a cache miss it builds a task only if APP_PATH
   * contains "<name>.dll". Otherwise it returns null without caching anything, so a later call
   * checks the file again.
   */
  public GiasTask getGiasTask(String dll) {
    int i = dll.indexOf('.');
    if (i > 0) {
      dll = dll.substring(0, i);
    }
    GiasTask gt = moduleList.get(dll);
    if(gt==null) {
      String fileName = dll + ".dll";
      File f = new File(TaskParams.APP_PATH+"/"+fileName);
      if (f.exists()) {
        if (AIMETODICS_DLL.equals(dll)||TOXIC_DLL.equals(dll)) {
          gt = new MethodicsGiasTask(dll);    
        } else {
          gt = new GiasTask(dll);
        }
        moduleList.put(dll, gt);
      }
    }
    return gt;
  }

  /**
   * Menu order is Service, Perspective, Help (with a separator and the about item appended), then
   * Close.
   */
  protected JMenuBar createMenuBar() {
    JMenuBar menu = new JMenuBar();
    
    menu.add(getServiceMenu());
    menu.add(getPerspectiveMenu());
    getHelpMenu().addSeparator();
    getHelpMenu().add(createAboutRusItem());
    menu.add(getHelpMenu());
    menu.add(getCloseMenu());
    return menu;
  }

  private JMenuItem createAboutRusItem() {
    JMenuItem aboutRusItem = new JMenuItem("О ПК \"Русь"+"\"...");
    aboutRusItem.setActionCommand("aboutRus");
    aboutRusItem.addActionListener(this);
    return aboutRusItem;
  }
  
  /**
   * Returns null when a licence exists and 30 or more days remain. For example, 12 days gives the
   * warning with 12, 0 or fewer gives the expired message, and exactly 30 gives null. Controller
   * errors are printed and also yield null.
   */
  private String getLicenseInfo() {
	String message = null;  
    try {
      SecurityControllerBean sc = (SecurityControllerBean) getSecurityController();
      if(sc.isNotFoundLic()) {
    	message = "Лицензия не найдена!";
      } else {
        if(sc.getExpireDay()<30) {
      	  if(sc.getExpireDay()<=0) {
      		message = "Срок действия лицензии закончился!";
      	  } else {
            message = "Срок действия лицензии заканчивается через "+sc.getExpireDay()+" дней!";
          }
        }
      }
    } catch (WeldalinException e) {
      e.printStackTrace();
    }
    return message;
  }

  /**
   * Passes through the licence exception text from the security controller; null when the
   * controller cannot be obtained.
   */
  public String getLicenseExceptData() {
	String message = null;
	try {
	  SecurityControllerBean sc = (SecurityControllerBean) getSecurityController();
	  message = sc.getLicenseExceptData();
	} catch (WeldalinException e) {
	  e.printStackTrace();
	}
	return message;
  }

  /**
   * Built once. The nature-user tree, export, import and bulk-import entries appear only with a
   * database connection, and the updates item only on Windows. The export submenu is filled lazily
   * by the menu listener each time the Service menu opens.
   */
  protected JMenu getServiceMenu() {
    if (serviceMenu == null) {
      serviceMenu = new JMenu();
      serviceMenu.setText("Сервис");
      serviceMenu.add(getSettingsItem());
      if(CONNECT_DB) {
        serviceMenu.add(getTreeNuItem());
        if(TaskParams.isWindows) {
          serviceMenu.add(getUpdatesItem());
        }
        serviceMenu.addSeparator();
        serviceMenu.add(getExportMenu());
        Action action = getImportAction();
        if(action!=null) {
          serviceMenu.add(action);
        }
        serviceMenu.add(getImportFromManyItem());
        serviceMenu.addMenuListener(new MenuListener() {
          public void menuCanceled(MenuEvent e) {
          }
          public void menuDeselected(MenuEvent e) {
          }
          public void menuSelected(MenuEvent e) {
            updateExportMenu();
          }
        });
      }
      serviceMenu.addSeparator();
      serviceMenu.add(getCloseMenuItem());
    }
    return serviceMenu;
  }
  
  /**
   * Created empty; its items come from updateExportMenu, and its action command records which kind
   * of list it was last built for.
   */
  protected JMenu getExportMenu() {
    if(exportMenu==null) {
      exportMenu = new JMenu();
      exportMenu.setText("Выгрузка");
    }
    return exportMenu;
  }
  
  /**
   * The kind depends on whether the nature-user panel is active. The submenu is rebuilt only when
   * the kind differs from the one stored in its action command, so reopening the menu in the same
   * state keeps the existing items. Subtasks of both export controllers are merged into one sorted
   * list. If a lookup throws, the action command is left unchanged and the next opening retries.
   */
  private void updateExportMenu() {
    if(exportMenu==null) return;
    String kindMenu = getNUPanel()!=null&&getNUPanel().isActive()?"exportNu":"exportRegions";
    if(!kindMenu.equals(exportMenu.getActionCommand())) {
      exportMenu.removeAll();
      try {
        List<TaskController> taskList = new SortedList();
        TaskController controller = service.findController(GiasExportTaskController.class.getName());
        List<TaskController> taskList1 = controller!=null?controller.getSubTasks():null;
        controller = service.findController("weldalin.ecosafe.exports");
        List<TaskController> taskList2 = controller!=null?controller.getSubTasks():null;
        if(taskList1!=null)
          taskList.addAll(taskList1);
        if(taskList2!=null)
          taskList.addAll(taskList2);
        if(taskList!=null&&taskList.size()>0) {
          createMenuFromTask(taskList, exportMenu);
        }
        exportMenu.setActionCommand(kindMenu);
      } catch (WeldalinException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Recursive. Tasks with subtasks become submenus whose titles are trimmed and matched
   * case-insensitively, so "Reports" and " reports " from two controllers share one folder.
   * Folders whose view does not allow children are dropped together with their whole subtree.
   * Leaves are added only when their view is allowed. An exception on one task is printed and the
   * loop continues with the next.
   */
  private void createMenuFromTask(List<TaskController> taskList, JMenu menu) {
    for(TaskController task:taskList) {
      try {
        if (task.getSubTasks()!=null && task.getSubTasks().size()>0) {
          TaskView view = createView(task);
          if(view.isChildAllowed()) {
            String menuTitle = view.getTitle().trim();
            JMenu folderMenu = null;
            JMenuItem comp;
            for(int i=0;i<menu.getItemCount();i++) {
              comp = menu.getItem(i);
              if(comp instanceof JMenu) {
                if(comp.getText().trim().equalsIgnoreCase(menuTitle)) {
                  folderMenu = (JMenu) comp;
                  break;
                }
              }
            }
            if(folderMenu==null) {
              folderMenu = new JMenu();
              folderMenu.setText(menuTitle);
              folderMenu.setToolTipText(view.getToolTipText());
              menu.add(folderMenu);
            }
            createMenuFromTask(task.getSubTasks(), folderMenu);
          }
        } else {
          TaskView tv = createView(task);
          if(tv.isAllowed()) {
            menu.add(createOpenViewAction(tv));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * If the controller lookup or cast fails, importAction stays null; the next call retries, and
   * getServiceMenu simply omits the entry.
   */
  private Action getImportAction() {
    if(importAction==null) {
        try {
          // Импорт данных
          ImportFromFileController controller = (ImportFromFileController) service.findController("weldalin.ecosafe.imports.context/ImportFromFileController");
          ImportFromFileView tv = (ImportFromFileView) createView(controller);
          importAction = createOpenViewAction(tv);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    return importAction;
  }
  
  /**
   * Its command "manyImport" is handled in actionPerformed by opening an ImportGiasTask view.
   */
  private JMenuItem getImportFromManyItem() {
    if(importFromManyItem==null) {
      try {
        importFromManyItem = new JMenuItem("Загрузка данных по всем предприятиям");
        importFromManyItem.setActionCommand("manyImport");
        importFromManyItem.addActionListener(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return importFromManyItem;
  }
  
  /**
   * With force false the panel closes only if canClose agrees. exitForm runs before the window is
   * disposed, and System.exit then ends the JVM.
   */
  public void close(boolean force) {
    if(force||canClose()) {
      exitForm();
      getOwner().setVisible(false);
      getOwner().dispose();
      System.exit(0);
    }
  }
  
  /**
   * Created on first request; valueChanged and natureUserListChange reload it only after it
   * exists.
   */
  protected JComponent getRightTopPanel() {
    if(mapPanel==null) {
      mapPanel = new MapPanel(this);
    }
    return mapPanel;
  }
  
  /**
   * Remembers the current nature user, because reloading the nature-user tree after a successful
   * update would otherwise lose the selection. The wait cursor is restored in finally, whether or
   * not the update dialog reports a change.
   */
  public JMenuItem getUpdatesItem() {
    if(updatesItem==null) {
      updatesItem = new JMenuItem("Обновления...");
      updatesItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          INatureUser nu = getNatureUser();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try {
            UpdatedsDAO updDao = new UpdatedsDAO();
            updDao.find(0);
          } catch (Exception e2) {
            e2.printStackTrace();
          }
          try {
            if(GiasTask.showUpdate()) {
              try {
                // Обновить дерево предприятий
                getNUPanel().reload();
                setNatureUser(nu);
              } catch (WeldalinException e1) {
                showError(e1);
              }
            }
          } finally {
            setCursor(Cursor.getDefaultCursor());
          }
        }
      });
    }
    return updatesItem;
  }
  
  /**
   * Lists nature users filtered by the selected regions, the include-child flag and the parent's
   * id, which is null when there is no parent. After setVisible returns, the tree is reloaded and
   * the previously selected nature user is set again.
   */
  public JMenuItem getTreeNuItem() {
     if(treeNuItem==null) {
       treeNuItem = new JMenuItem("Структура предприятий...");
       treeNuItem.setToolTipText("Редактирование структуры подразделений");
       treeNuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          INatureUser parentNu = getNUPanel().getParentNu();
          INatureUser nu = getNatureUser();
          TreeNuDlg dlg = null;
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try {
            RegionsList regList = getRegionsList();
            String[] selectedRegions = regList==null?null:regList.getSelectedRegions();  
            List<INatureUser> nuList = getNatureUserController().getINatureUserList(selectedRegions,regList!=null&&regList.isIncludingChild(),parentNu!=null?parentNu.getId():null);
            dlg = new TreeNuDlg((JFrame)getWindow(),AbstractGiasShellPanel.this, parentNu, nuList);
            dlg.setVisible(true);
            getNUPanel().reload();
            setNatureUser(nu);
          } catch (WeldalinException e1) {
          	showError(e1);
          } finally {
            setCursor(Cursor.getDefaultCursor());
          }
        }
       });
     }
     return treeNuItem;
   }

  private JMenuItem getSettingsItem() {
    if (settingsItem == null) {
      settingsItem = new JMenuItem("Настройки...");
      settingsItem.setActionCommand("settings");
      settingsItem.addActionListener(this);
    }
    return settingsItem;
  }

  /**
   * tabIndex selects the dialog tab to open on. After the dialog returns, the "nuPaint" property
   * is re-read and applied to the nature-user panel.
   */
  public void showSettings(int tabIndex) {
    try {
      PreferencesDlg dlg = new PreferencesDlg(this, getGiasTaskView());
      dlg.getTabbedPane().setSelectedIndex(tabIndex);
      dlg.setVisible(true);
      getNUPanel().setNuPaint(getProperty("nuPaint", false));
    } catch (WeldalinException e1) {
      showError(e1);
    }
  }

  /**
   * The update item appears only when the updater class is on the classpath, and the activation
   * item only when the security controller reports an activation.
   */
  protected void fillHelpMenu(JMenu menu) {
    menu.add(getSendMailItem());
    menu.add(getFaqItem());
    JMenuItem updateItem = createUpdateItem();
    if (updateItem != null) {
      menu.add(updateItem);
    }
    menu.addSeparator();
    menu.add(getLicCheckItem());
    try {
      SecurityControllerBean sc = (SecurityControllerBean) getSecurityController();
      if (sc.existsActivate()) {
        menu.add(getRegisterItem());
        menu.addSeparator();
      }
    } catch (WeldalinException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Uses the same registerItem field as getRegisterItem, so whichever getter runs first fixes the
   * item's text and command for both.
   */
  public JMenuItem getImportLicItem() {
    if(registerItem == null) {
      registerItem = new JMenuItem("Импорт лицензионного файла.");
      registerItem.setActionCommand("importlic");
      registerItem.addActionListener(this);
    }
    return registerItem;
  }
  
  public JMenuItem getRegisterItem() {
    if(registerItem == null) {
      registerItem = new JMenuItem("Активация...");
      registerItem.setActionCommand("register");
      registerItem.addActionListener(this);
    }
    return registerItem;
  }
  
  public JMenuItem getSendMailItem() {
    if (sendMailMenuItem == null) {
      sendMailMenuItem = new JMenuItem("Подготовить информационный пакет ...");
      sendMailMenuItem.setActionCommand("mail");
      sendMailMenuItem.addActionListener(this);
    }
    return sendMailMenuItem;
  }

  public JMenuItem getFaqItem() {
    if (faqMenuItem == null) {
      faqMenuItem = new JMenuItem("Часто задаваемые вопросы...");
      faqMenuItem.setActionCommand("faq");
      faqMenuItem.addActionListener(this);
    }
    return faqMenuItem;
  }

  public JMenuItem getLicCheckItem() {
    if (licCheckItem == null) {
      licCheckItem = new JMenuItem("Проверка лицензии");
      licCheckItem.setActionCommand("licCheck");
      licCheckItem.addActionListener(this);
    }
    return licCheckItem;
  }

  /**
   * Probes for the updater class by name; returns null when it is absent, and fillHelpMenu then
   * skips the item.
   */
  public JMenuItem createUpdateItem() {
    try {
      Class.forName("weldalin.update.Updater");
      JMenuItem updateMenuItem = new JMenuItem("Поиск обновлений...");
      updateMenuItem.setActionCommand("update");
      updateMenuItem.addActionListener(this);
      return updateMenuItem;
    } catch (ClassNotFoundException e) {
    }
    return null;
  }

  protected void showFAQ() {
    try {
      showExternalBrowser(new URL("http://www.vendor.example/programms_faq.html"));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  protected JPanel createTaskPane() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      treePanel = (GiasTreeTaskPanel)getGiasTaskView().getPanel();
      panel.add(treePanel, BorderLayout.CENTER);
      panel.setCursor(Cursor.getDefaultCursor());
      // control+T - фильтрация дерева
      if (TaskParams.isWindows) {
        treePanel.getTaskTree().addKeyListener(new KeyAdapter(){
          public void keyPressed(KeyEvent e) {
            if (e.isControlDown()){
              switch (e.getKeyCode()) {
              case KeyEvent.VK_T: treePanel.FilterTree(); break;
              case KeyEvent.VK_V: GiasTask.keyPress("V"); break;
              case KeyEvent.VK_W: GiasTask.keyPress("W"); break;
              case KeyEvent.VK_C: GiasTask.keyPress("C"); break;
              case KeyEvent.VK_R: GiasTask.keyPress("R"); break;
              case KeyEvent.VK_I: showTaskInfo();break;
              case KeyEvent.VK_L: showLatextWindow();break;
              case KeyEvent.VK_M: showExtTaskWnd();break;
              case KeyEvent.VK_E: executeExtFunction();break;
              }
            }
          }
        });
      }
    } catch (WeldalinException e) {
      showError(e);
    }
    
    return panel;
  }

  /**
   * State of the formula test panel, created lazily by getLatexTestPanel and its helpers.
   */
  private JPanel latexTestPanel;
  private JPanel editPanel;
  private JPanel labelPanel;
  private TextArea errorTextArea;
  private JFormulaLabel formulaLabel;
  private JTextField editField;
  
  /**
   * Built once. Apply removes the current label before building a new JFormulaLabel from the edit
   * field. If construction throws, the label area is left empty and the exception message appears
   * in the error area; on success the error area is cleared.
   */
  private JPanel getLatexTestPanel() {
    if (latexTestPanel==null) {
      // Test panel
      latexTestPanel = new JPanel(new BorderLayout());
      JPanel editPanel = new JPanel(new BorderLayout());
      editPanel.setPreferredSize(new Dimension(50, 50));
      editPanel.add(getEditField(), BorderLayout.CENTER);
      JButton applyButton = new JButton("Применить");
      applyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            labelPanel.remove(formulaLabel);
            formulaLabel = new JFormulaLabel(getEditField().getText());
            labelPanel.add(formulaLabel, BorderLayout.CENTER);
            getErrorField().setText("");
            latexTestPanel.revalidate();
            latexTestPanel.repaint();
          } catch (Exception e1) {
            getErrorField().setText(e1.getMessage());
            e1.printStackTrace();
          }
        }
      });
      editPanel.add(applyButton, BorderLayout.EAST);
      latexTestPanel.add(editPanel, BorderLayout.NORTH);
      labelPanel = new JPanel(new BorderLayout());
      formulaLabel = new JFormulaLabel("");
      labelPanel.add(formulaLabel, BorderLayout.CENTER);
      latexTestPanel.add(labelPanel, BorderLayout.CENTER);
      JPanel errorPanel = new JPanel(new BorderLayout());
      errorPanel.setPreferredSize(new Dimension(150, 150));
      errorPanel.add(getErrorField(), BorderLayout.CENTER);
      latexTestPanel.add(errorPanel, BorderLayout.SOUTH);
    }
    return latexTestPanel;
  }
  
  /**
   * Lazily created field, shared by the test panel layout and the apply handler.
   */
  private JTextField getEditField() {
    if(editField==null) {
      editField = new JTextField();
    }
    return editField;
  }
  
  private TextArea getErrorField() {
    if(errorTextArea==null) {
      errorTextArea = new TextArea();
    }
    return errorTextArea;
  }
  
  private JPanel getLabelPanel() {
    if(labelPanel==null) {
      labelPanel = new JPanel();
    }
    return labelPanel;
  }
  
  private JPanel getEditPanel() {
    if(editPanel==null) {
      editPanel = new JPanel();
    }
    return editPanel;
  }

  /**
   * Opens a new frame on every call but adds the same cached test panel. Because a Swing component
   * has only one parent, it moves out of any frame opened earlier.
   */
  private void showLatextWindow() {
    JFrame frame = new JFrame();
    frame.setTitle("");
    frame.setSize(500, 500);
    // init window listener
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
      }
    });
    Container contentPane = frame.getContentPane();
    contentPane.add(getLatexTestPanel());
    frame.show();
  }
  
  /**
   * Unlike the formula window, each call shows a freshly constructed ExtTaskPanel.
   */
  private void showExtTaskWnd() {
    JFrame frame = new JFrame();
    frame.setTitle("");
    frame.setSize(500, 500);
    // init window listener
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
      }
    });
    Container contentPane = frame.getContentPane();
    contentPane.add(new ExtTaskPanel());
    frame.show();
  }
  
  private void executeExtFunction() {
    J2DLib.extFunction();
  }

  /**
   * Does nothing without a tree selection. The two instanceof checks are independent, so a node
   * whose view matched both would show two dialogs.
   */
  private void showTaskInfo() {
	TreePath path = treePanel.getTaskTree().getSelectionPath();
	if(path==null) return;
	Object node = path.getLastPathComponent();
    if(node!=null&&node instanceof TaskViewNode) {
      TaskViewNode tnode = (TaskViewNode)node;
      TaskView item = tnode.getTaskView();
      if (item instanceof AbstractTaskView) {
        AbstractTaskView tv = (AbstractTaskView) tnode.getTaskView();
        JOptionPane.showMessageDialog(null,tv.getInfoTask());
      }
      if (item instanceof FormReestrPanel) {
        FormReestrPanel tv = (FormReestrPanel) tnode.getTaskView();
        JOptionPane.showMessageDialog(null,tv.getInfoTask());
      }
    }
  }

  /**
   * Needs treePanel, which exists only after createTaskPane has run.
   */
  public void sectionStateChange(SectionEvent e) {
    treePanel.updateTaskTree();
  }

  /**
   * Built on first call from the controller named by getGiasTaskName; it stays null when there is
   * no service.
   */
  public GiasTreeTaskView getGiasTaskView() throws WeldalinException {
    if (giasTaskView == null && service != null) {
      TaskController controller = service.findController(getGiasTaskName());
      giasTaskView = new GiasTreeTaskView(controller, this);
    }
    return giasTaskView;
  }

  protected abstract String getGiasTaskName();

  private JPanel getNURegPanel() {
    if (nuRegPanel == null) {
      nuRegPanel = new JPanel(new BorderLayout());
      nuRegPanel.add(getNUPanel(), BorderLayout.CENTER);
      nuRegPanel.add(getRegsByNuPanel(), BorderLayout.SOUTH);
      nuRegPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    }
    return nuRegPanel;
  }

  /**
   * Replaces nuRegPanel with a wrapper holding a vertical split: nature users on top, the region
   * table below, with extra space going to the top. A stored height of 420 puts the divider at 420
   * pixels. A stored 0 leaves it at 0 until the first resize, which moves it to 85% of the height.
   * Every divider move is written back to NU_PANEL_HEIGHT.
   */
  private JPanel getNURegSplit() {
    if (nuRegSplitPanel==null) {
      nuRegPanel = new JPanel(new BorderLayout());
      nuRegSplitPanel = new JSplitPane();
      nuRegSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
      nuRegSplitPanel.setResizeWeight(1);
      nuRegSplitPanel.setTopComponent(getNUPanel());
      nuRegSplitPanel.setBottomComponent(getRegsByNuPanel());
      nuRegSplitPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

      int i = getProperty(NU_PANEL_HEIGHT, 0);
      if (i==0) {
        nuRegSplitPanel.setDividerLocation(0);
      } else {
        nuRegSplitPanel.setDividerLocation(i);
      }
      nuRegSplitPanel.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getPropertyName().equalsIgnoreCase(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
            setProperty(NU_PANEL_HEIGHT, nuRegSplitPanel.getDividerLocation());
          }
        }
      });
      nuRegPanel.add(nuRegSplitPanel, BorderLayout.CENTER);
      
      nuRegPanel.addComponentListener(new ComponentListener() {
        public void componentHidden(ComponentEvent event) {
        }
        public void componentMoved(ComponentEvent event) {
        }
        public void componentResized(ComponentEvent event) {
          if (nuRegSplitPanel.getDividerLocation()==0) {
            nuRegSplitPanel.setDividerLocation(0.85);
          }
        }
        public void componentShown(ComponentEvent event) {
        }
      });
    }
    
    return nuRegPanel;
  }

  /**
   * The shell asks for the nature-user panel through this method, which supplies the split
   * version.
   */
  protected JPanel getNatureUserPanel() {
    return getNURegSplit();
  }
  
  /**
   * Passes the selected region list, or null when the event has none, to the nature-user panel.
   * With perspective 4 and an existing map, it also fills geo data and reloads the map. The
   * previous cursor is restored in finally.
   */
  public void valueChanged(RegionsSelectionEvent e) {
    Cursor oldCursor = getCursor();
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      getNUPanel().setRegionList(e.getRegionsList()==null?null:e.getRegionsList().createSelectedList());
      if (getPerspective() == 4 && mapPanel != null) {
        getNatureUserController().fillGeoData(getNUPanel().getNuList());
        mapPanel.loadMap();
      }
    } finally {
      setCursor(oldCursor);
    }
  }

  /**
   * Applies the same perspective-4 map refresh as the region handler, but for changes to the
   * nature-user list.
   */
  public void natureUserListChange(NatureUserListChangeEvent e) {
    if (getPerspective() == 4 && mapPanel != null) {
      getNatureUserController().fillGeoData(getNUPanel().getNuList());
      mapPanel.loadMap();
    }
  }

  /**
   * Single-column table without a header or grid, coloured like the shell so it reads as a list;
   * its popup offers the "go to region" action.
   */
  private JPanel getRegsByNuPanel() {
    if (regsByNuPanel == null) {
      regsByNuPanel = new JPanel(new BorderLayout());
      JLabel label = new JLabel(" Субъект(ы) РФ ");
      label.setVerticalAlignment(SwingConstants.TOP);
      regsByNuPanel.add(label, BorderLayout.WEST);
      
      regsTable = new JTable(getRegsTableModel());
      regsTable.setTableHeader(null);
      regsTable.setShowGrid(false);
      regsTable.setBackground(this.getBackground());
      JPopupMenu popupMenu = new JPopupMenu();
      popupMenu.add(getGoToRegItem());
      regsTable.setComponentPopupMenu(popupMenu);

      JScrollPane panel = new JScrollPane(regsTable);
      panel.setBorder(BorderFactory.createEtchedBorder());
      regsByNuPanel.add(panel, BorderLayout.CENTER);
      
      regsByNuPanel.setPreferredSize(new Dimension(100, 40));
    }
    return regsByNuPanel;
  }

  /**
   * Ignores clicks with no valid selected row. It remembers the nature user and selected task
   * path, switches the region panel to the chosen region, sets the nature user to null and back so
   * the same user is applied again after the switch, then reselects the task when a path was
   * saved.
   */
  private JMenuItem getGoToRegItem() {
    if(goToRegItem==null) {
      goToRegItem = new JMenuItem("Перейти");
      goToRegItem.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e) {
          Cursor oldCursor = getCursor();
          try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int row = regsTable.getSelectedRow();
            if(row>=0&&row<regsTable.getRowCount()) {
              Region region = regsList.get(row);
              try {
                INatureUser nu = getNatureUser();
                String path = getSelectedTaskLabelPath();
                getRegionsPanel().selectRegion(region.getCode());
                setNatureUser((INatureUser) null);
                setNatureUser(nu);
                if(path!=null&&path.length()>0) {
                  treePanel.selectTaskByLabel(path);
                }
              } catch (WeldalinException e1) {
                e1.printStackTrace();
              }
            }
          } finally {
            setCursor(oldCursor);
          }
        }
      });
    }
    return goToRegItem;
  }
  
  private TableModel getRegsTableModel() {
    if (regsTableModel == null) {
      regsTableModel = new RegsTableModel();
    }
    return regsTableModel;
  }

  /**
   * Reads the shared regsList directly, so natureUserChange only has to refill that list and
   * repaint. Cells hold Region objects, which the default renderer shows through toString.
   */
  private class RegsTableModel extends AbstractSortedModel<Region> {
    
    private static final long serialVersionUID = 1L;
    
    public List<Region> getList() {
      return regsList;
    }
    
    public int getColumnCount() {
      return 1;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
      return regsList.get(rowIndex);
    }

  } // RegsTableModel

  /**
   * Clears and refills the same list instead of replacing it, so RegsTableModel keeps seeing it.
   * Region codes are loaded on demand, and codes with no matching region are skipped. With no
   * selected user the table becomes empty. Requires regsTable, which is built with the region
   * panel.
   */
  @Override
  public void natureUserChange(NatureUserEvent e) {
    super.natureUserChange(e);
    INatureUser nu = getNUPanel().getSelectedNatureUser();
    if (regsList == null) {
      regsList = new ArrayList<Region>();
    } else {
      regsList.clear();
    }
    if (nu != null) {
      updateNuRegions(nu);
      for (String s : nu.getRegionCodes()) {
        Region r = getRegionsList().getRegion(s);
        if (r != null) {
          regsList.add(r);
        }
      }
    }
    regsTable.revalidate();
    regsTable.repaint();
  }

  /**
   * Loads the region codes from the controller only when the nature user has none yet, and caches
   * them on that object for later calls.
   */
  private void updateNuRegions(INatureUser nu) {
    try {
      if (nu.getRegionCodes() == null) {
        nu.setRegionCodes(getNatureUserController().getRegionCodes(nu.getId()));
      }
    } catch (WeldalinException e) {
      showError(e);
    }
  }
  
  /**
   * The task-tree caption follows whichever panel is active: the nature-user panel or the regions.
   */
  @Override
  public void valueChanged(ActivePanelEvent e) {
    super.valueChanged(e);
    if(treePanel!=null) {
      if(nuPanel!=null&&nuPanel.isActive()) {
        treePanel.setCaption("Задачи для предприятия");
      } else {
        treePanel.setCaption("Задачи для региона");
      }
    }
  }
  
  /**
   * Position 6 always passes through unchanged. Otherwise every position becomes 5 unless the
   * perspective is 3. For example, perspective 1 with position 2 gives 5, while perspective 3 with
   * position 2 keeps 2.
   */
  public TaskView addView(TaskView view, int position) {
    if (position == 6) {
      return super.addView(view, position);
    }
    if (getPerspective() != 3) {
      position = 5;
    }
    return super.addView(view, position);
  }

  /**
   * Each precision property is applied only when it lies in 6..11. The default 0 and out-of-range
   * values such as 12 leave the PollutantAir defaults. The fields are static, so a value of 8
   * changes precision for the whole application.
   */
  protected void initialize() {
    getOwner().setSize(800, 600);
    setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    setLayout(new BorderLayout());

    if (service != null) {
      moduleList = new TreeMap<String,GiasTask>();

      setPerspective(getProperty("perspective", 1));
      int decimal;
      decimal = getProperty("pollutant_decimal", 0);
      if (decimal>=6&&decimal<=11) {
        PollutantAir.EMISSIONS_DECIMAL = decimal;
        PollutantAir.EMISSIONY_DECIMAL = decimal;
      }
      decimal = getProperty("benz_pollutant_decimal", 0);
      if (decimal>=6&&decimal<=11) {
        PollutantAir.BENZ_EMISSIONS_DECIMAL = decimal;
        PollutantAir.BENZ_EMISSIONY_DECIMAL = decimal;
      }
      decimal = getProperty("payment.permi_precision", 0);
      if (decimal>=6&&decimal<=11) {
        PollutantAir.PDV_EMISSIONS_DECIMAL = decimal;
      }
      decimal = getProperty("payment.fact_precision", 0);
      if (decimal>=6&&decimal<=11) {
        PollutantAir.FACT_EMISSIONS_DECIMAL = decimal;
      }
    }
  }
  
  /**
   * Runs only with a service and a database connection. After refreshing the tree, it restores the
   * block and then the task saved by saveSettings.
   */
  @Override
  protected void initializeValue() {
	if (service != null && CONNECT_DB) {
      super.initializeValue();
      if(treePanel!=null) {
        treePanel.updateTaskTree();
        String taskBlock = (String) getProperty(SELECTED_BLOCK);
        treePanel.selectBlockByLabel(taskBlock);
        String taskLabels = (String) getProperty(SELECTED_TASK);
        treePanel.selectTaskByLabel(taskLabels);
      }
    }
  }

  /**
   * Skips saving entirely when there is no security controller. The block label is stored only in
   * multi-tree mode, because a single tree has no block to restore.
   */
  protected void saveSettings(){
    try {
	  if(getSecurityController()!=null) {
        if (!isOneTaskTree())
          setProperty(SELECTED_BLOCK, getSelectedBlockLabel());
        setProperty(SELECTED_TASK, getSelectedTaskLabelPath());
        super.saveSettings();
      }
    } catch (WeldalinException e) {
      showError(e);
    }
  }

  private String getSelectedBlockLabel() {
    return treePanel.getSelectedBlockLabel();
  }

  private String getSelectedTaskLabelPath() {
    return treePanel.getSelectedTaskLabelPath();
  }
  
  /**
   * Destroys the help viewer and ignores any failure. Module tasks are closed after
   * super.exitForm, and the native library is freed only on Windows with J2D. Any Throwable there
   * is printed, so shutdown continues to System.exit in close.
   */
  protected void exitForm() {
    if (helpProcess != null) {
      try {
        helpProcess.destroy();
      } catch (Throwable t) {
      }
      helpProcess = null;
    }
    super.exitForm();
    try {
      for(GiasTask task: moduleList.values()) {
        task.close();
      }
      if(TaskParams.isWindows&&GiasTask.J2D) {
        GiasTask.free();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  /**
   * Uses the owner as parent only when it is a Frame. The licence warning is added only when
   * getLicenseInfo returns one.
   */
  protected JDialog createAboutDlg() {
	AboutDlg dlg;  
    if (getOwner() instanceof Frame) {
      dlg = new AboutDlg((Frame)getOwner(), this);
    } else {
      dlg = new AboutDlg(null, this);
    }
    
    String message = getLicenseInfo();
    if(message!=null) {
      dlg.setMessage(message);
    }
    
    return dlg;
  }
  
  public abstract String getIniFile();

  /**
   * Without a regions list, it uses an empty code array with include-child false. The nature-user
   * id and OKPO are filled only when a nature user is selected, and otherwise stay null.
   */
  @Override
  public TaskParams getTaskParams() {
	boolean includeEmbedd = false;
    String[] regionCodes;
    if(getRegionsList()!=null) {
      regionCodes = getRegionsList().getSelectedRegions();
      includeEmbedd = getRegionsList().isIncludingChild();
    } else {
      regionCodes = new String[0];
    }
    String nuCode = null;
    String okpo = null;
    if(getNatureUser()!=null) {
      nuCode = getNatureUser().getId();
      okpo = getNatureUser().getOkpo();
    }
    GiasTaskParams params = new GiasTaskParams(regionCodes, includeEmbedd, getYear(), getPeriod(), nuCode);
    params.setOkpo(okpo);
    params.setUpdateTree(getUpdateTree());
    return params;
  }

  /**
   * Without a database connection, it returns an empty DefaultMutableTreeNode in place of the task
   * root.
   */
  public TreeNode createRootNode(TaskView taskView) {
    return CONNECT_DB?new RootNode(taskView):new DefaultMutableTreeNode();
  }

  public TreeNode createRootNode(TaskView taskView, String selectDll, String selectDllNumber) {
    return CONNECT_DB?new RootNode(taskView, selectDll, selectDllNumber):new DefaultMutableTreeNode();
  }

  public TaskView findView(TaskController controller) throws WeldalinException {
    return findTaskView(controller, getGiasTaskView());
  }

  public TaskView findView(String title) throws WeldalinException {
    return findTaskView(title, getGiasTaskView());
  }
  
  /**
   * Chooses the modal or non-modal call on the task view; returns false when the view cannot be
   * obtained.
   */
  public boolean showDllTask(String dll, TaskParams taskParams, int numFunc, String params, boolean modal) {
    try {
      if(modal) {
        return getGiasTaskView().showModalDllTask(dll, taskParams, numFunc, params);
      }
      return getGiasTaskView().showDllTask(dll, taskParams, numFunc, params);
    } catch (WeldalinException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Общий вызов DLL модулей
   * @param dll Имя dll-а
   * @param strFiltr Строка для инициализации фильтра
   * @param pos позиция вызова
   * @return Строка - результат вызова
   */
  public String showDllTask(String dll, String nameTable, boolean proekt, boolean fromApp, String strFiltr, String pos) {
    // Works only on Windows. Any Throwable from the native call is logged with the module and
    // filter, and null is returned, as on other platforms.
    if(TaskParams.isWindows) {  
      try {
        return GiasTask.showKl(dll, nameTable, proekt, fromApp, strFiltr, pos);
      } catch (Throwable e) {
        getLogger().error("Ошибка вызова - " + dll + " " + strFiltr, e);
      }
    }
    return null;
  }

  /**
   * Builds the filter from the nature-user code, so code "123" gives "KODP=123", and calls the
   * kl.dll classifier on table SPRINV.
   */
  public String showSprPr(String nuCode, String pos) {
    if(TaskParams.isWindows) {  
      try {
        getLogger().debug("showSprPr KODP=" + nuCode);
        return GiasTask.showKl("kl.dll", "SPRINV", true, true, "KODP=" + nuCode, pos);
      } catch (Throwable e) {
        getLogger().error("Ошибка вызова классификатора", e);
      }
    }
    return null;
  }

  /**
   * Variables and datasets are optional and skipped when null. The template's default source uses
   * the connection held in Reestr. The editor is returned whether or not show is true, so callers
   * can display it later.
   */
  public ReportEditor showReport(URL url, Collection<ReportDataSet> dataSetList, Map<Object,Object> vars, boolean show) throws LoadReportException {
    TemplateBook tbook = new TemplateBook();
    tbook.open(url);
    if (vars!=null) {
      for (Object key:vars.keySet()) {
        tbook.setVarValue(key, vars.get(key));        
      }
    }
    if (dataSetList!=null){
      for(ReportDataSet ds: dataSetList) { 
        tbook.addReportDataSet(ds);
      }
    }
    tbook.getDefaultSource().setConnection((Connection)Reestr.getInstance().get("Connection"));
    
    ReportEditor re = new ReportEditor(this);
    ReportBook book = tbook.createReportBook(re);
    re.setReportBook(book);
    if(show) {
      re.setVisible(true);
    }
    
    return re;
  }
  
  /**
   * On Windows, a failed exec falls back to the native shell execute and throws IOException only
   * if that also fails. Elsewhere exec exceptions propagate directly. The browser name and URL are
   * joined with a space, and Runtime.exec splits that string on whitespace.
   */
  public void showExternalBrowser(URL url) throws IOException {
    if(TaskParams.isWindows) {
      try {
        Runtime.getRuntime().exec(getBrowserName() + " " + url);
      } catch (Exception e) {
        if(!GiasTask.shellExecute(url.toString())) {
          throw new IOException("Не удалось найти "+url);
        }
      }
    } else {
      Runtime.getRuntime().exec(getBrowserName() + " " + url);
    }
  }

  /**
   * Loads the updater by reflection, so the build runs without it. The dialog is created once,
   * with this panel listening for its "update" property, and that property triggers corrCP in
   * propertyChange. Reflection failures are only written to stderr.
   */
  private void findUpdate() {
    try {
      if (updateDlg == null) {
        Class<?> c = Class.forName("weldalin.update.Updater");
        Updater upd = (Updater) c.newInstance();
        upd.setTaskShell(this);
        updateDlg = upd.createDialog((Frame)getWindow());
        updateDlg.addPropertyChangeListener(PROPERTY_UPDATE, this);
      }
      updateDlg.setVisible(true);
    } catch (ClassNotFoundException e) {
      System.err.println(e.getMessage());
    } catch (InstantiationException e) {
      System.err.println(e.getMessage());
    } catch (IllegalAccessException e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Dispatches on the action command string set when each item was created; unknown commands fall
   * through to the superclass.
   */
  public void actionPerformed(ActionEvent e) {
    if(PROPERTY_UPDATE.equals(e.getActionCommand())) {
      findUpdate();
    } else if("faq".equals(e.getActionCommand())) {
      showFAQ();
    } else if("licCheck".equals(e.getActionCommand())) {
      licCheck();
    } else if("mail".equals(e.getActionCommand())) {
      sendMail();
    } else if("manyImport".equals(e.getActionCommand())) {
      ImportGiasTask taskView = new ImportGiasTask(TaskParams.KIND_PROG, 1);
      taskView.setTaskShell(this);
      try {
        taskView.showView();
      } catch (WeldalinException e1) {
        showError(e1);
      }
    } else if("settings".equals(e.getActionCommand())) {
      showSettings(0);
    } else if("register".equals(e.getActionCommand())) {
      RegisterDlg dlg = new RegisterDlg((Frame)getWindow(), this);
      dlg.setVisible(true);
    } else if("importlic".equals(e.getActionCommand())) {
      ImportLicDlg dlg = new ImportLicDlg((Frame)getWindow(), this);
      dlg.setVisible(true);
    } else {
      super.actionPerformed(e);
    }
  }

  /**
   * Calls correctDate before reading expiry. Unlike getLicenseInfo, it always shows a message, so
   * 45 remaining days produces the "ends in 45 days" text. Controller errors are only logged.
   */
  private void licCheck() {
    try {
      SecurityControllerBean sc = (SecurityControllerBean) getSecurityController();
      sc.correctDate();
      String message;
      if(sc.isNotFoundLic()) {
        message = "Лицензия не найдена!";
      } else {
        if(sc.getExpireDay()<=0) {
          message = "Срок действия лицензии закончился!";
        } else {
          message = "Срок действия лицензии заканчивается через "+sc.getExpireDay()+" дней!";
        }
      }
      JOptionPane.showMessageDialog(null, message);
    } catch (WeldalinException e) {
      getLogger().error("Проверка лицензии: "+e.getMessage());
    }
  }
  
  /**
   * The superclass handles the event first; only the "update" property then triggers the security
   * controller's corrCP.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);
      if (PROPERTY_UPDATE.equals(evt.getPropertyName())) {
        try {
          ((SecurityControllerBean) getSecurityController()).corrCP();
        } catch (WeldalinException e) {
          e.printStackTrace();
        }
      }
  }

  /**
   * Asks the tree panel once it exists; before that, the stored property is read, defaulting to
   * true.
   */
  public boolean isOneTaskTree() {
    return treePanel != null ? treePanel.isOneTree() : getProperty(GiasTreeTaskView.ONE_TASK_TREE, true);
  }
  
  public void setOneTaskTree(boolean value) {
    if (treePanel != null) treePanel.setOneTree(value); else setProperty(GiasTreeTaskView.ONE_TASK_TREE, value);
  }

  /**
   * Follows the same split as isOneTaskTree, but the stored property defaults to false.
   */
  public boolean isShowPath() {
    return treePanel != null ? treePanel.isShowPath() : getProperty("showPath", false);
  }
  
  public void setShowPath(boolean value) {
    if (treePanel != null) treePanel.setShowPath(value); else setProperty("showPath", value);
  }

  /**
   * Looks up OKPO only for a non-empty code. It checks with no region codes, include-child true
   * and period 0 for the current year.
   */
  public boolean existsTaskNumber(String dll, int numFunc, String nuCode) throws WeldalinException {
    String okpo = null;
    if (nuCode!=null&&nuCode.length()>0) {
      INatureUser nu = getNatureUserController().findINatureUser(nuCode);
      if (nu!=null) {
        okpo = nu.getOkpo();
      }
    }
    String[] regionCodes = new String[0];
    GiasTaskParams params = new GiasTaskParams(regionCodes, true , getYear(), 0, nuCode);
    params.setOkpo(okpo);
    return existsTaskNumber(dll, numFunc, params);
  }

  /**
   * A task absent from the tree controller is reported as not existing, without consulting
   * security.
   */
  public boolean existsTaskNumber(String dll, int numFunc, TaskParams taskParams) throws WeldalinException {
    TaskController controller = ((GiasTreeTaskController) getGiasTaskView().getTaskController()).findTaskController(dll, numFunc);
    if(controller!=null) {
      return getSecurityController().allowed(controller, taskParams);
    }
    return false;
  }
  
  /**
   * Takes the version from the second value of ConstDAO row 0. A missing row leaves an empty
   * string, which never equals VERSION, so the mismatch error is shown. DAO errors are only
   * logged.
   */
  public void checkVersion() {
    ConstDAO dao = new ConstDAO();
    try {
      String dbVersion = "";
      String[] value = dao.getValue(0);
      if (value != null) {
        dbVersion = value[1];
      }
      if(!VERSION.equals(dbVersion)) {
        showError("Версия базы данных (" + dbVersion + ") не соответствует версии библиотек (" + VERSION + ")");
      }
    } catch (DaoException e1) {
      getLogger().error(e1.getMessage(), e1);
    }
  }
  
  /**
   * Lists ConstDAO rows 0 and 1 as "name - value", then the library version and each installed
   * update, one per CRLF line. A DAO error stops the listing and returns whatever text was built
   * so far.
   */
  @Override
  public String getVersionInfo() {
    StringBuffer sb = new StringBuffer();
    try {
      ConstDAO dao = new ConstDAO();
      for(int i=0; i<2; i++) {
        String[] value = dao.getValue(i);
        if (value != null) {
          sb.append(value[0]);
          sb.append(" - ");
          sb.append(value[1]);
          sb.append("\r\n");
        }
      }
      sb.append("Версия библиотек - "+VERSION+"\r\n");
      sb.append("Установленные обновления:"+"\r\n");
      UpdatedsDAO updDao = new UpdatedsDAO();
      for(UpdateItem updateItem:updDao.getList()) {
        sb.append(updateItem.toString());
        sb.append("\r\n");
      }
    } catch (DaoException e1) {
      getLogger().error(e1.getMessage(), e1);
    }
    return sb.toString();
  }

  /**
   * The superclass result wins. The native version lookup is used only on Windows with J2D, and
   * only for names ending in .dll or .exe in any letter case.
   */
  public String getModuleVersion(File file) throws IOException {
	String version = super.getModuleVersion(file);
	if(version!=null) {
	  return version;
	}
    if(TaskParams.isWindows&&GiasTask.J2D&&(file.getName().toLowerCase().endsWith(".dll")||file.getName().toLowerCase().endsWith(".exe"))) {
      return GiasTask.getModuleVersion(file.getPath());
    }
    return null;
  }

  /**
   * When the licence check fails for a selected nature user, it throws UserException instead of
   * returning false, so callers get the message to show.
   */
  @Override
  public boolean isEnabledNatureUser() throws WeldalinException {
    boolean result = getNUPanel().isEnabledNatureUser();
    if(result&&getNatureUser()!=null) {
      result = getSecurityController().allowed(null, getTaskParams());
      if(!result) {
        throw new UserException("<html>Не найден лицензионный ключ для данного предприятия<br>или неверно заполнены данные (Код и ОКПО) предприятия</html>");
      }
    }
    return result;
  }
  
  /**
   * When the local host's string form equals one fixed value, showHelpN is used. Otherwise hh.exe
   * opens "<user.help>/<topic>.chm", with "::/<index>" appended when an index is given: topic
   * "main" with index "intro.htm" gives main.chm::/intro.htm. The field is cleared before the
   * previous viewer is destroyed, and an unknown local host shows nothing.
   */
  public void showHelp(String topic, String index) {
    try {
      if (InetAddress.getLocalHost().toString().equals("devhost.example/192.168.2.34")) {
        showHelpN(topic,index);
      } else {
        String help = System.getProperty("user.help") + "/" + topic + ".chm";
        if(index!=null&&index.length()>0) {
          help += "::/"+index;
        }
        String[] cmd = { "hh.exe", help };
        try {
          if (helpProcess!=null) {
            Process p = helpProcess;
            helpProcess = null;
            p.destroy();
          }
          helpProcess = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } catch (UnknownHostException e) {
    }
  }
}
