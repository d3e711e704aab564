/*
 * A Swing form that edits one Dumpcar calculation object and reruns the calculation after each
 * change. Each widget is built lazily by its getter. getTopPanel puts the GridBag form of
 * single-value inputs above a scrollable table, and the table's model reads and writes the
 * Dumpcar's Transport list directly. Key releases, check-box clicks, combo selections and table
 * edits each store a value in the Dumpcar and call calc(). updateFields works the other way,
 * copying the Dumpcar's values into the widgets. print recalculates and, if any pollutants result,
 * passes the transport list to a report as two datasets.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.TransportKind;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.Dumpcar;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarController;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarKind;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.Transport;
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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class DumpcarPanel extends MethodicsTaskPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Containers built once by getTopPanel, getJPanel and getJScrollPane; null means the container
     * is not built yet.
     */
    private JPanel topPanel = null;
    private JPanel jPanel = null;
    private JScrollPane jScrollPane = null;
    // No initializer for the table, its model and the actions: the superclass constructor builds
    // them before initializers would run and reset them.
    private JTableExt transportTable;
    /**
     * getJPanel assigns this field twice, first to the moisture label and then to the
     * dust-suppression label, so after layout it refers to the dust-suppression label.
     */
    private JLabel jLabel = null;
    private JTextField wetnessField = null;
    private JTextField windSpeedField = null;
    private TableModel tableModel;
    private Action addAction;
    private Action delAction;
    /**
     * Input widgets. Each getter creates its widget on the first call and wires it so that a
     * change is stored in the Dumpcar and followed by calc().
     */
    private JComboBox pollBox = null;
    private JTextField sField = null;
    private JTextField fuelField = null;
    private JTextField fuelHField = null;

    private JTextField dustSupprField = null;
    private JCheckBox periodField = null;
    private JCheckBox north60Field = null;

    /**
     * Column indexes of the transport table. They index COLUMN_WIDTHS and COLUMN_TITLES and choose
     * the Transport property in getValueAt, getColumnClass and setValueAt, so all of these must
     * change together.
     */
    private static final int COLUMN_KIND = 0;
    private static final int COLUMN_HOURSALL = 1;
    private static final int COLUMN_COUNT = 2;
    private static final int COLUMN_FLIGHTTIME = 3;
    private static final int COLUMN_FLIGHT = 4;
    private static final int COLUMN_FLIGHTHOUR = 5;
    private static final int COLUMN_SPEED = 6;
    private static final int COLUMN_DUMPKIND = 7;
    private static final int COLUMN_DUMPCOUNT = 8;
    /**
     * getColumnCount returns this value. It must not exceed the length of COLUMN_TITLES, because
     * getColumnName indexes that array without a bound check.
     */
    private static final int COLUMNS_COUNT = 9;

    /**
     * Конструктор для класса DumpcarPanel.
     * 
     * @param taskView Компонента отображения.
     * @throws DaoException при возникновении ошибки в слое данных.
     */
    public DumpcarPanel(CalcTaskView taskView) throws DaoException {
        // The superclass constructor may throw DaoException, which is passed on to the caller.
        super(taskView);
    }

    /**
     * Конструктор без параметров.
     */
    public DumpcarPanel() {
    }

    /**
     * Only delegates to the superclass initialization.
     */
    @Override
    protected void initialize() {
        super.initialize();
    }

    /**
     * Возвращает объект Dumpcar текущей панели.
     *
     * @return Объект Dumpcar.
     */
    public Dumpcar getDumpcar() {
        // The cast holds only while the methodics object attached to this panel is a Dumpcar; any
        // other type throws ClassCastException.
        return (Dumpcar) getMethodics();
    }

    protected URL getHelpUrl() {
        // The page is looked up relative to this class's package, and Class.getResource returns
        // null if it is absent.
        return this.getClass().getResource("dumpcar.htm");
    }

    protected JPanel getTopPanel() {
        // The form sits at the top at its preferred height, and the table takes all remaining
        // space in the center.
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.setSize(new Dimension(371, 233));
            topPanel.add(getJPanel(), BorderLayout.NORTH);
            topPanel.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return topPanel;
    }

    protected void print() {
        try {
            // Recalculates first so the report uses the current inputs; if the calculation gives
            // no pollutants, no report is shown.
            calc();
            if (getMethodics().getPollutants().size() == 0 ) {return;}
            // The template path is absolute on the classpath, so it does not depend on this
            // class's package.
            URL rptURL = this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpcar/coalm_dumpcar.jdbr");
            Collection<ReportDataSet> dataSetList = createDataSetList();
            // The transport list is removed from vars rather than just read, so it reaches the
            // report only as the two datasets below and not also as a plain variable. The same
            // list backs both the transport and transport3 datasets.
            List<Dumpcar.TransportForReport> tfrList = (List<Dumpcar.TransportForReport>) vars.remove("transport");
            dataSetList.add(new IterableDataSet("transport", tfrList));
            dataSetList.add(new IterableDataSet("transport3", tfrList));
            showReport(rptURL, dataSetList, vars, true);
        } catch (LoadReportException e) {
            // Only a failure to load the report template is shown to the user; other exceptions
            // propagate.
            showError(e);
        }
    }

    protected void updateFields() {
        // Concatenating with an empty string gives the number's String.valueOf text, so a wetness
        // of 12.5 shows as 12.5. setText fires no key events, so the numeric key listeners do not
        // recalculate while fields are filled.
        getWetnessField().setText(getDumpcar().getWetness() + "");
        getWindSpeedField().setText(getDumpcar().getWindSpeed() + "");
        getFuelField().setText(getDumpcar().getFuelYear() + "");
        getFuelHField().setText(getDumpcar().getFuelHour() + "");
        getSField().setText(getDumpcar().getSulfur() + "");
        // Selecting the item fires the combo's item listener, but that listener skips calc because
        // the item equals the Dumpcar's current pollutant.
        getPollBox().setSelectedItem(getDumpcar().getPollutant());
        getDustSupprField().setText(getDumpcar().getDustSuppr() + "");
        // JCheckBox.setSelected fires no ActionEvent, so the check-box listeners do not run while
        // fields are filled.
        getPeriodBox().setSelected(getDumpcar().isMore2Year());
        getNorth60Box().setSelected(getDumpcar().isNorth60());
        // No table model event is fired here; revalidate lays the table out again so it picks up
        // the current size of the Dumpcar's list.
        getTransportTable().revalidate();
    }

    /**
     *
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        // Builds a GridBag form with labels in column 0, inputs in column 1, and a blank spacer
        // label in column 2 whose weightx takes spare width. No component uses rows 2 and 3, and
        // GridBagLayout gives empty rows no height, so row 4 follows row 1 directly.
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            jLabel = new JLabel("Влажность материала, %");
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.insets = new java.awt.Insets(8, 8, 2, 4);
            jPanel.add(jLabel, gridBagConstraints3);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(8, 4, 2, 8);
            gridBagConstraints.ipadx = 16;
            jPanel.add(getWetnessField(), gridBagConstraints);
            final JLabel jLabel3 = new JLabel("            ");
            final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 2;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.weightx = 0.1D;
            jPanel.add(jLabel3, gridBagConstraints4);
            final JLabel jLabel1 = new JLabel("Скорость ветра, м/с");
            final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new java.awt.Insets(2, 8, 2, 4);
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridy = 1;
            jPanel.add(jLabel1, gridBagConstraints1);
            final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.insets = new java.awt.Insets(2, 4, 2, 8);
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 1;
            jPanel.add(getWindSpeedField(), gridBagConstraints2);
            final JLabel jLabel5 = new JLabel("Вид пыли");
            final GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            gridBagConstraints15.anchor = GridBagConstraints.WEST;
            gridBagConstraints15.gridy = 4;
            gridBagConstraints15.insets = new java.awt.Insets(2, 8, 4, 4);
            jPanel.add(jLabel5, gridBagConstraints15);
            final GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
            gridBagConstraints25.anchor = GridBagConstraints.WEST;
            gridBagConstraints25.gridx = 1;
            gridBagConstraints25.gridy = 4;
            gridBagConstraints25.gridwidth = 2;
            gridBagConstraints25.insets = new java.awt.Insets(2, 4, 4, 4);
            gridBagConstraints25.weightx = 0.1D;
            // The pollutant combo spans columns 1 and 2. It has no fill, so it keeps its preferred
            // width.
            jPanel.add(getPollBox(), gridBagConstraints25);
            final JLabel jLabel6 = new JLabel("Годовой расход топлива, т");
            final GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
            gridBagConstraints16.anchor = GridBagConstraints.WEST;
            gridBagConstraints16.gridy = 5;
            gridBagConstraints16.insets = new java.awt.Insets(2, 8, 4, 4);
            jPanel.add(jLabel6, gridBagConstraints16);
            final GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
            gridBagConstraints26.anchor = GridBagConstraints.WEST;
            gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints26.gridx = 1;
            gridBagConstraints26.gridy = 5;
            gridBagConstraints26.insets = new java.awt.Insets(2, 4, 4, 4);
            gridBagConstraints26.weightx = 0.1D;
            jPanel.add(getFuelField(), gridBagConstraints26);
            final JLabel jLabel8 = new JLabel("Часовой расход топлива, кг/ч");
            final GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            gridBagConstraints18.anchor = GridBagConstraints.WEST;
            gridBagConstraints18.gridy = 6;
            gridBagConstraints18.insets = new java.awt.Insets(2, 8, 4, 4);
            jPanel.add(jLabel8, gridBagConstraints18);
            final GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
            gridBagConstraints28.anchor = GridBagConstraints.WEST;
            gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints28.gridx = 1;
            gridBagConstraints28.gridy = 6;
            gridBagConstraints28.insets = new java.awt.Insets(2, 4, 4, 4);
            gridBagConstraints28.weightx = 0.1D;
            jPanel.add(getFuelHField(), gridBagConstraints28);
            final JLabel jLabel7 = new JLabel("Содержание серы в топливе, %");
            final GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
            gridBagConstraints17.anchor = GridBagConstraints.WEST;
            gridBagConstraints17.gridy = 7;
            gridBagConstraints17.insets = new java.awt.Insets(2, 8, 4, 4);
            jPanel.add(jLabel7, gridBagConstraints17);
            final GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
            gridBagConstraints27.anchor = GridBagConstraints.WEST;
            gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints27.gridx = 1;
            gridBagConstraints27.gridy = 7;
            gridBagConstraints27.insets = new java.awt.Insets(2, 4, 4, 4);
            gridBagConstraints27.weightx = 0.1D;
            // Rows 7 and 10 carry the only nonzero weighty values in the grid, so extra height
            // goes to those rows instead of the whole grid being centered vertically.
            gridBagConstraints27.weighty = 0.1D;
            jPanel.add(getSField(), gridBagConstraints27);

            // Эффективность пылеподавления
            jLabel = new JLabel("Эффективность пылеподавления");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridy = 8;
            gridBagConstraints.insets = new java.awt.Insets(2, 8, 2, 4);
            jPanel.add(jLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 8;
            gridBagConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
            gridBagConstraints.weightx = 0.1D;
            jPanel.add(getDustSupprField(), gridBagConstraints);

            // Срок эксплуатации
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridy = 9;
            // The check boxes span the label and input columns because they carry their own text.
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.insets = new java.awt.Insets(2, 8, 2, 4);
            gridBagConstraints.weightx = 0.1D;
            jPanel.add(getPeriodBox(), gridBagConstraints);

            // Положение севернее 60п.ш.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridy = 10;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.insets = new java.awt.Insets(2, 8, 2, 4);
            gridBagConstraints.weightx = 0.1D;
            gridBagConstraints.weighty = 0.1D;
            jPanel.add(getNorth60Box(), gridBagConstraints);
        }
        return jPanel;
    }

    private JCheckBox getNorth60Box() {
        if (north60Field == null) {
            north60Field = new JCheckBox();
            north60Field.setText("Расположение севернее 60° северной широты");
            // An ActionListener reacts to user toggles, not to setSelected from updateFields. Each
            // toggle stores the flag in the Dumpcar and recalculates.
            north60Field.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JCheckBox box = (JCheckBox) e.getSource();
                    getDumpcar().setNorth60(box.isSelected());
                    calc();
                }
            });
        }
        return north60Field;
    }

    private JCheckBox getPeriodBox() {
        if (periodField == null) {
            periodField = new JCheckBox();
            periodField.setText("Срок эксплуатации более 2 лет");
            // Same pattern as the northern-location box: the flag is stored in the Dumpcar and the
            // result is recalculated.
            periodField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JCheckBox box = (JCheckBox) e.getSource();
                    getDumpcar().setMore2Year(box.isSelected());
                    calc();
                }
            });
        }
        return periodField;
    }

    private JTextField getDustSupprField() {
        if (dustSupprField == null) {
            dustSupprField = new JTextField();
            dustSupprField.setToolTipText("<html>Эффективность средств пылеподавления.<br>Гидрообеспыливание водой 0.85-0.9, вяжущими 0.97-1.0</html>");
            dustSupprField.setHorizontalAlignment(JTextField.RIGHT);
            dustSupprField.addFocusListener(getTextFocusListener());
            // Runs on every key release, so the value is stored and recalculated after each
            // keystroke. The bounds 0 and 1 passed to getDouble match the fractional efficiencies
            // in the tooltip.
            dustSupprField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getDumpcar().setDustSuppr(getDouble(e, 0.0, 1.0));
                    calc();
                }
            });
        }
        return dustSupprField;
    }

    protected void addAdvancedButton(JToolBar toolBar) {
        // Toolbar order is add row, delete row, separator, qualifiers button, separator.
        toolBar.add(getAddAction());
        toolBar.add(getDelAction());
        toolBar.addSeparator();
        toolBar.add(getQualifiersButton());
        toolBar.addSeparator();
    }

    private Action getAddAction() {
        if (addAction == null) {
            addAction = new MethodicsBaseAction("add_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A blank Transport is appended to the Dumpcar's own list, which the table
                    // model reads directly, so there is no copy to keep in step. No calc follows,
                    // so results change only once the new row is edited.
                    getDumpcar().getSecondDAOList().add(new Transport());
                    getDumpcar().setDirty();
                    getTransportTable().revalidate();
                }
            };
        }
        return addAction;
    }

    private Action getDelAction() {
        if (delAction == null) {
            delAction = new MethodicsBaseAction("del_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Nothing happens unless a row is selected. The Transport is fetched by row
                    // index and, after the user confirms, removed as an object.
                    int index = getTransportTable().getSelectedRow();
                    if (index >= 0) {
                        Transport transport = getDumpcar().getSecondDAOList().get(index);
                        if (JOptionPane.showConfirmDialog(DumpcarPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            getDumpcar().getSecondDAOList().remove(transport);
                            getDumpcar().setDirty();
                            // Recalculates without the removed row before the table is refreshed.
                            calc();
                            getTransportTable().revalidate();
                            // Selection after removal: if the removed row was the last one and
                            // rows remain, the new last row is selected. For example, with three
                            // rows, deleting index 2 leaves size 2; index 2 >= 2, so row 1 is
                            // selected. Deleting any other row, or the only row, clears the
                            // selection.
                            if (index >= getDumpcar().getSecondDAOList().size() && getDumpcar().getSecondDAOList().size() > 0) {
                                index--;
                                getTransportTable().getSelectionModel().setSelectionInterval(index, index);
                            } else {
                                getTransportTable().clearSelection();
                            }
                            // Re-evaluates the delete action, which ends disabled when the
                            // selection was cleared.
                            updateActions();
                        }
                    }
                }
            };
        }
        return delAction;
    }

    private void updateActions() {
        int index = getTransportTable().getSelectedRow();
        // Delete is enabled only while a row is selected. This runs from the table's selection
        // listener and after each deletion.
        getDelAction().setEnabled(index >= 0);
    }

    private JComboBox getPollBox() {
        if (pollBox == null) {
            pollBox = new JComboBox();
            // The item listener is added only after the combo is filled. The combo's automatic
            // selection of the first added item therefore never reaches the Dumpcar or triggers
            // calc.
            for (IPollutant poll : DustPollutants.getPollutants()) {
                pollBox.addItem(poll);
            }
            // The pollutant is applied on each item change too, so a change made with the keyboard
            // without opening the popup is picked up.
            pollBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED
                            && !e.getItem().equals(getDumpcar().getPollutant())) {
                        getDumpcar().setPollutant((IPollutant) e.getItem());
                        calc();
                    }
                }
            });
            pollBox.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // Runs whenever the popup closes, even if the choice did not change, and then
                    // stores the selected item and recalculates. A choice made in the popup also
                    // fires the item listener above, so the pollutant can be stored and calculated
                    // twice.
                    IPollutant poll = (IPollutant) ((JComboBox) e.getSource()).getSelectedItem();
                    getDumpcar().setPollutant(poll);
                    calc();
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
            });
        }
        return pollBox;
    }

    /**
     *
     * This method initializes jScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            // Inside a scroll pane, the table's header is shown above the rows.
            jScrollPane.setViewportView(getTransportTable());
        }
        return jScrollPane;
    }

    /**
     * This method initializes transportTable
     * 
     * @return javax.swing.JTable
     */
    private JTable getTransportTable() {
        // The table is built once; the first call also creates the model through getTableModel.
        if (transportTable == null) {
            transportTable = new JTableExt(getTableModel());
            try {
                // Combo editors are registered per column class, so they apply to the COLUMN_KIND
                // and COLUMN_DUMPKIND columns, whose getColumnClass returns these types. The
                // choices are listed once, when the table is built. On DaoException the stack
                // trace is printed and the table is built without that editor.
                transportTable.setDefaultEditor(TransportKind.class, new ComboBoxCellEditor(((DumpcarController) getMethodicsController()).getTransportKindController().list()));
            } catch (DaoException e1) {
                e1.printStackTrace();
            }
            try {
                transportTable.setDefaultEditor(DumpcarKind.class, new ComboBoxCellEditor(((DumpcarController) getMethodicsController()).getDumpcarKindController().list()));
            } catch (DaoException e) {
                e.printStackTrace();
            }
            // Widths and tooltips are given per column index, in the order of the COLUMN_
            // constants.
            transportTable.setColumnWidths(COLUMN_WIDTHS);
            transportTable.setColumnToolTips(COLUMN_TIPES);
            // The header is 48 pixels high to give room to titles of up to three lines.
            transportTable.getTableHeader().setPreferredSize(new Dimension(0, 48));
            transportTable.setFont(this.getFont());
            transportTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateActions();
                }
            });
        }
        return transportTable;
    }

    private TableModel getTableModel() {
        if (tableModel == null) {
            // Created once. It holds no rows itself and reads the current Dumpcar on each call.
            tableModel = new TransportTableModel();
        }
        return tableModel;
    }

    private JTextField getFuelField() {
        if (fuelField == null) {
            fuelField = new JTextField();
            fuelField.setHorizontalAlignment(JTextField.RIGHT);
            fuelField.addFocusListener(getTextFocusListener());
            fuelField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // Only a lower bound of 0 is passed for the yearly fuel amount.
                    getDumpcar().setFuelYear(getDouble(e, 0.0));
                    calc();
                }
            });
        }
        return fuelField;
    }

    private JTextField getFuelHField() {
        if (fuelHField == null) {
            fuelHField = new JTextField();
            fuelHField.setHorizontalAlignment(JTextField.RIGHT);
            fuelHField.addFocusListener(getTextFocusListener());
            fuelHField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // As with the yearly amount, only a lower bound of 0 is passed.
                    getDumpcar().setFuelHour(getDouble(e, 0.0));
                    calc();
                }
            });
        }
        return fuelHField;
    }

    private JTextField getSField() {
        if (sField == null) {
            sField = new JTextField();
            sField.setHorizontalAlignment(JTextField.RIGHT);
            sField.addFocusListener(getTextFocusListener());
            sField.setToolTipText("Среднее содержание серы в использованном топливе, %");
            sField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // getDouble receives bounds of 0 to 10 percent for sulfur content.
                    getDumpcar().setSulfur(getDouble(e, 0.0, 10.0));
                    calc();
                }
            });
        }
        return sField;
    }

    /**
     * This method initializes wetnessField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getWetnessField() {
        if (wetnessField == null) {
            wetnessField = new JTextField();
            wetnessField.setHorizontalAlignment(JTextField.RIGHT);
            wetnessField.addFocusListener(getTextFocusListener());
            wetnessField.setToolTipText("<html>Влажность материала.<br>При влажности более 20 % выбросы пыли отсутствуют</html>");
            wetnessField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // getDouble receives bounds of 0 to 100 percent for moisture; the tooltip
                    // notes that there is no dust emission above 20 percent.
                    getDumpcar().setWetness(getDouble(e, 0.0, 100.0));
                    calc();
                }
            });
        }
        return wetnessField;
    }

    /**
     * This method initializes windSpeedField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getWindSpeedField() {
        if (windSpeedField == null) {
            windSpeedField = new JTextField();
            windSpeedField.setHorizontalAlignment(JTextField.RIGHT);
            windSpeedField.addFocusListener(getTextFocusListener());
            windSpeedField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // getDouble receives bounds of 0 to 16 for wind speed.
                    getDumpcar().setWindSpeed(getDouble(e, 0.0, 16.0));
                    calc();
                }
            });
        }
        return windSpeedField;
    }

    /**
     * One width per column in COLUMN_ order; the nine entries match COLUMNS_COUNT.
     */
    private static final int[] COLUMN_WIDTHS = {-1, 90, 80, 80, 50, 50, 70, 70, 70};
    /**
     * The headers use HTML with br tags to wrap into two or three lines, which is why
     * getTransportTable raises the header height.
     */
    private static final String[] COLUMN_TITLES = new String[]{"Марка тепловоза", "<html>Общее время<br>работы, ч/год</html>", "<html>Максимальное<br>кол-во в час</html>", "<html>Длительность<br>рейса, ч</html>", "<html>Рейсов<br>в год</html>", "<html>Рейсов<br>в час</html>", "<html>Средняя<br>скорость,<br> км/ч</html>", "<html>Марка<br>думпкара</html>", "<html>Кол-во<br>думпкаров<br>за рейс</html>"};
    /**
     * Entries exist only for the first three columns, and the first entry is null.
     */
    private static final String[] COLUMN_TIPES = new String[]{null, "<html>Суммарное общее время работы<br>всех тепловозов одной марки за год, ч</html>", "<html>Максимальное кол-во тепловозов данной марки<br>одновременно работающих в течение часа</html>"};

    /**
     * Модель таблицы транспорта
     */
    private class TransportTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        /**
         * Reads the Dumpcar's list on each call instead of caching it. The model therefore follows
         * whichever Dumpcar the panel holds, and edits go straight into the Transport objects.
         * Returns null while no Dumpcar is attached.
         */
        private List<Transport> getList() {
            return getDumpcar() == null ? null : getDumpcar().getSecondDAOList();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS_COUNT;
        }

        @Override
        public int getRowCount() {
            // With no Dumpcar there are zero rows, so JTable never asks getValueAt for a row of a
            // missing list.
            return getList() == null ? 0 : getList().size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Transport transport = getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_KIND:
                return transport.getKind();
            case COLUMN_HOURSALL:
                return transport.getHoursAll();
            case COLUMN_COUNT:
                return transport.getCount();
            case COLUMN_FLIGHTTIME:
                return transport.getFlightTime();
            case COLUMN_FLIGHT:
                return transport.getFlight();
            case COLUMN_FLIGHTHOUR:
                return transport.getFlightHour();
            case COLUMN_SPEED:
                return transport.getSpeed();
            case COLUMN_DUMPKIND:
                return transport.getDumpcar();
            case COLUMN_DUMPCOUNT:
                return transport.getDumpcarCount();
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // These classes drive JTable's choice of editor. Integer and Double columns use
            // JTable's default number editing, which builds a value of the column class from the
            // typed text, so the casts in setValueAt receive that type. The two kind columns use
            // the combo editors registered in getTransportTable.
            switch (columnIndex) {
            case COLUMN_KIND:
                return TransportKind.class;
            case COLUMN_HOURSALL:
                return Integer.class;
            case COLUMN_COUNT:
                return Integer.class;
            case COLUMN_FLIGHTTIME:
                return Double.class;
            case COLUMN_FLIGHT:
                return Integer.class;
            case COLUMN_FLIGHTHOUR:
                return Integer.class;
            case COLUMN_SPEED:
                return Double.class;
            case COLUMN_DUMPKIND:
                return DumpcarKind.class;
            case COLUMN_DUMPCOUNT:
                return Integer.class;
            default:
                return String.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            // The array is indexed directly, so a column past its end would throw.
            return COLUMN_TITLES[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell, including both kind columns, is editable.
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Each case casts to the class that getColumnClass returns for that column; a value of
            // any other type would throw ClassCastException.
            Transport transport = getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_KIND:
                transport.setKind((TransportKind) aValue);
                break;
            case COLUMN_HOURSALL:
                transport.setHoursAll((Integer) aValue);
                break;
            case COLUMN_COUNT:
                transport.setCount((Integer) aValue);
                break;
            case COLUMN_FLIGHTTIME:
                transport.setFlightTime((Double) aValue);
                break;
            case COLUMN_FLIGHT:
                transport.setFlight((Integer) aValue);
                break;
            case COLUMN_FLIGHTHOUR:
                transport.setFlightHour((Integer) aValue);
                break;
            case COLUMN_SPEED:
                transport.setSpeed((Double) aValue);
                break;
            case COLUMN_DUMPKIND:
                transport.setDumpcar((DumpcarKind) aValue);
                break;
            case COLUMN_DUMPCOUNT:
                transport.setDumpcarCount((Integer) aValue);
                break;
            default:
                break;
            }
            // Every edit marks the Dumpcar as changed and recalculates, whatever the column,
            // including one that hits the default case.
            getDumpcar().setDirty();
            calc();
        }

    }
}
