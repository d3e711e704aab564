/*
 * Swing panel that loads, edits, regenerates, saves and prints NormSP entries for one nature user
 * code and region over a period of years. setParams pulls the entries and the emission sources
 * through InventoryController. loadNormList then indexes the same NormSP objects twice: in
 * sourceMap by source number and in pollMap by pollutant code. These two indexes feed the two
 * tabs, a source list with its pollutant rows and a pollutant list with its source rows. The
 * detail table models read and write those shared objects, so an edit shows in both tabs and in
 * norm1List and raises the dirty flag that save() clears after writing norm1List back. The
 * formNorm methods rebuild norm1List from inventory data, and prepareReport and printReport turn
 * pollMap into datasets for a JDBReport template.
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
import weldalin.common.SubstanceShort;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.FixedColumnTable;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.FactorEmissSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.InventoryKey;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPMap;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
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
import java.util.Comparator;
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
import javax.swing.JOptionPane;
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
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * The print and toolbar actions are created with this panel as their listener, so their commands
 * arrive in actionPerformed. There the selected tab decides which list a first or second toolbar
 * button acts on.
 */
public class NormSPPane extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Background for unselected rows whose pollutant reports isNorm() as true, used by the
	 * renderers of pollTable and pollNormTable.
	 */
	public final Color moneyColor = new Color(0xC0DCC0);
	final Color oliveColor = new Color(0x808000);

	/**
	 * Column layout shared by both detail tables: five fixed columns, then from COLUMN_V a g/s and
	 * t/year pair per year of the period. Column 8, for example, is year index (8 - 5) / 2 = 1,
	 * and (8 - 5) % 2 = 1 selects the t/year value.
	 */
	private static final int COLUMN_CODE = 0;
	public static final int COLUMN_NAME = 1;
	public static final int COLUMN_KOP = 2;
	private static final int COLUMN_PDVS = 3;
	private static final int COLUMN_PDVY = 4;
	private static final int COLUMN_V = 5;

	private JPanel topPanel;
	private Action kfAction;
	private Action formAction;

	protected JPanel centerPanel;
	protected JPanel bySourcePanel;
	protected JPanel byPollPanel;

	private JPanel bottomPanel;

	/**
	 * Unsaved-changes flag; change it only through setDirty so that registered DirtyListeners are
	 * told.
	 */
	private boolean dirty;

	private InventoryController controller;

	/**
	 * Rows of the source number table. SourceTableModel reads this field on every call, so
	 * assigning another list changes the rows without a new model.
	 */
	private List<EmissionSource> sourceList;
	/**
	 * Pollutants resolved from the pollMap keys by updatePollList; these are the rows of pollTable
	 * and the pollutants walked by createPrintValues.
	 */
	protected List<Pollutant> pollList;

	/**
	 * NormSPMap currently shown for the selected source or pollutant. The selection handlers
	 * compare it by identity, so it is set to null whenever the detail rows must be fetched again.
	 */
	protected NormSPMap normBySourceList;
	protected NormSPMap normByPollList;

	/**
	 * Master list of entries, saved as a whole by save(). The maps below index these same objects
	 * rather than copies made here.
	 */
	protected List<NormSP> norm1List;
	/**
	 * Source number to a NormSPMap keyed by pollutant code. Both maps are TreeMaps, so their keys
	 * iterate in ascending order.
	 */
	protected Map<Integer, NormSPMap> sourceMap;
	/**
	 * Pollutant code to a NormSPMap keyed by source number; its key order gives pollList its
	 * ascending code order.
	 */
	protected Map<Integer, NormSPMap> pollMap;
	/**
	 * Rows of pollNormTable, the pollutants of the selected source; reassigned by
	 * sourceTableSelected and read live by PollNormTableModel.
	 */
	protected List<NormSP> pollNormList;
	/**
	 * Rows of srcNormTable, the sources of the selected pollutant; reassigned by pollTableSelected
	 * and read live by SrcNormTableModel.
	 */
	protected List<NormSP> srcNormList;

	/**
	 * Base year of the period, taken from the year of startDate. It is 0 when no nature user is
	 * set, which stops formNorm() and leaves pdvYearField empty. getMaxPDVYear(pdvYear) gives the
	 * index of the summary entry.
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
	protected JTextField pollField;

	private JTextField pdvYearField;
	private JTextField typeKindField;

	protected JTabbedPane tabbedPane;

	protected JTable pollNormTable;
	protected JTable srcNormTable;
	protected JTable pollTable;
	protected JTable sourceTable;

	protected TaskView taskView;

	private Action deletePollAction;
	private Action addPollAction;
	private Action printAction;
	private Action copyToYearsAction;
	private InventoryBaseAction deleteSecondAction;
	private InventoryBaseAction addSecondAction;
	private InventoryBaseAction addFirstAction;
	private InventoryBaseAction deleteFirstAction;
	private PollutantsDlg selectPollutantsDlg;
	private boolean editable;
	/**
	 * Period bounds. Their years fix how many year-column pairs the detail tables get, and
	 * setEmissionY and updatePdv prorate yearly values by the days of the period that fall inside
	 * each calendar year.
	 */
	protected Date startDate;
	protected Date endDate;
	private JToolBar firstToolBar;
	private JToolBar secondToolBar;
	private JPanel sourcePollPanel;
	private JPanel sourceSourcePanel;
	private JPanel pollSourcePanel;
	private JPanel pollPollPanel;
	/**
	 * Inventory cached by setParams and reused while the nature user code and region stay the
	 * same; selectSources offers its sources.
	 */
	private Inventory inventory;
	
	protected List<EmissionSource> getSourceList() {
		return sourceList;
	}

	protected void setSourceList(List<EmissionSource> sourceList) {
		this.sourceList = sourceList;
	}

	/**
	 * setParams runs before initialize. Its initSourcePanel call does nothing while centerPanel is
	 * null, and initialize then builds the tabs with column counts for the dates just set.
	 */
	public NormSPPane(TaskView taskView, String regionCode, String nuCode, Date startDate, Date endDate,
			InventoryController controller, boolean editable) {
		super();
		this.taskView = taskView;
		this.controller = controller;
		this.editable = editable;
		setParams(regionCode, nuCode, startDate, endDate);
		initialize();
	}

	/**
	 * Overridable hook for the inventory used as the source picker's pool. It passes the nature
	 * user and region to the controller with fixed 0, 0 and false arguments.
	 */
	protected Inventory getInventory(String regionCode, String nuCode) throws DaoException {
		return getController().getInventory(0,0, nuCode, regionCode, false);
	}
	
	/**
	 * Reloads everything for a nature user and region. A null nuCode clears the lists and pdvYear.
	 * Otherwise pdvYear is the year of startDate, or of the current date when startDate is null,
	 * and the norm list and sources are reloaded and indexed. A DaoException is shown and skips
	 * the remaining loading steps. The tabbed pane is rebuilt at the end so the year columns match
	 * the period.
	 */
	public void setParams(String regionCode, String nuCode, Date startDate, Date endDate) {
		this.regionCode = regionCode;
		this.nuCode = nuCode;
		if (nuCode == null) {
			setNormList(null);
			setSourceList(null);
			pollNormList = null;
			pdvYear = 0;
		} else
			try {
				Calendar calendar = Calendar.getInstance();
				if (startDate != null)
					calendar.setTime(startDate);
				pdvYear = calendar.get(Calendar.YEAR);
				setNormList(loadNormSPList());
				// The inventory is fetched again only when there is none yet, or when the nature
				// user code or region differs from the cached one. A new call with the same codes
				// and other dates reuses it.
				if (inventory == null || !nuCode.equals(inventory.getNuCode()) || !regionCode.equals(inventory.getRegion()))
					inventory = getInventory(regionCode, nuCode);
				loadSources(inventory);
				loadNormList(getNormList());
				this.startDate = startDate;
				this.endDate = endDate;
				// Without a start date the period becomes a full term. For pdvYear 2020
				// getMaxPDVYear gives 8, so the period runs from 01.01.2020 to 31.12.2028; for
				// 2015 it gives 6, so 01.01.2015 to 31.12.2021.
				if (startDate == null && pdvYear > 0) {
					calendar.set(pdvYear, Calendar.JANUARY, 1);
					this.startDate = calendar.getTime();
					calendar.set(pdvYear + getMaxPDVYear(pdvYear), Calendar.DECEMBER, 31);
					this.endDate = calendar.getTime();
				}
				if (startDate != null && pdvYear == 0) {
					calendar = Calendar.getInstance();
					if (startDate != null)
						calendar.setTime(startDate);
					pdvYear = calendar.get(Calendar.YEAR);
				}
			} catch (DaoException e) {
				showError(e);
			}
		
		// A missing end date, or one before the start, is replaced by the start date. With a start
		// date set, getEndYear() is then not below getStartYear() and the tables get at least one
		// year pair.
		if (this.endDate == null)
			this.endDate = this.startDate;
		else if (this.endDate != null && this.endDate.before(this.startDate))
			this.endDate = this.startDate;
		getPdvYearField().setText(pdvYear > 0 ? String.valueOf(pdvYear) : "");
		initSourcePanel();
	}

	/**
	 * Overridable step that rebuilds the tabbed pane. setParams and formNorm(Date, Date, int) call
	 * it after the period changes.
	 */
	protected void initSourcePanel() {
		udpateTabbedPane();
	}

	/**
	 * Lazily creates an empty list, so callers can add to the result without a null check.
	 * setNormList(null) returns the field to that state.
	 */
	protected List<NormSP> getNormList() {
		if (norm1List == null) {
			norm1List = new ArrayList<NormSP>();
		}
		return norm1List;
	}

	protected void setNormList(List<NormSP> list) {
		norm1List = list;
	}

	protected Map<Integer, NormSPMap> getSourceMap() {
		return sourceMap;
	}

	protected Map<Integer, NormSPMap> getPollMap() {
		return pollMap;
	}

	/**
	 * Overridable: the shown sources are the ones the given inventory returns.
	 */
	protected void loadSources(Inventory inv) {
		setSourceList(inv.getSources());
	}

	/**
	 * Overridable loader of the stored entries for the current nature user and region.
	 */
	protected List<NormSP> loadNormSPList() throws DaoException {
		return getController().getNormSPList(nuCode, regionCode);
	}
	

	public void showError(Throwable e) {
		getTaskView().getTaskShell().showError(this, e);
	}

	private TaskView getTaskView() {
		return taskView;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Selecting the first source row fires sourceTableSelected, which fills the pollutant rows
		// and the bottom fields.
		setSize(1000, 700);
		setLayout(new BorderLayout());
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		if (sourceTable != null && sourceTable.getRowCount() > 0) {
			sourceTable.changeSelection(0, 0, false, false);
		}
	}

	public void addDirtyListener(DirtyListener x) {
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}

	/**
	 * Listeners sit in the component's own listenerList as class and instance pairs. The loop
	 * therefore steps back two slots at a time, and the listener added last is told first.
	 */
	protected void fireDirtyChanged() {
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, isDirty());
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class)
				((DirtyListener) listeners[i + 1]).changeDirty(e);
		}
	}

	protected InventoryController getController() {
		return controller;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
		fireDirtyChanged();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Writes the whole norm1List for the current nature user and region. The dirty flag is cleared
	 * only after the write succeeds; a failure is shown, returns false and leaves the flag set.
	 */
	public boolean save() {
		try {
			getController().setNormSPList(nuCode, regionCode, getNormList());
			setDirty(false);
		} catch (DaoException e) {
			showError(e);
			return false;
		}
		return true;
	}

	protected List<Pollutant> getPollList() {
		if (pollList == null) {
			pollList = new ArrayList<Pollutant>();
		}
		return pollList;
	}

	/**
	 * Rebuilds both indexes from scratch and clears pollList. The first pass indexes by source
	 * only the entries whose source is in sourceList; the second pass indexes every entry by code.
	 * Entries with code or source number -1 still create the map for their key but are not added,
	 * so a placeholder makes its source or pollutant appear with no rows. A null list leaves both
	 * maps and pollList empty.
	 */
	protected void loadNormList(List<NormSP> normList) {
		if (sourceMap == null)
			sourceMap = new TreeMap<Integer, NormSPMap>();
		else
			sourceMap.clear();
		if (pollMap == null)
			pollMap = new TreeMap<Integer, NormSPMap>();
		else
			pollMap.clear();
		getPollList().clear();
		if (normList != null) {
			for (NormSP nsp : normList) {
				if (findSource(nsp) != null) {
					NormSPMap list = getNormSPMap(nsp);
					if (list == null) {
						list = new NormSPMap();
						putNormSPMap(nsp, list);
					}
					if (nsp.getCode() != -1 && nsp.getSourceNumber() != -1)
						list.add(nsp.getCode(), nsp);
				}
			}
			for (NormSP nsp : normList) {
				NormSPMap list = getPollMap().get(nsp.getCode());
				if (list == null) {
					list = new NormSPMap();
					getPollMap().put(nsp.getCode(), list);
				}
				if (nsp.getCode() != -1 && nsp.getSourceNumber() != -1)
					list.add(nsp.getSourceNumber(), nsp);
			}
			updatePollList();
		}
	}

	/**
	 * Resolves each pollMap key through the pollutants controller, in ascending code order, and
	 * leaves out codes it cannot resolve. A lookup failure is shown and keeps the pollutants found
	 * so far.
	 */
	public void updatePollList() {
		try {
			getPollList().clear();
			if (getPollMap() != null) {
				for (Integer code : getPollMap().keySet()) {
					Pollutant p = getController().getPollutantsController().getPollutant(code);
					if (p != null)
						getPollList().add(p);
				}
			}
		} catch (WeldalinException | ServiceLocatorException e) {
			showError(e);
		}
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			if (isEditable()) {
				toolBar.add(getCopyToYearsAction());
				toolBar.add(getAddPollAction());
				toolBar.add(getDeletePollAction());
			}

			topPanel.add(toolBar, BorderLayout.WEST);
		}
		return topPanel;
	}

	protected JTextField getPdvYearField() {
		if (pdvYearField == null) {
			pdvYearField = new JTextField(6);
			pdvYearField.setEditable(false);
		}
		return pdvYearField;
	}

	public Action getPrintAction() {
		if (printAction == null) {
			printAction = new EcosafeBaseAction("print", this);
			printAction.putValue(Action.NAME, "Нормативы");
		}
		return printAction;
	}

	public Action getCopyToYearsAction() {
		if (copyToYearsAction == null) {
			copyToYearsAction = new InventoryBaseAction("copy_to_years", this);
		}
		return copyToYearsAction;
	}

	public Action getDeletePollAction() {
		if (deletePollAction == null) {
			deletePollAction = new InventoryBaseAction("del_poll", this);
			// Starts disabled. pollNormTableSelected and the tab listener enable it once an
			// editable row exists to delete.
			deletePollAction.setEnabled(false);
		}
		return deletePollAction;
	}

	public Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new InventoryBaseAction("add_poll", this);
		}
		return addPollAction;
	}

	/**
	 * This method initializes centerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getCenterPanel() {
		// Built once. The tabbed pane inside it is replaced by udpateTabbedPane whenever the
		// period changes.
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout());
			udpateTabbedPane();
		}
		return centerPanel;
	}

	/**
	 * Discards the tabbed pane with every sub-panel and table, so the getters rebuild them with
	 * the column counts and captions of the current period. The toolbars and actions are kept and
	 * reused. Does nothing before getCenterPanel has run.
	 */
	private void udpateTabbedPane() {
		if (centerPanel != null) {
			if (tabbedPane != null) {
				centerPanel.remove(getTabbedPane());
				tabbedPane = null;
				bySourcePanel = null;
				byPollPanel = null;
				sourceSourcePanel = null;
				sourcePollPanel = null;
				pollSourcePanel = null;
				pollPollPanel = null;
				pollTable = null;
				pollNormTable = null;
				sourceTable = null;
				srcNormTable = null;
			}
			centerPanel.add(getTabbedPane(), BorderLayout.CENTER);
		}
	}

	/**
	 * Built with the source tab selected. The toolbar placement and action states set after the
	 * listener repeat what the listener does for tab 0.
	 */
	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("По источнику", InventoryResources.getInstance().getIcon("inv.png"),
					getBySourcePanel());
			tabbedPane.addTab("По веществу", InventoryResources.getInstance().getIcon("cloud.png"), getByPollPanel());

			tabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// A component has only one parent, so each tab switch moves the two shared
					// toolbars into the visible tab. The first toolbar sits over the source list
					// or the source rows, and the second over the pollutant rows or the pollutant
					// list. This matches actionPerformed, where first means sources and second
					// means pollutants.
					if (tabbedPane.getSelectedIndex() == 0) {
						getSourceSourcePanel().add(getFirstToolBar(), BorderLayout.NORTH);
						getSourcePollPanel().add(getSecondToolBar(), BorderLayout.NORTH);
						getAddPollAction().setEnabled(isEditable());
						// Deleting a pollutant row is offered only in edit mode and when the
						// selected source has rows. Reselecting row 0 refreshes the detail table
						// of this tab.
						getDeletePollAction().setEnabled(isEditable() && pollNormList!=null && pollNormList.size()>0);
						if (sourceTable != null) {
							sourceTable.clearSelection();
							sourceTable.changeSelection(0, 0, false, false);
						}
					} else {
						getPollPollPanel().add(getSecondToolBar(), BorderLayout.NORTH);
						getPollSourcePanel().add(getFirstToolBar(), BorderLayout.NORTH);
						// On the pollutant tab both pollutant-row actions are disabled. The first
						// pollutant is selected so that its source rows and fields refresh.
						pollTable.clearSelection();
						pollTable.changeSelection(0, 0, false, false);
						getDeletePollAction().setEnabled(false);
						getAddPollAction().setEnabled(false);
					}
				}
			});

			getSourceSourcePanel().add(getFirstToolBar(), BorderLayout.NORTH);
			getSourcePollPanel().add(getSecondToolBar(), BorderLayout.NORTH);
			getAddPollAction().setEnabled(isEditable());
			getDeletePollAction().setEnabled(isEditable() && pollNormList!=null && pollNormList.size()>0);
		}
		return tabbedPane;
	}

	/**
	 * Read-only fields that the selection handlers fill for the current source and pollutant. The
	 * grid has seven columns, and the workshop and fabricating rows span six of them. Only the
	 * fabricating field has weight, so it takes any spare space.
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());

			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 140, 140, 100, 100, 140, 400 };
			JPanel panel = new JPanel(layout);

			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 4);
			constr.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel("Вид источника"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 8);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			sourceKindField = new JTextField();
			sourceKindField.setEditable(false);
			panel.add(sourceKindField, constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx = 2;
			panel.add(new JLabel("Агрегатное состояние"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 8);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			pollKindField = new JTextField();
			pollKindField.setEditable(false);
			pollKindField.setToolTipText("Агрегатное состояние вещества");
			panel.add(pollKindField, constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx = 4;
			panel.add(new JLabel("Тип источника"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 8);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 5;
			typeKindField = new JTextField();
			typeKindField.setEditable(false);
			panel.add(typeKindField, constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			panel.add(new JLabel("Цех"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 12);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridy = 1;
			constr.gridwidth = 6;
			workshopField = new JTextField();
			workshopField.setEditable(false);
			panel.add(workshopField, constr);
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			panel.add(new JLabel("Производство"), constr);
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 12);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridy = 2;
			constr.gridwidth = 6;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			fabricatingField = new JTextField();
			fabricatingField.setEditable(false);
			panel.add(fabricatingField, constr);

			bottomPanel.add(panel, BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	/**
	 * Source tab: the source number list on the left, its pollutant rows in the middle and the
	 * source name below.
	 */
	protected JPanel getBySourcePanel() {
		if (bySourcePanel == null) {
			bySourcePanel = new JPanel(new BorderLayout());

			bySourcePanel.add(getSourceSourcePanel(), BorderLayout.WEST);
			bySourcePanel.add(getSourcePollPanel(), BorderLayout.CENTER);

			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 300 };
			JPanel panel = new JPanel(layout);

			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			panel.add(new JLabel("Наименование источника"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 8);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			sourceField = new JTextField();
			sourceField.setEditable(false);
			panel.add(sourceField, constr);

			bySourcePanel.add(panel, BorderLayout.SOUTH);

		}
		return bySourcePanel;
	}

	private JPanel getSourcePollPanel() {
		if (sourcePollPanel == null) {
			sourcePollPanel = new JPanel(new BorderLayout());
			// getTabbedPane re-adds this toolbar at NORTH right after the panel is built.
			sourcePollPanel.add(getSecondToolBar());
			
			// FixedColumnTable is told to fix five columns, the count that comes before COLUMN_V:
			// code, name, class and the two summary columns.
			FixedColumnTable panel = new FixedColumnTable(getPollNormTable());
			panel.setFixedColumns(5);
			sourcePollPanel.add(panel, BorderLayout.CENTER);
		}
		return sourcePollPanel;
	}

	private JPanel getSourceSourcePanel() {
		if (sourceSourcePanel == null) {
			sourceSourcePanel = new JPanel(new BorderLayout());
			sourceSourcePanel.add(getFirstToolBar(), BorderLayout.NORTH);
			sourceSourcePanel.add(createScrollPane(), BorderLayout.CENTER);
		}
		return sourceSourcePanel;
	}

	/**
	 * Without edit rights the toolbar is created empty, so no add or delete command can be issued
	 * from it.
	 */
	private JToolBar getFirstToolBar() {
		if (firstToolBar == null) {
			firstToolBar = new JToolBar();
			firstToolBar.setFloatable(false);
			if (isEditable()) {
				firstToolBar.add(getAddFirstAction());
				firstToolBar.add(getDeleteFirstAction());
			}
		}
		return firstToolBar;
	}

	/**
	 * In edit mode this toolbar also carries the copy_to_years action.
	 */
	private JToolBar getSecondToolBar() {
		if (secondToolBar == null) {
			secondToolBar = new JToolBar();
			secondToolBar.setFloatable(false);
			if (isEditable()) {
				secondToolBar.add(getAddSecondAction());
				secondToolBar.add(getDeleteSecondAction());
				secondToolBar.add(getCopyToYearsAction());
			}
		}
		return secondToolBar;
	}

	private Action getDeleteFirstAction() {
		if (deleteFirstAction == null) {
			deleteFirstAction = new InventoryBaseAction("del_first", this);
		}
		return deleteFirstAction;
	}

	private Action getAddFirstAction() {
		if (addFirstAction == null) {
			addFirstAction = new InventoryBaseAction("add_first", this);
		}
		return addFirstAction;
	}

	private Action getDeleteSecondAction() {
		if (deleteSecondAction == null) {
			deleteSecondAction = new InventoryBaseAction("del_second", this);
		}
		return deleteSecondAction;
	}

	private Action getAddSecondAction() {
		if (addSecondAction == null) {
			addSecondAction = new InventoryBaseAction("add_second", this);
		}
		return addSecondAction;
	}
	

	/**
	 * Overridable. The small preferred size keeps the source number list narrow at the WEST edge.
	 */
	protected ScrollPane createScrollPane() {
		ScrollPane scrollPane = new ScrollPane(getSourceTable());
		scrollPane.setPreferredSize(new Dimension(100, 100));
		return scrollPane;
	}

	/**
	 * Pollutant tab: the pollutant code list on the left, the sources of the selected pollutant in
	 * the middle, and its name and danger class below.
	 */
	protected JPanel getByPollPanel() {
		if (byPollPanel == null) {
			byPollPanel = new JPanel(new BorderLayout());

			byPollPanel.add(getPollPollPanel(), BorderLayout.WEST);
			byPollPanel.add(getPollSourcePanel(), BorderLayout.CENTER);

			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 300, 80, 40 };
			JPanel panel = new JPanel(layout);

			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel("Наименование вещества"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 8);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			pollField = new JTextField();
			pollField.setEditable(false);
			panel.add(pollField, constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx = 2;
			panel.add(new JLabel("Класс опасности"), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 8);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			kopField = new JTextField();
			kopField.setEditable(false);
			panel.add(kopField, constr);

			byPollPanel.add(panel, BorderLayout.SOUTH);

		}
		return byPollPanel;
	}

	private JPanel getPollPollPanel() {
		if (pollPollPanel == null) {
			pollPollPanel = new JPanel(new BorderLayout());
			pollPollPanel.add(getSecondToolBar(), BorderLayout.NORTH);
			ScrollPane scrollPane = new ScrollPane(getPollTable());
			scrollPane.setPreferredSize(new Dimension(100, 100));
			pollPollPanel.add(scrollPane, BorderLayout.CENTER);

		}
		return pollPollPanel;
	}

	private JPanel getPollSourcePanel() {
		if (pollSourcePanel == null) {
			pollSourcePanel = new JPanel(new BorderLayout());
			pollSourcePanel.add(getSecondToolBar());
			FixedColumnTable panel = new FixedColumnTable(getSrcNormTable());
			panel.setFixedColumns(5);
			pollSourcePanel.add(panel, BorderLayout.CENTER);
		}
		return pollSourcePanel;
	}

	/**
	 * The model reads getSourceList() on every call. A selection change triggers
	 * sourceTableSelected.
	 */
	protected JTable getSourceTable() {
		if (sourceTable == null) {
			sourceTable = new JSortedTable(new SourceTableModel());
			sourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					sourceTableSelected();
				}
			});

		}
		return sourceTable;
	}

	protected JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(new PollTableModel()) {
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					// Selection is recomputed as the lead cell or any selected cell, and the model
					// picks the background. Pollutants flagged isNorm() are therefore tinted on
					// unselected rows.
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
					result.setBackground(((PollTableModel) getModel()).getBColor(row, column, isSelected,
							getBackground(), getSelectionBackground()));
					return result;
				}
			};

			pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					pollTableSelected();
				}
			});
		}
		return pollTable;
	}

	protected JTable getPollNormTable() {
		if (pollNormTable == null) {
			// Created without a model. setTableHeader installs the model and the grouped year
			// header before the selection listener is attached.
			pollNormTable = new JSortedTable() {
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
					result.setBackground(((PollNormTableModel) getModel()).getBColor(row, column, isSelected,
							getBackground(), getSelectionBackground()));
					return result;
				}
			};
			pollNormTable.setColumnSelectionAllowed(true);
			pollNormTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// In edit mode the delete action is also registered with the table itself.
			if (isEditable())
				((JSortedTable) pollNormTable).addAction(getDeletePollAction());

			setTableHeader();
			pollNormTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					pollNormTableSelected();
				}
			});
		}
		return pollNormTable;
	}

	/**
	 * Installs a fresh model and a grouped header for the current period, giving each year index a
	 * ColumnGroup over its g/s and t/year pair. For a period 2020 to 2027, countY is 8 and the
	 * model has 5 + 16 = 21 columns. The groups cover columns 5–6, 7–8 and so on up to 19–20. Does
	 * nothing until pollNormTable exists.
	 */
	protected void setTableHeader() {
		if (pollNormTable == null)
			return;

		pollNormTable.setModel(createPollNormTableModel());
		TableColumnModel cm = pollNormTable.getColumnModel();
		int[] columnWidths = new int[cm.getColumnCount()];
		for (int i = 0; i < columnWidths.length; i++)
			columnWidths[i] = 80;
		// Value columns default to 80; code and class are narrower and the name is wider.
		columnWidths[COLUMN_CODE] = 60;
		columnWidths[COLUMN_NAME] = 180;
		columnWidths[COLUMN_KOP] = 40;
		((JSortedTable) pollNormTable).setPreferredColumnWidths(columnWidths);
		GroupableTableHeader header = new GroupableTableHeader(cm);
		int c = COLUMN_V;
		int countY = getEndYear() - getStartYear() + 1;
		for (int y = 0; y < countY; y++) {
			ColumnGroup group = new ColumnGroup(getYearCaption(y));
			group.add(cm.getColumn(c++));
			group.add(cm.getColumn(c++));
			header.addColumnGroup(group);
		}

		pollNormTable.setTableHeader(header);
		cm.setColumnMargin(0);
	}

	protected TableModel createPollNormTableModel() {
		return new PollNormTableModel();
	}

	/**
	 * Year of startDate, or 0 when there is none. getEndYear falls back to this value when endDate
	 * is null.
	 */
	public int getStartYear() {
		if (startDate != null) {
			Calendar c = Calendar.getInstance();
			if (startDate != null)
				c.setTime(startDate);
			return c.get(Calendar.YEAR);
		} else
			return 0;
	}

	public int getEndYear() {
		if (endDate != null) {
			Calendar c = Calendar.getInstance();
			if (endDate != null)
				c.setTime(endDate);
			return c.get(Calendar.YEAR);
		} else
			return getStartYear();
	}

	/**
	 * Calendar year of year index i, or 0 when there is no start date or the index passes the end
	 * year. For 2020 to 2022, getYear(2) is 2022 and getYear(3) is 0.
	 */
	public int getYear(int i) {
		int y = getStartYear();
		if (y > 0) {
			int y2 = getEndYear();
			if (y + i <= y2)
				return y + i;
			else
				return 0;
		} else
			return 0;
	}

	/**
	 * Builds a two-line HTML caption for the column group of year index i, or returns null for an
	 * index outside the period. A one-year period that does not cover its whole year shows both
	 * dates. A first year starting after 1 January shows the year and the start date. A last year
	 * ending before 31 December shows the year and the end date, and any other year shows the year
	 * alone. For 01.07.2020 to 31.12.2027, index 0 shows 2020 with 01.07.20 and index 7 shows 2027
	 * alone.
	 */
	public String getYearCaption(int i) {
		int y = getYear(i);
		if (y > 0) {
			int startYear = getStartYear();
			int endYear = getEndYear();
			Calendar cb = Calendar.getInstance();
			if (startDate != null)
				cb.setTime(startDate);
			Calendar ce = Calendar.getInstance();
			if (endDate != null)
				ce.setTime(endDate);
			if (y == startYear && y == endYear
					&& (cb.get(Calendar.DAY_OF_YEAR) != 1 || ce.get(Calendar.DAY_OF_YEAR) != ce
							.getActualMaximum(Calendar.DAY_OF_YEAR)))
				return String.format("<html><center>с %1$td.%1$tm.%1$ty" + "г.<br>по %2$td.%2$tm.%2$ty" + "г.</center></html>", startDate, endDate);
			else if (y == startYear && cb.get(Calendar.DAY_OF_YEAR) != 1)
				return String.format("<html><center>%1$d" + "г.<br>с %2$td.%2$tm.%2$ty" + "г.</center></html>", y, startDate);
			else if (y == endYear && ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR))
				return String.format("<html><center>%1$d" + "г.<br>по %2$td.%2$tm.%2$ty" + "г.</center></html>", y, endDate);
			else
				return "<html><center>" + y + " г.</center><br></html>";
		} else
			return null;
	}

	/**
	 * Same column layout and header grouping as the pollutant-rows table. Here the model is passed
	 * to the constructor, and the third column keeps the default width.
	 */
	protected JTable getSrcNormTable() {
		if (srcNormTable == null) {
			srcNormTable = new JSortedTable(createSrcNormTableModel());
			srcNormTable.setColumnSelectionAllowed(true);
			srcNormTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			int[] columnWidths = new int[srcNormTable.getColumnCount()];
			for (int i = 0; i < columnWidths.length; i++)
				columnWidths[i] = 80;
			columnWidths[COLUMN_CODE] = 60;
			columnWidths[COLUMN_NAME] = 180;
			((JSortedTable) srcNormTable).setPreferredColumnWidths(columnWidths);
			TableColumnModel cm = srcNormTable.getColumnModel();
			GroupableTableHeader header = new GroupableTableHeader(cm);
			int c = COLUMN_V;
			int countY = getEndYear() - getStartYear() + 1;
			for (int y = 0; y < countY; y++) {
				ColumnGroup group = new ColumnGroup(getYearCaption(y));
				group.add(cm.getColumn(c++));
				group.add(cm.getColumn(c++));
				header.addColumnGroup(group);
			}

			srcNormTable.setTableHeader(header);

			cm.setColumnMargin(0);
			srcNormTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					srcNormTableSelected();
				}
			});
		}

		return srcNormTable;
	}

	protected TableModel createSrcNormTableModel() {
		return new SrcNormTableModel();
	}

	/**
	 * Linear scans by source number. The first match wins, and null means the number is not in
	 * sourceList.
	 */
	protected EmissionSource findSource(int srcNumber) {
		for (EmissionSource source : getSourceList())
			if (source.getNumber() == srcNumber)
				return source;
		return null;
	}

	protected EmissionSource findSource(NormSP poll) {
		for (EmissionSource source : getSourceList())
			if (source.getNumber() == poll.getSourceNumber())
				return source;
		return null;
	}

	/**
	 * Searches pollList only, so a pollutant without a key in pollMap is not found.
	 */
	protected Pollutant findPollutant(int pollCode) {
		for (Pollutant p : getPollList())
			if (p.getCode() == pollCode)
				return p;
		return null;
	}

	/**
	 * This method initializes kfAction
	 * 
	 * @return javax.swing.Action
	 */
	public Action getKfAction() {
		if (kfAction == null) {
			kfAction = new InventoryBaseAction("kf_norm") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showKf();
				}
			};
		}
		return kfAction;
	}

	/**
	 * Opens FactorEmissDlg on the nearest Dialog or Frame ancestor with the nature user code,
	 * pdvYear and edit mode. Once setVisible returns, pdvYear is recomputed from startDate, using
	 * the current year when startDate is null. setParams reloads everything only when that year
	 * changed.
	 */
	public void showKf() {
		if (nuCode == null) {
			JOptionPane.showMessageDialog(this, "Не выбрано предприятие");
			return;
		}
		Window w = SwingUtilities.getWindowAncestor(this);
		FactorEmissDlg dlg; 
		if (w instanceof Dialog)
			dlg = new FactorEmissDlg((Dialog) w, getTaskView().getTaskShell(), getController(), nuCode, pdvYear, editable);
		else
			dlg = new FactorEmissDlg((Frame) w, getTaskView().getTaskShell(), getController(), nuCode, pdvYear, editable);
		dlg.setVisible(true);
		int oldYear = pdvYear;
		Calendar calendar = Calendar.getInstance();
		if (startDate!=null)
			calendar.setTime(startDate);
		pdvYear = calendar.get(Calendar.YEAR);
		if (oldYear != pdvYear)
			setParams(regionCode, nuCode, startDate, endDate);
	}

	/**
	 * This method initializes formAction
	 * 
	 * @return javax.swing.Action
	 */
	public Action getFormAction() {
		if (formAction == null) {
			formAction = new InventoryBaseAction("form_norm") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					formNorm();
				}
			};
		}
		return formAction;
	}
	
	protected void waitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	protected void defaultCursor() {
		setCursor(Cursor.getDefaultCursor());
	}
	

	/**
	 * Regenerates every entry for the full term starting on 1 January of pdvYear. Year 0 comes
	 * from the current inventories of each registration key, and years 1 to getMaxPDVYear - 1 come
	 * from perspective inventories. The summary entry at index getMaxPDVYear copies the last year.
	 * Any exception is shown, and the default cursor returns in finally.
	 */
	public void formNorm() {
		if (nuCode == null) {
			JOptionPane.showMessageDialog(this, "Не выбрано предприятие");
			return;
		}
		if (pdvYear == 0) {
			JOptionPane.showMessageDialog(this, "Не установлен год разработки проекта нормативов ПДВ");
			return;
		}

		if (getNormList().size() > 0) {
			if (JOptionPane.showConfirmDialog(this,
					"<html><b>Внимание!!!</b> Существующие нормативы будут заменены на новые!<br>"
							+ "Сформировать новые нормативы?</html>") != JOptionPane.YES_OPTION)
				return;
		}

		// For pdvYear 2017 the term runs from 01.01.2017 to 31.12.2023, because
		// getMaxPDVYear(2017) is 6.
		Calendar c = Calendar.getInstance();
		c.set(pdvYear, Calendar.JANUARY, 1);
		startDate = c.getTime();
		c.set(pdvYear + getMaxPDVYear(pdvYear), Calendar.DECEMBER, 31);
		endDate = c.getTime();

		waitCursor();
		try {
			List<NormSP> newNormList = new ArrayList<NormSP>();

			// Registration keys of this nature user and region; each key contributes its own
			// inventory to the sums.
			List<InventoryKey> keyList = getController().getDistinctRegList(0, nuCode, new String[]{regionCode}, true);
			List<NotNormPoll> notNormList = getController().getNotNormPollutants(nuCode, regionCode);
			// Pollutants listed as not normed. A PollutantES found in this set gets no entry.
			Set<IPollutant> notNormPolls = new HashSet<>();
			for (NotNormPoll poll : notNormList) {
				notNormPolls.add(poll);
			}
			
			for (InventoryKey invKey : keyList) {
				Inventory inv = getController().getInventory(0,-1,invKey.getNuCode(), invKey.getRegion());
				for (EmissionSource es : inv.getSources()) {
					if (es.getPollutants() == null)
						es.setPollutants(getController().getPollutantESList(0,-1,nuCode, es.getNumber()));
					for (PollutantES p : es.getPollutants()) {
						if (!notNormPolls.contains(p)) {
							NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), 0);
							// indexOf relies on NormSP equality to find the entry for the same
							// source, code and year built from an earlier key. g/s keeps the
							// larger value, and t/year adds up across keys.
							int ind = newNormList.indexOf(nsp);
							if (ind >= 0)
								nsp = newNormList.get(ind);
							else
								newNormList.add(nsp);
							nsp.setEmissionS(Math.max(nsp.getEmissionS(), p.getEmissionS()));
							nsp.setEmissionY(nsp.getEmissionY() + p.getEmissionY());
						}
					}
				}
			}

			// Later years come from perspective inventories for pdvYear + y. The loop stops before
			// getMaxPDVYear, whose index is filled by the copy below.
			for (int y = 1; y < getMaxPDVYear(pdvYear); y++) {
				for (InventoryKey invKey : keyList) {
					Inventory inv = getController().getInventoryPerspective(pdvYear + y, -1, nuCode, invKey.getRegion());
					for (EmissionSource es : inv.getSources()) {
						for (PollutantES p : es.getPollutants()) {
							if (!notNormPolls.contains(p)) {
								NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), y);
								int ind = newNormList.indexOf(nsp);
								if (ind >= 0)
									nsp = newNormList.get(ind);
								else
									newNormList.add(nsp);
								nsp.setEmissionS(Math.max(nsp.getEmissionS(), p.getEmissionS()));
								nsp.setEmissionY(nsp.getEmissionY() + p.getEmissionY());
							}
						}
					}
				}
			}

			List<FactorEmissSource> factorList = getController().getFactorEmissSourceList(nuCode);
			// Each entry other than year 0 is multiplied by every factor of its source whose year
			// is not after the entry's calendar year, skipping factors equal to 1. Factors
			// therefore compound. With pdvYear 2018 and factors 0.9 from 2019 and 0.8 from 2021,
			// an entry at index 3 (2021) gets its t/year times 0.72.
			for (NormSP nsp : newNormList) {
				if (nsp.getYear() > 0) {
					int y = pdvYear + nsp.getYear();
					for (FactorEmissSource f : factorList)
						if (f.getYear() <= y && f.getSourceNumber() == nsp.getSourceNumber() && f.getFactor() != 1)
							nsp.setEmissionY(nsp.getEmissionY() * f.getFactor());
				}
			}

			List<NormSP> newNormList6 = new ArrayList<NormSP>();
			for (NormSP nsp : newNormList) {
				// Entries of the last year index are copied as summary entries at index
				// getMaxPDVYear. The copy runs after the factors, so the summary carries the
				// scaled values.
				if (nsp.getYear() == getMaxPDVYear(pdvYear) - 1) {
					NormSP nsp6 = new NormSP(nsp.getSourceNumber(), nsp.getCode(), nsp.getName(), getMaxPDVYear(pdvYear));
					nsp6.setEmissionS(nsp.getEmissionS());
					nsp6.setEmissionY(nsp.getEmissionY());
					newNormList6.add(nsp6);
				}
			}
			newNormList.addAll(newNormList6);

			Inventory inv = getController().getInventory(0, -1, nuCode, regionCode, false);
			setSourceList(inv.getSources());
			setNormList(newNormList);
			setDirty(true);

			// Clearing the cached selections makes the selection handlers fetch the new rows
			// instead of treating the selection as unchanged.
			normBySourceList = null;
			normByPollList = null;
			srcNormList = null;
			pollNormList = null;
			
			pollTable.clearSelection();
			sourceTable.clearSelection();
			loadNormList(getNormList());
		
			resetTable(sourceTable);
			resetTable(pollTable);
			resetTable(getSrcNormTable());
			resetTable(getPollNormTable());
			
			setDirty(true);
			JOptionPane.showMessageDialog(this, "Формирование закончено.");
		} catch (Exception e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Same as the three-argument form with invYear 0.
	 */
	public void formNorm(Date bdate, Date edate) throws UserException {
		formNorm(bdate, edate,0);
	}	

	/**
	 * Generates norms for an explicit period. The user must confirm before existing norms are
	 * replaced. The pdvYear field is set to the start year of the period.
	 */
	public void formNorm(Date bdate, Date edate, int invYear) throws UserException {
		if (nuCode == null) {
			throw new UserException("Не выбрано предприятие");
		}
		if (bdate == null || edate == null) {
			throw new UserException("Не установлен период для формирования");
		}

		if (getNormList() != null && getNormList().size() > 0) {
			if (JOptionPane.showConfirmDialog(this,
					"<html><b>Внимание!!!</b> Существующие нормативы будут заменены на новые!<br>"
							+ "Сформировать новые нормативы?</html>") != JOptionPane.YES_OPTION)
				return;
		}

		startDate = bdate;
		endDate = edate;

		Calendar cs = Calendar.getInstance();
		if (startDate != null)
			cs.setTime(startDate);
		pdvYear = cs.get(Calendar.YEAR);

		Calendar ce = Calendar.getInstance();
		if (endDate != null)
			ce.setTime(endDate);
		int endYear = ce.get(Calendar.YEAR);

		// Counts the calendar years the period touches. If that count equals getMaxPDVYear, the
		// start moved forward by countYear - 1 years is compared with the end, and reaching or
		// passing it adds one. For 01.03.2020 to 30.06.2027, countYear is 8 and the shifted start
		// 01.03.2027 lies before the end. So it becomes 9, which the check below rejects. An end
		// on 28.02.2027 keeps 8 and is accepted.
		int countYear = endYear - pdvYear + 1;

		if (countYear == getMaxPDVYear(pdvYear)) {
			cs.add(Calendar.YEAR, countYear - 1);
			if (ce.after(cs) || ce.equals(cs))
				countYear++;
		}

		if (countYear > getMaxPDVYear(pdvYear)) {
			throw new UserException("Срок действия не должен превышать " + (getMaxPDVYear(pdvYear)-1) + " лет");
		}
		// Both lists are replaced with empty ones before generation, and addPolls adds the sources
		// it uses to the new source list. If addPolls throws, the error is shown and the norm list
		// stays empty.
		setNormList(new ArrayList<NormSP>());
		setSourceList(new ArrayList<EmissionSource>());
		try {
			setNormList(addPolls(regionCode, countYear, false, invYear));
			// addPolls adds sources in hash map order, so they are sorted by number for the source
			// table.
			Collections.sort(getSourceList(), new Comparator<EmissionSource>() {
				@Override
				public int compare(EmissionSource o1, EmissionSource o2) {
					int result = 0;
					if (o1.getNumber() > o2.getNumber())
						result = 1;
					else if (o1.getNumber() < o2.getNumber())
						result = -1;
					return result;
				}
			});

			normBySourceList = null;
			normByPollList = null;
			srcNormList = null;
			pollNormList = null;

			loadNormList(getNormList());
			// Rebuilding the tabbed pane here gives the tables the column count of the new period
			// before they are reset.
			initSourcePanel();
			resetTable(sourceTable);
			resetTable(pollTable);
			resetTable(getSrcNormTable());
			resetTable(getPollNormTable());
			setDirty(true);
			JOptionPane.showMessageDialog(this, "Формирование закончено.");
		} catch (Exception e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}
	
	/**
	 * Selecting cell 0,0 after clearing fires the table's selection listener, which refreshes
	 * whatever depends on the selected row.
	 */
	protected void resetTable(JTable table) {
		table.clearSelection();
		table.revalidate();
		table.repaint();
		table.changeSelection(0, 0, false, false);
	}
	
	/**
	 * Variant that reselects a given row. fullDataUpdate uses it to restore the rows it
	 * remembered.
	 */
	protected void resetTable(JTable table, int row) {
		table.clearSelection();
		table.revalidate();
		table.repaint();
		table.changeSelection(row, row, false, false);		
	}	
	
	protected void updateTable(JTable table) {
		int row = table.getSelectedRow();
		table.clearSelection();
		table.revalidate();
		table.repaint();
		table.changeSelection(row, row, false, false);
	}	

	private List<NormSP> addPolls(String regionCode, int countYear, boolean union) throws DaoException {
		return addPolls(regionCode, countYear, union, 0);
	}	
	
	/**
	 * Builds a new entry list from the inventories of every registration key, then adds to
	 * sourceList each source that ended up with entries. invPeriod is 0 when an inventory year is
	 * given and -1 otherwise, and is passed to the pollutant list queries. Year 0 and its summary
	 * entry come from the base inventories, and years 1 to countYear - 1 from year lists or
	 * perspective inventories. Source factors are applied last. Entries are created only while
	 * invYear is 0.
	 */
	protected List<NormSP> addPolls(String regionCode, int countYear, boolean union, int invYear) throws DaoException {
		waitCursor();
		
		int invPeriod = invYear!=0 ? 0 : -1;
    
		List<NormSP> newNormList = new ArrayList<NormSP>();

		List<InventoryKey> keyList = getController().getDistinctRegList(invYear, nuCode, new String[] { regionCode }, true);
		
		// Base inventories are kept per key so the later years reuse them instead of fetching them
		// again.
		Map<InventoryKey, Inventory> invMap = new HashMap<>();
		
		List<NotNormPoll> notNormList = getController().getNotNorm2Pollutants(nuCode, regionCode);
		
		Set<IPollutant> notNormPolls = new HashSet<>();
		for (NotNormPoll poll : notNormList) {
			notNormPolls.add(poll);
		}

		// The first source object seen for each number is the one later added to sourceList.
		Map<Integer, EmissionSource> sourcesMap = new HashMap<>();
		for (InventoryKey invKey : keyList) {
			InventoryDetails inv = (InventoryDetails) getController().getInventory(0,-1, invKey.getNuCode(), invKey.getRegion());
			invMap.put(invKey, inv);
			for (EmissionSource es : inv.getSources()) {
				if (!sourcesMap.containsKey(es.getNumber()))
					sourcesMap.put(es.getNumber(), es);
				List<PollutantES> pollList;
				List<PollutantES> pollLastList;
				// With per-year source data, the year lists are loaded once per source. Index 0 is
				// the base list, and each later index takes the list from getYearPollutant or
				// repeats the previous index when none is returned. For projectLength 4 with a
				// list only for i = 1, indices 1, 2 and 3 hold the base list, that list, and that
				// list again.
				if (inv.isYearsSourceData()) {
					if (!es.isPollutantsYearsLoad()) {
						if (es.getPollutants() == null)
							es.setPollutants(getController().getPollutantESList(invYear,invPeriod, nuCode, es.getNumber()));
						es.setYearPollutants(0, es.getPollutants());
						List<PollutantES> lastList=es.getPollutants();
						for (int i = 0; i < inv.getProjectLength()-1; i++) {
							List<PollutantES> list = getController().getYearPollutant(i, nuCode, es.getNumber());
							if (list!=null)
								lastList=list;
							es.setYearPollutants(i + 1, lastList);
						}
					}
					pollList = inv.getYearPollutants(es, 0);
					// The list for the last year index of the term supplies the summary values.
					// Without per-year data the base list serves for both.
					pollLastList = inv.getYearPollutants(es, getMaxPDVYear(getStartYear()) - 1);
				} else {
					pollList = es.getPollutants();
					pollLastList = es.getPollutants();
				}
				if (pollList != null)
					for (PollutantES p : pollList) {
						if (invYear==0 && !notNormPolls.contains(p)) {
							NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), 0);
							nsp.setDangerClass(p.getDangerClass());
							int ind = newNormList.indexOf(nsp);
							// A new year-0 entry gets its summary entry at once, valued from the
							// same code in the last-year list. If that list lacks the code, the
							// base pollutant supplies the values. Later keys only add to the
							// existing year-0 entry.
							if (ind < 0) {
								newNormList.add(nsp);
								NormSP nsp6 = new NormSP(nsp.getSourceNumber(), nsp.getCode(), nsp.getName(), getMaxPDVYear(getStartYear()));
								PollutantES pLast=p;
								for (PollutantES item : pollLastList) {
									if (item.getCode() == p.getCode()) {
										pLast = item;
										break;
									} 	
								}
								nsp6.setEmissionS(pLast.getEmissionS());
								nsp6.setEmissionY(pLast.getEmissionY());
								newNormList.add(nsp6);
							}
							else
								nsp = newNormList.get(ind);
							// setEmissionY stores the summed t/year prorated to the part of the
							// calendar year inside the period, and keeps the larger g/s.
							setEmissionY(nsp, nsp.getEmissionY() + p.getEmissionY(), Math.max(nsp.getEmissionS(), p.getEmissionS()));
						}
					}
			}
		}

		for (int y = 1; y < countYear; y++) {
			for (InventoryKey invKey : keyList) {
				Inventory inv = invMap.get(invKey);
				// Without per-year data, a perspective inventory for pdvYear + y is computed from
				// a clone of the base inventory. The inventory in invMap is left as it was for the
				// next year.
				if (!inv.isYearsSourceData()) {
					Inventory cInv = ((InventoryDetails)inv).clone();
					inv = getController().getInventoryPerspective(pdvYear + y, -1, nuCode, invKey.getRegion(), cInv);
				}
				for (EmissionSource es : inv.getSources()) {
					if (!sourcesMap.containsKey(es.getNumber()))
						sourcesMap.put(es.getNumber(), es);
					List<PollutantES> pollList = es.getPollutants();
					if (inv.isYearsSourceData())
						pollList = inv.getYearPollutants(es, y);
					for (PollutantES p : pollList) {
						if (invYear==0 && !notNormPolls.contains(p)) {
							NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), y);
							nsp.setDangerClass(p.getDangerClass());
							int ind = newNormList.indexOf(nsp);
							if (ind >= 0)
								nsp = newNormList.get(ind);
							else
								newNormList.add(nsp);
							setEmissionY(nsp, nsp.getEmissionY() + p.getEmissionY(), Math.max(nsp.getEmissionS(), p.getEmissionS()));
						}
					}
				}
			}
		}

		List<FactorEmissSource> factorList = getController().getFactorEmissSourceList(nuCode);
		for (NormSP nsp : newNormList) {
			if (nsp.getYear() > 0) {
				int y = pdvYear + nsp.getYear();
				for (FactorEmissSource f : factorList)
					if (f.getYear() <= y && f.getSourceNumber() == nsp.getSourceNumber() && f.getFactor() != 1)
						nsp.setEmissionY(nsp.getEmissionY() * f.getFactor());
			}
		}

		// Adds each source that has at least one new entry, once. The labelled continue moves on
		// to the next source after the first match.
		sourceLoop: for (EmissionSource source: sourcesMap.values()) {
			for (NormSP norm: newNormList) {
				if (norm.getSourceNumber() == source.getNumber()) {
					if (!getSourceList().contains(source))
						getSourceList().add(source);
					continue sourceLoop;
				}
			}
		}

		return newNormList; 
	}

	/**
	 * Variant of period generation with its own term check: one year is added when the end date's
	 * day of year is not before the start's. For 01.03.2017 to 01.04.2022 that gives 6 + 1 = 7,
	 * which exceeds getMaxPDVYear(2017) and is rejected. Its summary entries take the values of
	 * the first pollutant seen. It reloads the source list from the inventory and rebuilds the
	 * tabbed pane after reindexing.
	 */
	public void old_formNorm(Date bdate, Date edate) throws UserException {
		if (nuCode == null) {
			throw new UserException("Не выбрано предприятие");
		}
		if (bdate == null || edate == null) {
			throw new UserException("Не установлен период для формирования");
		}

		if (getNormList() != null && getNormList().size() > 0) {
			if (JOptionPane.showConfirmDialog(this,
					"<html><b>Внимание!!!</b> Существующие нормативы будут заменены на новые!<br>"
							+ "Сформировать новые нормативы?</html>") != JOptionPane.YES_OPTION)
				return;
		}

		startDate = bdate;
		endDate = edate;

		Calendar cs = Calendar.getInstance();
		if (startDate != null)
			cs.setTime(startDate);
		pdvYear = cs.get(Calendar.YEAR);

		Calendar ce = Calendar.getInstance();
		if (endDate != null)
			ce.setTime(endDate);
		int endYear = ce.get(Calendar.YEAR);

		int countYear = endYear - pdvYear + 1;

		if (countYear == getMaxPDVYear(pdvYear) && ce.get(Calendar.DAY_OF_YEAR) >= cs.get(Calendar.DAY_OF_YEAR))
			countYear++;

		if (countYear > getMaxPDVYear(pdvYear)) {
			throw new UserException("Срок действия не должен превышать " + (getMaxPDVYear(pdvYear)-1) + " лет");
		}

		try {
			waitCursor();
			
			List<NormSP> newNormList = new ArrayList<NormSP>();

			List<InventoryKey> keyList = getController().getDistinctRegList(0, nuCode, new String[]{regionCode}, true);

			List<NotNormPoll> notNormList = getController().getNotNorm2Pollutants(nuCode, regionCode);
			Set<IPollutant> notNormPolls = new HashSet<>();
			for (NotNormPoll poll : notNormList) {
				notNormPolls.add(poll);
			}
			
			for (InventoryKey invKey : keyList) {
				Inventory inv = getController().getInventory(0,-1, invKey.getNuCode(), invKey.getRegion());
				for (EmissionSource es : inv.getSources()) {
					if (es.getPollutants() == null)
						es.setPollutants(getController().getPollutantESList(0, -1, nuCode, es.getNumber()));
					for (PollutantES p : es.getPollutants()) {
						if (!notNormPolls.contains(p)) {
							NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), 0);
							nsp.setDangerClass(p.getDangerClass());
							int ind = newNormList.indexOf(nsp);
							if (ind >= 0)
								nsp = newNormList.get(ind);
							else {
								newNormList.add(nsp);
								NormSP nsp6 = new NormSP(nsp.getSourceNumber(), nsp, getMaxPDVYear(pdvYear));
								nsp6.setEmissionS(p.getEmissionS());
								nsp6.setEmissionY(p.getEmissionY());
								newNormList.add(nsp6);
							}
							setEmissionY(nsp, nsp.getEmissionY() + p.getEmissionY(), Math.max(nsp.getEmissionS(), p.getEmissionS()));
						}
					}
				}
			}

			for (int y = 1; y < countYear; y++) {
				for (InventoryKey invKey : keyList) {
					Inventory inv = getController().getInventoryPerspective(pdvYear + y, -1, nuCode, invKey.getRegion());
					for (EmissionSource es : inv.getSources()) {
						for (PollutantES p : es.getPollutants()) {
							if (!notNormPolls.contains(p)) {
								NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), y);
								int ind = newNormList.indexOf(nsp);
								if (ind >= 0)
									nsp = newNormList.get(ind);
								else
									newNormList.add(nsp);
								setEmissionY(nsp, nsp.getEmissionY() + p.getEmissionY(), Math.max(nsp.getEmissionS(), p.getEmissionS()));
							}
						}
					}
				}
			}

			List<FactorEmissSource> factorList = getController().getFactorEmissSourceList(nuCode);
			for (NormSP nsp : newNormList) {
				if (nsp.getYear() > 0) {
					int y = pdvYear + nsp.getYear();
					for (FactorEmissSource f : factorList)
						if (f.getYear() <= y && f.getSourceNumber() == nsp.getSourceNumber() && f.getFactor() != 1)
							nsp.setEmissionY(nsp.getEmissionY() * f.getFactor());
				}
			}

			Inventory inv = getController().getInventory(0, 0, nuCode, regionCode, false);
			sourceList = inv.getSources();
			setNormList(newNormList);

			normBySourceList = null;
			normByPollList = null;
			srcNormList = null;
			pollNormList = null;

			loadNormList(getNormList());
			udpateTabbedPane();

			resetTable(sourceTable);
			resetTable(pollTable);
			resetTable(getSrcNormTable());
			resetTable(getPollNormTable());
			setDirty(true);
			JOptionPane.showMessageDialog(this, "Формирование закончено.");
		} catch (Exception e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Prorates a yearly value to the days of the entry's calendar year (start year plus the
	 * entry's year index) that fall inside the period; fullEmissionY keeps the whole value. Take
	 * 01.07.2020 to 31.12.2027 with index 0: 2020 has 366 days, and the overlap runs from day 183
	 * to day 366, so dk is 184. A value of 10 t/year becomes 10 / 366 * 184, about 5.027. A year
	 * outside the period gets 0 for both values. Requires startDate and endDate to be set.
	 */
	protected void setEmissionY(NormSP nsp, double emissionY, double emissionS) {
		int year = getStartYear() + nsp.getYear();
		Calendar c = Calendar.getInstance();
		c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
		int dy = c.getActualMaximum(Calendar.DAY_OF_YEAR);
		Date d1 = c.getTime();
		c.set(year, Calendar.DECEMBER, 31, 0, 0, 0);
		Date d2 = c.getTime();
		int dk = 0;
		if (startDate.before(d2) && endDate.after(d1)) {
			if (startDate.after(d1))
				d1 = startDate;
			if (endDate.before(d2))
				d2 = endDate;
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			if (d1!=null)
				c1.setTime(d1);
			if (d2!=null)
				c2.setTime(d2);
			dk = c2.get(Calendar.DAY_OF_YEAR)-c1.get(Calendar.DAY_OF_YEAR)+1;
			nsp.setEmissionY(Utilities.round(emissionY / (double) dy * dk, PollutantAir.EMISSIONY_DECIMAL));
			nsp.setFullEmissionY(Utilities.round(emissionY, PollutantAir.EMISSIONY_DECIMAL));
			nsp.setEmissionS(emissionS);
		} else {	    
			nsp.setEmissionY(0.0);
			nsp.setEmissionS(0.0);
		}
	}
	
	/**
	 * Fills the report variables and datasets. year1 to yearN hold pdvYear onward, for N =
	 * getMaxPDVYear(pdvYear). "polls" holds one row per pollutant and source, and "spolls" one
	 * summed row per pollutant code in ascending order. tpolls and gpolls hold the totals of
	 * pollutants flagged hard and not hard.
	 */
	public void prepareReport(Map<Object, Object> vars, Collection<ReportDataSet> dataSetList) {
		for (int i = 0; i < getMaxPDVYear(pdvYear); i++) {
			vars.put("year" + (i + 1), pdvYear + i);
		}

		List<PrintItem> printValues = createPrintValues();
		dataSetList.add(new IterableDataSet("polls", printValues));
		Map<Integer, PrintItem> sumValues = new TreeMap<>();
		PrintItem titem =  new PrintItem();
		PrintItem gitem =  new PrintItem();
		for (PrintItem item : printValues) {
			// The first row of each code goes in as a clone, and later rows of that code are added
			// into it with PrintItem.add.
			PrintItem it = sumValues.get(item.code);
			if (it == null)
				sumValues.put(item.code, item.clone());
			else
				it.add(item);
			if (item.hard)
				titem.add(item);
			else
				gitem.add(item);
		}
		dataSetList.add(new IterableDataSet("spolls", sumValues.values()));
		vars.put("tpolls", titem);
		vars.put("gpolls", gitem);
		
		TableTitleValue.registerValue();
		vars.put("_tableHeader", new TableTitle());
	}
	
	/**
	 * Loads the norm_sp.jdbr template from the classpath and shows it with the prepareReport
	 * datasets plus the nature user record. The report is shown modal when the panel sits inside a
	 * dialog. A failed nature user lookup is shown, and the report still opens without that
	 * dataset.
	 */
	public void printReport(Map<Object, Object> vars) {
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			prepareReport(vars, dataSetList);

			URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/norm_sp.jdbr");

			try {
				NatureUser nu = controller.getNatureUserController().findNatureUser(nuCode);
				dataSetList.add(new ObjectDataSet("natureuser", nu));
			} catch (ServiceLocatorException e) {
				showError(e);
			}
			Window w = SwingUtilities.getWindowAncestor(this);

			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (LoadReportException e) {
			showError(e);
		}
	}

	/**
	 * Adds the values of item into it element by element, passing each sum through Utilities.round
	 * with EMISSIONY_DECIMAL.
	 */
	@SuppressWarnings("unused")
	private void addValues(PrintItem item, PrintItem it) {
		for (int i = 0; i < item.value.length; i++) {
			it.value[i] = Utilities.round(it.value[i] + item.value[i], PollutantAir.EMISSIONY_DECIMAL);
		}
	}

	/**
	 * Builds one print row per source entry of each pollutant in pollList, then sorts the rows by
	 * PrintItem's own ordering. value holds a g/s and t/year pair per year index. A missing year
	 * still advances the index by two, so year y stays at value[2y] and value[2y+1]. The summary
	 * entry at index getMaxPDVYear fills pdvs and pdvy, which are also copied to currents and
	 * currenty.
	 */
	public List<PrintItem> createPrintValues() {
		List<PrintItem> printValues = new ArrayList<PrintItem>();
		Inventory inv = null;
		for (Pollutant poll : getPollList()) {
			NormSPMap sourceMap = getPollMap().get(poll.getCode());
			List<NormSP> srcList = sourceMap.getSecondList();
			for (NormSP nsp : srcList) {
				PrintItem item = new PrintItem();
				printValues.add(item);
				item.code = poll.getCode();
				item.pollName = poll.getName();
				item.dangerClass = poll.getDangerClass();
				item.hard = poll.isHard(); 
				item.sourceNumber = nsp.getSourceNumber();
				EmissionSource es = findSource(nsp);
				if (es != null) {
					if (es.getWorkshop() != null)
						item.workshop = es.getWorkshop().getName();
					// The fabricating names follow the workshop name on a new line.
					String f = getFabricating(es);
					if (f.length() > 0) {
						if (item.workshop.length() > 0)
							item.workshop += "\n";
						item.workshop += f;
					}
				}
				int ind = 0;
				for (int y = 0; y < getMaxPDVYear(pdvYear); y++) {
					// Reassigning nsp here does not change the iteration over srcList.
					nsp = sourceMap.get(item.sourceNumber, y);
					if (nsp != null) {
						item.value[ind++] = Utilities.round(nsp.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL);
						item.value[ind++] = Utilities.round(nsp.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL);
						item.type[y] = "ПДВ";
					}
					else
						ind+=2;
				}
				
				nsp = sourceMap.get(item.sourceNumber, getMaxPDVYear(pdvYear));
				item.pdvs = nsp == null ? 0 : nsp.getEmissionS();
				item.pdvy = nsp == null ? 0 : nsp.getEmissionY();
				item.currents = item.pdvs; 
				item.currenty = item.pdvy; 
			}
		}

		Collections.sort(printValues);

		return printValues;
	}

	/**
	 * Routes by action command; p is the selected tab, 0 for sources and 1 for pollutants. On tab
	 * 0 the first toolbar acts on the source list and the second on the pollutant rows. On tab 1
	 * the first acts on the source rows and the second on the pollutant list.
	 */
	public void actionPerformed(ActionEvent e) {
		int p = tabbedPane.getSelectedIndex();

		if ("print".equals(e.getActionCommand())) {
			printReport(new HashMap<Object, Object>());
		} else if ("copy_to_years".equals(e.getActionCommand())) {
			// Copying is ignored while pdvYear is below 2000, which includes the 0 that stands
			// when no nature user is chosen.
			if (pdvYear<2000)
				return;
			
			JTable table = null;
			if (p == 0) {
				table = pollNormTable;
			} else {
				table = srcNormTable;
			}
			// Only a value column of an existing row qualifies. Column 9, for example, is year
			// index 2, and the prompt names the year pdvYear + 2.
			int column = table.getSelectedColumn();
			int row = table.getSelectedRow();

			if (column >= 5 && row >= 0 && row < table.getRowCount()) {
				NormSP poll = ((AbstractSortedModel<NormSP>) table.getModel()).getList().get(row);
				if (poll != null) {
					// two columns (g/s, t/year) per year after the fixed columns
					int y = (column - 5) / 2;
					int option = JOptionPane.showConfirmDialog(this, 
							"Скопировать выбросы за " + (y + pdvYear) + " год в следующие года?");
						// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so the Yes
						// button confirms.
						if (option == JOptionPane.OK_OPTION) {
							copyToNextYears(poll, y);
					}
				}
			}
		} else if ("del_poll".equals(e.getActionCommand())) {
			delPollutant();
		} else if ("add_poll".equals(e.getActionCommand())) {
			try {
				addPollutant();
			} catch (WeldalinException ex) {
				showError(ex);
			}
		} else if ("del_first".equals(e.getActionCommand())) {
			if (p == 0)
				delSource(1);
			else
				delSource(2);
		} else if ("add_first".equals(e.getActionCommand())) {
			if (p == 0)
				addSource(1);
			else
				addSource(2);
		} else if ("del_second".equals(e.getActionCommand())) {
			if (p == 0)
				delPollutant(2);
			else
				delPollutant(1);
		} else if ("add_second".equals(e.getActionCommand())) {
			if (p == 0)
				addPollutant(2);
			else
				addPollutant(1);
		}
	}

	/**
	 * Level 1 removes the selected pollutant from the pollutant list and every entry with its code
	 * from norm1List, for all sources and years. Level 2 removes every year of the selected
	 * pollutant row for the selected source. fullDataUpdate then rebuilds the maps from norm1List.
	 */
	private void delPollutant(int level) {
		if (level == 1) {
			int row = getPollTable().getSelectedRow();
			if (row >= 0 && row < getPollTable().getRowCount()) {
				Pollutant poll = ((AbstractSortedModel<Pollutant>) getPollTable().getModel()).getList().get(row);
				if (JOptionPane.showConfirmDialog(this, "Удалить загрязняющее вещество " + poll.getName()
						+ " из всех источников?") == JOptionPane.OK_OPTION) {
					((AbstractSortedModel<Pollutant>) getPollTable().getModel()).getList().remove(row);
					Iterator<NormSP> it = getNormList().iterator();
					while (it.hasNext()) {
						NormSP nsp = it.next();
						if (nsp.getCode() == poll.getCode())
							it.remove();
					}
				}
			}
		} else {
			int row = getPollNormTable().getSelectedRow();
			if (row >= 0 && row < getPollNormTable().getRowCount()) {
				NormSP poll = ((AbstractSortedModel<NormSP>) getPollNormTable().getModel()).getList().get(row);
				if (JOptionPane.showConfirmDialog(this, "Удалить загрязняющее вещество " + poll.getName()) == JOptionPane.OK_OPTION) {
					removePoll(getNormList(), poll);
				}
			}
		}

		fullDataUpdate();
	}

	/**
	 * Level 1 removes the selected source from the source list and all its entries from norm1List.
	 * Level 2 removes every year of the selected source row for the selected pollutant. The maps
	 * are rebuilt afterwards.
	 */
	private void delSource(int level) {
		if (level == 1) {
			int row = getSourceTable().getSelectedRow();
			if (row >= 0 && row < getSourceTable().getRowCount()) {
				EmissionSource source = ((AbstractSortedModel<EmissionSource>) getSourceTable().getModel()).getList().get(
						row);
				if (JOptionPane.showConfirmDialog(this, "Удалить данные по источнику " + source.getNumber() + " "
						+ source.getName() + "?") == JOptionPane.OK_OPTION) {
					((AbstractSortedModel<EmissionSource>) getSourceTable().getModel()).getList().remove(row);
					Iterator<NormSP> it = getNormList().iterator();
					while (it.hasNext()) {
						NormSP nsp = it.next();
						if (nsp.getSourceNumber() == source.getNumber())
							it.remove();
					}
				}
			}
		} else {
			int row = getSrcNormTable().getSelectedRow();
			if (row >= 0 && row < getSrcNormTable().getRowCount()) {
				NormSP poll = ((AbstractSortedModel<NormSP>) getSrcNormTable().getModel()).getList().get(row);
				if (JOptionPane.showConfirmDialog(this, "Удалить данные по источнику " + poll.getSourceNumber() + "?") == JOptionPane.OK_OPTION) {
					removePoll(getNormList(), poll);
				}
			}
		}
		fullDataUpdate();
	}
	
	/**
	 * Rebuilds the maps from norm1List after a structural change and restores the selections. The
	 * cached views are cleared first, so each selection handler treats its row as new. The master
	 * tables are reset before the detail tables, so pollNormList and srcNormList are set before
	 * the detail rows are reselected. The panel is marked dirty.
	 */
	private void fullDataUpdate() {
		int sourceRow = sourceTable.getSelectedRow();
		int pollRow = pollTable.getSelectedRow();
		int srcNormRow = srcNormTable.getSelectedRow();
		int pollNormRow = pollNormTable.getSelectedRow();
		
		normBySourceList = null;
		normByPollList = null;
		srcNormList = null;
		pollNormList = null;
		loadNormList(getNormList());
		setDirty(true);
		
		resetTable(pollTable, pollRow);
		resetTable(sourceTable, sourceRow);
		resetTable(pollNormTable, pollNormRow);
		resetTable(srcNormTable, srcNormRow);
	}

	/**
	 * Level 1 offers inventory sources not yet in sourceList. Each chosen source joins sourceList
	 * and gets placeholder entries with code -1 for every year, so it appears with no pollutant
	 * rows. Level 2 offers the sources that have no row for the selected pollutant and adds that
	 * pollutant to each chosen source for every year.
	 */
	private void addSource(int level) {
		List<Integer> srcNumbers = new ArrayList<>();
		if (level == 1) {
			List<EmissionSource> sources = selectSources(srcNumbers, false);
			if (sources != null) {
				SubstanceShort ss = new SubstanceShort(-1, "");
				for (EmissionSource es : sources) {
					NormSP nsp = new NormSP(ss.getCode(), ss.getName());
					nsp.setSourceNumber(es.getNumber());
					if (findSource(nsp) == null)
						getSourceList().add(es);
					addPollutant(nsp);
				}
			}
		} else {
			int row = getPollTable().getSelectedRow();
			if (row >= 0 && row < getPollTable().getRowCount()) {
				Pollutant poll = ((AbstractSortedModel<Pollutant>) getPollTable().getModel()).getList().get(row);
				for (NormSP sp : srcNormList) {
					srcNumbers.add(sp.getSourceNumber());
				}
				List<EmissionSource> sources = selectSources(srcNumbers, true);
				if (sources != null) {
					for (EmissionSource es : sources) {
						NormSP nsp = new NormSP(poll.getCode(), poll.getName());
						nsp.setSourceNumber(es.getNumber()); 
						addPollutant(nsp);
					}
				}
			}
		}

		fullDataUpdate();
	}
	
	/**
	 * Offers the cached inventory's sources, loading them through the emission sources DAO when
	 * the inventory has none, and shows SelectSourcesDlg on the nearest Frame or Dialog. With
	 * useList the numbers in srcNumber are left out; otherwise the sources already in sourceList
	 * are. Equal sources are offered once. Returns the dialog's selection, or null without an
	 * inventory or with nothing to offer. A DAO failure is printed.
	 */
	private List<EmissionSource> selectSources(List<Integer> srcNumber, boolean useList) {
		if (inventory == null)
			return null;
		
		if (inventory.getSources() == null || inventory.getSources().size() == 0) {
			try {
				((InventoryDetails) inventory).setSources(((InventoryControllerBean)getController()).getEmissionSourcesDAO().getList(inventory.getYear(), inventory.getNuCode(), inventory.getRegion()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		
		List<EmissionSource> sources = null;
		if (useList) {
			sources = new ArrayList<>();
			for (EmissionSource es : inventory.getSources()) {
				boolean found = false;
				for (Integer sNumber : srcNumber) {
					if (sNumber == es.getNumber()) {
						found = true;
						break;
					}
				}
				if (!found && sources.indexOf(es) < 0)
					sources.add(es);
			}
		} else {
			List<EmissionSource> hideList = getSourceList();
			if (hideList!=null) {
				sources = new ArrayList<>();
				for (EmissionSource es : inventory.getSources()) {
					boolean found = false;
					for (EmissionSource ss : hideList) {
						if (ss.getNumber() == es.getNumber()) {
							found = true;
							break;
						}
					}
					if (!found && sources.indexOf(es) < 0)
						sources.add(es);
				}
			}
		}
		
		if (sources != null && sources.size() > 0) {
			Window w = SwingUtilities.getWindowAncestor(this);
			SelectSourcesDlg dlg;
			if (w instanceof Frame)
				dlg = new SelectSourcesDlg((Frame) w, sources);
			else
				dlg = new SelectSourcesDlg((Dialog) w, sources);
			dlg.setVisible(true);
			return dlg.getSelectedList();
		} 
		return null;
	}
	
	/**
	 * Level 1 adds each chosen substance with source number -1, so it is keyed in pollMap under
	 * its code but has no source rows. Level 2 adds the chosen substances to the source selected
	 * in the source list, and nothing happens without a selection. A picker error is printed and
	 * treated as no choice.
	 */
	private void addPollutant(int level) {
		if (level == 1) {
			List<ISubstance> pollutants;
			try {
				pollutants = selectPollutants();
			} catch (WeldalinException e) {
				pollutants = null;
				e.printStackTrace();
			}
			if (pollutants != null) {
				// A running cell edit on the pollutant list is dropped before rows are added.
				if (getPollTable().isEditing()) {
					getPollTable().removeEditor();
				}
				getPollTable().getRowCount();
				for (ISubstance substance : pollutants)
					addPollutant(-1, substance);
			}
		} else {
			EmissionSource es = getSelectedSource();
			if (es == null)
				return;
			List<ISubstance> pollutants;
			try {
				pollutants = selectPollutants();
			} catch (WeldalinException e) {
				pollutants = null;
				e.printStackTrace();
			}
			if (pollutants != null) {
				if (getPollTable().isEditing()) {
					getPollTable().removeEditor();
				}
				getPollTable().getRowCount();
				for (ISubstance substance : pollutants)
					addPollutant(es.getNumber(), substance);
			}
		}
		fullDataUpdate();
	}

	/**
	 * Adds the full set of entries for a substance and source, year indices 0 to getMaxPDVYear,
	 * but only when the year-0 entry is not already in norm1List. For pdvYear 2019 that is 9
	 * entries, indices 0 to 8.
	 */
	protected void addPollutant(int esNumber, ISubstance poll) {
		NormSP nsp = new NormSP(poll.getCode(), poll.getName());
		nsp.setSourceNumber(esNumber);
		if (getNormList().indexOf(nsp) < 0) {
			getNormList().add(nsp);
			for (int y = 1; y < getMaxPDVYear(pdvYear); y++) {
				NormSP nspy = new NormSP(poll.getCode(), poll.getName());
				nspy.setSourceNumber(esNumber);
				nspy.setYear(y);
				getNormList().add(nspy);
			}
			NormSP nsp6 = new NormSP(poll.getCode(), poll.getName());
			nsp6.setSourceNumber(esNumber);
			nsp6.setYear(getMaxPDVYear(pdvYear));
			getNormList().add(nsp6);
		}
	}
		
	/**
	 * Same as the previous method, using the given entry as year 0; the other years get its code,
	 * name and source number.
	 */
	protected void addPollutant(NormSP nsp) {
		nsp.setSourceNumber(nsp.getSourceNumber());
		if (getNormList().indexOf(nsp) < 0) {
			getNormList().add(nsp);
			for (int y = 1; y < getMaxPDVYear(pdvYear); y++) {
				NormSP nspy = new NormSP(nsp.getCode(), nsp.getName());
				nspy.setSourceNumber(nsp.getSourceNumber());
				nspy.setYear(y);
				getNormList().add(nspy);
			}
			NormSP nsp6 = new NormSP(nsp.getCode(), nsp.getName());
			nsp6.setSourceNumber(nsp.getSourceNumber());
			nsp6.setYear(getMaxPDVYear(pdvYear));
			getNormList().add(nsp6);
		}
	}
	
	/**
	 * Removes the selected pollutant row of the source tab in place, without a rebuild. The row
	 * leaves the table's list, and all years of its code and source leave norm1List, both maps and
	 * srcNormList. A pollutant with no source rows left is dropped from pollList. Does nothing on
	 * the pollutant tab.
	 */
	protected void delPollutant() {
		int p = tabbedPane.getSelectedIndex();
		if (p != 0)
			return;

		int row = pollNormTable.getSelectedRow();
		if (row >= 0 && row < pollNormTable.getRowCount()) {
			NormSP poll = ((AbstractSortedModel<NormSP>) pollNormTable.getModel()).getList().remove(row);
			removePoll(getNormList(), poll);
			NormSPMap map = getNormSPMap(poll);
			List<NormSP> list = map.getList(poll.getCode());
			removePoll(list, poll);
			map = getPollMap().get(poll.getCode());
			list = map.getList(poll.getSourceNumber());
			removePoll(list, poll);
			List<NormSP> sList = map.getSecondList();
			sList.remove(poll);
			if (srcNormList != null) {
				srcNormList.remove(poll);
			}
			srcNormTable.revalidate();
			srcNormTable.repaint();
			pollNormTable.revalidate();
			pollNormTable.repaint();

			if (sList.size() == 0) {
				Pollutant pollutant = findPollutant(poll.getCode());
				if (pollutant != null) {
					getPollList().remove(pollutant);
				}
			}

			setDirty(true);
			sourceTable.revalidate();
			sourceTable.repaint();
			pollTable.revalidate();
			pollTable.repaint();
		}
	}


	/**
	 * Get-or-create: looking up an unknown source number leaves an empty map for it in sourceMap.
	 */
	protected NormSPMap getNormSPMap(NormSP nsp) {
		NormSPMap result = getSourceMap().get(nsp.getSourceNumber());
		if (result == null) {
			result = new NormSPMap();
			getSourceMap().put(nsp.getSourceNumber(), result);
		}
		return result;
	}

	/**
	 * Returns null only before loadNormList has created sourceMap; otherwise it works as
	 * get-or-create, like the NormSP version.
	 */
	protected NormSPMap getNormSPMap(EmissionSource es) {
		if (getSourceMap() == null)
			return null;
		NormSPMap result = getSourceMap().get(es.getNumber());
		if (result == null) {
			result = new NormSPMap();
			getSourceMap().put(es.getNumber(), result);
		}
		return result;
	}

	protected void putNormSPMap(NormSP nsp, NormSPMap list) {
		sourceMap.put(nsp.getSourceNumber(), list);
	}

	/**
	 * The selected row index is used as an index into sourceList, the list the source table model
	 * reads. No selection or an index out of range gives null.
	 */
	protected EmissionSource getSelectedSource() {

		int i = sourceTable.getSelectedRow();
		EmissionSource es = null;
		if (getSourceList() != null && i >= 0 && i < getSourceList().size()) {
			es = getSourceList().get(i);
		}
		return es;
	}

	/**
	 * Handler of add_poll: adds the chosen substances to the selected source and updates
	 * pollNormList and both maps in place. Each substance not yet present gets all years up to
	 * getMaxPDVYear, marks the panel dirty, and moves the pollutant list selection to the row
	 * count taken before the additions. Substances already present are skipped.
	 */
	protected void addPollutant() throws WeldalinException {

		EmissionSource es = getSelectedSource();
		if (es == null)
			return;

		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			if (getPollTable().isEditing()) {
				getPollTable().removeEditor();
			}
			int row = getPollTable().getRowCount();
			for (ISubstance substance : pollutants) {
				NormSP nsp = new NormSP(substance.getCode(), substance.getName());
				nsp.setSourceNumber(es.getNumber());
				if (getNormList().indexOf(nsp) < 0) {
					getNormList().add(nsp);
					pollNormList.add(nsp);

					NormSPMap map = getNormSPMap(nsp);
					map.add(nsp.getCode(), nsp);
					NormSPMap pmap = getPollMap().get(nsp.getCode());
					if (pmap == null) {
						pmap = new NormSPMap();
						getPollMap().put(nsp.getCode(), pmap);
					}
					pmap.add(nsp.getSourceNumber(), nsp);

					for (int y = 1; y < getMaxPDVYear(pdvYear); y++) {
						NormSP nspy = new NormSP(substance.getCode(), substance.getName());
						nspy.setSourceNumber(es.getNumber());
						nspy.setYear(y);
						getNormList().add(nspy);
						map.add(nspy.getCode(), nspy);
						pmap.add(nspy.getSourceNumber(), nspy);
					}
					NormSP nsp6 = new NormSP(substance.getCode(), substance.getName());
					nsp6.setSourceNumber(es.getNumber());
					nsp6.setYear(getMaxPDVYear(pdvYear));
					getNormList().add(nsp6);
					map.add(nsp6.getCode(), nsp6);
					pmap.add(nsp6.getSourceNumber(), nsp6);

					pollNormTable.revalidate();
					pollNormTable.repaint();
					setDirty(true);
					getPollTable().changeSelection(row, 0, false, false);
					getPollTable().requestFocus();
				}
			}
		}
	}

	protected List<ISubstance> selectPollutants() throws WeldalinException {
		return selectPollutants(null, false);
	}
		
	/**
	 * With a non-empty code list, include true keeps only those codes and false keeps all other
	 * pollutants; a null or empty list offers every pollutant. The dialog is parented on the
	 * nearest Frame or Dialog. Its selection is returned only when isOk reports true, otherwise
	 * null.
	 */
	protected List<ISubstance> selectPollutants(List<Integer> pollCodeList, boolean include) throws WeldalinException {
		try {
			List<IPollutant> pollList = new ArrayList<>();
			if (pollCodeList != null && pollCodeList.size() > 0) {
				for (IPollutant poll : getController().getPollutantsController().getPollutants()) {
					if (pollCodeList.contains(poll.getCode()) == include)
						pollList.add(poll);
				}	
			} else {
				pollList = getController().getPollutantsController().getPollutants();
			}
			
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame)
				selectPollutantsDlg = new PollutantsDlg((Frame) w, getTaskView(), pollList, null);
			else
				selectPollutantsDlg = new PollutantsDlg((Dialog) w, getTaskView(), pollList, null);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException(e);
		}
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Matches on code and source number only, so every year of that pollutant and source is
	 * removed, the summary included.
	 */
	protected void removePoll(List<NormSP> list, NormSP poll) {
		Iterator<NormSP> it = list.iterator();
		while (it.hasNext()) {
			NormSP nsp4 = it.next();
			if (nsp4.getCode() == poll.getCode() && nsp4.getSourceNumber() == poll.getSourceNumber())
				it.remove();
		}
	}

	/**
	 * Copies g/s and t/year of year index y to the following indices up to getMaxPDVYear - 2,
	 * stopping at the first missing entry. The last per-year index and the summary entry are left
	 * alone. y must lie between 0 and getMaxPDVYear - 3. With pdvYear 2020 (8), y = 2 fills
	 * indices 3 to 6 and y = 6 does nothing.
	 */
	public void copyToNextYears(NormSP poll, int y) {
		if (y<0 || y>=getMaxPDVYear(pdvYear)-2)
			return;		
		
		NormSP nsp = findNormSP(poll, y);
		if (nsp != null) {
			for (int i = y + 1; i < getMaxPDVYear(pdvYear) - 1; i++) {
				NormSP nspi = findNormSP(poll, i);
				if (nspi == null)
					break;
				nspi.setEmissionS(nsp.getEmissionS());
				nspi.setEmissionY(nsp.getEmissionY());
			}
			pollNormTable.repaint();
			srcNormTable.repaint();
			setDirty(true);
		}
	}

	/**
	 * Looks up the entry's source in sourceMap, then its code and the year index there. Like
	 * getNormSPMap, the lookup can add an empty map for an unknown source.
	 */
	public NormSP findNormSP(NormSP nsp, int year) {
		NormSPMap map = getNormSPMap(nsp);
		return map != null ? map.get(nsp.getCode(), year) : null;
	}

	protected NormSP findPollNormSP(NormSP poll, int year) {
		NormSPMap map = getPollMap().get(poll.getCode());
		if (map == null)
			return null;

		return map.get(poll.getSourceNumber(), getMaxPDVYear(pdvYear));
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Compares the map of the selected source by identity with the one shown, so reselecting the
	 * same source keeps the current pollutant row. Otherwise the pollutant rows and source fields
	 * are replaced and the first row is selected. No valid selection clears the fields.
	 */
	protected void sourceTableSelected() {
		int row = sourceTable.getSelectedRow();
		NormSPMap newList = null;
		if (getSourceList() != null && row >= 0 && row < getSourceList().size()) {
			EmissionSource es = getSourceList().get(row);
			newList = getNormSPMap(es);
			if (newList != normBySourceList) {
				normBySourceList = newList;
				pollNormList = normBySourceList != null ? normBySourceList.getSecondList() : null;
				pollNormTable.revalidate();
				pollNormTable.repaint();
				sourceField.setText(es.getName());
				sourceKindField.setText(es.getKind().getTypeStr());
				typeKindField.setText(es.getKind().getName());
				workshopField.setText(es.getWorkshop() != null ? es.getWorkshop().toString() : "");
				String f = getFabricating(es);
				fabricatingField.setText(f);
				fabricatingField.setSelectionStart(0);
				fabricatingField.setSelectionEnd(0);
				pollNormTable.clearSelection();
				if (pollNormTable.getRowCount() > 0)
					pollNormTable.changeSelection(0, 0, false, false);
			}
		} else {
			sourceField.setText("");
			sourceKindField.setText("");
			typeKindField.setText("");
			workshopField.setText("");
			fabricatingField.setText("");
			pollKindField.setText("");
		}
	}

	/**
	 * The delete action follows the row: enabled for an existing row in edit mode, disabled
	 * otherwise.
	 */
	protected void pollNormTableSelected() {
		int row = pollNormTable.getSelectedRow();
		if (pollNormList != null && row >= 0 && row < pollNormList.size()) {
			NormSP nsp = pollNormList.get(row);
			pollKindField.setText(nsp.isHard() ? "Твердое" : "Газообразное");
			getDeletePollAction().setEnabled(isEditable());
		} else {
			pollKindField.setText("");
			getDeletePollAction().setEnabled(false);
		}
	}

	/**
	 * Same identity check as sourceTableSelected, made against normByPollList. A different
	 * pollutant switches srcNormList, fills the name, danger class and state fields, and selects
	 * the first source row. Without a valid row only the name and state fields are cleared.
	 */
	protected void pollTableSelected() {
		int row = pollTable.getSelectedRow();
		NormSPMap newList = null;
		if (row >= 0 && row < getPollList().size()) {
			Pollutant p = getPollList().get(row);
			newList = getPollMap().get(p.getCode());
			if (newList != normByPollList) {
				normByPollList = newList;
				if (normByPollList == null)
					srcNormList = null;
				else
					srcNormList = normByPollList.getSecondList();
				getSrcNormTable().revalidate();
				srcNormTable.repaint();
				pollField.setText(p.getName());
				kopField.setText("" + p.getDangerClass());
				pollKindField.setText(p.isHard() ? "Твердое" : "Газообразное");
				srcNormTable.clearSelection();
				srcNormTable.changeSelection(0, 0, false, false);
			}
		} else {
			pollField.setText("");
			pollKindField.setText("");
		}
	}

	/**
	 * Fills the source fields from the selected source row of the pollutant tab, looking the
	 * source up by number. If the source is not in sourceList, or there is no valid selection, the
	 * fields are cleared.
	 */
	protected void srcNormTableSelected() {
		int row = srcNormTable.getSelectedRow();
		if (srcNormList != null && row >= 0 && row < srcNormList.size()) {
			NormSP nsp = srcNormList.get(row);
			EmissionSource es = findSource(nsp);
			if (es != null) {
				sourceKindField.setText(es.getKind().getTypeStr());
				typeKindField.setText(es.getKind().getName());
				workshopField.setText(es.getWorkshop() != null ? es.getWorkshop().toString() : "");
				String f = getFabricating(es);
				fabricatingField.setText(f);
				fabricatingField.setSelectionStart(0);
				fabricatingField.setSelectionEnd(0);
			} else {
				sourceKindField.setText("");
				typeKindField.setText("");
				fabricatingField.setText("");
				workshopField.setText("");
			}
		} else {
			sourceKindField.setText("");
			typeKindField.setText("");
			fabricatingField.setText("");
			workshopField.setText("");
		}
	}

	/**
	 * Loads the source's emission units once and stores them on the source. It then joins their
	 * distinct fabricating names with "; " in hash set order. A DAO failure is printed and yields
	 * an empty string.
	 */
	protected String getFabricating(EmissionSource es) {
		String f = "";
		try {
			if (es.getEmissions() == null)
				es.setEmissions(getController().getEmissionUnitsList(0, 0, nuCode, es.getNumber()));
			Set<String> fabrSet = new HashSet<>();
			for (EmissionUnit eu : es.getEmissions()) {
				if (eu.getFabricating() != null)
					fabrSet.add(eu.getFabricating().getName());
			}
			for (String name : fabrSet) {
				if (f.length() > 0)
					f += "; ";
				f += name;
			}
			return f;
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * One Integer column with the source number; rows come from getSourceList() on every call.
	 */
	private class SourceTableModel extends AbstractSortedModel<EmissionSource> {
		private static final long serialVersionUID = 1L;

		public SourceTableModel() {
		}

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

	public class PollTableModel extends AbstractSortedModel<Pollutant> {
		private static final long serialVersionUID = 1L;

		public PollTableModel() {
		}

		@Override
		public List<Pollutant> getList() {
			return getPollList();
		}

		/**
		 * Selected cells use the selection color, and other rows whose pollutant is flagged
		 * isNorm() use moneyColor.
		 */
		public Color getBColor(int row, int column, boolean isSelected, Color normalBackground, Color selectionBackground) {
			Pollutant poll = getList().get(row);
			return isSelected ? selectionBackground : poll.isNorm() ? moneyColor : normalBackground;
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
	 * Rows are pollNormList, read on every call, so reassigning that field switches the rows.
	 * Values are looked up through findNormSP by the row's source and code. A value of 0 or less
	 * shows as an empty cell.
	 */
	protected class PollNormTableModel extends AbstractSortedModel<NormSP> {
		private static final long serialVersionUID = 1L;

		public PollNormTableModel() {
		}

		@Override
		public List<NormSP> getList() {
			return pollNormList;
		}

		public Color getBColor(int row, int column, boolean isSelected, Color normalBackground,
				Color selectionBackground) {
			NormSP poll = getList().get(row);
			// The pollutant is looked up through the controller on every render; if it is not
			// found, the row keeps the normal background.
			Pollutant p = null;
			try {
				p = getController().getPollutantsController().getPollutant(poll.getCode());
			} catch (WeldalinException | ServiceLocatorException e) {
				e.printStackTrace();
			}
			return isSelected ? selectionBackground : 
					p!=null ? (p.isNorm() ? moneyColor : normalBackground) : normalBackground;
		}

		@Override
		public int getColumnCount() {
			// Two columns per calendar year of the period after the five fixed ones; 2020 to 2027
			// gives 5 + 8 * 2 = 21.
			int countY = getEndYear() - getStartYear() + 1;
			return COLUMN_V + countY * 2;
		}

		public JTable getTable() {
			return pollNormTable;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NormSP poll = getList().get(rowIndex);

			if (poll != null) {
				if (columnIndex == COLUMN_CODE) {
					return poll.getCode();
				}
				if (columnIndex == COLUMN_NAME) {
					return poll.getName();
				}
				if (columnIndex == COLUMN_KOP) {
					return poll.getDangerClass();
				}
				if (columnIndex == COLUMN_PDVS) {
					NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
					if (nsp != null) {
						double d = nsp.getEmissionS();
						return d > 0 ? d : null;
					}
					return null;
				}
				if (columnIndex == COLUMN_PDVY) {
					NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
					if (nsp != null) {
						double d = nsp.getEmissionY();
						return d > 0 ? d : null;
					}
					return null;
				}

				// Column 10 gives year index (10 - 5) / 2 = 2 with remainder 1, so it shows the
				// t/year value of the third year.
				int y = (columnIndex - COLUMN_V) / 2;
				NormSP nsp = findNormSP(poll, y);
				if (nsp != null) {
					int k = (columnIndex - COLUMN_V) % 2;
					double d = 0;
					if (k == 0)
						d = nsp.getEmissionS();
					else if (k == 1)
						d = nsp.getEmissionY();

					return d > 0 ? d : null;
				}
			}
			return null;
		}

		/**
		 * An empty cell is stored as 0, and the panel is marked dirty only when the value actually
		 * changes. Editing the summary t/year also calls updatePdv, which rewrites the per-year
		 * t/year values from it. Summary g/s and per-year edits change only their own entry.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			NormSP poll = getList().get(rowIndex);
			if (columnIndex == COLUMN_PDVS) {
				NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
				if (nsp != null) {
					double d = aValue != null ? (Double) aValue : 0;
					if (nsp.getEmissionS() != d) {
						nsp.setEmissionS(d);
						setDirty(true);
					}
				}
			} else if (columnIndex == COLUMN_PDVY) {
				NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
				if (nsp != null) {
					double d = aValue != null ? (Double) aValue : 0;
					if (nsp.getEmissionY() != d) {
						nsp.setEmissionY(d);
						
						updatePdv(nsp);
						
						setDirty(true);
					}
				}
			} else {
				int y = (columnIndex - COLUMN_V) / 2;
				NormSP nsp = findNormSP(poll, y);
				if (nsp != null) {
					double d = aValue != null ? (Double) aValue : 0;
					int k = (columnIndex - COLUMN_V) % 2;
					if (k == 0) {
						if (nsp.getEmissionS() != d) {
							nsp.setEmissionS(d);
							setDirty(true);
						}
					} else if (k == 1 && nsp.getEmissionY() != d) {
						nsp.setEmissionY(d);
						setDirty(true);
					}
				}
			}

			getTable().repaint();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_NAME) {
				return String.class;
			}
			if (columnIndex == COLUMN_CODE || columnIndex == COLUMN_KOP) {
				return Integer.class;
			}

			return Double.class;
		}

		@Override
		public String getColumnName(int column) {
			if (column == COLUMN_CODE)
				return "Код ЗВ";
			if (column == COLUMN_NAME)
				return "Наименование ЗВ";
			if (column == COLUMN_KOP)
				return "Кл.оп";
			if (column == COLUMN_PDVS)
				return "ПДВ, г/c";
			if (column == COLUMN_PDVY)
				return "ПДВ, т/год";
			// n is 1 for the first column of a pair and 0 for the second, so column 5 is g/s and
			// column 6 is t/year.
			int n = (column - COLUMN_V + 1) % 2;
			if (n == 0)
				return "т/год";
			else
				return "г/с";
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every column after the name column is editable in edit mode.
			if (columnIndex > COLUMN_NAME && isEditable())
				return true;
			return false;
		}
	}

	/**
	 * Same layout for the source rows of the selected pollutant. The code column shows the source
	 * number, and the name column shows the source name from sourceList.
	 */
	protected class SrcNormTableModel extends AbstractSortedModel<NormSP> {
		private static final long serialVersionUID = 1L;

		public SrcNormTableModel() {
		}

		@Override
		public List<NormSP> getList() {
			return srcNormList;
		}

		@Override
		public int getColumnCount() {
			int countY = getEndYear() - getStartYear() + 1;
			return COLUMN_V + countY * 2;
		}

		public JTable getTable() {
			return srcNormTable;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NormSP poll = getList().get(rowIndex);

			if (poll != null) {
				if (columnIndex == COLUMN_CODE) {
					return poll.getSourceNumber();
				}
				if (columnIndex == COLUMN_NAME) {
					EmissionSource es = findSource(poll);
					return es != null ? es.getName() : null;
				}
				if (columnIndex == COLUMN_PDVS) {
					NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
					if (nsp != null) {
						double d = nsp.getEmissionS();
						return d > 0 ? d : null;
					} else
						return null;
				}
				if (columnIndex == COLUMN_PDVY) {
					NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
					if (nsp != null) {
						double d = nsp.getEmissionY();
						return d > 0 ? d : null;
					} else
						return null;
				}

				int y = (columnIndex - COLUMN_V) / 2;
				NormSP nsp = findNormSP(poll, y);
				if (nsp != null) {
					int k = (columnIndex - COLUMN_V) % 2;
					double d = 0;
					if (k == 0)
						d = nsp.getEmissionS();
					else if (k == 1)
						d = nsp.getEmissionY();

					return d > 0 ? d : null;
				}
			}
			return null;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			NormSP poll = getList().get(rowIndex);
			if (poll != null) {
				if (columnIndex == COLUMN_PDVS) {
					NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
					if (nsp != null) {
						double d = aValue != null ? (Double) aValue : 0;
						if (nsp.getEmissionS() != d) {
							nsp.setEmissionS(d);
							setDirty(true);
						}
					}
				} else if (columnIndex == COLUMN_PDVY) {
					NormSP nsp = findNormSP(poll, getMaxPDVYear(pdvYear));
					if (nsp != null) {
						double d = aValue != null ? (Double) aValue : 0;
						if (nsp.getEmissionY() != d) {
							nsp.setEmissionY(d);
							
							updatePdv(nsp);
							
							setDirty(true);
						}
					}
				} else {
					int y = (columnIndex - COLUMN_V) / 2;
					NormSP nsp = findNormSP(poll, y);
					if (nsp != null) {
						double d = aValue != null ? (Double) aValue : 0;
						int k = (columnIndex - COLUMN_V) % 2;
						if (k == 0) {
							if (nsp.getEmissionS() != d) {
								nsp.setEmissionS(d);
								setDirty(true);
							}
						} else if (k == 1 && nsp.getEmissionY() != d) {
							nsp.setEmissionY(d);
							setDirty(true);
						}
					}
				}

				getTable().repaint();
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_NAME) {
				return String.class;
			}
			if (columnIndex == COLUMN_CODE) {
				return Integer.class;
			}
			return Double.class;
		}

		@Override
		public String getColumnName(int column) {
			if (column == COLUMN_CODE)
				return "№ ист.";
			if (column == COLUMN_NAME)
				return "Наименование источника";
			if (column == COLUMN_PDVS)
				return "ПДВ, г/c";
			if (column == COLUMN_PDVY)
				return "ПДВ, т/год";
			int n = (column - COLUMN_V + 1) % 2;
			if (n == 0)
				return "т/год";
			else
				return "г/с";
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex > COLUMN_NAME && isEditable())
				return true;
			return false;
		}
	}
	
	/**
	 * Index of the summary entry, and also the count of per-year indices before it: 6 for base
	 * years before 2018 and 8 from 2018 on. A 2018 term therefore has indices 0 to 7 plus the
	 * summary at 8.
	 */
	public static int getMaxPDVYear(int year) {
		if (year < 2018)
			return 6;
		else
			return 8;
	}
	
	/**
	 * Spreads an edited summary t/year value v over the year entries of the same source and code.
	 * All year entries of the period are zeroed first, so a v of 0 or less leaves them at 0.
	 * Nothing more happens unless both years are after 2000. A one-year period gets v times its
	 * day count over the length of that year. Otherwise the first and last years get their day
	 * shares, and the years between get v.
	 */
	public void updatePdv(NormSP nsp) {
		double v = nsp.getEmissionY();
		int countY = getEndYear() - getStartYear() + 1;
		for (int i=0; i<=countY-1; i++) {
			NormSP poll = findNormSP(nsp, i);
			// findNormSP returns null when the year entry is missing. Such years are skipped.
			if (poll != null)
				poll.setEmissionY(0);
		}

		double newValue=0;
		if (v>0) {
			int year1 = getStartYear();
			int year2 = getEndYear();
			if (year1<=2000 || year2<=2000)
				return;
	
			Date db = startDate;
			Date de = endDate;
			
			Calendar c = Calendar.getInstance();
	  		c.set(year2, 11, 31);
	  		Date de2 = c.getTime();

	  		c.setTime(db);
			int dayInYear1 = c.getActualMaximum(Calendar.DAY_OF_YEAR);
			// db1 keeps the time of day of db, so comparing the two tests only whether the start
			// falls on 1 January.
			c.set(year1, 0, 1);
	  		Date db1 = c.getTime();
			
			if (year2-year1>countY-1) {
				year2 = year1 + countY-1;
				de = de2;
			}
			
			// For 01.03.2020 to 30.05.2020 the millisecond difference gives 91 days, so v = 3.66
			// becomes 3.66 / 366 * 91 = 0.91.
			if (year1==year2) {
				long d = de.getTime() - db.getTime();
				int countD = (int) (d/1000/3600/24+1);
				NormSP poll = findNormSP(nsp, 0);
				if (poll != null)
					poll.setEmissionY(v/(double) dayInYear1*countD);
				return;
			}
			
			for (int i=0; i<=countY-1; i++) {			
				NormSP poll = findNormSP(nsp, i);
				if (poll==null)
					continue;

				// A start on 01.07.2020, day 183 of 366, leaves 184 days, so v = 10 gives about
				// 5.027. A share that rounds to zero at EMISSIONY_DECIMAL places is raised to one
				// unit of that last place, so a covered year does not show as empty.
				if (i==0 && !db.equals(db1)) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(db);
					int countD = dayInYear1-cal.get(Calendar.DAY_OF_YEAR)+1;
					newValue = v/(double) dayInYear1*countD;
					if (Utilities.round(newValue, PollutantAir.EMISSIONY_DECIMAL)==0) {
						newValue = 1;
						for (int cnt = PollutantAir.EMISSIONY_DECIMAL; cnt>0; cnt--)
							newValue /= 10.0;
					}
					poll.setEmissionY(newValue);
				} else if (i==year2 - year1 && !de.equals(de2)) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(de);
					int countD = cal.get(Calendar.DAY_OF_YEAR);
					int dayInYear2 = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					newValue = v/(double) dayInYear2*countD;
					if (Utilities.round(newValue, PollutantAir.EMISSIONY_DECIMAL)==0) {
						newValue = 1;
						for (int cnt = PollutantAir.EMISSIONY_DECIMAL; cnt>0; cnt--)
							newValue /= 10.0;
					}
					poll.setEmissionY(newValue);
				} else
					poll.setEmissionY(v);
			}
		} 
	}

}
