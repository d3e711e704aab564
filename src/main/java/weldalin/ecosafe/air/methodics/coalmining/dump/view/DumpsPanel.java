/*
 * Swing panel that edits a list of dust-producing dumps plus two period-wide inputs (days of snow
 * cover and rain hours), and recalculates as values change. The top area stacks the input form
 * above a scrollable table. The table model reads and writes Dump rows directly in the Dumps
 * object returned by getMethodics(), so the panel keeps no copy of the data. Key releases in the
 * two fields, committed cell edits and confirmed deletions each write into that object and then
 * call calc(). Toolbar actions add and delete rows, and the table's selection decides whether
 * delete is enabled.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.dump.Dump;
import weldalin.ecosafe.air.methodics.coalmining.dump.Dumps;
import weldalin.ecosafe.air.methodics.coalmining.view.PollutantEditor;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель расчета пылящих отвалов
 * 
 */
public class DumpsPanel extends MethodicsTaskPanel {

    private static final long serialVersionUID = 1L;
    private JPanel topPanel = null;
    private JPanel dumpsPanel = null;
    private JScrollPane jScrollPane = null;
    // No initializer: the superclass constructor builds the table before initializers would run
    // and reset it.
    private JTableExt dumpsTable;
    private TableModel dumpsTableModel;
    private Action delAction;
    private Action addAction;
    private JPanel jPanel = null;
    private JTextField snowDayField = null;
    private JTextField rainHoursField = null;

    /**
     * Конструктор
     * 
     * @param parent
     * @throws DaoException
     */
    public DumpsPanel(CalcTaskView parent) throws DaoException {
        super(parent);
        setDividerLocation(300);
    }

    /**
     * Runs initialize() itself without a parent task view, unlike the public constructor, which
     * hands the view to the superclass.
     */
    protected DumpsPanel() {
        initialize();
    }

    /**
     * Возвращает данные расчета
     * 
     * @return данные расчета
     */
    private Dumps getDumps() {
        // The cast requires the superclass's methodics object to be a Dumps; any other type throws
        // ClassCastException on first use.
        return (Dumps) getMethodics();
    }

    protected URL getHelpUrl() {
        return getClass().getResource("dump.htm");
    }

    protected JPanel getTopPanel() {
        // Built once on first call: the input form sits at the north, and the dumps table takes
        // the remaining space.
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.add(getJPanel(), BorderLayout.NORTH);
            topPanel.add(getDumpsPanel(), BorderLayout.CENTER);
        }
        return topPanel;
    }

    /**
     * This method initializes jPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel() {
        // Two-row grid with labels in column 0 and fields in column 1. The space-filled label in
        // column 2 has the same weightx (0.1) as the rain field, so spare width is split between
        // them and the fields widen by only half of it.
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 8, 4, 4);
            JLabel jLabel = new JLabel("Количество дней с устойчивым снежным покровом");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.insets = new Insets(2, 4, 4, 4);
            jPanel.add(getSnowDayField(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 8, 4, 4);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.weightx = 0.1;
            jLabel = new JLabel("                                                        ");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(2, 8, 4, 4);
            jLabel = new JLabel("Продолжительность дождя в часах");
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            // NORTHWEST anchor together with weighty keeps this field at the top of its row when
            // the form is taller than needed.
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(2, 4, 4, 4);
            gridBagConstraints.weightx = 0.1;
            gridBagConstraints.weighty = 0.1;
            jPanel.add(getRainHoursField(), gridBagConstraints);
        }
        return jPanel;
    }

    /**
     * This method initializes snowDayField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getSnowDayField() {
        if (snowDayField == null) {
            snowDayField = new JTextField();
            snowDayField.setHorizontalAlignment(JTextField.RIGHT);
            snowDayField.addFocusListener(getTextFocusListener());
            snowDayField.setToolTipText("Количество дней с устойчивым снежным покровом");
            snowDayField.addKeyListener(new NumericFieldListener() {

                @Override
                public void keyReleased(java.awt.event.KeyEvent e) {
                    // Each key release stores the parsed number, with limits 0 and 365 passed to
                    // getInteger, and recomputes at once, so typing "120" triggers three
                    // calculations.
                    getDumps().setSnowDay(getInteger(e, 0, 365));
                    calc();
                }
            });
        }
        return snowDayField;
    }

    /**
     * This method initializes rainHoursField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getRainHoursField() {
        if (rainHoursField == null) {
            rainHoursField = new JTextField();
            rainHoursField.setHorizontalAlignment(JTextField.RIGHT);
            rainHoursField.addFocusListener(getTextFocusListener());
            rainHoursField.setToolTipText("<html>Продолжительность дождя в зоне проведения работ"
                    + " за рассматриваемый период, час<br>"
                    + "Запрашивается в территориальных органах Госкомгидромета либо"
                    + " определяется по климатическим справочникам</html>");
            rainHoursField.addKeyListener(new NumericFieldListener() {

                @Override
                public void keyReleased(java.awt.event.KeyEvent e) {
                    // Same as the snow field but with an upper limit of 4000 hours.
                    getDumps().setRainHours(getInteger(e, 0, 4000));
                    calc();
                }
            });
        }
        return rainHoursField;
    }

    private JPanel getDumpsPanel() {
        if (dumpsPanel == null) {
            dumpsPanel = new JPanel();
            dumpsPanel.setLayout(new BorderLayout());
            dumpsPanel.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return dumpsPanel;
    }

    protected void print() {
        try {
            // Recalculates first so the pollutant list reflects current inputs; when it comes out
            // empty, no report is shown and nothing is reported to the user.
            calc();
            if (getMethodics().getPollutants().size() == 0) {
                return;
            }
            Collection<ReportDataSet> dataSetList = createDataSetList();
            // The data set name "dump" is what the report template refers to; it iterates the live
            // dump list, not a snapshot.
            dataSetList.add(new IterableDataSet("dump", getDumps().getSecondDAOList()));
            URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dump/coalm_dump.jdbr");
            showReport(url, dataSetList, vars, true);

        } catch (LoadReportException e) {
            // Only report-loading failures are caught here; other exceptions from calc() or
            // showReport propagate.
            showError(e);
        }
    }

    @Override
    protected void addAdvancedButton(JToolBar toolBar) {
        // Add and delete come first, followed by a separator before whatever the toolbar holds
        // next.
        toolBar.add(getAddAction());
        toolBar.add(getDelAction());
        toolBar.addSeparator();
    }

    @Override
    protected void updateFields() {
        // Copies model values into the fields; concatenating with "" turns the numbers into text.
        // The table needs no copying because its model reads the list directly.
        getSnowDayField().setText(getDumps().getSnowDay() + "");
        getRainHoursField().setText(getDumps().getRainHours() + "");
        getDumpsTable().revalidate();
    }

    private Action getAddAction() {
        if (addAction == null) {
            addAction = new MethodicsBaseAction("add_item") {

                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    // Appends a default Dump at the end of the list and revalidates the table to
                    // show the extra row; unlike deletion, this path neither calls calc() nor
                    // marks the data dirty.
                    getDumps().getSecondDAOList().add(new Dump());
                    dumpsTable.revalidate();
                }
            };
        }
        return addAction;
    }

    private Action getDelAction() {
        if (delAction == null) {
            delAction = new MethodicsBaseAction("del_item") {

                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    // The row is looked up before the confirmation dialog, and the Dump object
                    // rather than the index is removed. After removal, selection moves to the new
                    // last row only when the deleted row was last. Example: with 3 rows, deleting
                    // row 2 leaves 2, and since 2 >= 2, row 1 is selected. Deleting row 0 of 3
                    // clears the selection, as does deleting the only row.
                    int index = getDumpsTable().getSelectedRow();
                    if (index >= 0) {
                        Dump dump = getDumps().getSecondDAOList().get(index);
                        if (JOptionPane.showConfirmDialog(DumpsPanel.this,
                                "Удалить запись ?", "Удаление",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            getDumps().getSecondDAOList().remove(dump);
                            calc();
                            getDumpsTable().revalidate();
                            if ((index >= getDumps().getSecondDAOList().size())
                                    && (getDumps().getSecondDAOList().size() > 0)) {
                                getDumpsTable().getSelectionModel().setSelectionInterval(
                                        --index, index);
                            } else {
                                getDumpsTable().clearSelection();
                            }
                            // Refreshes the delete action's state explicitly after the selection
                            // was changed or cleared above.
                            updateActions();
                        }
                    }
                }
            };
        }
        return delAction;
    }

    /**
     * Обновляет состояние всех кнопок
     */
    private void updateActions() {
        // getSelectedRow is -1 when nothing is selected, so delete is enabled only while a row is
        // selected.
        int index = getDumpsTable().getSelectedRow();
        getDelAction().setEnabled(index >= 0);
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getDumpsTable());
        }
        return jScrollPane;
    }

    private JTable getDumpsTable() {
        if (dumpsTable == null) {
            // Editors are registered by column class, so the combo box of TimeForming values and
            // the PollutantEditor work only because getColumnClass returns those classes for their
            // columns. The 40-pixel header height leaves room for the two-line HTML titles, and
            // the widths and tips arrays are indexed by the COLUMN_ constants.
            dumpsTable = new JTableExt(getDumpsTableModel());
            dumpsTable.setDefaultEditor(Dump.TimeForming.class, new ComboBoxCellEditor(
                    Dump.TimeForming.values()));
            dumpsTable.setDefaultEditor(DustPollutants.class, new PollutantEditor());
            dumpsTable.setFont(getFont());
            dumpsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            dumpsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    updateActions();
                }
            });
            dumpsTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
            dumpsTable.setColumnWidths(COLUMN_WIDTHS);
            dumpsTable.setColumnToolTips(COLUMN_TIPS);
        }
        return dumpsTable;
    }

    private TableModel getDumpsTableModel() {
        if (dumpsTableModel == null) {
            dumpsTableModel = new DumpsTableModel();
        }
        return dumpsTableModel;
    }

    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_TIMEFORM = 1;
    private static final int COLUMN_AREA = 2;
    private static final int COLUMN_WETNESS = 3;
    private static final int COLUMN_WINDSPEED = 4;
    private static final int COLUMN_DUSTRSUPR = 5;
    private static final int COLUMN_POLLUTANT = 6;
    private static final int COLUMNS_COUNT = 7;
    /**
     * One entry per column in COLUMN_ order; keep the length equal to COLUMNS_COUNT when adding
     * columns.
     */
    private static final int[] COLUMN_WIDTHS = {90, -1, 70, 75, 75, 60, 70};
    private static final String[] COLUMN_TITLES = {
            "Наименование", "Время формирования", "<html>Площадь,<br> м2</html>",
            "<html>Влажность,<br> %</html>", "<html>Скорость<br>ветра, м/с</html>",
            "<html>Пылепо-<br>давление</html>", "Вид пыли"};

    /**
     * Sized to COLUMNS_COUNT and filled by index; the pollutant column gets no entry, so its slot
     * stays null.
     */
    private static final String[] COLUMN_TIPS;
    static {
        COLUMN_TIPS = new String[COLUMNS_COUNT];
        COLUMN_TIPS[COLUMN_NAME] = "Наименование или номер отвала";
        COLUMN_TIPS[COLUMN_TIMEFORM] = "Время формирования отвала";
        COLUMN_TIPS[COLUMN_AREA] = "Площадь отвала, м2";
        COLUMN_TIPS[COLUMN_WETNESS] = "Влажность породы, %";
        COLUMN_TIPS[COLUMN_WINDSPEED] = "Скорость ветра, м/с";
        COLUMN_TIPS[COLUMN_DUSTRSUPR] = "<html>Эффективность средства пылеподавления, дол.ед.<br>"
                + "(при гидрообеспыливании или орошении латексами = 0.85-0.9)</html>";
    }

    /**
     * Holds no rows of its own: each call goes back to getDumps().getSecondDAOList(), so the table
     * always shows the current list.
     */
    private class DumpsTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return COLUMNS_COUNT;
        }

        public int getRowCount() {
            // A null Dumps gives zero rows, which also keeps getValueAt and setValueAt from being
            // called without data.
            return getDumps() == null ? 0 : getDumps().getSecondDAOList().size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Dump dump = getDumps().getSecondDAOList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                return dump.getName();
            case COLUMN_TIMEFORM:
                return dump.getTimeForming();
            case COLUMN_AREA:
                return dump.getArea();
            case COLUMN_WETNESS:
                return dump.getWetness();
            case COLUMN_WINDSPEED:
                return dump.getWindSpeed();
            case COLUMN_DUSTRSUPR:
                return dump.getDustSuppress();
            case COLUMN_POLLUTANT:
                return dump.getPollCode();
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column classes drive JTable's choice of editor and renderer. The four numeric
            // columns use the Double editor, which is why setValueAt can cast those values to
            // Double.
            switch (columnIndex) {
            case COLUMN_TIMEFORM:
                return Dump.TimeForming.class;
            case COLUMN_POLLUTANT:
                return DustPollutants.class;
            case COLUMN_AREA:
            case COLUMN_DUSTRSUPR:
            case COLUMN_WETNESS:
            case COLUMN_WINDSPEED:
                return Double.class;
            default:
                return String.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_TITLES[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell in every row is editable, including the name.
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Each cast depends on the editor chosen for that column class returning the matching
            // type. A pollutant change repaints the whole table rather than just the edited cell.
            Dump dump = getDumps().getSecondDAOList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                dump.setName((String) aValue);
                break;
            case COLUMN_TIMEFORM:
                dump.setTimeForming((Dump.TimeForming) aValue);
                break;
            case COLUMN_AREA:
                dump.setArea((Double) aValue);
                break;
            case COLUMN_WETNESS:
                dump.setWetness((Double) aValue);
                break;
            case COLUMN_WINDSPEED:
                dump.setWindSpeed((Double) aValue);
                break;
            case COLUMN_DUSTRSUPR:
                dump.setDustSuppress((Double) aValue);
                break;
            case COLUMN_POLLUTANT:
                dump.setPollutant((IPollutant) aValue);
                dumpsTable.repaint();
                break;
            }
            // Every committed edit, in any column, marks the data dirty and recalculates, even
            // when the value did not change.
            getDumps().setDirty();
            calc();
        }
    }

}
