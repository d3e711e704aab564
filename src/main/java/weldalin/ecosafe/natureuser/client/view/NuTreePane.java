/*
 * Swing pane that lists nature-user records in a NuTreeTable one level at a time. The user can
 * open a record's children and go back, filter by regions and owner, search, and print registers.
 * The shared state is nuList. NuModel reads its cells from it, and the region setters, the filter
 * dialog, openChilds/closeChilds, reload and add/remove/replace all swap or edit it and then
 * refresh the table and actions through updateNuTable. Each drill-down pushes a BackItem on
 * childStack so the previous list can be restored. The print methods build JDBReport data sets,
 * sorted by full name, from the filter's full list.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.NatureUserNotFoundException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.view.NuControlPane;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NuAttr;
import weldalin.jdbreport.JDBReport;
import weldalin.natureuser.request.NatureUserControllerBean;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindFieldPanel;
import and.swing.AbstractSortedModel;
import and.swing.DefaultErrorHandler;
import and.swing.TableFinder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class NuTreePane extends NuControlPane implements PropertyChangeListener {
    private static final Logger log = Logger.getLogger(NuTreePane.class
	    .getName());

    private static final long serialVersionUID = 1L;

    /**
     * Toolbar position of the find button; setFindAction removes and inserts at this index, so the
     * toolbar must already hold a component there whenever an old action is being replaced.
     */
    private static final int FIND_INDEX = 2;

    private JToolBar toolBar;
    private JPanel statusBar;

    @SuppressWarnings("unused")
    private static class BackItem {
	private INatureUser nu;
	private List<INatureUser> list;

	public BackItem(INatureUser nu, List<INatureUser> list) {
	    this.nu = nu;
	    this.list = list;
	}
    }

    /**
     * Navigation stack, used last-in first-out; it is empty at top level, and its top entry's
     * record is what getParentNu returns and what parentLabel shows.
     */
    private List<BackItem> childStack = new ArrayList<BackItem>();
    private JPanel topPanel;
    private JLabel parentLabel;
    private JDialog findDlg;

    private SelectNUDialog filtrDlg;
    private Action openChildsAction;
    private Action closeChildsAction;
    private Action findAction;
    private Action filtrAction;

    private NatureUserController nuController;
    protected NuTreeTable nuTable;
    protected List<INatureUser> nuList;
    private RegionsList regList;
    private TaskShell taskShell;
    private SelectNuPane filtrPane;

    private Color subjectColor;
    private Color federalColor;
    private boolean nuPaint;
    private NatureUser nuStruct;
    @SuppressWarnings("unused")
    private TaskParams params;
    private boolean showCode;

    /**
     * Id of the last selected record; fireSelectionChange updates it only when a node is selected,
     * so clearing the selection keeps the previous id.
     */
    private String currentNuCode;
    private INatureUser root;
    /**
     * Every node built by getNuStruct, keyed by id, so children can find their owner while the
     * flat list is folded into a tree.
     */
    private HashMap<String, INatureUser> nuMap;
    @SuppressWarnings("unused")
	private boolean isBaseReg=false;
	private Region selectReg;

    public NuTreePane(TaskShell taskShell) {
	this(taskShell, false);
    }

    /**
     * @param showCode
     *            признак отображения столбца кода ПЭЕ
     */
    public NuTreePane(TaskShell taskShell, boolean showCode) {
	this.taskShell = taskShell;
	this.nuController = taskShell.getNatureUserController();
	this.showCode = showCode;
	this.params = taskShell.getTaskParams();
	// Reads the "nuPaint" shell property (default false); setNuPaint may still switch painting off
	// if no colours are configured.
	setNuPaint(taskShell.getProperty("nuPaint", false));

	initialize();
    }

    /**
     * Builds the pane without the code column flag and then applies the given column index set to
     * the table.
     */
    public NuTreePane(TaskShell taskShell, int[] index) {
    	this.taskShell = taskShell;
    	this.nuController = taskShell.getNatureUserController();
    	this.params = taskShell.getTaskParams();
    	setNuPaint(taskShell.getProperty("nuPaint", false));

    	initialize();
    	setColumnIndex(index);
        }

    private void initialize() {
	setLayout(new BorderLayout());
	add(getTopPanel(), BorderLayout.NORTH);
	add(new JScrollPane(getNuTreeTable()), BorderLayout.CENTER);
	add(getStatusBar(), BorderLayout.SOUTH);
    }

    // УСТАНАВИВАЕТ ТЕКУЩУЮ ПЭЕ, ИЗ КОТОРОЙ НЕЛЬЗЯ ВЫБИРАТЬ ДРУГИЕ ПЭЕ
    public void setOwnerNu(INatureUser ownerNu) {
	// The filter pane keeps the owner for later filtering; locally the visible list is cut to that
	// single owner, but only when a list is already loaded.
	getFiltr().setOwnerNu(ownerNu);
	// локально
	if (ownerNu != null && getNuList() != null) {
	    getNuList().clear();
	    getNuList().add(ownerNu);
	}
    }

    private JPanel getTopPanel() {
	if (topPanel == null) {
	    topPanel = new JPanel(new BorderLayout());
	    topPanel.add(getToolBar(), BorderLayout.NORTH);
	    topPanel.add(getParentLabel(), BorderLayout.CENTER);
	}
	return topPanel;
    }

    private JLabel getParentLabel() {
	if (parentLabel == null) {
	    parentLabel = new JLabel();
	    parentLabel.setVisible(false);
	    parentLabel.setBorder(BorderFactory.createEtchedBorder(
		    EtchedBorder.LOWERED));
	}
	return parentLabel;
    }

    /**
     * Creates the inline search field bound to the table through a TableFinder; it starts hidden
     * and is shown by showFindField.
     */
    protected FindFieldPanel createFindPanel() {
	findPanel = new FindFieldPanel(new TableFinder(nuTable));
	findPanel.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		// Up, Down and Escape leave the search field: it is hidden, cleared, and focus returns to
		// the table.
		if (e.getKeyCode() == KeyEvent.VK_DOWN
			|| e.getKeyCode() == KeyEvent.VK_UP
			|| e.getKeyCode() == KeyEvent.VK_ESCAPE) {
		    hideFindField();
		}
	    }
	});
	findPanel.setVisible(false);
	return findPanel;
    }

    JToolBar getToolBar() {
	if (toolBar == null) {
	    toolBar = new JToolBar();
	    toolBar.setFloatable(false);
	}
	return toolBar;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	// Only the "region" property is handled; any other property change is ignored.
	if ("region".equals(evt.getPropertyName())) {
	    setCurrentRegion((Region) evt.getNewValue());
	}
    }

    /**
     * Remembers the region and passes it on to the tree table.
     */
    private void setCurrentRegion(Region newValue) {
    	selectReg=newValue;
	    ((NuTreeTable) getNuTreeTable()).setCurrentRegion(newValue);
	}

    /**
     * Default column index set when no table exists yet: {0} normally, {0, 1} when the code column
     * is to be shown.
     */
    public int[] getIndexes() {
	return !showCode ? new int[] { 0 }
		: new int[] { 0, 1 };
    }

    public void setColumnIndex(int[] index) {
	if (nuTable != null) {
	    ((NuTreeTable) getNuTreeTable()).setColumnIndex(index);
	}
    }

    /**
     * Before the table exists this falls back to getIndexes, which is what the table constructor
     * receives in getNuTreeTable.
     */
    public int[] getColumnIndex() {
	if (nuTable != null) {
	    return ((NuTreeTable) getNuTreeTable()).getColumnIndex();
	}
	return getIndexes();
    }

    /**
     * Lazily builds the tree table from the structure that getNuStruct loads. Selection events are
     * handled only once the selection stops adjusting: actions and the count label are refreshed,
     * then listeners are notified.
     */
    protected JTable getNuTreeTable() {
	if (nuTable == null) {
	    nuTable = new NuTreeTable(taskShell,
		    (NatureUser) getNuStruct(), getColumnIndex());
	    nuTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	    nuTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    nuTable.setFinder(new NuFinder());
	    nuTable.getSelectionModel().addListSelectionListener(
		    new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
			    if (!e.getValueIsAdjusting()) {
				updateActions();
				fireSelectionChange();
			    }
			}
		    });
	}
	return nuTable;
    }

    /**
     * Folds the flat list from getTreeNatureUserList into a tree. With no configured code, a
     * synthetic root with the empty id is added first, and records whose owner id is null are
     * mapped to that same key. An owner must come before its children in the list: a record whose
     * owner is not yet in nuMap becomes the new root, so root ends as the last such record. A load
     * error is printed and the root built so far is kept.
     */
    private INatureUser getNuStruct() {
	try {
	    String nuCode = params.getNuCode() == null ? "" : params
		    .getNuCode();
	    List<INatureUser> list = ((NatureUserControllerBean) taskShell
		    .getNatureUserController()).getTreeNatureUserList(nuCode,
		    params.getRegionCode(), true);
	    if ("".equals(nuCode)) {
		INatureUser node = root = new BaseNatureUser("");
		getNuMap().put(node.getId(), node);
	    }
	    for (INatureUser n : list) {
		NatureUser nu = (NatureUser) n;
		String ownerCode = nu.getOwnerId();
		if (ownerCode == null) {
		    ownerCode = "";
		}
		INatureUser owner = getNuMap().get(ownerCode);
		if (owner == null) {
		    getNuMap().put((root = nu).getId(), root);
		    continue;
		}
		INatureUser node = nu;
		if (owner.getChilds() == null) {
		    owner.setChilds(new ArrayList<INatureUser>());
		}
		owner.getChilds().add(node);
		getNuMap().put(node.getId(), node);
	    }
	} catch (WeldalinException e) {
	    e.printStackTrace();
	}

	nuStruct = (NatureUser) root;
	return root;
    }

    private Map<String, INatureUser> getNuMap() {
	if (nuMap == null) {
	    nuMap = new HashMap<String, INatureUser>();
	}
	return nuMap;
    }

    /**
     * Colours a row by the record's attributes when painting is on. Records that are not full
     * NatureUser objects are fetched through the controller first. The first attribute equal to 9
     * or 10 decides the result: it returns the matching colour, or the table background if that
     * colour is unset. Later attributes are not checked.
     */
    protected Color getNuColor(INatureUser nu) {
	if (isNuPaint()) {
	    NatureUser natureUser;
	    if (nu instanceof NatureUser) {
		natureUser = (NatureUser) nu;
	    } else {
		natureUser = nuController.findNatureUser(nu.getId());
	    }
	    for (int attr : natureUser.getAttributes()) {
		if (attr == 9) {
		    if (subjectColor != null) {
			return subjectColor;
		    }
		    break;
		}
		if (attr == 10) {
		    if (federalColor != null) {
			return federalColor;
		    }
		    break;
		}
	    }
	}
	return nuTable.getBackground();
    }

    protected boolean isNuPaint() {
	return nuPaint;
    }

    /**
     * @param nuPaint
     *            окрашивать ли цветом субъектные и федеральные ЮЛ
     */
    public void setNuPaint(boolean nuPaint) {
	this.nuPaint = nuPaint;
	if (this.nuPaint) {
	    try {
		List<NuAttr> attrList = nuController.getAttributeList();
		for (NuAttr attr : attrList) {
		    if (attr.getId() == 9) {
			subjectColor = attr.getColor();
		    } else if (attr.getId() == 10) {
			federalColor = attr.getColor();
		    }
		}
	    } catch (Exception e) {
		log.log(Level.SEVERE, e.getMessage());
	    }
	}
	if (subjectColor == null && federalColor == null) {
	    this.nuPaint = false;
	}
    }

    /**
     * Hiding the field also clears its text and resets the count label's size, which showFindField
     * had stretched.
     */
    protected void hideFindField() {
	if (findPanel.isVisible()) {
	    findPanel.setVisible(false);
	    findPanel.setText("");
	    getCountNuLabel().setPreferredSize(null);
	    nuTable.requestFocus();
	}
    }

    /**
     * Places the search field under the selected column, or under the code column when column 0 or
     * nothing is selected. The count label's preferred width is set to the sum of the columns to
     * its left so the field lines up with the column. For example, with widths 13 and 18 before
     * the code column, the label gets width 31 and the field gets the code column's width.
     */
    protected void showFindField(String text) {
	int column = nuTable.getSelectedColumn();
	if (column <= 0) {
	    column = COLUMN_CODE;
	}

	int width = nuTable.getColumnModel().getColumn(column).getWidth();

	int totalWidth = 0;
	for (int i = 0; i < column; i++) {
	    totalWidth += nuTable.getColumnModel().getColumn(i).getWidth();
	}
	getCountNuLabel().setPreferredSize(new Dimension(totalWidth, 17));

	findPanel.setColumn(column);
	findPanel.setPreferredSize(new Dimension(width, 17));
	findPanel.setVisible(true);
	findPanel.setText(text);
	findPanel.requestFocus();
	statusBar.revalidate();
    }

    /**
     * With no record or no region list the answer is false. Without "including child", a record
     * matches only when one of its region codes equals a selected region. With it, a prefix match
     * also counts. For a level-1 selected region, though, the record's region must also be found
     * in the shell's region list at a deeper level: with "A" selected at level 1, a record in "AB"
     * matches only if "AB" is known with a level above 1.
     */
    boolean nuInRegions(INatureUser nu) {
	if (nu != null) {
	    updateNuRegions(nu);
	    if (regList != null) {
		String[] regions = regList.getSelectedRegions();
		if (regList.isIncludingChild()) {
		    for (String reg : regions) {
			Region region = regList.getRegion(reg);
			for (String r : nu.getRegionCodes()) {
			    if (reg.equals(r)) {
				return true;
			    } else if (r.startsWith(reg)) {
				if (region.getLevel() == 1) {
				    Region region2 = taskShell.getRegionsList()
					    .getRegion(r);
				    if (region2 != null
					    && region2.getLevel() > region
						    .getLevel()) {
					return true;
				    }
				} else {
				    return true;
				}
			    }
			}
		    }
		    return false;
		} else {
		    for (String reg : regions) {
			for (String r : nu.getRegionCodes()) {
			    if (reg.equals(r)) {
				return true;
			    }
			}
		    }
		    return false;
		}
	    }
	}
	return false;
    }

    /**
     * Loads the record's region codes from the controller only when none are cached; a failure is
     * shown and the codes stay unset.
     */
    protected void updateNuRegions(INatureUser nu) {
	if (nu.getRegionCodes() == null) {
	    try {
		nu.setRegionCodes(nuController.getRegionCodes(nu.getId()));
	    } catch (WeldalinException e) {
		showError(e);
	    }
	}
    }

    /**
     * Open is enabled only for a selected record whose children are loaded and exist. Find needs
     * more than one row, and Close needs at least one level on the stack.
     */
    protected void updateActions() {
	INatureUser nu = null;
	int row = nuTable.getSelectedRow();
	if (row >= 0 && nuList != null && row < nuList.size()) {
	    nu = nuList.get(row);
	}
	getOpenChildsAction().setEnabled(
		nu != null && nu.isChildLoad() && nu.isExistsChilds());
	getFindAction().setEnabled(nuList != null && nuList.size() > 1);
	getCloseChildsAction().setEnabled(childStack.size() > 0);
	updateCountLabel();
    }

    protected TableModel createNuModel() {
	return new NuModel();
    }

    Action getOpenChildsAction() {
	if (openChildsAction == null) {
	    // Opens the children of the currently selected row; nothing happens when no row is
	    // selected.
	    openChildsAction = new EcosafeBaseAction("open_childs") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
		    int row = nuTable.getSelectedRow();
		    if (row >= 0) {
			openChilds(nuList.get(row));
		    }
		}
	    };
	    openChildsAction.setEnabled(false);
	}
	return openChildsAction;
    }

    Action getCloseChildsAction() {
	if (closeChildsAction == null) {
	    closeChildsAction = new EcosafeBaseAction("close_childs") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
		    closeChilds();
		}
	    };
	    closeChildsAction.setEnabled(false);
	}
	return closeChildsAction;
    }

    /**
     * Pops one level: restores the list shown before the last drill-down and reselects the record
     * that was opened. The label then shows the new top of the stack, or is hidden at top level.
     */
    protected void closeChilds() {
	if (childStack.size() == 0) {
	    return;
	}
	BackItem item = childStack.remove(childStack.size() - 1);
	nuList = item.list;
	int row = indexById(item.nu.getId());
	INatureUser parentNu = getParentNu();
	if (parentNu != null) {
	    parentLabel.setVisible(true);
	    parentLabel.setText(parentNu.getName());
	} else {
	    parentLabel.setText("");
	    parentLabel.setVisible(false);
	}
	updateNuTable(row);
    }

    /**
     * Loads the record's children first. If it has none, the view and the stack stay unchanged;
     * otherwise the record is pushed and the first child is selected.
     */
    protected void openChilds(INatureUser natureUser) {
	updateNuChilds(natureUser);
	if (!natureUser.isExistsChilds()) {
	    return;
	}
	pushParent(natureUser);
	updateNuTable(0);
    }

    /**
     * Saves the current list with the record, then switches the view to the record's children;
     * callers must ensure the children are loaded and exist.
     */
    private void pushParent(INatureUser natureUser) {
	childStack.add(new BackItem(natureUser, nuList));
	nuList = natureUser.getChilds();
	parentLabel.setVisible(true);
	parentLabel.setText(natureUser.getName());
    }

    Action getFiltrAction() {
	if (filtrAction == null) {
	    filtrAction = new EcosafeBaseAction("filtr") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
		    showFiltr();
		}
	    };
	}
	return filtrAction;
    }

    /**
     * Passes the current regions to the filter and shows its dialog. Only when the user confirms
     * is the list replaced by a copy of the filter result (empty if the result is null). The
     * previously selected row index is then reselected, clamped by updateNuTable.
     */
    protected void showFiltr() {
	getFiltr().setRegionsList(regList);
	getFiltrDlg().setVisible(true);
	if (getFiltrDlg().isOk()) {
	    int row = nuTable.getSelectedRow();
	    nuList = new ArrayList<INatureUser>();
	    List<INatureUser> list = getFiltr().getNatureUserList();
	    if (list != null) {
		nuList.addAll(list);
	    }
	    updateNuTable(row);
	}
    }

    private SelectNuPane getFiltr() {
	if (filtrPane == null) {
	    filtrPane = new SelectNuPanel(taskShell, nuController);
	    filtrPane.setOnlyTopLevel(true);
	}
	return filtrPane;
    }

    /**
     * The dialog is parented to the enclosing window; any window that is not a Frame is cast to
     * Dialog.
     */
    private SelectNUDialog getFiltrDlg() {
	if (filtrDlg == null) {
	    getFiltr().setOnlyTopLevel(true);
	    Window w = SwingUtilities.getWindowAncestor(this);
	    if (w instanceof Frame) {
		filtrDlg = new SelectNUDialog((Frame) w, getFiltr());
	    } else {
		filtrDlg = new SelectNUDialog((Dialog) w, getFiltr());
	    }
	}
	return filtrDlg;
    }

    public Action getFindAction() {
	if (findAction == null) {
	    findAction = new EcosafeBaseAction("find") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
		    showFindPanel();
		}
	    };
	    findAction.setEnabled(false);
	}
	return findAction;
    }

    /**
     * Swaps the toolbar button as well as the field: the old button at FIND_INDEX is removed only
     * if an old action existed, and the new one is inserted there with its text cleared. Listeners
     * get a "findAction" property change either way.
     */
    public void setFindAction(Action findAction) {
	Action oldAction = this.findAction;
	this.findAction = findAction;
	if (toolBar != null) {
	    if (oldAction != null) {
		toolBar.remove(FIND_INDEX);
	    }
	    if (findAction != null) {
		JButton button = new JButton(findAction);
		button.setText("");
		toolBar.add(button, FIND_INDEX);
	    }
	}
	firePropertyChange("findAction", oldAction, findAction);
    }

    /**
     * The find dialog is created once and reused for every later search.
     */
    private void showFindPanel() {
	if (findDlg == null) {
	    findDlg = createFindDialog();
	}
	findDlg.setVisible(true);
	findDlg.requestFocus();
    }

    public JDialog createFindDialog() {
	Window window = SwingUtilities.getWindowAncestor(this);
	return window instanceof Frame ? new FindDlg(
		(Frame) window, nuTable, taskShell) : new FindDlg(
		(Dialog) window, nuTable, taskShell);
    }

    /**
     * Refreshes the table, then selects the requested row; an index past the end is clamped to the
     * last row, so after removing the last record the previous row is selected. Listeners, actions
     * and the count label are updated even when there is no list.
     */
    private void updateNuTable(int index) {
	getNuTreeTable().revalidate();
	getNuTreeTable().repaint();
	if (nuList != null) {
	    if (index >= nuList.size()) {
		index = nuList.size() - 1;
	    }
	    getNuTreeTable().changeSelection(index, index, false, false);
	}
	fireSelectionChange();
	updateActions();
    }

    @Override
    protected void updateCountLabel() {
	if (nuList != null) {
	    int row = getNuTreeTable().getSelectedRow();
	    if (row >= nuList.size()) {
		row = -1;
	    }
	    getCountNuLabel().setText(
		    (row < 0 ? " " : " " + (row + 1) + " / ") + nuList.size());
	} else {
	    getCountNuLabel().setText("");
	}
    }

    /**
     * The record whose children are being shown, or null at top level.
     */
    public INatureUser getParentNu() {
	if (childStack.size() == 0) {
	    return null;
	}
	return childStack.get(childStack.size() - 1).nu;
    }

    public INatureUser getOwnerNu() {
	return getFiltr().getOwnerNu();
    }

    protected void showError(Throwable e) {
	DefaultErrorHandler.getInstance().showError(e);
    }

    public RegionsList getRegionsList() {
	return regList;
    }

    /**
     * Установка области видимости
     */
    public void setRegionList(RegionsList regList) {
		setRegionList(regList, false);
		if (regList != null && regList.size() > 0) {
			setCurrentRegion(regList.getSelectedRegion());
		}
    }

    public void setRegionList(RegionsList regList, boolean force) {
		// Unless forced, setting an equal region list does nothing. Otherwise the top-level list
		// is reloaded through the filter, or cleared with listeners notified when the list is
		// null. Navigation always returns to top level.
		if (!force && regList != null && regList.equals(this.regList)) {
		    return;
		}
		this.regList = regList;
		if (regList != null) {
		    try {
				nuList = getFiltr().filtrNatureUserList(regList);
		    } catch (Throwable e) {
		    	showError(e);
		    }
		} else {
		    getNuTreeTable().clearSelection();
		    nuList = null;
		    fireSelectionChange();
		}
		childStack.clear();
		parentLabel.setText("");
		parentLabel.setVisible(false);
		getNuTreeTable().revalidate();
		getNuTreeTable().repaint();
    }

    public List<INatureUser> getNuList() {
	return nuList;
    }

    public void setRegionList(RegionsList regList, INatureUser parent)
	    throws NatureUserNotFoundException {
	setRegionList(regList, parent, false);
    }

    /**
     * If the filter's owner has the parent's id, the stored owner is replaced by this parent
     * object. After loading the regions, the view descends through the parent's owner path. Each
     * owner must be found in the list reached so far and must have children, so the path has to
     * run from the top down; otherwise NatureUserNotFoundException is thrown. The view finally
     * opens the parent's own children.
     */
    public void setRegionList(RegionsList regList, INatureUser parent,
	    boolean force) throws NatureUserNotFoundException {
	if (parent != null
		&& (getFiltr().getOwnerNu() != null
			&& getFiltr().getOwnerNu().getId().equals(
				parent.getId()))) {
	    getFiltr().setOwnerNu(parent);
	}

	setRegionList(regList, force);

	if (parent == null) {
	    return;
	}

	if (parent.getOwnerId() != null) {
	    List<INatureUser> owners = nuController.getOwnersPath(parent);
	    for (INatureUser owner : owners) {
		int ind = indexById(owner.getId());
		if (ind >= 0) {
		    updateNuChilds(owner);
		    if (!owner.isExistsChilds()) {
			throw new NatureUserNotFoundException(parent);
		    }
		    pushParent(owner);
		} else {
		    throw new NatureUserNotFoundException(parent);
		}
	    }
	}
	openChilds(parent);
    }

    @Override
    public void fireSelectionChange() {
        INatureUser nu = nuTable.getSelectNode();
        if (nu !=null) {
            currentNuCode = nu.getId();
        }
        fireSelectionChange(new NatureUserEvent(this,nu));
    }


    /**
     * Finder that searches nuList directly and sends all matching records to showFindResult
     * instead of moving the selection.
     */
    private class NuFinder implements Finder {

	/**
	 * Columns 0 and 1 never match. With three table columns, any other column is compared against
	 * the name; otherwise only the code and name columns are compared. Matching is by substring,
	 * and lower-cases both sides unless the search is case sensitive.
	 */
	protected boolean checkEquals(int row, int col, FindParams findParams) {
	    if (col == 0 || col == 1) {
		return false;
	    }
	    if (nuList == null) {
		return false;
	    }
	    String text = findParams.isCaseSensitive() ? findParams
		    .getFindText() : findParams.getFindText().toLowerCase();
	    String value = null;
	    if (nuTable.getColumnCount() == 3) {
		value = (nuList.get(row)).getName();
	    } else {
		if (col == COLUMN_CODE) {
		    value = (nuList.get(row)).getId();
		} else if (col == COLUMN_NAME) {
		    value = (nuList.get(row)).getName();
		} else {
		    return false;
		}
	    }
	    if (value != null && !findParams.isCaseSensitive()) {
		value = value.toLowerCase();
	    }
	    return value != null && value.indexOf(text) >= 0;
	}

	/**
	 * Scope 0 scans from row 0. Otherwise the scan starts after the anchor row, or on the anchor
	 * row from the next column when searching all columns with column selection. A wrapping search
	 * stops at the row before the start. For example, with 5 rows and anchor 2, it visits 3, 4, 0,
	 * 1, 2. Without wrapping it stops at the last row, and it shows an empty result if the start
	 * is already past the end.
	 */
	private boolean findNext(FindParams findParams) {
	    List<INatureUser> list = new ArrayList<INatureUser>();
	    int curRow = 0;
	    int col = 0;
	    if (findParams.getScope() == 0) {
		curRow = 0;
	    } else {
		curRow = nuTable.getSelectionModel().getAnchorSelectionIndex();
		if (findParams.isAllColumn()
			&& nuTable.getColumnSelectionAllowed()) {
		    col = nuTable.getSelectedColumn() + 1;
		} else {
		    curRow++;
		    if (curRow >= nuTable.getRowCount()) {
			if (!findParams.isWrapSearch()) {
			    showFindResult(list, findParams.getFindText());
			    return false;
			}
			curRow = 0;
		    }
		}
	    }

	    int lastRow = nuTable.getRowCount() - 1;
	    if (findParams.isWrapSearch() && curRow > 0) {
		lastRow = curRow - 1;
	    }

	    while (true) {
		// обработка всех столбцов
		if (findParams.isAllColumn()) {
		    // обработка всех видимых
		    for (; col < nuTable.getColumnCount(); col++) {
			if (checkEquals(curRow, col, findParams)) {
			    list.add(nuList.get(curRow));
			}
		    }
		    col = 0;
		} else {
		    if (checkEquals(curRow, findParams.getColumn(), findParams)) {
			list.add(nuList.get(curRow));
		    }
		}
		// проверка бесконечного цикла
		if (findParams.isWrapSearch()) {
		    if (curRow == lastRow) {
			break;
		    }
		    if (curRow == nuTable.getRowCount() - 1) {
			// Set to -1 so the increment below continues the wrapping scan at row 0.
			curRow = -1;
		    }
		} else {
		    if (curRow == nuTable.getRowCount() - 1) {
			break;
		    }
		}
		curRow++;
	    }
	    showFindResult(list, findParams.getFindText());
	    return list.size() > 0;
	}

	public boolean find(FindParams findParams) {
	    return findNext(findParams);
	}

	public boolean incrementalFind(FindParams findParams) {
	    return findNext(findParams);
	}
    }

    // Добавление в модель дочерних ЮЛ
    protected void updateNuChilds(INatureUser nu) {
	// еще не подгружали дочерние ЮЛ или установлен фильтр
	if (nu.getChilds() == null || nuController.getFilterLevel() == 2) {
	    try {
		List<INatureUser> list = nuController.getINatureUserList(null,
			false, nu.getId(), taskShell.getPerspective() == 4);
		if (list.size() == 0) {
		    list = null;
		}
		nu.setChilds(list);
	    } catch (WeldalinException e) {
		showError(e);
		nu.setChilds(null);
	    }
	    updateActions();
	}
    }

    /**
     * Shows the matches in a dialog and reads the outcome once setVisible returns. A record chosen
     * there switches the shell to its first region (or the empty region) and to that record.
     * Otherwise the highlighted record, if any, is selected in the table when it is in the current
     * list. The dialog is always disposed.
     */
    public void showFindResult(List<INatureUser> list, String value) {
	Window w = SwingUtilities.getWindowAncestor(this);
	FindResultDlg dlg = w instanceof Frame ? new FindResultDlg(
		(Frame) w, list, taskShell, value) : new FindResultDlg(
		(Dialog) w, list, taskShell, value);
	dlg.setVisible(true);
	NatureUser nu = dlg.getNatureUser();
	if (nu != null) {
	    try {
		if (nu.getRegionCodes().size() > 0) {
		    taskShell.selectRegion((nu.getRegionCodes().get(0)));
		} else {
		    taskShell.selectRegion("");
		}
		taskShell.setNatureUser(nu);
	    } catch (WeldalinException e) {
		showError(e);
	    }
	} else {
	    if (dlg.getCurrentUser() != null) {
		String id = dlg.getCurrentUser().getId();
		for (int i = 0; i < nuList.size(); i++) {
		    if ((nuList.get(i)).getId().equals(id)) {
			nuTable.requestFocus();
			nuTable.changeSelection(i, 1, false, false);
			break;
		    }
		}
	    }
	}

	dlg.dispose();

    }

    /**
     * Column positions used by NuModel, the finder and showFindField.
     */
    private int COLUMN_INDICATOR = 0;
    private int COLUMN_FOLDER = 1;
    private int COLUMN_CODE = 2;
    private int COLUMN_NAME = 3;
    private int COLUMN_COUNT = 4;

    private int COLUMN_WIDTHS[] = new int[] { 13, 18, -1, -1 };
    private JLabel countNuLabel;
    private FindFieldPanel findPanel;

    /**
     * Table model over nuList: an indicator column marks the selected row, a folder column marks
     * records with children, and code and name columns follow.
     */
    private class NuModel extends
	    AbstractSortedModel<INatureUser> {
	private static final long serialVersionUID = 1L;
	private Icon selectRowIcon;
	private Icon unSelectRowIcon;

	@Override
	public List<INatureUser> getList() {
	    return nuList;
	}

	@Override
	public int getColumnCount() {
	    return COLUMN_COUNT;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    if (columnIndex == COLUMN_CODE) { // код
		return getList().get(rowIndex).getId();

	    } else if (columnIndex == COLUMN_NAME) { // наименование
		return getList().get(rowIndex).getName();

	    } else if (columnIndex == COLUMN_FOLDER) { // иконка "С
		// подчиненными"
		INatureUser nu = getList().get(rowIndex);
		// Rendering the folder cell loads the row's children when not cached, so painting a row
		// can call the controller.
		updateNuChilds(nu);
		return nu.isExistsChilds() ? getFolderIcon() : null;
	    } else if (columnIndex == COLUMN_INDICATOR) {
		int row = nuTable.getSelectedRow();
		return rowIndex == row ? getSelectRowIcon()
			: getUnSelectRowIcon();
	    }
	    return null;
	}

	private Icon getSelectRowIcon() {
	    if (selectRowIcon == null) {
		selectRowIcon = EcoResources.getInstance().getIcon(
			"select_row.png");
	    }
	    return selectRowIcon;
	}

	private Icon getUnSelectRowIcon() {
	    if (unSelectRowIcon == null) {
		unSelectRowIcon = EcoResources.getInstance().getIcon(
			"unselect_row.png");
	    }
	    return unSelectRowIcon;
	}

	private Icon getFolderIcon() {
	    return EcoResources.getFolderIcon();
	}

	@Override
	public String getColumnName(int column) {
	    if (column == COLUMN_NAME) { // наименование
		return "Наименование";
	    }
	    if (column == COLUMN_CODE) { // код
		return "Код";
	    }
	    return "";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
	    // иконки папки и индикатора
	    if (columnIndex == COLUMN_FOLDER
		    || columnIndex == COLUMN_INDICATOR) {
		return ImageIcon.class;
	    }
	    return String.class;
	}

    }

    /**
     * Null clears the selection. Otherwise the record is looked up by id and selected, and
     * NatureUserNotFoundException is thrown when it is absent or no list is loaded.
     */
    public void setSelectedNatureUser(INatureUser natureUser)
	    throws NatureUserNotFoundException {
	if (natureUser == null) {
	    nuTable.changeSelection(-1, -1, false, false);
	    nuTable.clearSelection();
	} else {
	    int ind = -1;
	    if (nuList != null) {
		ind = indexById(natureUser.getId());
		nuTable.changeSelection(ind, 0, false, false);
	    }
	    if (ind < 0) {
		throw new NatureUserNotFoundException(natureUser);
	    }
	}
    }

    /**
     * Selects the row at the given index, using the same value as the column index.
     */
    public void setSelectedNatureUser(int index) {
	nuTable.changeSelection(index, index, false, false);
    }

    /**
     * Rebuilds the top-level list, drills into each given parent in order, and selects the record;
     * each parent must be among the current list's children for openChilds to work as expected.
     */
    public void setSelectedNatureUser(List<INatureUser> parentList,
	    INatureUser nu) throws WeldalinException {
	childStack.clear();
	nuList = getFiltr().filtrNatureUserList(regList);
	for (INatureUser parent : parentList) {
	    openChilds(parent);
	}
	setSelectedNatureUser(nu);
    }

    /**
     * Linear search by id over nuList, returning -1 when absent; nuList must not be null.
     */
    public int indexById(String id) {
	for (int i = 0; i < nuList.size(); i++) {
	    if (nuList.get(i).getId().equals(id)) {
		return i;
	    }
	}
	return -1;
    }

    public INatureUser getSelectedNatureUser() {
	int ind = nuTable.getSelectedRow();
	if (ind >= 0 && nuList != null && ind < nuList.size()) {
	    return nuList.get(ind);
	}
	return null;
    }

    /**
     * Keeps the record's position. The new record's children are loaded first so its folder icon
     * is right. Nothing happens when the old id is not listed.
     */
    public void replace(INatureUser oldNu, INatureUser newNu) {
	int ind = indexById(oldNu.getId());
	if (ind >= 0) {
	    updateNuChilds(newNu);
	    nuList.remove(ind);
	    nuList.add(ind, newNu);
	    nuTable.repaint();
	}
    }

    /**
     * Removes the record and reselects the same index, or the new last row. When an opened
     * parent's list becomes empty, its children are reset to null.
     */
    public void remove(INatureUser natureUser) {
	int ind = indexById(natureUser.getId());
	if (ind >= 0) {
	    nuList.remove(ind);
	    updateNuTable(ind);
	    if (nuList.size() == 0 && getParentNu() != null) {
		getParentNu().setChilds(null);
	    }
	}
    }

    /**
     * Appends and selects the record only if its id is not listed yet, so duplicates are ignored.
     */
    public void add(INatureUser natureUser) {
	int ind = indexById(natureUser.getId());
	if (ind < 0) {
	    nuList.add(natureUser);
	    updateNuTable(nuList.size() - 1);
	}
    }

    private List<NatureUser> loadNatureUserList() {
	INatureUser nu = getParentNu();
	if (nu != null) {
	    try {
		return nuController.getNatureUserList(null,
			false, nu.getId());
	    } catch (WeldalinException e) {
		showError(e);
		nu.setChilds(null);
		return null;
	    }
	}
        else
	    if (regList != null) {
            try {
                return getFiltr().filtrFullNatureUserList(regList);
            } catch (WeldalinException e) {
		showError(e);
                return null;
	    }
	}
	return null;
    }

    /**
     * Shows a wait cursor while reloading. Inside a parent, its children are fetched again and the
     * first row is selected. At top level, the list is refiltered from the regions (or cleared
     * without regions) and the stack is emptied. The cursor is restored in finally even if loading
     * throws.
     */
    public void reload() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
		    INatureUser nu = getParentNu();
		    if (nu != null) {
			try {
			    List<INatureUser> list = nuController.getINatureUserList(
				    null, false, nu.getId(),
				    taskShell.getPerspective() == 4);
			    if (list.size() == 0) {
				list = null;
			    }
			    nu.setChilds(list);
			} catch (WeldalinException e) {
			    showError(e);
			    nu.setChilds(null);
			}
			nuList = nu.getChilds();
			updateNuTable(0);
		    } else {
			if (regList != null) {
			    try {
				nuList = getFiltr().filtrNatureUserList(regList);
			    } catch (WeldalinException e) {
				showError(e);
			    }
			} else {
			    nuList = null;
			}
			childStack.clear();
			getNuTreeTable().revalidate();
			getNuTreeTable().repaint();
		    }
		} finally {
		    setCursor(Cursor.getDefaultCursor());
		}
    }

    /**
     * Sorted list for the register with child counts. Each record's children are loaded for the
     * selected regions if not cached. Records are keyed by full name followed by id, so equal
     * names stay separate and sort by id text.
     */
    private Collection<NatureUser> createNuListWithCountChild()
	    throws WeldalinException {
	NatureUserController controller = taskShell.getNatureUserController();
	String[] regions = getRegionsList().getRegions();
	boolean includeChild = getRegionsList().isIncludingChild();

	List<NatureUser> list = getFiltr().filtrFullNatureUserList(regList);
	Map<String, NatureUser> map = new TreeMap<String, NatureUser>();
	if (list != null) {
	    for (NatureUser nu : list) {
		if (nu.getChilds() == null) {
		    nu.setChilds(controller.getINatureUserList(regions,
			    includeChild, nu.getId(),
			    taskShell.getPerspective() == 4));
		}
		map.put(nu.getFullName() + nu.getId(), nu);
	    }
	}
	return map.values();
    }

    /**
     * Same full-name-plus-id ordering as above, without loading any children.
     */
    private Collection<NatureUser> createNuList() throws WeldalinException {
	List<NatureUser> list = getFiltr().filtrFullNatureUserList(regList);
	Map<String, NatureUser> map = new TreeMap<String, NatureUser>();
	if (list != null) {
	    for (NatureUser nu : list) {
		map.put(nu.getFullName() + nu.getId(), nu);
	    }
	}
	return map.values();
    }

    /**
     * Flattened list for the full register. Inside a parent, the parent comes first and every
     * top-level record's full name gets one leading space. Each record is followed by all its
     * children, indented one space deeper. For example, "A" becomes " A" and its child "B" becomes
     * "  B". The names are changed on the returned objects themselves.
     */
    private Collection<NatureUser> createNuListWithChildFull()
	    throws WeldalinException {
	NatureUserController controller = taskShell.getNatureUserController();
	String[] regions = getRegionsList().getRegions();
	boolean includeChild = getRegionsList().isIncludingChild();

	List<NatureUser> list = getFiltr().filtrFullNatureUserList(regList);
	if (list == null) {
	    list = new ArrayList<NatureUser>();
	}
	// отсортируем список главных ПЭЕ
	Map<String, NatureUser> map = new TreeMap<String, NatureUser>();
	for (NatureUser nu : list) {
	    map.put(nu.getFullName() + nu.getId(), nu);
	}
	list.clear();
	list.addAll(map.values());

	ArrayList<NatureUser> result = new ArrayList<NatureUser>();
	String level = "";
	// всегда выводим родительскую ПЭЕ
	if (getParentNu() != null) {
	    NatureUser nu = controller.findNatureUser(getParentNu()
		    .getId());
	    result.add(nu);
	    level += " ";
	}
	// выводим список ПЭЕ
	for (NatureUser natureUser : list) {
	    result.add(natureUser);
	    if (level.length() > 0) {
		natureUser.setFullName(level + natureUser.getFullName());
	    }
	    // выводим дочерние ПЭЕ с отступом
	    List<NatureUser> childList = controller.getAllNuChildList(
		    regions, includeChild, natureUser.getId());
	    for (NatureUser child : childList) {
		result.add(child);
		child.setFullName(level + " " + child.getFullName());
	    }
	}
	return result;
    }

    /**
     * Fills "count" with the number of top-level records and "countSub" with the sum of their
     * loaded children, and "countAll" with both. For example, three records with 2, 0 and 5
     * children give 3, 7 and 10. The report is modal when the pane sits in a dialog.
     */
    public void print1Page() {
	waitCursor();
	try {
	    Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
	    URL url = getClass().getResource("/weldalin/template/nureestr.jdbr");
	    Collection<NatureUser> list = createNuListWithCountChild();
	    dataSetList.add(new IterableDataSet("nu", list));
	    Map<Object, Object> vars = JDBReport.getDefaultVars(
		    taskShell.getTaskParams(), getParentNu(), getRegionsList());
	    vars.put("count", list.size());
	    int countSub = 0;
	    for (NatureUser nu : list) {
		if (nu.getChilds() != null) {
		    countSub += nu.getChilds().size();
		}
	    }
	    vars.put("countSub", countSub);
	    vars.put("countAll", (list.size() + countSub));
	    Window w = SwingUtilities.getWindowAncestor(this);
	    if (w instanceof Dialog) {
		JDBReport.showModalReport(taskShell, w, url,
			dataSetList, vars, true);
	    } else {
		JDBReport.showReport(taskShell, url, dataSetList, vars, true);
	    }
	} catch (LoadReportException e) {
	    showError(e);
	} catch (WeldalinException e) {
	    showError(e);
	} finally {
	    defaultCursor();
	}
    }

    /**
     * Prints the sorted top-level list with its count, using the factory list template.
     */
    public void print2Page() {
	waitCursor();
	try {
	    Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
	    URL url = getClass().getResource("/weldalin/template/factorylist.jdbr");
	    Collection<NatureUser> list = createNuList();
	    dataSetList.add(new IterableDataSet("nu", list));
	    Map<Object, Object> vars = JDBReport.getDefaultVars(
		    taskShell.getTaskParams(), getParentNu(), getRegionsList());
	    vars.put("count", list.size());
	    Window w = SwingUtilities.getWindowAncestor(this);
	    if (w instanceof Dialog) {
		JDBReport.showModalReport(taskShell, w, url,
			dataSetList, vars, true);
	    } else {
		JDBReport.showReport(taskShell, url, dataSetList, vars, true);
	    }
	} catch (LoadReportException e) {
	    showError(e);
	} catch (WeldalinException e) {
	    showError(e);
	} finally {
	    defaultCursor();
	}
    }

    /**
     * Prints the indented full list from createNuListWithChildFull; "count" includes parents and
     * children alike.
     */
    public void print3Page() {
	waitCursor();
	try {
	    Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
	    URL url = getClass().getResource(
		    "/weldalin/template/fullnureestr.jdbr");
	    Collection<NatureUser> list = createNuListWithChildFull();
	    dataSetList.add(new IterableDataSet("nu", list));
	    Map<Object, Object> vars = JDBReport.getDefaultVars(
		    taskShell.getTaskParams(), getParentNu(), getRegionsList());
	    vars.put("count", list.size());
	    Window w = SwingUtilities.getWindowAncestor(this);
	    if (w instanceof Dialog) {
		JDBReport.showModalReport(taskShell, w, url,
			dataSetList, vars, true);
	    } else {
		JDBReport.showReport(taskShell, url, dataSetList, vars, true);
	    }
	} catch (LoadReportException e) {
	    showError(e);
	} catch (WeldalinException e) {
	    showError(e);
	} finally {
	    defaultCursor();
	}
    }

    /**
     * Prints the sorted top-level list with the short register template.
     */
    public void print4Page() {
	waitCursor();
	try {
	    Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
	    URL url = getClass().getResource(
		    "/weldalin/template/shortnureestr.jdbr");
	    Collection<NatureUser> list = createNuList();
	    dataSetList.add(new IterableDataSet("nu", list));
	    Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(), getParentNu(), getRegionsList());
	    vars.put("count", list.size());
	    Window w = SwingUtilities.getWindowAncestor(this);
	    if (w instanceof Dialog) {
		JDBReport
			.showModalReport(taskShell, w, url, dataSetList, vars, true);
	    } else {
		JDBReport.showReport(taskShell, url, dataSetList, vars, true);
	    }
	} catch (LoadReportException e) {
	    showError(e);
	} catch (WeldalinException e) {
	    showError(e);
	} finally {
	    defaultCursor();
	}
    }

    /**
     * Runs only when a valid row is selected. It passes the record's code and the database source
     * as variables, and no data sets, so the template reads its own data.
     */
    public void print5Page() {
	waitCursor();
	try {
	    Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
	    URL url = getClass().getResource(
		    "/weldalin/template/nucodereestr1.jdbr");
	    Map<Object, Object> vars = JDBReport.getDefaultVars(
		    taskShell.getTaskParams(), getParentNu(), getRegionsList());
	    int row = nuTable.getSelectedRow();
	    INatureUser nu = null;
	    if (nuList != null && row >= 0 && row < nuList.size()) {
		nu = nuList.get(row);
	    }
	    if (nu != null) {
		vars.put("nucode", nu.getId().toString());
		vars.put("dbSource", DAOFactory.getInstance().getDbSource());
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Dialog) {
		    JDBReport.showModalReport(taskShell, w, url,
			    null, vars, true);
		} else {
		    JDBReport.showReport(taskShell, url, null, vars, true);
		}
	    }
	} catch (LoadReportException e) {
	    showError(e);
	} finally {
	    defaultCursor();
	}
    }

    protected void waitCursor() {
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected void defaultCursor() {
	setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Exports the selected record's id as a string, offered only as a link action.
     */
    class NuTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public int getSourceActions(JComponent comp) {
	    return TransferHandler.LINK;
	}

	@Override
	public Transferable createTransferable(JComponent comp) {
	    // Returns no transferable when no valid row is selected.
	    int index = getNuTreeTable().getSelectedRow();
	    if (index >= 0 && index < getNuTreeTable().getRowCount()) {
		INatureUser nu = getNuList().get(index);
		return new StringSelection(nu.getId());
	    }
	    return null;
	}

	@Override
	public void exportDone(JComponent comp, Transferable trans, int action) {
	}
    }


	/**
	 * Returns a list holding only the given code.
	 */
	@Override
	public List<String> getChildNuCodeList(String nuCode) {
	    List<String>result=new ArrayList<String>();
		result.add(nuCode);
		return result;
	}

	@Override
	public String getCurrentNuId() {
		return currentNuCode;
	}

	@Override
	public NuControlPane getNuTreePane() {
		return this;
	}

	@Override
	public void setSelectedNuCode(String nuCode) {
	}
}
