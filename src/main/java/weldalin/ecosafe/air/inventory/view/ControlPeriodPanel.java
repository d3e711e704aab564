/*
 * Shows one inventory's control periods as an editable table with one row per distinct source
 * number, unit number and pollutant code. Each row pairs the period held on the inventory's
 * pollutant (the inventory columns) with a stored period loaded through ControlPeriodListDAO (the
 * saved columns). formControlPeriodInfoList merges both into the row list that the table model,
 * the toolbar actions and the combo editor all index by row. Edits and the two copy actions mark
 * periods dirty, and updateState then enables the save action. save pushes inventory-side changes
 * by flagging the pollutant, its source and the inventory as dirty, and writes stored periods
 * through the DAO.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.ControlPeriod;
import weldalin.common.DirtyMarker;
import weldalin.common.Property;
import weldalin.common.Propertys;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionControlPeriods;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.SourceControlPeriods;
import weldalin.ecosafe.air.inventory.dao.ControlPeriodListDAO;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;

import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.ComboBoxExCellEditor;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ControlPeriodPanel extends TaskPanel {

    private static final long serialVersionUID = 1L;
    // ================Model======================
    private Inventory inventory;

    //================Graphics===================	
    private JPanel mainPanel;
    private JScrollPane tabScroll;

    private JSortedTable table;
    private TableModel tableModel;
    /**
     * Table rows, which formControlPeriodInfoList replaces. Row indexes taken from the table are
     * used directly as indexes into this list by actionPerformed, the model and the cell editor.
     */
    private List<ControlPeriodInfo> list;
    /**
     * Created lazily in getControlPeriods. It supplies the choice list for the period combo
     * editor.
     */
    private Propertys controlPeriods;

    private JPanel topPanel;
    private ToolBar toolBar;
    private JMenuBar menuBar;

    /**
     * Sticky flag: once updateState sets it, it stays true until save clears it, even if a later
     * edit restores the old values.
     */
    private boolean dirty = false;
    //=============Controller====================
    private ControlPeriodListDAO dao;    

    private InventoryBaseAction fillInventoryAction;
    private InventoryBaseAction storeAction;

    private InventoryControllerBean controller;
    
    public ControlPeriodPanel(TaskView taskView, Inventory inventory) {
	super(taskView);
	this.inventory = inventory;
	controller = (InventoryControllerBean)taskView.getController();
	initialize();
    }

    private void initialize() {
    	this.setSize(800, 600);
	TaskParams params = new TaskParams(inventory.getRegion(),
		inventory.getYear(),
		0,
		inventory.getNuCode());
	setLayout(new BorderLayout());	

	// Must run before getMainPanel builds the table, so the model's first read sees the merged
	// rows and not an empty lazily created list.
	formControlPeriodInfoList();	

	add(getTopPanel(), BorderLayout.NORTH);
	add(getMainPanel(), BorderLayout.CENTER);
    }	

    public String getTitle() {
	return "Сводный график контроля";
    }

    private List<ControlPeriodInfo> getInfoList() {
	if (list == null) {
	    list = new ArrayList<ControlPeriodInfo>();
	}
	return list;
    }

    /**
     * Pass one adds a row for each pollutant of each unit of each source. Pass two walks the DAO's
     * nested map, source number to unit number to pollutant code. A matching key gets its stored
     * period attached as the saved period. A stored entry with no inventory match becomes a row
     * with no pollutant, so only its saved columns can hold values. Rows come out in HashMap
     * order, and the table sorts them afterwards.
     */
    private void formControlPeriodInfoList() {

	Map<MapKey, ControlPeriodInfo> map = new HashMap<>();

	for (EmissionSource es : inventory.getSources()) {
	    for (EmissionUnit eu: es.getEmissions()) {
		for (IPollutantAir item :eu.getPollutants()) {
		    MapKey key = new MapKey(es.getNumber(), eu.getNumber(), item.getCode());
		    // When one source, unit and code occurs twice in the inventory, the first pollutant
		    // met keeps the row and later ones are ignored.
		    if (!map.containsKey(key)) {
			ControlPeriodInfo info = new ControlPeriodInfo(es, eu, (PollutantAir)item);
			map.put(key, info);		    	
		    }		    
		}
	    }
	}

	Map<Integer, SourceControlPeriods> fMap =
		getControlPeriodListDAO().getFullControlPeriodMap(inventory.getNuCode());

	// Map keys are unboxed to int here and boxed again inside MapKey. Equality does not depend on
	// object identity, so lookups still match.
	for (int esKey: fMap.keySet()) {
	    int esNumber = esKey;
	    SourceControlPeriods scp = fMap.get(esNumber);
	    for (String euNumber : scp.getMap().keySet()) {
		EmissionControlPeriods ecp = scp.getMap().get(euNumber);
		for (int pollKey: ecp.getMap().keySet()) {
		    int pollCode = pollKey;
		    MapKey key = new MapKey(esNumber, euNumber, pollCode);
		    ControlPeriodInfo info = map.get(key);
		    ControlPeriod cp = ecp.getMap().get(pollCode);
		    if (info == null) {
			info = new ControlPeriodInfo(esNumber, euNumber, pollCode, cp);
			map.put(key, info); 			
		    } else {
			info.setSCP(cp);
		    }
		}
	    }
	}		
	// Replaces any earlier list, including one created empty by getInfoList.
	list = new ArrayList<ControlPeriodInfo>();
	list.addAll(map.values());
    }

    /**
     * Composite key for the merge. Two keys built from equal numbers, for example (3, "001", 301)
     * and another (3, "001", 301), are equal and hash alike, so inventory and stored entries for
     * the same triple meet in one row.
     */
    private class MapKey implements Serializable {    
	Integer niz;
	String unit;
	Integer poll;

	MapKey(int niz, String unit, int poll) {
	    this.niz = niz;
	    this.unit = unit;
	    this.poll = poll;
	}

	@Override
	public int hashCode() {
	    // Usual 31-multiplier combination over the three fields. A null field contributes 0,
	    // matching the null-tolerant checks in equals.
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((niz == null) ? 0 : niz.hashCode());
	    result = prime * result + ((unit == null) ? 0 : unit.hashCode());
	    result = prime * result + ((poll == null) ? 0 : poll.hashCode());
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    MapKey other = (MapKey) obj;
	    if (niz == null) {
		if (other.niz != null)
		    return false;
	    } else if (!niz.equals(other.niz))
		return false;
	    if (unit == null) {
		if (other.unit != null)
		    return false;
	    } else if (!unit.equals(other.unit))
		return false;
	    if (poll == null) {
		if (other.poll != null)
		    return false;
	    } else if (!poll.equals(other.poll))
		return false;
	    return true;
	}    	
    }


    /**
     * Puts the inherited info panel above the toolbar.
     */
    private JPanel getTopPanel() {
	if (topPanel == null) {
	    topPanel = new JPanel(new BorderLayout());
	    topPanel.add(createInfoPanel(15), BorderLayout.NORTH);
	    topPanel.add(getToolBar(), BorderLayout.SOUTH);
	}
	return topPanel;
    }

    /**
     * Toolbar order is save, a separator, then the fill and store actions. Those two are built
     * with the command strings that actionPerformed matches.
     */
    private JToolBar getToolBar() {
	if (toolBar == null) {
	    toolBar = new ToolBar();
	    toolBar.setTextVisible(true);
	    toolBar.setFloatable(false);
	    toolBar.add(getSaveAction());
	    toolBar.addSeparator();
	    toolBar.add(getFillInventoryAction());
	    toolBar.add(getStoreAction());
	}
	return toolBar;
    }

    private Action getFillInventoryAction() {
	if (fillInventoryAction == null) {
	    fillInventoryAction = new InventoryBaseAction("fillInv", this);
	}
	return fillInventoryAction;
    }

    private Action getStoreAction() {
	if (storeAction == null) {
	    storeAction = new InventoryBaseAction("store", this);
	}
	return storeAction;
    }


    /**
     * "fillInv" copies N and the period from the saved period into the inventory period for each
     * selected row. "store" copies the other way. With no selection, either command does nothing,
     * and neither reaches the superclass. Any other command is handled by TaskPanel.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

	if ("fillInv".equals(e.getActionCommand())) {
	    if (getTable().getSelectedRowCount() > 0) {
		for (int row : getTable().getSelectedRows()) {
		    // For a row with a pollutant, getCP attaches a new period if none exists, so this
		    // check skips only rows built from stored data alone.
		    if (getInfoList().get(row).getCP() != null) {
			// getSCP creates a fresh period when none was stored, so fillInv on such a row copies
			// that fresh period's values.
			getInfoList().get(row).getCP().setN(getInfoList().get(row).getSCP().getN());
			getInfoList().get(row).getCP().setPeriod(getInfoList().get(row).getSCP().getPeriod());
			getInfoList().get(row).getCP().setDirty();		    		
		    }
		}
		getTable().revalidate();
		getTable().repaint();
		// Refreshes the save button after the copies have marked periods dirty.
		updateState();
		return;
	    }
	} else if ("store".equals(e.getActionCommand())) { 
	    if (getTable().getSelectedRowCount() > 0) {
		for (int row : getTable().getSelectedRows()) {
		    if (getInfoList().get(row).getCP() != null) {
			getInfoList().get(row).getSCP().setN(getInfoList().get(row).getCP().getN());
			getInfoList().get(row).getSCP().setPeriod(getInfoList().get(row).getCP().getPeriod());
			getInfoList().get(row).getSCP().setDirty();
		    }
		}		
		getTable().revalidate();
		getTable().repaint();
		updateState();
		return;
	    }
	} else {
	    super.actionPerformed(e);
	}
    }

    private ControlPeriodListDAO getControlPeriodListDAO() {
	if (dao == null) {
	    dao = new ControlPeriodListDAO(); 
	}		
	return dao;
    }

    private JPanel getMainPanel() {
	if (mainPanel == null) {
	    mainPanel = new JPanel(new BorderLayout());
	    mainPanel.add(getTabScroll());	    
	}
	return mainPanel;
    }

    private JScrollPane getTabScroll() {
	if (tabScroll == null) {
	    tabScroll = new JScrollPane(getTable());
	}
	return tabScroll;
    }

    @Override
    public JMenuBar getJMenuBar() {
	if (menuBar == null) {
	    menuBar = new JMenuBar();
	}
	return menuBar;
    }

    /**
     * The anonymous subclass installs a header that can group columns. It paints the four period
     * columns with the window color and the others with the control color, so editable cells stand
     * out. Selected cells use the selection color.
     */
    private JTable getTable() {
	if (table == null) {
	    table = new JSortedTable(getTableModel()) {

		@Override
		protected JTableHeader createDefaultTableHeader() {
		    GroupableTableHeader gTableHeader = 
			    new GroupableTableHeader(columnModel);
		    gTableHeader.setBorder(new 
			    EmptyBorder(0,0,
				    0,0));
		    return gTableHeader;
		}

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

		    Component result = super.prepareRenderer(renderer, row, column);

		    int selRow = getSelectedRow();
		    int selCol = getSelectedColumn();

		    // A cell counts as selected if it is the lead cell or lies in the selection, so
		    // multi-row selections used by the copy actions are highlighted.
		    boolean isSelected =
			    ((row == selRow && column == selCol) ||
				    (isCellSelected(row, column)));

		    if (column == COLUMN_PERIODN || column == COLUMN_PERIOD ||
			    column == COLUMN_S_PERIODN || column == COLUMN_S_PERIOD) {
			result.setBackground(isSelected ? getSelectionBackground() : SystemColor.window);
		    } else {
			result.setBackground(isSelected ? getSelectionBackground() : SystemColor.control);
		    }

		    return result;
		}
	    };

	    // Tooltips and widths are indexed by column and hold one entry for each of the
	    // COLUMN_COUNT columns.
	    table.setColumnToolTips(COLUMN_POLLS_HITS);

	    table.setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
	    table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	    // Rows start sorted by source number, column 0.
	    table.setSortedColumn(0);
	    table.resort();

	    TableColumnModel cm = table.getColumnModel();    
	    cm.setColumnMargin(0);

	    // Builds a two-level header with an outer group over two inner groups: inventory columns
	    // 4–5 and saved columns 6–7.
	    ColumnGroup g_inv = new ColumnGroup("инвентаризация");
	    g_inv.add(cm.getColumn(COLUMN_PERIODN));
	    g_inv.add(cm.getColumn(COLUMN_PERIOD));

	    ColumnGroup g_store = new ColumnGroup("Сохраненная");
	    g_store.add(cm.getColumn(COLUMN_S_PERIODN));
	    g_store.add(cm.getColumn(COLUMN_S_PERIOD));

	    ColumnGroup g_all = new ColumnGroup("Периодичность контроля");
	    g_all.add(g_inv);
	    g_all.add(g_store);

	    GroupableTableHeader tableHeader = (GroupableTableHeader)table.getTableHeader();
	    tableHeader.addColumnGroup(g_all);

	    // Applies to columns whose class is ControlPeriod, which getColumnClass reports for the
	    // two period-name columns 5 and 7.
	    table.setDefaultEditor(ControlPeriod.class, new PropertyCellEditor());
	}
	return table;
    }

    private TableModel getTableModel() {
	if (tableModel == null) {
	    tableModel = new ControlPeriodTableModel();    	
	}
	return tableModel;
    }

    /**
     * One table row. The first constructor keeps inventory objects, and the getters read numbers
     * and names from them. The second keeps only numbers and the stored period, and its name
     * getters return "". isDirty is derived only from the two periods' own flags, so setDirty and
     * resetDirty here do not change it.
     */
    private class ControlPeriodInfo  implements DirtyMarker {
	private ControlPeriod cp;
	private ControlPeriod scp;
	private boolean isDirty;

	private int sourceNumber;
	private String unitNumber;
	private int pollCode;

	private String sourceName;
	private String unitName;
	private String pollName;

	public PollutantAir poll;
	public EmissionSource source;
	public EmissionUnit  unit;

	ControlPeriodInfo(EmissionSource source, EmissionUnit unit, PollutantAir poll) {
	    this.source = source;
	    this.unit = unit;
	    this.poll = poll;
	}

	public void setCP(ControlPeriod cp) {
	    this.cp = cp;    	
	}

	/**
	 * Reading has a side effect: a pollutant without a period gets a new one marked new. This
	 * returns null only for rows that have no pollutant.
	 */
	public ControlPeriod getCP() {
	    if (poll == null) return null;
	    if (poll.getControlPeriod() == null) {
		poll.setControlPeriod(new ControlPeriod());
		poll.getControlPeriod().setNew();
	    }
	    return poll.getControlPeriod();
	}

	public void setSCP(ControlPeriod scp) {
	    this.scp = scp;    	
	}

	/**
	 * Never returns null; a missing stored period is replaced by a fresh one marked new.
	 */
	public ControlPeriod getSCP() {
	    if (scp == null) {
		scp = new ControlPeriod();
		scp.setNew();

	    }
	    return scp;
	}    	

	ControlPeriodInfo(int source, String unit, int poll, ControlPeriod cp) {
	    this.sourceNumber = source;
	    this.sourceName = "";	
	    this.unitNumber = unit;
	    this.unitName = "";
	    this.pollCode = poll;
	    this.scp = cp;
	}

	public EmissionSource getSource() {
	    return source;
	}

	/**
	 * @return the sourceNumber
	 */
	public int getSourceNumber() {
	    return source != null ? source.getNumber() : sourceNumber;
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
	    return source != null ? source.getName() : "";
	}

	/**
	 * @return the unitNumber
	 */
	public String getUnitNumber() {
	    return unit != null ? unit.getNumber() : unitNumber; 
	}

	/**
	 * @return the name
	 */
	public String getUnitName() {
	    // The unit's display name comes from its subject, not from the unit itself.
	    return unit != null ? unit.getSubject().getName() : "";
	}

	/**
	 * @return the pollCode
	 */
	public int getPollCode() {
	    return  poll != null ? poll.getCode() : pollCode;
	}

	/**
	 * @return the name
	 */
	public String getPollName() {
	    return poll != null ? poll.getName() : "";    	
	}

	@Override
	public void setDirty() {
	    isDirty = true;
	}

	@Override
	public void resetDirty() {
	    isDirty = false;		
	}

	@Override
	public boolean isDirty() {
	    // Calling getSCP here can create a saved period for a row that had none.
	    return (getCP() != null && getCP().isDirty()) || getSCP().isDirty() ? true : false;
	}

	@Override
	public void setNew() {}

	@Override
	public void resetNew() {}

	@Override
	public boolean isNew() {
	    return false;
	}

	@Override
	public void setDeleted() {}

	@Override
	public boolean isDeleted() {
	    return false;
	}

	@Override
	public void resetDeleted() {}
    }       

    /**
     * Created once and shared; the combo editor takes its property list from it.
     */
    public Propertys getControlPeriods() {
	if (controlPeriods == null) {
	    controlPeriods = new Propertys(43);
	}
	return controlPeriods;
    }

    /**
     * Scans rows only while the flag is still false. The first dirty row sets it, and the save
     * action's enabled state follows the flag.
     */
    private void updateState() {
	if (!dirty) {
	    for (ControlPeriodInfo info : getInfoList()) {
		if (info.isDirty()) {
		    dirty = true;
		    break;
		}
	    }
	}
	getSaveAction().setEnabled(dirty);
    }

    /**
     * Inventory-side changes are not written here; they are propagated by flagging the pollutant's
     * emission, its source and the inventory as dirty. Saved-side changes are written row by row
     * through the DAO, keyed by the inventory code, source number, unit number and pollutant code.
     * This returns true in every case.
     */
    @Override
    public boolean save() {
	for (ControlPeriodInfo info : getInfoList()) {
	    if (info.isDirty()) {
		if (info.getCP() != null && info.getCP().isDirty()) {
		    // info.poll is not null here, because getCP returned non-null only for rows with a
		    // pollutant.
		    info.poll.setEmissionDirty();
		    info.getSource().setDirty();
		    inventory.setDirty();
		    
		}
		if (info.getSCP().isDirty()) {
		    getControlPeriodListDAO().update(inventory.getNuCode(),
			    info.getSourceNumber(), info.getUnitNumber(), info.getPollCode(), info.getSCP());    	
		}
	    }
	}
	dirty = false;
	getSaveAction().setEnabled(dirty);
	return true;
    }

    /**
     * Column indexes: 0–3 identify the row, 4–5 are the inventory period, 6–7 are the saved
     * period. The renderer, editor, header groups and model all rely on these positions.
     */
    private static final int COLUMN_ES_NUMBER = 0;
    private static final int COLUMN_EU_NUMBER = 1;
    private static final int COLUMN_POLL_CODE = 2;
    private static final int COLUMN_POLL_NAME = 3;

    private static final int COLUMN_PERIODN = 4;
    private static final int COLUMN_PERIOD  = 5;

    private static final int COLUMN_S_PERIODN = 6;
    private static final int COLUMN_S_PERIOD  = 7;	

    private static final int COLUMN_COUNT = 8;

    /**
     * Indexed by column index; each array must keep COLUMN_COUNT entries in column order.
     */
    private final int COLUMN_POLLS_WIDTHS[] =
    { 40, 50, 30, 200, 50, 50, 50, 50 };

    private final String COLUMN_POLLS_NAMES[] =
    { "<html><p align=center>Номер<br>источника<br>выброса</html>", "<html>Номер<br>источника<br>выделения</html>", "Код ЗВ", "Наименование ЗВ", "частота", "интервал", "частота", "интервал"};

    private final String COLUMN_POLLS_HITS[] =
    { "Номер источника выброса", "Номер источника выделения", "Код ЗВ", "Наименование ЗВ", "Период - частота", "Период", "Период - частота", "Период"}; 

    private class ControlPeriodTableModel extends AbstractSortedModel<ControlPeriodInfo> {

	@Override
	public int getColumnCount() {
	    return COLUMN_COUNT;
	}

	/**
	 * A zero N or zero period shows as "" so unset periods appear blank. For example, N = 0 gives
	 * an empty cell, and N = 2 shows 2. Period columns show the period's name, not its id.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    ControlPeriodInfo info = getList().get(rowIndex);
	    switch (columnIndex) {
	    case COLUMN_ES_NUMBER: return  info.getSourceNumber();
	    case COLUMN_EU_NUMBER: return info.getUnitNumber();
	    case COLUMN_POLL_CODE: return info.getPollCode();
	    case COLUMN_POLL_NAME: return info.getPollName();
	    case COLUMN_PERIODN: return info.getCP() != null && info.getCP().getN() !=  0 ?  info.getCP().getN() : "";
	    case COLUMN_PERIOD: return info.getCP() != null && info.getCP().getPeriod() != 0 ? info.getCP().getPeriodName(): "";
	    case COLUMN_S_PERIODN: return info.getSCP() != null && info.getSCP().getN() !=  0 ?  info.getSCP().getN() : "";
	    case COLUMN_S_PERIOD: return info.getSCP() != null && info.getSCP().getPeriod() != 0 ? info.getSCP().getPeriodName(): "";
	    }
	    return null;
	}

	@Override
	public String getColumnName(int column) {
	    return COLUMN_POLLS_NAMES[column];
	}

	@Override
	public List<ControlPeriodInfo> getList() {
	    return getInfoList();
	}

	/**
	 * Reports ControlPeriod for the period columns so the combo editor is chosen for them,
	 * although getValueAt returns a name string or "" there.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
	    switch (columnIndex) {
	    case COLUMN_ES_NUMBER:
	    case COLUMN_POLL_CODE:
	    case COLUMN_PERIODN: 	
	    case COLUMN_S_PERIODN: return Integer.class;
	    case COLUMN_PERIOD:
	    case COLUMN_S_PERIOD: return ControlPeriod.class;
	    default: return String.class;
	    }		
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	    if (columnIndex == COLUMN_PERIODN || columnIndex == COLUMN_PERIOD ||
		    columnIndex == COLUMN_S_PERIODN || columnIndex == COLUMN_S_PERIOD) {
		return true;
	    }
	    return false;    	
	}

	/**
	 * Writes only when the value differs, then marks that period dirty. Choosing a period while N
	 * is below 1 also sets N to 1, so picking a period on a blank row yields N = 1. The N columns
	 * expect an Integer and the period columns a Property from the combo. updateState runs after
	 * every call.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	    ControlPeriodInfo info = getList().get(rowIndex);

	    switch(columnIndex) {

	    // isCellEditable allows the inventory columns on every row, but rows without a pollutant
	    // fail this check and the edit is dropped.
	    case COLUMN_PERIODN: if (aValue != null && info.getCP() != null && info.getCP().getN() != (Integer)aValue) {
		info.getCP().setN((Integer)aValue);
		info.getCP().setDirty();
	    }
	    break;

	    case COLUMN_PERIOD:  if (aValue != null && info.getCP() != null && info.getCP().getPeriod() != ((Property)aValue).getId()) {
		info.getCP().setPeriod(((Property)aValue).getId());
		if (info.getCP().getN() < 1) {
		    info.getCP().setN(1);
		}
		info.getCP().setDirty();
	    }
	    break;

	    case COLUMN_S_PERIODN: if (aValue != null && info.getSCP().getN() != (Integer)aValue) {
		info.getSCP().setN((Integer)aValue);
		info.getSCP().setDirty();
	    }
	    break;

	    case COLUMN_S_PERIOD:  if (aValue != null && info.getSCP().getPeriod() != ((Property)aValue).getId()) {
		info.getSCP().setPeriod(((Property)aValue).getId());
		if (info.getSCP().getN() < 1) {
		    info.getSCP().setN(1);
		}	    	
		info.getSCP().setDirty();
	    }	    	
	    break;

	    }
	    updateState();
	}		
    }

    /**
     * Gives the period's current property only when its list of control periods is non-empty;
     * otherwise null, so the combo opens with nothing preselected.
     */
    public Property getProperty(ControlPeriod cp) {
	return cp.getControlPeriods().size() > 0 ? cp.getPeriodProperty() : null;
    }    

    /**
     * Combo editor over the shared property list. Before delegating, it swaps the cell's display
     * value for the Property of the row's inventory or saved period, so the combo opens on the
     * current choice.
     */
    private class PropertyCellEditor extends ComboBoxExCellEditor {

	private static final long serialVersionUID = 1L;

	public PropertyCellEditor() {
	    super( getControlPeriods().getPropertyList(), 200);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column) {
	    ControlPeriodInfo info = getInfoList().get(row);    	
	    if (column == COLUMN_PERIOD && info.getCP() != null)	    	
		value = getProperty(info.getCP());

	    if (column == COLUMN_S_PERIOD)	    	
		value = getProperty(info.getSCP());

	    Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);	

	    return comp;
	}
    }       	
}
