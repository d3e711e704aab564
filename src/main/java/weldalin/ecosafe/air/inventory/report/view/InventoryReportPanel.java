/*
 * Lists a nature user's inventory reports in a sortable table and shows the selected report's
 * sections, documents and generated tables as a tree, opening a table node's content in an editor
 * pane. The constructor reads the user code from the task parameters and asks whether that user
 * has child users, which decides whether a user picker sits left of the main area. It then loads
 * the report list through the DAO, and only after that builds the components, each through a
 * getter that creates it on first call. Selecting a table row makes that report current: its
 * details are loaded once and the tree is rebuilt from its index-keyed detail map through formTree
 * and addNode. Add and delete actions change the current report's map and nodes, save writes dirty
 * reports through the DAO, and updateState recomputes which actions are enabled.
 */
package weldalin.ecosafe.air.inventory.report.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.report.InventoryReport;
import weldalin.ecosafe.air.inventory.report.InventoryReportController;
import weldalin.ecosafe.air.inventory.report.InventoryReportDetails;
import weldalin.ecosafe.air.inventory.report.dao.InventoryReportDAO;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryPrint;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;
import and.properties.XMLProperties;
import and.swing.AbstractSortedModel;
import and.swing.Date;
import and.swing.JMenuButton;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jdbreport.model.ReportBook;
import jdbreport.view.ReportEditorPane;

/**
 * Панель отчета по инвентаризации
 */
public class InventoryReportPanel extends TaskPanel implements NatureUserListener {

	private static final long serialVersionUID = -2456437834653545027L;
	/**
	 * Column positions inside each TABLES row: 0 is the key stored on a tree node, 1 is the menu
	 * title and node name.
	 */
	private static final int TABLE_KEY = 0;
	private static final int TABLE_NAME = 1;
	/**
	 * Row order is the tab index shared by tableItems, the TABLE_x_y constants and the switch in
	 * getReport, so inserting or reordering rows here shifts all three.
	 */
	private static final String[][] TABLES = new String[][]{
		{"tab352-1.1", "Таблица 1.1. Режимы работы ИЗАВ и их временные характеристики при нестационарности выбросов"},
		{"tab352-1.2", "Таблица 1.2. Характеристика обновременности работы оборудования при нестационарных выбросах"},
		{"tab352-1.3", "Таблица 1.3. Учет нестационарности выбросов"},
		{"tab352-2.1", "Таблица 2.1. Документирование результатов инструментального определения показателей выбросов"},
		{"tab352-3.1", "Таблица 3.1. Источники выделения загрязняющих веществ"},
		{"tab352-3.2", "Таблица 3.2. Источники выбросов загрязняющих веществ"},
		{"tab352-3.3", "Таблица 3.3. Для ИЗАВ, имеющих произвольную форму"},
		{"tab352-3.4", "Таблица 3.4. Для ИЗАВ, ось устья которых отклоняется от вертикали"},
		{"tab352-3.5", "Таблица 3.5. Для ИЗАВ в случае факельного горения"},
		{"tab352-3.6", "Таблица 3.6. Результаты обследования ГОУ и условий их эксплуатаций"},
		{"tab352-3.7", "Таблица 3.7. Суммарные выбросы ЗВ в атмосферный воздух (т/г) их очистка и утилизация"}
	};
	/**
	 * Filled lazily by getTableItem; same length as TABLES, so a slot index equals a TABLES row.
	 */
	private JMenuItem[] tableItems = new JMenuItem[TABLES.length];

	/**
	 * Each constant is a row position in TABLES and a case label in getReport; for example
	 * TABLE_3_1 = 4 selects row "tab352-3.1" and get352_31Page.
	 */
	private static final int TABLE_1_1 = 0;
	private static final int TABLE_1_2 = 1;
	private static final int TABLE_1_3 = 2;
	private static final int TABLE_2_1 = 3;
	private static final int TABLE_3_1 = 4;
	private static final int TABLE_3_2 = 5;
	private static final int TABLE_3_3 = 6;
	private static final int TABLE_3_4 = 7;
	private static final int TABLE_3_5 = 8;
	private static final int TABLE_3_6 = 9;
	private static final int TABLE_3_7 = 10;
	private InventoryReportController controller;
	private JPanel topPanel;
	private JPanel infoPanel;
	private JToolBar toolBar;
	/**
	 * Set once in the constructor and read only when the center panel is first built, so a later
	 * change of nature user does not change the layout; false when the lookup throws.
	 */
	private boolean union; // признак того что организация - юр лицо, которое имеет предприятия

	/**
	 * Holds either a split pane with the user tree or the main panel itself, depending on union.
	 */
	private JComponent centerPanel; // панель для размещения основных компонентов панели
	private JSplitPane mainPanel;

	private NuControlPane nuTree;

	private JPanel reportListPanel;
	private InventoryBaseAction delReportAction;
	private InventoryBaseAction addReportAction;
	private JSortedTable reportListTable;
	/**
	 * Shared by the table model, setCurrentReport, the add action and save; stays null if the
	 * constructor's load throws, in which case the model reports zero rows.
	 */
	private List<InventoryReport> inventoryReportList; // список отчетов по инвентаризации
	private ReportListModel reportListModel;
	private InventoryReportDAO inventoryReportDAO;
	private JSplitPane reportPagePanel;
	private JPanel reportPage;
	private JTree reportTree;
	private JPanel treePane;
	private JToolBar treeToolBar;
	private InventoryBaseAction delTreeItemAction;
	private InventoryBaseAction addReportPageAction;
	private InventoryBaseAction addPageAction;
	private JMenuBar menuBar;
	/**
	 * One root reused for every report; formTree clears its children instead of replacing it, so
	 * the JTree keeps the same root object.
	 */
	private ReportNode rootNode;

	/**
	 * Null means getCurrentInventoryReport will resolve it from the table selection on its next
	 * call.
	 */
	private InventoryReport currentReport = null; // текущий отчет по инвентаризации;
	/**
	 * Used for new reports and for the child-user check in updateState; replaced on each nature
	 * user change.
	 */
	private String nuCode; // натур. юзер.

	private JMenuButton addButton;
	private JPopupMenu addMenu;

	private JMenuItem addFolderItem;
	private JMenuItem addDocItem;

	/**
	 * Created once on first use, so the generated tables come from the inventory fetched at that
	 * moment.
	 */
	private InventoryPrint InventoryPrint;
	private Inventory inventory;
	/**
	 * Passed to the editor pane built by getReportPane.
	 */
	protected XMLProperties properties;
	private ReportEditorPane reportPane;

	/**
	 * Конструктор.
	 */
	public InventoryReportPanel(InventoryReportTaskView inventoryReportTaskView,
				InventoryReportController inventoryReportController) {
		super(inventoryReportTaskView);
		controller = inventoryReportController;

		// Read before the child check and the list load, which both need the code.
		nuCode = getTaskView().getTaskParams().getNuCode();
		try {
			// True when the user has child users; this turns on the split layout with the user
			// tree.
			union = inventoryReportController.getNatureUserController().isExistsChilds(nuCode);
		} catch (ServiceLocatorException | WeldalinException e) {
			e.printStackTrace();
			union = false;
		}
		try {
			// Loaded before initialize because building the report table selects its first row
			// when the list is non-empty.
			inventoryReportList = getInventoryReportDAO().inventoryListReport(nuCode);
		} catch (DaoException e1) {
			e1.printStackTrace();
		}

		// Runs last, since the component getters read union and the report list.
		initialize();
}

	@Override
	public JMenuBar getJMenuBar() {

		// Built on first request and reused afterwards.
		if (menuBar == null) {
			menuBar = createMenuBar();
			}
		return menuBar;
		}

	/**
	 * Метод возвращает новое меню бар формы.
	 * 
	 * @return
	 */
	protected JMenuBar createMenuBar() {

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createServiceMenu());
		menuBar.add(getHelpMenu());
		return menuBar;
		}

	/**
	 * Метод возвращает новое служебное меню.
	 * 
	 * @return
	 */
	protected JMenu createServiceMenu() {

		JMenu serviceMenu = new JMenu("Сервис");
		// The save entry and its separator appear only when the panel is editable.
		if (isEditable()) {
			serviceMenu.add(getSaveAction());
			serviceMenu.addSeparator();
			}
		serviceMenu.addSeparator();
		return serviceMenu;
		}

	/**
	 * Возвращает экземпляр InventoryReportDAO, хранитель отчетов
	 * 
	 * @return
	 */
	private InventoryReportDAO getInventoryReportDAO() {

		// Created on first use and reused by every load and save.
		if (inventoryReportDAO == null) {
			inventoryReportDAO = new InventoryReportDAO();
			}
		return inventoryReportDAO;
		}

	/**
	 * Возвращает готовые блоки таблиц для экспорта
	 * 
	 * @return
	 */
	private InventoryPrint getInventoryPrint() {

		// On ServiceLocatorException the field stays null and the next call tries to build it
		// again.
		if (InventoryPrint == null) {
			try {
				InventoryPrint = new InventoryPrint(this,
							getInventory(),
							getInventoryReportDAO().getInventoryController());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				}
			}
		return InventoryPrint;
		}

	/**
	 * Возвращает отчет по инвентаризации
	 * 
	 * @return
	 */
	private Inventory getInventory() {

		// Fetched by year, period, nature user code and region from the task parameters at first
		// call; on failure it stays null and is retried next time.
		if (inventory == null) {
			try {
				inventory = getInventoryReportDAO().getInventoryController().
							getInventory(getTaskView().getTaskParams().getYear(),
										getTaskView().getTaskParams().getPeriod(),
										getTaskView().getTaskParams().getNuCode(),
										getTaskView().getTaskParams().getRegionCode());
			} catch (DaoException | ServiceLocatorException e) {
				e.printStackTrace();
				}
			}
		return inventory;
		}

	/**
	 * Метод инициализации.
	 */
	private void initialize() {

		// Toolbar and info panel go north, the list and tree area fills the center.
		this.setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		}

	/**
	 * Возвращает текущий отчет
	 * 
	 * @return
	 */
	private InventoryReport getCurrentInventoryReport() {

		// Resolves only when no report is cached, the list is non-empty and a row is selected;
		// otherwise the cached value, possibly null, is returned.
		if (currentReport == null && inventoryReportList != null &&
					inventoryReportList.size() > 0 && getReportListTable().getSelectedRow() >= 0) {
			// The condition above has already created reportListTable through its getter, so the
			// field is set here.
			setCurrentReport(reportListTable.getSelectedRow());
			}
		return currentReport;
		}

	/**
	 * Устанавливает текущий отчет
	 * 
	 * @param i
	 */
	private void setCurrentReport(int i) {

		// An index past the end is ignored and leaves the current report as it was, for example
		// index 0 on an empty list.
		if (i < inventoryReportList.size()) {
			currentReport = inventoryReportList.get(i);
			// Details are loaded only the first time a report is opened; the tree is rebuilt
			// each time a report becomes current.
			if (!currentReport.isReportDetailsLoad()) {
				getInventoryReportDAO().loadReport(currentReport);
				}
			// formTree reads the current report through getCurrentInventoryReport, which now
			// returns the report just set.
			formTree();
			((DefaultTreeModel) getReportTree().getModel()).reload(getRootNode());
			getReportTree().revalidate();
			getReportTree().repaint();
			}
		}

	private JComponent getCenterPanel() {

		if (centerPanel == null) {
			// With child users, the user tree takes the left 250 pixels and the main panel the
			// rest.
			if (union) {
				JSplitPane splitPanel = new JSplitPane();
				splitPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				splitPanel.setLeftComponent(getNuTree());
				splitPanel.setRightComponent(getMainPanel());
				splitPanel.setDividerLocation(250);
				splitPanel.setDividerSize(4);
				centerPanel = splitPanel;
			} else {
				centerPanel = getMainPanel();
				}
			}
		return centerPanel;
		}

	private NuControlPane getNuTree() {

		if (nuTree == null) {
			try {
				// The picker starts from the user found for the task's code, and registering this
				// panel routes picks to natureUserChange.
				nuTree = new ZelukCBPane(getTaskView().getTaskShell(), null,
						controller.getNatureUserController().
						findNatureUser(getTaskView().getTaskParams().getNuCode()));
				nuTree.addNatureUserListener(this);
				((ZelukCBPane) nuTree).setCurrentRegion(
							getTaskView().getTaskParams().getRegionCode());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				}
			}
		return nuTree;
		}

	/**
	 * Обрабатывает смену природопользователя.
	 * 
	 * @see weldalin.ecosafe.natureuser.client.view.NatureUserListener#natureUserChange(weldalin.ecosafe.natureuser.client.view.NatureUserEvent)
	 */
	@Override
	public void natureUserChange(NatureUserEvent e) {

		try {
			// The event may carry a full NatureUser; otherwise the user is looked up by its id.
			if (e.getNewNu() instanceof NatureUser) {
				natureUser = (NatureUser) e.getNewNu();
			} else {
				try {
					natureUser = controller.getNatureUserController().findNatureUser(e.getNewNu().getId());
				} catch (ServiceLocatorException e1) {
					e1.printStackTrace();
					}
				}
			// An empty code is stored when no user was found.
			nuCode = natureUser != null ? natureUser.getId() : "";
			updateInfoPanel();
			// The list is loaded by the event's id; the table model reads this field, so the table
			// shows the new list after repaint.
			inventoryReportList = getInventoryReportDAO().inventoryListReport(e.getNewNu().getId());
			// Index 0 in an empty list is ignored by setCurrentReport, so the current report is
			// cleared first and, for a user with no reports, the tree is emptied.
			currentReport = null;
			setCurrentReport(0);
			if (currentReport == null) {
				formTree();
				((DefaultTreeModel) getReportTree().getModel()).reload(getRootNode());
				}
			// Recomputes enabled actions for the new user and new current report.
			updateState();
			getReportListTable().revalidate();
			getReportListTable().repaint();
		} catch (DaoException e1) {
			e1.printStackTrace();
			}
		}

	/**
	 * Метод возвращает панель для размещения списков и документов
	 * 
	 * @return
	 */
	private JSplitPane getMainPanel() {

		if (mainPanel == null) {
			// Vertical split: report list on top with its divider at 125 pixels, report tree and
			// page below.
			mainPanel = new JSplitPane();
			mainPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
			mainPanel.setLeftComponent(getReportListPanel());
			mainPanel.setRightComponent(getReportPagePanel());
			mainPanel.setDividerSize(4);
			mainPanel.setDividerLocation(125);
			}
		return mainPanel;
		}

	/**
	 * Метод возвращает панель для размещения списка отчетов.
	 * 
	 * @return
	 */
	private JPanel getReportListPanel() {

		if (reportListPanel == null) {
			reportListPanel = new JPanel(new BorderLayout());
			reportListPanel.add(getReportListToolBar(), BorderLayout.NORTH);
			reportListPanel.add(new ScrollPane(getReportListTable()), BorderLayout.CENTER);
			}
		return reportListPanel;
		}

	/**
	 * Возвращает тул-бар с кнопками: добавления и удаления отчетов
	 * 
	 * @return
	 */
	private JToolBar getReportListToolBar() {

		// A new toolbar is built on each call; getReportListPanel calls it once when the list
		// panel is first built.
		JToolBar result = new JToolBar();
		result.setFloatable(false);
		result.add(getAddReportAction());
		result.add(getDelReportAction());
		return result;
		}

	/**
	 * Возвращает Action удаления, удаляет выбранный узел дерева отчета
	 * 
	 * @return
	 */
	private Action getDelReportAction() {

		// Removes the selected tree node from its parent; ReportNode.remove marks the node's
		// details and its descendants as deleted.
		if (delReportAction == null) {
			delReportAction = new InventoryBaseAction("del") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (getReportTree().getSelectionPath() != null) {
						ReportNode node = (ReportNode) getReportTree().getSelectionPath().getLastPathComponent();
						ReportNode parent = (ReportNode) node.getParent();
						parent.remove(node);
						getReportTree().revalidate();
						getReportTree().repaint();
						updateState();
						}
					}
				};
			}
		return delReportAction;
		}

	private Action getAddReportAction() {

		if (addReportAction == null) {
			addReportAction = new InventoryBaseAction("add") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The new report gets the current user code and is appended to the shared
					// list, so the model shows it as the last row.
					InventoryReport report = new InventoryReport(getNuCode());
					inventoryReportList.add(report);
					// The creator is the user logged into the task shell.
					report.setCreator((getTaskView().getTaskShell()).getUser());
					updateState();
					getReportListTable().revalidate();
					getReportListTable().repaint();
					}
				};
			}
		return addReportAction;
		}

	private String getNuCode() {

		return nuCode;
		}

	private JTable getReportListTable() {

		if (reportListTable == null) {
			// Tool tips and widths are matched to the columns by position, five entries each.
			reportListTable = new JSortedTable(getReportListModel());
			reportListTable.setColumnSelectionAllowed(true);
			reportListTable.setColumnToolTips(COLUMN_HITS);
			reportListTable.setPreferredColumnWidths(COLUMN_WIDTHS);
			reportListTable.getTableHeader().setPreferredSize(new Dimension(0, 32));
			reportListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {

					// Skips intermediate events and a cleared selection, where the selected row is
					// -1.
					if (!e.getValueIsAdjusting() && getReportListTable().getSelectedRow() >= 0) {
						// The row now selected becomes the current report.
						setCurrentReport(getReportListTable().getSelectedRow());
						}
					}
				});

			// The model is registered last, so its valueChanged (which may prompt to save) runs
			// before the listener that switches the current report, given Swing calls these in
			// reverse order of adding.
			reportListTable.getSelectionModel().addListSelectionListener(getReportListModel());

			// After sorting, selecting row 0 runs the selection listeners, which make the first
			// report current and build its tree during construction.
			reportListTable.resort();
			if (inventoryReportList != null && inventoryReportList.size() > 0) {
				getReportListTable().getSelectionModel().
						setSelectionInterval(0, 0);
				}
			}
		return reportListTable;
		}

	private ReportListModel getReportListModel() {

		if (reportListModel == null) {
			reportListModel = new ReportListModel();
			}
		return reportListModel;
		}

	/**
	 * Метод возвращает панель для размещения дерева документов отчета
	 * 
	 * @return
	 */
	private JSplitPane getReportPagePanel() {

		if (reportPagePanel == null) {
			// Horizontal split: document tree on the left, divider at 200 pixels, page content on
			// the right.
			reportPagePanel = new JSplitPane();
			reportPagePanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			reportPagePanel.setLeftComponent(getTreePane());
			reportPagePanel.setRightComponent(getPage());
			reportPagePanel.setDividerLocation(200);
			}
		return reportPagePanel;
		}

	/**
	 * Метод возвращает панель для размещения тул-бара и дерева документов
	 * 
	 * @return
	 */
	private JPanel getTreePane() {

		if (treePane == null) {
			treePane = new JPanel(new BorderLayout());
			treePane.setSize(250, 500);
			treePane.add(getTreeToolBar(), BorderLayout.NORTH);
			treePane.add(new ScrollPane(getReportTree()), BorderLayout.CENTER);
			}
		return treePane;
		}

	private JToolBar getTreeToolBar() {

		if (treeToolBar == null) {
			treeToolBar = new JToolBar();
			treeToolBar.setFloatable(false);
			// Button with a drop-down of item kinds to add, followed by the delete action for the
			// selected tree node.
			treeToolBar.add(getAddButton());

			treeToolBar.add(getDelTreeItemAction());
			}
		return treeToolBar;
		}

	private JMenuButton getAddButton() {

		if (addButton == null) {
			addButton = new JMenuButton();

			// Icon loaded from the classpath resource path.
			addButton.setIcon(new ImageIcon(getClass().getResource(
						"/weldalin/ecosafe/air/inventory/resources/add_item.gif")));

			// Menu order: section, document, separator, then the eleven table items in TABLES
			// order.
			addMenu = new JPopupMenu();
			addMenu.add(addFolderItem());
			addMenu.add(addDocItem());
			addMenu.addSeparator();

			addMenu.add(getTableItem(TABLE_1_1)); // режимы роботы ИЗА
			// Disabled items stay visible in the menu but cannot be chosen; the same applies to
			// tables 2.1, 3.3, 3.4 and 3.5 below.
			getTableItem(TABLE_1_1).setEnabled(false);// запрет на просмотр

			addMenu.add(getTableItem(TABLE_1_2));
			addMenu.add(getTableItem(TABLE_1_3));
			addMenu.add(getTableItem(TABLE_2_1));
			getTableItem(TABLE_2_1).setEnabled(false);
			addMenu.add(getTableItem(TABLE_3_1));
			addMenu.add(getTableItem(TABLE_3_2));
			addMenu.add(getTableItem(TABLE_3_3));
			getTableItem(TABLE_3_3).setEnabled(false);
			addMenu.add(getTableItem(TABLE_3_4));
			getTableItem(TABLE_3_4).setEnabled(false);
			addMenu.add(getTableItem(TABLE_3_5));
			getTableItem(TABLE_3_5).setEnabled(false);
			addMenu.add(getTableItem(TABLE_3_6));
			addMenu.add(getTableItem(TABLE_3_7));

			addButton.setMenu(addMenu);
			addButton.setMenuZone(1.0f);
			}
		return addButton;
		}

	private JMenuItem getTableItem(int tabIndex) {

		// Each item is created once per index and keeps its tab index, so the listener finds its
		// TABLES row from the event source.
		if (tableItems[tabIndex] == null) {
			tableItems[tabIndex] = new JTableMenuItem(TABLES[tabIndex][TABLE_NAME]);
			((JTableMenuItem) tableItems[tabIndex]).tabIndex = tabIndex;
			tableItems[tabIndex].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// Without a current report there is no detail map to add to, so nothing
					// happens.
					if (getCurrentInventoryReport() == null) {
						return;
						}
					// The node is named with the table title and placed by addNewNode relative to
					// the selection.
					ReportNode node = addNewNode(TABLES[((JTableMenuItem) e.getSource()).tabIndex][TABLE_NAME]);
					// Data type 2 marks a table; 1 is a document and 0 a section in the handlers
					// below.
					node.data.setDataType(2); // таблица
					node.setTableKey(TABLES[((JTableMenuItem) e.getSource()).tabIndex][TABLE_KEY]);
					// The generated ReportBook becomes the node's data, which the tree selection
					// listener opens in an editor pane.
					node.data.setData(getReport(((JTableMenuItem) e.getSource()).tabIndex));
					}
				});
			}
		return tableItems[tabIndex];
		}

	/**
	 * Menu item that remembers which TABLES row it stands for.
	 */
	private class JTableMenuItem extends JMenuItem {
		public JTableMenuItem(String text) {
			super(text);
			}
		public int tabIndex;
		}

	private JMenuItem addDocItem() {

		if (addDocItem == null) {
			// A document is not a folder, so it shows as a leaf while it has no children.
			addDocItem = new JMenuItem("Документ");
			addDocItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					if (getCurrentInventoryReport() == null) {
						return;
						}
					ReportNode node = addNewNode("Документ");
					node.data.setDataType(1); // документ
					node.setFolder(false);
					updateState();
					}
				});
			}
		return addDocItem;
		}

	private JMenuItem addFolderItem() {

		if (addFolderItem == null) {
			// A folder is never a leaf, so addNewNode places new items inside it rather than
			// beside it.
			addFolderItem = new JMenuItem("Раздел");
			addFolderItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					if (getCurrentInventoryReport() == null) {
						return;
						}
					ReportNode node = addNewNode("Раздел");
					node.data.setDataType(0); // раздел
					node.setFolder(true);
					updateState();
					}
				});
			}
		return addFolderItem;
		}

	/**
	 * Добавляет раздел отчета в дерево по выделенному узлу
	 * 
	 * @return
	 */
	public ReportNode addNewNode(String name) {

		// The target starts at the root; a selected leaf is replaced by its parent, so new items
		// go beside it, for example selecting a document inside a section adds the new node to
		// that section.
		ReportNode node = getRootNode();
		if (getReportTree().getSelectionPath() != null) {
			node = (ReportNode) getReportTree().getSelectionPath().getLastPathComponent();
			if (node.isLeaf() && !node.equals(getRootNode())) {
				node = (ReportNode) node.getParent();
				}
			}
		InventoryReportDetails item = new InventoryReportDetails();
		// The new detail records its parent's index; the root's details have index 0, which
		// addNode treats as top level.
		if (node.getReport() == null) {
			item.setParent(0);
		} else {
			item.setParent(node.getReport().getIndex());
			}
		item.setName(name);
		// Needs a current report; the add actions return first when there is none.
		item.setIndex(getCurrentInventoryReport().getNextIndex());
		getCurrentInventoryReport().getReportList().put(item.getIndex(), item);
		ReportNode newNode = new ReportNode(item, node);
		node.addChild(newNode);

		// Selecting the new node fires the tree selection listener before the caller sets any data
		// on it.
		TreeNode[] nodes = ((DefaultTreeModel) getReportTree().getModel()).getPathToRoot(newNode);
		TreePath path = new TreePath(nodes);
		getReportTree().setSelectionPath(path);
		((DefaultTreeModel) getReportTree().getModel()).reload(node);
		getReportTree().revalidate();
		getReportTree().repaint();
		updateState();
		return newNode;
		}

	/**
	 * Возвращает Action для действия удаления выбранного узла с раздела или документа.
	 * 
	 * @return
	 */
	private Action getDelTreeItemAction() {

		if (delTreeItemAction == null) {
			delTreeItemAction = new InventoryBaseAction("del") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// A path count above 1 excludes the root, which alone forms a path of length
					// 1.
					if (getReportTree().getSelectionPath() != null && getReportTree().getSelectionPath().getPathCount() > 1) {
						ReportNode node = (ReportNode) getReportTree().getSelectionPath().getLastPathComponent();
						ReportNode parent = (ReportNode) node.getParent();
						parent.remove(node);
						((DefaultTreeModel) getReportTree().getModel()).reload(parent);
						getReportTree().revalidate();
						getReportTree().repaint();
						updateState();
						}
					}
				};
			}
		return delTreeItemAction;
		}

	private Action getAddPageAction() {

		if (addPageAction == null) {
			addPageAction = new InventoryBaseAction("add") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					ReportNode node = getRootNode();
					if (getReportTree().getSelectionPath() != null) {
						node = (ReportNode) getReportTree().getSelectionPath().getLastPathComponent();
						}
					InventoryReportDetails item = new InventoryReportDetails();
					if (node.getReport() == null) {
						item.setParent(0);
					} else {
						item.setParent(node.getReport().getIndex());
						}
					item.setName("объект отчета");
					node.addChild(new ReportNode(item, node));

					TreeNode[] nodes = ((DefaultTreeModel) getReportTree().getModel()).getPathToRoot((TreeNode) item);
					TreePath path = new TreePath(nodes);
					getReportTree().setSelectionPath(path);
					getReportTree().revalidate();
					getReportTree().repaint();
					}
				};
			}
		return addPageAction;
		}

	/**
	 * генерирует документ для дерева документов
	 * 
	 * @param tabIndex
	 *          - индекс запрашиваемой таблицы
	 * @return
	 */
	public ReportBook getReport(int tabIndex) {

		// Maps a TABLES row to the matching page builder; an unknown index gives null.
		switch (tabIndex) {
		case TABLE_1_1:	return getInventoryPrint().get352_11Page();
		case TABLE_1_2:	return getInventoryPrint().get352_12Page();
		case TABLE_1_3:	return getInventoryPrint().get352_13Page();
		case TABLE_2_1:	return getInventoryPrint().get352_21Page();
		case TABLE_3_1:	return getInventoryPrint().get352_31Page();
		case TABLE_3_2:	return getInventoryPrint().get352_32Page();
		case TABLE_3_3:	return getInventoryPrint().get352_33Page();
		case TABLE_3_4:	return getInventoryPrint().get352_34Page();
		case TABLE_3_5:	return getInventoryPrint().get352_35Page();
		case TABLE_3_6:	return getInventoryPrint().get352_36Page();
		case TABLE_3_7:	return getInventoryPrint().get352_37Page();
		default:				return null;
			}
		}

	/**
	 * Метод возвращает панель для раземещения дерева страниц отчета.
	 * 
	 * @return
	 */
	private JPanel getPage() {

		// Holds at most one editor at a time; the tree selection listener empties it before adding
		// another.
		if (reportPage == null) {
			reportPage = new JPanel(new BorderLayout());
			}
		return reportPage;
		}

	private JTree getReportTree() {

		if (reportTree == null) {
			// JTree built from a TreeNode creates a DefaultTreeModel, which is what the casts
			// elsewhere rely on.
			reportTree = new JTree(getRootNode());
			reportTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(TreeSelectionEvent e) {

					ReportNode node = (ReportNode) e.getPath().getLastPathComponent();
					// Only nodes whose details carry data, which table nodes get, replace the
					// page; selecting a section or document leaves the previous content showing.
					if (node != null && node.getReport() != null && node.getReport().getData() != null) {
						getPage().removeAll();
						// панель редактора создается один раз для каждого узла
						if (node.getReportPane() == null) {
							ReportEditorPane reportPane = new ReportEditorPane(null);
							reportPane.setReportBook((ReportBook) node.getReport().getData());
							node.setReportPane(reportPane);
							}
						getPage().add(node.getReportPane(), BorderLayout.CENTER);
						getPage().revalidate();
						getPage().repaint();
						}
					}
				});
			}
		return reportTree;
		}

	private ReportEditorPane getReportPane() {

		if (reportPane == null) {
			reportPane = new ReportEditorPane(properties);
			}
		return reportPane;
		}

	private ReportNode getRootNode() {

		if (rootNode == null) {
			// Index 0 matches the parent value that addNode treats as the top level.
			InventoryReportDetails root = new InventoryReportDetails();
			root.setName("Отчет");
			root.setIndex(0);
			rootNode = new ReportNode(root);
			rootNode.setFolder(false);
			// rootNode is assigned before formTree runs, so formTree's call to getRootNode returns
			// it instead of recursing.
			formTree();
			}
		return rootNode;
		}

	/**
	 * Строит дерево
	 */
	private void formTree() {
		// Old child nodes are dropped together with any editor panes cached on them.
		getRootNode().clearChilds();

		InventoryReport report = getCurrentInventoryReport();

		if (report == null || report.getReportList() == null) {
			return;
			}

		// Map order is not parent-first, so addNode creates missing parents on demand.
		for (InventoryReportDetails item : report.getReportList().values()) {
			addNode(item, report);
			}
		}

	/**
	 * Добавляет узел в дерево, если его нет
	 * 
	 * @param item
	 * @param report
	 */
	private ReportNode addNode(InventoryReportDetails item, InventoryReport report) {
		// Skips items already placed, such as parents created earlier by the recursion below.
		ReportNode node = getRootNode().find(item.getIndex());
		if (node != null) {
			return node;	// Уже создан
			}

		ReportNode parentNode;
		if (item.getParent() == 0) {
			parentNode = getRootNode();
		} else {
			parentNode = getRootNode().find(item.getParent());
			}
		
		if (parentNode == null) {
			// A parent not yet in the tree is built first from the map; for example item 7 with
			// parent 3 met before 3 creates 3 under its own parent, then attaches 7 to it.
			parentNode = addNode(report.getReportList().get(item.getParent()), report);
			}
		
		node = new ReportNode(item, parentNode);
		parentNode.addChild(node);
		return node;
		}

	/**
	 * Метод возвращает верхнюю панель, на которой размещаются панель управления
	 * и информационная панель.
	 * 
	 * @return верхняя панель.
	 */
	private JPanel getTopPanel() {

		if (topPanel == null) {
			// Main toolbar on top, user info beneath it.
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			}
		return topPanel;
		}

	/**
	 * Метод возвращает информационную панель (панель с информацией о контрагенте
	 * или точке контроля).
	 * 
	 * @return информация о единственной организации или предприятии
	 */
	protected JPanel getInfoPanel() {

		if (infoPanel == null) {
			// Built by the inherited createInfoPanel.
			infoPanel = createInfoPanel(14);
			}
		return infoPanel;
		}

	/**
	 * Метод обновляет информационную панель, в соответствии с выбранным
	 * контрагентом или точкой контрля.
	 */
	protected void updateInfoPanel() {

		// The old panel is dropped so getInfoPanel builds one for the newly chosen user; topPanel
		// must already exist, which initialize ensures.
		if (infoPanel != null) {
			topPanel.remove(infoPanel);
			infoPanel = null;
			}
		topPanel.add(getInfoPanel(), BorderLayout.CENTER);
		topPanel.revalidate();
		topPanel.repaint();
		}

	/**
	 * Метод возвращает основную панель управления.
	 * 
	 * @return основная панель управления.
	 */
	protected JToolBar getToolBar() {

		if (toolBar == null) {
			toolBar = createToolBar();
			}
		return toolBar;
		}

	/**
	 * Метод возвращает основную панель управления.
	 * 
	 * @return основная панель управления.
	 */
	protected JToolBar createToolBar() {

		// Toolbar buttons show their text as well as icons.
		JToolBar toolBar = new ToolBar();
		((ToolBar) toolBar).setTextVisible(true);
		toolBar.setFloatable(false);

		// The shell link and save button are added only when a controller is present, and save
		// only when editable.
		if (getReportController() != null) {
			toolBar.add(getLinkShellButton());
			toolBar.addSeparator();
			if (isEditable()) {
				toolBar.add(getSaveAction());
				}
			}
		return toolBar;
		}

	/**
	 * Обновляет доступность действий в зависимости от выбранного
	 * природопользователя и состояния текущего отчета.
	 */
	public void updateState() {
		// Stays false unless a user is set and has no child users, so a user with children, or a
		// failed lookup, leaves every add and delete action disabled.
		boolean noChild = false;
		if (natureUser != null) {
			try {
				noChild = !controller.getNatureUserController().isExistsChilds(nuCode);
			} catch (WeldalinException | ServiceLocatorException e) {
				e.printStackTrace();
				}
			}
		getAddReportAction().setEnabled(noChild);
		getDelReportAction().setEnabled(noChild);
		getAddButton().setEnabled(noChild);
		getDelTreeItemAction().setEnabled(noChild);
		// Save is enabled only when the current report is dirty or new.
		getSaveAction().setEnabled(getCurrentInventoryReport() != null ? 
					getCurrentInventoryReport().isDirty() || getCurrentInventoryReport().isNew() :
																									false);
		}

	@Override
	public boolean save() {

		// Only dirty reports are written, across the whole list, not only the current one; the
		// method returns true in every case.
		for (InventoryReport report : inventoryReportList) {
			if (report.isDirty()) {
				getInventoryReportDAO().save(report);
				}
			}
		updateState();
		return true;
		}

	/**
	 * @return the controller
	 */
	private InventoryReportController getReportController() {
		return controller;
		}

	/**
	 * Headers by column position, five entries matching COLUMN_COUNT.
	 */
	private static final String[] COLUMN_NAMES = new String[]{
				"Наименование", "Дата формирования", "Кем сформирован",
				"Дата последнего изменения", "Кем изменен"};

	private static final String[] COLUMN_HITS = new String[]{
				"Наименование (краткое описание) сформированного отчета",
				"Начальная дата формирования отчета", "Кем был сформирован отчет",
				"Дата последнего внесения изменений в отчет", "Кем внесены изменения"};

	private static final int[] COLUMN_WIDTHS = new int[]{300, 100, 120, 100, 120};

	/**
	 * Column indices shared by the model's value, class and edit methods.
	 */
	private static final int NAME_REPORT = 0;
	private static final int DATE_CREARE = 1;
	private static final int CREATOR = 2;
	private static final int DATE_CHANGE = 3;
	private static final int CHANGER = 4;
	private static final int COLUMN_COUNT = 5;

	/**
	 * Модель таблицы списка отчетов.
	 */
	private class ReportListModel extends AbstractSortedModel<InventoryReport> {

		/**
		 * Возвращает количество полей в таблице.
		 * 
		 * @see and.swing.AbstractSortedModel#getColumnCount()
		 */
		public int getColumnCount() {
			// Fixed at five, matching the three column arrays.
			return COLUMN_COUNT;
		}

		/**
		 * Возвращает список документов
		 * 
		 * @see and.swing.AbstractSortedModel#getList()
		 */
		public List<InventoryReport> getList() {
			// Reads the panel field on each call, so replacing the list on a user change is seen
			// without a new model.
			return inventoryReportList;
		}

		/**
		 * Метод возвращает количество строк в таблице получения документов
		 * 
		 * @see and.swing.AbstractSortedModel#getRowCount()
		 */
		public int getRowCount() {
			if (getList() != null) {
				return getList().size();
			} else {
				return 0;
				}
		}

		/**
		 * Получение значения в ячейке таблицы получения документов.
		 * 
		 * @see and.swing.AbstractSortedModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (getList() != null) {
				// The row index is used directly as the list position.
				InventoryReport item = getList().get(rowIndex);

				if (item != null) {
					switch (columnIndex) {
					case NAME_REPORT:	return item.getName();
					case DATE_CREARE:	return item.getCreateDate();
					case CREATOR: 		return item.getCreator();
					case DATE_CHANGE: return item.getChangeDate();
					case CHANGER: 		return item.getChanger();
						}
					}
			} else {
					return null;
					}
			return null;
			}

		/**
		 * Метод возвращает класс поля.
		 * 
		 * @see and.swing.AbstractSortedModel#getColumnClass(int)
		 */
		public Class getColumnClass(int columnIndex) {
			// Date columns report and.swing.Date; all others are String.
			Class result = String.class;
			switch (columnIndex) {
			case NAME_REPORT:	result = String.class; break;
			case DATE_CREARE:	result = Date.class; break;
			case CREATOR: 		result = String.class;  break;
			case DATE_CHANGE: result = Date.class; break;
			case CHANGER: 		result = String.class;  break;
				}
			return result;
			}

		/**
		 * Метод возвращает название поля.
		 * 
		 * @see and.swing.AbstractSortedModel#getColumnName(int)
		 */
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
			}

		/**
		 * Метод возвращает признак возможности редактирования поля.
		 * 
		 * @see and.swing.AbstractSortedModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {

			// Only the name column can be edited, and only when the panel is editable.
			if (isEditable() && columnIndex == NAME_REPORT) {
				return true;	// При наличии прав у Вас!
				} else {
				return false;
				}
			}

		/**
		 * Метод устанавливает значение в поля.
		 * 
		 * @see and.swing.AbstractSortedModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (getList() != null) {
				InventoryReport item = getList().get(rowIndex);
				if (item != null) {
					switch (columnIndex) {
					case NAME_REPORT:
							// Renaming sets the name directly on the report and enables the save
							// action.
							item.setName((String) aValue);
							getSaveAction().setEnabled(true);
							break;
						}
					}
				}
			}

		/**
		 * Метод вызывается при каждой смене выбранного документа
		 * @param e
		 */
		public void valueChanged(ListSelectionEvent e) {
			// After the base handling, updateActions may ask whether to save the previous report.
			super.valueChanged(e);
				updateActions();
				}
		}

	/**
	 * Tree node wrapping one InventoryReportDetails; its child list is created on the first
	 * addChild, so before that it reports no children.
	 */
	private class ReportNode implements TreeNode {
		/**
		 * Created by the first addChild and never set back to null, even when emptied.
		 */
		private List<ReportNode> childs;
		private ReportNode parent = null;
		private InventoryReportDetails data;
		private boolean folder;
		private String tableKey;
		private ReportEditorPane reportPane = null;

		/**
		 * Возвращает узел по индексу раздела в дереве отчета
		 * 
		 * @param index
		 * @return
		 */
		public ReportNode find(int index) {
			// Depth-first search of descendants only, never the node itself; the first match in
			// child order wins.
			ReportNode result = null;
			if (childs != null) {
				for (ReportNode node : childs) {
					if (node.getIndex() == index) {
						result = node;
						break;
					} else {
						result = node.find(index);
						if (result != null) {
							break;
							}
						}
					}
				}
			return result;
			}
		
		private int getIndex() {
			if (data != null) {
				return data.getIndex();
			} else {
				// -1 for a node without details, so it never matches a real index.
				return -1;
				}
			}

		public ReportEditorPane getReportPane() {

			return reportPane;
			}

		public void setReportPane(ReportEditorPane pane) {

			this.reportPane = pane;
			}

		public ReportNode(InventoryReportDetails data) {

			this.data = data;
			}

		public ReportNode(InventoryReportDetails item, ReportNode parent) {

			this(item);
			this.parent = parent;
			}

		/**
		 * Удаляет дочерний узел вместе со всеми его потомками
		 * 
		 * @param node
		 */
		public void remove(ReportNode node) {

			if (childs != null) {
				// Details are marked deleted only when the node really was a child; its children
				// are then removed one at a time from position 0, marking every nested level,
				// until its list is empty.
				if (childs.remove(node)) {
					node.data.setDeleted();
					if (node.childs != null) {
						while (node.childs.size() > 0) {
							node.remove(node.childs.get(0));
							}
						}
					}
				}
			}
			
		public void clearChilds() {
			if (childs != null) {
				// Keeps the list object, so the node still allows children afterwards.
				childs.clear();
				}
			}

		public void setTableKey(String key) {

			this.tableKey = key;
			}

		public String getTableKey() {

			return tableKey;
			}

		public void addChild(ReportNode node) {

			if (childs == null) {
				childs = new ArrayList<ReportNode>();
				}
			childs.add(node);
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#children()
		 */
		@Override
		public Enumeration children() {
			return Collections.enumeration(childs);
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#getAllowsChildren()
		 */
		@Override
		public boolean getAllowsChildren() {
			// True once any child has been added, even if all were later removed, because the list
			// remains.
			if (childs != null) {
				return true;
			} else {
				return false;
				}
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#getChildAt(int)
		 */
		@Override
		public TreeNode getChildAt(int index) {
			if (getAllowsChildren()) {
				return childs.get(index);
			} else {
				return null;
				}
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#getChildCount()
		 */
		@Override
		public int getChildCount() {
			if (getAllowsChildren()) {
				return childs.size();
			} else {
				return 0;
				}
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
		 */
		@Override
		public int getIndex(TreeNode child) {
			// Compares by identity, not equals.
			for (int i = 0; i < childs.size(); i++) {
				if (childs.get(i) == child) {
					return i;
					}
				}
			return -1;
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#getParent()
		 */
		@Override
		public TreeNode getParent() {
			return parent;
			}

		/**
		 * 
		 * @see javax.swing.tree.TreeNode#isLeaf()
		 */
		@Override
		public boolean isLeaf() {
			// A leaf only when no child was ever added and it is not a folder; an emptied node or
			// an empty folder does not show as a leaf.
			if (childs == null && !folder) {
				return true;
			} else {
				return false;
				}
			}

		public void setReport(InventoryReportDetails report) {

			this.data = report;
			}
		
		public InventoryReportDetails getReport() {
			return data;
			}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {

			// The tree label is the detail's name, or empty without details.
			if (data != null) {
				return data.getName();
			} else {
				return "";
				}
			}

		public boolean isFolder() {

			return folder;
			}

		public void setFolder(boolean folder) {

			this.folder = folder;
			}
		}
		
	/**
	 * Вызывается при смене выбранного отчета
	 */
	public void updateActions() {
		// With no current report there is nothing to save or switch from.
		if (getCurrentInventoryReport() == null) {
			return;
			}
		// Only a dirty current report prompts; a clean one keeps its cached value and the row
		// listener switches reports.
		if (getCurrentInventoryReport().isDirty()) {
			int res = JOptionPane.showConfirmDialog(InventoryReportPanel.this,
						"Сохранить изменения в текущем отчете?",
						"Предупреждение", JOptionPane.YES_NO_CANCEL_OPTION);
			switch (res) {
			case JOptionPane.YES_OPTION:
				// Saves every dirty report, not only the current one.
				save() ;
				break;
			case JOptionPane.NO_OPTION:
				break;
			case JOptionPane.CANCEL_OPTION:
				// Cancel moves the table selection back to the current report's row and keeps that
				// report current.
				int i = getReportListModel().getList().indexOf(currentReport);
				getReportListTable().getSelectionModel().
							setSelectionInterval(i, i);
				return;
			// Closing the dialog keeps the current report, as cancel does.
			default:
				return;
				}
			// After Yes or No, the cache is cleared and resolved again from the table selection;
			// for example, leaving row 0 for row 2 with No makes row 2's report current.
			currentReport = null;
			getCurrentInventoryReport();
			}
		}	// End updateActions
	
	}
