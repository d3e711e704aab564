/*
 * Swing panel for entering burning waste dumps and printing the emission calculation report. A
 * table backed by DumpsTableModel reads and writes DumpFire rows held in the second list of the
 * DumpFires methodics that the superclass supplies. Every cell edit marks the methodics dirty and
 * reruns calc(). The toolbar add and delete actions change that list and revalidate the table, and
 * the delete action is enabled only while a table row is selected. Components are built lazily
 * along the chain getTopPanel, getDumpsPanel, getJScrollPane, getDumpsTable, getDumpsTableModel,
 * and subclasses supply the report template name.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalProperty;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFire;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFire.TimeAfterWorking;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFires;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFiresController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель расчёта выбросов горящих породных отвалов.
 */
public abstract class DumpFiresPanel extends MethodicsTaskPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Layout holders stay null until their getter first runs, and each getter then builds and
     * caches its component once.
     */
    private JPanel topPanel = null;
    private JPanel dumpsPanel = null;
    private JScrollPane jScrollPane = null;
    // No initializer for the table, its model and the actions: the superclass constructor builds
    // them before initializers would run and reset them.
    private JTableExt dumpsTable;
    private TableModel dumpsTableModel;
    private Action delAction;
    private Action addAction;

    /**
     * Column indices chain by one, giving 0 for the name through 5 for the coal percent and 6 for
     * COLUMNS_COUNT. They index COLUMN_WIDTHS, COLUMN_TITLES and COLUMN_TIPS, so all three arrays
     * must keep this order.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_TIMEFORM = COLUMN_NAME + 1;
    private static final int COLUMN_AMOUNT = COLUMN_TIMEFORM + 1;
    private static final int COLUMN_FIRETIME = COLUMN_AMOUNT + 1;
    private static final int COLUMN_COAL = COLUMN_FIRETIME + 1;
    private static final int COLUMN_COALPERC = COLUMN_COAL + 1;
    private static final int COLUMNS_COUNT = COLUMN_COALPERC + 1;

    /**
     * Конструктор.
     * @param parent представление задачи расчёта
     * @throws DaoException при ошибке доступа к данным
     */
    public DumpFiresPanel(final CalcTaskView parent) throws DaoException {
        super(parent);
        // Runs after super(parent) and puts the split divider at 300 pixels.
        setDividerLocation(300);
    }

    /**
     * Конструктор без представления задачи.
     */
    protected DumpFiresPanel() {
        // No task view is passed here, so initialize is called directly.
        initialize();
    }

    private DumpFires getDumps() {
        // The cast succeeds only when the superclass holds a DumpFires methodics; any other type
        // throws ClassCastException.
        return (DumpFires) getMethodics();
    }

    private DumpFiresController getController() {
        return (DumpFiresController) getMethodicsController();
    }

    @Override
    protected JPanel getTopPanel() {
        // Built on first request; the dumps panel fills the centre of a BorderLayout.
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.add(getDumpsPanel(), BorderLayout.CENTER);
        }
        return topPanel;
    }

    /**
     * Получить панель со списком отвалов.
     * @return панель
     */
    protected JPanel getDumpsPanel() {
        if (dumpsPanel == null) {
            dumpsPanel = new JPanel();
            dumpsPanel.setLayout(new BorderLayout());
            dumpsPanel.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return dumpsPanel;
    }

    /**
     * Печать протокола результатов расчёта.
     */
    @Override
    protected void print() {
        try {
            // calc() runs first so the pollutant list reflects the current rows; with no
            // pollutants, no report is shown.
            calc();
            if (getMethodics().getPollutants().size() == 0) {
                return;
            }
            // getClass() resolves the template name relative to the concrete subclass, so each
            // subclass can keep its template beside itself.
            final URL url = getClass().getResource(getTemplateName());
            final Collection<ReportDataSet> dataSetList = createDataSetList();
            // The "dump" dataset lets the template iterate over the same DumpFire list the table
            // shows.
            dataSetList.add(
                new IterableDataSet("dump", getDumps().getSecondDAOList()));
            showReport(url, dataSetList, vars, true);
        } catch (final LoadReportException e) {
            showError(e);
        }
    }

    /**
     * Получить имя файла отчёта с протоколом расчёта.
     * @return имя файла jdbreport-шаблона протокола
     */
    protected abstract String getTemplateName();

    @Override
    protected void addAdvancedButton(final JToolBar toolBar) {
        // Toolbar order is add, delete, separator, qualifiers button, separator.
        toolBar.add(getAddAction());
        toolBar.add(getDelAction());
        toolBar.addSeparator();
        toolBar.add(getQualifiersButton());
        toolBar.addSeparator();
    }

    @Override
    protected void updateFields() {
        // Revalidates the table so it picks up rows changed outside the model.
        getDumpsTable().revalidate();
    }

    private Action getAddAction() {
        if (addAction == null) {
            addAction = new MethodicsBaseAction("add_item") { // NOI18N
                private static final long serialVersionUID = 1L;
                /**
                 * Add action.
                 * @param e event
                 */
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Appends a DumpFire built with its no-argument constructor at the end of the
                    // list; calc() is not run until a cell is edited.
                    getDumps().getSecondDAOList().add(new DumpFire());
                    dumpsTable.revalidate();
                }
            };
        }
        return addAction;
    }

    private Action getDelAction() {
        if (delAction == null) {
            delAction = new MethodicsBaseAction("del_item") { // NOI18N
                private static final long serialVersionUID = 1L;
                /**
                 * Del action.
                 * @param e event
                 */
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The view row is used directly as the list index, matching how the model maps
                    // rows to list positions.
                    int index = getDumpsTable().getSelectedRow();
                    if (index >= 0) {
                        DumpFire exh = getDumps().getSecondDAOList().get(index);
                        if (JOptionPane.showConfirmDialog(
                            DumpFiresPanel.this,
                            "Удалить запись ?",
                            "Удаление",
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            // Removal is by object, then results are recalculated and the table is
                            // refreshed before the selection is adjusted.
                            getDumps().getSecondDAOList().remove(exh);
                            calc();
                            getDumpsTable().revalidate();
                            // If the removed row was the last one and rows remain, the new last
                            // row is selected. Example: with 3 rows, deleting index 2 leaves size
                            // 2, so row 1 is selected. Deleting index 0 of 3, or the only row,
                            // clears the selection.
                            if (index >= getDumps().getSecondDAOList().size()
                                && getDumps().getSecondDAOList().size() > 0) {
                                index--;
                                getDumpsTable().getSelectionModel()
                                    .setSelectionInterval(index, index);
                            } else {
                                getDumpsTable().clearSelection();
                            }
                            // Re-syncs the delete action after the selection change made above.
                            updateActions();
                        }
                    }
                }
            };
        }
        return delAction;
    }

    private void updateActions() {
        int index = getDumpsTable().getSelectedRow();
        // Delete is enabled only when a row is selected (getSelectedRow returns -1 otherwise).
        getDelAction().setEnabled(index >= 0);
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            // The scroll pane's viewport shows the dumps table, which also brings in the column
            // header.
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getDumpsTable());
        }
        return jScrollPane;
    }
    /**
     * Таблица с информацией об отвалах.
     * @return таблица
     */
    private JTable getDumpsTable() {
        if (dumpsTable == null) {
            // Per-class editors show combo boxes: TimeAfterWorking offers all enum values and
            // CoalProperty offers the list from the coal property controller.
            dumpsTable = new JTableExt(getDumpsTableModel());
            dumpsTable.setDefaultEditor(TimeAfterWorking.class,
                new ComboBoxCellEditor(TimeAfterWorking.values()));
            try {
                dumpsTable.setDefaultEditor(CoalProperty.class,
                    new ComboBoxCellEditor(
                        getController().getCoalPropertyController().list()));
            } catch (DaoException e) {
                // When loading coal properties fails, the stack trace is printed and no combo box
                // editor is registered for CoalProperty cells; the table is still built.
                e.printStackTrace();
            }
            dumpsTable.setFont(getFont());
            // A 40-pixel header height leaves room for the two-line HTML column titles.
            dumpsTable.getTableHeader().setPreferredSize(
                new Dimension(0, 40));
            dumpsTable.setColumnWidths(COLUMN_WIDTHS);
            dumpsTable.setColumnToolTips(COLUMN_TIPS);
            // Every selection change updates the enabled state of the delete action.
            dumpsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateActions();
                }
            });
        }
        return dumpsTable;
    }

    private TableModel getDumpsTableModel() {
        if (dumpsTableModel == null) {
            dumpsTableModel = new DumpsTableModel();
        }
        return dumpsTableModel;
    }

    /**
     * Gives the table model its column count, currently 6.
     */
    protected int getFieldsCount() {
        return COLUMNS_COUNT;
    }

    /**
     * One entry per column, in the order of the COLUMN_ constants.
     */
    private static final int[] COLUMN_WIDTHS = new int[] {100, 120, 90, 90, -1,
        80};
    private static final String[] COLUMN_TITLES = new String[] {
        "Наименование",
        "<html>Срок после<br>эксплуатации</html>",
        "<html>Кол-во<br>породы, т/год</html>",
        "<html>Время,<br>горения, дней </html>",
        "Марка угля",
        "<html>Содержание<br>угля, %</html>"};
    private static final String[] COLUMN_TIPS = new String[] {
        "Наименование или номер отвала",
            "Время после прекращения эксплуатации отвала",
            "Количество породы, поступающей на отвал, т/год",
            "<html>Продолжительность горения отвала в течении последнего<br>"
                + "года до полного его тушения, дней</html>",
            "Марка добываемого угля",
            "Содержание угля в породной массе отвала, %"};

    /**
     * The model holds no rows of its own; each call reads the current DumpFire list from the
     * methodics.
     */
    private class DumpsTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getColumnCount() {
            return getFieldsCount();
        }

        @Override
        public int getRowCount() {
            // Reports zero rows while no methodics is set, so the table can render before one is
            // loaded.
            return getDumps() == null
                ? 0 : getDumps().getSecondDAOList().size();
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // The row index maps directly to the list position.
            final DumpFire exh =
                getDumps().getSecondDAOList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                return exh.getName();
            case COLUMN_TIMEFORM:
                return exh.getTimeAfterWorking();
            case COLUMN_AMOUNT:
                return exh.getAmount();
            case COLUMN_FIRETIME:
                return exh.getFireTime();
            case COLUMN_COAL:
                return exh.getCoal();
            case COLUMN_COALPERC:
                return exh.getCoalPercent();
            // Indices outside the six known columns yield null.
            default: return null;
            }
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            // These classes choose the cell editors and renderers: the combo editors registered in
            // getDumpsTable for the enum and coal columns, and JTable's default numeric editors
            // for Integer and Double cells. Name cells fall through to String.
            switch (columnIndex) {
            case COLUMN_TIMEFORM:
                return TimeAfterWorking.class;
            case COLUMN_AMOUNT:
            case COLUMN_FIRETIME:
                return Integer.class;
            case COLUMN_COAL:
                return CoalProperty.class;
            case COLUMN_COALPERC:
                return Double.class;
            default: return String.class;
            }
        }

        @Override
        public String getColumnName(final int column) {
            return COLUMN_TITLES[column];
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // Every cell in every row is editable.
            return true;
        }

        @Override
        public void setValueAt(final Object aValue, final int rowIndex,
            final int columnIndex) {
            final DumpFire exh =
                getDumps().getSecondDAOList().get(rowIndex);

            switch (columnIndex) {
            case COLUMN_NAME:
                // Each cast relies on the editor for that column producing the class given by
                // getColumnClass.
                exh.setName((String) aValue);
                break;
            case COLUMN_TIMEFORM:
                exh.setTimeAfterWorking((TimeAfterWorking) aValue);
                break;
            case COLUMN_AMOUNT:
                exh.setAmount((Integer) aValue);
                break;
            case COLUMN_FIRETIME:
                exh.setFireTime((Integer) aValue);
                break;
            case COLUMN_COAL:
                exh.setCoal((CoalProperty) aValue);
                break;
            case COLUMN_COALPERC:
                exh.setCoalPercent((Double) aValue);
                break;
            default: break;
            }

            // Any edit marks the methodics dirty and recalculates immediately, so results follow
            // each change.
            getDumps().setDirty();
            calc();
        }
    }
}
