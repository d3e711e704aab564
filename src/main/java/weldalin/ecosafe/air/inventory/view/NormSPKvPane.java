/*
 * Edits one enterprise's emission norms by quarter over a six-year span, in two tabs: one by
 * source and one by pollutant. setParams loads the flat norm list from InventoryController.
 * loadNormList then indexes the same NormSP4 objects twice: in sourceMap by source number and in
 * pollMap by pollutant code. Because both maps hold the same objects, an edit made through either
 * tab's table model shows in the other. Selecting a row in a left-hand list table swaps the rows
 * of the matching norm table, and formNorm rebuilds the whole list from inventory and perspective
 * data. Edits only mark the pane dirty and fire DirtyEvents until save writes normList back.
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
import weldalin.ecosafe.air.inventory.InventoryKey;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSP4;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.PollutantES;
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
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.BorderFactory;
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
import javax.swing.table.TableColumnModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Таблица с нормативами выбросов.<br>
 * Номер вкладки | Вкладка--------------------<br>
 *     0         | По источнику<br>
 *     1         | По веществу
 * 
 */
public class NormSPKvPane extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Year index of the design-year record. Indices 0..YEAR_PDV-1 stand for calendar years pdvYear
     * + index and get ten table columns each, so six column groups. The YEAR_PDV record itself
     * appears only in the COLUMN_PDVS and COLUMN_PDVY columns. The default period also ends on 31
     * December of pdvYear + YEAR_PDV.
     */
    private static final int YEAR_PDV = 6;

    /**
     * Column indices shared by both norm tables. Column 0 is the key of the row and column 1 its
     * name.
     */
    private static final int COLUMN_CODE = 0;

    private static final int COLUMN_NAME = 1;

    /**
     * COLUMN_PDVS and COLUMN_PDVY show the annual g/s and tonnes of the YEAR_PDV record, not of a
     * yearly group.
     */
    private static final int COLUMN_PDVS = 2;

    private static final int COLUMN_PDVY = 3;

    /**
     * First yearly column. A column c at or after it belongs to year index (c - COLUMN_V) / 10 and
     * to value slot (c - COLUMN_V) % 10. Slot 0 is annual g/s, slot 1 annual tonnes, then each of
     * the four quarters has a g/s slot and a tonnes slot.
     */
    private static final int COLUMN_V = 4;

    private JPanel topPanel;

    /**
     * Показ поправочных коэффициентов к выбросам по источникам.
     */
    private Action kfAction;

    /**
     * Действие для формирования НДВ.
     */
    private Action formAction;

    private JPanel centerPanel;

    private JPanel bySourcePanel;

    private JPanel byPollPanel;

    private JPanel bottomPanel;

    /**
     * Set by cell edits, deletions, additions and formNorm, and cleared only by a successful save.
     * Every change goes through setDirty so that listeners hear it.
     */
    private boolean dirty;

    private InventoryController controller;

    /**
     * Список источников.
     */
    private List<EmissionSource> sourceList;

    /**
     * Список веществ.
     */
    private List<Pollutant> pollList;

    /**
     * Список нормативов для одного источника (sourceNumber). 
     * Отфильтрован по веществам. Создается при выборе источника в sourceTable.
     */
    private NormSPMap normBySourceList;

    /**
     * Список нормативов для одного вещества (pollutantCode). 
     * Отфильтрован по источникам. Создается при выборе вещества в pollTable.
     */
    private NormSPMap normByPollList;

    /**
     * Полный список нормативов.
     */
    private List<NormSP4> normList;

    /**
     * Список нормативов, сгруппированных по источникам.
     */
    private Map<Integer, NormSPMap> sourceMap;

    /**
     * Список нормативов, сгруппированных по веществам.
     */
    private Map<Integer, NormSPMap> pollMap;

    /**
     * Rows of the by-source norm table: one NormSP per pollutant of the selected source, taken
     * from normBySourceList.getSecondList(). It is null when that source has no norms.
     */
    private List<NormSP> pollNormList;

    /**
     * Rows of the by-pollutant norm table: one NormSP per source of the selected pollutant, taken
     * from normByPollList.getSecondList().
     */
    private List<NormSP> srcNormList;

    /**
     * Base year of the six-year span, read from the controller, and 0 when no enterprise is set. A
     * record with year index y stands for calendar year pdvYear + y.
     */
    private int pdvYear;

    /**
     * Read-only detail fields. sourceField and pollField sit in the tab panels and are recreated
     * with them; the others sit in the bottom panel and live as long as the pane.
     */
    private JTextField sourceField;

    private JTextField workshopField;

    private JTextField fabricatingField;

    private JTextField sourceKindField;

    private JTextField pollKindField;

    private JTextField pollField;

    /**
     * Norm tables of the two tabs. setParams sets them to null so that the lazy getters rebuild
     * them with the current year titles.
     */
    private JTable pollNormTable;

    /**
     * List tables of the two tabs. They are created once and reused when the tabs are rebuilt.
     */
    private JTable pollTable;

    private JTable sourceTable;

    private JTable srcNormTable;

    private JTextField pdvYearField;

    private TaskView taskView;

    /**
     * Код региона, по которому была сформирована 
     * таблица нормативов.
     */
    private String regionCode;

    private Action printAction;

    /**
     * Код текущего предприятия.
     */
    private String nuCode;

    private JTabbedPane tabbedPane;

    /**
     * Period over which setQuartersEY and setQuartersES spread annual values into quarters.
     * addPollutant also reads endDate to decide how many year records a new pollutant gets.
     */
    private Date startDate;

    private Date endDate;

    private Action deletePollAction;

    private Action addPollAction;

    /**
     * Created on the first call of selectPollutants and reused by later calls.
     */
    private PollutantsDlg selectPollutantsDlg;

    private Action copyToYearsAction;

    /**
     * Flag from the constructor. isEditable also needs pdvYear above 2000 before cells or toolbar
     * actions become editable.
     */
    private boolean editable;

    /**
     * Элемент данных для печати макета jdbreport.
     */
    public class PrintItem implements Comparable<PrintItem> {
        
        /**
         * Код вещества.
         */
        public int code;

        /**
         * Наименование вещества.
         */
        public String pollName;

        /**
         * Номер источника.
         */
        public int sourceNumber;

        /**
         * Цех источника и производства.
         */
        public String workshop = ""; //$NON-NLS-N$

        /**
         * Значения для печати: по 9 на каждый из 6 лет (6 * 9 = 54).
         * Для года с индексом y смещение y * 9:
         *      0 : 1 квартал      | г/с
         *      1 : 1 квартал      | т
         *      2 : 2 квартал      | г/с
         *      3 : 2 квартал      | т
         *      4 : 3 квартал      | г/с
         *      5 : 3 квартал      | т
         *      6 : 4 квартал      | г/с
         *      7 : 4 квартал      | т
         *      8 : за год         | т/год
         */
        public double[] value = new double[54];

        /**
         * Orders print rows by pollutant code, then by source number. createPrintValues sorts its
         * rows with this order.
         */
        public int compareTo(PrintItem o) {
            int result = code - o.code;
            if (result == 0) {
                result = sourceNumber - o.sourceNumber;
            }
            return result;
        }
        
    }

    /**
     * setParams runs before initialize. That way the list tables built in initialize already see
     * the loaded sourceList and pollList, and the pdvYear used for the column group titles.
     */
    public NormSPKvPane(TaskView taskView, String regionCode, String nuCode, Date startDate, Date endDate, 
            InventoryController controller, boolean editable) {
        this.taskView = taskView;
        this.controller = controller;
        this.editable = editable;
        setParams(regionCode, nuCode, startDate, endDate);
        initialize();
    }

    /**
     * Reloads everything for a region and an enterprise. A null nuCode clears the lists and the
     * year and leaves the dates as they were. Otherwise the year, the norm list and the source
     * list come from the controller, and loadNormList rebuilds both maps. When startDate is null
     * and a year is known, the period becomes 1 January of pdvYear to 31 December of pdvYear +
     * YEAR_PDV; 2020 gives 2020-01-01 to 2026-12-31. A DaoException is shown, and fields assigned
     * before it keep their new values.
     */
    public void setParams(String regionCode, String nuCode, Date startDate, Date endDate) {
        this.regionCode = regionCode;
        this.nuCode = nuCode;
        if (nuCode == null) {
            normList = null;
            sourceList = null;
            pollNormList = null;
            pdvYear = 0;
        } else {
            try {
                pdvYear = controller.getYearPdv(nuCode);
                normList = getController().getNormSP4List(nuCode, regionCode);
                Inventory inv = getController().getInventory(0, 0, nuCode, regionCode, false);
                sourceList = inv.getSources();
                loadNormList(normList);
                this.startDate = startDate;
                this.endDate = endDate;
                // Only a missing start date triggers the default period. A given startDate is kept
                // together with whatever endDate was passed.
                if (startDate == null && pdvYear > 0) {
                    Calendar c = Calendar.getInstance();
                    c.set(pdvYear, Calendar.JANUARY, 1);
                    this.startDate = c.getTime();
                    c.set(pdvYear + YEAR_PDV, Calendar.DECEMBER, 31);
                    this.endDate = c.getTime();
                }
            } catch (DaoException e) {
                showError(e);
            }
        }

        getPdvYearField().setText(pdvYear > 0 ? String.valueOf(pdvYear) : ""); //$NON-NLS-N$

        // After the first build, both tabs are rebuilt so the norm tables get column group titles
        // for the new pdvYear. Tab 1 is removed before tab 0, because removing tab 0 first would
        // shift the pollutant tab to index 0. sourceTable and pollTable are not set to null, so
        // the lazy getters put the same list tables into the new panels.
        if (bySourcePanel != null) {
            tabbedPane.remove(1); // byPollPanel
            tabbedPane.remove(0); // bySourcePanel
            bySourcePanel = null;
            srcNormTable = null;
            byPollPanel = null;
            pollNormTable = null;
            tabbedPane.addTab("По источнику", getBySourcePanel()); //$NON-NLS-N$
            tabbedPane.addTab("По веществу", getByPollPanel()); //$NON-NLS-N$
        }
    }

    /**
     * Errors are shown through the task shell, with this pane as parent.
     */
    public void showError(Throwable e) {
        getTaskView().getTaskShell().showError(this, e);
    }
    
    private TaskView getTaskView() {
        return taskView;
    }

    /**
     * Builds the three regions and then selects the first source. Through the selection listener,
     * that fills the by-source norm table and the detail fields.
     */
    private void initialize() {
        setSize(1000, 700);
        setLayout(new BorderLayout());
        add(getTopPanel(), BorderLayout.NORTH);
        add(getCenterPanel(), BorderLayout.CENTER);
        add(getBottomPanel(), BorderLayout.SOUTH);

        if (sourceTable.getRowCount() > 0) {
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
     * Notify interest parties of a change in dirty state.
     */
    protected void fireDirtyChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // listenerList stores pairs of class and listener, hence the step of two and the listener
        // at i + 1. Each call sends the current dirty value, even when it did not change.
        DirtyEvent e = new DirtyEvent(this, isDirty());

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DirtyListener.class) {
                ((DirtyListener)listeners[i + 1]).changeDirty(e);
            }
        }
    }
    
    private InventoryController getController() {
        return controller;
    }

    /**
     * Fires on every call, also when the value is unchanged, as with the two setDirty(true) calls
     * in formNorm.
     */
    private void setDirty(boolean dirty) {
        this.dirty = dirty;
        fireDirtyChanged();
    }

    /**
     * @return Returns the dirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Writes the whole normList for nuCode and regionCode through the controller. On success it
     * clears dirty and returns true. On a DaoException it shows the error and returns false, and
     * the pane stays dirty.
     */
    public boolean save() {
        try {
            getController().setNormSP4List(nuCode, regionCode, normList);
    
            setDirty(false);
            return true;
        } catch (DaoException e) {
            showError(e);
        }
        return false;
    }

    /**
     * Rebuilds sourceMap, pollMap and pollList from a flat list. The same NormSP4 instance goes
     * into both maps, which is what lets an edit in one tab appear in the other.
     */
    private void loadNormList(List<NormSP4> normList) {
        try {
            sourceMap = new TreeMap<Integer, NormSPMap>();
            for (NormSP4 nsp : normList) {
                // Norms whose source number is not in sourceList are left out of sourceMap, but
                // they still enter pollMap below. Such a record can show in the by-pollutant tab,
                // while findNormSP, which reads sourceMap, returns null for it.
                if (findSource(nsp.getSourceNumber()) != null) {
                    NormSPMap list = sourceMap.get(nsp.getSourceNumber());
                    if (list == null) {
                        list = new NormSPMap();
                        sourceMap.put(nsp.getSourceNumber(), list);
                    }
                    list.add(nsp.getCode(), nsp);
                }
            }
            
            pollMap = new TreeMap<Integer, NormSPMap>();
            for (NormSP4 nsp : normList) {
                NormSPMap list = pollMap.get(nsp.getCode());
                if (list == null) {
                    list = new NormSPMap();
                    pollMap.put(nsp.getCode(), list);
                }
                list.add(nsp.getSourceNumber(), nsp);
            }

            // pollList follows the ascending code order of pollMap. A code for which the
            // pollutants controller returns null gets no row, but its pollMap entry remains. So
            // each pollutant in pollList has a pollMap entry, while the reverse need not hold.
            pollList = new ArrayList<Pollutant>();
            for (Integer code : pollMap.keySet()) {
                Pollutant p = getController().getPollutantsController().getPollutant(code);
                if (p != null) {
                    pollList.add(p);
                }
            }
        } catch (WeldalinException e) {
            showError(e);
        } catch (ServiceLocatorException e) {
            showError(e);
        }
    }

    /**
     * Built once. The toolbar actions are added only if the pane is editable at that moment, so a
     * later change of pdvYear neither adds nor removes them.
     */
    private JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(new JLabel("Год разработки проекта нормативов ПДВ"));
            // Here the year is padded with a space on each side. Later calls of setParams write it
            // without the padding.
            getPdvYearField().setText(pdvYear > 0 ? new StringBuilder(" ").append(pdvYear).append(" ").toString() : ""); //$NON-NLS-N$
            panel.add(getPdvYearField());
            topPanel.add(panel, BorderLayout.CENTER); 

            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            if (isEditable()) {
                toolBar.add(getCopyToYearsAction());
                toolBar.add(getAddPollAction());
                toolBar.add(getDeletePollAction());
            }
            topPanel.add(toolBar, BorderLayout.EAST); 
        }
        return topPanel;
    }

    private JTextField getPdvYearField() {
        if (pdvYearField == null) {
            pdvYearField = new JTextField(6);
            pdvYearField.setEditable(false);
        }
        return pdvYearField;
    }

    /**
     * Its command name matches the "print" branch of actionPerformed, which builds the report.
     */
    public Action getPrintAction() {
        if (printAction == null) {
            printAction = new EcosafeBaseAction("print", this); //$NON-NLS-N$
            printAction.putValue(Action.NAME, "Нормативы");
        }
        return printAction;
    }

    /**
     * The InventoryBaseAction command names match branches of actionPerformed: copy_to_years here,
     * del_poll and add_poll below.
     */
    public Action getCopyToYearsAction() {
        if (copyToYearsAction == null) {
            copyToYearsAction = new InventoryBaseAction("copy_to_years", this);
        }
        return copyToYearsAction;
    }

    public Action getDeletePollAction() {
        if (deletePollAction == null) {
            deletePollAction = new InventoryBaseAction("del_poll", this);
            // Starts disabled. pollNormTableSelected enables it once a row of the by-source norm
            // table is selected and the pane is editable.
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
     * The order of the tabs fixes the indices used across the pane: 0 is by source and 1 is by
     * pollutant.
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel(new BorderLayout());
            tabbedPane = new JTabbedPane();
            tabbedPane.addTab("По источнику", getBySourcePanel()); //$NON-NLS-N$
            tabbedPane.addTab("По веществу", getByPollPanel()); //$NON-NLS-N$
            centerPanel.add(tabbedPane, BorderLayout.CENTER);
            // On each tab switch, the first row of that tab's list table is selected again, so the
            // detail fields match the visible tab. Adding works only on the by-source tab, because
            // addPollutant reads the source selection. The pollutant tab disables both add and
            // delete.
            tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (NormSPKvPane.this.tabbedPane.getSelectedIndex() == 0) {
                        NormSPKvPane.this.sourceTable.clearSelection();
                        NormSPKvPane.this.sourceTable.changeSelection(0, 0, false, false);
                        NormSPKvPane.this.getAddPollAction().setEnabled(NormSPKvPane.this.isEditable());
                    } else {
                        NormSPKvPane.this.pollTable.clearSelection();
                        NormSPKvPane.this.pollTable.changeSelection(0, 0, false, false);
                        NormSPKvPane.this.getDeletePollAction().setEnabled(false);
                        NormSPKvPane.this.getAddPollAction().setEnabled(false);
                    }
                }
            });
        }
        return centerPanel;
    }

    /**
     * Detail fields shared by both tabs: source kind, aggregate state, workshop and fabricating.
     * The selection handlers fill them. GridBag columns 0..4 get preferred widths, the workshop
     * and fabricating fields span four columns, and only the last row carries weight, so spare
     * space goes there.
     */
    private JPanel getBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new JPanel(new BorderLayout());
            GridBagLayout layout = new GridBagLayout();
            layout.columnWidths = new int[] {100, 140, 140, 100, 400};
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
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridy = 1;
            panel.add(new JLabel("Цех"), constr);
    
            constr = new GridBagConstraints();
            constr.insets = new Insets(4, 4, 0, 12);
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 1;
            constr.gridy = 1;
            constr.gridwidth = 4;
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
            constr.gridwidth = 4;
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
     * Source list on the left, norm table in the centre and source name below. FixedColumnTable
     * gets the first four columns as fixed: code, name and the two design-year columns. The sixty
     * yearly columns are laid out next to them.
     */
    private JPanel getBySourcePanel() {
        if (bySourcePanel == null) {
            bySourcePanel = new JPanel(new BorderLayout());
            ScrollPane scrollPane = new ScrollPane(getSourceTable());
            scrollPane.setPreferredSize(new Dimension(100, 100));
            bySourcePanel.add(scrollPane, BorderLayout.WEST);
            FixedColumnTable table = new FixedColumnTable(getPollNormTable());
            table.setFixedColumns(4);
            bySourcePanel.add(table, BorderLayout.CENTER);

            GridBagLayout layout = new GridBagLayout();
            layout.columnWidths = new int[] {100, 300};
            JPanel panel = new JPanel(layout);
            GridBagConstraints constr = new GridBagConstraints();
            constr.insets = new Insets(4, 4, 4, 4);
            constr.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel("Наименование источника"), constr);
    
            constr = new GridBagConstraints();
            constr.insets = new Insets(4, 4, 4, 8);
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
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

    /**
     * Counterpart of getBySourcePanel for the pollutant tab: the pollutant list sits on the left,
     * and sources form the norm rows.
     */
    private JPanel getByPollPanel() {
        if (byPollPanel == null) {
            byPollPanel = new JPanel(new BorderLayout());
            ScrollPane scrollPane = new ScrollPane(getPollTable());
            scrollPane.setPreferredSize(new Dimension(100, 100));
            byPollPanel.add(scrollPane, BorderLayout.WEST);
            FixedColumnTable table = new FixedColumnTable(getSrcNormTable());
            table.setFixedColumns(4);
            byPollPanel.add(table, BorderLayout.CENTER);

            GridBagLayout layout = new GridBagLayout();
            layout.columnWidths = new int[] {100, 300};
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
            byPollPanel.add(panel, BorderLayout.SOUTH); 
        }
        return byPollPanel;
    }

    /**
     * Модель для таблицы со списком источников.
     */
    private class SourceTableModel extends AbstractSortedModel<EmissionSource> {
        private static final long serialVersionUID = 1L;

        /**
         * Reads the sourceList field on every call, so after setParams or formNorm replace that
         * field, a revalidate is enough to show the new rows.
         */
        @Override
        public List<EmissionSource> getList() {
            return sourceList;
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            EmissionSource src = getList().get(rowIndex);
            return src.getNumber();
        }

        @Override
        public String getColumnName(int column) {
            return "№ источника"; //$NON-NLS-N$
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return Integer.class;
        }

    }

    /**
     * Selection changes call sourceTableSelected, which swaps the rows of the by-source norm
     * table.
     */
    private JTable getSourceTable() {
        if (sourceTable == null) {
            sourceTable = new JSortedTable(new SourceTableModel());
            sourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    sourceTableSelected();
                }
            });
        }
        return sourceTable;
    }

    /**
     * Модель для таблицы со списком веществ.
     */
    private class PollTableModel extends AbstractSortedModel<Pollutant> {
        private static final long serialVersionUID = 1L;

        /**
         * Reads the pollList field on every call. A null entry gives an empty cell.
         */
        @Override
        public List<Pollutant> getList() {
            return pollList;
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Pollutant poll = getList().get(rowIndex);
            return poll != null ? Integer.valueOf(poll.getCode()) : null;
        }

        @Override
        public String getColumnName(int column) {
            return "Код ЗВ"; //$NON-NLS-N$
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return Integer.class;
        }
    }

    /**
     * Selection changes call pollTableSelected, which swaps the rows of the by-pollutant norm
     * table.
     */
    private JTable getPollTable() {
        if (pollTable == null) {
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
     * Модель для таблицы с NormSP в таблице по источнику.
     */
    private class PollNormTableModel extends AbstractSortedModel<NormSP> {
        private static final long serialVersionUID = 1L;

        /**
         * Rows are the per-pollutant NormSP of the selected source, but the row object only
         * supplies the keys. Every value is looked up by code, source number and year index
         * through findNormSP. Amounts of zero or below are returned as null and show as blank
         * cells.
         */
        @Override
        public List<NormSP> getList() {
            return pollNormList;
        }

        public int getColumnCount() {
            // Four fixed columns plus ten per year index 0..5: 4 + 6 * 10 = 64 columns.
            return COLUMN_V + YEAR_PDV * 10; 
        }

        public JTable getTable() {
            return pollNormTable;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            NormSP poll = getList().get(rowIndex);
            if (poll != null) {
                if (columnIndex == COLUMN_CODE) {
                    return poll.getCode();
                } else if (columnIndex == COLUMN_NAME) {
                    return poll.getName();
                } else if (columnIndex == COLUMN_PDVS) {
                    // Both design-year columns read the YEAR_PDV record, not a yearly group.
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), YEAR_PDV);
                    double d = 0.0;
                    if (nsp != null) {
                        d = nsp.getEmissionS();
                    }
                    return d > 0.0 ? d : null;
                } else if (columnIndex == COLUMN_PDVY) {
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), YEAR_PDV);
                    double d = 0.0;
                    if (nsp != null) {
                        d = nsp.getEmissionY();
                    }
                    return d > 0.0 ? d : null;
                }
                
                // Example: column 27 gives y = 23 / 10 = 2 and k = 23 % 10 = 3. Since k is odd and
                // above 1, the cell shows EY of quarter (3 - 2) / 2 = 0, the first quarter's
                // tonnes of year pdvYear + 2.
                int y = (columnIndex - COLUMN_V) / 10;
                NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), y);
                if (nsp != null) {
                    int k = (columnIndex - COLUMN_V) % 10; 
                    double d = 0.0;
                    if (k == 0) {
                        // PDVS
                        d = nsp.getEmissionS();
                    } else if (k == 1) {
                        // PDVY
                        d = nsp.getEmissionY();
                    } else {
                        // For k from 2 to 9, even slots hold a quarter's g/s and odd slots its
                        // tonnes. The quarter index (k - 2) / 2 runs 0..3.
                        int k1 = k % 2;
                        if (k1 == 0) {
                            // Массив PDVS по кварталам
                            d = nsp.getES((k - 2) / 2);
                        } else {
                            d = nsp.getEY((k - 2) / 2);
                        }
                    }
                    return d > 0.0 ? d : null;
                }
            }
            return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // A null value counts as 0, and other values are cast to Double, as getColumnClass
            // declares. Each branch changes data only when the new value differs. When findNormSP
            // finds no record, the edit is ignored.
            NormSP poll = getList().get(rowIndex);
            if (poll != null) {
                // The design-year columns set only the YEAR_PDV record's annual amount; its
                // quarters are not touched.
                if (columnIndex == COLUMN_PDVS) {
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), YEAR_PDV);
                    if (nsp != null) {
                        double d = aValue != null ? (Double) aValue : 0.0;
                        if (nsp.getEmissionS() != d) {
                            nsp.setEmissionS(d);
                            setDirty(true);
                        }
                    }
                } else if (columnIndex == COLUMN_PDVY) {
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), YEAR_PDV);
                    if (nsp != null) {
                        double d = aValue != null ? (Double) aValue : 0.0;
                        if (nsp.getEmissionY() != d) {
                            nsp.setEmissionY(d);
                            setDirty(true);
                        }
                    }
                } else {
                    int y = (columnIndex - COLUMN_V) / 10;
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), y);
                    if (nsp != null) {
                        double d = aValue != null ? (Double) aValue : 0.0;
                        int k = (columnIndex - COLUMN_V) % 10; 
                        if (k == 0) {
                            // PDVS
                            if (nsp.getEmissionS() != d) {
                                // An annual g/s edit is copied by setQuartersES into each quarter
                                // that overlaps startDate..endDate. Quarters outside the period
                                // keep their old values.
                                nsp.setEmissionS(d);
                                setQuartersES(nsp);
                                setDirty(true);
                            }
                        } else if (k == 1) {
                            // PDVY
                            if (nsp.getEmissionY() != d) {
                                // An annual tonnes edit is spread again over all four quarters by
                                // setQuartersEY, in proportion to their days inside the period.
                                // Earlier quarter values entered by hand are replaced.
                                nsp.setEmissionY(d);
                                setQuartersEY(nsp);
                                setDirty(true);
                            }
                        } else {
                            int ind = (k - 2) / 2;
                            int k1 = k % 2;
                            if (k1 == 0) {
                                // Массив PDVS по кварталам
                                if (nsp.getES(ind) != d) {
                                    // After a quarter g/s edit, the annual g/s becomes the largest
                                    // quarterly value. Lowering the peak quarter therefore lowers
                                    // the annual figure too.
                                    nsp.setES(ind, d); 
                                    // Обновляем максимальное значение 
                                    nsp.setEmissionS(nsp.getMaxES());
                                    setDirty(true);
                                }
                            } else {
                                if (nsp.getEY(ind) != d) {
                                    // The old value is kept so the edit can be undone. If
                                    // getSumEY(ind) exceeds the annual tonnes, the quarter is
                                    // restored and a message is shown. Otherwise
                                    // fillByQuarter(nsp, ind + 1) shares what is left of the year
                                    // among the quarters after the edited one. setDirty runs in
                                    // both cases.
                                    double old = nsp.getEY(ind);
                                    nsp.setEY(ind, d); 
                                    // Сумма по кварталам не должна превышать годовой выброс
                                    if (nsp.getSumEY(ind) > nsp.getEmissionY()) {
                                        // Возвращаем старое значение
                                        nsp.setEY(ind, old);
                                        JOptionPane.showMessageDialog(NormSPKvPane.this, "<html>Суммарное значение выбросов по кварталам<br>не может быть больше годового.</html>"); //$NON-NLS-N$
                                    } else {
                                        fillByQuarter(nsp, ind + 1);
                                    }
                                    setDirty(true);
                                }
                            }
                        }
                    }
                    // The whole table is repainted, because one edit can change several cells of
                    // the row, such as the other quarters or the annual g/s.
                    getTable().repaint();
                }
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 0 holds codes, column 1 names and all others amounts. Double is the type
            // setValueAt casts edited values to.
            if (columnIndex == 1) {
                return String.class;
            }
            if (columnIndex == 0) {
                return Integer.class;
            }
            return Double.class;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return "Код ЗВ"; //$NON-NLS-N$
            }
            if (column == 1) {
                return "Наименование ЗВ"; //$NON-NLS-N$
            }
            if (column == 2) {
                return "ПДВ, г/c"; //$NON-NLS-N$
            }
            if (column == 3) {
                return "ПДВ, т/год"; //$NON-NLS-N$
            }
            // Shifting by one makes the annual g/s slot odd and the annual tonnes slot even, the
            // same parity as the quarter slots. Column 4 gives n = 1 and "г/с"; column 7 gives n =
            // 4 and "т/год".
            int n = (column - COLUMN_V + 1) % 10;
            int n1 = n % 2;
            if (n1 == 0) {
                return "т/год"; //$NON-NLS-N$
            }
            return "г/с"; //$NON-NLS-N$
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only amount columns can be edited, and isEditable is checked again on each call.
            if (columnIndex > COLUMN_NAME && isEditable()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Таблица с NormSP в таблице по источнику.
     */
    private JTable getPollNormTable() {
        if (pollNormTable == null) {
            // Created without a model. setTableHeader installs the model and the grouped header
            // right after.
            pollNormTable = new JSortedTable();
            pollNormTable.setColumnSelectionAllowed(true);
            pollNormTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            if (isEditable()) {
                ((JSortedTable) pollNormTable).addAction(getDeletePollAction());
            }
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
     * Прорисовка заголовков таблицы нормативов выбросов.
     */
    protected void setTableHeader() {
        // Does nothing until the table exists. Each call installs a fresh PollNormTableModel and
        // rebuilds widths and groups from the current pdvYear.
        if (pollNormTable == null) {
            return;
        }
        
        pollNormTable.setModel(new PollNormTableModel());
        
        // Группировка столбцов -----------------------------
        TableColumnModel cm = pollNormTable.getColumnModel();

        // Preferred widths: 80 for amount columns, 60 for the code and 180 for the name.
        final int[] COLUMN_POLLS_WIDTHS = new int[cm.getColumnCount()];
        for (int i = 0; i < COLUMN_POLLS_WIDTHS.length; i++) {
            COLUMN_POLLS_WIDTHS[i] = 80;
        }
        COLUMN_POLLS_WIDTHS[COLUMN_CODE] = 60;
        COLUMN_POLLS_WIDTHS[COLUMN_NAME] = 180;
        ((JSortedTable) pollNormTable).setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);

        GroupableTableHeader header = new GroupableTableHeader(cm);
        ColumnGroup g_0;
        // The groups walk the columns from COLUMN_V in steps of ten. Each year group first takes
        // its two annual columns, then four quarter subgroups of two columns each. With pdvYear
        // 2020 the titles run from "2020 г." to "2025 г.". Columns 2 and 3, which hold the design
        // year, get no group.
        int c = COLUMN_V;
        for (int y = 0; y < YEAR_PDV; y++) {
            g_0 = new ColumnGroup((pdvYear + y) + " г."); //$NON-NLS-N$
            // PDVS и PDVY за год
            g_0.add(cm.getColumn(c++));
            g_0.add(cm.getColumn(c++));
            for (int k = 1; k < 5; k++) {
                ColumnGroup g_k = new ColumnGroup(k + " квартал"); //$NON-NLS-N$
                g_k.add(cm.getColumn(c++));
                g_k.add(cm.getColumn(c++));
                g_0.add(g_k);
            }

            header.addColumnGroup(g_0);
        }
        pollNormTable.setTableHeader(header);
        cm.setColumnMargin(0);
    }

    /**
     * Модель для таблицы с NormSP в таблице по веществу.
     */
    private class SrcNormTableModel extends AbstractSortedModel<NormSP> {
        private static final long serialVersionUID = 1L;

        /**
         * By-pollutant counterpart of PollNormTableModel: each row is one source of the selected
         * pollutant. Values are read from pollMap by code and source number, while edits go
         * through findNormSP and sourceMap. Both maps hold the same records, so changes show in
         * both tabs. A record whose source is absent from sourceList can be displayed here but not
         * edited.
         */
        @Override
        public List<NormSP> getList() {
            return srcNormList;
        }

        public int getColumnCount() {
            return COLUMN_V + YEAR_PDV * 10; 
        }

        public JTable getTable() {
            return srcNormTable;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            NormSP poll = getList().get(rowIndex);
            if (poll != null) {
                if (columnIndex == COLUMN_CODE) {
                    // The code column shows the source number, and the name column the source
                    // name. The name is blank when the source is not in sourceList.
                    return poll.getSourceNumber();
                } else if (columnIndex == COLUMN_NAME) {
                    EmissionSource es = findSource(poll.getSourceNumber());
                    return es != null ? es.getName() : null;
                } else if (columnIndex == COLUMN_PDVS) {
                    // The design-year columns read the YEAR_PDV record from pollMap, by pollutant
                    // code and then source number.
                    NormSPMap map = pollMap.get(poll.getCode());
                    NormSP4 nsp4 = map.get(poll.getSourceNumber(), YEAR_PDV);
                    if (nsp4 != null) {
                        double d = nsp4.getEmissionS();
                        return d > 0.0 ? d : null;
                    }
                    return null;
                } else if (columnIndex == COLUMN_PDVY) {
                    NormSPMap map = pollMap.get(poll.getCode());
                    NormSP4 nsp4 = map.get(poll.getSourceNumber(), YEAR_PDV);
                    if (nsp4 != null) {
                        double d = nsp4.getEmissionY();
                        return d > 0.0 ? d : null;
                    }
                    return null;
                }

                // Same column arithmetic as the by-source model: y = (column - COLUMN_V) / 10 and
                // slot k = (column - COLUMN_V) % 10.
                int y = (columnIndex - COLUMN_V) / 10;
                NormSPMap map = pollMap.get(poll.getCode());
                if (map == null) {
                    return null;
                }
                NormSP4 nsp4 = map.get(poll.getSourceNumber(), y);
                if (nsp4 != null) {
                    int k = (columnIndex - COLUMN_V) % 10; 
                    double d = 0.0;
                    if (k == 0) {
                        // PDVS
                        d = nsp4.getEmissionS();
                    } else if (k == 1) {
                        // PDVY
                        d = nsp4.getEmissionY();
                    } else {
                        int k1 = k % 2;
                        if (k1 == 0) {
                            // Массив PDVS по кварталам
                            d = nsp4.getES((k - 2) / 2);
                        } else {
                            d = nsp4.getEY((k - 2) / 2);
                        }
                    }
                    return d > 0.0 ? d : null;
                }
            }
            return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            NormSP poll = getList().get(rowIndex);
            if (poll != null) {
                if (columnIndex == COLUMN_PDVS) {
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), YEAR_PDV);
                    if (nsp != null) {
                        double d = aValue != null ? (Double) aValue : 0.0;
                        if (nsp.getEmissionS() != d) {
                            nsp.setEmissionS(d);
                            setDirty(true);
                        }
                    }
                } else if (columnIndex == COLUMN_PDVY) {
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), YEAR_PDV);
                    if (nsp != null) {
                        double d = aValue != null ? (Double) aValue : 0.0;
                        if (nsp.getEmissionY() != d) {
                            nsp.setEmissionY(d);
                            setDirty(true);
                        }
                    }
                } else {
                    int y = (columnIndex - COLUMN_V) / 10;
                    NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), y);
                    if (nsp != null) {
                        double d = aValue != null ? (Double) aValue : 0.0;
                        int k = (columnIndex - COLUMN_V) % 10; 
                        if (k == 0) {
                            // PDVS
                            if (nsp.getEmissionS() != d) {
                                // The by-source model uses setQuartersES and the period here. This
                                // model sets all four quarters to d, whatever startDate and
                                // endDate are.
                                nsp.setEmissionS(d);
                                // Все кварталы получают такое значение
                                for (int i = 0; i < 4; i++) {
                                    nsp.setES(i, d);
                                }
                                setDirty(true);
                            }
                        } else if (k == 1) {
                            // PDVY
                            if (nsp.getEmissionY() != d) {
                                nsp.setEmissionY(d);
                                setQuartersEY(nsp);
                                setDirty(true);
                            }
                        } else {
                            int ind = (k - 2) / 2;
                            int k1 = k % 2;
                            if (k1 == 0) {
                                // Массив PDVS по кварталам
                                if (nsp.getES(ind) != d) {
                                    // A quarter g/s edit here leaves the annual g/s as it was. The
                                    // by-source model instead resets it to the largest quarterly
                                    // value.
                                    nsp.setES(ind, d); 
                                    setDirty(true);
                                }
                            } else {
                                if (nsp.getEY(ind) != d) {
                                    // Same sum check and redistribution as in the by-source model.
                                    double old = nsp.getEY(ind);
                                    nsp.setEY(ind, d); 
                                    // Сумма по кварталам не должна превышать годовой выброс
                                    if (nsp.getSumEY(ind) > nsp.getEmissionY()) {
                                        // Возвращаем старое значение
                                        nsp.setEY(ind, old);
                                        JOptionPane.showMessageDialog(NormSPKvPane.this, "<html>Суммарное значение выбросов по кварталам<br>не может быть больше годового.</html>"); //$NON-NLS-N$
                                    } else {
                                        fillByQuarter(nsp, ind + 1);
                                    }
                                    setDirty(true);
                                }
                            }
                        }
                    }
                    getTable().repaint();
                }
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 1) {
                return String.class;
            }
            if (columnIndex == 0) {
                return Integer.class;
            }
            return Double.class;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return "№ ист."; //$NON-NLS-N$
            }
            if (column == 1) {
                return "Наименование источника"; //$NON-NLS-N$
            }
            if (column == 2) {
                return "ПДВ, г/c"; //$NON-NLS-N$
            }
            if (column == 3) {
                return "ПДВ, т/год"; //$NON-NLS-N$
            }
            int n = (column - COLUMN_V + 1) % 10;
            int n1 = n % 2;
            if (n1 == 0) {
                return "т/год"; //$NON-NLS-N$
            }
            return "г/с"; //$NON-NLS-N$
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex > COLUMN_NAME && isEditable()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Таблица с NormSP в таблице по веществу.
     */
    private JTable getSrcNormTable() {
        // Built once, with a fixed model. The group titles use pdvYear at creation time, which is
        // why setParams drops this table and has it recreated when reloading. Widths and grouping
        // follow the same scheme as setTableHeader.
        if (srcNormTable == null) {
            srcNormTable = new JSortedTable(new SrcNormTableModel());
            srcNormTable.setColumnSelectionAllowed(true);
            srcNormTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            final int[] COLUMN_POLLS_WIDTHS = new int[srcNormTable.getColumnCount()];
            for (int i = 0; i < COLUMN_POLLS_WIDTHS.length; i++) {
                COLUMN_POLLS_WIDTHS[i] = 80;
            }
            COLUMN_POLLS_WIDTHS[COLUMN_CODE] = 60;
            COLUMN_POLLS_WIDTHS[COLUMN_NAME] = 180;
            ((JSortedTable) srcNormTable).setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);

            TableColumnModel cm = srcNormTable.getColumnModel();
            GroupableTableHeader header = new GroupableTableHeader(cm);
            ColumnGroup g_0;
            int c = COLUMN_V;
            for (int y = 0; y < YEAR_PDV; y++) {
                g_0 = new ColumnGroup((pdvYear + y) + " г."); //$NON-NLS-N$
                // PDVS и PDVY за год
                g_0.add(cm.getColumn(c++));
                g_0.add(cm.getColumn(c++));
                for (int k = 1; k < 5; k++) {
                    ColumnGroup g_k = new ColumnGroup(k + " квартал"); //$NON-NLS-N$
                    g_k.add(cm.getColumn(c++));
                    g_k.add(cm.getColumn(c++));
                    g_0.add(g_k);
                }
                
    
                header.addColumnGroup(g_0);
            }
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
     * Linear scan of sourceList by number. Returns null for a number that is not in the
     * inventory's source list.
     */
    private EmissionSource findSource(int srcNumber) {
        for (EmissionSource source : sourceList) {
            if (source.getNumber() == srcNumber) {
                return source;
            }
        }
        return null;
    }

    /**
     * This action handles its own event and opens the dialog of correction factors.
     */
    public Action getKfAction() {
        if (kfAction == null) {
            kfAction = new InventoryBaseAction("kf_norm") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    showKf();
                }
            };
        }
        return kfAction;
    }

    /**
     * The dialog is parented to the enclosing Dialog or Frame. After setVisible returns, the pdv
     * year is read again. If the dialog changed it, setParams reloads the data and rebuilds the
     * tabs with new titles; with the same year, nothing is reloaded.
     */
    public void showKf() {
        Window w = SwingUtilities.getWindowAncestor(this);
        FactorEmissDlg dlg;
        if (w instanceof Dialog) {
            dlg = new FactorEmissDlg((Dialog) w, getTaskView().getTaskShell(), getController(), 
                    nuCode, pdvYear, editable);
        } else {
            dlg = new FactorEmissDlg((Frame) w, getTaskView().getTaskShell(), getController(), 
                    nuCode, pdvYear, editable);
        }
        dlg.setVisible(true);
        
        int oldYear = pdvYear;
        pdvYear = controller.getYearPdv(nuCode);
        if (oldYear != pdvYear) {
            setParams(regionCode, nuCode, startDate, endDate);
        }
    }

    public Action getFormAction() {
        if (formAction == null) {
            formAction = new InventoryBaseAction("form_norm") {
                private static final long serialVersionUID = 1L;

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
     * Builds a new norm list from inventory data and replaces normList without saving. It needs an
     * enterprise and a pdv year, and sets the period from 1 January of pdvYear to 31 December of
     * pdvYear + YEAR_PDV. Year index 0 comes from the current inventory and indices 1..5 from
     * perspective inventories. Index YEAR_PDV copies index 5, and every record then gets quarter
     * values. An exception raised while building is shown, the old list stays, and finally
     * restores the cursor.
     */
    public void formNorm() {
        if (nuCode == null) {
            JOptionPane.showMessageDialog(this, "Не выбрано предприятие"); //$NON-NLS-N$
            return;
        }

        if (pdvYear == 0) {
            JOptionPane.showMessageDialog(this, "Не установлен год разработки проекта нормативов ПДВ"); //$NON-NLS-N$
            return;
        }

        Calendar c = Calendar.getInstance();
        c.set(pdvYear, Calendar.JANUARY, 1);
        startDate = c.getTime();
        c.set(pdvYear + YEAR_PDV, Calendar.DECEMBER, 31);
        endDate = c.getTime();

        waitCursor();
        try {

            List<NormSP4> newNormList = new ArrayList<NormSP4>();

            // One inventory key per region holding data for this enterprise and regionCode. Values
            // from several keys are merged per source and pollutant.
            List<InventoryKey> keyList = getController().getDistinctRegList(0, nuCode, new String[] {regionCode}, true);

            // Вещества, которые не нормируются
            List<NotNormPoll> notNormList = getController().getNotNormPollutants(nuCode, regionCode);
            // Pollutants that are not normed are matched with Set.contains, so a PollutantES is
            // skipped when it is equal to one of the NotNormPoll entries.
            Set<IPollutant> notNormPolls = new HashSet<IPollutant>();
            for (NotNormPoll poll : notNormList) {
                notNormPolls.add(poll);
            }

            // Формируем PDVS по каждому источнику
            // по данным текущей инвентаризации
            for (InventoryKey invKey : keyList) {
                Inventory inv = getController().getInventory(0, -1, invKey.getNuCode(), invKey.getRegion());
                for (EmissionSource es : inv.getSources()) {
                    // A source's pollutants are loaded only when none are attached yet, and they
                    // then stay attached to that EmissionSource.
                    if (es.getPollutants() == null) {
                        es.setPollutants(getController().getPollutantESList(0, -1, nuCode, es.getNumber()));
                    }
                    for (PollutantES p : es.getPollutants()) {
                        if (!notNormPolls.contains(p)) {
                            NormSP4 nsp = new NormSP4(es.getNumber(), p.getCode(), p.getName(), 0);
                            // indexOf looks for a record equal to the new one under
                            // NormSP4.equals, and a record found is updated instead of added. g/s
                            // keeps the largest value across regions, while tonnes add up.
                            // Example: two regions with 0.5 g/s, 1.2 t and 0.3 g/s, 0.8 t give 0.5
                            // g/s and 2.0 t.
                            int ind = newNormList.indexOf(nsp);
                            if (ind >= 0) {
                                nsp = newNormList.get(ind);
                            } else {
                                newNormList.add(nsp);
                            }
                            nsp.setEmissionS(Math.max(nsp.getEmissionS(), p.getEmissionS()));
                            nsp.setEmissionY(nsp.getEmissionY() + p.getEmissionY());
                        }
                    }
                }
            }

            // Формируем PDVY по данным перспективы
            for (int y = 1; y < YEAR_PDV; y++) {
                for (InventoryKey invKey : keyList) {
                    // Perspective year index y is read for calendar year pdvYear + y. These
                    // sources' pollutant lists are used as returned, with no lazy loading.
                    Inventory inv = getController().getInventoryPerspective(pdvYear + y, -1, nuCode, invKey.getRegion());
                    for (EmissionSource es : inv.getSources()) {
                        for (PollutantES p : es.getPollutants()) {
                            if (!notNormPolls.contains(p)) {
                                NormSP4 nsp = new NormSP4(es.getNumber(), p.getCode(), p.getName(), y);
                                int ind = newNormList.indexOf(nsp);
                                if (ind >= 0) {
                                    nsp = newNormList.get(ind);
                                } else {
                                    newNormList.add(nsp);
                                }
                                nsp.setEmissionS(Math.max(nsp.getEmissionS(), p.getEmissionS()));
                                nsp.setEmissionY(nsp.getEmissionY() + p.getEmissionY());
                            }
                        }
                    }
                }
            }

            // Обработка поправочных коэффициентов к выбросам
            List<FactorEmissSource> factorList = getController().getFactorEmissSourceList(nuCode);
            // Each factor whose source matches and whose year is at or before the record's
            // calendar year multiplies the annual tonnes, so factors compound. Example: pdvYear
            // 2020 and factors 0.9 from 2021 and 0.8 from 2023 on one source. Year index 1 (2021)
            // gets tonnes × 0.9, and index 3 (2023) gets × 0.72. Year index 0 and g/s are not
            // changed.
            for (NormSP4 nsp : newNormList) {
                // Обрабатываем только для перспективы 
                if (nsp.getYear() > 0) {
                    int y = pdvYear + nsp.getYear();
                    for (FactorEmissSource f : factorList) {
                        if (f.getYear() <= y) {
                            if (f.getSourceNumber() == nsp.getSourceNumber()) {
                                if (f.getFactor() != 1.0) {
                                    nsp.setEmissionY(nsp.getEmissionY() * f.getFactor());
                                }
                            }
                        }
                    }
                }
            }

            // Добавляем год проектирования
            List<NormSP4> newNormList6 = new ArrayList<NormSP4>();
            // Runs after the factors, so each YEAR_PDV record copies the adjusted annual values of
            // year index 5. A source and pollutant pair with no year-5 record gets no design-year
            // record.
            for (NormSP4 nsp : newNormList) {
                if (nsp.getYear() == YEAR_PDV - 1) {
                    NormSP4 nsp6 = new NormSP4(nsp.getSourceNumber(), nsp.getCode(), nsp.getName(), YEAR_PDV);
                    nsp6.setEmissionS(nsp.getEmissionS());
                    nsp6.setEmissionY(nsp.getEmissionY());
                    newNormList6.add(nsp6);
                }
            }
            newNormList.addAll(newNormList6);

            // Вычисляем выбросы по кварталам
            for (NormSP4 nsp : newNormList) {
                // Quarters are derived from the annual values and the period for every record, the
                // design year included.
                setQuartersEY(nsp);
                setQuartersES(nsp);
            }

            // The source list is reloaded so that the tables and findSource see the current
            // sources. The derived row lists are set to null, and the selection handlers build
            // them again from the new maps.
            Inventory inv = getController().getInventory(0, 0, nuCode, regionCode, false);
            sourceList = inv.getSources();
            normList = newNormList;
            setDirty(true);
            normBySourceList = null;
            normByPollList = null;
            srcNormList = null;
            pollNormList = null;

            // Selections are cleared before loadNormList. The later changeSelection calls fire the
            // handlers that fill the norm tables and detail fields from the rebuilt maps.
            pollTable.clearSelection();
            sourceTable.clearSelection();
            loadNormList(normList);
            sourceTable.revalidate();
            sourceTable.repaint();
            sourceTable.changeSelection(0, 0, false, false);
            pollTable.revalidate();
            pollTable.repaint();
            pollTable.changeSelection(0, 0, false, false);
            srcNormTable.revalidate();
            srcNormTable.repaint();
            pollNormTable.revalidate();
            pollNormTable.repaint();

            setDirty(true);
            JOptionPane.showMessageDialog(this, "Формирование закончено."); //$NON-NLS-N$
        } catch(Exception e) {
            showError(e);
        } finally {
            defaultCursor();
        }
    }

    /**
     * Variant driven by an explicit period instead of pdvYear. A missing enterprise or date throws
     * UserException before anything changes, and the given dates become startDate and endDate. The
     * list is built in the same steps as formNorm(), but quarters are computed only for year
     * indices below YEAR_PDV. Annual values are then replaced by the quarter sum and peak. pdvYear
     * is not checked here.
     */
    public void formNorm(Date bdate, Date edate) throws UserException {
        if (nuCode == null) {
            throw new UserException("Не выбрано предприятие");
        }

        if (bdate == null || edate == null) {
            throw new UserException("Не установлен период для формирования");
        }

        this.startDate = bdate;
        this.endDate = edate;

        try {
            waitCursor();

            List<NormSP4> newNormList = new ArrayList<NormSP4>();

            List<InventoryKey> keyList = getController().getDistinctRegList(0, nuCode, new String[] {regionCode}, true);

            // Вещества, которые не нормируются
            List<NotNormPoll> notNormList = getController().getNotNormPollutants(nuCode, regionCode);
            Set<IPollutant> notNormPolls = new HashSet<IPollutant>();
            for (NotNormPoll poll : notNormList) {
                notNormPolls.add(poll);
            }

            // Формируем PDVS по каждому источнику
            // по данным текущей инвентаризации
            for (InventoryKey invKey : keyList) {
                Inventory inv = getController().getInventory(0, -1, invKey.getNuCode(), invKey.getRegion());
                for (EmissionSource es : inv.getSources()) {
                    if (es.getPollutants() == null) {
                        es.setPollutants(getController().getPollutantESList(0, -1, nuCode, es.getNumber()));
                    }
                    for (PollutantES p : es.getPollutants()) {
                        if (!notNormPolls.contains(p)) {
                            NormSP4 nsp = new NormSP4(es.getNumber(), p.getCode(), p.getName(), 0);
                            int ind = newNormList.indexOf(nsp);
                            if (ind >= 0) {
                                nsp = newNormList.get(ind);
                            } else {
                                newNormList.add(nsp);
                            }
                            nsp.setEmissionS(Math.max(nsp.getEmissionS(), p.getEmissionS()));
                            nsp.setEmissionY(nsp.getEmissionY() + p.getEmissionY());
                        }
                    }
                }
            }

            // Формируем PDVY по данным перспективы
            for (int y = 1; y < YEAR_PDV; y++) {
                for (InventoryKey invKey : keyList) {
                    Inventory inv = getController().getInventoryPerspective(pdvYear + y, -1, nuCode, invKey.getRegion());
                    for (EmissionSource es : inv.getSources()) {
                        for (PollutantES p : es.getPollutants()) {
                            if (!notNormPolls.contains(p)) {
                                NormSP4 nsp = new NormSP4(es.getNumber(), p.getCode(), p.getName(), y);
                                int ind = newNormList.indexOf(nsp);
                                if (ind >= 0) {
                                    nsp = newNormList.get(ind);
                                } else {
                                    newNormList.add(nsp);
                                }
                                nsp.setEmissionS(Math.max(nsp.getEmissionS(), p.getEmissionS()));
                                nsp.setEmissionY(nsp.getEmissionY() + p.getEmissionY());
                            }
                        }
                    }
                }
            }

            // Обработка поправочных коэффициентов к выбросам
            List<FactorEmissSource> factorList = getController().getFactorEmissSourceList(nuCode);
            for (NormSP4 nsp : newNormList) {
                // Обрабатываем только для перспективы 
                if (nsp.getYear() > 0) {
                    int y = pdvYear + nsp.getYear();
                    for (FactorEmissSource f : factorList) {
                        if (f.getYear() <= y) {
                            if (f.getSourceNumber() == nsp.getSourceNumber()) {
                                if (f.getFactor() != 1.0) {
                                    nsp.setEmissionY(nsp.getEmissionY() * f.getFactor());
                                }
                            }
                        }
                    }
                }
            }

            // Добавляем год проектирования
            List<NormSP4> newNormList6 = new ArrayList<NormSP4>();
            for (NormSP4 nsp : newNormList) {
                if (nsp.getYear() == YEAR_PDV - 1) {
                    NormSP4 nsp6 = new NormSP4(nsp.getSourceNumber(), nsp.getCode(), nsp.getName(), YEAR_PDV);
                    nsp6.setEmissionS(nsp.getEmissionS());
                    nsp6.setEmissionY(nsp.getEmissionY());
                    newNormList6.add(nsp6);
                }
            }
            newNormList.addAll(newNormList6);

            // Вычисляем выбросы по кварталам
            for (NormSP4 nsp : newNormList) {
                // Design-year records keep their copied annual values, and their quarters are not
                // set here. For the others, annual tonnes become the sum of quarter tonnes, so the
                // parts of a year outside the period drop out. Example with calendar quarters: 365
                // t in a 365-day year and a period starting 1 July give 0 t for Q1 and Q2, 92 t
                // each for Q3 and Q4, and 184 t for the year.
                if (nsp.getYear() != YEAR_PDV) {
                    setQuartersEY(nsp);
                    setQuartersES(nsp);
                    // Корректировка
                    nsp.setEmissionY(nsp.getSumEY());
                    nsp.setEmissionS(nsp.getMaxES());
                }
            }

            Inventory inv = getController().getInventory(0, 0, nuCode, regionCode, false);
            sourceList = inv.getSources();
            normList = newNormList;
            normBySourceList = null;
            normByPollList = null;
            srcNormList = null;
            pollNormList = null;

            loadNormList(normList);
            sourceTable.clearSelection();
            sourceTable.revalidate();
            sourceTable.repaint();
            sourceTable.changeSelection(0, 0, false, false);
            pollTable.clearSelection();
            pollTable.revalidate();
            pollTable.repaint();
            pollTable.changeSelection(0, 0, false, false);
            srcNormTable.revalidate();
            srcNormTable.repaint();
            pollNormTable.revalidate();
            pollNormTable.repaint();

            setDirty(true);
            JOptionPane.showMessageDialog(this, "Формирование закончено."); //$NON-NLS-N$
        } catch(Exception e) {
            showError(e);
        } finally {
            defaultCursor();
        }
    }

    /**
     * Fills the norm_sp_kv.jdbr template with the enterprise as data set "natureuser", the rows of
     * createPrintValues as "polls", and variables year1..year6 holding pdvYear..pdvYear + 5. If
     * looking up the enterprise fails, the error is shown and the report is still built without
     * that data set. Inside a dialog, the report opens modally with that window as owner.
     */
    private void printReport() {
        try {
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            // template
            URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/norm_sp_kv.jdbr"); //$NON-NLS-N$

            // Предприятие - natureuser
            try {
                NatureUser nu = controller.getNatureUserController().
                        findNatureUser(nuCode);
                dataSetList.add(new ObjectDataSet("natureuser", nu)); //$NON-NLS-N$
            } catch (ServiceLocatorException e) {
                showError(e);
            }
            
            // Формирование данных
            List<PrintItem> printValues = createPrintValues();

            dataSetList.add(new IterableDataSet("polls", printValues)); //$NON-NLS-N$
            
            Map<Object,Object> vars = new HashMap<Object,Object>();
            for (int i = 0; i < YEAR_PDV; i++) {
                // year(i + 1) labels the values of PrintItem.value starting at offset i * 9; year3
                // labels values 18..26.
                vars.put("year" + (i + 1), pdvYear + i); //$NON-NLS-N$
            }
            TableTitleValue.registerValue();
            vars.put("_tableHeader", new TableTitle()); //$NON-NLS-N$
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
     * Формирование данных
     * @return
     */
    public List<PrintItem> createPrintValues() {
        // One item per pollutant and source pair, taken from pollMap for the pollutants listed in
        // pollList. Codes missing from pollList are not printed.
        List<PrintItem> printValues = new ArrayList<PrintItem>();
        // По веществам
        for (Pollutant poll : pollList) {
            // This local sourceMap is the pollutant's map keyed by source number, not the field of
            // the same name.
            NormSPMap sourceMap = pollMap.get(poll.getCode());
            // Цикл по нормативам этого ЗВ / по источникам
            List<NormSP>  srcList = sourceMap.getSecondList();
            for (NormSP nsp : srcList) {
                PrintItem item = new PrintItem();
                printValues.add(item);
                item.code = poll.getCode();
                item.pollName = poll.getName();
                item.sourceNumber = nsp.getSourceNumber();
                EmissionSource es = findSource(item.sourceNumber);
                // Цех и производства источника
                if (es.getWorkshop() != null) {
                    item.workshop = es.getWorkshop().getName();
                }
                // The workshop name and the fabricating list are joined by a newline; either one
                // may be absent.
                String f = getFabricating(es);
                if (f.length() > 0) {
                    if (item.workshop.length() > 0) {
                        item.workshop = item.workshop + "\n"; //$NON-NLS-N$
                    }
                    item.workshop = item.workshop + f;
                }
                // Заполняем массив значений по годам
                int ind = 0;
                // ind advances nine per year index 0..5: eight quarter values, then the annual
                // tonnes. A year with no record skips its nine slots, which stay 0. Example:
                // third-quarter tonnes of year index 2 land at 2 * 9 + 5 = 23. The YEAR_PDV record
                // is not printed.
                for (int y = 0; y < YEAR_PDV; y++) {
                    NormSP4 nsp4 = sourceMap.get(item.sourceNumber, y);
                    if (nsp4 != null) {
                        // По кварталам
                        for (int k = 0; k < 4; k++) {
                            item.value[ind++] = Utilities.round(nsp4.getES(k), PollutantAir.EMISSIONS_DECIMAL);
                            item.value[ind++] = Utilities.round(nsp4.getEY(k), PollutantAir.EMISSIONY_DECIMAL);
                        }
                        // Годовой выброс
                        item.value[ind++] = Utilities.round(nsp4.getEmissionY(), PollutantAir.EMISSIONY_DECIMAL);
                    } else {
                        ind += 9;
                    }
                }
            }
        }
        // The final order is by code, then by source, whatever the order of pollList and the maps.
        Collections.sort(printValues);
        return printValues;
    }

    /**
     * Dispatches on the command names given to the actions; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if ("print".equals(e.getActionCommand())) { //$NON-NLS-N$
            printReport();
        } else if ("copy_to_years".equals(e.getActionCommand())) { //$NON-NLS-N$
            // copy_to_years needs a pdv year from 2000 on and a cell selected in the norm table of
            // the visible tab. Only columns after COLUMN_V are taken, and the year index comes
            // from the column as in the table models. Example: column 15 gives y = 1, so after
            // confirmation the values of year pdvYear + 1 are copied to year indices 2..5.
            if (pdvYear < 2000) {
                return;
            }
            int p = tabbedPane.getSelectedIndex();
            JTable table = null;
            if (p == 0) {
                table = pollNormTable; 
            } else {
                table = srcNormTable;
            }
            int column = table.getSelectedColumn();
            int row = table.getSelectedRow();
            if (column <= COLUMN_V || row < 0 || row >= table.getRowCount()) {
                return;
            }

            // The selected row index is used directly on the model's list from getList.
            NormSP poll = ((AbstractSortedModel<NormSP>) table.getModel()).getList().get(row);
            if (poll != null) {
                int y = (column - COLUMN_V) / 10;
                int option = JOptionPane.showConfirmDialog(this, "Скопировать выбросы за " + (y + pdvYear) + " год в следующие года?"); //$NON-NLS-N$
                // showConfirmDialog returns YES_OPTION for yes, which has the same value as
                // OK_OPTION.
                if (option == JOptionPane.OK_OPTION) {
                    copyToNextYears(poll, y);
                }
            }
        } else if ("del_poll".equals(e.getActionCommand())) { //$NON-NLS-N$
            // del_poll works only on the by-source tab. The row is removed from the shown list.
            // Then every year record with that pollutant code and source number is removed from
            // normList and from the lists in both maps. The map keys stay with empty lists, which
            // getSecondList skips. pollList is left as it is.
            int p = tabbedPane.getSelectedIndex();
            if (p != 0) {
                return;
            }
            int row = pollNormTable.getSelectedRow();
            if (row < 0 || row >= pollNormTable.getRowCount()) {
                return;
            }
            NormSP poll = ((AbstractSortedModel<NormSP>) pollNormTable.getModel()).getList().remove(row);
            removePoll(normList, poll);
            NormSPMap map = sourceMap.get(poll.getSourceNumber());
            List<NormSP4> list = map.getList(poll.getCode());
            removePoll(list, poll);

            map = pollMap.get(poll.getCode());
            list = map.getList(poll.getSourceNumber());
            removePoll(list, poll);
            pollNormTable.revalidate();
            setDirty(true);
        } else if ("add_poll".equals(e.getActionCommand())) { //$NON-NLS-N$
            try {
                addPollutant();
            } catch (WeldalinException e1) {
                showError(e1);
            }
        }
    }

    /**
     * Adds the chosen pollutants to the source selected in the by-source tab; pollutants already
     * normed for it are skipped. Each new one gets a base record, year records from 1 up to the
     * year of endDate but below YEAR_PDV, and a YEAR_PDV record. All of them go into normList,
     * sourceMap and pollMap, and the base record is also appended to the shown rows. pollList is
     * not extended, so the new code reaches the pollutant tab only when loadNormList runs again.
     */
    protected void addPollutant() throws WeldalinException {
        int i = sourceTable.getSelectedRow();
        EmissionSource es = null;
        if (sourceList == null || i < 0 || i >= sourceList.size()) {
            return;
        }
        es = sourceList.get(i);
        if (es == null) {
            return;
        }

        List<ISubstance> pollutants = selectPollutants();
        if (pollutants != null) {
            // An open cell editor is dropped before the lists change.
            if (getPollTable().isEditing()) {
                getPollTable().removeEditor();
            }
            int row = getPollTable().getRowCount();
            for (ISubstance a : pollutants) {
                NormSP4 nsp = new NormSP4(a.getCode(), a.getName());
                nsp.setSourceNumber(es.getNumber());
                // indexOf relies on NormSP4.equals to detect a pollutant that is already normed
                // for this source.
                if (normList.indexOf(nsp) < 0) {
                    normList.add(nsp);
                    // A source without norms gets a new map, which becomes the shown list.
                    NormSPMap map = sourceMap.get(nsp.getSourceNumber());
                    if (map == null) {
                        map = new NormSPMap();
                        sourceMap.put(nsp.getSourceNumber(), map);
                        normBySourceList = map;
                        pollNormList = new ArrayList<NormSP>();
                    }
                    // pollNormList holds the rows of the by-source table for the selected source,
                    // so the new pollutant appears there after revalidate.
                    pollNormList.add(nsp);
                    map.add(nsp.getCode(), nsp);

                    NormSPMap pmap = pollMap.get(nsp.getCode());
                    if (pmap == null) {
                        pmap = new NormSPMap();
                        pollMap.put(nsp.getCode(), pmap);
                    }
                    pmap.add(nsp.getSourceNumber(), nsp);

                    Calendar c = Calendar.getInstance();
                    c.setTime(endDate);
                    int y1 = c.get(Calendar.YEAR);
                    // Year records 1..yc-1 below YEAR_PDV are created for the years up to endDate.
                    // Example: pdvYear 2020 and endDate in 2026 give yc = 7, so years 1..5 are
                    // created, and then the YEAR_PDV record.
                    int yc = y1 - pdvYear + 1;
                    for (int y = 1; y < yc && y < YEAR_PDV; y++) {
                        NormSP4 nspy = new NormSP4(a.getCode(), a.getName());
                        nspy.setSourceNumber(es.getNumber());
                        nspy.setYear(y);
                        normList.add(nspy);
                        map.add(nspy.getCode(), nspy);
                        pmap.add(nspy.getSourceNumber(), nspy);
                    }

                    // Год проектирования 
                    NormSP4 nsp6 = new NormSP4(a.getCode(), a.getName());
                    // Every new pollutant gets a design-year record, whatever endDate is.
                    nsp6.setSourceNumber(es.getNumber());
                    nsp6.setYear(YEAR_PDV);
                    normList.add(nsp6);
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

    /**
     * Returns the substances chosen in the shared PollutantsDlg, or null when the dialog was not
     * confirmed. The dialog is created once with the full pollutant list and parented to the
     * enclosing Frame or Dialog. A ServiceLocatorException while creating it is rethrown as
     * WeldalinException.
     */
    private List<ISubstance> selectPollutants() throws WeldalinException {
        if (selectPollutantsDlg == null) {
            Window w = SwingUtilities.getWindowAncestor(this);
            try {
                if (w instanceof Frame) {
                    selectPollutantsDlg = new PollutantsDlg((Frame) w, getTaskView(), 
                            getController().getPollutantsController().getPollutants(), null);
                } else {
                    selectPollutantsDlg = new PollutantsDlg((Dialog) w, getTaskView(), 
                            getController().getPollutantsController().getPollutants(), null);
                }
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
                throw new WeldalinException(e);
            }
        }
        selectPollutantsDlg.setVisible(true);
        if (selectPollutantsDlg.isOk()) {
            return selectPollutantsDlg.getSelectedList();
        }
        return null;
    }

    /**
     * Removes every record with the given code and source number, whatever its year. It works
     * through the iterator so the list can shrink while it is walked.
     */
    private void removePoll(List<NormSP4> list, NormSP poll) {
        Iterator<NormSP4> it = list.iterator();
        while (it.hasNext()) {
            NormSP4 nsp4 = it.next();
            if (nsp4.getCode() == poll.getCode() && nsp4.getSourceNumber() == poll.getSourceNumber()) {
                it.remove();
            }
        }
    }

    /**
     * Copies the annual and quarterly values of year index y into each later index up to YEAR_PDV
     * - 1, and stops at the first year with no record. y must be 0..4, and the YEAR_PDV record is
     * not touched. Example: y = 3 copies to indices 4 and 5. If index 4 has no record, nothing is
     * copied.
     */
    public void copyToNextYears(NormSP poll, int y) {
        if (y < 0 || y >= YEAR_PDV - 1) {
            return;
        }
        NormSP4 nsp = findNormSP(poll.getCode(), poll.getSourceNumber(), y);
        if (nsp != null) {
            for (int i = y + 1; i < YEAR_PDV; i++) {
                NormSP4 nspi = findNormSP(poll.getCode(), poll.getSourceNumber(), i);
                if (nspi == null) {
                    break;
                }
                nspi.setEmissionS(nsp.getEmissionS());
                nspi.setEmissionY(nsp.getEmissionY());
                for (int k = 0; k < 4; k++) {
                    nspi.setES(k, nsp.getES(k));
                    nspi.setEY(k, nsp.getEY(k));
                }
            }
            pollNormTable.repaint();
            srcNormTable.repaint();
            setDirty(true);
        }
    }
    
    /**
     * Looks up through sourceMap only. Returns null when the source has no map or no record for
     * that code and year index.
     */
    public NormSP4 findNormSP(int code, int sourceNumber, int year) {
        NormSPMap map = sourceMap.get(sourceNumber);
        return map != null ? map.get(code, year) : null;
    }

    /**
     * Editing needs both the constructor flag and a pdv year above 2000, so a pane without a year
     * is read only.
     */
    public boolean isEditable() {
        if (pdvYear > 2000 && editable) {
            return true;
        }
        return false;
    }

    /**
     * Выбран источник в таблице источников. Показываем нормативы
     * по веществам для этого источника и сведения об источнике.
     */
    private void sourceTableSelected() {
        int row = sourceTable.getSelectedRow();
        NormSPMap newList = null;
        if (sourceList != null && row >= 0 && row < sourceList.size()) {
            EmissionSource es = sourceList.get(row);

            // The tables are refreshed only when the selected source's map is a different object
            // from the one shown, so selecting the same source again keeps the current row
            // selection. A source with no norms gives null, and the norm table then gets a null
            // row list.
            newList = sourceMap.get(es.getNumber());
            if (newList != normBySourceList) {
                normBySourceList = newList;
                pollNormList = normBySourceList != null ? normBySourceList.getSecondList() : null;
                pollNormTable.revalidate();
                pollNormTable.repaint();
                sourceField.setText(es.getName());
                sourceKindField.setText(es.getKind().getTypeStr());
                workshopField.setText(es.getWorkshop() != null ? es.getWorkshop().toString() : ""); //$NON-NLS-N$
                String f = getFabricating(es);
                fabricatingField.setText(f);
                // Putting the selection at 0 moves the caret to the start, so a long fabricating
                // list is shown from its beginning.
                fabricatingField.setSelectionStart(0);
                fabricatingField.setSelectionEnd(0);
                pollNormTable.clearSelection();
                if (pollNormTable.getRowCount() > 0) {
                    pollNormTable.changeSelection(0, 0, false, false);
                }
            }
        } else {
            sourceField.setText(""); //$NON-NLS-N$
            sourceKindField.setText(""); //$NON-NLS-N$
            workshopField.setText(""); //$NON-NLS-N$
            fabricatingField.setText(""); //$NON-NLS-N$
            pollKindField.setText(""); //$NON-NLS-N$
        }
    }

    /**
     * Shows the aggregate state of the selected pollutant. Deletion is enabled only while a row is
     * selected and the pane is editable.
     */
    private void pollNormTableSelected() {
        int row = pollNormTable.getSelectedRow();
        if (pollNormList != null && row >= 0 && row < pollNormList.size()) {
            NormSP nsp = pollNormList.get(row);
            pollKindField.setText(nsp.isHard() ? 
                    "Твердое" : //$NON-NLS-N$
                    "Газообразное"); //$NON-NLS-N$
            getDeletePollAction().setEnabled(isEditable());
        } else {
            pollKindField.setText(""); //$NON-NLS-N$
            getDeletePollAction().setEnabled(false);
        }
    }

    /**
     * Shows the sources of the selected pollutant. newList is not null here, because pollList is
     * built from pollMap keys. As in sourceTableSelected, the tables refresh only when the map
     * object changes, and the first source row is then selected.
     */
    private void pollTableSelected() {
        int row = pollTable.getSelectedRow();
        NormSPMap newList = null;
        if (row >= 0 && row < pollList.size()) {
            Pollutant p = pollList.get(row);

            newList = pollMap.get(p.getCode());
            if (newList != normByPollList) {
                normByPollList = newList;
                srcNormList = normByPollList.getSecondList();
                srcNormTable.revalidate();
                srcNormTable.repaint();
                pollField.setText(p.getName());
                pollKindField.setText(p.isHard() ? 
                        "Твердое" : //$NON-NLS-N$
                        "Газообразное"); //$NON-NLS-N$
                srcNormTable.clearSelection();
                srcNormTable.changeSelection(0, 0, false, false);
            }
        } else {
            pollField.setText(""); //$NON-NLS-N$
            pollKindField.setText(""); //$NON-NLS-N$
        }
    }

    /**
     * Fills the source detail fields for the selected row's source. A source number not in
     * sourceList blanks them.
     */
    private void srcNormTableSelected() {
        int row = srcNormTable.getSelectedRow();
        if (row >= 0 && row < srcNormList.size()) {
            NormSP nsp = srcNormList.get(row);
            EmissionSource es = findSource(nsp.getSourceNumber());
            if (es != null) {
                sourceKindField.setText(es.getKind().getTypeStr());
                workshopField.setText(es.getWorkshop() != null ? es.getWorkshop().toString() : ""); //$NON-NLS-N$
                String f = getFabricating(es);
                fabricatingField.setText(f);
                fabricatingField.setSelectionStart(0);
                fabricatingField.setSelectionEnd(0);
            } else {
                sourceKindField.setText(""); //$NON-NLS-N$
                fabricatingField.setText(""); //$NON-NLS-N$
                workshopField.setText(""); //$NON-NLS-N$
            }
        } else {
            sourceKindField.setText(""); //$NON-NLS-N$
            fabricatingField.setText(""); //$NON-NLS-N$
            workshopField.setText(""); //$NON-NLS-N$
        }
    }

    /**
     * Joins the distinct fabricating names of the source's emission units with "; ". The units are
     * loaded once and cached on the EmissionSource. The names come from a HashSet, so their order
     * is not fixed. On a DaoException the stack trace is printed and an empty string is returned.
     */
    private String getFabricating(EmissionSource es) {
        String f = ""; //$NON-NLS-N$
        try {
            if (es.getEmissions() == null) {
                es.setEmissions(
                        getController().getEmissionUnitsList(0, 0, nuCode, es.getNumber()));
            }
            // Building fabricating string
            Set<String> fabrSet = new HashSet<String>();
            for (EmissionUnit eu : es.getEmissions()) {
                if (eu.getFabricating() != null) {
                    fabrSet.add(eu.getFabricating().getName());
                }
            }
            for (String name : fabrSet) {
                if (f.length() > 0) {
                    f = f + "; "; //$NON-NLS-N$
                }
                f = f + name;
            }
            return f;
        } catch (DaoException e1) {
            e1.printStackTrace();
        }
        return f;
    }
    
    /**
     * Spreads annual tonnes over the four quarters of year pdvYear + record year. Each quarter's
     * share follows the days it has in common with startDate..endDate, rounded to 11 decimals.
     * Example: 365 t in a 365-day year, with a period covering the whole year, gives 90, 91, 92
     * and 92 t for quarters of 90, 91, 92 and 92 days. Quarters outside the period get 0.
     */
    private void setQuartersEY(NormSP4 nsp) {
        int year = pdvYear + nsp.getYear();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // dy depends only on the year set, so it is 365 or 366.
        int dy = c.getActualMaximum(Calendar.DAY_OF_YEAR); 
        for (int kv = 1; kv <= 4; kv++) {
            Date d1 = Utilities.getStartDateQuarter(kv, year);
            Date d2 = Utilities.getEndDateQuarter(kv, year);
            int dk = 0;
            // The overlap test uses strict before and after. The clipped bounds lie in one year,
            // so the day-of-year difference plus one counts the days. Example: a period starting
            // 15 February clips Q1 to days 46..90, which is 45 days.
            if (startDate.before(d2) && endDate.after(d1)) {
                if (startDate.after(d1)) {
                    d1 = startDate;
                }
                if (endDate.before(d2)) {
                    d2 = endDate;
                }
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                c1.setTime(d1);
                c2.setTime(d2);
                dk = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) + 1;
            }
            nsp.setEY(kv - 1, Utilities.round(nsp.getEmissionY() / dy * dk, 11));
            
        }
    }

    /**
     * Each quarter that overlaps the period gets the annual g/s. The other quarters keep whatever
     * value they had.
     */
    private void setQuartersES(NormSP4 nsp) {
        int year = pdvYear + nsp.getYear();
        for (int kv = 1; kv <= 4; kv++) {
            Date d1 = Utilities.getStartDateQuarter(kv, year);
            Date d2 = Utilities.getEndDateQuarter(kv, year);
            if (startDate.before(d2) && endDate.after(d1)) {
                nsp.setES(kv - 1, nsp.getEmissionS());
            }
        }
    }
    
    /**
     * Распределяет остаток годового выброса по кварталам, начиная с kv,
     * пропорционально числу дней.
     * @param nsp
     * @param kv 1..4
     */
    private void fillByQuarter(NormSP4 nsp, int kv) {
        // Quarters 1..kv keep their tonnes, which includes the edited quarter when called with ind
        // + 1. Their days and tonnes are subtracted, and the rest of the year's tonnes, not below
        // 0, is shared among the later quarters by days. Example: 100 t in a 365-day year with Q1
        // of 90 days set to 40 and kv = 1. That leaves 60 t over 275 days, so Q2 gets 60 / 275 *
        // 91 ≈ 19.85 and Q3 and Q4 about 20.07 each. With kv = 4 nothing changes.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, pdvYear + nsp.getYear());
        int dy = c.getActualMaximum(Calendar.DAY_OF_YEAR);
        int oldd = 0;
        double oldE = 0.0;
        for (int i = 0; i < kv; i++) {
            oldd += Utilities.daysOfQuarter(pdvYear + nsp.getYear(), i + 1);
            oldE += nsp.getEY(i);
        }
        dy = dy - oldd;
        
        double emissY = nsp.getEmissionY() - oldE;
        if (emissY < 0.0) {
            emissY = 0.0;
        }
        
        for (int i = kv; i < 4; i++) {
            int dk = Utilities.daysOfQuarter(pdvYear + nsp.getYear(), i + 1);
            nsp.setEY(i, Utilities.round(emissY / dy * dk, 11));
        }
    }
    
    /**
     * Норматив по веществу для источника.
     */
    private class NormSPMap {

        /**
         * Groups NormSP4 records by an integer key: the pollutant code inside sourceMap entries,
         * the source number inside pollMap entries. Under each key sits one record per year index.
         * The TreeMap keeps keys ascending, which sets the row order of both norm tables.
         */
        private Map<Integer, List<NormSP4>> map = new TreeMap<Integer, List<NormSP4>>(); 

        public NormSPMap() {
        }
        
        /**
         * Takes one record per non-empty key, the first one added, to serve as a table row. The
         * tables take only its code and source number and look up the year values separately. Keys
         * whose lists were emptied by deletion give no row.
         */
        public List<NormSP> getSecondList() {
            List<NormSP> list = new ArrayList<NormSP>();
            for (List<NormSP4> nList : map.values()) {
                if (nList.size() > 0) {
                    list.add(nList.get(0));
                }
            }
            return list;
        }
        
        /**
         * Appends to the key's list, creating the list if needed; duplicates are not checked.
         */
        public void add(int code, NormSP4 nsp) {
            List<NormSP4> list = map.get(code);
            if (list == null) {
                list = new ArrayList<NormSP4>();
                map.put(code, list);
            }
            list.add(nsp);
        }

        public List<NormSP4> getList(int code) {
            return map.get(code);
        }

        /**
         * Returns the first record under the key with that year index, or null. The parameter is
         * the map's key, which is a source number inside pollMap entries.
         */
        public NormSP4 get(int code, int year) {
            List<NormSP4> list = map.get(code);
            if (list != null) {
                for (NormSP4 nsp : list) {
                    if (nsp.getYear() == year) {
                        return nsp;
                    }
                }
            }
            return null;
        }
    }
    
}
