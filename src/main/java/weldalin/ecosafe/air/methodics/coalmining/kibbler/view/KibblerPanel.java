/*
 * Edits the input of one crusher-unit dust calculation in a Swing form: unit kind, material
 * wetness, rock processed per year and maximum per hour, dust kind, and whether dust suppression
 * is present. Every input widget is built lazily by its getter and carries a listener that writes
 * the new value into the Kibbler returned by getMethodics() and then calls calc(), so results
 * follow each edit. updateFields works the other way and copies the model into the widgets. print
 * recalculates and, only when the model then holds pollutants, fills a report template with the
 * inherited data sets and variables.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.Kibbler;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerController;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKind;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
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

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

/**
 * Панель для дробильных установок
 */
public class KibblerPanel extends MethodicsTaskPanel {

    private static final long serialVersionUID = 1L;
    private JPanel topPanel;
    private JPanel jPanel;
    private JLabel jLabel;
    private JTextField wetnessField;
    private JLabel jLabel3;
    private JComboBox pollBox;
    private JTextField amountYField;
    private JTextField amountHField;
    private JComboBox kindBox;
    private JCheckBox suppressBox;

    /**
     * Lets the parent constructor build the panel from the task view and passes on its
     * DaoException; the divider position is set only after that constructor has run.
     */
    public KibblerPanel(CalcTaskView taskView) throws DaoException {
        super(taskView);

        setDividerLocation(240);
    }

    /**
     * Unlike the other constructor this one has no task view and does not set the divider
     * location.
     */
    public KibblerPanel() {
        initialize();
    }

    /**
     * Casts the inherited methodics object, so it throws ClassCastException if that object is not
     * a Kibbler; every listener below writes through this getter.
     */
    public Kibbler getKibbler() {
        return (Kibbler)getMethodics();
    }

    /**
     * Resolves kibbler.htm relative to this class's package; Class.getResource yields null when
     * the file is absent.
     */
    protected URL getHelpUrl() {
        return this.getClass().getResource("kibbler.htm");
    }

    /**
     * Built once and cached; the form sits in the NORTH slot, so BorderLayout gives it its
     * preferred height and leaves any remaining space below it.
     */
    protected JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.setSize(new Dimension(371, 233));
            topPanel.add(getJPanel(), BorderLayout.NORTH);
        }
        return topPanel;
    }

    /**
     * Вызвать форму отчета
     */
    protected void print() {
        try {
            // calc() runs first so the pollutant list reflects the current inputs; with an empty
            // list no report is shown and the method just returns.
            calc();
            if (!(getMethodics().getPollutants().size() > 0)) {
                return;
            }
            // An absolute classpath path, so unlike the help page it does not depend on this
            // class's package.
            final URL url = this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/kibbler/coalm_kibbler.jdbr");
            Collection<ReportDataSet> dataSetList = createDataSetList();
            showReport(url, dataSetList, vars, true);
        }
        catch (LoadReportException e) {
            // A template that cannot be loaded is reported through showError instead of being
            // propagated.
            showError(e);
        }
    }

    private KibblerController getKibblerController() {
        // getKindBox needs this controller to fill its list, so the controller must be available
        // when the form is first built.
        return (KibblerController)getMethodicsController();
    }

    protected void updateFields() {
        // String concatenation prints doubles in Java's default form, so 100 becomes "100.0". None
        // of these calls starts a recalculation: setText fires no key events, setSelected fires no
        // action event, the kind listener reacts only to its popup, and the pollutant listener
        // skips an item equal to the model's. Selecting an item that is not in an uneditable
        // combo's list leaves its selection unchanged.
        getWetnessField().setText("" + getKibbler().getWetness());
        getPollBox().setSelectedItem(getKibbler().getPollutant());
        getAmountYField().setText("" + getKibbler().getAmountY());
        getAmountHField().setText("" + getKibbler().getAmountH());
        getSuppressBox().setSelected(getKibbler().isDustSuppr());
        getKindBox().setSelectedItem(getKibbler().getKind());
    }

    private JPanel getJPanel() {
        if (jPanel == null) {
            // Builds a label-and-field grid: the kind row, then wetness in row 1, annual amount in
            // row 2, hourly maximum in row 3, dust kind in row 4, and the suppression checkbox in
            // row 5 spanning three columns.
            JLabel jLabel4 = new JLabel();
            GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
            // Holds only blank text and sits in column 2 with horizontal fill and weight, so the
            // wetness field beside it shares the spare width instead of taking all of it.
            jLabel3 = new JLabel("                                   ");
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            JLabel jLabel8 = new JLabel();
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
            JLabel maxLabel = new JLabel();
            GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
            JLabel jLabel5 = new JLabel();
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
            jLabel = new JLabel();
            jLabel.setText("Влажность материала, %");

            jLabel4.setText("Марка самоходных установок");
            gridBagConstraints14.anchor = GridBagConstraints.WEST;
            gridBagConstraints14.insets = new Insets(8, 8, 2, 4);
            gridBagConstraints24.anchor = GridBagConstraints.WEST;
            gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints24.gridwidth = 2;
            gridBagConstraints24.gridx = 1;
            gridBagConstraints24.insets = new Insets(8, 4, 2, 4);
            gridBagConstraints4.gridx = 2;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.weightx = 0.1D;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.insets = new Insets(2, 8, 2, 4);
            gridBagConstraints3.gridy = 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(2, 4, 2, 8);
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.weightx = 0.1D;
            jLabel8.setText("Количество переработанной породы, т/год");
            gridBagConstraints18.anchor = GridBagConstraints.WEST;
            gridBagConstraints18.gridx = 0;
            gridBagConstraints18.gridy = 2;
            gridBagConstraints18.insets = new Insets(2, 8, 2, 4);
            gridBagConstraints28.anchor = GridBagConstraints.WEST;
            gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints28.gridx = 1;
            gridBagConstraints28.gridy = 2;
            gridBagConstraints28.insets = new Insets(2, 4, 2, 4);
            gridBagConstraints28.weightx = 0.1D;
            maxLabel.setText("<html>Максимальное количество<br>перерабатываемой горной массы, т/ч</html>");
            gridBagConstraints19.anchor = GridBagConstraints.WEST;
            gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints19.gridx = 0;
            gridBagConstraints19.gridy = 3;
            gridBagConstraints19.insets = new Insets(2, 8, 2, 4);
            gridBagConstraints29.anchor = GridBagConstraints.WEST;
            gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints29.gridx = 1;
            gridBagConstraints29.gridy = 3;
            gridBagConstraints29.insets = new Insets(2, 4, 2, 4);
            gridBagConstraints29.weightx = 0.1D;
            jLabel5.setText("Вид пыли");
            gridBagConstraints15.anchor = GridBagConstraints.WEST;
            gridBagConstraints15.gridx = 0;
            gridBagConstraints15.gridy = 4;
            gridBagConstraints15.insets = new Insets(2, 8, 4, 4);
            gridBagConstraints25.anchor = GridBagConstraints.WEST;
            gridBagConstraints25.gridx = 1;
            gridBagConstraints25.gridy = 4;
            gridBagConstraints25.gridwidth = 2;
            gridBagConstraints25.insets = new Insets(2, 4, 4, 4);
            gridBagConstraints25.weightx = 0.1D;
            gridBagConstraints16.anchor = GridBagConstraints.WEST;
            gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints16.gridy = 5;
            gridBagConstraints16.gridwidth = 3;
            gridBagConstraints16.insets = new Insets(2, 4, 4, 4);
            gridBagConstraints16.weightx = 0.1D;
            // Only the checkbox row has vertical weight, so any extra height in the panel goes to
            // that last row.
            gridBagConstraints16.weighty = 0.1D;
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            // The kind label, the kind box and the blank label leave gridy as RELATIVE, so where
            // they land depends on the order of these add calls; reordering them moves those
            // cells.
            jPanel.add(jLabel4, gridBagConstraints14);
            jPanel.add(getKindBox(), gridBagConstraints24);
            jPanel.add(jLabel, gridBagConstraints3);
            jPanel.add(getWetnessField(), gridBagConstraints);
            jPanel.add(jLabel3, gridBagConstraints4);
            jPanel.add(jLabel8, gridBagConstraints18);
            jPanel.add(getAmountYField(), gridBagConstraints28);
            jPanel.add(maxLabel, gridBagConstraints19);
            jPanel.add(getAmountHField(), gridBagConstraints29);
            jPanel.add(jLabel5, gridBagConstraints15);
            jPanel.add(getPollBox(), gridBagConstraints25);
            jPanel.add(getSuppressBox(), gridBagConstraints16);
        }
        return jPanel;
    }

    /**
     * Этот метод инициализирует suppressBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getSuppressBox() {
        if (suppressBox == null) {
            suppressBox = new JCheckBox();
            suppressBox.setText("Наличие системы пылеулавливания");
            // An ActionEvent comes from a user click and not from setSelected in updateFields, so
            // loading the model does not recalculate here.
            suppressBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getKibbler().setDustSuppr(((JCheckBox)e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return suppressBox;
    }

    /**
     * Этот метод инициализирует kindBox	
     * 	
     * @return javax.swing.JComboBox	
     */
    private JComboBox getKindBox() {
        if (kindBox == null) {
            kindBox = new JComboBox();
            // Items come from the controller's kind list; updateFields can select the model's kind
            // only if it equals one of these objects.
            for (KibblerKind kind : getKibblerController().getKibblerKindList()) {
                kindBox.addItem(kind);
            }
            kindBox.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                // The choice is written when the popup closes, which also happens after a cancel,
                // so calc runs even when the selection is unchanged.
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    KibblerKind kind = (KibblerKind)((JComboBox)e.getSource()).getSelectedItem();
                    getKibbler().setKind(kind);
                    calc();
                }

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
            });
        }
        return kindBox;
    }

    /**
     * Этот метод инициализирует amountYField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getAmountYField() {
        if (amountYField == null) {
            amountYField = new JTextField();
            amountYField.setHorizontalAlignment(JTextField.RIGHT);
            // Shares the parent's focus listener with the other numeric fields.
            amountYField.addFocusListener(getTextFocusListener());
            amountYField.addKeyListener(new NumericFieldListener() {
                public void keyReleased(KeyEvent e) {
                    // Runs on every key release, so each partially typed number is stored and
                    // calculated.
                    getKibbler().setAmountY(getDouble(e, 0D));
                    calc();
                }
            });
        }
        return amountYField;
    }

    /**
     * Этот метод инициализирует amountHField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getAmountHField() {
        if (amountHField == null) {
            amountHField = new JTextField();
            amountHField.setHorizontalAlignment(JTextField.RIGHT);
            amountHField.addFocusListener(getTextFocusListener());
            amountHField.addKeyListener(new NumericFieldListener() {
                public void keyReleased(KeyEvent e) {
                    // Same per-keystroke update as the annual field, applied to the hourly
                    // maximum.
                    getKibbler().setAmountH(getDouble(e, 0D));
                    calc();
                }
            });
        }
        return amountHField;
    }

    /**
     * Этот метод инициализирует pollBox	
     * 	
     * @return javax.swing.JComboBox	
     */
    private JComboBox getPollBox() {
        if (pollBox == null) {
            pollBox = new JComboBox();
            // Items are the dust pollutants from DustPollutants; equality with the model's
            // pollutant decides what updateFields can select.
            for (IPollutant poll : DustPollutants.getPollutants()) {
                pollBox.addItem(poll);
            }
            // The pollutant is applied on each item change too, so a change made with the keyboard
            // without opening the popup is picked up.
            pollBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events count, dropping the paired DESELECTED one, and an item
                    // equal to the model's pollutant is skipped; that is what keeps
                    // setSelectedItem in updateFields from recalculating.
                    if (e.getStateChange() == ItemEvent.SELECTED
                            && !e.getItem().equals(getKibbler().getPollutant())) {
                        getKibbler().setPollutant((IPollutant) e.getItem());
                        calc();
                    }
                }
            });
            pollBox.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // When the popup closes the selected item is written again and calc runs,
                    // whether or not the item listener already applied it.
                    IPollutant poll = (IPollutant)((JComboBox)e.getSource()).getSelectedItem();
                    getKibbler().setPollutant(poll);
                    calc();
                }

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
            });
        }
        return pollBox;
    }

    /**
     * Этот метод инициализирует wetnessField	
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
                public void keyReleased(KeyEvent e) {
                    // Unlike the tonnage fields, getDouble also receives 100 here, the field being
                    // a percentage; the value is stored and recalculated on every key release.
                    getKibbler().setWetness(getDouble(e, 0D, 100D));
                    calc();
                }
            });
        }
        return wetnessField;
    }

    @Override
    protected void addAdvancedButton(JToolBar toolBar) {
        // Appends the inherited qualifiers button after a separator at the end of the toolbar.
        toolBar.addSeparator();
        toolBar.add(getQualifiersButton());
    }

}
