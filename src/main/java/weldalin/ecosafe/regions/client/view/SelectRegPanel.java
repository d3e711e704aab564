/*
 * Provides a Swing panel for choosing regions. The right-hand table shows one level of the region
 * hierarchy at a time, loaded from the RegionController. The left-hand tree shows the regions
 * picked so far, built by RegsTreeModel from regionsList. Moving down a level saves the current
 * rows on the parents stack and replaces listRegs; moving up pops that snapshot back. Every
 * command button routes through actionPerformed by its action command. Callers seed the picked set
 * with a setRegionsList overload, show the owning window, and read isOk and getRegionsList once OK
 * or Cancel hides it.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionController;

import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Implements ActionListener so a single handler serves every command button, told apart by action
 * command.
 */
public class SelectRegPanel extends JPanel implements ActionListener {

    /**
     * Action command strings set on the buttons and compared in actionPerformed; each must differ
     * from the others or two buttons would run the same branch.
     */
    private static final String CANCEL = "cancel";
    private static final String OK = "ok";
    private static final String SELECT_ALL = "selectAll";
    private static final String UNSELECT = "unselect";
    private static final String SELECT = "select";
    private static final String UP_NAV = "upNav";
    private static final String DOWN_NAV = "downNav";
    private static final String UNCHECK_ALL = "uncheckAll";
    private static final String CHECK_ALL = "checkAll";

    private static final long serialVersionUID = 1L;
    private JPanel centerPanel = null;
    private JButton cancelButton = null;
    private JToolBar centerToolBar = null;
    private JScrollPane jScrollPane1 = null;
    private JScrollPane jScrollPane2 = null;
    private JButton okButton = null;
    private JTable regJList = null;
    private JButton selectButton = null;
    private JTree selectedJList = null;
    private JToolBar topToolBar = null;
    private JButton unselectButton = null;
    private JButton downButton = null;
    private JButton upButton = null;
    /**
     * Set to true only by the OK branch and reset to false by each setRegionsList overload, so it
     * reports whether the last session ended with OK.
     */
    private boolean ok;
    private JPanel bottomPanel = null;
    private JPanel rightPanel = null;
    /**
     * When true, selectRegion keeps only the first selected row and selectAllRegion does nothing.
     */
    private boolean single;
    /**
     * The picked regions shown in the tree; every setRegionsList overload replaces it with a new
     * instance, and each tree model is built from it.
     */
    private RegionsList regionsList;
    private JButton checkAllButton = null;
    private JButton unCheckAllButton = null;
    private JButton selectAllButton = null;
    private JToolBar leftToolBar = null;
    private JButton expandButton = null;
    private JButton collapseButton = null;
    private JPanel leftPanel = null;
    /**
     * The window that both OK and Cancel hide.
     */
    private Window dlg;
    private RegionController regionController;

    public SelectRegPanel(Window dlg, RegionController regionController) {
	this(dlg, regionController, false);
    }

    /**
     * initialize must run before initValues, because initValues installs the table model on the
     * regJList that initialize creates; listRegs and parents are already non-null here since field
     * initializers run right after super().
     */
    public SelectRegPanel(Window dlg, RegionController regionController,
	    boolean single) {
	super();
	this.dlg = dlg;
	this.regionController = regionController;
	this.single = single;
	regionsList = new RegionsList();
	initialize();
	initValues();
    }

    public boolean isSingle() {
	return single;
    }

    /**
     * Only toggles the select-all button's visibility; selectAllRegion checks isSingle itself, so
     * the flag also takes effect when the button is hidden.
     */
    public void setSingle(boolean single) {
	this.single = single;
	selectAllButton.setVisible(single == false);
    }

    /**
     * Loads the top-level regions into listRegs and installs a new table model; if the controller
     * throws, the trace is printed and listRegs keeps its previous rows. The JTableExt cast holds
     * because getRegJList creates a JTableExt.
     */
    private void initValues() {
	try {
	    fillListRegs(regionController.getTopRegions());
	} catch (WeldalinException e) {
	    e.printStackTrace();
	}
	regJList.setModel(new RegionsListModel());
	((JTableExt) regJList).setColumnWidths(COLUMN_WIDTHS);

    }

    /**
     * Clears and refills the same listRegs instance with one RegNode per region; a null or empty
     * list leaves the current rows untouched, so a level is never blanked by an empty result.
     */
    private void fillListRegs(List<Region> childRegions) {
	if (childRegions != null && childRegions.size() > 0) {
	    listRegs.clear();
	    for (Region r : childRegions) {
		listRegs.add(new RegNode(r));
	    }
	}

    }

    /**
     * Building the center panel creates all toolbars and buttons, which updateActions and
     * setSingle use later.
     */
    private void initialize() {
	this.setLayout(new BorderLayout());
	this.add(getCenterPanel(), java.awt.BorderLayout.CENTER);
	this.add(getBottomPanel(), java.awt.BorderLayout.SOUTH);
    }

    /**
     * Builds the OK and Cancel buttons once. Both use this panel as their listener; only OK's cell
     * has weights and it is anchored east, so the extra width goes to its cell and the pair sits
     * at the right edge.
     */
    private JPanel getBottomPanel() {
	if (bottomPanel == null) {
	    GridBagConstraints gridBagConstraints;
	    bottomPanel = new JPanel();
	    bottomPanel.setLayout(new GridBagLayout());
	    okButton = new JButton();
	    okButton.setText("OK");
	    okButton.setActionCommand(OK);
	    okButton.addActionListener(this);
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 4;
	    gridBagConstraints.gridy = 4;
	    gridBagConstraints.anchor = GridBagConstraints.EAST;
	    gridBagConstraints.weightx = 0.1D;
	    gridBagConstraints.weighty = 0.1D;
	    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	    bottomPanel.add(okButton, gridBagConstraints);
	    cancelButton = new JButton();
	    cancelButton.setText("Отмена");
	    cancelButton.setActionCommand(CANCEL);
	    cancelButton.addActionListener(this);
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 5;
	    gridBagConstraints.gridy = 4;
	    gridBagConstraints.anchor = GridBagConstraints.EAST;
	    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	    bottomPanel.add(cancelButton, gridBagConstraints);
	}
	return bottomPanel;
    }

    /**
     * Lays out three columns: the picked-regions tree at 0, the vertical add/remove toolbar at 1,
     * and the browsing table at 2; only column 2 carries weights, so it takes the extra space on
     * resize.
     */
    private JPanel getCenterPanel() {
	if (centerPanel == null) {
	    GridBagConstraints gridBagConstraints;
	    centerPanel = new JPanel();
	    centerPanel.setLayout(new GridBagLayout());
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.ipadx = 220;
	    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
	    gridBagConstraints.anchor = GridBagConstraints.WEST;
	    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	    centerPanel.add(getLeftPanel(), gridBagConstraints);
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	    centerPanel.add(getCenterToolBar(), gridBagConstraints);
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 2;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.weightx = 0.1D;
	    gridBagConstraints.weighty = 0.1D;
	    gridBagConstraints.ipadx = 200;
	    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
	    gridBagConstraints.anchor = GridBagConstraints.NORTH;
	    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	    centerPanel.add(getRightPanel(), gridBagConstraints);
	}
	return centerPanel;
    }

    private JPanel getLeftPanel() {
	if (leftPanel == null) {
	    leftPanel = new JPanel();
	    leftPanel.setLayout(new BorderLayout());
	    leftPanel.add(getLeftToolBar(), java.awt.BorderLayout.NORTH);
	    leftPanel.add(getJScrollPane1(), java.awt.BorderLayout.CENTER);
	}
	return leftPanel;
    }

    private JPanel getRightPanel() {
	if (rightPanel == null) {
	    rightPanel = new JPanel();
	    rightPanel.setLayout(new BorderLayout());
	    rightPanel.add(getTopToolBar(), java.awt.BorderLayout.NORTH);
	    rightPanel.add(getJScrollPane2(), java.awt.BorderLayout.CENTER);
	}
	return rightPanel;
    }

    /**
     * Holds add, add-with-nested and remove; setSingle later hides the add-with-nested button.
     */
    private JToolBar getCenterToolBar() {
	if (centerToolBar == null) {
	    centerToolBar = new JToolBar();
	    centerToolBar.setFloatable(false);
	    centerToolBar.setOrientation(JToolBar.VERTICAL);
	    centerToolBar.setRollover(true);
	    selectButton = new JButton();
	    selectButton
		    .setToolTipText("Добавить регион");
	    selectButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/select.gif")));
	    selectButton.setActionCommand(SELECT);
	    selectButton.addActionListener(this);
	    centerToolBar.add(selectButton);
	    selectAllButton = new JButton();
	    selectAllButton
		    .setToolTipText("Добавить регион вместе с вложенными");
	    selectAllButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/selectfolder.gif")));
	    selectAllButton.setActionCommand(SELECT_ALL);
	    selectAllButton.addActionListener(this);
	    centerToolBar.add(selectAllButton);
	    centerToolBar.addSeparator();
	    unselectButton = new JButton();
	    unselectButton.setToolTipText("Удалить регион");
	    unselectButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/unselect.gif")));
	    unselectButton.setActionCommand(UNSELECT);
	    unselectButton.addActionListener(this);
	    centerToolBar.add(unselectButton);
	}
	return centerToolBar;
    }

    /**
     * The left scroll pane holds the picked-regions tree.
     */
    private JScrollPane getJScrollPane1() {
	if (jScrollPane1 == null) {
	    jScrollPane1 = new JScrollPane();
	    jScrollPane1.setViewportView(getSelectedJList());
	}
	return jScrollPane1;
    }

    /**
     * The right scroll pane holds the browsing table.
     */
    private JScrollPane getJScrollPane2() {
	if (jScrollPane2 == null) {
	    jScrollPane2 = new JScrollPane();
	    jScrollPane2.setViewportView(getRegJList());
	}
	return jScrollPane2;
    }

    /**
     * Multiple-interval selection allows checkAll and multi-row adds. Action states are recomputed
     * only when the selection settles (getValueIsAdjusting false), not on every step of a mouse
     * drag.
     */
    private JTable getRegJList() {
	if (regJList == null) {
	    regJList = new JTableExt();
	    regJList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    regJList.setShowGrid(false);
	    regJList.setTableHeader(null);
	    regJList.setRowHeight(regJList.getRowHeight() + 2);
	    regJList.addKeyListener(new java.awt.event.KeyAdapter() {
		public void keyPressed(java.awt.event.KeyEvent evt) {
		    regJListKeyPressed(evt);
		}
	    });
	    regJList.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mouseClicked(java.awt.event.MouseEvent evt) {
		    regJListMouseClicked(evt);
		}
	    });
	    regJList.getSelectionModel().addListSelectionListener(
		    new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
			    if (!e.getValueIsAdjusting()) {
				updateActions();
			    }
			}
		    });
	}
	return regJList;
    }

    /**
     * The bounds check keeps a selection index beyond the current level's rows from reaching
     * listRegs.get. The down button follows the selected node's hasChild flag.
     */
    protected void updateActions() {
	int row = regJList.getSelectedRow();
	if (row >= 0 && row < listRegs.size()) {
	    selectButton.setEnabled(true);
	    selectAllButton.setEnabled(!isSingle());
	    RegNode r = listRegs.get(row);
	    downButton.setEnabled(r.isHasChild());
	} else {
	    selectAllButton.setEnabled(false);
	    selectButton.setEnabled(false);
	    downButton.setEnabled(false);
	}
    }

    /**
     * Creates the tree with insets of at least 2 pixels on each side. The hidden root makes the
     * top picked regions appear as roots with handles. The model stays null until a select or
     * setRegionsList call installs one, and Delete removes the selected nodes.
     */
    private JTree getSelectedJList() {
	if (selectedJList == null) {
	    selectedJList = new JTree() {

		private static final long serialVersionUID = 1L;

		public java.awt.Insets getInsets() {
		    java.awt.Insets result = super.getInsets();
		    result.left = Math.max(2, result.left);
		    result.right = Math.max(2, result.right);
		    result.top = Math.max(2, result.top);
		    result.bottom = Math.max(2, result.bottom);
		    return result;
		}

	    };
	    selectedJList.setRootVisible(false);
	    selectedJList.setShowsRootHandles(true);
	    selectedJList.setModel(null);
	    selectedJList
		    .setToolTipText("Выбранные регионы");
	    selectedJList.setExpandsSelectedPaths(true);

	    updateRendererIcon((DefaultTreeCellRenderer) selectedJList
		    .getCellRenderer());

	    selectedJList.addKeyListener(new java.awt.event.KeyAdapter() {
		public void keyPressed(java.awt.event.KeyEvent evt) {
		    selectedJListKeyPressed(evt);
		}
	    });
	}
	return selectedJList;
    }

    /**
     * Uses one icon for open, closed and leaf states so nodes look the same however they are
     * expanded.
     */
    private void updateRendererIcon(DefaultTreeCellRenderer renderer) {
	Icon icon = EcoResources.getRegionNodeIcon();
	renderer.setIcon(icon);
	renderer.setOpenIcon(icon);
	renderer.setLeafIcon(icon);
	renderer.setClosedIcon(icon);

    }

    /**
     * Builds a new model from the current regionsList each time; callers swap the tree's whole
     * model instead of editing the old one.
     */
    private javax.swing.tree.TreeModel createTreeModel() {
	return new RegsTreeModel(regionController, regionsList);
    }

    private JToolBar getLeftToolBar() {
	if (leftToolBar == null) {
	    leftToolBar = new JToolBar();
	    leftToolBar.setFloatable(false);
	    leftToolBar.setRollover(true);
	    leftToolBar.add(getExpandButton());
	    leftToolBar.add(getCollapseButton());
	}
	return leftToolBar;
    }

    /**
     * Created once; the action is keyed "tree_expand" and expands every node of the picked tree.
     * The text is blanked after construction so the action's name is not shown on the button.
     */
    private JButton getExpandButton() {
	if (expandButton == null) {
	    Action expandAction = new EcosafeBaseAction("tree_expand") {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		    Utils.expandTree(getSelectedJList());

		}
	    };

	    expandButton = new JButton(expandAction);
	    expandButton.setText("");
	}
	return expandButton;
    }

    /**
     * Same pattern as the expand button, collapsing the picked tree instead.
     */
    private JButton getCollapseButton() {
	if (collapseButton == null) {
	    Action collapseAction = new EcosafeBaseAction("tree_collapse") {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		    Utils.collapseTree(getSelectedJList());

		}
	    };

	    collapseButton = new JButton(collapseAction);
	    collapseButton.setText("");
	}
	return collapseButton;
    }

    /**
     * Holds down/up navigation and check/uncheck-all for the browsing table; all four route
     * through actionPerformed.
     */
    private JToolBar getTopToolBar() {
	if (topToolBar == null) {
	    topToolBar = new JToolBar();
	    topToolBar.setFloatable(false);
	    topToolBar.setRollover(true);
	    downButton = new JButton();
	    downButton.setToolTipText("входящие регионы");
	    downButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/down_nav.gif")));
	    downButton.setActionCommand(DOWN_NAV);
	    downButton.addActionListener(this);
	    topToolBar.add(downButton);
	    upButton = new JButton();
	    upButton.setToolTipText("верхний уровень");
	    upButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/up_nav.gif")));
	    upButton.setActionCommand(UP_NAV);
	    upButton.addActionListener(this);
	    topToolBar.add(upButton);
	    topToolBar.addSeparator();
	    checkAllButton = new JButton();
	    checkAllButton.setToolTipText("Отметить все");
	    checkAllButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/select_all.gif")));
	    checkAllButton.setActionCommand(CHECK_ALL);
	    checkAllButton.addActionListener(this);
	    topToolBar.add(checkAllButton);
	    unCheckAllButton = new JButton();
	    unCheckAllButton.setToolTipText("Снять отметки");
	    unCheckAllButton.setIcon(new ImageIcon(getClass().getResource(
		    "/weldalin/resources/unselect_all.gif")));
	    unCheckAllButton.setActionCommand(UNCHECK_ALL);
	    unCheckAllButton.addActionListener(this);
	    topToolBar.add(unCheckAllButton);
	}
	return topToolBar;
    }

    /**
     * Selects every row of the current level; for example, with 5 rows the interval is 0 to 4. The
     * anchor is set to 0 first so a later shift-click extends from the top.
     */
    private void checkAll() {
	regJList.getSelectionModel().setAnchorSelectionIndex(0);
	regJList.getSelectionModel().setSelectionInterval(0,
		regJList.getRowCount() - 1);
	regJList.repaint();
    }

    /**
     * Clears the table selection, and updateActions then disables the add and down buttons.
     */
    private void unCheckAll() {
	regJList.clearSelection();
    }

    /**
     * Delete on the tree removes the selected picks; consuming the event keeps other key handlers
     * from acting on it.
     */
    private void selectedJListKeyPressed(java.awt.event.KeyEvent evt) {
	if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE) {
	    unSelectRegion();
	    evt.consume();
	}
    }

    /**
     * A double left click drills into the row's children; a double right click returns to the
     * parent level.
     */
    private void regJListMouseClicked(java.awt.event.MouseEvent evt) {
	if (evt.getClickCount() > 1) {
	    if (evt.getButton() == MouseEvent.BUTTON1) {
		openChildRegs();
	    } else if (evt.getButton() == MouseEvent.BUTTON3) {
		openParentRegs();
	    }
	}
    }

    /**
     * Enter drills down; consuming it stops JTable's default Enter handling, which would move the
     * selection to the next row.
     */
    private void regJListKeyPressed(java.awt.event.KeyEvent evt) {
	if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
	    openChildRegs();
	    evt.consume();
	}
    }

    /**
     * Fetches a node's children once and caches them on the RegNode. Example: row 3 has hasChild
     * true and no cache; the controller returns 4 regions, pushParent saves the current rows with
     * that node, the table shows the 4 children, and row 0 is selected. If the fetch throws or
     * returns nothing, the node is marked childless, so its folder icon and the down button go
     * away.
     */
    private void openChildRegs() {
	int i = regJList.getSelectedRow();
	if (i >= 0) {
	    RegNode r = listRegs.get(i);
	    if (r.isHasChild()) {
		List<Region> childs = r.getChilds();
		if (childs == null) {
		    try {
			childs = regionController.getChildRegions(r.getRegion()
				.getCode());
			r.setChilds(childs);
		    } catch (WeldalinException e) {
			e.printStackTrace();
		    }
		}
		if (childs != null && childs.size() > 0) {
		    pushParent(r);
		    fillListRegs(childs);
		    regJList.revalidate();
		    regJList.changeSelection(0, 1, false, false);
		} else {
		    r.setHasChild(false);
		    downButton.setEnabled(false);
		}
		// The repaint is needed either way: the rows changed or the folder icon was cleared.
		regJList.repaint();
	    }
	}
    }

    /**
     * Restores the previous level and reselects the node that was opened from it; indexOf works on
     * the restored copy because RegNode equality compares regions only. With an empty stack the
     * current level is kept.
     */
    private void openParentRegs() {
	if (listRegs.size() == 0) {
	    return;
	}
	RegionsStore pop = popParent();
	// already at the top level
	if (pop == null) {
	    return;
	}
	// Replacing the field is enough because the table model reads listRegs on every call;
	// revalidate and repaint make the table show the new rows.
	listRegs = pop.list;
	regJList.revalidate();
	regJList.repaint();
	int index = listRegs.indexOf(pop.select);
	if (index >= 0) {
	    regJList.changeSelection(index, 1, false, false);
	}
    }

    /**
     * Copies the rows because fillListRegs clears listRegs in place right after; without the copy
     * the saved level would be emptied too.
     */
    private void pushParent(RegNode parent) {
	RegionsStore store = new RegionsStore();
	store.list = new ArrayList<SelectRegPanel.RegNode>();
	store.list.addAll(listRegs);
	store.select = parent;
	parents.add(store);
    }

    /**
     * Pops the most recent level; returns null on an empty stack, which openParentRegs treats as
     * being at the top.
     */
    private RegionsStore popParent() {
	if (parents.size() == 0) {
	    return null;
	}
	RegionsStore pop = parents.get(parents.size() - 1);
	parents.remove(pop);
	return pop;
    }

    /**
     * Marks the session as accepted; if the tree has a selection, only the first selected node's
     * region is flagged as selected in regionsList before the window is hidden.
     */
    private void okButtonActionPerformed() {
	ok = true;
	TreePath[] paths = selectedJList.getSelectionPaths();
	if (paths != null && paths.length > 0) {
	    Object o = paths[0].getLastPathComponent();
	    if (o instanceof BaseRegNode) {
		BaseRegNode node = (BaseRegNode) o;

		regionsList.setSelected(node.getRegion(), true);
	    }
	}
	dlg.setVisible(false);
    }

    /**
     * Adds the selected rows to regionsList, skipping codes already present, and marks each added
     * region with setAllChilds(false). In single mode the list is cleared and only the first row
     * is used. Example: rows {2, 5}, with row 2's code already present, adds only row 5's region.
     * The tree model is then rebuilt and expanded.
     */
    private void selectRegion() {
	int[] rows = regJList.getSelectedRows();
	if (rows != null && rows.length > 0) {
	    int l = rows.length;
	    if (isSingle()) {
		regionsList.clear();
		l = 1;
	    }
	    for (int i = 0; i < l; i++) {
		Region r = listRegs.get(rows[i]).getRegion();
		if (regionsList.getRegion(r.getCode()) == null) {
		    r.setAllChilds(false);
		    regionsList.addRegion(r);
		}
	    }
	    selectedJList.setModel(createTreeModel());
	    Utils.expandTree(selectedJList);
	}
    }

    /**
     * Asks the controller for each selected region by its code with "*" appended and adds it with
     * its children through addRegion, linking it to a parent already in the list. An exception
     * stops at that row and is shown, but the tree is still rebuilt with what was added; the
     * finally block always restores the cursor.
     */
    private void selectAllRegion() {
	if (isSingle()) {
	    return;
	}
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	try {
	    int[] rows = regJList.getSelectedRows();
	    if (rows != null && rows.length > 0) {
		int i;
		int l = rows.length;
		try {
		    for (i = 0; i < l; i++) {
			Region r = listRegs.get(rows[i]).getRegion();
			r = regionController.getRegion(r.getCode() + "*");
			if (r.getParent() != null) {
			    Region parent = regionsList.getRegion(r.getParent()
				    .getCode());
			    if (parent != null) {
				r.setParent(parent);
			    }
			}
			addRegion(r);
		    }
		} catch (WeldalinException e) {
		    showError(e);
		}
		selectedJList.setModel(createTreeModel());
		Utils.expandTree(selectedJList);
	    }
	} finally {
	    setCursor(Cursor.getDefaultCursor());
	}

    }

    /**
     * Replaces any existing entry with the same code, then recurses into the children map, so a
     * whole subtree is added; the recursion is as deep as the hierarchy.
     */
    private void addRegion(Region r) throws WeldalinException {

	Region oldR = regionsList.getRegion(r.getCode());
	if (oldR != null) {
	    regionsList.remove(r);
	}
	regionsList.addRegion(r);

	Map<String, ? extends Region> childs = r.getChilds();
	if (childs != null) {
	    for (Region child : childs.values()) {
		addRegion(child);
	    }
	}
    }

    /**
     * For each selected tree node: detaches it from its parent node, clears the parent region's
     * all-children flag because the parent no longer has every child picked, removes the node's
     * region and all its descendants from regionsList, and reloads the parent's subtree in the
     * model.
     */
    private void unSelectRegion() {
	TreePath[] paths = selectedJList.getSelectionPaths();
	if (paths != null && paths.length > 0) {
	    for (int i = 0; i < paths.length; i++) {
		Object o = paths[i].getLastPathComponent();
		if (o instanceof BaseRegNode) {
		    BaseRegNode node = (BaseRegNode) o;
		    BaseRegNode parent = (BaseRegNode) node.getParent();
		    if (parent != null) {
			if (parent.getRegion() != null) {
			    parent.getRegion().setAllChilds(false);
			}
			parent.childs.remove(node);
		    }
		    regionsList.remove(node.getRegion());
		    removeChilds(node);
		    node.getRegion().setAllChilds(false);
		    ((DefaultTreeModel) selectedJList.getModel()).reload(node
			    .getParent());
		}

	    }
	    Utils.expandTree(selectedJList);
	}
    }

    /**
     * Depth-first removal of every descendant's region, clearing each one's all-children flag on
     * the way.
     */
    private void removeChilds(BaseRegNode regNode) {
	if (regNode.childs != null) {
	    for (BaseRegNode childNode : regNode.childs) {
		regionsList.remove(childNode.getRegion());
		removeChilds(childNode);
		childNode.getRegion().setAllChilds(false);
	    }
	}
    }

    /**
     * Sends errors to the shared error handler rather than printing them.
     */
    private void showError(Throwable e) {
	DefaultErrorHandler.getInstance().showError(e);

    }

    /**
     * Copies the entries into a new RegionsList, so later adds and removals here do not change the
     * caller's list object; the Region objects themselves are shared. Resets ok and expands the
     * rebuilt tree.
     */
    public void setRegionsList(RegionsList regionsList) {
	ok = false;
	this.regionsList = new RegionsList();
	if (regionsList != null) {
	    for (Region region : regionsList) {
		this.regionsList.addRegion(region);
	    }
	}

	selectedJList.setModel(createTreeModel());
	Utils.expandTree(selectedJList);
    }

    /**
     * Looks up each code through the controller; a failure stops at that code, keeps the regions
     * added before it and shows the error. Unlike the RegionsList overload, this one does not
     * expand the tree.
     */
    public void setRegionsList(String[] regionCodes) {
	ok = false;
	regionsList = new RegionsList();
	try {
	    if (regionCodes != null) {
		for (String code : regionCodes) {
		    Region region = regionController.getRegion(code);
		    regionsList.addRegion(region);
		}
	    }
	} catch (WeldalinException e) {
	    showError(e);
	}
	selectedJList.setModel(createTreeModel());
    }

    /**
     * Fills a new list from the given regions; a null list gives an empty pick set.
     */
    public void setRegionsList(List<Region> regions) {
	ok = false;
	regionsList = new RegionsList();
	if (regions != null) {
	    for (Region region : regions) {
		regionsList.addRegion(region);
	    }
	}
	selectedJList.setModel(createTreeModel());
    }

    /**
     * Returns the live list that this panel keeps editing, not a copy.
     */
    public RegionsList getRegionsList() {
	return regionsList;
    }

    public boolean isOk() {
	return ok;
    }

    /**
     * Cancel leaves ok as it was and does not undo changes to regionsList; it only reloads the
     * top-level rows through initValues and hides the window.
     */
    public void actionPerformed(ActionEvent e) {
	if (CHECK_ALL.equals(e.getActionCommand())) {
	    checkAll();
	} else if (UNCHECK_ALL.equals(e.getActionCommand())) {
	    unCheckAll();
	} else if (DOWN_NAV.equals(e.getActionCommand())) {
	    openChildRegs();
	} else if (UP_NAV.equals(e.getActionCommand())) {
	    openParentRegs();
	} else if (SELECT.equals(e.getActionCommand())) {
	    selectRegion();
	} else if (UNSELECT.equals(e.getActionCommand())) {
	    unSelectRegion();
	} else if (SELECT_ALL.equals(e.getActionCommand())) {
	    selectAllRegion();
	} else if (OK.equals(e.getActionCommand())) {
	    okButtonActionPerformed();
	} else if (CANCEL.equals(e.getActionCommand())) {
	    initValues();
	    dlg.setVisible(false);
	}

    }

    /**
     * listRegs holds the rows of the level the table shows now; parents is a stack of earlier
     * levels, pushed when drilling down and popped when going up.
     */
    private List<RegNode> listRegs = new ArrayList<RegNode>();
    private List<RegionsStore> parents = new ArrayList<RegionsStore>();

    /**
     * Column indexes used by RegionsListModel; COLUMN_COUNT gives the table two columns.
     */
    private static final int COLUMN_FOLDER = 0;
    private static final int COLUMN_NAME = 1;
    private static final int COLUMN_COUNT = 2;

    private static final int[] COLUMN_WIDTHS = { 18, -1 };

    /**
     * Reads the outer listRegs field on each call, so it follows level changes without being
     * replaced.
     */
    private class RegionsListModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public int getColumnCount() {
	    return COLUMN_COUNT;
	}

	public int getRowCount() {
	    return listRegs.size();
	}

	/**
	 * Column 0 shows the folder icon only for nodes marked as having children; column 1 joins name
	 * and sign with a space.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
	    RegNode r = listRegs.get(rowIndex);
	    switch (columnIndex) {
	    case COLUMN_FOLDER:
		return r.isHasChild() ? EcoResources.getFolderIcon() : null;
	    case COLUMN_NAME:
		return r.getRegion().getName() + " " + r.getRegion().getSign();
	    }
	    return null;
	}

	public Class<?> getColumnClass(int columnIndex) {
	    if (columnIndex == COLUMN_FOLDER) {
		return ImageIcon.class;
	    }
	    return String.class;
	}
    }

    /**
     * Wraps a region with a lazily loaded child list and its own hasChild flag, which starts from
     * the region and is corrected after the first fetch.
     */
    private class RegNode {
	private Region region;
	private boolean hasChild;
	private java.util.List<Region> childs;

	public RegNode(Region region) {
	    this.region = region;
	    hasChild = region.isHasChild();
	}

	public Region getRegion() {
	    return region;
	}

	public boolean isHasChild() {
	    return hasChild;
	}

	public void setHasChild(boolean hasChild) {
	    this.hasChild = hasChild;
	}

	public java.util.List<Region> getChilds() {
	    return childs;
	}

	/**
	 * A null list leaves hasChild unchanged; an empty list sets it to false.
	 */
	public void setChilds(java.util.List<Region> childs) {
	    this.childs = childs;
	    if (childs != null) {
		hasChild = childs.size() > 0;
	    }
	}

	/**
	 * The hash uses only the region, matching equals.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result
		    + ((region == null) ? 0 : region.hashCode());
	    return result;
	}

	/**
	 * Two nodes are equal when their regions are equal, so a node can be found in a copied list of
	 * rows.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    RegNode other = (RegNode) obj;
	    if (region == null) {
		if (other.region != null)
		    return false;
	    }
	    else if (!region.equals(other.region))
		return false;
	    return true;
	}
    }

    /**
     * One stack frame: the rows of a level and the node that was opened from it.
     */
    private class RegionsStore {
	public List<RegNode> list;
	public RegNode select;
    }
}
