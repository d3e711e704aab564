/*
 * Shows one nature user's calculations for a single methodics as a tree and opens the selected
 * calculation in a work pane on the right. The tree has nature-user nodes, then emission-source
 * nodes, then optional equipment-unit nodes, and calculation headers as the leaves. The
 * constructor settles which nature user to show, then initHeaders and initSources read headers and
 * inventory data through the DAO to build the nodes, and initialize builds the components and
 * opens the first child. The pane's checkInterval field is shared with every ObjectNode:
 * changeInterval sets it and reloads the model, and each node then rebuilds its filtered child
 * list the next time it is accessed. Toolbar, popup and menu actions work on the last selected
 * tree node, climbing from a calculation to its unit and source, and updateActions enables them by
 * node type.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.ISelected;
import weldalin.common.Interval;
import weldalin.common.SelectData;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.PeriodDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.IEmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.SelectSourcesDlg;
import weldalin.ecosafe.air.methodics.CallParam;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.dao.AbstractPGMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.PNGCalc;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasCalcControllerDAO;
import weldalin.natureuser.request.NatureUserControllerBean;

import and.dbcomp.dao.DaoException;
import and.swing.ClosingTabEvent;
import and.swing.ClosingTabListener;
import and.swing.EclipseTabbedPane;
import and.swing.JFormulaLabel;
import and.swing.JMenuButton;
import and.swing.treetable.AbstractCellEditor;
import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.JTreeTable;
import and.util.SortedList;

import javax.swing.plaf.basic.BasicTreeUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Заголовок расчета методик.
 */
public class MethodicsHeaderPane extends TaskPanel implements ClosingTabListener, ActionListener, ChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Режим работы с расчетами
	 */
	private static final boolean SINGLE_CALC = true;

	/**
	 * Shell property key under which saveProperties stores the divider between the tree and the
	 * right side; getCenterPanel reads it back with a default of 200.
	 */
	private final static String METHODICS_HEADER_SIZE = "methodics_header_size";

	/**
	 * Shell property key for the vertical divider between the summary/info panel and the
	 * calculation panel; getSplitPane reads it into dividerLocation with a default of 300.
	 */
	private final static String SPLIT_PANEL_DIVIDER = "split_divider";

	/**
	 * Иконка папки
	 */
	public final static String FOLDER_ICON = "/weldalin/ecosafe/air/methodics/resources/folder_node.png";

	/**
	 * Иконка природопользователя
	 */
	public final static String NU_ICON = "/weldalin/ecosafe/air/methodics/resources/nu_node.gif";

	/**
	 * Иконка источника выбросов
	 */
	public final static String SOURCE_ICON = "/weldalin/ecosafe/air/methodics/resources/source_node.png";

	/**
	 * Иконка оборудования
	 */
	public final static String UNIT_ICON = "/weldalin/ecosafe/air/methodics/resources/unit_node.png";

	/**
	 * Иконка расчета методики
	 */
	public final static String CALC_ICON = "/weldalin/ecosafe/air/methodics/resources/calc_node.gif";

	/**
	 * Resource path of the icon on the period (interval filter) menu button.
	 */
	public final static String PERIOD_ICON = "/weldalin/ecosafe/air/methodics/resources/period.gif";

	/**
	 * JScrollPane
	 */
	private JScrollPane jScrollPane = null;

	/**
	 * Built lazily by getMethodicsTree. openCalc and several actions read this field directly
	 * rather than through the getter, so they depend on initialize having built the tree first.
	 */
	private JTree methodicsTree = null;

	/**
	 * Holds the toolbar on top and the inherited info panel below it; built by getTopPanel.
	 */
	private JPanel topPanel = null;

	/**
	 * The task view's controller, cast to IMethodicsDAO. It reads, inserts, updates and deletes
	 * headers and also supplies the inventory controller. The no-argument constructor leaves it
	 * null.
	 */
	private IMethodicsDAO dao;

	/**
	 * Nature user whose calculations are shown. It can be replaced by the one named in the call
	 * parameters, and equals and hashCode are based on it.
	 */
	private INatureUser nu;

	/**
	 * Source number to source node. initVars makes it a TreeMap, but initSources swaps in the own
	 * NuNode's map, so sources added later also land in that node's map. formSourceList and
	 * getMaxSourceNumber read the keys.
	 */
	Map<Integer, SourceNode> sourceNodes;

	/**
	 * Interval nodes by key; IntervalRootNode takes its children from here in key order.
	 */
	Map<Integer, IntervalNode> intervalSources;

	/**
	 * Filled by initHeaders: source number to a map of unit id to unit, holding only the units
	 * that some header refers to.
	 */
	Map<Integer, Map<Long, EmissionUnit>> sourceUnits;

	private List<Interval> intervalList;

	/**
	 * Active interval filter; null shows every calculation. CalcNode.isVisible and
	 * ObjectNode.checkVector read it, and changeInterval is the method that sets it.
	 */
	private Interval checkInterval = null;

	/**
	 * Headers of the nature user as loaded by initHeaders.
	 */
	List<IMethodicsHeader> headerList;

	/**
	 * Source number to source, filled by initHeaders with the inventory source or, when none has
	 * that number, a source built from the header's number and name.
	 */
	Map<Integer, EmissionSource> sources;

	/**
	 * Context menu of the tree, built by getJPopupMenu.
	 */
	@SuppressWarnings("unused")
	private JPopupMenu jPopupMenu = null;

	@SuppressWarnings("unused")
	private JMenuItem addSourceItem = null;
	@SuppressWarnings("unused")
	private JMenuItem addHeaderItem = null;
	@SuppressWarnings("unused")
	private JMenuItem delHeaderItem = null;
	@SuppressWarnings("unused")
	private JMenuItem propItem = null;

	// действие добавить источник
	private Action addSourceAction;

	/**
	 * Like the other actions, created lazily by its getter and shared by the toolbar, the popup
	 * and the Service menu, so the single setEnabled call in updateActions changes every control
	 * bound to it.
	 */
	private Action addHeaderAction;

	private Action delHeaderAction;

	private Action propertiesAction;

	private Action openCalcAction;

	private Action formListSourceAction;

	private JMenuItem openCalcItem;

	private JMenu sourceItem;

	/**
	 * Normally a NuRootNode. When the hierarchy holds only one nature user, initSources makes that
	 * user's NuNode the root, and because the root row is hidden its sources then appear at the
	 * top level.
	 */
	private DefaultMutableTreeNode rootNode;

	/** The node of the pane's nature user, under which its sources hang. */
	private NuNode ownNuNode;

	private JToolBar toolBar = null;

	private JButton qualifiersButton;

	/**
	 * Methodics code from the task view; equals and hashCode use it together with nu.
	 */
	private int methodicsCode;
	private JSplitPane centerPanel;
	private JMenuBar menuBar;
	private JMenu serviceMenu;

	private Action addSelectAction;

	private Long selectID;

	private boolean selected;

	private JMenuButton formListButton;

	private JPopupMenu formListMenu;

	/**
	 * Panel of the calculation now on the work pane. addToWorkPane replaces it; closeCalc takes it
	 * off the pane but leaves the field set, so canClose and closingCalc can still see it.
	 */
	private TaskPanel activeCalc;

	private JMenu helpMenu;

	private JMenu precisionMenu;

	/**
	 * Rounding digits passed to calculation views; -1 when neither the methodics nor the inventory
	 * property is set.
	 */
	private int precision;

	private boolean intervalListChange;

	private MethodicsBaseAction selectAction;

	private JMenu formulaSizeMenu;

	/**
	 * Formula font size passed to calculation views; changed through the Размер формул menu.
	 */
	private int formulaSize;

	/**
	 * Set to true by the background thread once its JFormulaLabel exists; while it is false,
	 * openCalc joins that thread before showing a calculation.
	 */
	private boolean formulaLabelInit = false;

	/**
	 * Background thread started by initFormulaThread during initialize.
	 */
	private Thread formulaLoadThread;

	private MethodicsBaseAction intervalFilterAction;

	private JToggleButton intervalFilterButton;

	private JButton addIntervalButton;

	private JButton removeIntervalButton;

	private MethodicsBaseAction removeIntervalAction;

	private MethodicsBaseAction addIntervalAction;

	@SuppressWarnings("unused")
	private IntervalRootNode intervalRootNode;

	/**
	 * Dialog listing all methodics; created on the first Ctrl+S in the tree and reused afterwards.
	 */
	private MethodicsDlg methodicsShell = null;

	private JButton dopInfoButton;

	private MethodicsBaseAction dopInfoAction;

	private MethodicsBaseAction delSourceAction;

	private JSplitPane splitPane;

	private SumPanel sumPanel;

	/**
	 * Last remembered height of the upper (summary or info) panel. openCalc stores it before
	 * collapsing the panel for a calculation and restores it for the other node types, falling
	 * back to 300 when it is below 5.
	 */
	private Integer dividerLocation;

	private JPanel nuInfoPanel;

	private JTextField nuNameField;

	private JTreeTable nuInfoTable;

	private JPanel methodicsPanel;

	/**
	 * Model of the nature-user info table; it shares the tree's root node.
	 */
	private NuInfoTreeTableModel nuInfoModel;

	private JPanel addPanel;

	private JMenuButton intervalButton;

	private JPopupMenu intervalListMenu;

	private JMenu intervalListItem;

	private ActionListener showIntervalAction;

	/**
	 * Previous-interval menu item to its interval. The items' listeners look the interval up here
	 * by event source.
	 */
	private Map<JMenuItem, Interval> intervalMap;

	private MethodicsBaseAction currentYearFilterAction;

	private MethodicsBaseAction allCalcFilterAction;

	/**
	 * Interval node that keeps its source nodes in its own list rather than in the inherited
	 * children vector, so every tree accessor is overridden to read sourceList. The parent field
	 * is returned by getParent, and no shown code assigns it.
	 */
	public class IntervalNode extends ObjectNode {

		private static final long serialVersionUID = 1L;

		private List<SourceNode> sourceList = new ArrayList<SourceNode>();

		private DefaultMutableTreeNode parent;

		private Interval interval;

		public IntervalNode(Interval data) {
			interval = data;
		}

		@Override
		public String toString() {
			return interval.toString();
		}

		public String getName() {
			return toString();
		}

		@Override
		@SuppressWarnings("unchecked")
		public Enumeration<TreeNode> children() {
			// The list is copied into a Vector on each call because Vector supplies the
			// Enumeration the TreeNode contract requires.
			Vector<TreeNode> result = new Vector<TreeNode>();
			for (SourceNode source : sourceList) {
				result.add(source);
			}
			return result.elements();
		}

		@Override
		public boolean getAllowsChildren() {
			return true;
		}

		@Override
		public DefaultMutableTreeNode getChildAt(int childIndex) {
			return sourceList.get(childIndex);
		}

		@Override
		public int getChildCount() {
			return sourceList.size();
		}

		public List<SourceNode> getSourceNodes() {
			return sourceList;
		}

		@Override
		public int getIndex(TreeNode node) {
			return sourceList.indexOf(node);
		}

		@Override
		public DefaultMutableTreeNode getParent() {
			return parent;
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

		/**
		 * Only drops the node from sourceList; the removed node's own parent link is not changed
		 * here.
		 */
		@Override
		public void remove(MutableTreeNode node) {
			sourceList.remove(node);
		}

	}

	/**
	 * Root whose children are the values of intervalSources, in TreeMap key order. getChildAt
	 * copies the values to an array on every call, so each lookup costs time linear in the number
	 * of intervals.
	 */
	private class IntervalRootNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

		@Override
		public Enumeration<TreeNode> children() {
			return new Vector<TreeNode>(intervalSources.values()).elements();
		}

		@Override
		public boolean getAllowsChildren() {
			return true;
		}

		@Override
		public DefaultMutableTreeNode getChildAt(int childIndex) {
			return (DefaultMutableTreeNode) intervalSources.values().toArray()[childIndex];
		}

		@Override
		public int getChildCount() {
			return intervalSources.size();
		}

		@Override
		public int getIndex(TreeNode node) {
			// Linear scan using equals; -1 when the node is not a child.
			int i = 0;
			for (Object obj : intervalSources.values()) {
				if (obj.equals(node)) {
					return i;
				}
				i++;
			}
			return -1;

		}

		@Override
		public DefaultMutableTreeNode getParent() {
			return null;
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

	}

	/**
	 * Root whose children are the values of sourceNodes, in the order of that map's iteration.
	 * getChildAt returns null for an empty map instead of indexing into an empty array.
	 */
	private class RootNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

		@Override
		public Enumeration<TreeNode> children() {
			return new Vector<TreeNode>(sourceNodes.values()).elements();
		}

		@Override
		public boolean getAllowsChildren() {
			return true;
		}

		@Override
		public DefaultMutableTreeNode getChildAt(int childIndex) {
			if (sourceNodes == null || sourceNodes.size() == 0) {
				return null;
			}
			return (DefaultMutableTreeNode) sourceNodes.values().toArray()[childIndex];
		}

		@Override
		public int getChildCount() {
			return sourceNodes.size();
		}

		@Override
		public int getIndex(TreeNode node) {
			int i = 0;
			for (Object obj : sourceNodes.values()) {
				if (obj.equals(node)) {
					return i;
				}
				i++;
			}
			return -1;

		}

		@Override
		public DefaultMutableTreeNode getParent() {
			return null;
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

	}

	/**
	 * Builds the empty maps and the components only; it loads no nature user, DAO or nodes.
	 */
	public MethodicsHeaderPane() {
		super();

		initVars();
		initialize();
	}

	public MethodicsHeaderPane(MethodicsTaskView taskView) throws WeldalinException {
		super(taskView);

		nu = taskView.getTaskShell().getNatureUser();
		// если в параметрах вызова указан другой ПП, работаем с ним
		if (taskView.getCallParams() != null) {
			String callNuCode = taskView.getCallParams().getNuCode();
			// When the call parameters name another nature user, the pane switches nu and the
			// inherited natureUser to it and rebuilds params with the same region, year and period
			// but the new code. getTaskParams and params then point at that user in initSources
			// and the actions.
			if (callNuCode != null && !callNuCode.equals(getTaskParams().getNuCode())) {
				nu = taskView.getTaskShell().getNatureUserController().findINatureUser(callNuCode);

				natureUser = taskView.getTaskShell().getNatureUserController().findNatureUser(callNuCode);

				TaskParams newParams = new TaskParams(params.getRegionCodes(),
						params.isIncludeChildReg(), params.getYear(), params.getPeriod(),
						callNuCode);
				params = newParams;
			}
		}
		// The maps must exist before initHeaders and initSources fill them.
		initVars();
		dao = (IMethodicsDAO) taskView.getController();
		if (nu == null) {
			throw new WeldalinException("Не выбран природопользователь");
		}
		methodicsCode = taskView.getMethodicsCode();
		// Precision falls back from the methodics setting to the inventory setting and then to
		// -1; it is read here, as a window without the menu bar (a modal one) has no precision menu.
		precision = taskView.getTaskShell().getProperty("Inventory.precision", -1);
		precision = taskView.getTaskShell().getProperty("Methodics.precision", precision);
		// The formula size is read from the shell property, default 12, here for the same reason.
		formulaSize = taskView.getTaskShell().getProperty("Methodics.formulaSize", 12);

		// Order matters: initHeaders fills sources and sourceUnits, initSources builds the node
		// hierarchy and may replace the root, initialize builds the tree on that root and opens
		// its first child, and updateActions sets enablement for that selection.
		initHeaders();
		initSources();
		initialize();
		updateActions();
	}

	private void initVars() {
		// TreeMaps keep sources ordered by number.
		sourceNodes = new TreeMap<Integer, SourceNode>();
		intervalSources = new TreeMap<Integer, IntervalNode>();
		headerList = new ArrayList<IMethodicsHeader>();
		sources = new TreeMap<Integer, EmissionSource>();
		sourceUnits = new HashMap<Integer, Map<Long, EmissionUnit>>();
	}

	/**
	 * Контроллер, обслуживающий расчеты.
	 *
	 * @return dao конкретной методики
	 */
	public IMethodicsDAO getMethodicsDAO() {
		return dao;
	}

	/**
	 * Runs selectSourceNumber; any exception reaches the user only as its message text.
	 */
	private Action getAddSourceAction() {
		if (addSourceAction == null) {
			addSourceAction = new MethodicsBaseAction("add_source") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						selectSourceNumber();
					} catch (Exception e1) {
						showError(e1.getMessage());
					}
				}
			};
		}
		return addSourceAction;
	}

	private Action getDelSourceAction() {
		if (delSourceAction == null) {
			delSourceAction = new MethodicsBaseAction("delsource") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// The source is found by climbing from a selected calculation to its unit and
					// then to its source. The parent of the anchor path is taken before anything
					// is removed, so that selection can move there afterwards.
					Object o = getMethodicsTree().getLastSelectedPathComponent();
					TreePath pPath = getMethodicsTree().getAnchorSelectionPath().getParentPath();
					if (o instanceof CalcNode) {
						o = ((CalcNode) o).getParent();
					}
					if (o instanceof UnitNode) {
						o = ((UnitNode) o).getParent();
					}
					if (o instanceof SourceNode) {
						SourceNode node = (SourceNode) o;
						if (JOptionPane.showConfirmDialog(
								MethodicsHeaderPane.this,
								"Удалить запись о источнике выбросов " + node.getNumber()
										+ " " + node.getName() + " со всеми выполненными расчетами?",
								"Удаление ИЗАВ",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							try {
								// dropNodes deletes the database headers first. Only if every
								// delete succeeds is the node taken out of the map and the tree;
								// on a DaoException the node stays, holding the headers that were
								// not deleted.
								dropNodes(node);
								sourceNodes.remove(node.getNumber());
								((DefaultTreeModel) getMethodicsTree().getModel()).removeNodeFromParent(node);
								((DefaultTreeModel) getMethodicsTree().getModel()).reload(getRootNode());
								getMethodicsTree().setSelectionPath(pPath);
								// Refreshes the right side for whatever the parent path now
								// selects.
								openCalc(null);
							} catch (DaoException e1) {
								showError(e1);
							}
						}
					}
				}

			};
		}
		return delSourceAction;
	}

	/**
	 * Deletes each calculation header of the node (of a source, its units' ones first) from the
	 * database and from the node's list, always taking element 0. If a delete fails, the headers
	 * already removed stay removed and the rest are kept.
	 */
	private void dropNodes(ObjectNode node) throws DaoException {
		if (node instanceof SourceNode) {
			((SourceNode) node).getUnitList().clear();
			for (UnitNode unit : ((SourceNode) node).getUnitNodes().values()) {
				dropNodes(unit);
			}
		}
		// Taking element 0 each time avoids changing the list while iterating over it; a failed
		// delete throws out of the loop and leaves the remaining headers in place.
		for (; node.headers.size() > 0; ) {
			CalcNode calc = node.headers.get(0);
			dao.deleteMethodics(calc.header.getID());
			node.headers.remove(0);
		}

	}

	/**
	 * Button that opens the interval menu.
	 */
	private JMenuButton getIntervalButton() {
		if (intervalButton == null) {
			intervalButton = new JMenuButton("Период", new ImageIcon(
					getClass().getResource(PERIOD_ICON)));
			intervalButton.setHorizontalTextPosition(JButton.CENTER);
			intervalButton.setVerticalTextPosition(JButton.BOTTOM);
			intervalButton.setMenu(getIntervalMenu());
			intervalButton.setMenuZone(1.0f);
		}
		return intervalButton;
	}

	/**
	 * Menu order: all calculations, current year, choose a period, then the submenu of previously
	 * used intervals.
	 */
	private JPopupMenu getIntervalMenu() {
		if (intervalListMenu == null) {
			intervalListMenu = new JPopupMenu();
			intervalListMenu.add(getAllCalcAction());
			intervalListMenu.add(getCurrentYearFilterAction());
			intervalListMenu.add(getIntervalFilterAction());
			intervalListMenu.add(getIntervalListItem());
		}
		return intervalListMenu;
	}

	/**
	 * Submenu that changeInterval extends with one item for each new interval used.
	 */
	private JMenu getIntervalListItem() {
		if (intervalListItem == null) {
			intervalListItem = new JMenu("Предыдущие интервалы");
			intervalListItem.setHorizontalTextPosition(JButton.CENTER);
			intervalListItem.setVerticalTextPosition(JButton.BOTTOM);
		}

		return intervalListItem;
	}

	/**
	 * Clears the filter by passing null, which restores every node's full child list.
	 */
	private Action getAllCalcAction() {
		if (allCalcFilterAction == null) {
			allCalcFilterAction = new MethodicsBaseAction("interval_filter_all") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					changeInterval(null);
				}
			};
			allCalcFilterAction.setCaption("Все расчеты");
		}
		return allCalcFilterAction;
	}

	/**
	 * Filters by the interval that Interval.getYear returns; the caption calls it the current
	 * year.
	 */
	private Action getCurrentYearFilterAction() {
		if (currentYearFilterAction == null) {
			currentYearFilterAction = new MethodicsBaseAction("interval_filter_year") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					Interval interval = Interval.getYear();
					changeInterval(interval);
				}
			};
			currentYearFilterAction.setCaption("Текущий год");
		}
		return currentYearFilterAction;
	}

	/**
	 * A non-null interval not yet in the submenu gets a menu item that re-applies it later;
	 * contains relies on Interval.equals, so picking an equal period twice adds one item. The new
	 * filter is then stored and the model reloaded, so each node re-filters on its next child
	 * access. Finally the root's first child, which is the first visible row because the root is
	 * hidden, is selected and opened.
	 */
	private void changeInterval(Interval interval) {
		if (interval != null && !getPrevInervals().values().contains(interval)) {
			JMenuItem item = new JMenuItem(interval.toString());
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					changeInterval(getPrevInervals().get(event.getSource()));
				}
			});
			getIntervalListItem().add(item);
			getPrevInervals().put(item, interval);
		}
		checkInterval = interval;
		((DefaultTreeModel) getMethodicsTree().getModel()).reload();
		getMethodicsTree().revalidate();
		getMethodicsTree().repaint();
		getMethodicsTree().expandRow(0);
		if (getRootNode() != null && getRootNode().getChildCount() > 0) {
			Object node = ((DefaultTreeModel) getMethodicsTree().getModel()).getChild(getRootNode(), 0);
			if (node != null) {
				TreeNode[] nodes = ((DefaultTreeModel) getMethodicsTree().getModel()).getPathToRoot((TreeNode) node);
				TreePath path = new TreePath(nodes);
				getMethodicsTree().setSelectionPath(path);
				openCalc(null);
			}
		}
	}

	private Action getIntervalFilterAction() {
		if (intervalFilterAction == null) {
			intervalFilterAction = new MethodicsBaseAction("interval_filter") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// PeriodDlg returns null on cancel, and the filter is then left unchanged.
						Interval interval = PeriodDlg.selectPeriod(SwingUtilities.getWindowAncestor(getOwner()), null);
						if (interval != null) {
							changeInterval(interval);
						}
					} catch (Exception e1) {
						showError(e1.getMessage());
					}
				}
			};
		}
		return intervalFilterAction;
	}

	private JButton getRemoveIntervalButton() {
		if (removeIntervalButton == null) {
			removeIntervalButton = new JButton(getRemoveIntervalAction());
			removeIntervalButton.setHorizontalTextPosition(JButton.CENTER);
			removeIntervalButton.setVerticalTextPosition(JButton.BOTTOM);
			removeIntervalButton.setText("Добавить период");
			removeIntervalButton.setVisible(false);
		}
		return removeIntervalButton;
	}

	private Action getRemoveIntervalAction() {
		if (removeIntervalAction == null) {
			removeIntervalAction = new MethodicsBaseAction("remove_interval") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}

			};
		}
		return removeIntervalAction;
	}

	/**
	 * Created hidden; getToolBar does not add it.
	 */
	private JButton getAddIntervalButton() {
		if (addIntervalButton == null) {
			addIntervalButton = new JButton(getAddIntervalAction());
			addIntervalButton.setHorizontalTextPosition(JButton.CENTER);
			addIntervalButton.setVerticalTextPosition(JButton.BOTTOM);
			addIntervalButton.setText("Добавить период");
			addIntervalButton.setVisible(false);
		}
		return addIntervalButton;
	}

	private Action getAddIntervalAction() {
		if (addIntervalAction == null) {
			addIntervalAction = new MethodicsBaseAction("add_interval") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						Interval interval = PeriodDlg.selectPeriod(SwingUtilities.getWindowAncestor(getOwner()), null);
						if (interval != null) {
							changeInterval(interval);
						}
					} catch (Exception e1) {
						showError(e1.getMessage());
					}
				}

			};
		}
		return addIntervalAction;
	}

	private JButton getDopInfoButton() {
		if (dopInfoButton == null) {
			dopInfoButton = new JButton(getDopInfoAction());
			dopInfoButton.setHorizontalTextPosition(JButton.CENTER);
			dopInfoButton.setVerticalTextPosition(JButton.BOTTOM);
			dopInfoButton.setVisible(true);
		}
		return dopInfoButton;
	}

	/**
	 * Opens the inventory task InventoryTask0Single non-modally in select mode 0, passing the
	 * selected source's number as POS. A calculation or unit selection climbs to its source; any
	 * other selection makes the cast fail, and that exception's message is shown.
	 */
	private Action getDopInfoAction() {
		if (dopInfoAction == null) {
			dopInfoAction = new MethodicsBaseAction("dopinfo") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						TaskParamsExt taskParams = new TaskParamsExt(params.getRegionCode(), params.getYear(),
								params.getPeriod(), params.getNuCode());
						Map<String, String> paramMap = new HashMap<String, String>();
						Object sel = methodicsTree.getLastSelectedPathComponent();
						if (sel instanceof CalcNode) {
							sel = ((CalcNode) sel).getParent();
						}
						if (sel instanceof UnitNode) {
							sel = ((UnitNode) sel).getParent();
						}
						paramMap.put("POS", ((SourceNode) sel).getNumber() + "");
						taskParams.setExtData(paramMap);
						showKLTask(false, taskParams, "InventoryTask0Single", 0);
					} catch (Exception e1) {
						showError(e1.getMessage());
					}
				}
			};
		}
		return dopInfoAction;
	}

	/**
	 * The button's own action lists sources from the inventory, and its menu also offers adding a
	 * source by hand.
	 */
	private JMenuButton getFormListSourceButton() {
		if (formListButton == null) {
			formListButton = new JMenuButton(getFormListSourceAction());
			formListButton.setHorizontalTextPosition(JButton.CENTER);
			formListButton.setVerticalTextPosition(JButton.BOTTOM);
			formListButton.setText("Источники выбросов");
			formListButton.setMenu(getFormListMenu());
			formListButton.setMenuZone(1.0f);
		}
		return formListButton;
	}

	private JPopupMenu getFormListMenu() {
		if (formListMenu == null) {
			formListMenu = new JPopupMenu();
			formListMenu.add(getAddSourceAction());
			formListMenu.add(getFormListSourceAction());
		}
		return formListMenu;
	}

	private Action getFormListSourceAction() {
		if (formListSourceAction == null) {
			formListSourceAction = new MethodicsBaseAction("form_source_list") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						formSourceList();
					} catch (Exception e1) {
						showError(e1.getMessage());
					}
				}
			};
		}
		return formListSourceAction;
	}

	/**
	 * Marks the selected calculation, or otherwise the calculation that the visible summary panel
	 * belongs to, through changeSelectID. The tree is repainted so that NodeRenderer can show the
	 * marker icon on it.
	 */
	private Action getAddSelectAction() {
		if (addSelectAction == null) {
			addSelectAction = new MethodicsBaseAction("select_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						MethodicsTaskView pngTask = (MethodicsTaskView) getTaskView();
						Object sel = methodicsTree.getLastSelectedPathComponent();
						if (sel instanceof CalcNode) {
							pngTask.changeSelectID(((CalcNode) sel).header.getID());
						} else if (getSumPanel().isVisible()
								&& getSumPanel().getOwnerNode() instanceof CalcNode) {
							pngTask.changeSelectID(((CalcNode) getSumPanel().getOwnerNode()).header.getID());
						}
						methodicsTree.revalidate();
						methodicsTree.repaint();
					} catch (Exception e1) {
						showError(e1.getMessage());
					}
				}
			};
			addSelectAction.putValue(Action.NAME, "Отметка");
		}
		return addSelectAction;
	}

	private Action getAddHeaderAction() {
		if (addHeaderAction == null) {
			addHeaderAction = new MethodicsBaseAction("add_header") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Climbs from a calculation to its unit and source. emissionID stays 0 unless
					// a unit is on the path, and 0 means the new calculation is not tied to
					// equipment.
					Object o = getMethodicsTree().getLastSelectedPathComponent();
					UnitNode uNode = null;
					long emissionID = 0l;
					if (o instanceof CalcNode) {
						o = ((CalcNode) o).getParent();
					}
					if (o instanceof UnitNode) {
						emissionID = ((UnitNode) o).getId();
						o = ((UnitNode) o).getParent();
					}
					if (o instanceof SourceNode) {
						SourceNode source = (SourceNode) o;
						IMethodicsHeader header;
						try {
							// The header is created, but it is inserted only if the dialog is
							// confirmed. The dialog values are then copied in and written by a
							// second update, so when that update fails the inserted header keeps
							// its initial values and the node is still added.
							header = dao.createMethodicsHeader(nu.getId(), source.getNumber(), source
									.getName());
							EditCalcDlg dlg = new EditCalcDlg(getOwner(),
									header, getInventoryController(), 0, emissionID);
							if (dlg.isOk()) {
								dao.insertMethodicsHeader(header);
								header.setCalcNumber(dlg.getCalcNumber());
								header.setName(dlg.getCalcName());
								header.setDescr(dlg.getCalcDescr());
								header.setEmissionId(dlg.getEmissionId());
								header.setInterval(dlg.getInterval());
								try {
									dao.updateHeader(header);
								} catch (DaoException e1) {
									showError(e1);
								}
								// The dialog may name a different unit. The unit node is looked up
								// by id first, then among all of the nature user's inventory units
								// for this source; if both fail, the calculation goes directly
								// under the source.
								if (header.getEmissionId() > 0) {
									for (UnitNode item : source.getUnitNodes().values()) {
										if (item.getId() == header.getEmissionId()) {
											uNode = item;
											break;
										}
									}
									if (uNode == null) {
										EmissionUnit eu = null;
										for (EmissionUnit unit : getInventoryController()
												.getEmissionUnitsList(0, -1,
														nu.getId(), source.getNumber())) {
											if (unit.getId() == (header.getEmissionId())) {
												eu = unit;
												break;
											}
										}
										if (eu != null) {
											uNode = new UnitNode(eu);
											source.add(uNode);
											source.getUnitNodes().put(eu.getId(), uNode);
										}
									}
								}
								CalcNode calc;
								if (uNode == null) {
									calc = new CalcNode(source, header);
									source.headers.add(calc);
									source.add(calc);
									// Re-putting the source under its number keeps the map in step
									// when the source node was not yet registered.
									sourceNodes.put(source.getNumber(), source);
								} else {
									calc = new CalcNode(uNode, header);
									uNode.headers.add(calc);
									uNode.add(calc);
									((DefaultTreeModel) getMethodicsTree().getModel()).reload(uNode);
								}
								((DefaultTreeModel) getMethodicsTree().getModel()).reload(source);
								// Selects the new calculation and opens it in the work pane.
								TreeNode[] nodes = ((DefaultTreeModel) getMethodicsTree().getModel()).getPathToRoot(calc);
								TreePath path = new TreePath(nodes);
								getMethodicsTree().setSelectionPath(path);
								openCalc(null);
							}
						} catch (DaoException e1) {
							showError(e1);
						}
						return;
					}
				}
			};
		}
		return addHeaderAction;
	}

	private Action getDelHeaderAction() {
		if (delHeaderAction == null) {
			delHeaderAction = new MethodicsBaseAction("del_header") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					Object o = getMethodicsTree().getLastSelectedPathComponent();
					// The parent of the anchor path is taken before removal, so that selection can
					// fall back to the former parent.
					TreePath pPath = getMethodicsTree().getAnchorSelectionPath().getParentPath();
					if (o instanceof CalcNode) {
						CalcNode calc = (CalcNode) o;
						if (JOptionPane.showConfirmDialog(MethodicsHeaderPane.this, "Удалить расчет "
										+ calc.header.getName() + "?",
								"Удаление расчета", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							try {
								Object p = calc.getParent();
								if (p instanceof ObjectNode) {
									ObjectNode parent = (ObjectNode) p;
									// The database delete comes first; on a DaoException neither
									// the header list nor the tree is touched.
									dao.deleteMethodics(calc.header.getID());
									parent.headers.remove(calc);
									((DefaultTreeModel) getMethodicsTree().getModel()).removeNodeFromParent(calc);
									((DefaultTreeModel) getMethodicsTree().getModel()).reload(parent);
									getMethodicsTree().setSelectionPath(pPath);
									openCalc(null);
								}
							} catch (DaoException e1) {
								showError(e1);
							}
						}
					}
				}
			};
		}
		return delHeaderAction;

	}

	private Action getPropertiesAction() {
		if (propertiesAction == null) {
			propertiesAction = new MethodicsBaseAction("property") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// A source is edited only while the add-source action is enabled. setNumber
					// and then setName each rewrite every header under the source, including those
					// under its units.
					Object o = getMethodicsTree().getLastSelectedPathComponent();
					if (o instanceof SourceNode) {
						if (getAddSourceAction().isEnabled()) {
							SourceNode source = (SourceNode) o;
							EditSourceDlg dlg = new EditSourceDlg(getOwner(),
									source);
							if (dlg.isOk()) {
								try {
									source.setNumber(dlg.getSourceNumber());
									source.setName(dlg.getSourceName());
									((DefaultTreeModel) getMethodicsTree().getModel()).reload(source);
								} catch (DaoException e1) {
									showError(e1);
								}
							}
						}
					} else if (o instanceof CalcNode) {
						CalcNode calc = (CalcNode) o;
						// After the header is updated, the panel at index 0 of the work pane
						// refreshes its title when it is a MethodicsTaskPanel.
						EditCalcDlg dlg = new EditCalcDlg(getOwner(), calc.header, getInventoryController(), 0);
						if (dlg.isOk()) {
							calc.header.setCalcNumber(dlg.getCalcNumber());
							calc.header.setName(dlg.getCalcName());
							calc.header.setDescr(dlg.getCalcDescr());
							calc.header.setEmissionId(dlg.getEmissionId());
							calc.header.setInterval(dlg.getInterval());
							try {
								dao.updateHeader(calc.header);
							} catch (DaoException e1) {
								showError(e1);
							}
							TaskPanel taskPanel = (TaskPanel) (getMethodicsPane().getComponent(0));
							if (taskPanel instanceof MethodicsTaskPanel) {
								try {
									((MethodicsTaskPanel) taskPanel).updateInfoTitle();
								} catch (DaoException e1) {
									e1.printStackTrace();
								}
							}
							getMethodicsTree().repaint();
						}
					}
				}
			};
		}
		return propertiesAction;
	}

	private Action getOpenCalcAction() {
		if (openCalcAction == null) {
			openCalcAction = new MethodicsBaseAction("open_calc") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					openCalc(null);
				}
			};
		}
		return openCalcAction;
	}

	/**
	 * Sends the numbers of the sources already in the tree, for example 3, 7 and 12 as FILTER
	 * "!3;7;12", so that the modal inventory task in select mode 17 leaves them out; with no
	 * sources the value is just "!". Sources that come back get new nodes under the own nature
	 * user, or under the root when that is missing. Sources already present only have their name
	 * refreshed, which rewrites their headers.
	 */
	private void formSourceList() {
		List<EmissionSource> sourceList = null;
		List<EmissionUnit> unitList = null;
		TaskParamsExt taskParams = new TaskParamsExt(params.getRegionCode(), params.getYear(),
				params.getPeriod(), params.getNuCode());
		Map<String, String> paramMap = new HashMap<String, String>();
		String filter = "";
		// The order of the numbers follows the iteration order of the current sourceNodes map.
		for (Integer node : sourceNodes.keySet()) {
			filter += (!filter.equals("") ? ";" : "") + node.toString();
		}
		// исключаем уже добавленные источники
		paramMap.put("FILTER", "!" + filter);
		paramMap.put("FILTEROBJ", "EMISSIONSOURCE");
		taskParams.setExtData(paramMap);
		try {
			List<Object> result = showKLTask(true, taskParams, "InventoryTask0Single", 17);
			sourceList = new ArrayList<EmissionSource>();
			unitList = new ArrayList<EmissionUnit>();
			if (result != null) {
				for (Object item : result) {
					if (item instanceof EmissionSource) {
						sourceList.add((EmissionSource) item);
					}
					if (item instanceof EmissionUnit) {
						unitList.add((EmissionUnit) item);
					}
				}
			}
		} catch (ServiceLocatorException | WeldalinException e) {
			e.printStackTrace();
		}
		SourceNode source = null;
		if (sourceList != null && sourceList.size() > 0) {
			for (EmissionSource es : sourceList) {
				source = sourceNodes.get(es.getNumber());
				if (source == null) {
					source = new SourceNode(es);
					sourceNodes.put(source.getNumber(), source);
					(ownNuNode != null ? ownNuNode : getRootNode()).add(source);
				} else {
					// вдруг могло измениться название
					if (!source.getName().equals(es.getName())) {
						try {
							source.setName(es.getName());
						} catch (DaoException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The row used is the last processed source's index among the root's children; that
			// row is expanded and the next row is selected.
			if (source != null) {
				((DefaultTreeModel) getMethodicsTree().getModel()).reload(getRootNode());
				int row = getRootNode().getIndex(source);
				getMethodicsTree().expandRow(row);
				getMethodicsTree().setSelectionRow(row + 1);
			}
		}
		getMethodicsTree().revalidate();
		getMethodicsTree().repaint();
		getMethodicsTree().updateUI();
	}

	/**
	 * Отобразить задачу-классификатор и получить выбранное в ней.
	 *
	 * @param modal Показать модально
	 * @param taskParams Параметры задачи
	 * @param task Имя задачи
	 * @param selectMode Режим выбора {@link ISelected}
	 * @return Список выбранного
	 * @throws ServiceLocatorException Ошибка обработки
	 */
	public List<Object> showKLTask(boolean modal, TaskParams taskParams, String task, int selectMode) throws ServiceLocatorException, WeldalinException {
		// The service found by name must implement ISelected to take a SelectData carrying the
		// select mode. A modal view blocks until closed, so data.isOk reflects the user's choice;
		// a non-modal view is added and its result is read as soon as addView returns. A missing
		// service or view shows an error and returns null, and a cancelled selection also returns
		// null.
		TaskController controller = (TaskController) ServiceLocatorFactory.getLocator().getService(task);
		if (controller != null && controller instanceof ISelected) {
			SelectData data = new SelectData();
			data.setSelectMode(selectMode);
			((ISelected) controller).setSelectData(data);
			TaskView tv = AbstractTaskView.getTaskView(controller);
			if (tv != null) {
				tv.setTaskShell(getTaskView().getTaskShell());
				tv.setTaskParams(taskParams);
				if (modal) {
					getTaskView().getTaskShell().viewAsModal(getTaskView().getTaskShell().getWindow(), tv);
				} else {
					getTaskView().getTaskShell().addView(tv);
				}
				if (data.isOk()) {
					return data.getResultList();
				} else {
					return null;
				}
			}
		}
		getTaskView().getTaskShell().showError("Классификатор не найдена");
		return null;
	}

	/**
	 * Список источников выбросов из текущей инвентаризации
	 *
	 * @param onlyPng только источники с парниковыми газами
	 * @return выбранные источники или null
	 */
	protected List<EmissionSource> selectSources(boolean onlyPng) {
		List<EmissionSource> sources = null;
		TaskParams tp = params;
		try {
			// Reads the inventory for the task's nature user and region; no inventory, or one
			// without sources, shows a message and returns null.
			Inventory inv = getInventoryController().getInventory(0, -1, tp.getNuCode(), tp.getRegionCode());
			if (inv == null) {
				JOptionPane.showMessageDialog(this,
						"Для данного предприятия нет проектной инвентаризации");
				return null;
			}
			if (inv.getSources().size() == 0) {
				JOptionPane.showMessageDialog(this,
						"В проектной инвентаризации нет ни одного источника выброса");
				return null;
			}

			// In greenhouse-gas mode it keeps the sources that have a pollutant code equal to a
			// code from PG_ZV.getPngList, and an empty result shows its own message.
			if (onlyPng) {
				sources = new ArrayList<EmissionSource>();
				for (EmissionSource item : inv.getSources()) {
					for (PG_ZV png : PG_ZV.getPngList()) {
						for (PollutantES poll : item.getPollutants()) {
							if (poll.getCode() == png.getCode()) {
								sources.add(item);
								break;
							}
						}
					}
				}
				if (sources.size() == 0) {
					JOptionPane
							.showMessageDialog(
									this,
									"В проектной инвентаризации нет ни одного источника выброса с парниковыми газами");
					return null;
				}
			} else {
				sources = inv.getSources();
			}
			// With onlyPng the dialog's filter accepts every source; otherwise it accepts flare
			// kinds and kinds with ordinal 1 or 6. A window that is not a Frame gets the dialog
			// without this override.
			boolean noCheck = onlyPng;
			if (sources != null && sources.size() > 0) {
				Window w = SwingUtilities.getWindowAncestor(this);
				SelectSourcesDlg dlg;
				if (w instanceof Frame) {
					dlg = new SelectSourcesDlg((Frame) w, sources) {
						private static final long serialVersionUID = 1L;

						public boolean checkFilter(Object value) {
							EmissionSource es = (EmissionSource) value;
							if (es.getKind().isFlare()
									|| es.getKind().ordinal() == 1
									|| es.getKind().ordinal() == 6 || noCheck) {
								return true;
							} else {
								return false;
							}
						}
					};
				} else {
					dlg = new SelectSourcesDlg((Dialog) w, sources);
				}
				dlg.setVisible(true);
				// Returns whatever the dialog reports as selected once setVisible returns.
				return dlg.getSelectedList();
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only for a calculation node whose header ID is in the task view's selected ID list;
	 * indexOf compares the Long IDs with equals.
	 */
	public boolean isSelected(Object obj) {
		if (obj instanceof CalcNode) {
			CalcNode calc = (CalcNode) obj;
			MethodicsTaskView pngTask = (MethodicsTaskView) getTaskView();
			boolean used = pngTask.getSelectIDList().indexOf(calc.header.getID()) >= 0;
			if (used) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the tree has no sources; selectSourceNumber adds 1 to it as a fallback
	 * number.
	 */
	protected int getMaxSourceNumber() {
		int result = 0;
		for (Integer number : sourceNodes.keySet()) {
			result = Math.max(number, result);
		}
		return result;
	}

	protected JButton getQualifiersButton() {
		if (qualifiersButton == null) {
			qualifiersButton = new JButton();
			qualifiersButton.setToolTipText("Справочники");
			qualifiersButton.setText("Справочники");
			qualifiersButton.setHorizontalTextPosition(JButton.CENTER);
			qualifiersButton.setVerticalTextPosition(JButton.BOTTOM);
			qualifiersButton.setIcon(MethodicsTaskView.getMenuReferenceIcon());
			qualifiersButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showQualifiersMenu();
				}
			});
		}
		return qualifiersButton;
	}

	/**
	 * Shows the task view's qualifiers popup just below the button.
	 */
	protected void showQualifiersMenu() {
		((MethodicsTaskView) getTaskView()).getQualifiersMenu().show(qualifiersButton, 0, qualifiersButton.getHeight());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initHeaders() {
		// For each header the source is taken from the cache, then from the inventory list by
		// number, and otherwise built from the header's own number and name; the result is cached
		// under that number. A header tied to a unit also fetches the unit, which is stored once
		// per id under its source number. A DaoException is printed and ends the loop, leaving the
		// maps partly filled.
		sources.clear();
		String nuCode = nu.getId();
		try {
			headerList = dao.getHeadersList(nu.getId());
			List<EmissionSource> esSources = getInventoryController()
					.getEmissionSourcesDAO().getList(0, nuCode);

			for (IMethodicsHeader header : headerList) {
				Object source = sources.get(header.getSourceNumber());
				if (source == null) {
					for (EmissionSource esItem : esSources) {
						if (esItem.getNumber() == header.getSourceNumber()) {
							source = esItem;
							break;
						}
					}
				}
				if (source == null) {
					source = new EmissionSourceDetails(header.getSourceNumber(), header.getSourceName());
				}
				((Map) sources).put(header.getSourceNumber(), source);
				if (header.getEmissionId() != 0) {
					EmissionUnit eu = getInventoryController().getEmissionSourcesDAO()
							.getEmissionUnitController().getEmissionUnit(nuCode, 0,
									header.getEmissionId(), false);
					Map<Long, EmissionUnit> euMap = sourceUnits.get(((EmissionSource) source).getNumber());
					if (euMap == null) {
						euMap = new HashMap<Long, EmissionUnit>();
						sourceUnits.put(((EmissionSource) source).getNumber(), euMap);
					}
					if (eu != null && !euMap.containsKey(eu.getId())) {
						euMap.put(eu.getId(), eu);
					}
				}
			}
			return;
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	private void initSources() {
		try {
			// Loads the nature-user hierarchy for the task's user and region, with the true flag,
			// and makes one NuNode per user. The loop variables named nu shadow the field, so
			// outside the loops nu is the pane's own user.
			List<INatureUser> nuList = ((NatureUserControllerBean) getTaskView().getTaskShell()
					.getNatureUserController()).getTreeNatureUserList(
					getTaskParams().getNuCode(), getTaskParams().getRegionCode(), true);
			Map<String, NuNode> nodeMap = new HashMap<String, MethodicsHeaderPane.NuNode>();
			for (INatureUser nu : nuList) {
				NuNode node2 = new NuNode(nu);
				nodeMap.put(nu.getId(), node2);
			}
			// With several users, a user that has an owner and is not the task's own user hangs
			// under its owner's node, and is left out when the owner is not in the list; every
			// other user goes under the root. With exactly one user, that user's node becomes the
			// hidden root. An empty list adds nothing, so ownNuNode stays null and sourceNodes
			// keeps the map from initVars.
			if (nuList.size() != 1) {
				for (INatureUser nu : nuList) {
					NuNode node2 = nodeMap.get(nu.getId());
					String ownerId = nu.getOwnerId();
					if (ownerId != null && !nu.getId().equals(getTaskParams().getNuCode())) {
						NuNode parent = nodeMap.get(ownerId);
						if (parent != null) {
							parent.add(node2);
						}
					} else {
						getRootNode().add(node2);
					}
				}
			} else {
				rootNode = nodeMap.get(nu.getId());
			}
			ownNuNode = nodeMap.get(nu.getId());
			if (ownNuNode != null) {
				sourceNodes = ownNuNode.getSourcesNodes();
			}

			// The counters feed the info table, where column c shows counters[c-1]: 0 and 1 come
			// from the inventory source counts, 2 is the header count, 3 counts headers inside the
			// task year, and 4 counts the report's greenhouse-gas calculations with this methodics
			// code.
			for (NuNode nuNode : nodeMap.values()) {
				try {
					INatureUser nu = nuNode.getNatureUser();
					int[] counts = getInventoryController().getEmissionSourceCount(nu.getId(), 0);
					nuNode.getCounters()[0] = counts[0];
					nuNode.getCounters()[1] = counts[1];
					List<IMethodicsHeader> headerList = dao.getHeadersList(nu.getId());
					nuNode.getCounters()[2] = headerList.size();
					nuNode.getCounters()[3] = 0;
					nuNode.getCounters()[4] = 0;
					// Counts a header only if its interval begins no earlier than the task year
					// and ends no later than it. For task year Y, a header from Y-1 to Y fails the
					// begin test, while one inside Y passes when its begin precedes its end.
					for (IMethodicsHeader header : headerList) {
						if (header.getInterval().getBegin().get(Calendar.YEAR) >= params
								.getYear()
								&& header.getInterval().getEnd().get(Calendar.YEAR) <= params
										.getYear()) {
							nuNode.getCounters()[3]++;
						}
					}
					// Only a greenhouse-gas methodics (an AbstractPNGMethodicsTask) has calculations
					// chosen for the report: its task controller is registered with the
					// greenhouse-gas calculation before loading.
					if (getTaskView().getTaskController() instanceof AbstractPNGMethodicsTask) {
					HotbedGasCalcControllerDAO controllerDAO = new HotbedGasCalcControllerDAO();
					HotbedGasCalc calc = new HotbedGasCalc(nu.getId(), params.getYear(),
							params.getRegionCode());
					Integer metNum = dao.getCodeMethodics();
					calc.getMetMap().put(metNum,
							(AbstractPNGMethodicsTask) getTaskView().getTaskController());
					controllerDAO.loadHotbedGasCalc(calc);
					for (PNGCalc met : calc.getPNGCalcList()) {
						if (met.getMetInd() == dao.getCodeMethodics()) {
							nuNode.getCounters()[4]++;
						}
					}
					}
					Map<Integer, EmissionSource> sourceMap = new HashMap<Integer, EmissionSource>();
					// Each header is placed under its source node, which is created when missing
					// from the inventory source or, if there is none, from the header's number and
					// name. The source's inventory units are loaded once, when its unit cache is
					// empty.
					for (IMethodicsHeader header : dao.getHeadersList(nu.getId())) {
						SourceNode source = nuNode.getSourcesNodes().get(header.getSourceNumber());
						if (source == null) {
							EmissionSource es = getInventoryController().getEmissionSourcesDAO()
									.getEmissionSource(0, header.getNatureUserId(), header.getSourceNumber());
							if (es != null) {
								source = new SourceNode(es);
							} else {
								source = new SourceNode(header.getSourceNumber(), header.getSourceName());
							}
							nuNode.getSourcesNodes().put(source.number, source);
							nuNode.add(source);
						}
						if (source.getUnitList().size() == 0) {
							for (EmissionUnit unit : getInventoryController().getEmissionUnitsList(0, -1, header.getNatureUserId(), header.getSourceNumber())) {
								source.getUnitList().put(unit.getId(), unit);
							}
						}
						// есть Источник выбросов и Оборудование
						if (source.getNumber() == header.getSourceNumber()) {
							CalcNode newNode = null;
							// A header with a unit id goes under that unit's node, which is
							// created on first use from the cached inventory unit. If that id is
							// not among the inventory units, the unit is null and the UnitNode
							// constructor gives the node id -1, though it is still keyed by the
							// header's id.
							if (header.getEmissionId() > 0) {
								UnitNode node2 = source.getUnitNodes().get(header.getEmissionId());
								if (node2 == null) {
									EmissionUnit eu = source.unitList.get(header.getEmissionId());
									node2 = new UnitNode(eu);
									source.getUnitNodes().put(header.getEmissionId(), node2);
									source.add(node2);
								}
								newNode = new CalcNode(node2, header);
								node2.add(newNode);
								node2.headers.add(newNode);
							} else {
								newNode = new CalcNode(source, header);
								source.add(newNode);
								source.headers.add(newNode);
							}
						}
					}
				} catch (DaoException e) {
					showError(e);
				}
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Compares the begin and end dates by year, month and day, ignoring the time of day. The outer
	 * interval must begin no later and end no earlier than the inner one. For example, an outer
	 * 2020-03-10 with an inner 2021-01-05 passes on begin, because the dates are ordered.
	 */
	private boolean compareInterval(Interval outer, Interval inner) {

		// Each date becomes year*10000 + month*100 + day. Calendar months run 0 to 11 and days
		// stay below 100, so the key orders like the date; for example, Calendar month index 2,
		// day 10 adds 210 to the year part.
		int outerBegin = outer.getBegin().get(Calendar.YEAR) * 10000
				+ outer.getBegin().get(Calendar.MONTH) * 100 + outer.getBegin().get(Calendar.DAY_OF_MONTH);
		int innerBegin = inner.getBegin().get(Calendar.YEAR) * 10000
				+ inner.getBegin().get(Calendar.MONTH) * 100 + inner.getBegin().get(Calendar.DAY_OF_MONTH);
		int outerEnd = outer.getEnd().get(Calendar.YEAR) * 10000
				+ outer.getEnd().get(Calendar.MONTH) * 100 + outer.getEnd().get(Calendar.DAY_OF_MONTH);
		int innerEnd = inner.getEnd().get(Calendar.YEAR) * 10000
				+ inner.getEnd().get(Calendar.MONTH) * 100 + inner.getEnd().get(Calendar.DAY_OF_MONTH);
		if (outerBegin <= innerBegin && outerEnd >= innerEnd) {
			return true;
		}
		return false;
	}

	/**
	 * Created on first use, so changeInterval can be called before any menu item exists.
	 */
	private Map<JMenuItem, Interval> getPrevInervals() {
		if (intervalMap == null) {
			intervalMap = new HashMap<JMenuItem, Interval>();
		}
		return intervalMap;
	}

	private void initIntervalSources() {
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The formula thread starts before the first child is opened, so that first openCalc may
		// wait for the thread to finish.
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		initFormulaThread();
		if (getRootNode() != null && getRootNode().getChildCount() > 0) {
			Object node = ((DefaultTreeModel) getMethodicsTree().getModel()).getChild(getRootNode(), 0);
			if (node != null) {
				TreeNode[] nodes = ((DefaultTreeModel) getMethodicsTree().getModel()).getPathToRoot((TreeNode) node);
				TreePath path = new TreePath(nodes);
				getMethodicsTree().setSelectionPath(path);
				openCalc(null);
			}
		}
	}

	/**
	 * Инициализация JFormulaLabel в фоновом потоке; показ расчета ждет ее окончания.
	 */
	private void initFormulaThread() {
		// Builds a throwaway JFormulaLabel off the event thread; openCalc joins this thread while
		// formulaLabelInit is still false.
		formulaLoadThread = new Thread() {
			@Override
			public void run() {
				new JFormulaLabel("init", 15);
				formulaLabelInit = true;
			}
		};
		formulaLoadThread.start();
	}

	@Override
	public void saveProperties() {
		// Reads centerPanel directly, so it expects initialize to have built the panel.
		getTaskView().getTaskShell().setProperty(METHODICS_HEADER_SIZE, centerPanel.getDividerLocation());
		getTaskView().getTaskShell().setProperty(SPLIT_PANEL_DIVIDER, getSplitPane().getDividerLocation());
		super.saveProperties();
	}

	/**
	 * This method initializes centerPanel
	 *
	 * @return java.awt.Component
	 */
	private Component getCenterPanel() {
		// Tree on the left and the vertical split on the right; the divider position is read from
		// the shell property.
		if (centerPanel == null) {
			centerPanel = new JSplitPane();
			centerPanel.setDividerSize(4);
			centerPanel.setLeftComponent(getJScrollPane());
			centerPanel.setRightComponent(getSplitPane());
			centerPanel.setDividerLocation(getTaskView().getTaskShell().getProperty(
					METHODICS_HEADER_SIZE, 200));
		}
		return centerPanel;
	}

	/**
	 * This method initializes splitPane
	 *
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane() {
		// The saved height goes into dividerLocation, with a stored 0 treated as 300, but the
		// split itself starts at 0, so the upper panel stays hidden until openCalc shows a summary
		// or info panel.
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setTopComponent(getAddPanel());
			splitPane.setBottomComponent(getMethodicsPane());
			dividerLocation = getTaskView().getTaskShell()
					.getProperty(SPLIT_PANEL_DIVIDER, 300);
			if (dividerLocation == 0) {
				dividerLocation = 300;
			}
			splitPane.setDividerLocation(0);
		}
		return splitPane;
	}

	private JPanel getAddPanel() {
		if (addPanel == null) {
			addPanel = new JPanel(new BorderLayout());
		}
		return addPanel;
	}

	/**
	 * The first call decides the start node; openCalc sets sumPanel to null before calling
	 * getSumPanel(node) so that a new panel is built for a new node.
	 */
	private SumPanel getSumPanel() {
		if (sumPanel == null) {
			sumPanel = new SumPanel(getTaskView(), getRootNode());
		}
		return sumPanel;
	}

	private SumPanel getSumPanel(TreeNode node) {
		if (sumPanel == null) {
			sumPanel = new SumPanel(getTaskView(), node);
		}
		return sumPanel;
	}

	private JPanel getMethodicsPane() {
		if (methodicsPanel == null) {
			methodicsPanel = new JPanel(new BorderLayout());
		}
		return methodicsPanel;
	}

	@Override
	public boolean canClose() {
		// The active calculation can veto closing. Otherwise its view is removed from the task
		// view and closingCalc runs, which asks the panel's canClose once more.
		if (activeCalc != null) {
			if (activeCalc instanceof TaskPanel) {
				if (!activeCalc.canClose()) {
					return false;
				}
				TaskView tv = activeCalc.getTaskView();
				if (tv instanceof CalcTaskView) {
					((MethodicsTaskView) getTaskView()).removeCalc((CalcTaskView) tv);
				}
			}
			closingCalc();
		}
		return true;
	}

	private void closeCalc(TaskPanel calc) {
		if (calc != null) {
			// есть несохраненные изменения - предлагаем сохранить
			if (calc.isDirty()) {
				if (JOptionPane.showConfirmDialog(this, "Сохранить изменения в расчете?",
						"Сохранение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					calc.save();
				} else {
					if (calc instanceof PngTaskPanel) {
						((PngTaskPanel) calc).reset();
					}
				}
			}
			if (calc instanceof TaskPanel) {
				TaskView tv = calc.getTaskView();
				if (tv instanceof CalcTaskView) {
					((MethodicsTaskView) getTaskView()).removeCalc((CalcTaskView) tv);
				}
			}
			getMethodicsPane().removeAll();
			getMethodicsPane().revalidate();
			getMethodicsPane().repaint();
		}
	}

	/**
	 * Закрывает текущий расчет и помещает панель представления на рабочую панель.
	 *
	 * @param view представление расчета
	 * @return 1 при успехе, -1 если у представления нет панели
	 */
	public int addToWorkPane(TaskView view) {
		// The previous calculation is closed first, so a return of -1 (a view without a panel)
		// leaves the work pane empty and activeCalc null. Precision and formula size are pushed
		// into the view before its panel is shown.
		if (activeCalc != null) {
			closeCalc(activeCalc);
		}
		activeCalc = (TaskPanel) view.getPanel();
		if (activeCalc == null) {
			return -1;
		}
		if (view instanceof CalcTaskView) {
			((CalcTaskView) view).setPrecision(precision);
			((CalcTaskView) view).setFormulaSize(formulaSize);
		}
		getMethodicsPane().add(activeCalc, BorderLayout.CENTER);
		getMethodicsPane().revalidate();
		getMethodicsPane().repaint();
		return 1;
	}

	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getMethodicsTree());
		}
		return jScrollPane;
	}

	/**
	 * Создает иконку выбранного расчета.
	 *
	 * @return Иконка выделения
	 */
	protected Icon createIcon() {
		// Icon that NodeRenderer puts on calculations marked for selection.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/resources/select_item.gif"));
	}

	/**
	 * This method initializes jTree
	 *
	 * @return javax.swing.JTree
	 */
	private JTree getMethodicsTree() {
		if (methodicsTree == null) {
			// JTree(TreeNode) creates a DefaultTreeModel, which the casts to DefaultTreeModel
			// elsewhere rely on. The root is read at this point, so initSources must have run
			// first for its root replacement to take effect.
			methodicsTree = new JTree(getRootNode());
			methodicsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			methodicsTree.setDragEnabled(true);
			Icon selectIcon = createIcon();
			if (selectIcon != null) {
				methodicsTree.setCellRenderer(new NodeRenderer(selectIcon));
			}
			methodicsTree.setFont(getFont());
			methodicsTree.setRootVisible(false);
			methodicsTree.setShowsRootHandles(true);
			methodicsTree.expandRow(0);
			methodicsTree.setComponentPopupMenu(getJPopupMenu());
			methodicsTree.addMouseListener(new MouseAdapter() {
				@Override
				@SuppressWarnings("unused")
				public void mouseClicked(MouseEvent e) {
					// Any click re-opens the current selection, because openCalc(null) reads the
					// tree's last selected node.
					int clicks = e.getClickCount();
					openCalc(null);
				}

				@Override
				@SuppressWarnings("unused")
				public void mouseMoved(MouseEvent e) {
					int clicks = e.getButton();
				}
			});
			// Listen for when the selection changes.
			methodicsTree.addTreeSelectionListener(new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					updateActions();
				}
			});
			methodicsTree.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Ctrl+S opens the dialog listing all methodics.
					if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S) {
						showAllMethodics();
					}
				}

			});

		}
		return methodicsTree;
	}

	/**
	 * initSources may already have replaced the root with the single nature user's node before
	 * this first creates one.
	 */
	protected DefaultMutableTreeNode getRootNode() {
		if (rootNode == null) {
			rootNode = new NuRootNode();
		}
		return rootNode;
	}

	private DefaultMutableTreeNode getIntervalRootNode() {
		if (intervalRootNode == null) {
			intervalRootNode = new IntervalRootNode();
		}
		return intervalRootNode;
	}

	/**
	 * This method initializes topPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		// createInfoPanel(2) comes from TaskPanel.
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(2), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Plain root used when the hierarchy has several nature users or none.
	 */
	private class NuRootNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

	}

	/**
	 * Vector whose iterator re-implements fail-fast iteration directly over elementData and
	 * elementCount. next and remove hold the vector's lock, and remove re-syncs expectedModCount
	 * so that iteration can continue after it.
	 */
	public class VisibleVector<E> extends Vector<E> {

		private static final long serialVersionUID = -6581415223851447765L;

		public VisibleVector() {
		}

		@Override
		public synchronized Iterator<E> iterator() {
			return new VisibleIterator();
		}

		public class VisibleIterator implements Iterator<E> {

			/**
			 * Index of the element that next returns.
			 */
			int cursor;

			public VisibleIterator() {
				// Snapshot of the vector's modCount; any later change made outside this iterator
				// makes checkForComodification throw. Field initialisers run before this body, so
				// lastRet starts at -1.
				expectedModCount = modCount;
			}

			int lastRet = -1;
			int expectedModCount;

			@Override
			public boolean hasNext() {
				// Reads elementCount without taking the vector's lock.
				return cursor != elementCount;
			}

			@Override
			@SuppressWarnings("unchecked")
			public E next() {
				synchronized (VisibleVector.this) {
					checkForComodification();
					int i = cursor;
					if (i >= elementCount) {
						throw new NoSuchElementException();
					}
					cursor = i + 1;
					lastRet = i;
					return (E) elementData[lastRet];
				}
			}

			@Override
			public void remove() {
				if (lastRet == -1) {
					throw new IllegalStateException();
				}
				synchronized (VisibleVector.this) {
					checkForComodification();
					VisibleVector.this.remove(lastRet);
					expectedModCount = modCount;
				}
				// Steps back, because the element after the removed one shifts into its slot:
				// after next returned index 2 and remove, the old element 3 is now at index 2 and
				// is returned next.
				cursor = lastRet;
				lastRet = -1;
			}

			@Override
			public void forEachRemaining(Consumer<? super E> action) {
				Objects.requireNonNull(action);
				synchronized (VisibleVector.this) {
					int size = elementCount;
					int i = cursor;
					if (i >= size) {
						return;
					}
					@SuppressWarnings("unchecked")
					final Object[] elementData = VisibleVector.this.elementData;
					// A cursor beyond the array length means the vector was shrunk after this
					// iterator was made.
					if (i >= elementData.length) {
						throw new ConcurrentModificationException();
					}
					while (i != size && modCount == expectedModCount) {
						action.accept((E) elementData[i++]);
					}
					// update once at end of iteration to reduce heap write traffic
					cursor = i;
					lastRet = i - 1;
					checkForComodification();
				}
			}

			final void checkForComodification() {
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}
			}
		}
	}

	/**
	 * Base of the tree nodes. It keeps every child in fullChildren and points the inherited
	 * children field either at that list or at a filtered copy built by checkVector, and headers
	 * holds the calculation nodes attached directly to it.
	 */
	public class ObjectNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

		protected List<CalcNode> headers;

		@SuppressWarnings("unchecked")
		public ObjectNode() {
			super();
			headers = new SortedList();
			fullChildren = new Vector<MethodicsHeaderPane.ObjectNode>();
			// The inherited children field starts out as the full list, which is the unfiltered
			// state.
			children = (Vector) fullChildren;
		}

		public boolean isCalcExists() {
			if (calcCount() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Counts calculations recursively through the current, possibly filtered, children, with
		 * each CalcNode counting 1. It reads children without calling checkVector, so it reflects
		 * the last filter applied; NodeRenderer uses it to make a node bold.
		 */
		public int calcCount() {
			int count = 0;
			if (children != null) {
				Iterator<ObjectNode> i = (Iterator) children.iterator();
				while (i.hasNext()) {
					ObjectNode item = i.next();
					if (item instanceof CalcNode) {
						count++;
					} else {
						count += item.calcCount();
					}
				}
				return count;
			}
			return count;
		}

		private boolean visible = true;
		private Vector<ObjectNode> fullChildren;

		public void setVisible(boolean value) {
			visible = value;
		}

		/**
		 * A node is visible when any of its current children is visible, recursing down to
		 * CalcNode's interval test. A node with no children is never visible, so empty sources and
		 * units drop out while a filter is active.
		 */
		public boolean childVisible() {
			int count = 0;
			if (children != null) {
				Iterator<ObjectNode> i = (Iterator) children.iterator();
				while (i.hasNext()) {
					if (i.next().isVisible()) {
						return true;
					}
				}
				return false;
			}
			return false;
		}

		public boolean isVisible() {
			return childVisible();
		}

		private Interval currentInterval;
		private boolean intervalChange = false;

		/**
		 * The guard stops re-entry while the copy is being built. The filter is reapplied only
		 * when checkInterval is a different object from the one last used, so re-selecting the
		 * same Interval object does not rebuild the copy, while an equal new object does. With no
		 * filter the full list is restored.
		 */
		protected void checkVector() {
			if (intervalChange) {
				return;
			}
			intervalChange = true;
			if (checkInterval != null) {
				if (checkInterval != currentInterval) {
					currentInterval = checkInterval;
					Vector<ObjectNode> childs = new Vector<ObjectNode>();
					Iterator<ObjectNode> i = fullChildren.iterator();
					while (i.hasNext()) {
						ObjectNode item = i.next();
						if (item.isVisible()) {
							childs.add(item);
						}
					}
					// The children field is swapped rather than edited, so fullChildren always
					// keeps every node. Insertions and removals made while a filter is active are
					// applied to fullChildren as well as to the filtered copy.
					children = (Vector) childs;
				}
			} else {
				children = (Vector) fullChildren;
				currentInterval = null;
			}
			intervalChange = false;
		}

		/**
		 * super.insert puts the child into the current list at the given index; while a filter is
		 * active it is also appended to the end of fullChildren.
		 */
		@Override
		public void insert(MutableTreeNode newChild, int childIndex) {
			checkVector();
			super.insert(newChild, childIndex);
			if ((Object) children != fullChildren) {
				((Vector) fullChildren).add(newChild);
			}
		}

		/**
		 * The child is looked up in the current list before removal, so that the same object can
		 * be removed from fullChildren.
		 */
		@Override
		public void remove(int childIndex) {
			checkVector();
			TreeNode child = super.getChildAt(childIndex);
			super.remove(childIndex);
			if ((Object) children != fullChildren) {
				fullChildren.remove(child);
			}
		}

		@Override
		public TreeNode getChildAt(int index) {
			checkVector();
			return super.getChildAt(index);

		}

		@Override
		public int getChildCount() {
			checkVector();
			return super.getChildCount();
		}

		@Override
		public int getIndex(TreeNode aChild) {
			checkVector();
			return super.getIndex(aChild);
		}

		/**
		 * The enumeration covers the filtered list when a filter is active.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public Enumeration children() {
			checkVector();
			return super.children();
		}

	}

	/**
	 * Node of one nature user. It owns the source-node map that the pane's sourceNodes may alias
	 * and six counters for the info table, of which initSources fills indexes 0 to 4.
	 */
	public class NuNode extends ObjectNode {

		private static final long serialVersionUID = 1L;

		private INatureUser nu;

		public INatureUser getNatureUser() {
			return nu;
		}

		private Map<Integer, SourceNode> sourceNodes;

		private int[] counters = new int[6];

		public NuNode(INatureUser source) {
			this.nu = source;
		}

		@Override
		public String toString() {
			return getNatureUser().getName();
		}

		public String getName() {
			return getNatureUser().getName();
		}

		public Map<Integer, SourceNode> getSourcesNodes() {
			if (sourceNodes == null) {
				// A HashMap, so iteration over the sources has no defined order.
				sourceNodes = new HashMap<Integer, SourceNode>();
			}
			return sourceNodes;
		}

		public int[] getCounters() {
			return counters;
		}

	}

	/**
	 * Информация по источнику. Содержит список установок и список расчетов выполненных на самом источнике или относящихся к выбранному оборудованию
	 *
	 */
	public class SourceNode extends ObjectNode implements IEmissionSource {

		private static final long serialVersionUID = 1L;

		private int number;

		private String name;

		private Map<Long, EmissionUnit> unitList;

		private Map<Long, UnitNode> unitNodes;

		private Map<Integer, CalcNode> calcNodes;

		private EmissionSource source;

		public EmissionSource getSource() {
			return source;
		}

		public void setSource(
				EmissionSource source) {
			this.source = source;
		}

		/**
		 * A null name becomes an empty string; the EmissionSource constructor below copies the
		 * name without this check.
		 */
		public SourceNode(int number, String name) {
			super();
			this.number = number;
			this.name = name == null ? "" : name;
		}

		public SourceNode(EmissionSource source) {
			this.source = source;
			this.number = source.getNumber();
			this.name = source.getName();
		}

		/**
		 * Cache of the inventory units of this source by id; initSources fills it once, and it is
		 * used to build unit nodes.
		 */
		public Map<Long, EmissionUnit> getUnitList() {
			if (unitList == null) {
				unitList = new HashMap<Long, EmissionUnit>();
			}
			return unitList;
		}

		public Map<Long, UnitNode> getUnitNodes() {
			if (unitNodes == null) {
				unitNodes = new HashMap<Long, MethodicsHeaderPane.UnitNode>();

			}
			return unitNodes;
		}

		public Map<Integer, CalcNode> getCalcNodes() {
			if (calcNodes == null) {
				calcNodes = new HashMap<Integer, MethodicsHeaderPane.CalcNode>();
			}
			return calcNodes;
		}

		@Override
		public String toString() {
			return number + " " + name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getNumber() {
			return number;
		}

		/**
		 * Writes the new name into every header of the source and of its units, one database
		 * update at a time, before changing the field. A failure throws part way, leaving some
		 * headers updated and the node's name unchanged.
		 */
		public void setName(String name) throws DaoException {
			if (name == null) {
				name = "";
			}
			if (!name.equals(this.name)) {
				for (CalcNode calcNode : headers) {
					calcNode.header.setSourceName(name);
					dao.updateHeader(calcNode.header);
				}
				for (UnitNode unit : getUnitNodes().values()) {
					for (CalcNode calcNode : unit.headers) {
						calcNode.header.setSourceName(name);
						dao.updateHeader(calcNode.header);
					}
				}
				this.name = name;
			}
		}

		/**
		 * Renumbers every header of the source and of its units in the database before changing
		 * the field. Maps keyed by source number are not touched here.
		 */
		public void setNumber(int number) throws DaoException {
			if (this.number != number) {
				for (CalcNode calcNode : headers) {
					calcNode.header.setSourceNumber(number);
					dao.updateHeader(calcNode.header);
				}
				for (UnitNode unit : getUnitNodes().values()) {
					for (CalcNode calcNode : unit.headers) {
						calcNode.header.setSourceNumber(number);
						dao.updateHeader(calcNode.header);
					}
				}
				this.number = number;
			}
		}

	}

	/**
	 * Node of one equipment unit of a source. Its id is the unit's id, or -1 when it is built from
	 * a null unit, and its headers hold the calculations tied to that unit.
	 */
	public class UnitNode extends ObjectNode {

		private static final long serialVersionUID = 1L;

		private long id;

		private String number;

		private String name;

		public UnitNode(long id, String name) {
			super();
			this.id = id;
			this.name = name == null ? "" : name;
			this.parent = parent;
		}

		@SuppressWarnings("unchecked")
		public UnitNode(EmissionUnit eu) {
			super();
			if (eu != null) {
				this.id = eu.getId();
			} else {
				this.id = -1;
			}
			if (eu != null) {
				this.name = eu.getEquipment() == null ? "" : eu.getEquipment().getName();
				this.number = eu.getNumber();
			}
			this.headers = new SortedList();
		}


		/**
		 * Avoids repeating the number when the name already contains it: number "12" with name
		 * "Boiler" gives "12 Boiler".
		 */
		@Override
		public String toString() {
			if (name != null && name.contains(number)) {
				return name;
			} else {
				return number + " " + name;
			}
		}

		public String getName() {
			return name;
		}

		public long getId() {
			return id;
		}

		/**
		 * Writes the new name into each header's source-name field in the database before changing
		 * the field.
		 */
		public void setName(String name) throws DaoException {
			if (name == null) {
				name = "";
			}
			if (!name.equals(this.name)) {
				for (CalcNode calcNode : headers) {
					calcNode.header.setSourceName(name);
					dao.updateHeader(calcNode.header);
				}
				this.name = name;
			}
		}

		/**
		 * Moves every header of the unit to the new emission id in the database before changing
		 * the field.
		 */
		public void setId(long Id) throws DaoException {
			if (this.id != Id) {
				for (CalcNode calcNode : headers) {
					calcNode.header.setEmissionId(Id);
					dao.updateHeader(calcNode.header);
				}
				this.id = Id;
			}
		}

		/**
		 * Removing by node only drops it from headers; removal by index, as
		 * DefaultTreeModel.removeNodeFromParent does it, goes through ObjectNode.remove(int).
		 */
		@Override
		public void remove(MutableTreeNode node) {
			headers.remove(node);
		}

	}

	/**
	 * Leaf for one calculation header. It is visible when there is no filter or when its interval
	 * lies within checkInterval, and it orders by delegating to the header's own compareTo.
	 */
	public class CalcNode extends ObjectNode implements Comparable {

		private static final long serialVersionUID = 1L;

		private IMethodicsHeader header;

		public CalcNode(DefaultMutableTreeNode parent, IMethodicsHeader header) {
			super();
			this.header = header;

		}

		@Override
		public boolean isVisible() {
			if (checkInterval == null) { // there are no interval filter
				return true;
			} else {
				return compareInterval(checkInterval, header.getInterval());
			}
		}

		public IMethodicsHeader getHeader() {
			return header;
		}

		@Override
		public int compareTo(Object o) {
			if (o instanceof CalcNode) {
				return ((Comparable) this.header).compareTo(((CalcNode) o).header);
			}
			return -1;
		}

		@Override
		public String toString() {
			return header.toString();
		}

		/**
		 * Returns 0 for a node without a header.
		 */
		public Long getId() {
			if (header != null) {
				return header.getID();
			}
			return new Long(0);
		}

	}

	/**
	 * This method initializes jPopupMenu
	 *
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getJPopupMenu() {
		// Order: open, add calculation, delete calculation, the source submenu, properties.
		if (jPopupMenu == null) {
			jPopupMenu = new JPopupMenu();
			jPopupMenu.add(getOpenCalcItem());
			jPopupMenu.add(getAddHeaderItem());
			jPopupMenu.add(getDelHeaderItem());
			jPopupMenu.addSeparator();
			jPopupMenu.add(getSourceItem());
			jPopupMenu.addSeparator();
			jPopupMenu.add(getPropItem());
		}
		return jPopupMenu;
	}

	/**
	 * This method initializes sourceItem
	 *
	 * @return javax.swing.JMenu
	 */
	private JMenu getSourceItem() {
		if (sourceItem == null) {
			sourceItem = new JMenu();
			sourceItem.setText("Источник");
			sourceItem.add(getAddSourceItem());
		}
		return sourceItem;
	}

	/**
	 * This method initializes jMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAddSourceItem() {
		if (addSourceItem == null) {
			addSourceItem = new JMenuItem(getAddSourceAction());
		}
		return addSourceItem;
	}

	private JMenuItem getAddHeaderItem() {
		if (addHeaderItem == null) {
			addHeaderItem = new JMenuItem(getAddHeaderAction());
		}
		return addHeaderItem;
	}

	private JMenuItem getDelHeaderItem() {
		if (delHeaderItem == null) {
			delHeaderItem = new JMenuItem(getDelHeaderAction());
		}
		return delHeaderItem;
	}

	/**
	 * This method initializes jMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getPropItem() {
		if (propItem == null) {
			propItem = new JMenuItem(getPropertiesAction());
		}
		return propItem;
	}

	/**
	 * This method initializes openCalcItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOpenCalcItem() {
		if (openCalcItem == null) {
			openCalcItem = new JMenuItem(getOpenCalcAction());
		}
		return openCalcItem;
	}

	/**
	 * Показывает расчет на рабочей панели и пересчитывает его.
	 *
	 * @param header
	 * @throws WeldalinException
	 */
	public void showCalc(IMethodicsHeader header) throws WeldalinException {
		// The task view supplies the calculation view, which is placed on the work pane and
		// recalculated; the methodics' dirty flag is then cleared after that recalculation.
		TaskView view = ((MethodicsTaskView) getTaskView()).getCalcTaskView(header);
		addToWorkPane(view);
		if (activeCalc != null && activeCalc instanceof MethodicsTaskPanel) {
			((MethodicsTaskPanel) activeCalc).calc();
			if (((MethodicsTaskPanel) activeCalc).getMethodics() != null) {
				((MethodicsTaskPanel) activeCalc).getMethodics().resetDirty();
			}
		}
	}

	/**
	 * For a calculation node it waits for the formula thread if needed, remembers the upper
	 * panel's height when above 5 (250 is kept, 3 is not), collapses that panel to 0 and shows the
	 * calculation. A calculation node matches neither of the later branches.
	 */
	public void openCalc(TreeNode sel) {
		try {
			if (sel == null) {
				sel = (TreeNode) methodicsTree.getLastSelectedPathComponent();
			}
			if (sel instanceof CalcNode) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					if (!formulaLabelInit) {
						try {
							formulaLoadThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (getSplitPane().getDividerLocation() > 5) {
						dividerLocation = getSplitPane().getDividerLocation();
					}
					getSplitPane().setDividerLocation(0);
					showCalc(((CalcNode) sel).header);
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
			}
			// Source, unit and interval nodes, and nature users without child users, get a summary
			// panel of the greenhouse-gas calculations (a DAO of AbstractPGMethodicsDAO). Nature
			// users with children get the info table instead.
			if ((((sel instanceof SourceNode) || (sel instanceof UnitNode) ||
					(sel instanceof IntervalNode)) || (sel instanceof NuNode) && !((NuNode) sel).getNatureUser().isExistsChilds())
					&& getTaskView().getController() instanceof AbstractPGMethodicsDAO) {
				if (activeCalc != null) {
					closeCalc(activeCalc);
				}
				// The summary panel is rebuilt only when the upper panel is empty, holds something
				// else, or holds a summary panel for another start node, compared by identity.
				if (addPanel.getComponentCount() == 0 || !(addPanel.getComponent(0) instanceof SumPanel) || ((SumPanel) addPanel.getComponent(0)).getStartNode() != sel) {
					addPanel.removeAll();
					sumPanel = null;
					addPanel.add(getSumPanel(sel), BorderLayout.CENTER);
					addPanel.revalidate();
					addPanel.repaint();
				}
				getSumPanel().setStartNode(sel);
				// The upper panel is reopened only when it is nearly closed (below 10), at the
				// remembered height or at 300 when that is below 5.
				if (getSplitPane().getDividerLocation() < 10) {
					if (dividerLocation < 5) {
						dividerLocation = 300;
					}
					getSplitPane().setDividerLocation(dividerLocation);
				}
			} else if ((sel instanceof NuNode)) {
				if (activeCalc != null) {
					closeCalc(activeCalc);
				}
				if (addPanel.getComponentCount() == 0 || !(addPanel.getComponent(0) == getNuInfoPanel())) {
					addPanel.removeAll();
					addPanel.add(getNuInfoPanel(), BorderLayout.CENTER);
					addPanel.revalidate();
					addPanel.repaint();
				}
				fillNuInfoPanel((NuNode) sel);
				if (getSplitPane().getDividerLocation() < 10) {
					if (dividerLocation < 5) {
						dividerLocation = 300;
					}
					getSplitPane().setDividerLocation(dividerLocation);
				}
			}
		} catch (WeldalinException e1) {
			showError(e1);
		}
	}

	private void fillNuInfoPanel(NuNode node) {
		// The info table's model uses the same root node as the tree, so the main tree's path can
		// be set on the info tree directly.
		getNuInfoTable().getTree().setSelectionPath(getMethodicsTree().getSelectionPath());
		// Mirrors the main tree's selected row into the info tree. This relies on the row numbers
		// of both trees lining up; the hidden root has no row.
		int[] rows = getMethodicsTree().getSelectionRows();
		if (rows != null) {
			getNuInfoTable().getTree().setSelectionInterval(rows[0], rows[0]);
		}
		getNuInfoTable().revalidate();
		getNuInfoTable().repaint();
		getNuNameField().setText(node.getNatureUser().getName());
	}

	/**
	 * Name field on top and the scrolling tree table below it.
	 */
	private JPanel getNuInfoPanel() {
		if (nuInfoPanel == null) {
			nuInfoPanel = new JPanel(new BorderLayout());
			JPanel nuNamePanel = new JPanel(new BorderLayout());
			nuNamePanel.add(new JLabel("  Организация :"), BorderLayout.WEST);
			nuNamePanel.add(getNuNameField(), BorderLayout.CENTER);
			nuNamePanel.getInsets().set(5, 5, 15, 5);
			getNuNameField().getInsets().set(15, 5, 5, 5);
			nuInfoPanel.add(nuNamePanel, BorderLayout.NORTH);
			nuInfoPanel.add(new JScrollPane(getNuInfoTable()), BorderLayout.CENTER);
		}
		return nuInfoPanel;
	}

	private JTreeTable getNuInfoTable() {
		if (nuInfoTable == null) {
			nuInfoTable = new NuInfoTreeTable(getNuInfoTableModel());
			nuInfoTable.setShowGrid(true);
			nuInfoTable.setIntercellSpacing(new Dimension(2, 2));
			/**
			 * Рисуем сетку полностью
			 */
			nuInfoTable.getTree().setUI(new BasicTreeUI() {
				@Override
				public void paint(Graphics g, JComponent c) {
					super.paint(g, c);
					Rectangle clip = g.getClipBounds();
					Point upperLeft = clip.getLocation();
					Point lowerRight = new Point(clip.x + clip.width - 1, clip.y + clip.height
							- 1);
					// The tree is painted inside the table, so the clip is mapped to table rows
					// and columns here to draw grid lines over the tree column too.
					int rMin = nuInfoTable.rowAtPoint(upperLeft);
					int rMax = nuInfoTable.rowAtPoint(lowerRight);
					// This should never happen (as long as our bounds
					// include the clip)
					if (rMin == -1) {
						rMin = 0;
					}
					// If rMax is -1, results in ROW_HEIGHT size rectangle from rMax.
					if (rMax == -1) {
						rMax = nuInfoTable.getRowCount() - 1;
					}
					boolean ltr = nuInfoTable.getComponentOrientation().isLeftToRight();
					int cMin = nuInfoTable.columnAtPoint((ltr ? upperLeft : lowerRight));
					int cMax = nuInfoTable.columnAtPoint((ltr ? lowerRight : upperLeft));
					// This should never happen.
					if (cMin == -1) {
						cMin = 0;
					}
					// If cMax is -1, results in 0 width column from cMax.
					if (cMax == -1) {
						cMax = nuInfoTable.getColumnCount() - 1;
					}
					// Paint the grid if necessary.
					paintGrid(g, rMin, rMax, cMin, cMax);
				}

				// Horizontal lines go at the bottom of each row: rows 0 to 2, each 16 high
				// starting at y 0, get lines at y 15, 31 and 47. Vertical lines go at the right
				// edge of each column, walking from cMax down for right-to-left layouts.
				private void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax) {
					g.setColor(nuInfoTable.getGridColor());
					Rectangle minCell = nuInfoTable.getCellRect(rMin, cMin, true);
					Rectangle maxCell = nuInfoTable.getCellRect(rMax, cMax, true);
					Rectangle damagedArea = minCell.union(maxCell);
					if (nuInfoTable.getShowHorizontalLines()) {
						int tableWidth = damagedArea.x + damagedArea.width;
						int y = damagedArea.y;
						for (int row = rMin; row <= rMax; row++) {
							y += nuInfoTable.getRowHeight(row);
							g.drawLine(damagedArea.x, y - 1, tableWidth - 1, y - 1);
						}
					}
					if (nuInfoTable.getShowVerticalLines()) {
						TableColumnModel cm = nuInfoTable.getColumnModel();
						int tableHeight = damagedArea.y + damagedArea.height;
						int x;
						if (nuInfoTable.getComponentOrientation().isLeftToRight()) {
							x = damagedArea.x;
							for (int column = cMin; column <= cMax; column++) {
								int w = cm.getColumn(column).getWidth();
								x += w;
								g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
							}
						} else {
							x = damagedArea.x;
							for (int column = cMax; column >= cMin; column--) {
								int w = cm.getColumn(column).getWidth();
								x += w;
								g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
							}
						}
					}
				}
			});
			// Fixes the header height at 32 pixels.
			nuInfoTable.getTableHeader().setPreferredSize(
					new Dimension(nuInfoTable.getColumnModel().getTotalColumnWidth(), 32));
		}
		return nuInfoTable;
	}

	/**
	 * Shares the tree's root, so changes to nature-user nodes show in both views.
	 */
	private NuInfoTreeTableModel getNuInfoTableModel() {
		if (nuInfoModel == null) {
			nuInfoModel = new NuInfoTreeTableModel(getRootNode(), dao);
		}
		return nuInfoModel;
	}

	private JTextField getNuNameField() {
		if (nuNameField == null) {
			nuNameField = new JTextField();
		}
		return nuNameField;
	}

	/**
	 * This method initializes jToolBar
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getToolBar() {
		// The select actions appear only when the call parameters mark the pane as selectable; the
		// separate select-item action is left out for select type 1, where the select action
		// itself marks the calculation. The qualifiers button is added only when the task view's
		// qualifiers menu has entries.
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setFloatable(false);
			((ToolBar) toolBar).setTextVisible(true);
			// добавление действий

			ICallParam callParam = ((MethodicsTaskView) getTaskView()).getCallParams();
			if (callParam != null && callParam.isSelectable()) {
				if (((MethodicsTaskView) getTaskView()).getSelectType() != 1) {
					toolBar.add(getAddSelectAction());
				}
				toolBar.add(getSelectAction());
				toolBar.addSeparator();
			}

			toolBar.add(getFormListSourceButton());
			toolBar.add(getDopInfoButton());
			toolBar.addSeparator();
			toolBar.add(getIntervalButton());
			toolBar.addSeparator();
			toolBar.add(getAddHeaderAction());
			toolBar.add(getDelHeaderAction());
			toolBar.addSeparator();
			toolBar.add(getPropertiesAction());
			toolBar.add(getOpenCalcAction());
			if (((MethodicsTaskView) getTaskView()).getQualifiersMenu().getSubElements().length > 0) {
				toolBar.addSeparator();
				toolBar.add(getQualifiersButton());
			}
		}
		return toolBar;
	}

	private Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new MethodicsBaseAction("select") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// For select type 1 it marks the selected calculation, and it then hides the
					// window in every case.
					MethodicsTaskView pngTask = (MethodicsTaskView) getTaskView();
					if (pngTask.getSelectType() == 1) {
						Object sel = methodicsTree.getLastSelectedPathComponent();
						if (sel instanceof CalcNode) {
							pngTask.changeSelectID(((CalcNode) sel).header.getID());
						}
					}
					SwingUtilities.getWindowAncestor(MethodicsHeaderPane.this).setVisible(false);
				}
			};
		}
		return selectAction;
	}

	/**
	 * Calculation: open, delete, add and properties. Unit: add only. Source: add, properties and
	 * delete source. Any other selection disables all five, and actions not named here keep their
	 * state.
	 */
	private void updateActions() {
		Object o = getMethodicsTree().getLastSelectedPathComponent();
		boolean sourceNodeSelect = o instanceof SourceNode;
		boolean unitNodeSelect = o instanceof UnitNode;
		boolean calcNodeSelect = o instanceof CalcNode;
		getOpenCalcAction().setEnabled(calcNodeSelect);
		getDelHeaderAction().setEnabled(calcNodeSelect);
		getAddHeaderAction().setEnabled(calcNodeSelect || unitNodeSelect || sourceNodeSelect);
		getPropertiesAction().setEnabled(calcNodeSelect || sourceNodeSelect);
		getDelSourceAction().setEnabled(sourceNodeSelect);
	}

	/**
	 * For example, methodics code 5 and a nature-user hash of 10 give 31*5+10 = 165; the fields
	 * match those used by equals.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = methodicsCode;
		result = PRIME * result + ((nu == null) ? 0 : nu.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MethodicsHeaderPane other = (MethodicsHeaderPane) obj;
		if (nu == null) {
			if (other.nu != null) {
				return false;
			}
		} else if (!nu.equals(other.nu)) {
			return false;
		}
		if (methodicsCode != other.methodicsCode) {
			return false;
		}
		return true;
	}

	/**
	 * Proposes the next number after the inventory's maximum for the nature user; if that query
	 * fails it uses the tree's maximum plus 1, so sources 3 and 7 give 8. A cancelled dialog sets
	 * the number to 0, and only a positive number adds the source. The SourceNode made with a null
	 * name gets an empty one.
	 */
	private void selectSourceNumber() {
		int sourceNumber = 0;
		String sourceName = null;
		SourceNode source = new SourceNode(sourceNumber, sourceName);
		try {
			sourceNumber = getInventoryController().getEmissionSourcesDAO()
					.getMaxNumber(getTaskView().getTaskParams().getNuCode(), 0) + 1;
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
			sourceNumber = getMaxSourceNumber() + 1;
		}
		EditSourceDlg dlg = new EditSourceDlg(getOwner(),
				source, getInventoryController(), getTaskView().getTaskParams().getNuCode());
		dlg.setSourceNumber(sourceNumber);
		dlg.setSourceName(sourceName);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			sourceNumber = dlg.getSourceNumber();
			sourceName = dlg.getSourceName();
		} else {
			sourceNumber = 0;
		}

		if (sourceNumber > 0) {
			addNewSource(source, sourceNumber, sourceName, null);
		}
	}

	/**
	 * @param source
	 * @param sourceNumber
	 * @param sourceName
	 * @param calcName
	 */
	private void addNewSource(SourceNode source, int sourceNumber, String sourceName, String calcName) {
		IMethodicsHeader header;
		try {
			header = dao.createMethodicsHeader(nu.getId(), sourceNumber, sourceName);
			source.setNumber(sourceNumber);
			source.setName(sourceName);
			CalcNode calc = new CalcNode(source, header);
			calc.header.setName(calcName == null ? "Новый расчет" : calcName);
			dao.insertMethodicsHeader(header);
			source.headers.add(calc);
			source.add(calc);
			sourceNodes.put(source.getNumber(), source);
			(ownNuNode != null ? ownNuNode : getRootNode()).add(source);
			((DefaultTreeModel) getMethodicsTree().getModel()).reload(getRootNode());
			getMethodicsTree().setSelectionPath(new TreePath(calc.getPath()));
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	private InventoryController getInventoryController() {
		return dao.getInventoryController();
	}

	/**
	 * Supplied to the hosting window; the constructor reads precision and formula size itself for
	 * windows that do not show this bar.
	 */
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			serviceMenu.add(getAddSourceAction());
			serviceMenu.add(getAddHeaderAction());
			serviceMenu.add(getDelHeaderAction());
			serviceMenu.add(getPropertiesAction());
			serviceMenu.add(getOpenCalcAction());
			serviceMenu.add(getDelSourceAction());
			serviceMenu.addSeparator();
			serviceMenu.add(getPrecisionMenu());
			serviceMenu.addSeparator();
			serviceMenu.add(getFormulSizeMenu());
		}
		return serviceMenu;
	}

	private JMenu getFormulSizeMenu() {
		if (formulaSizeMenu == null) {
			// Choices run from 10 to 17; a formula size (read in the constructor) outside that
			// range leaves no item checked.
			try {
				formulaSizeMenu = new JMenu("Размер формул");
				ButtonGroup digitGroup = new ButtonGroup();
				for (int i = 10; i < 18; i++) {
					JRadioButtonMenuItem item = new JRadioButtonMenuItem(
							new RadioButtonAction(i) {
								private static final long serialVersionUID = 1L;

								@Override
								public void actionPerformed(ActionEvent event) {
									setFormulaSize(digit);
								}
							});
					if (i == formulaSize) {
						item.setSelected(true);
					}
					digitGroup.add(item);
					formulaSizeMenu.add(item);
				}

			} catch (Exception e2) {
			}
		}
		return formulaSizeMenu;
	}

	/**
	 * Stores the property and pushes the size into an open calculation view without recalculating
	 * it.
	 */
	public void setFormulaSize(int i) {
		formulaSize = i;
		getTaskView().getTaskShell().setProperty("Methodics.formulaSize", i);
		if (activeCalc != null) {
			TaskView view = activeCalc.getTaskView();
			if (view instanceof CalcTaskView) {
				((CalcTaskView) view).setFormulaSize(formulaSize);
			}
		}

	}

	private JMenu getPrecisionMenu() {
		if (precisionMenu == null) {
			// With precision -1 (read in the constructor), none of the choices 1 to 11 is checked.
			try {
				precisionMenu = new JMenu("Точность округления при расчетах");
				if (precisionMenu == null) {
					precisionMenu = new JMenu();
					if (precisionMenu != null) {
						precisionMenu.setText("Точность округления при расчетах");
					}
				}
				ButtonGroup digitGroup = new ButtonGroup();
				for (int i = 1; i < 12; i++) {
					// Labels run "1 цифр" to "11 цифр", and the default RadioButtonAction action
					// calls setPrecision.
					JRadioButtonMenuItem item = new JRadioButtonMenuItem(
							new RadioButtonAction(i, " цифр"));
					if (i == precision) {
						item.setSelected(true);
					}
					digitGroup.add(item);
					precisionMenu.add(item);
				}

			} catch (Exception e) {
				showError(e.getMessage());
				e.printStackTrace();
			}
		}
		return precisionMenu;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Stores the property, then pushes the value into an open calculation view and recalculates it
	 * when its panel is a MethodicsTaskPanel.
	 */
	public void setPrecision(int i) {
		precision = i;
		getTaskView().getTaskShell().setProperty("Methodics.precision", i);
		if (activeCalc != null) {
			TaskView view = activeCalc.getTaskView();
			if (view instanceof CalcTaskView) {
				((CalcTaskView) view).setPrecision(precision);
				if (activeCalc instanceof MethodicsTaskPanel) {
					((MethodicsTaskPanel) activeCalc).calc();
				}

			}
		}

	}

	/**
	 * createHelpItem comes from TaskPanel; the second item opens the fixed normative-documents
	 * page.
	 */
	protected JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu("Помощь");
			JMenuItem item = createHelpItem();
			item.setFont(getFont());
			helpMenu.add(item);

			JMenuItem helpItem = new JMenuItem();
			helpItem.setText("Нормативная документация");
			helpItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showNormDocHelp();
				}
			});
			helpItem.setFont(getFont());
			helpMenu.add(helpItem);
		}
		return helpMenu;

	}

	private void showNormDocHelp() {
		getTaskView().getTaskShell().showHelp("hotbedgas/normdoc", "pr371.htm");
	}

	/**
	 * The page is named after the runtime class, so each subclass gets its own page.
	 */
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("Methodic", getClass().getSimpleName() + ".htm");
	}

	/**
	 * Returning false keeps the tab open when the active calculation refuses to close.
	 */
	@Override
	public boolean closingTab(ClosingTabEvent evt) {
		return closingCalc();

	}

	public boolean closingCalc() {
		// The panel can veto; otherwise its view is told the panel closed and the panel saves its
		// properties. The panel is not removed from the work pane here.
		if (activeCalc != null && activeCalc instanceof TaskPanel) {
			TaskPanel taskPanel = activeCalc;
			if (!taskPanel.canClose()) {
				return false;
			}
			taskPanel.getTaskView().panelClosed(activeCalc);
			taskPanel.saveProperties();
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The "help" command opens this methodics' help page; every other command goes to
		// TaskPanel.
		if (e.getActionCommand().equals("help")) {
			showHelp();
		} else {
			super.actionPerformed(e);
		}

	}

	public Long getSelectID() {
		return selectID;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Renders a node in bold when any calculation lies under its current children, and picks its
	 * icon by node type. A marked calculation that is a leaf gets the select icon instead, and a
	 * nature user with child users gets the folder icon.
	 */
	class NodeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		Icon folderIcon;

		Icon nuIcon;

		Icon sourceIcon;

		Icon unitIcon;

		Icon calcIcon;

		Icon selectIcon;

		private Font boldFont;

		private Font normFont;

		public NodeRenderer(Icon icon) {
			super();
			selectIcon = icon;
			folderIcon = new ImageIcon(getClass().getResource(FOLDER_ICON));
			nuIcon = new ImageIcon(getClass().getResource(NU_ICON));
			sourceIcon = new ImageIcon(getClass().getResource(SOURCE_ICON));
			unitIcon = new ImageIcon(getClass().getResource(UNIT_ICON));
			calcIcon = new ImageIcon(getClass().getResource(CALC_ICON));
		}

		/**
		 * Captured from the first rendered cell, after the superclass has set the tree's font.
		 */
		private Font getNormFont() {
			if (normFont == null) {
				normFont = getFont();
			}
			return normFont;
		}

		private Font getBoldFont() {
			if (boldFont == null) {
				boldFont = getNormFont().deriveFont(Font.BOLD);
			}
			return boldFont;
		}

		/**
		 * Добавляет к обычному функционалу иконку для выбранного расчета.
		 */
		@Override
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean sel,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(
					tree, value, sel,
					expanded, leaf, row,
					hasFocus);
			if (value instanceof ObjectNode) {
				if (((ObjectNode) value).isCalcExists()) {
					setFont(getBoldFont());
				} else {
					setFont(getNormFont());
				}
			}
			if (leaf && isSelected(value)) {
				setIcon(selectIcon);
			} else {
				if (value instanceof NuNode) {
					if (((NuNode) value).getNatureUser().isExistsChilds()) {
						setIcon(folderIcon);
					} else {
						setIcon(nuIcon);
					}
				}
				if (value instanceof SourceNode) {
					setIcon(sourceIcon);
				}
				if (value instanceof UnitNode) {
					setIcon(unitIcon);
				}
				if (value instanceof CalcNode) {
					setIcon(calcIcon);
				}
			}
			return this;
		}
	}

	/**
	 * Выделяет в дереве расчет с указанным кодом и открывает его.
	 *
	 * @param inNode Родительский узел
	 * @param id Код расчета
	 * @return Найден ли расчет
	 */
	public boolean selectNode(DefaultMutableTreeNode inNode, long id) {
		Enumeration nodes;
		if (inNode == null) {
			nodes = getRootNode().children();
		} else {
			nodes = inNode.children();
		}
		while (nodes.hasMoreElements()) {
			Object node = nodes.nextElement();
			if (node instanceof CalcNode) {
				if (((CalcNode) node).getId() == id) {
					getMethodicsTree().expandPath(new TreePath(((CalcNode) node).getPath()));
					getMethodicsTree().setSelectionPath(new TreePath(((CalcNode) node).getPath()));
					openCalc(null);
					updateActions();
					return true;
				}
			} else {
				// Every child that is not a calculation is searched recursively, and the first
				// match ends the search.
				if (selectNode((DefaultMutableTreeNode) node, id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Label is the number plus an optional suffix; digit is protected so that the formula-size
	 * subclass can reuse it.
	 */
	class RadioButtonAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		protected int digit;

		RadioButtonAction(int i) {
			super("" + i);
			digit = i;
		}

		RadioButtonAction(int i, String text) {
			super("" + i + text);
			digit = i;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			setPrecision(digit);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// When the selected tab holds a calculation view, the precision menu is synced to that
		// view's precision.
		EclipseTabbedPane pane = (EclipseTabbedPane) e.getSource();
		if (pane != null && pane.getSelectedComponent() instanceof TaskPanel) {
			TaskPanel taskPanel = (TaskPanel) pane.getSelectedComponent();
			TaskView view = taskPanel.getTaskView();
			if (view instanceof CalcTaskView) {
				// The menu item is looked up by index while the items are labelled 1 to 11.
				// Precision p selects the item at index p-1, which is labelled p; a precision
				// below 1 checks no item.
				int p = ((CalcTaskView) view).getPrecision();
				if (p >= 1) {
					getPrecisionMenu().getItem(p - 1).setSelected(true);
				}
			}
		}

	}

	/**
	 * The dialog is created once and reused, shown with an empty call parameter; errors are only
	 * printed.
	 */
	protected void showAllMethodics() {
		if (methodicsShell == null) {
			methodicsShell = new MethodicsDlg(getTaskView().getTaskShell(), true);
		}
		ICallParam param = new CallParam("");
		Window w = SwingUtilities.getWindowAncestor(this);
		try {
			methodicsShell.showMethodics(w, param);
		} catch (WeldalinException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds a summary panel rooted at the tree's root if none exists yet.
	 */
	public void updateSumPanel() {
		getSumPanel().update();
	}

	/**
	 * Tree table whose first column is drawn by the tree itself and whose editor only forwards
	 * clicks to the tree; the root is hidden and row 0 is expanded.
	 */
	public class NuInfoTreeTable extends JTreeTable {

		private static final long serialVersionUID = 1L;

		private CalcTreeNode cNode;

		public NuInfoTreeTable(NuInfoTreeTableModel treeTableModel) {
			super(treeTableModel);
			setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			setPreferredColumnWidths(treeTableModel.getColumnWidths());
			setDefaultRenderer(NuInfoTreeTableModel.class, (TableCellRenderer) getTree()); // Renderer
			setDefaultEditor(NuInfoTreeTableModel.class, new NuInfoTreeTableCellEditor(getTree(), this));
			getTree().setRootVisible(false);
			tree.expandRow(0);
		}

		public CalcTreeNode getSelectNode() {
			return cNode;
		}

		/**
		 * Takes the node at the given tree row and casts it to CalcTreeNode.
		 */
		public CalcTreeNode getInfoByRow(int row) {
			TreePath path = getTree().getPathForRow(row);
			return (CalcTreeNode) path.getLastPathComponent();
		}
	}

	/**
	 * Column 0 shows the nature user's name and columns 1 to 5 show counters[column-1], so column
	 * 3 is counters[2], the header count. Only NuNode children count as tree children, which keeps
	 * source nodes out of the info table.
	 */
	public class NuInfoTreeTableModel extends AbstractTreeTableModel {

		private final String[] COLUMNNAMES = new String[] {
				"Организация", "Всего ИЗАВ", "ИЗАВ с ПГ", "выполнено расчетов всего", "Расчетов в текущем году", "Выбранные в отчет"
		};

		private final Class<?>[] COLUMNTYPES = new Class[] {
				NuInfoTreeTableModel.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class
		};

		private final int[] COLUMN_WIDTHS = new int[] {
				200, 50, 50, 50, 50, 50
		};

		IMethodicsDAO dao;

		protected NuInfoTreeTableModel(Object root, IMethodicsDAO idao) {
			super(root);
			this.dao = idao;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public void setRoot(NuNode root) {
			this.root = root;
		}

		public int getColumnCount() {
			return COLUMNNAMES.length;
		}

		public String getColumnName(int column) {
			return COLUMNNAMES[column];
		}

		public Object getValueAt(Object node, int column) {
			if (column == 0) { // ОРГАНИЗАЦИЯ
				return ((NuNode) node).getNatureUser().getName();
			}
			return ((NuNode) node).getCounters()[column - 1];
		}

		public Class<?> getColumnClass(int column) {
			return COLUMNTYPES[column];
		}

		/**
		 * Every cell reports editable so the table hands clicks to the cell editor, which forwards
		 * them to the tree and never starts editing.
		 */
		public boolean isCellEditable(Object node, int column) {
			if (column == 0) {
				return true;
			}
			return true;

		}

		@SuppressWarnings("rawtypes")
		@Override
		public Object getChild(Object parent, int index) {
			// The index counts only nature-user children: for children SourceNode, A, SourceNode,
			// B, index 1 returns B and the child count is 2.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getChildAt(i) instanceof NuNode) {
					if (index == 0) {
						return node.getChildAt(i);
					}
					index--;
				}
			}
			return null;
		}

		@Override
		public int getChildCount(Object parent) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
			int count = 0;
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getChildAt(i) instanceof NuNode) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Editor for the tree column that never edits. It turns clicks into tree events so that rows
	 * can be expanded and collapsed inside the table.
	 */
	public class NuInfoTreeTableCellEditor extends AbstractCellEditor implements
			TableCellEditor {

		private JTree tree;

		private JTable table;

		public NuInfoTreeTableCellEditor(JTree tree, JTable table) {
			this.tree = tree;
			this.table = table;
		}

		public Component getTableCellEditorComponent(
				JTable table, Object value,
				boolean isSelected,
				int r, int c) {
			return tree;
		}

		public void expand(int row) {
			tree.expandRow(row);
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				int colunm = 0;
				MouseEvent me = (MouseEvent) e;
				int doubleClick = 2;
				// Coordinates are moved by the left edge of column 0 so that they are relative to
				// the tree. The click count is forced to 2, which JTree's default toggle click
				// count treats as expand or collapse.
				MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
						me.getModifiers(),
						me.getX() - table.getCellRect(0, colunm, true).x, me.getY(),
						doubleClick, me.isPopupTrigger());
				tree.dispatchEvent(newME);
			}
			// Returning false keeps the table out of edit mode after the event has reached the
			// tree.
			return false;
		}

		public Object getCellEditorValue() {
			return null;
		}

	}
}
