/*
 * A Swing form for a CO2 emission calculation from stationary fuel burning, working on the single
 * Fuel held by the panel's Combustion methodics. getCalcMetPanel rebuilds a GridBag form whose
 * rows depend on the data source mode, the fuel's calc mode, its type code (the report titles map
 * 1, 2 and 3 to solid, liquid and gaseous fuel) and the sub-mode combos. Each numeric field writes
 * into the Fuel on every key release, marks the Combustion dirty and calls calc(). calc() runs the
 * inherited calculation and then copies derived values into the read-only fields. Mode combos call
 * updateFields, which rebuilds the form and reloads the editable fields. formCalcPage turns the
 * same state into numbered print rows.
 */
package weldalin.ecosafe.air.methodics.png.combustion.view;

import weldalin.common.EcoResources;
import weldalin.common.Interval;
import weldalin.common.view.PeriodDlg;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.add.FuelCompNameEditor;
import weldalin.ecosafe.air.methodics.png.combustion.Combustion;
import weldalin.ecosafe.air.methodics.png.combustion.CombustionController;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.GazCompDAO;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The widgets below are built lazily by their getters, cached in fields and reused on every
 * rebuild of calcPanel, so a listener is attached only once however often the form is redrawn.
 * Nearly every method reaches the model through getCurrentFuel(), so a Combustion must already be
 * set as the methodics before any of them runs.
 */
public class CombustionPanel extends PngTaskPanel {
    private static final long serialVersionUID = 1L;
    private JPanel calcPanel;
    private JTableExt fuelCompTable;
    private FuelCompTableModel2 fuelCompTableModel2;
    private FuelCompTableModel3 fuelCompTableModel3;
    private JTextField kpField;
    private JTextField eFCO2Field;
    private JTextField q4Field;
    private JTextField fCField;
    private JTextField flowField;
    private JTextField ofField;
    private JTextField fc1Field;
    private JTextField nCVField;
    private JComboBox<String> checkCalcOF;
    private JTextField ccaField;
    private JTextField ccfField;
    private JComboBox<String> checkCalcEFCO2;
    private JTextField vKoksField;
    private JTextField aKoksField;
    private JTextField sKoksField;
    private JPanel fuelCompPanel;
    /**
     * Created on first use by getDimList(); getDimCB calls that getter before each
     * FieldDims.findHtml lookup.
     */
    private FieldDims dimList;
    private JScrollPane fuelCompScroll;
    private JTextField rhoField;
    private JComboBox<FuelKind> selectKindBox;
    /**
     * Gas component catalogue, loaded once by getFuelCompList() and shared with the name editor of
     * the component table.
     */
    private ArrayList<GazComp> fuelComp;
    private JComboBox<String> typeRecalcBox;
    /**
     * Holds the most recent multi-unit combo built by getDimCB. Each such call replaces it with a
     * new combo, so updateInFields only syncs the one placed on the current form. It stays null
     * while every fuel seen has had zero or one unit.
     */
    private JComboBox<String> dimCB;
    private JComboBox<AggregationState> fuelStateBox;
    private JTextField fuelNameField;
    /**
     * Kept in a field so getCheckCalcEFCO2 can detach and re-attach the same listener instance
     * around a repopulation.
     */
    private ItemListener checkCalcEFCO2ItemListener;
    private ItemListener selectKindBoxItemListener;
    private JComboBox<String> mcBox;
    private JTextField eWCField;
    private JButton intervalButton;
    private MethodicsBaseAction intervalAction;
    private JTextField intervalField;
    private JComboBox<AggregationState> fuelTypeBox;
    private FuelTableModel fuelTableModel;
    private JButton fuelSelectButton;
    private JTextField fuelStateNameField;
    private MethodicsBaseAction delFCAction;

    /**
     * Creates the FieldDims instance on the first call and returns the same one afterwards.
     */
    public FieldDims getDimList() {
        if (dimList == null)
            dimList = new FieldDims();
        return dimList;
    }

    /**
     * All widget creation is left to the lazy getters; the superclass constructor receives the
     * view and may throw DaoException.
     */
    public CombustionPanel(CalcTaskView view) throws DaoException {
        super(view);
    }

    /**
     * Builds nothing; the widgets are still created lazily by their getters.
     */
    protected CombustionPanel() {
    }

    /**
     * The methodics set on this panel must be a Combustion, or the cast throws ClassCastException.
     */
    private Combustion getCombustion() {
        return (Combustion) getMethodics();
    }

    protected URL getHelpUrl() {
        return getClass().getResource("combustion.htm");
    }

    /**
     * Returns the Fuel of the current Combustion. Calls here throw a NullPointerException when no
     * methodics is set.
     */
    public Fuel getCurrentFuel() {
        return getCombustion().getFuel();
    }

    /**
     * Rebuilds the whole calculation form and returns the panel. On the first call it creates the
     * panel with a GridBagLayout; on later calls it empties the panel and adds the cached widgets
     * back, so values and listeners carry over. Rows are stacked by raising c.gridy, and the
     * branches choose which rows appear. With no methodics, the panel is returned empty or
     * cleared.
     */
    protected JPanel getCalcMetPanel() {
        if (calcPanel != null) {
            // getComponents() returns an array, so removing components while looping over it does
            // not disturb the loop.
            for (Component comp : calcPanel.getComponents())
                calcPanel.remove(comp);
        } else {
            GridBagLayout gridBagLayout = new GridBagLayout();
            calcPanel = new JPanel(gridBagLayout);
        }
        if (getMethodics() != null) {
            GridBagLayout gridBagLayout=(GridBagLayout) calcPanel.getLayout();
            // The first two columns share the spare width through weight 0.1 each. The last two
            // columns stay at their preferred widths of 100 and 50.
            gridBagLayout.columnWidths = new int[]{200, 200, 100, 50};
            gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.00, 0.00};
            GridBagConstraints c = getNewBag(0, 0);
            c.gridy = 0;
            addDataSource(calcPanel, c);
            c.gridy++;
            // With Combustion calc mode 0, only the data source row and the filler are shown.
            if (getCombustion().getCalcMode() != 0) {
                // The reference button for picking a fuel kind is attached only in Combustion calc
                // mode 1; other modes get the name field alone.
                addStr(calcPanel, "Наименование топлива", "", getFuelNameField(), getCombustion().getCalcMode() == 1 ? getFuelSelectButton() : null, c);
                c.gridy++;
                // Fuel calc mode 1 is the branch the report calls "by tabular data". Raw
                // consumption FC' is entered and converted with a coefficient into the calculated
                // FC.
                if (getCurrentFuel().getCalcMode() == 1) {
                    addStr(calcPanel, "Агрегатное состояние топлива", "", getFuelStateName(), null, c);
                    c.gridy++;
                    addStr(calcPanel, "Расход топлива за отчетный период", "FC'_{j,y}", getFC1Field(), getDimCB(0), c);
                    c.gridy++;
                    addStr(calcPanel, "Перевод расхода топлива", "", getTypeRecalcBox(), null, c);
                    c.gridy++;
                    addKp(c);
                    c.gridy += 2;
                    addFC(c); //расчитаный расход топлива
                    c.gridy++;
                    // The density row appears in this branch only for type code 3.
                    if (getCurrentFuel().getTypeCode() == 3) {
                        addStr(calcPanel, "<html>Плотность газообразного топлива</html>", "\\rho_{j,y}", getRhoField(), "<html>кг/м<sup>3</sup></html>", c);
                        c.gridy++;
                    }
                    addEFCO2(c);
                    // Only type code 1 gets the oxidation-method selector and its extra inputs.
                    if (getCurrentFuel().getTypeCode() == 1) {
                        c.gridy++;
                        addCheckCalcOF(c);
                        // OF mode 2 adds the heat-loss q4 row and mode 3 adds the CCA and CCF
                        // rows. Other modes add no input between the selector and the OF row.
                        switch (getCurrentFuel().getCalcOFMode()) {
                            case 2:
                                c.gridy++;
                                addQ4(c);
                                break;
                            case 3:
                                c.gridy++;
                                addCCA(c);
                                c.gridy++;
                                addCCF(c);
                                break;
                        }
                    }
                    c.gridy++;
                    addOF(c);
                } else {
                    addFuelState(c);
                    c.gridy++;
                    switch (getCurrentFuel().getTypeCode()) {
                        case 1:
                            addFC(c);
                            c.gridy++;
                            addCheckCalcEFCO2(c);
                            c.gridy++;
                            switch (getCurrentFuel().getCalcEFCO2Mode()) {
                                // EF mode 0 (coke) asks for ash, volatiles and sulphur, then shows
                                // W_C with formula (1.6). Mode 1 (coking coal) asks for ash and
                                // volatiles with formula (1.10). Mode 2 shows only the W_C row.
                                case 0:
                                    addStr(calcPanel, "<html>содержание золы в коксе за период</html>", "A_{kokc,y}", getAKoksField(), "<html>%</html>", c);
                                    c.gridy++;
                                    addStr(calcPanel, "<html>Содержание летучих в коксе за период</html>", "V_{kokc,y}", getVKoksField(), "<html>%</html>", c);
                                    c.gridy++;
                                    addSKoks(c);
                                    c.gridy++;
                                    addWC(c);  //1.6
                                    break;
                                case 1:
                                    addStr(calcPanel, "<html>содержание золы в коксующихся углях за период</html>", "A_{kokc.уголь,y}", getAKoksField(), "<html>%</html>", c);
                                    c.gridy++;
                                    addStr(calcPanel, "<html>Содержание летучих в коксующихся углях за период</html>", "V_{kokc.уголь,y}", getVKoksField(), "<html>%</html>", c);
                                    c.gridy++;
                                    addWC(c); //1.10
                                    break;
                                case 2:
                                    addWC(c);
                                    break;
                            }
                            c.gridy++;
                            addEFCO2(c); //1.5
                            c.gridy++;
                            addCheckCalcOF(c);
                            switch (getCurrentFuel().getCalcOFMode()) {
                                case 2:
                                    c.gridy++;
                                    addQ4(c);
                                    break;
                                case 3:
                                    c.gridy++;
                                    addCCA(c);
                                    c.gridy++;
                                    addCCF(c);
                                    break;
                            }
                            c.gridy++;
                            addOF(c);
                            break;
                        case 2:
                            c.gridy++;
                            addFC(c);
                            c.gridy++;
                            addWC(c);
                            c.gridy++;
                            addEFCO2(c); //1.5
                            c.gridy++;
                            addOF(c);
                            break;
                        // Gaseous fuel: the EF method selector comes first, then consumption, then
                        // the component table, whose columns follow that method.
                        case 3:
                            addCheckCalcEFCO2(c);
                            c.gridy++;
                            addFC(c);
                            c.gridy++;
                            // Weight 0.7 gives the component table most of the spare height. It is
                            // reset to 0 right after, so the rows below do not stretch.
                            c.weighty = 0.7;
                            addFuelCompTab(c);
                            c.weighty = 0;
                            c.gridy++;
                            // Measurement conditions matter only for EF mode 0, the
                            // volume-fraction method.
                            if (getCurrentFuel().getCalcEFCO2Mode() == 0) {
                                addMeasCond(c);
                                c.gridy++;
                            }
                            addRho(c);
                            c.gridy++;
                            addEFCO2(c);
                            c.gridy++;
                            addOF(c);
                            break;
                    }
                }
                c.gridy++;
                addFlow(c);
            }
            c.gridy++;
            // A blank filler row with weight 0.3 takes the leftover height, keeping the rows
            // packed toward the top.
            c.weighty = 0.3;
            calcPanel.add(new JLabel(" "), c);
            // The panel may already be on screen, so the layout is redone and repainted after its
            // children change.
            calcPanel.validate();
            calcPanel.repaint();
        }
        return calcPanel;
    }

    /**
     * Sets the Combustion calc mode from the data source combo: index 0 gives mode 1, index 1
     * gives mode 2. The calcMode argument is not read. If the fuel is in calc mode 1 with no kind
     * chosen, the kind picker opens, and it rebuilds the form itself. Otherwise the current
     * aggregation state is passed back through its setter.
     */
    public void setCalcMode(int calcMode) {
        getCombustion().setCalcMode(getDataSourceBox().getSelectedIndex() + 1);
        if (getCurrentFuel().getCalcMode() == 1&&getCurrentFuel().getKind()==null)
            selectKind();
        else
            getCurrentFuel().setAggregationState(getCurrentFuel().getAggregationState());
        getCombustion().setDirty();
        // updateFields rebuilds only when the fuel has an aggregation state. The explicit
        // getCalcMetPanel call below rebuilds the form in either case.
        updateFields();
        getCalcMetPanel();
    }

    private void addInterval(GridBagConstraints c) {
        addStr(calcPanel, "Период использования топлива", "", getIntervalField(), getIntervalButton(), c);
    }

    private JButton getIntervalButton() {
        if (intervalButton == null) {
            intervalButton = new JButton(getIntervalAction());
            intervalButton.setText("");
        }
        return intervalButton;
    }

    private Action getIntervalAction() {
        if (intervalAction == null) {
            intervalAction = new MethodicsBaseAction("period") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    Interval interval = PeriodDlg.selectPeriod(SwingUtilities.getWindowAncestor(CombustionPanel.this.getOwner()), getCurrentFuel().getInterval());
                    if (interval != null) {
                        getCurrentFuel().setInterval(interval);
                        getIntervalField().setText(getCurrentFuel().getInterval().toString());
                        getCombustion().setDirty();
                        getIntervalField().repaint();
                    }
                }
            };
        }
        return intervalAction;
    }

    private JTextField getIntervalField() {
        if (intervalField == null) {
            intervalField = new JTextField();
            intervalField.setEditable(false);
            if (getCurrentFuel() != null)
                intervalField.setText(getCurrentFuel().getInterval().toString());
        }
        return intervalField;
    }

    private void addDataSource(GridBagConstraints c) {
        addStr(calcPanel, "<html>Исходные данные</html>", "", getDataSourceBox(), null, c);
    }

    /**
     * Opens the fuel-kind classifier through getFuelKind. A null result, such as a cancelled
     * dialog, leaves the current kind as it is. Even then the Combustion is marked dirty and the
     * form is refreshed.
     */
    private void selectKind() {
        FuelKind kind = getFuelKind(Classifiers.getFuelKindClassifierView());
        if (kind != null)
            getCurrentFuel().setKind(kind);
        getCombustion().setDirty();
        updateFields();
        getCalcMetPanel();
    }

    /**
     * An icon-only button whose click runs selectKind(). It is shared by every rebuild that places
     * it beside the fuel name.
     */
    private JButton getFuelSelectButton() {
        if (fuelSelectButton == null) {
            fuelSelectButton = new JButton();
            fuelSelectButton.setIcon(EcoResources.getMenuReferenceIcon());
            fuelSelectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectKind();
                }
            });
            fuelSelectButton.setText("");
        }
        return fuelSelectButton;
    }


    /**
     * Copies the whole text into the fuel name on each key release and marks the Combustion dirty.
     * calc() is not called here, so no derived field changes.
     */
    private JTextField getFuelNameField() {
        if (fuelNameField == null) {
            fuelNameField = new JTextField();
            fuelNameField.setHorizontalAlignment(SwingConstants.LEFT);
            fuelNameField.addFocusListener(getTextFocusListener());
            fuelNameField.addKeyListener(new KeyAdapter() {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setName(fuelNameField.getText());
                    getCombustion().setDirty();
                }
            });
        }
        return fuelNameField;
    }

    private void addFuelState(GridBagConstraints c) {
        addStr(calcPanel, "<html>Агрегатное состояние топлива</html>", "", getFuelState(), null, c);
    }

    /**
     * Lists every aggregation state once. The listener skips DESELECTED events and changes the
     * fuel only when the selected item differs by reference from the current one. This keeps
     * updateInFields' own setSelectedItem from writing back a value the fuel already holds.
     */
    private JComboBox<AggregationState> getFuelState() {
        if (fuelStateBox == null) {
            fuelStateBox = new JComboBox<AggregationState>();
            for (AggregationState item : AggregationState.getAggregationStateList())
                fuelStateBox.addItem(item);
            fuelStateBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getAggregationState() != fuelStateBox.getSelectedItem()) {
                            getCurrentFuel().setAggregationState((AggregationState) fuelStateBox.getSelectedItem());
                            getCombustion().setDirty();
                            updateFields();
                        }

                }
            });
        }
        return fuelStateBox;
    }

    /**
     * A read-only display of the aggregation state's name, used in the tabular branch.
     * updateInFields fills it from whatever fuelStateBox has selected.
     */
    private JTextField getFuelStateName() {
        if (fuelStateNameField == null) {
            fuelStateNameField = new JTextField();
            fuelStateNameField.setHorizontalAlignment(SwingConstants.LEFT);
            fuelStateNameField.addFocusListener(getTextFocusListener());
            fuelStateNameField.setEditable(false);
        }
        return fuelStateNameField;
    }

    private void addSelTypeReCalc(GridBagConstraints c) {
        addStr(calcPanel, "Перевод расхода топлива", "", getTypeRecalcBox(), null, c);
    }


    /**
     * Entry 0 maps to typeRecalc 1 (tonnes of coal equivalent, coefficient k) and entry 1 to
     * typeRecalc 2 (energy units, NCV). The stored value is always index + 1.
     */
    private JComboBox getTypeRecalcBox() {
        if (typeRecalcBox == null) {
            typeRecalcBox = new JComboBox<String>();
            if (typeRecalcBox.getItemCount() == 0) {
                typeRecalcBox.addItem("в тонны условного топлива");
                typeRecalcBox.addItem("в энергетические единицы ");
            }
            typeRecalcBox.setSelectedIndex(0);
            typeRecalcBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getTypeRecalc() != typeRecalcBox.getSelectedIndex() + 1) {
                            getCurrentFuel().setTypeRecalc(typeRecalcBox.getSelectedIndex() + 1);
                            getCombustion().setDirty();
                            updateFields();
                        }
                }
            });
        }
        return typeRecalcBox;

    }

    private JComboBox<FuelKind> getSelectKindBox(boolean init) {
        if (selectKindBox == null) {
            selectKindBox = new JComboBox<>();
            selectKindBoxItemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getKind() != selectKindBox.getSelectedItem()) {
                            getCurrentFuel().setKind((FuelKind) selectKindBox.getSelectedItem());
                            getCalcTable().repaint();
                            getCombustion().setDirty();
                            updateFields();
                        }
                }
            };
        }
        if (init) {
            selectKindBox.removeItemListener(selectKindBoxItemListener);
            List<FuelKind> list = null;
            try {
                if (getCurrentFuel().getKind() == null) {
                    selectKindBox.addItem(new FuelKind(-1, ""));
                }
                int typeIndex = getCurrentFuel().getTypeCode();
                list = ((CombustionController) getMethodicsController()).getFuelKindController().list(typeIndex);
                selectKindBox.removeAllItems();
                for (FuelKind item : list)
                    selectKindBox.addItem(item);
            } catch (DaoException e1) {
                e1.printStackTrace();
            }
            selectKindBox.setSelectedIndex(-1);

            if (getCurrentFuel().getKind() == null && list != null && list.size() > 0)
                getCurrentFuel().setKind(list.get(0));
            if (getCurrentFuel().getKind() != null)
                selectKindBox.getModel().setSelectedItem(getCurrentFuel().getKind());

            selectKindBox.addItemListener(selectKindBoxItemListener);
        }
        return selectKindBox;

    }


    private void addMeasCond(GridBagConstraints c) {
        addStr(calcPanel, "<html>Условия измерения</html>", "", getMeasCondBox(), null, c);
    }

    /**
     * An editable combo of Fuel.MeansureConditions. The selected index is stored as the fuel's
     * MeansCondInd, and the change runs calc() before the inputs are reloaded.
     */
    private JComboBox<String> getMeasCondBox() {
        if (mcBox == null) {
            mcBox = new JComboBox<String>();
            mcBox.setEditable(true);
            for (String val : Fuel.MeansureConditions)
                mcBox.addItem(val);
            mcBox.setSelectedIndex(0);
            mcBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getMeansCondInd() != mcBox.getSelectedIndex()) {
                            getCurrentFuel().setMeansCondInd(mcBox.getSelectedIndex());
                            getCombustion().setDirty();
                            calc();
                            updateFields();
                        }
                }
            });
        }
        // Each call syncs the combo to the fuel's stored index, but only when that index is below
        // the item count. An index out of range leaves the current selection as it is.
        if (getCurrentFuel() != null && getCurrentFuel().getMeansCondInd() < mcBox.getItemCount())
            if (getCurrentFuel().getMeansCondInd() != mcBox.getItemCount())
                mcBox.setSelectedIndex(getCurrentFuel().getMeansCondInd());
        return mcBox;
    }

    /**
     * The density row changes meaning with the EF method. Mode 0 (volume) shows the CO2 density as
     * a read-only value. Mode 1 (mass) shows the fuel density, which the user enters. Any other
     * mode adds the row with an empty title and formula.
     */
    private void addRho(GridBagConstraints c) {
        String title = "", formula = "";
        switch (getCurrentFuel().getCalcEFCO2Mode()) {
            case 0:
                title = "<html>Плотность диоксида углерода (СО2)</html>";
                formula = "\\rho_{CO_2}";
                getRhoField().setEditable(false);
                getCurrentFuel().setMeansCondInd(getCurrentFuel().getMeansCondInd());
                break;
            case 1:
                title = "<html>Плотность газообразного топлива</html>";
                formula = "\\rho_{j,y}";
                getRhoField().setEditable(true);
                break;
        }
        addStr(calcPanel, title, formula, getRhoField(), "<html>кг/м<sup>3</sup></html>", c);
    }

    /**
     * The field is created read-only; addRho decides whether it can be edited. Each key release
     * stores the parsed number as rho and recalculates.
     */
    private JTextField getRhoField() {
        if (rhoField == null) {
            rhoField = new JTextField();
            rhoField.setHorizontalAlignment(SwingConstants.RIGHT);
            rhoField.addFocusListener(getTextFocusListener());
            rhoField.addKeyListener(new NumericFieldListener(rhoField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setRho(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
            rhoField.setEditable(false);
        }
        return rhoField;
    }


    /**
     * The sulphur share of coke in percent; this row appears only for type code 1 with EF mode 0.
     */
    private void addSKoks(GridBagConstraints c) {
        addStr(calcPanel, "<html>Содержание серы в коксе за период</html>", "S_{kokc,y}", getSKoksField(), "<html>%</html>", c);
    }

    /**
     * Each key release stores the parsed value as SKoks, marks the Combustion dirty and
     * recalculates.
     */
    private JTextField getSKoksField() {
        if (sKoksField == null) {
            sKoksField = new JTextField();
            sKoksField.setHorizontalAlignment(SwingConstants.RIGHT);
            sKoksField.addFocusListener(getTextFocusListener());
            sKoksField.addKeyListener(new NumericFieldListener(sKoksField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setSKoks(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return sKoksField;
    }

    /**
     * The ash-content field, shared by the coke and coking-coal rows. Only its label differs, so
     * both methods read and write the same AKoks value.
     */
    private JTextField getAKoksField() {
        if (aKoksField == null) {
            aKoksField = new JTextField();
            aKoksField.setHorizontalAlignment(SwingConstants.RIGHT);
            aKoksField.addFocusListener(getTextFocusListener());
            aKoksField.addKeyListener(new NumericFieldListener(aKoksField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setAKoks(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return aKoksField;
    }

    /**
     * The volatiles field, shared in the same way as the ash field and stored as VKoks.
     */
    private JTextField getVKoksField() {
        if (vKoksField == null) {
            vKoksField = new JTextField();
            vKoksField.setHorizontalAlignment(SwingConstants.RIGHT);
            vKoksField.addFocusListener(getTextFocusListener());
            vKoksField.addKeyListener(new NumericFieldListener(vKoksField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setVKoks(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return vKoksField;
    }

    /**
     * The toolbar with the add and delete buttons and the scrolled table are built once, on the
     * first call. Later rebuilds place the same panel again.
     */
    private void addFuelCompTab(GridBagConstraints c) {
        if (fuelCompPanel == null) {
            JToolBar fuelCompToolBar = new JToolBar();
            fuelCompToolBar.setFloatable(false);
            fuelCompToolBar.add(getAddRecord()); // добавление записи
            fuelCompToolBar.add(getToolButton(getFCDelAction(), "Удаление"));
            fuelCompPanel =
                    createTablePanel(" Компонентный состав газообразного топлива", 200, fuelCompToolBar,
                            getFuelCompScroll());
        }
        c.gridx = 0;
        // The table spans all four columns. The current fill is saved and put back after the add,
        // so later rows keep their own fill.
        c.gridwidth = 4;
        int fill = c.fill;
        c.fill = GridBagConstraints.BOTH;
        calcPanel.add(fuelCompPanel, c);
        c.fill = fill;
    }

    /**
     * Receives what selectObject returned and adds each GazComp to the fuel in list order. A null
     * item passes a single null to addFuelComp. The table is then revalidated and repainted so the
     * new rows show.
     */
    protected void addTableRec(int index, Object item) {
        List<GazComp> list = (List<GazComp>) item;
        if (list != null) {
            for (GazComp gazComp : list)
                getCurrentFuel().addFuelComp(gazComp);
        } else
            getCurrentFuel().addFuelComp(null);
        fuelCompTable.revalidate();
        fuelCompTable.repaint();
    }

    /**
     * Collects the names of the components already on the fuel and passes them, with 63 and 0, to
     * the inherited component picker. Its result becomes the item given to addTableRec.
     */
    protected Object selectObject(int index) {
        List<String> existsCompName = new ArrayList<>();
        for (FuelComp fuelComp : getCurrentFuel().getFuelCompList()) {
            existsCompName.add(fuelComp.getName());
        }
        return getFuelCompList(63,0,existsCompName);
    }

    private JScrollPane getFuelCompScroll() {
        if (fuelCompScroll == null) {
            fuelCompScroll = new JScrollPane();
            fuelCompScroll.setViewportView(getFuelCompTable());
        }
        return fuelCompScroll;
    }

    /**
     * Deletes the selected component row after a yes/no confirmation, then recalculates. If the
     * removed row was the last one and rows remain, the selection moves up by one. For example,
     * removing row 2 of 3 leaves 2 rows and selects row 1. Removing row 0 of 3, or the only row,
     * clears the selection instead.
     */
    private Action getFCDelAction() {
        if (delFCAction == null) {
            delFCAction = new MethodicsBaseAction("del_item") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    int index = getFuelCompTable().getSelectedRow();
                    if (index >= 0) {
                        FuelComp fuelComp = getCurrentFuel().getFuelCompList().get(index);
                        if (JOptionPane.showConfirmDialog(
                                CombustionPanel.this,
                                "Удалить запись ?", "Удаление",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            getCurrentFuel().getFuelCompList().remove(fuelComp);
                            calc();
                            getFuelCompTable().revalidate();
                            if(index>=getCurrentFuel().getFuelCompList().size()&&getCurrentFuel().getFuelCompList().size()>0){
                                index--;
                                getFuelCompTable().getSelectionModel().setSelectionInterval(index, index);
                            }
                            else
                                getFuelCompTable().clearSelection();
                        }
                    }
                }
            };
        }
        return delFCAction;
    }

    /**
     * Loads the component catalogue from GazCompDAO with list(63, 0) on first use. On DaoException
     * the error is shown through the task shell and the empty list stays cached, so later calls do
     * not query again.
     */
    private List<GazComp> getFuelCompList() {
        if (fuelComp == null) {
            fuelComp = new ArrayList<GazComp>();
            GazCompDAO gazCompDAO=new GazCompDAO();
            try {
                fuelComp=(ArrayList<GazComp>)gazCompDAO.list(63,0);
            } catch (DaoException e) {
                getTaskView().getTaskShell().showError(e);
            }
        }
        return fuelComp;
    }

    /**
     * The table starts on the volume-fraction model. updateInFields swaps the model to the
     * mass-fraction one when a gaseous fuel uses EF mode 1.
     */
    private JTable getFuelCompTable() {
        if (fuelCompTable == null) {
            fuelCompTable = createTable(getFuelCompTableModel2(), 40);
            fuelCompTable.setDefaultEditor(FuelComp.class, new FuelCompNameEditor(getFuelCompList()));
        }
        return fuelCompTable;
    }

    private FuelCompTableModel2 getFuelCompTableModel2() {
        if (fuelCompTableModel2 == null)
            fuelCompTableModel2 = new FuelCompTableModel2();
        return fuelCompTableModel2;
    }

    private FuelCompTableModel3 getFuelCompTableModel3() {
        if (fuelCompTableModel3 == null)
            fuelCompTableModel3 = new FuelCompTableModel3();
        return fuelCompTableModel3;
    }

    /**
     * The carbon content of ash and slag in tonnes, shown only with OF mode 3.
     */
    private void addCCA(GridBagConstraints c) {
        addStr(calcPanel, "<html>Содержание углерода в золе и шлаке, образованными за период</html>", "CC_{A,y}", getCCAField(), "<html>т</html>", c);
    }

    /**
     * The carbon content of the fuel consumed in tonnes; it is the denominator of formula (1.9) in
     * the OF label.
     */
    private void addCCF(GridBagConstraints c) {
        addStr(calcPanel, "<html>Содержание углерода в топливе, израсходованном за период</html>", "CC_{F,y}", getCCFField(), "<html>т</html>", c);
    }

    /**
     * The result row. Its label carries formula (1.1), and updateOutFields fills the field from
     * getflowCO2 after each calc.
     */
    private void addFlow(GridBagConstraints c) {
        addStr(calcPanel, "<html>Выбросы CO<sub>2</sub> от стационарного сжигания топлива за отчетный период</html>", "E_{CO2,y}=FC_{j,y}*EF_{CO2,j,y}*OF_{j,y}, (1.1)", getFlowField(), "<html>т CO<sub>2</sub></html>", c);
    }

    /**
     * The OF label follows calcOFMode: mode 2 shows formula (1.8), mode 3 shows formula (1.9), and
     * any other mode shows the plain symbol. Whether the value can be typed is decided in
     * updateInFields (calc modes above 3).
     */
    private void addOF(GridBagConstraints c) {
        String formula = "OF_{j,y}";
        switch (getCurrentFuel().getCalcOFMode()) {
            case 2:
                formula = "OF_{j,y}=\\frac{(100-q_4)}{100}, (1.8)";
                break;
            case 3:
                formula = "OF_{j,y}=1-\\frac{CC_{A,y}}{CC_{F,y}}, (1.9)";
                break;
        }
        addStr(calcPanel, "<html>Коэффициент окисления топлива</html>", formula, getOFField(), "<html>доля</html>", c);
    }

    /**
     * In Combustion calc mode 1, FC is derived and labelled by typeRecalc. Value 1 gives FC'·k in
     * tonnes of coal equivalent. Any other value gives FC'·NCV·10^-3 in TJ. In other modes FC is
     * entered directly, with the unit selector from getDimCB.
     */
    private void addFC(GridBagConstraints c) {
        String formula = "";
        String dim = "";
        if (getCombustion().getCalcMode() == 1) {
            if (getCurrentFuel().getTypeRecalc() == 1) {
                formula = "FC_{j,y}=FC'_{j,y}*k_{j,y}, (1.2a)";
                dim = "т у.т.";
            } else {
                formula = "FC_{j,y}=FC'_{j,y}*NCV_{j,y}*10^-3, (1.2b)";
                dim = "ТДж";
            }
            addStr(calcPanel, "Расход топлива за отчетный период", formula, getFCField(), dim, c);
        } else {
            formula = "FC_{j,y}";
            addStr(calcPanel, "Расход топлива за отчетный период", formula, getFCField(), getDimCB(0), c);
        }
    }

    private void addFC1(GridBagConstraints c) {
        String formula = "FC'_{j,y}";
        addStr(calcPanel, "Расход топлива за отчетный период", formula, getFC1Field(), getDimCB(0), c);
    }

    /**
     * The same coefficient field serves both conversions; only the title and symbol change with
     * typeRecalc, and the unit comes from the fuel.
     */
    private void addKp(GridBagConstraints c) {
        String title = "", formula = "";
        if (getCurrentFuel().getTypeRecalc() == 1) {
            title = "Коэффициент перевода расхода топлива в тонны условного топлива";
            formula = "k_{j,y}";
        } else {
            title = "Коэффициент перевода расхода топлива в энергетические единицы";
            formula = "NCV_{j,y}";
        }
        addStr(calcPanel, title, formula, getkpField(), getCurrentFuel().getKpDim(), c);
    }

    /**
     * In fuel calc mode 2, type 3 with EF mode 0 or 1 adds the row with formula (1.3) or (1.4) and
     * returns at once. A type 3 fuel in another mode, or any other type code, reaches default,
     * which adds the row with the plain symbol.
     */
    private void addEFCO2(GridBagConstraints c) {
        String formula = "EF_{CO2,j,y}";
        if (getCurrentFuel().getCalcMode() == 2) {
            switch (getCurrentFuel().getTypeCode()) {
                case 1:
                    switch (getCurrentFuel().getCalcEFCO2Mode()) {
                        case 0:
                            formula = "EF_{CO2,j,y} = W_{C,кокс,y} * 3.664, (1.5)";
                            break;
                        case 1:
                            formula = "EF_{CO2,j,y} = W_{C,кокс.уголь,y} * 3.664, (1.5)";
                            break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    switch (getCurrentFuel().getCalcEFCO2Mode()) {
                        case 0:
                            formula = "EF_{CO2,кокс,y} = \\sum_{i=1}^{n}(W_{i,j,y}*n_{C,i})*\\rho_{CO2}*10^{-2}, (1.3)";
                            addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(), getCurrentFuel().getEFCO2Dim(), c);
                            return;
                        case 1:
                            formula = "EF_{CO2,j,y} = \\sum_{i=1}^{n}(\\frac{W_{i,j,y}*n_{C,i}*44.011}{M_i})*\\rho_{j,y}*10^(-2), (1.4)";
                            addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(), getCurrentFuel().getEFCO2Dim(), c);
                            return;
                    }
                default:
                    addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(), getCurrentFuel().getEFCO2Dim(), c);
                    return;
            }
            // Reached by type codes 1 and 2 after their break; the row is added below with the
            // (1.5) label.
            formula = "EF_{CO2,j,y} = W_{C,j,y} * 3.664, (1.5)";
        }
        addStr(calcPanel, "<html>Коэффициент выбросов CO<sub>2</sub></html>", formula, getEFCO2Field(), getCurrentFuel().getEFCO2Dim(), c);
    }

    /**
     * For type code 1 the label shows the coke formula (1.6) in EF mode 0 and the coking-coal
     * formula (1.10) in mode 1. Every other case shows the plain W_C symbol, with the unit taken
     * from the fuel.
     */
    private void addWC(GridBagConstraints c) {
        String formula = "W_{C,j,y}";
        if (getCurrentFuel().getTypeCode() == 1)
            switch (getCurrentFuel().getCalcEFCO2Mode()) {
                case 0:
                    formula = "W_{C,кокс,y} = [\\frac{100-(A_{kokc,y}+V_{kokc,y}+S_{kokc,y})}{100}], (1.6)";
                    break;
                case 1:
                    formula = "W_{C,кокс.уголь,y} = \\frac{[100-A_{kokc.уголь,y}-0,47*V_{kokc.уголь,y}]}{100}, (1.10)";
                    break;
            }
        addStr(calcPanel, "<html>Содержание углерода в топливе</html>", formula, getWCField(), getCurrentFuel().getWCDim(), c);

    }

    /**
     * q4 is a percentage. By the (1.8) formula in the OF label, q4 = 2 gives OF = (100 − 2) / 100
     * = 0.98.
     */
    private void addQ4(GridBagConstraints c) {
        addStr(calcPanel, "Потери тепла вследствие механической неполноты сгорания топлива", "q_4", getq4Field(), "%", c);

    }

    private Component getDimCB(int ind) {
        return getDimCB(ind, false);
    }

    /**
     * Builds the unit control for the fuel's KEI list. An empty list gives an empty label and a
     * single unit gives a plain label. Two or more units give a new combo, stored in dimCB. Its
     * listener maps the selected index back to the unit code: with KEIList [a, b], index 1 sets
     * Kei to b and reloads the inputs. The edit argument is not read.
     */
    private Component getDimCB(int ind, boolean edit) {
        if (getCurrentFuel().getKEIList().size() == 0)
            return new JLabel("");
        if (getCurrentFuel().getKEIList().size() == 1) {
            getDimList();
            return new JLabel(FieldDims.findHtml(getCurrentFuel().getKEIList().get(0), ind));
        }
        dimCB = new JComboBox<>();
        for (Integer dim : getCurrentFuel().getKEIList()) {
            getDimList();
            dimCB.addItem(FieldDims.findHtml(dim, ind));
        }
        dimCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null) {
                    Integer dim = dimCB.getSelectedIndex();
                    dim = getCurrentFuel().getKEIList().get(dim);
                    if (getCurrentFuel().getKei() != dim) {
                        getCurrentFuel().setKei(dim);
                        updateFields();
                    }
                }
            }
        });
        return dimCB;
    }

    private void addCheckCalcOF(GridBagConstraints c) {
        addStr(calcPanel, "Определени коэффициента окисления топлива", "", getCheckCalcOF(), null, c);
    }

    /**
     * Five oxidation methods, where entry i sets calcOFMode i + 1. For example, entry 2 gives mode
     * 3, which adds the CCA and CCF rows. Entries 3 and 4 give modes 4 and 5, and for those
     * updateInFields makes the OF field editable.
     */
    private JComboBox getCheckCalcOF() {
        if (checkCalcOF == null) {
            checkCalcOF = new JComboBox<>();
            checkCalcOF.addItem("при 100% окисление топлива");
            checkCalcOF.addItem("по фактическим данным о потерях тепла вследствие неполного сгорания");
            checkCalcOF.addItem("по фактическим данным содержания углерода");
            checkCalcOF.addItem("на основании среднегодовых данных о величине недожога");
            checkCalcOF.addItem("в соответствии с паспортными данными котла");
            checkCalcOF.setSelectedIndex(0);
            checkCalcOF.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getCalcOFMode() != checkCalcOF.getSelectedIndex() + 1) {
                            getCurrentFuel().setCalcOFMode(checkCalcOF.getSelectedIndex() + 1);
                            updateFields();
                        }
                }
            });
        }
        return checkCalcOF;
    }

    private void addCheckCalcEFCO2(GridBagConstraints c) {
        addStr(calcPanel, "Определение содержания углерода W<sub>C</sub>", "", getCheckCalcEFCO2(true), null, c);
    }

    /**
     * The items depend on the fuel's type code, so the combo is refilled on every call with init =
     * true. The listener is detached first. Otherwise removeAllItems and the first addItem, which
     * selects itself in an empty JComboBox, would write mode 0 back into the fuel.
     */
    private JComboBox<String> getCheckCalcEFCO2(boolean init) {
        if (checkCalcEFCO2 == null) {
            checkCalcEFCO2 = new JComboBox<>();
            checkCalcEFCO2ItemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getCalcEFCO2Mode() != checkCalcEFCO2.getSelectedIndex()) {
                            getCurrentFuel().setCalcEFCO2Mode(checkCalcEFCO2.getSelectedIndex());
                            getCombustion().setDirty();
                            updateFields();
                        }
                }
            };

        }
        if (init) {
            checkCalcEFCO2.removeItemListener(checkCalcEFCO2ItemListener);
            checkCalcEFCO2.removeAllItems();
            // Type 3 gets the volume and mass methods, type 2 a single "factual data" entry, and
            // type 1 the entries of Fuel.CHECK_WC. Any other type code leaves the combo empty.
            switch (getCurrentFuel().getTypeCode()) {
                case 3:
                    checkCalcEFCO2.addItem("по объемным долям компонентов");
                    checkCalcEFCO2.addItem("по массовым долям компонентов");
                    break;
                case 2:
                    checkCalcEFCO2.addItem("по фактическим данным");
                    break;
                case 1:
                    for (int i = 0; i < Fuel.CHECK_WC.length; i++)
                        checkCalcEFCO2.addItem(Fuel.CHECK_WC[i]);
                    break;
            }

            // The stored mode is selected only if it is a valid index. Otherwise the combo keeps
            // the first entry it selected while being refilled, and the fuel's mode is not
            // changed.
            if (getCurrentFuel().getCalcEFCO2Mode() < checkCalcEFCO2.getItemCount() && getCurrentFuel().getCalcEFCO2Mode() >= 0)
                checkCalcEFCO2.setSelectedIndex(getCurrentFuel().getCalcEFCO2Mode());
            checkCalcEFCO2.addItemListener(checkCalcEFCO2ItemListener);
        }
        return checkCalcEFCO2;
    }

    /**
     * A read-only output. Its text is written only by updateOutFields.
     */
    private JTextField getFlowField() {
        if (flowField == null) {
            flowField = new JTextField();
            flowField.setHorizontalAlignment(SwingConstants.RIGHT);
            flowField.addFocusListener(getTextFocusListener());
            flowField.setEditable(false);
        }
        return flowField;
    }

    /**
     * Created read-only. updateInFields makes it editable only for OF modes above 3, where the
     * user types OF directly and each key release stores it and recalculates.
     */
    private JTextField getOFField() {
        if (ofField == null) {
            ofField = new JTextField();
            ofField.setHorizontalAlignment(SwingConstants.RIGHT);
            ofField.addFocusListener(getTextFocusListener());
            ofField.addKeyListener(new NumericFieldListener(ofField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setoF(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });

            ofField.setEditable(false);
        }
        return ofField;
    }

    /**
     * updateInFields makes FC editable in every fuel calc mode except 1. In mode 1, FC is derived
     * from FC' and written by updateOutFields.
     */
    private JTextField getFCField() {
        if (fCField == null) {
            fCField = new JTextField();
            fCField.setHorizontalAlignment(SwingConstants.RIGHT);
            fCField.addFocusListener(getTextFocusListener());
            fCField.addKeyListener(new NumericFieldListener(fCField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setFc(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return fCField;
    }

    /**
     * Raw consumption FC' is a NumericField. It is editable only in fuel calc mode 1, the mirror
     * image of the FC field.
     */
    private JTextField getFC1Field() {
        if (fc1Field == null) {
            fc1Field = new NumericField();
            fc1Field.setHorizontalAlignment(SwingConstants.RIGHT);
            fc1Field.addFocusListener(getTextFocusListener());
            fc1Field.addKeyListener(new NumericFieldListener(fc1Field.getBorder(), new LineBorder(Color.RED)) {
                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setFc1(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return fc1Field;
    }

    /**
     * Created read-only. updateInFields only enables or disables it, together with the EF field,
     * depending on whether a kind is set.
     */
    private JTextField getkpField() {
        if (kpField == null) {
            kpField = new JTextField();
            kpField.setEditable(false);
            kpField.setHorizontalAlignment(SwingConstants.RIGHT);
            kpField.addFocusListener(getTextFocusListener());
            kpField.addKeyListener(new NumericFieldListener(kpField.getBorder(), new LineBorder(Color.RED)) {
                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setKp(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return kpField;
    }

    /**
     * Created read-only, so updateOutFields writes the calculated EF here after every calc.
     */
    private JTextField getEFCO2Field() {
        if (eFCO2Field == null) {
            eFCO2Field = new JTextField();
            eFCO2Field.setEditable(false);
            eFCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
            eFCO2Field.addFocusListener(getTextFocusListener());
            eFCO2Field.addKeyListener(new NumericFieldListener(eFCO2Field.getBorder(), new LineBorder(Color.RED)) {
                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setEfCO2(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return eFCO2Field;
    }

    /**
     * updateInFields makes W_C editable for type 1 with EF mode 2, type 2 with mode 0, and type 3
     * with a mode above 0. In other cases its text comes from updateOutFields.
     */
    private JTextField getWCField() {
        if (eWCField == null) {
            eWCField = new JTextField();
            eWCField.setEditable(false);
            eWCField.setHorizontalAlignment(SwingConstants.RIGHT);
            eWCField.addFocusListener(getTextFocusListener());
            eWCField.addKeyListener(new NumericFieldListener(eWCField.getBorder(), new LineBorder(Color.RED)) {
                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setWC(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return eWCField;
    }

    private JTextField getq4Field() {
        if (q4Field == null) {
            q4Field = new JTextField();
            q4Field.setHorizontalAlignment(SwingConstants.RIGHT);
            q4Field.addFocusListener(getTextFocusListener());
            q4Field.addKeyListener(new NumericFieldListener(q4Field.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setQ4(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return q4Field;
    }

    private JTextField getNCVField() {
        if (nCVField == null) {
            nCVField = new JTextField();
            nCVField.setHorizontalAlignment(SwingConstants.RIGHT);
            nCVField.addFocusListener(getTextFocusListener());
            nCVField.addKeyListener(new NumericFieldListener(nCVField.getBorder(), new LineBorder(Color.RED)) {
                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setFc(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });

        }
        return nCVField;
    }

    /**
     * By the (1.9) formula in the OF label, CCA = 5 and CCF = 100 give OF = 1 − 5/100 = 0.95.
     */
    private JTextField getCCAField() {
        if (ccaField == null) {
            ccaField = new JTextField();
            ccaField.setHorizontalAlignment(SwingConstants.RIGHT);
            ccaField.addFocusListener(getTextFocusListener());
            ccaField.addKeyListener(new NumericFieldListener(ccaField.getBorder(), new LineBorder(Color.RED)) {

                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setCca(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return ccaField;
    }

    private JTextField getCCFField() {
        if (ccfField == null) {
            ccfField = new JTextField();
            ccfField.setHorizontalAlignment(SwingConstants.RIGHT);
            ccfField.addFocusListener(getTextFocusListener());
            ccfField.addKeyListener(new NumericFieldListener(ccfField.getBorder(), new LineBorder(Color.RED)) {
                public void keyReleased(KeyEvent e) {
                    getCurrentFuel().setCcf(getDouble(e));
                    getCombustion().setDirty();
                    calc();
                }
            });
        }
        return ccfField;
    }

    private JComboBox<AggregationState> getFuelType() {
        if (fuelTypeBox == null) {
            fuelTypeBox = new JComboBox<>();
            for (AggregationState item : AggregationState.getAggregationStateList())
                fuelTypeBox.addItem(item);
            fuelTypeBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && getCurrentFuel() != null)
                        if (getCurrentFuel().getAggregationState() != fuelTypeBox.getSelectedItem()) {
                            getCurrentFuel().setAggregationState((AggregationState) fuelTypeBox.getSelectedItem());
                            getCombustion().setDirty();
                            updateFields();
                            getCalcTable().remove(getFuelType());
                            getCalcTable().editCellAt(getCalcTable().getSelectedRow(), getCalcTable().getSelectedColumn());
                        }
                }
            });
        }
        return fuelTypeBox;
    }

    /**
     * Refreshing the form always starts from the inputs. updateInFields ends with calc(), which in
     * turn refreshes the outputs.
     */
    protected void updateFields() {
        updateInFields();
    }

    /**
     * Every key release goes through here. The inherited calculation runs first, so
     * updateOutFields reads fresh values from the fuel.
     */
    protected void calc() {
        super.calc();
        updateOutFields();
    }

    /**
     * Reloads the form from the model. The init flag is true while the widgets are being set and
     * false again at the end. The form is rebuilt first, so the widgets placed on it exist before
     * their state is set. Then editability and selections follow the fuel's modes, and the
     * editable fields get their values from the fuel. The final calc() fills the read-only fields.
     * Nothing runs without a current fuel, and only the data source combo is set when the fuel has
     * no aggregation state.
     */
    protected void updateInFields() {
        if (getCurrentFuel() != null) {
            init = true;
            // The data source combo index is the Combustion calc mode minus 1, so mode 1 selects
            // entry 0.
            getDataSourceBox().setSelectedIndex(getCombustion().getCalcMode() - 1);
            if (getCurrentFuel().getAggregationState() != null) {
                getCalcMetPanel();
                // Fuel calc mode 1 locks the state, name and FC fields and unlocks FC'. Every
                // other mode does the reverse.
                getFuelState().setEditable(getCurrentFuel().getCalcMode() != 1);
                getFuelNameField().setEditable(getCurrentFuel().getCalcMode() != 1);
                getFCField().setEditable(getCurrentFuel().getCalcMode() != 1);
                getFC1Field().setEditable(getCurrentFuel().getCalcMode() == 1);
                // With type code −1, the mode-dependent widgets and values below are skipped,
                // including the final calc().
                if (getCurrentFuel().getTypeCode() != -1) {
                    // A stored OF mode of 1 selects entry 0. Modes above the item count leave the
                    // combo as it is.
                    if (getCurrentFuel().getCalcOFMode() <= getCheckCalcOF().getItemCount())
                        getCheckCalcOF().setSelectedIndex(getCurrentFuel().getCalcOFMode() - 1);
                    getOFField().setEditable(getCurrentFuel().getCalcOFMode() > 3);
                    getRhoField().setText(getCurrentFuel().getRho() + "");
                    // A typeRecalc above the item count falls back to the first entry. The fuel
                    // keeps its value, because the listener is not triggered when the selection
                    // does not change.
                    if (getCurrentFuel().getTypeRecalc() <= getTypeRecalcBox().getItemCount())
                        getTypeRecalcBox().setSelectedIndex(getCurrentFuel().getTypeRecalc() - 1);
                    else
                        getTypeRecalcBox().setSelectedIndex(0);
                    // This is false while dimCB is still null. Otherwise the current Kei is looked
                    // up in the KEI list and its position is selected.
                    if (dimCB instanceof JComboBox) {
                        int ind = getCurrentFuel().getKei();
                        ind = getCurrentFuel().getKEIList().indexOf(ind);
                        dimCB.setSelectedIndex(ind);
                    }
                    // EF and the coefficient are enabled unless EF mode 0 is used with no fuel
                    // kind chosen.
                    boolean state = false;
                    if (getCurrentFuel().getCalcEFCO2Mode() == 0) {
                        if(getCurrentFuel().getKind()!=null)
                            state = true;
                    }
                    else
                        state=true;
                    getEFCO2Field().setEnabled(state);
                    getkpField().setEnabled(state);
                    getWCField().setEditable((getCurrentFuel().getTypeCode() == 1
                            && getCurrentFuel().getCalcEFCO2Mode() == 2) ||
                            (getCurrentFuel().getTypeCode() == 2 && getCurrentFuel().getCalcEFCO2Mode() == 0) ||
                            (getCurrentFuel().getTypeCode() == 3 && getCurrentFuel().getCalcEFCO2Mode() > 0));
                    // The volume model (percent) is used for EF mode 0 and the mass model
                    // (fractions) for any other mode. The table is revalidated because its column
                    // count changes from 4 to 5 or back.
                    if (getCurrentFuel().getTypeCode() == 3) {
                        if (getCurrentFuel().getCalcEFCO2Mode() == 0)
                            getFuelCompTable().setModel(getFuelCompTableModel2());
                        else
                            getFuelCompTable().setModel(getFuelCompTableModel3());
                        getFuelCompTable().revalidate();
                        getFuelCompTable().repaint();
                    }
                    getFuelState().setSelectedItem(getCurrentFuel().getAggregationState());
                    getFuelStateName().setText(((AggregationState) getFuelState().getSelectedItem()).getName());
                    getFuelNameField().setText(getCurrentFuel().getName());
                    // Only fields the user can type into are filled from the model here. Their
                    // read-only counterparts are written by updateOutFields, so no field gets two
                    // writers.
                    if (getFCField().isEditable())
                        getFCField().setText(getCurrentFuel().getFc().toString());
                    if (getFC1Field().isEditable())
                        getFC1Field().setText(getCurrentFuel().getFc1().toString());
                    getq4Field().setText(getCurrentFuel().getQ4().toString());
                    if (getEFCO2Field().isEditable())
                        getEFCO2Field().setText(getCurrentFuel().getEfCO2().toString());
                    getCCAField().setText(getCurrentFuel().getCca().toString());
                    getCCFField().setText(getCurrentFuel().getCcf().toString());
                    getkpField().setText(getCurrentFuel().getKp().toString());
                    getSKoksField().setText(getCurrentFuel().getSKoks().toString());
                    getAKoksField().setText(getCurrentFuel().getAKoks().toString());
                    getVKoksField().setText(getCurrentFuel().getVKoks().toString());
                    getNCVField().setText(getCurrentFuel().getNcv().toString());
                    if (getWCField().isEditable())
                        getWCField().setText(getCurrentFuel().getWC().toString());
                    if (getOFField().isEditable())
                        getOFField().setText(getCurrentFuel().getoF().toString());
                    calc();
                }
                calcPanel.revalidate();
            }
            init = false;
        }
    }

    /**
     * Writes calculated values into the fields that are currently read-only. It also writes the
     * emission, the Combustion's total CO2 in the inherited sum field, and repaints the inherited
     * calc table. An editable field is left alone, so typing is not overwritten mid-edit.
     */
    protected void updateOutFields() {
        if (getCurrentFuel() != null) {
            if (!getFCField().isEditable())
                getFCField().setText(getCurrentFuel().getFc().toString());
            if (!getFC1Field().isEditable())
                getFC1Field().setText(getCurrentFuel().getFc1().toString());
            if (!getOFField().isEditable())
                getOFField().setText(getCurrentFuel().getoF().toString());
            if (!getWCField().isEditable())
                getWCField().setText(getCurrentFuel().getWC().toString());
            if (!getEFCO2Field().isEditable())
                getEFCO2Field().setText(getCurrentFuel().getEfCO2().toString());
            getFlowField().setText(getCurrentFuel().getflowCO2().toString());
            getSummFlowField().setText(getCombustion().getCO2Flow() + "");
            getCalcTable().revalidate();
            getCalcTable().repaint();
        }
    }

    private FuelTableModel getFuelTableModel() {
        if (fuelTableModel == null)
            fuelTableModel = new FuelTableModel();
        return fuelTableModel;
    }

    /**
     * The report heading built by formCalcPage: the base phrase, the fuel state, then the data
     * source.
     */
    String reportTitle = "";


    /**
     * Builds numbered print rows that mirror the form for the current modes. The PrintStr number
     * goes up with each main row. A component header keeps its number, and its sub-rows use "n.k".
     * For example, a gaseous fuel by volume with two components gives FC as 1 and the header as 2.
     * The first component's two rows are both 2.1 and the second's are 2.2. Then come conditions
     * 3, density 4, EF 5, OF 6 and emission 7. With Combustion calc mode 0 the list is empty.
     */
    protected List<PrintStr> formCalcPage() {
        final List<PrintStr> result = new ArrayList<PrintStr>();
        String fuelName = getCombustion().getName();
        int nStr = 1;
        reportTitle = "Расчет выбросов парниковых газов при стационарном сжигании ";
        switch (getCurrentFuel().getTypeCode()) {
            case 1:
                reportTitle += "твердого топлива";
                break;
            case 2:
                reportTitle += "жидкого топлива";
                break;
            case 3:
                reportTitle += "газообразного топлива";
                break;
        }
        if (getCombustion().getCalcMode() != 0) {
            if (getCurrentFuel().getCalcMode() == 1) {
                reportTitle += " по табличным данным";
                // In the tabular branch the first row has the fixed unit of thousand cubic metres,
                // whatever the fuel's own unit.
                result.add(new PrintStr(nStr++, "Расход " + fuelName + " за отчетный период (при " + getCombustion().getFuel().getMeansCondName() + ")",
                        "FC'<sub>i,j,y</sub>", "тыс.м<sup>3</sup>", getCombustion().getFuel().getFc1() + ""));
                String dim = getCurrentFuel().getTypeRecalc() == 1 ? "т у.т." : "ТДж", symbol = getCurrentFuel().getTypeRecalc() == 1 ? "k<sub>j,y</sub>" : "NCV<sub>j,y</sub>";
                result.add(new PrintStr(nStr++, "Коэффициент перевода расхода топлива в " + dim, symbol, getCurrentFuel().getKpDim(), getCombustion().getFuel().getKp() + ""));
                result.add(new PrintStr(nStr++, "Расход " + fuelName, "FC<sub>i,j</sub>", dim, getCombustion().getFuel().getFc() + ""));
                result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>",
                        getCurrentFuel().getEFCO2Dim(), getCombustion().getFuel().getEfCO2() + ""));
            } else {
                reportTitle += " по фактическим данным";
                switch (getCurrentFuel().getTypeCode()) {
                    case 1:
                        result.add(new PrintStr(nStr++, "Расход " + fuelName, "FC<sub>i,j</sub>", getCombustion().getFuel().getFCDim(), getCombustion().getFuel().getFc() + ""));
                        switch (getCurrentFuel().getCalcEFCO2Mode()) {
                            case 0:
                                result.add(new PrintStr(nStr++, "Содержание золы в коксе за период", "A<sub>кокс,y</sub>", "%", getCombustion().getFuel().getAKoks() + ""));
                                result.add(new PrintStr(nStr++, "Содержание летучих в коксе за период", "V<sub>кокс,y</sub>", "%", getCombustion().getFuel().getVKoks() + ""));
                                result.add(new PrintStr(nStr++, "Содержание серы в коксе за период", "S<sub>кокс,y</sub>", "%", getCombustion().getFuel().getSKoks() + ""));
                                result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,кокс,y</sub>", getCurrentFuel().getWCDim(), getCombustion().getFuel().getWC() + ""));
                                break;
                            case 1:
                                result.add(new PrintStr(nStr++, "Содержание золы в коксующихся углях за период", "A<sub>кокс,y</sub>", "%", getCombustion().getFuel().getAKoks() + ""));
                                result.add(new PrintStr(nStr++, "Содержание летучих в коксующихся углях за период", "V<sub>кокс,y</sub>", "%", getCombustion().getFuel().getVKoks() + ""));
                                result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,кокс.уголь,y</sub>", getCurrentFuel().getWCDim(), getCombustion().getFuel().getWC() + ""));
                                break;
                            case 2:
                                result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,j,y</sub>", getCurrentFuel().getWCDim(), getCombustion().getFuel().getWC() + ""));
                                break;
                        }
                        result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>",
                                getCurrentFuel().getEFCO2Dim(), getCombustion().getFuel().getEfCO2() + ""));
                        break;
                    case 2:
                        result.add(new PrintStr(nStr++, "Расход " + fuelName, "C<sub>i,j</sub>", getCombustion().getFuel().getFCDim(), getCombustion().getFuel().getFc() + ""));
                        result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "W<sub>C,j,y</sub>", getCurrentFuel().getWCDim(), getCombustion().getFuel().getWC() + ""));
                        result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>", getCurrentFuel().getEFCO2Dim(), getCombustion().getFuel().getEfCO2() + ""));
                        break;
                    case 3:
                        result.add(new PrintStr(nStr++, "Расход " + fuelName, "FC<sub>i,j</sub>", getCombustion().getFuel().getFCDim(), getCombustion().getFuel().getFc() + ""));
                        int addStr = 1;
                        switch (getCurrentFuel().getCalcEFCO2Mode()) {
                            case 0:
                                result.add(new PrintStr(nStr, "Объемный компонентый состав газообразного топлива " + fuelName, " ", " ", ""));
                                for (FuelComp comp : getCurrentFuel().getFuelCompList()) {
                                    result.add(new PrintStr(nStr + "." + addStr, "Объемная доля компонента " + comp.getName(), " W<sub>j," + addStr + ",y</sub>", "%об.", comp.getContentv() + ""));
                                    result.add(new PrintStr(nStr + "." + addStr, "Кол-во молей углерода на моль компонента", "n<sub>C," + addStr + "</sub>", " ", comp.getNc() + ""));
                                    addStr++;
                                }
                                nStr++;
                                result.add(new PrintStr(nStr++, "Условия измерения", " ", " ", getCombustion().getFuel().getMeansCondName() + ""));
                                result.add(new PrintStr(nStr++, "Плотность диоксида углерода (СО2)", "&rho;<sub>CO2</sub>", "кг/м<sup>3</sup>", "" + getCombustion().getFuel().getRho()));
                                break;
                            case 1:
                                result.add(new PrintStr(nStr, "Массовый компонентый состав газообразного топлива " + fuelName, " ", " ", ""));
                                for (FuelComp comp : getCurrentFuel().getFuelCompList()) {
                                    result.add(new PrintStr(nStr + "." + addStr, "Массовая доля компонента " + comp.getName(), " W<sub>j," + addStr + ",y</sub>", "доля", comp.getContentm() + ""));
                                    result.add(new PrintStr(nStr + "." + addStr, "Молярная масса компонента", "M<sub>" + addStr + "</sub>", " ", comp.getMMassa() + ""));
                                    result.add(new PrintStr(nStr + "." + addStr, "Кол-во молей углерода на моль компонента", "n<sub>C," + addStr + "</sub>", " ", comp.getNc() + ""));
                                    addStr++;
                                }
                                nStr++;
                                result.add(new PrintStr(nStr++, "Плотность газообразного топлива", "&rho;", "кг/м<sup>3</sup>", "" + getCombustion().getFuel().getRho()));
                                break;
                        }
                        result.add(new PrintStr(nStr++, "Коэффициент выбросов CO<sub>2</sub>", "EF<sub>CO2,i,j</sub>", getCurrentFuel().getEFCO2Dim(), getCombustion().getFuel().getEfCO2() + ""));
                        break;
                }
            }

            // Type 1 prints oxidation rows by calcOFMode: mode 1 prints OF alone, mode 2 prints q4
            // and OF, and mode 3 prints both carbon contents and OF. Other type codes always print
            // a single OF row.
            if (getCurrentFuel().getTypeCode() == 1)
                switch (getCurrentFuel().getCalcOFMode()) {
                    case 1:
                        result.add(new PrintStr(nStr++, "Коэффициент окисления топлива", "OF<sub>y</sub>", "доля", getCombustion().getFuel().getoF() + ""));
                        break;
                    case 2:
                        result.add(new PrintStr(nStr++, "Потери тепла вследствии неполного сгорания топлива", "", "доля", getCombustion().getFuel().getQ4() + ""));
                        result.add(new PrintStr(nStr++, "Коэффициент окисления топлива", "OF<sub>y</sub> ", "доля", getCombustion().getFuel().getoF() + ""));
                        break;
                    case 3:
                        result.add(new PrintStr(nStr++, "Содержание углерода в топливе", "CC<sub>A,y</sub>", "т", getCombustion().getFuel().getCca() + ""));
                        result.add(new PrintStr(nStr++, "Содержание углерода в золе и шлаке", "CC<sub>F,y</sub>", "т", getCombustion().getFuel().getCcf() + ""));
                        result.add(new PrintStr(nStr++, "Коэффициент окисления топлива по данным фактического содержания углерода", "OF<sub>y</sub> ", "доля", getCombustion().getFuel().getoF() + ""));
                        break;
                }
            else
                result.add(new PrintStr(nStr++, "Коэффициент окисления топлива", "OF<sub>y</sub>", "доля", getCombustion().getFuel().getoF() + ""));
            result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getCurrentFuel().getflowCO2() + ""));
        }
        return result;
    }

    /**
     * Returns the same FuelTableModel instance on every call, creating it on the first.
     */
    @Override
    protected CalcTableModel getCalcTableModel() {
        if (fuelTableModel == null)
            fuelTableModel = new FuelTableModel();
        return fuelTableModel;
    }

    /**
     * A read-only model for the inherited calculation table. Column indices map to themselves, and
     * column 4 is reported as the emission column.
     */
    private class FuelTableModel extends PngTaskPanel.CalcTableModel {
        private static final long serialVersionUID = -8537157963677785569L;
        final protected int COLUMN_REINDEX[] = {0, 1, 2, 3, 4};

        @Override
        protected int[] getColumnReindexArray() {
            return COLUMN_REINDEX;
        }

        final protected int EMISSION_COLUMNS[] = {4};

        @Override
        public int[] getEmissionCoulmn() {
            return EMISSION_COLUMNS;
        }

        public FuelTableModel() {
            super();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Cells are never editable, so this only runs when called directly. The value is
         * discarded; the methodics is marked dirty and the form is reloaded.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            getPNGMethodics().setDirty();
            updateFields();
        }
    }

    /**
     * A plain holder of a unit code with its full and short names.
     */
    public class FuelEI {
        public int code;
        public String fullName;
        public String shortName;

        public FuelEI(int code, String fullName, String shortName) {
            this.code = code;
            this.fullName = fullName;
            this.shortName = shortName;
        }

    }

    /**
     * The component table for gaseous fuel by volume fraction. Each row is the FuelComp at the
     * same index of the fuel's list, and edits go straight into that object, followed by a
     * recalculation. The emission column is computed and read-only.
     */
    private class FuelCompTableModel2 extends PngTaskPanel.AbstractPGTableModel implements JTableExt.CheckValueModel {
        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_CONTENT = 1;
        private static final int COLUMN_NC = 2;
        private static final int COLUMN_ECO2 = 3;

        private final int[] COLUMN_WIDTHS = new int[]{
                -1, 150, 150, 150,
        };
        private final String[] COLUMN_TITLES = new String[]{
                "<html>Компонент</html>",  // НАИМЕНОВАНИЕ
                "<html>Объемная доля<br>компонента, <i>W<sub>i,j,y</sub></i> % об</html>",
                "<html>Кол-во молей углерода<br> на моль компонента <i>n<sub>C,i</sub></i></html>",
                "<html>Коэффициент выбросов, <i>CO<sub>2</sub></i>",
        };
        private final String[] COLUMN_TIPS = new String[]{
                "Компонент состава газа",
                "Объемная доля компонента газообразного топлива",
                "Количество молей углерода на моль компонента газообразного топлива (объем образования СО2 при сжигании компонента)",
                "Расчетный коэффициент выбросов CO2",
        };

        private static final long serialVersionUID = 1L;
        private static final int COLUMNS_COUNT = 4;

        public int getColumnCount() {
            return COLUMNS_COUNT;
        }

        public int[] getColumnWidths() {
            return COLUMN_WIDTHS;
        }

        public String[] getColumnTips() {
            return COLUMN_TIPS;
        }

        /**
         * Reports zero rows when no fuel is set, so the table can be drawn before a methodics is
         * set.
         */
        public int getRowCount() {
            return getCurrentFuel() == null ? 0 : getCurrentFuel().getFuelCompList().size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {

            FuelComp fuelComp = getCurrentFuel().getFuelCompList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    return fuelComp.getName();
                case COLUMN_CONTENT:
                    return fuelComp.getContentv();
                case COLUMN_NC:
                    return fuelComp.getNc();
                case COLUMN_ECO2:
                    return fuelComp.getECO2();
            }
            return null;
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    return String.class;
                case COLUMN_CONTENT:
                    return Double.class;
                case COLUMN_NC:
                    return Integer.class;
                case COLUMN_ECO2:
                    return Double.class;
            }
            return Object.class;
        }

        public String getColumnName(int column) {
            return COLUMN_TITLES[column];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex != COLUMN_ECO2)
                return true;
            return false;
        }

        /**
         * Each value is cast to the type getColumnClass gives for its column, Double or Integer.
         * The emission column never reaches this method, because isCellEditable rejects it.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            FuelComp fuelComp = getCurrentFuel().getFuelCompList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    fuelComp.setName((String) aValue);
                    break;
                case COLUMN_CONTENT:
                    fuelComp.setContentv((Double) aValue);
                    break;
                case COLUMN_NC:
                    fuelComp.setNc((Integer) aValue);
                    break;
            }
            getCombustion().setDirty();
            calc();
        }

        /**
         * Volume fractions are percentages, so 0 through 100 inclusive pass. For example, 100.5 is
         * rejected, and every other column is accepted unchecked.
         */
        @Override
        public boolean checkValue(int row, int column, Object value) {
            if (column == COLUMN_CONTENT) {
                Double val = (Double) value;
                if (val >= 0 && val <= 100)
                    return true;
                else
                    return false;
            }
            return true;
        }

        public List<DopInfo> getList() {
            return null;
        }

    }

    /**
     * The component table for gaseous fuel by mass fraction. It has one more column than the
     * volume model, the molar mass M_i, used by formula (1.4). It shares the row source, the edit
     * path and the read-only emission column.
     */
    private class FuelCompTableModel3 extends AbstractTableModel implements JTableExt.CheckValueModel {
        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_CONTENT = 1;
        private static final int COLUMN_MMASSA = 2;
        private static final int COLUMN_NC = 3;
        private static final int COLUMN_ECO2 = 4;
        private final int[] COLUMN_WIDTHS = new int[]{
                -1, 150, 100, 100, 100,
        };
        private final String[] COLUMN_TITLES = new String[]{
                "<html>Компонент</html>",  // НАИМЕНОВАНИЕ
                "<html>Массовая доля<br>компонента в топливе, <i>W<sub>i,y</sub></i></html>",
                "<html>Молярная масса<br>компонента, <i>M<sub>i</sub></i> </html>",
                "<html>Кол-во молей углерода<br> на моль компонента, <i>n<sub>C,i</sub></i> </html>",
                "<html>Коэффициент выбросов, <i>CO<sub>2</sub></i>",
        };
        private final String[] COLUMN_TIPS = new String[]{
                "Компонент состава газа",
                "Массовая доля компонента газообразного топлива",
                "Молярная масса компонента",
                "Содержание компонента в составе газа",
                "Расчетный коэффициент выбросов CO2",
        };

        private static final long serialVersionUID = 1L;
        private static final int COLUMNS_COUNT = 5;

        public int getColumnCount() {
            return COLUMNS_COUNT;
        }

        public int[] getColumnWidths() {
            return COLUMN_WIDTHS;
        }

        public String[] getColumnTips() {
            return COLUMN_TIPS;
        }

        public int getRowCount() {
            return getCurrentFuel() == null ? 0 : getCurrentFuel().getFuelCompList().size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {

            FuelComp fuelComp = getCurrentFuel().getFuelCompList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    return fuelComp.getName();
                case COLUMN_CONTENT:
                    return fuelComp.getContentm();
                case COLUMN_MMASSA:
                    return fuelComp.getMMassa();
                case COLUMN_NC:
                    return fuelComp.getNc();
                case COLUMN_ECO2:
                    return fuelComp.getECO2();
            }
            return null;
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    return String.class;
                case COLUMN_CONTENT:
                    return Double.class;
                case COLUMN_MMASSA:
                    return Double.class;
                case COLUMN_NC:
                    return Integer.class;
                case COLUMN_ECO2:
                    return Double.class;
            }
            return Object.class;
        }

        public String getColumnName(int column) {
            return COLUMN_TITLES[column];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex != COLUMN_ECO2)
                return true;
            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            FuelComp fuelComp = getCurrentFuel().getFuelCompList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    fuelComp.setName((String) aValue);
                    break;
                case COLUMN_CONTENT:
                    fuelComp.setContentm((Double) aValue);
                    break;
                case COLUMN_MMASSA:
                    fuelComp.setMMassa((Double) aValue);
                    break;
                case COLUMN_NC:
                    fuelComp.setNc((Integer) aValue);
                    break;
            }
            getCombustion().setDirty();
            calc();
        }

        /**
         * Mass fractions are shares of one, so 0.5 passes and 1.2 is rejected. Other columns are
         * accepted as entered.
         */
        public boolean checkValue(int row, int column, Object value) {
            if (column == COLUMN_CONTENT) {
                double val = (Double) value;
                if (val >= 0 && val <= 1)
                    return true;
                else
                    return false;
            }
            return true;
        }

    }
}
