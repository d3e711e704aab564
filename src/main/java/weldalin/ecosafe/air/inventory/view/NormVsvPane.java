/*
 * Swing panel for viewing and editing the emission norm records (NormSP) of one nature user in a
 * region, in two tabs: by source and by pollutant. setParams loads the records through
 * InventoryController. loadNormList then indexes them twice: in sourceMap by source number, with
 * inner keys of pollutant codes, and in pollMap by pollutant code, with inner keys of source
 * numbers. It also rebuilds pollList from pollMap's keys. Selecting a row in a tab's left table
 * points pollNormList or srcNormList at the matching map's second list, which the right-hand table
 * models read directly, so both tabs edit the same NormSP objects. Value edits mark the pane dirty
 * and notify DirtyListeners, save writes the whole list back, and printReport builds report data
 * sets from the same maps.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.NatureUser;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.FixedColumnTable;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPMap;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.model.TableTitle;
import weldalin.jdbreport.model.TableTitleValue;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class NormVsvPane extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Background that the norm-table renderers and PollTableModel.getBColor give to cells whose
	 * pollutant reports isNorm().
	 */
	final Color moneyColor = new Color(0xC0DCC0);
	/**
	 * Year index of the extra record that addPollutant creates after the year-1 and year-2
	 * records; findPollNormSP looks up this record.
	 */
	public static final int YEAR_PDV  = 3;
	/**
	 * Column indices shared by both norm table models. Columns from COLUMN_V onward hold value
	 * pairs, g/s then t/year, one pair per year index.
	 */
	private static final int COLUMN_CODE   = 0;
	public static final int COLUMN_NAME	= 1;
	private static final int COLUMN_KOP    = 2;
	private static final int COLUMN_V      = 3;
	
	private JPanel topPanel;
	protected JPanel centerPanel;
	protected JPanel bySourcePanel;
	private JPanel byPollPanel;
	private JPanel bottomPanel;
	/**
	 * Unsaved-changes flag; change it only through setDirty so that listeners hear about it.
	 */
	private boolean dirty;
	private InventoryController controller;
	private List<EmissionSource> sourceList;
	protected List<Pollutant> pollList;
	/**
	 * Map of the source last shown; sourceTableSelected compares against it to skip refreshing
	 * when the same map comes up again.
	 */
	protected NormSPMap normBySourceList;
	/**
	 * Map of the pollutant last shown in the by-pollutant tab, compared in pollTableSelected.
	 */
	private NormSPMap normByPollList;
	/**
	 * Every norm record loaded for the nature user and region, of every year index; this is the
	 * list that save writes back.
	 */
	protected List<NormSP> norm1List;
	/**
	 * Norm records grouped by source number, each inner NormSPMap keyed by pollutant code.
	 * loadNormList creates an entry for every source in sourceList, even a source without records.
	 */
	protected Map<Integer,NormSPMap> sourceMap;
	/**
	 * Norm records grouped by pollutant code, each inner map keyed by source number. Unlike
	 * sourceMap it also holds records whose source is not in sourceList.
	 */
	protected Map<Integer,NormSPMap> pollMap;
	/**
	 * Rows of the by-source value table: the selected source's second list, or null before any
	 * source is selected.
	 */
	protected List<NormSP> pollNormList;
	/**
	 * Rows of the by-pollutant value table: the selected pollutant's second list from pollMap.
	 */
	protected List<NormSP> srcNormList;
	/**
	 * Calendar year of startDate, or zero when no nature user is set; printReport uses it as the
	 * first of three report years.
	 */
	protected int pdvYear;
	protected String regionCode;
	protected String nuCode;
	protected JTextField sourceField;
	protected JTextField workshopField;
	protected JTextField fabricatingField;
	protected JTextField sourceKindField;
	protected JTextField pollKindField;
	protected JTextField prField;
	private JTextField kopField;
	private JTextField pollField;
	private JTextField pdvYearField;
	protected JTabbedPane tabbedPane;
	protected JTable pollNormTable;
	protected JTable srcNormTable;
	private JTable pollTable;
	private JTable sourceTable;
	protected TaskView taskView;
	private Action deletePollAction;
	private Action addPollAction;
	private Action printAction;
	private PollutantsDlg selectPollutantsDlg;
	private boolean editable;
	/**
	 * Period bounds; setParams may move endDate so that the period spans no more than about one
	 * year from the start.
	 */
	protected Date startDate;
	protected Date endDate;
	private JToolBar firstToolBar;
	private JToolBar secondToolBar;
	private JPanel tabPanel;
	private JPanel sourceSourcePanel;
	private JPanel sourcePollPanel;
	private JPanel pollSourcePanel;
	private JPanel pollPollPanel;

	protected List<EmissionSource> getSourceList() {
		return sourceList;
	}

	protected void setSourceList(List<EmissionSource> sourceList) {
		this.sourceList = sourceList;
	}

	/**
	 * setParams runs before initialize, so centerPanel is still null at that point and
	 * udpateTabbedPane does nothing; initialize builds the tabs for the first time, with the data
	 * already loaded.
	 */
	public NormVsvPane(TaskView taskView, String regionCode, String nuCode, Date startDate, Date endDate,
					   InventoryController controller, boolean editable) {
		this.taskView = taskView;
		this.controller = controller;
		this.editable = editable;
		setParams(regionCode, nuCode, startDate, endDate);
		initialize();
	}

	/**
	 * Reloads everything for a new nature user, region and period, then rebuilds the tabs so that
	 * tables and year captions match. With a null nuCode the lists are cleared and the dates keep
	 * their old values. An exception during loading is shown and the rest of the load is skipped,
	 * but the year field and the tabs are still refreshed.
	 */
	public void setParams(String regionCode,String nuCode, Date sDate, Date eDate) {
		
		this.regionCode = regionCode;
		this.nuCode = nuCode;
	    if( nuCode == null ) {
	    	setNormList(null);
	    	setSourceList(null);
	    	pollNormList = null;
	    	pdvYear = 0;
	    } else
	    try {
	    	// Order matters: the norm list and the source list must both be in place before
	    	// loadNormList, which walks the sources to build sourceMap.
	    	setNormList(loadVSVList());

			loadSources(null);

			loadNormList(getNormList());
			startDate = sDate;
			endDate = eDate;
			if(startDate != null){
				Calendar c = Calendar.getInstance();
				c.setTime(startDate);
				pdvYear = c.get(Calendar.YEAR);
			}

			// a period longer than a year is cut to one year from the start date
			if(startDate != null && endDate != null){
				Calendar cb = Calendar.getInstance();
				cb.setTime(startDate);
				// dayInYear is the length of the start date's year, 365 or 366.
				int dayInYear = cb.getActualMaximum(Calendar.DAY_OF_YEAR);
				// Counts whole elapsed days from the millisecond difference, so a period one day
				// longer than dayInYear triggers the cut.
				if( (endDate.getTime() - startDate.getTime()) / 1000 / 60 / 60 / 24 > dayInYear ){
					Calendar ce = Calendar.getInstance();
					ce.setTime(startDate);
					// Example: a start on day 60 gives d = 59, so the new end is day 59 of the
					// following year. A start on day 1 gives d = 0, which the lenient Calendar
					// rolls back to the last day of the start year.
					int d = cb.get(Calendar.DAY_OF_YEAR) - 1;
					ce.set(Calendar.YEAR, cb.get(Calendar.YEAR) + 1);
					ce.set(Calendar.DAY_OF_YEAR, d);
					endDate = ce.getTime();
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		// Blank when pdvYear is 0, that is, with no nature user or no start date.
		getPdvYearField().setText(pdvYear > 0 ? String.valueOf(pdvYear) : "");
		initSourcePanel();
	}

	/**
	 * Hook that setParams calls after loading; here it only rebuilds the tabs.
	 */
	protected void initSourcePanel() {
		udpateTabbedPane();
	}

	protected Map<Integer,NormSPMap> getSourceMap(){
		return sourceMap;
	}
	
	protected Map<Integer,NormSPMap> getPollMap(){
		return pollMap;
	}
	

	protected void loadSources(Inventory inv) {
		setSourceList(inv.getSources());
	}

	/**
	 * Fetches the norm records for the current nuCode and regionCode from the controller; a
	 * DaoException propagates to the catch in setParams.
	 */
	protected List<NormSP> loadVSVList() throws DaoException {
		return getController().getNormVsvList(nuCode, regionCode);
	}

	/**
	 * Replaces a null list with an empty one, so callers never get null; setNormList(null)
	 * therefore amounts to a reset.
	 */
	protected List<NormSP> getNormList() {
		if( norm1List == null )
			norm1List = new ArrayList<NormSP>();
		return norm1List;
	}

	protected void setNormList(List<NormSP> list) {
		this.norm1List = list;
	}

	/**
	 * Passes the error to the task shell, with this panel as the component it is shown against.
	 */
	public void showError(Throwable e) {
		getTaskView().getTaskShell().showError(this, e);
	}

	protected TaskView getTaskView() {
		return taskView;
	}

	/**
	 * Building the center panel creates the tabs and with them sourceTable. Selecting the first
	 * source row then fires sourceTableSelected, which fills the value table and the detail fields
	 * at once.
	 */
	private void initialize() {
		setSize(1000, 700);		
		setLayout(new BorderLayout());
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		if( sourceTable != null && sourceTable.getRowCount() > 0 )
			sourceTable.changeSelection(0, 0, false, false);
	}

	public void addDirtyListener(DirtyListener x) {
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}

	/**
	 * Walks Swing's listener array from the end in steps of two. Each listener class sits at an
	 * even index, followed by its instance, so only DirtyListener entries are called, each with an
	 * event holding the current flag.
	 */
	protected void fireDirtyChanged() {
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, isDirty());
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==DirtyListener.class) {
				((DirtyListener)listeners[i+1]).changeDirty(e);
			}
		}
	}

	protected InventoryController getController() {
		return controller;
	}

	/**
	 * Notifies listeners on every call, even when the value is unchanged.
	 */
	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
		fireDirtyChanged();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Writes the complete norm list, every year record included, through the controller. On
	 * success the pane becomes clean and true is returned. On a DaoException the error is shown,
	 * the dirty flag stays set and false is returned.
	 */
	public boolean save() {
		try {
			getController().setNormVsvList(nuCode, regionCode, getNormList());
			setDirty(false);
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
	}

	protected List<Pollutant> getPollList() {
		if( pollList == null )
			pollList = new ArrayList<Pollutant>();
		return pollList;
	}

	/**
	 * Rebuilds both indexes from scratch, then refreshes pollList. The first pass gives every
	 * listed source an empty map, so a source without records still has one for addPollutant to
	 * fill. The second pass skips records of unknown sources, and the third indexes every record
	 * by pollutant code. Records are grouped under the key passed to NormSPMap.add, so one key
	 * holds the records of several years.
	 */
	protected void loadNormList(List<NormSP> normList) {
		sourceMap = new TreeMap<Integer, NormSPMap>();
		pollMap = new TreeMap<Integer, NormSPMap>();
		getPollList().clear();
		for(EmissionSource es: getSourceList()){
			NormSPMap list = getSourceMap().get(es.getNumber());
			if(list == null){
				list = new NormSPMap();
				getSourceMap().put(es.getNumber(), list);
			}
		}			
		for(NormSP nsp: normList){
			if( findSource(nsp.getSourceNumber()) != null ) {
				NormSPMap list = getNormSPMap(nsp);
				if(list == null){
					list = new NormSPMap();
					getSourceMap().put(nsp.getSourceNumber(), list);
				}
				list.add(nsp.getCode(), nsp);
			}
		}
		for(NormSP nsp: normList){
			NormSPMap list = getPollMap().get(nsp.getCode());
			if(list == null){
				list = new NormSPMap();
				getPollMap().put(nsp.getCode(), list);
			}

			list.add(nsp.getSourceNumber(), nsp);
		}
		updatePollList();
	}
	
	/**
	 * Rebuilds pollList in ascending code order, since pollMap is a TreeMap, asking the pollutants
	 * controller for each code. Codes it returns null for are left out, so pollList can be shorter
	 * than pollMap. If a lookup fails, the error is shown and the list stays partly filled.
	 */
	public void updatePollList(){
		try {
			getPollList().clear();
			for(Integer code: getPollMap().keySet()){
				Pollutant p = getController().getPollutantsController().getPollutant(code);
				if(p != null)
					getPollList().add(p);
			}
		} catch (WeldalinException | ServiceLocatorException e) {
			showError(e);
		}
	}
	
	private JPanel getTopPanel() {
		if( topPanel == null ) {			
			topPanel = new JPanel(new BorderLayout());
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getTabPanel());
			if( isEditable() ) {
				toolBar.add(getAddPollAction());
				toolBar.add(getDeletePollAction());
			}			
			topPanel.add(toolBar, BorderLayout.WEST);
		}
		return topPanel;
	}

	/**
	 * Created with a preferred width of 100; setTabPanelWidth keeps the current preferred height.
	 */
	protected JPanel getTabPanel() {
		if( tabPanel == null ) {
			tabPanel = new JPanel();
			setTabPanelWidth(100);
		}
		return tabPanel;
	}

	protected void setTabPanelWidth(int width) {
		Dimension preferredSize = getTabPanel().getPreferredSize();
		preferredSize.width = width;
		getTabPanel().setPreferredSize(preferredSize);
	}

	/**
	 * Read-only field, six columns wide, that shows pdvYear; setParams fills it.
	 */
	protected JTextField getPdvYearField() {
		if( pdvYearField == null ) {			
			pdvYearField = new JTextField(6);
			pdvYearField.setEditable(false);
		}		
		return pdvYearField;
	}

	/**
	 * actionPerformed dispatches on the strings "print", "del_poll" and "add_poll", the same
	 * strings these actions are created with; the name set here is the caption of the action.
	 */
	public Action getPrintAction() {
		if( printAction == null ) {
			printAction = new EcosafeBaseAction("print", this);
			printAction.putValue(Action.NAME, "Нормативы");
		}
		return printAction;
	}
	
	/**
	 * Starts disabled; the tab listener and pollNormTableSelected enable it in an editable pane
	 * when there is a row to delete.
	 */
	public Action getDeletePollAction() {
		if( deletePollAction == null ) {
			deletePollAction = new InventoryBaseAction("del_poll", this);
			deletePollAction.setEnabled(false);
		}
		return deletePollAction;
	}

	public Action getAddPollAction() {
		if( addPollAction == null ) {
			addPollAction = new InventoryBaseAction("add_poll", this);
		}
		return addPollAction;
	}
	
	/**
	 * Creating the center panel is what adds the tabs, because udpateTabbedPane acts only once
	 * centerPanel exists.
	 */
	protected JPanel getCenterPanel() {
		if( centerPanel == null ) {
			centerPanel = new JPanel(new BorderLayout());
			udpateTabbedPane();
		}
		return centerPanel;
	}

	/**
	 * Drops the current tabs and every lazily built table and panel, so that the getters build
	 * them anew. The group headers of the norm tables take their year captions from startDate and
	 * endDate when the tables are built, so a new period needs fresh tables. The two toolbars are
	 * kept and reused.
	 */
	private void udpateTabbedPane(){
		if(centerPanel != null){			
			if( tabbedPane != null ) {
				centerPanel.remove(getTabbedPane());
				pollTable = pollNormTable = sourceTable = srcNormTable = null;
				tabbedPane = null;
				bySourcePanel = byPollPanel = sourceSourcePanel = sourcePollPanel = pollSourcePanel = pollPollPanel = null;
			}
			centerPanel.add(getTabbedPane(), BorderLayout.CENTER);

		}
	}

	/**
	 * A Swing component has only one parent, so adding firstToolBar or secondToolBar to another
	 * panel takes it out of the other tab's panel. The change listener does this on every tab
	 * switch, so the toolbars always sit in the visible tab. The same placement and action state
	 * are applied once at the end for the initial tab 0.
	 */
	private 
	JTabbedPane getTabbedPane() {
		if( tabbedPane == null ) {			
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("По источнику", InventoryResources.getInstance().getIcon("inv.png"), 
						  getBySourcePanel());
			tabbedPane.addTab("По веществу", InventoryResources.getInstance().getIcon("cloud.png"),
					   getByPollPanel());
			tabbedPane.addChangeListener(new ChangeListener() {				
				public void stateChanged(ChangeEvent e) {
					// the shared toolbars move to the panels of the selected tab
					if( tabbedPane.getSelectedIndex() == 0 ) {
						getSourceSourcePanel().add(getFirstToolBar(), BorderLayout.NORTH);
						getSourcePollPanel().add(getSecondToolBar(), BorderLayout.NORTH);
						getAddPollAction().setEnabled(isEditable());
						getDeletePollAction().setEnabled(isEditable() && pollNormList != null && pollNormList.size() > 0);
						// Clearing the selection and then selecting row 0 forces a selection
						// event, which refreshes the detail fields for this tab.
						getSourceTable().clearSelection();
						getSourceTable().changeSelection(0, 0, false, false);
					} else {
						getPollPollPanel().add(getSecondToolBar(), BorderLayout.NORTH);
						getPollSourcePanel().add(getFirstToolBar(), BorderLayout.NORTH);
						getPollTable().clearSelection();
						getPollTable().changeSelection(0, 0, false, false);
						// Adding and deleting work only on the by-source tab, so both actions are
						// switched off here.
						getDeletePollAction().setEnabled(false);
						getAddPollAction().setEnabled(false);
					}
				}
			});
			getSourceSourcePanel().add(getFirstToolBar(), BorderLayout.NORTH);
			getSourcePollPanel().add(getSecondToolBar(), BorderLayout.NORTH);
			getAddPollAction().setEnabled(isEditable());
			getDeletePollAction().setEnabled(isEditable() && pollNormList != null && pollNormList.size() > 0);
			// Both toolbars get a fixed height of 25 pixels; the width of 0 leaves the width to
			// the layout.
			int h = 25;
			getFirstToolBar().setMinimumSize(new Dimension(0, h));
			getFirstToolBar().setPreferredSize(new Dimension(0, h));
			getSecondToolBar().setMinimumSize(new Dimension(0, h));
			getSecondToolBar().setPreferredSize(new Dimension(0, h));
		}
		return tabbedPane;
	}

	private JPanel getSourceSourcePanel() {
		if( sourceSourcePanel == null ) {			
			sourceSourcePanel = new JPanel(new BorderLayout());
			sourceSourcePanel.add(getFirstToolBar(), BorderLayout.NORTH);
			sourceSourcePanel.add(createScrollPane(), BorderLayout.CENTER);
		}
		return sourceSourcePanel;
	}

	/**
	 * Right side of the by-source tab: pollNormTable, wrapped so that its first three columns
	 * (code, name, danger class) stay in place while the value columns scroll.
	 */
	private JPanel getSourcePollPanel() {
		if( sourcePollPanel == null ) {
			sourcePollPanel = new JPanel(new BorderLayout());			
			sourcePollPanel.add(getSecondToolBar());
			FixedColumnTable table = new FixedColumnTable(getPollNormTable());
			table.setFixedColumns(3);
			sourcePollPanel.add(table, BorderLayout.CENTER);
		}
		return sourcePollPanel;
	}

	private JPanel getPollPollPanel() {
		if( pollPollPanel == null ) {
			pollPollPanel = new JPanel(new BorderLayout());
			pollPollPanel.add(getSecondToolBar(), BorderLayout.NORTH);
			ScrollPane scrollPane = new ScrollPane(getPollTable());
			scrollPane.setPreferredSize(new Dimension(100, 100));		
			pollPollPanel.add(scrollPane, BorderLayout.CENTER);
		}
		return pollPollPanel;
	}

	/**
	 * Right side of the by-pollutant tab: srcNormTable, with its first three columns fixed in the
	 * same way.
	 */
	private JPanel getPollSourcePanel() {
		if( pollSourcePanel == null ) {
			pollSourcePanel = new JPanel(new BorderLayout());
			pollSourcePanel.add(getSecondToolBar());
			FixedColumnTable table = new FixedColumnTable(getSrcNormTable());
			table.setFixedColumns(3);
			pollSourcePanel.add(table, BorderLayout.CENTER);
		}
		return pollSourcePanel;
	}

	private JToolBar getFirstToolBar() {
		if( firstToolBar == null ) {
			firstToolBar = new JToolBar();
			firstToolBar.setFloatable(false);
		}
		return firstToolBar;
	}

	/**
	 * Only this toolbar carries the add and delete buttons, and only in an editable pane.
	 */
	private JToolBar getSecondToolBar() {
		if( secondToolBar == null ) {
			secondToolBar = new JToolBar();
			secondToolBar.setFloatable(false);
			if( isEditable() ) {
				secondToolBar.add(getAddPollAction());
				secondToolBar.add(getDeletePollAction());
			}
		}
		return secondToolBar;
	}

	/**
	 * Read-only detail fields for the current source and pollutant. Row 0 holds the source kind
	 * and the physical state, row 1 the workshop and row 2 the production, the last two spanning
	 * four grid columns; the weights on the last field give it the spare space.
	 */
	private
	JPanel getBottomPanel() {
		if( bottomPanel == null ) {
			bottomPanel = new JPanel(new BorderLayout());
			
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{100,140,140,100,400};
			JPanel panel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();

			constr.insets = new Insets(4,4,0,4); 
			constr.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel("Вид источника"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,0,8); 
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			panel.add(getSourceKindField(), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,0,4); 
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx=2;
			panel.add(new JLabel("Агрегатное состояние"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,0,8); 
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			panel.add(getPollKindField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,0,4); 
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			panel.add(new JLabel("Цех"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,0,12);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridy = 1;
			constr.gridwidth = 4;
			panel.add(getWorkshopField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,4); 
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			panel.add(new JLabel("Производство"), constr);
			
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,12); 
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridy = 2;
			constr.gridwidth = 4;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			panel.add(getFabricatingField(), constr);

			bottomPanel.add(panel, BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	private JTextField getFabricatingField() {
		if( fabricatingField == null ) {			
			fabricatingField = new JTextField();
			fabricatingField.setEditable(false);
		}		
		return fabricatingField;
	}

	private JTextField getWorkshopField() {
		if( workshopField == null ) {			
			workshopField = new JTextField();
			workshopField.setEditable(false);
		}		
		return workshopField;
	}

	private JTextField getSourceKindField() {
		if( sourceKindField == null ) {			
			sourceKindField = new JTextField();
			sourceKindField.setEditable(false);
		}		
		return sourceKindField;
	}

	private JTextField getPollKindField() {
		if( pollKindField == null ) {			
			pollKindField = new JTextField();
			pollKindField.setEditable(false);
			pollKindField.setToolTipText("Агрегатное состояние вещества");
		}		
		return pollKindField;
	}

	/**
	 * Source numbers on the left, the selected source's pollutant values in the center and the
	 * source name below.
	 */
	protected JPanel getBySourcePanel() {
		if( bySourcePanel == null ) {			
			bySourcePanel = new JPanel(new BorderLayout());
			bySourcePanel.add(getSourceSourcePanel(), BorderLayout.WEST);
			bySourcePanel.add(getSourcePollPanel(), BorderLayout.CENTER);

			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{100,300};
			JPanel panel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,4); 
			constr.gridy = 1;
			constr.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel("Наименование источника"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,8); 
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			panel.add(getSourceField(), constr);

			bySourcePanel.add(panel, BorderLayout.SOUTH);
		}
		return bySourcePanel;
	}

	private JTextField getSourceField() {
		if( sourceField == null ) {			
			sourceField = new JTextField();
			sourceField.setEditable(false);
		}		
		return sourceField;
	}

	protected ScrollPane createScrollPane() {				
		ScrollPane scrollPane = new ScrollPane(getSourceTable());		
		scrollPane.setPreferredSize(new Dimension(100, 100));
		return scrollPane;
	}

	/**
	 * Pollutant codes on the left, the sources that emit the selected pollutant in the center, and
	 * the name and danger class below.
	 */
	protected JPanel getByPollPanel() {
		if( byPollPanel == null ) {
			byPollPanel = new JPanel(new BorderLayout());
			byPollPanel.add(getPollPollPanel(), BorderLayout.WEST);

			byPollPanel.add(getPollSourcePanel(), BorderLayout.CENTER);
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{100,300,80,40};
			JPanel panel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,4); 
			constr.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel("Наименование вещества"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,8); 
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			panel.add(getPollField(), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,4); 
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx = 2;
			panel.add(new JLabel("Класс опасности"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,4,8); 
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			panel.add(getKopField(), constr);

			byPollPanel.add(panel, BorderLayout.SOUTH);
		}
		return byPollPanel;
	}

	private JTextField getKopField() {
		if( kopField == null ) {			
			kopField = new JTextField();
			kopField.setEditable(false);
		}		
		return kopField;
	}

	private JTextField getPollField() {
		if( pollField == null ) {			
			pollField = new JTextField();
			pollField.setEditable(false);
		}		
		return pollField;
	}

	/**
	 * Rows are the entries of sourceList; every selection change runs sourceTableSelected.
	 */
	protected JTable getSourceTable() {
		if( sourceTable == null ) {
			sourceTable = new JSortedTable(new SourceTableModel());			
			sourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {				
				public void valueChanged(ListSelectionEvent e) {
					sourceTableSelected();
				}
			});						 
		}
		return sourceTable;
	}

	protected JTable getPollTable() {
		if( pollTable == null ) {
			pollTable = new JSortedTable(new PollTableModel());			
			pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {				
				public void valueChanged(ListSelectionEvent e) {
					pollTableSelected();
				}
			});						 
		}
		return pollTable;
	}
	
	/**
	 * The renderer override colours each cell through PollNormTableModel.getBColor. A cell counts
	 * as selected when it is at the first selected row and column or is itself in the selection.
	 */
	protected JTable getPollNormTable() {		
		if( pollNormTable == null ) {
			pollNormTable = new JSortedTable() {
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean selected = (row == selRow && column == selCol) || isCellSelected(row, column);
					result.setBackground(((PollNormTableModel)getModel()).getBColor(row, column, selected,
							getBackground(), getSelectionBackground()));
					return result;
				}
			};

			pollNormTable.setColumnSelectionAllowed(true);
			pollNormTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			if( isEditable() ) {
				((JSortedTable)pollNormTable).addAction(getDeletePollAction());
			}
			// The model is installed inside setTableHeader, so that call must come after the table
			// exists; the read-only case gets no delete action on the table.
			setTableHeader();
			pollNormTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {				
				public void valueChanged(ListSelectionEvent e) {
					pollNormTableSelected();
				}
			});
		}
		return pollNormTable;
	}

	/**
	 * Installs a fresh PollNormTableModel and its widths: 80 for every column, then 60 for the
	 * code, 180 for the name and 40 for the danger class. Columns 5–6 are grouped under the
	 * caption of the start year and 7–8 under that of the end year; columns 3–4 stay single,
	 * titled by getColumnName. The group header is built on the column model of the model just
	 * installed.
	 */
	protected void setTableHeader() {
		if(pollNormTable == null)
			return;
		pollNormTable.setModel(new PollNormTableModel());
		TableColumnModel cm = pollNormTable.getColumnModel();
		int[] COLUMN_POLLS_WIDTHS = new int[cm.getColumnCount()];
		for(int i = 0; i < COLUMN_POLLS_WIDTHS.length; i++)
			COLUMN_POLLS_WIDTHS[i] = 80;
		COLUMN_POLLS_WIDTHS[ COLUMN_CODE ] = 60;
		COLUMN_POLLS_WIDTHS[ COLUMN_NAME ] = 180;
		COLUMN_POLLS_WIDTHS[ COLUMN_KOP ] = 40;
		((JSortedTable)pollNormTable).setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);

		final GroupableTableHeader header = new GroupableTableHeader(cm);
        int c = 5;
        ColumnGroup g_1 = new ColumnGroup(getYearCaption(0));
        g_1.add(cm.getColumn(c++));
        g_1.add(cm.getColumn(c++));
        header.addColumnGroup(g_1);
        ColumnGroup g_2 = new ColumnGroup(getYearCaption(1));
        g_2.add(cm.getColumn(c++));
        g_2.add(cm.getColumn(c++));
        header.addColumnGroup(g_2);
        pollNormTable.setTableHeader(header);
		cm.setColumnMargin(0);
	}
	
	/**
	 * Caption for year group i, 0 for the start and 1 for the end, written as HTML so that it can
	 * take two lines. Within one calendar year, group 1 gets a single space and group 0 gets the
	 * dates from start to end, or just the year when the period covers the whole year. Across two
	 * years, group 0 shows the start year, plus the start date when that is not day 1. Group 1
	 * shows the end year, plus the end date when that is not the year's last day. Without both
	 * dates the caption is empty.
	 */
	public String getYearCaption(int i){
		if(startDate != null && endDate != null){
	        Calendar cb = Calendar.getInstance();
			cb.setTime(startDate);
			int startYear = cb.get(Calendar.YEAR);
	        Calendar ce = Calendar.getInstance();
			ce.setTime(endDate);
			int endYear = ce.get(Calendar.YEAR);
			int y = i == 0 ?  startYear : endYear;
			if(startYear == endYear && i == 1)
				return " ";
			if(startYear == endYear 
						&& (cb.get(Calendar.DAY_OF_YEAR) != 1 || ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR)))
				return String.format("<html><center>с %1$td.%1$tm.%1$tyг.<br>по %2$td.%2$tm.%2$tyг.</center></html>", startDate, endDate);
			else if(y == startYear && cb.get(Calendar.DAY_OF_YEAR) != 1)
				return String.format("<html><center>%1$dг.<br>с %2$td.%2$tm.%2$tyг.</center></html>", y, startDate);
			else if(y == endYear && endYear != startYear && ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR))
				return String.format("<html><center>%1$dг.<br>по %2$td.%2$tm.%2$tyг.</center></html>", y, endDate);
			else
				return new StringBuilder("<html><center>").append(y).append(" г.</center></html>").toString();
		}
		return "";
	}
	/**
	 * Same layout as the by-source table, with 60 for the source number and 180 for the source
	 * name; column 2 keeps the default 80. The group header is built once, with the dates in
	 * effect at that time.
	 */
	protected JTable getSrcNormTable() {		
		if( srcNormTable == null ) {
			srcNormTable = new JSortedTable(new SrcNormTableModel());
			srcNormTable.setColumnSelectionAllowed(true);
			srcNormTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			int[] COLUMN_POLLS_WIDTHS = new int[srcNormTable.getColumnCount()];
			for(int i = 0; i < COLUMN_POLLS_WIDTHS.length; i++)
				COLUMN_POLLS_WIDTHS[i] = 80;
			COLUMN_POLLS_WIDTHS[ COLUMN_CODE ] = 60;
			COLUMN_POLLS_WIDTHS[ COLUMN_NAME ] = 180;

			((JSortedTable)srcNormTable).setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
			
			TableColumnModel cm = srcNormTable.getColumnModel();
			final GroupableTableHeader header = new GroupableTableHeader(cm);
            int c = 5;
	        ColumnGroup g_1 = new ColumnGroup(getYearCaption(0));
	        g_1.add(cm.getColumn(c++));
	        g_1.add(cm.getColumn(c++));
	        header.addColumnGroup(g_1);
	        ColumnGroup g_2 = new ColumnGroup(getYearCaption(1));
	        g_2.add(cm.getColumn(c++));
	        g_2.add(cm.getColumn(c++));
	        header.addColumnGroup(g_2);
	        srcNormTable.setTableHeader(header);
			cm.setColumnMargin(0);

			srcNormTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {				
				public void valueChanged(ListSelectionEvent e) {
					srcNormTableSelected();
				}
			});
		}
		return srcNormTable;
	}
	
	/**
	 * Linear search by source number; returns null when no listed source has it.
	 */
	protected EmissionSource findSource(int srcNumber) {
		for(EmissionSource source: getSourceList())
			if(source.getNumber() == srcNumber)
				return source;
		return null;
	}
	
	/**
	 * Linear search of pollList by pollutant code; returns null when the code is absent.
	 */
	protected Pollutant findPollutant(int pollCode) {
		for(Pollutant p: getPollList())
			if(p.getCode() == pollCode)
				return p;
		return null;
	}

	protected void waitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	protected void defaultCursor() {
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Spreads a g/s value edited on the year-0 record. Year 1 always gets the value. Year 2 gets
	 * it only when the period spans two calendar years, and otherwise 0. Records of other years
	 * are untouched. Needs startDate and endDate.
	 */
	private void setEmissionS(NormSP nsp) {
		if(nsp.getYear() == 0){
			NormSP nsp1 = findNormSP(nsp, nsp.getYear()+1);
			if(nsp1 != null)
				nsp1.setEmissionS( nsp.getEmissionS() );
			Calendar cb = Calendar.getInstance();
			cb.setTime(startDate);
			Calendar ce = Calendar.getInstance();
			ce.setTime(endDate);
			NormSP nsp2 = findNormSP(nsp, nsp.getYear()+2);
			if(nsp2 != null){
				if(cb.get(Calendar.YEAR) == ce.get(Calendar.YEAR))
					nsp2.setEmissionS(0.);
				else
					nsp2.setEmissionS(nsp.getEmissionS());
			}
		}
	}

	// the yearly emission is split between the two calendar years in proportion to the days
	private void setEmissionY(NormSP nsp) {
		// Needs both dates; dy is the length of the start year. Within one year, d1 counts the
		// days of the period with both ends included: for E = 36.5, dy = 365 and 99 whole days
		// between the dates, d1 is 100, year 1 gets 10.0 and year 2 gets 0. Across two years, d1
		// runs from the start to the end of its year: with dy = 365 and a start on day 301, d1 is
		// 65, so for E = 73 year 1 gets 13.0 and year 2 the remainder, 60.0.
		if(nsp.getYear() == 0){
			Calendar cb = Calendar.getInstance();
			cb.setTime(startDate);
			Calendar ce = Calendar.getInstance();
			ce.setTime(endDate);
			int dy = cb.getActualMaximum(Calendar.DAY_OF_YEAR);
			double e1 = 0., e2 = 0.;
			if(cb.get(Calendar.YEAR) == ce.get(Calendar.YEAR)){
				int d1 = (int)((endDate.getTime() - startDate.getTime())/24/60/60/1000 + 1);
				e1 = Utilities.round( nsp.getEmissionY() / dy * d1, PollutantAir.EMISSIONY_DECIMAL);
				e2 = 0.;
			} else {
				int d1 = dy - cb.get(Calendar.DAY_OF_YEAR) + 1;
				e1 = Utilities.round( nsp.getEmissionY() / dy * d1, PollutantAir.EMISSIONY_DECIMAL);
				e2 = Utilities.round( nsp.getEmissionY() - e1, PollutantAir.EMISSIONY_DECIMAL);
			}
			NormSP nsp1 = findNormSP(nsp, nsp.getYear()+1);
			if(nsp1 != null)
				nsp1.setEmissionY( e1 );
			NormSP nsp2 = findNormSP(nsp, nsp.getYear()+2);
			if(nsp2 != null)
				nsp2.setEmissionY( e2 );
			
		}
	}

	/**
	 * Opens the norm report template with three data sets: the nature user, one row per pollutant
	 * and source ("polls"), and sums per pollutant ("spolls"). vars receives year1 to year3 as
	 * pdvYear, pdvYear+1 and pdvYear+2, plus totals over hard pollutants (tpolls) and over the
	 * others (gpolls). If the nature user lookup fails, the error is shown and the report opens
	 * without that data set.
	 */
	public void printReport(Map<Object,Object> vars) {		
		try {			
      		Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
       		URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/norm_vsv.jdbr");
       		// natureUser
       		try {
       			NatureUser nu = controller.getNatureUserController().findNatureUser(nuCode);
       			dataSetList.add(new ObjectDataSet("natureuser", nu));
       		} catch (ServiceLocatorException e) {
       			showError(e);
       		}
            for(int i = 0; i < 3; i++)
            	vars.put("year"+(i+1), pdvYear + i);
            List<PrintItem> printValues = createPrintValues();
            dataSetList.add(new IterableDataSet("polls", printValues));
            
            Map<Integer,PrintItem> sumValues = new TreeMap<Integer,PrintItem>();
            PrintItem titem = new PrintItem();
            PrintItem gitem = new PrintItem();
            PrintItem it;
            // Items are grouped by pollutant code: the first item of a code is stored as a clone,
            // and each later one is added into that entry. Every item also goes into either the
            // hard total or the other total.
            for(PrintItem item: printValues){
            	it = sumValues.get(item.code);
            	if(it == null)
            		sumValues.put(item.code, item.clone());
            	else
            		addValues(item, it);
            	if(item.hard)
            		addValues(item, titem);
            	else
            		addValues(item, gitem);
            }
            dataSetList.add(new IterableDataSet("spolls", sumValues.values()));
            vars.put("tpolls", titem);
            vars.put("gpolls", gitem);
    		TableTitleValue.registerValue();
    		vars.put("_tableHeader", new TableTitle());
            // Inside a dialog the report opens modally over that window; otherwise the non-modal
            // call is used.
            Window w = SwingUtilities.getWindowAncestor(this);
            if( w instanceof Dialog )
            	JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, 
  					 								dataSetList, vars, true);
            else 
            	JDBReport.showReport(getTaskView().getTaskShell(), url, 
                                                dataSetList, vars, true);
         } catch (LoadReportException e1) {
			showError(e1);
		}
	}
	
	/**
	 * Adds item's values into it element by element, rounding each sum to
	 * PollutantAir.EMISSIONY_DECIMAL places; it.value must be at least as long as item.value.
	 */
	private void addValues(PrintItem item, PrintItem it){
		for(int i = 0; i < item.value.length; i++)
			it.value[i] = Utilities.round( it.value[i] + item.value[i], PollutantAir.EMISSIONY_DECIMAL);
	}

	/**
	 * Builds one item per row of each pollutant's source list in pollMap, with the pollutant's
	 * code, name, danger class and hard flag, plus the source number. The workshop text is the
	 * workshop name followed, on a new line, by the production names from getFabricating. The list
	 * is sorted by PrintItem's natural order.
	 */
	public List<PrintItem> createPrintValues() {
		List<PrintItem> printValues = new ArrayList<PrintItem>();
		for(Pollutant poll: pollList){
			NormSPMap sourceMap = pollMap.get(poll.getCode());
			List<NormSP> srcList = sourceMap.getSecondList();
			for(NormSP nsp: srcList){
				PrintItem item = new PrintItem();
				printValues.add(item);
				item.code = poll.getCode();
				item.pollName = poll.getName();
				item.dangerClass = poll.getDangerClass();
				item.hard = poll.isHard();
				item.sourceNumber = nsp.getSourceNumber();
				EmissionSource es = findSource(item.sourceNumber);
				if(es != null){
					if( es.getWorkshop() != null )
						item.workshop = es.getWorkshop().getName();
					String f = getFabricating(es);
					if(f.length() > 0){
						if( item.workshop.length() > 0 )
							item.workshop += "\n";
						item.workshop += f;
					}
				}
				// value[0] and value[1] take the g/s and t/year of year 1, and value[2] and
				// value[3] those of year 2. A missing year record still advances ind by two, so
				// year-2 values always land in slots 2 and 3, and type[y-1] is set only for a year
				// that has a record.
				int ind = 0;
				for(int y = 1; y < 3; y++){
					NormSP nsp4 = sourceMap.get(item.sourceNumber, y);
					if(nsp4 != null){
						item.value[ind++] = Utilities.round( nsp4.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL );
						item.value[ind++] = Utilities.round( nsp4.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL );
						item.type[y-1] = "ВСВ";
					} else
						ind+=2;
				}
			}
		}
		Collections.sort(printValues);
		return printValues;
	}
	
	/**
	 * Only the add branch can throw here; its WeldalinException is shown, not propagated.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("print".equals( e.getActionCommand() ) ) {
			printReport(new HashMap<Object,Object>());
		} else if ("del_poll".equals( e.getActionCommand() ) ) {
			delPollutant();
		} else if ("add_poll".equals( e.getActionCommand() ) ) {
			try {
				addPollutant();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		}
	}

	/**
	 * Removes the selected pollutant row of the current source, and only on the by-source tab. The
	 * row is taken out of the model's list, which is pollNormList. Every record with the same code
	 * and source number, whatever its year, then goes from the full norm list and from both
	 * indexes. When pollMap keeps no source row for the pollutant, the pollutant is dropped from
	 * pollList. The pane becomes dirty.
	 */
	protected void delPollutant() {			
		int p = tabbedPane.getSelectedIndex();
		if(p != 0) return;
		int row = getPollNormTable().getSelectedRow();
		if( row < 0 || row >= getPollNormTable().getRowCount() )
			return;
		NormSP poll = ((AbstractSortedModel<NormSP>)getPollNormTable().getModel()).getList().remove(row);
		removePoll(getNormList(), poll);
		NormSPMap map = getNormSPMap(poll);
		List<NormSP> list = map.getList(poll.getCode());
		removePoll(list, poll);
		map = pollMap.get(poll.getCode());
		list = map.getList(poll.getSourceNumber());
		removePoll(list, poll);
		List<NormSP> sList = map.getSecondList();
		// The row object itself leaves the pollutant's row list in pollMap; the remaining size
		// decides whether the pollutant stays in pollList.
		sList.remove(poll);
		if(srcNormList != null){
			srcNormList.remove(poll);
			getSrcNormTable().revalidate();
			getSrcNormTable().repaint();
		}
		getPollNormTable().revalidate();
		getPollNormTable().repaint();
		if(sList.size() == 0){
			Pollutant pollutant = findPollutant(poll.getCode());
			if(pollutant != null)
				pollList.remove(pollutant);
		}
		setDirty(true);	
		getSourceTable().revalidate();
		getSourceTable().repaint();
		getPollTable().revalidate();
		getPollTable().repaint();
	}
	
	/**
	 * Map of records for the record's source, keyed by pollutant code; null when sourceMap has no
	 * entry for that source.
	 */
	protected NormSPMap getNormSPMap(NormSP nsp){
		return getSourceMap().get(nsp.getSourceNumber());
	}

	protected NormSPMap getNormSPMap(EmissionSource es){
		return getSourceMap().get(es.getNumber());
	}
	
	protected void putNormSPMap(NormSP nsp, NormSPMap list){
		sourceMap.put(nsp.getSourceNumber(), list);
	}
	
	/**
	 * Maps the selected table row straight to an index in sourceList; returns null with no
	 * selection or no list.
	 */
	protected EmissionSource getSelectedSource() {
		int i = getSourceTable().getSelectedRow();
		EmissionSource es = null;
		if( getSourceList() != null && i >= 0 && i < getSourceList().size() )
			es = getSourceList().get(i);
		return es;
	}
	
	/**
	 * Adds norm records for the pollutants chosen in the dialog to the selected source. For each
	 * new code it creates the row record, then records for years 1, 2 and 3, and enters each one
	 * in the full list and in both indexes. Only the row record goes into pollNormList, so the
	 * value table gets one row per pollutant. Returns without change when no source is selected or
	 * the dialog is cancelled.
	 */
	protected void addPollutant() throws WeldalinException {
		EmissionSource es = getSelectedSource();
		if( es == null )
			return;
		List<NormSP> normPDVList = null;
		List<ISubstance> pollutants = selectPollutants();
		if( pollutants == null )
			return;
		// An active editor on the pollutant table is dropped before rows change under it.
		if( getPollTable().isEditing() )
			getPollTable().removeEditor();
		int row = getPollTable().getRowCount();
		for(ISubstance substance: pollutants) {
			NormSP nsp = new NormSP(substance.getCode(), substance.getName());
			nsp.setSourceNumber(es.getNumber());
			// A code already found in the norm list for this source is skipped, so repeated
			// choices add nothing.
			if(getNormList().indexOf(nsp) >= 0)
				continue;
			getNormList().add(nsp);
			pollNormList.add(nsp);
			
			// This map exists for any listed source, because loadNormList gave each one a map, and
			// es comes from sourceList.
			NormSPMap map = getNormSPMap(nsp);
			map.add(nsp.getCode(), nsp);
			
	    	NormSPMap pmap = pollMap.get(nsp.getCode());
	    	if(pmap == null){
	    		pmap = new NormSPMap();
	    		pollMap.put(nsp.getCode(),pmap);
	    	}
			pmap.add(nsp.getSourceNumber(), nsp);
			// records for the two calendar years of the period
			for(int y = 1; y < 3; y++){
	        	NormSP nspy = new NormSP(substance.getCode(), substance.getName());
	        	nspy.setSourceNumber(es.getNumber());
	        	nspy.setYear(y);
	        	getNormList().add(nspy);
	        	map.add(nspy.getCode(), nspy);
	        	pmap.add(nspy.getSourceNumber(),nspy);
	        }
			NormSP nsp6 = new NormSP(substance.getCode(), substance.getName());
			nsp6.setSourceNumber(es.getNumber());
			nsp6.setYear(3);
			getNormList().add(nsp6);
			map.add(nsp6.getCode(), nsp6);
			pmap.add(nsp6.getSourceNumber(), nsp6);

			// The pollutant enters pollList once, if the controller knows its code; a lookup
			// failure is only printed, and the records added above stay.
			try {
				Pollutant p = getController().getPollutantsController().getPollutant(nsp.getCode());
				if(p != null){
					int n = pollList.indexOf(p);
					if( n < 0 ){
						pollList.add(p);
					}
				}
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}

			setDirty(true);	
			getSourceTable().revalidate();
			getSourceTable().repaint();
			getSrcNormTable().revalidate();
			getSrcNormTable().repaint();
			getPollNormTable().revalidate();
			getPollNormTable().repaint();
			getPollTable().revalidate();
			getPollTable().repaint();
			getPollNormTable().changeSelection(row, 0, false, false);
			getPollNormTable().requestFocus();
		}
	}

	/**
	 * Parents a new pollutant dialog on the enclosing Frame, or otherwise casts the enclosing
	 * window to Dialog; the dialog lists every pollutant of the pollutants controller. Returns the
	 * selected list when the dialog ends with OK, and null otherwise; a lookup failure is rethrown
	 * wrapped in WeldalinException.
	 */
	protected List<ISubstance> selectPollutants() throws WeldalinException {
		try {
			Window w = SwingUtilities.getWindowAncestor(this);
			if( w instanceof Frame )
				selectPollutantsDlg = new PollutantsDlg( (Frame)w,
						getTaskView(), getController().getPollutantsController().getPollutants(), null);
			else
				selectPollutantsDlg = new PollutantsDlg( (Dialog)w,
						getTaskView(), getController().getPollutantsController().getPollutants(), null);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException(e);
		}			
		selectPollutantsDlg.setVisible(true);
		if( selectPollutantsDlg.isOk() )
			return selectPollutantsDlg.getSelectedList();
		return null;
	}

	/**
	 * Removes every entry that matches the pollutant code and the source number, so all year
	 * records of that pair go in one call; removing through the iterator keeps the loop valid.
	 */
	protected void removePoll(List<NormSP> list, NormSP poll) {
		Iterator<NormSP> it = list.iterator();
		while(it.hasNext()){
			NormSP n = it.next();
			if(n.getCode() == poll.getCode() && n.getSourceNumber() == poll.getSourceNumber())
				it.remove();
		}
	}
	
	/**
	 * Finds, through sourceMap, the record of the given year for nsp's pollutant and source;
	 * returns null when the source has no map or the year record is missing.
	 */
	public NormSP findNormSP(NormSP nsp, int year) {
		NormSPMap map = getNormSPMap(nsp);
		return map != null ? map.get(nsp.getCode(), year) : null;
	}

	/**
	 * Finds, through pollMap, the YEAR_PDV record for the pollutant and source pair; returns null
	 * when the pollutant has no map.
	 */
	protected NormSP findPollNormSP(NormSP poll, int year) {
		NormSPMap map = getPollMap().get(poll.getCode());
		if(map == null)
			return null;
		return map.get(poll.getSourceNumber(), YEAR_PDV);
	}
	
	public boolean isEditable() {
		return editable;
	}

	/**
	 * When the selected source's map differs from the last one, pollNormList is pointed at that
	 * map's second list, the detail fields are filled and the first pollutant row is selected.
	 * Selecting the same map again changes nothing. Without a valid selection the detail fields
	 * are only cleared.
	 */
	protected void sourceTableSelected() {			
		int row = getSourceTable().getSelectedRow();
		NormSPMap newList = null;
		if( getSourceList() != null && row >= 0 && row < getSourceList().size() ){
			EmissionSource es = getSourceList().get(row);
			newList = getNormSPMap(es);				
			if(newList != normBySourceList){
				normBySourceList = newList;
				pollNormList = normBySourceList != null ? 
						normBySourceList.getSecondList() : null;
						getPollNormTable().revalidate();
						getPollNormTable().repaint();	                	
						getSourceField().setText(es.getName());
						getSourceKindField().setText( es.getKind().getTypeStr() );
						getWorkshopField().setText( es.getWorkshop() != null ? es.getWorkshop().toString() : "" ); 
						String f = getFabricating(es);
						getFabricatingField().setText( f );
						getFabricatingField().setSelectionStart(0);
						getFabricatingField().setSelectionEnd(0);
			                	
						getPollNormTable().clearSelection();
							if( getPollNormTable().getRowCount() > 0 )
								getPollNormTable().changeSelection(0, 0, false, false);
			}
		} else {	                
			getSourceField().setText("");
			getSourceKindField().setText("");
			getWorkshopField().setText("");
			getFabricatingField().setText("");
			getPollKindField().setText("");
		}
	}

	/**
	 * Shows the physical state of the selected record and enables delete in an editable pane. A
	 * null pollNormList, or a row outside its range, clears the field and disables delete.
	 */
	private void pollNormTableSelected() {
		if( pollNormTable != null ) {			
			int row = getPollNormTable().getSelectedRow();
			if( pollNormList == null || row < 0 || row >= pollNormList.size() ) {
				row = -1;
			}
			if( row >= 0 ){
				NormSP nsp = pollNormList.get(row);
				getPollKindField().setText( nsp.isHard() ? "Твердое" : "Газообразное");
				getDeletePollAction().setEnabled(isEditable());
			} else {
				getPollKindField().setText("");
				getDeletePollAction().setEnabled(false);
			}
		}		
	}

	/**
	 * Points srcNormList at the selected pollutant's row list and fills the pollutant fields.
	 * pollList is built from pollMap's keys, so every row has a map. The value table is refreshed,
	 * and its first row selected, even when the pollutant is unchanged.
	 */
	protected void pollTableSelected() {
		int row = pollTable.getSelectedRow();
		NormSPMap newList = null;
		if( row >= 0 && row < pollList.size() ) {
			Pollutant p = pollList.get(row);
			newList = pollMap.get(p.getCode());
			if( newList != normByPollList ) {	                
				normByPollList = newList;
				srcNormList = normByPollList.getSecondList(); 
			}				
			getSrcNormTable().revalidate();
			getSrcNormTable().repaint();
			getPollField().setText(p.getName());
			getKopField().setText(String.valueOf(p.getDangerClass()));
			getPollKindField().setText( p.isHard() ? "Твердое" : "Газообразное");				
			getSrcNormTable().clearSelection();
			getSrcNormTable().changeSelection(0, 0, false, false);
		} else {
			getPollField().setText("");
			getPollKindField().setText("");
		}			
	}

	/**
	 * Fills the source detail fields from the source of the selected row; they are cleared when
	 * the row is out of range or its source is not in sourceList.
	 */
	private void srcNormTableSelected() {
		int row = srcNormTable.getSelectedRow();
		if( row < 0 || row >= srcNormList.size() ) {
			row = -1;
		} else {
			NormSP nsp = srcNormList.get(row);
			EmissionSource es = findSource(nsp.getSourceNumber());
			if(es != null){
				getSourceKindField().setText(es.getKind().getTypeStr());
				getWorkshopField().setText( es.getWorkshop() != null ? es.getWorkshop().toString() : "" ); 
				String f = getFabricating(es);
				getFabricatingField().setText( f );
				getFabricatingField().setSelectionStart(0);
				getFabricatingField().setSelectionEnd(0);
			} else {
				getSourceKindField().setText("");
				getFabricatingField().setText("");
				getWorkshopField().setText("");
			}
		}
		if( row < 0 ) {	                
			getSourceKindField().setText("");
			getFabricatingField().setText("");
			getWorkshopField().setText("");
		}
	}

	/**
	 * Loads the source's emission units on first use and stores them on the source, so later calls
	 * reuse them. Returns the distinct production names of those units joined by "; ", in HashSet
	 * order. A DaoException is printed and an empty string returned.
	 */
	protected String getFabricating(EmissionSource es) {
		String f = "";
		try {
			if(es.getEmissions() == null)
				es.setEmissions( getController().getEmissionUnitsList(0, 0, nuCode, es.getNumber()));
			Set<String> fabrSet = new HashSet<String>();
			for(EmissionUnit eu: es.getEmissions())
				if(eu.getFabricating() != null)
					fabrSet.add(eu.getFabricating().getName());
			for(String name: fabrSet){
				if( f.length() > 0 )
					f += "; ";
				f += name;
			}
			return f;
		} catch (DaoException e1) {
			e1.printStackTrace();
		}
		return f;
	}

	/**
	 * One column, the source number, over the live sourceList.
	 */
	private class SourceTableModel extends AbstractSortedModel<EmissionSource> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<EmissionSource> getList() {			
			return getSourceList();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionSource src = getList().get(rowIndex);
			return src.getNumber();
		}

		@Override
		public String getColumnName(int column) {
			return "№ источника";
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Integer.class;
		}		
	}

	/**
	 * One column of pollutant codes over pollList.
	 */
	private class PollTableModel extends AbstractSortedModel<Pollutant> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<Pollutant> getList() {
			return getPollList();
		}

		/**
		 * Uses the selection colour when the cell is selected, and otherwise moneyColor for
		 * pollutants that report isNorm().
		 */
		public Color getBColor(int row, int column,
				boolean isSelected, Color normalBackground, Color selectionBackground) {
			Pollutant poll = getList().get(row);
			return isSelected ? selectionBackground :
				(poll.isNorm() ? moneyColor : normalBackground);
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Pollutant poll = getList().get(rowIndex);
			return poll != null ? poll.getCode() : null;
		}

		@Override
		public String getColumnName(int column) {
			return "Код ЗВ";
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Integer.class;
		}
	}

	/**
	 * Rows are pollNormList, one row record per pollutant of the selected source. Value cells are
	 * read from and written to that pollutant's records through findNormSP: columns 3–4 map to
	 * year 0, 5–6 to year 1 and 7–8 to year 2.
	 */
	protected class PollNormTableModel extends AbstractSortedModel<NormSP> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<NormSP> getList() {			
			return pollNormList;
		}

		@Override
		public int getColumnCount() {
			return 9;
		}

		/**
		 * Asks the pollutants controller once per painted cell; a lookup failure is printed and
		 * the cell gets the normal background.
		 */
		public Color getBColor(int row, int column,
				boolean isSelected, Color normalBackground, Color selectionBackground) {
			NormSP poll = getList().get(row);
			Pollutant p = null;
			try {
				p = getController().getPollutantsController().getPollutant(poll.getCode());
			} catch (WeldalinException | ServiceLocatorException e) {
				e.printStackTrace();
			}
			return isSelected ? selectionBackground : 
				(p != null ? p.isNorm() ? moneyColor : normalBackground : normalBackground);
		}
		
		/**
		 * Lets setValueAt repaint the table after an edit.
		 */
		public JTable getTable(){
			return getPollNormTable();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NormSP poll = getList().get(rowIndex);
			if(poll == null)
				return null;
			if(columnIndex == COLUMN_CODE)
				return poll.getCode();
			else if(columnIndex == COLUMN_KOP)
				return poll.getDangerClass();
			else if(columnIndex == COLUMN_NAME)
				return poll.getName();
			else {
				// value columns go in pairs (g/s, t/year) per year
				int y = (columnIndex - COLUMN_V) / 2;
				// Example: column 6 gives y = 1 and k = 1, the t/year value of the year-1 record.
				NormSP nsp = findNormSP(poll, y);
				if(nsp != null){
					int k = (columnIndex - COLUMN_V) % 2;
					double d = 0.;
					if(k == 0)
						d = nsp.getEmissionS();
					else if(k == 1)
						d = nsp.getEmissionY();
					
					// Zero and negative values show as empty cells.
					return d > 0. ? d : null;
				}
			}
			return null;
		}
		
		/**
		 * A null value stores 0. The record and the dirty flag change only when the value differs;
		 * an edit of the year-0 record is then spread to years 1 and 2 by setEmissionS or
		 * setEmissionY. The cast relies on the Double class that getColumnClass declares for value
		 * columns.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				NormSP poll = getList().get(rowIndex);
				int y = (columnIndex - COLUMN_V) / 2;
				NormSP nsp = findNormSP(poll, y); 
				if( nsp != null ){
					double d = aValue != null ? ((Double)aValue).doubleValue() : 0.;
					int k = (columnIndex - COLUMN_V) % 2;
					if(k == 0){
						if(nsp.getEmissionS() != d){
							nsp.setEmissionS(d);
							setDirty(true);
							if( y == 0)
								setEmissionS(nsp);
						}
					} else {
						if(k == 1) {
							if(nsp.getEmissionY() != d){
								nsp.setEmissionY(d);
								setDirty(true);
								if( y == 0)
									setEmissionY(nsp);
							}
						}
					}
				}
				getTable().repaint();
		}

		public Class<?> getColumnClass(int columnIndex) {
			if( columnIndex == COLUMN_NAME )
				return String.class;
			if( columnIndex == COLUMN_CODE || columnIndex == COLUMN_KOP )
				return Integer.class;
			return Double.class;
		}
		
        /**
         * Columns 3 and 4 carry full titles. From column 5 on, (column - 2) % 2 alternates: column
         * 5 gives 1, "г/с", and column 6 gives 0, "т/год". The year is shown by the group header
         * instead.
         */
        public String getColumnName(int column) {       	
    		if(column == COLUMN_CODE)
    			return "Код ЗВ";
    		else if(column == COLUMN_NAME)
    			return "Наименование ЗВ";
    		else if(column == COLUMN_KOP)
    			return "Кл.оп";
    		else if(column == COLUMN_V)
    			return "ВСВ, г/с";
    		else if(column == COLUMN_V + 1)
    			return "ВСВ, т/год";
    		else {
    			int n = (column - COLUMN_V + 1) % 2;
    			if (n == 0)
    				return "т/год";
    			else
    				return "г/с";
    		}
        }
        
		public boolean isCellEditable(int rowIndex, int columnIndex) { 
			// Code, name and danger class are never editable, and nothing is editable in a
			// read-only pane.
			return !(columnIndex <= COLUMN_KOP || !isEditable());
		}

	}

	/**
	 * Rows are srcNormList, one row record per source that emits the selected pollutant. Column 0
	 * shows the source number and column 1 the source's name from sourceList; the value columns
	 * work as in PollNormTableModel.
	 */
	protected class SrcNormTableModel extends AbstractSortedModel<NormSP> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<NormSP> getList() {			
			return srcNormList;
		}

		@Override
		public int getColumnCount() {
			return 9;
		}
		
		public Color getBColor(int row, int column,
				boolean isSelected, Color normalBackground, Color selectionBackground) {
			NormSP poll = getList().get(row);
			Pollutant p = null;
			try {
				p = getController().getPollutantsController().getPollutant(poll.getCode());
			} catch (WeldalinException | ServiceLocatorException e) {
				e.printStackTrace();
			}
			return isSelected ? selectionBackground : 
				(p != null ? p.isNorm() ? moneyColor : normalBackground : normalBackground);
		}
		
		/**
		 * Lets setValueAt repaint this table after an edit.
		 */
		public JTable getTable(){
			return srcNormTable;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NormSP poll = getList().get(rowIndex);
			if(poll == null)
				return null;
			else if (columnIndex == COLUMN_CODE)
				return poll.getSourceNumber();
			else if (columnIndex == COLUMN_NAME){
				EmissionSource es = findSource(poll.getSourceNumber());
				return es != null ? es.getName() : null; 
			} else {
				// For column 2, (2 - 3) / 2 is 0 and (2 - 3) % 2 is -1 in Java, so neither branch
				// reads a value and the cell shows empty.
				int y = (columnIndex - COLUMN_V) / 2;
				NormSP nsp = findNormSP(poll, y); 
				if(nsp != null){
					int k = (columnIndex - COLUMN_V) % 2;
					double d = 0.;
					if(k == 0)
						d = nsp.getEmissionS();
					else if(k == 1)
						d = nsp.getEmissionY();
					return d > 0. ? d : null; 
				}
			}
			return null;
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Same update rules as PollNormTableModel.setValueAt, skipping null rows; both tables
			// edit the same NormSP objects, so a change shows in the other tab too.
			NormSP poll = getList().get(rowIndex);
			if(poll != null){
				int y = (columnIndex - COLUMN_V) / 2;
				NormSP nsp = findNormSP(poll, y); 
				if( nsp != null ){
					double d = aValue != null ? ((Double)aValue).doubleValue() : 0.;
					int k = (columnIndex - COLUMN_V) % 2;
					if(k == 0){
						if(nsp.getEmissionS() != d){
							nsp.setEmissionS(d);
							setDirty(true);
							if( y == 0)
								setEmissionS(nsp);
						}
					} else {
						if(k == 1){
							if(nsp.getEmissionY() != d){
								nsp.setEmissionY(d);
								setDirty(true);
								if( y == 0)
									setEmissionY(nsp);
							}
						}
					}
				}
				getTable().repaint();
			}
		}
		public Class<?> getColumnClass(int columnIndex) {
			if( columnIndex == COLUMN_NAME )
				return String.class;
			if( columnIndex == COLUMN_CODE )
				return Integer.class;
			return Double.class;
		}
		
        public String getColumnName(int column) {       	
    		if(column == 0)
    			return "№ ист.";
    		else if(column == 1)
    			return "Наименование источника";
    		else if(column == COLUMN_V)
    			return "ВСВ, г/с";
    		else if(column == COLUMN_V + 1)
    			return "ВСВ, т/год";
    		else {
    			int n = (column - COLUMN_V + 1) % 2;
    			if (n == 0)
    				return "т/год";
    			else
    				return "г/с";
    		}
        }
		/**
		 * Source number and name are never editable, and nothing is editable in a read-only pane.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return !(columnIndex <= COLUMN_NAME || !isEditable());
		}

	}
}
