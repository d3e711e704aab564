/*
 * Builds and drives the Swing form for a coal-fired boiler emission calculation. Its inputs cover
 * furnace type, coal source and properties, fuel use, boiler load, gas recirculation, the share
 * caught by ash catchers, and four two-way choices. Each widget is created lazily by its getter,
 * and on user input it writes one value into the shared Boiler from the inherited methodics
 * object, then calls calc(). updateFields works in the other direction, copying the Boiler back
 * into the widgets. The coal section switches between a reference list and certificate data,
 * refilling the coal combo box and setting whether Q, S and A can be edited; print picks one of
 * two report templates by the same switch.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.view;

import weldalin.ecosafe.air.methodics.coalmining.boiler.Boiler;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Coal;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalBase;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalSimp;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Firebox;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.NumericFieldListener;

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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

public class BoilerPanel extends MethodicsTaskPanel {

    private static final long serialVersionUID = 1L;

    private JLabel fireboxLabel;

    private JComboBox fireboxBox;

    private JLabel jLabel1;

    private JLabel jLabel2;

    private JLabel jLabel3;

    private JTextField yearField;

    private JTextField hourField;

    private JRadioButton steamButton;

    private JRadioButton wateryButton;

    private JRadioButton hardButton;

    private JRadioButton liquidButton;

    private JPanel boilerKindPanel;

    private JPanel slagPanel;

    private JLabel jLabel4;

    private JTextField reCircField;

    private JLabel jLabel5;

    private JTextField loadField;

    private JLabel jLabel6;

    private JTextField fractionField;

    private JCheckBox reductionCarryBox;

    private JPanel cool185Panel;

    private JRadioButton more185Button;

    private JRadioButton less185Button;

    private JPanel dustDetectorPanel;

    private JRadioButton dryButton;

    private JRadioButton wetButton;

    private JPanel topPanel;

    private JPanel rightPanel;

    /**
     * Kept in a field so fillCoalBox can detach and re-attach the very same instance;
     * removeItemListener only removes the object that was originally added, so a fresh listener
     * each time would pile up.
     */
    private ItemListener coalBoxListener;

    private JPanel coalPanel;

    private JRadioButton stdCoalButton;

    private JRadioButton noStdCoalButton;

    private JLabel jLabel;

    private JComboBox coalBox;

    private JLabel jLabel7;

    private JTextField qField;

    private JLabel jLabel8;

    private JTextField sField;

    private JLabel jLabel9;

    private JTextField aField;

    private JPanel jPanel;

    /**
     * Builds the form through the inherited initialize() without passing a task view to the
     * superclass.
     */
    protected BoilerPanel() {
        initialize();
    }

    /**
     * The superclass receives the task view and may throw DaoException; the divider is then put
     * 320 pixels in.
     */
    public BoilerPanel(CalcTaskView taskView) throws DaoException {
        super(taskView);
        setDividerLocation(320);
    }

    /**
     * Copies every Boiler setting into the widgets. For each two-way choice, one boolean sets both
     * buttons of its pair. JRadioButton.setSelected raises no ActionEvent, so the button listeners
     * below neither write back nor call calc during this copy.
     */
    @Override
    protected void updateFields() {
        Boiler boiler = getBoiler();
        // Unlike the buttons, setSelectedItem fires the firebox item listener when the selection
        // actually changes, which stores the same firebox again and runs calc.
        getFireboxBox().setSelectedItem(boiler.getFirebox());
        // Refills the coal list for the boiler's current mode with the coal item listener
        // detached, so the refill does not push a fuel back into the boiler.
        updateCoalData(boiler);
        getDryButton().setSelected(!boiler.isWetDustDetector());
        getWetButton().setSelected(boiler.isWetDustDetector());
        // Concatenation uses Java's default number text, so a double getter shows 0.5 as "0.5" and
        // 1200 as "1200.0".
        getFractionField().setText(boiler.getFractionGrain() + "");
        getHardButton().setSelected(!boiler.isFluidSlag());
        getLiquidButton().setSelected(boiler.isFluidSlag());
        getSteamButton().setSelected(!boiler.isWaterBoiler());
        getWateryButton().setSelected(boiler.isWaterBoiler());
        getMore185Button().setSelected(!boiler.isColder185());
        getLess185Button().setSelected(boiler.isColder185());
        getYearField().setText(boiler.getFuelYear() + "");
        getHourField().setText(boiler.getFuelHour() + "");
        getLoadField().setText(boiler.getBoilerLoad() + "");
        getReCircField().setText(boiler.getReCirculation() + "");
        getFractionField().setText(boiler.getFractionGrain() + "");
        getReductionCarryBox().setSelected(boiler.isReductionCarry());
        getNoStdCoalButton().setSelected(boiler.isNotStdCoal());
        getStdCoalButton().setSelected(!boiler.isNotStdCoal());
    }

    /**
     * Shared by updateFields and both coal-source buttons. The boiler's isNotStdCoal flag must
     * already hold the new mode, because it selects which list fillCoalBox loads and whether Q, S
     * and A accept typing. In reference mode the three fields are read-only and only show the
     * boiler's values.
     */
    private void updateCoalData(Boiler boiler) {
        fillCoalBox();
        getQField().setEditable(boiler.isNotStdCoal());
        getSField().setEditable(boiler.isNotStdCoal());
        getAField().setEditable(boiler.isNotStdCoal());
        updateCoalParamsField(boiler);
    }

    /**
     * Writes the boiler's Q, S and A into the three fields. Called on mode changes and, in
     * reference mode, after each action from the coal combo box.
     */
    private void updateCoalParamsField(Boiler boiler) {
        getQField().setText(boiler.getQ() + "");
        getSField().setText(boiler.getS() + "");
        getAField().setText(boiler.getA() + "");
    }

    /**
     * Casts the inherited methodics object. The firebox and coal listeners test the result for
     * null before use; the other input listeners call through it directly.
     */
    public Boiler getBoiler() {
        return (Boiler) getMethodics();
    }

    /**
     * Lazily builds the main grid. Furnace type is in row 0, the coal panel covers rows 1 to 3 in
     * columns 0 to 4, and fuel use per year and per hour is in row 4. Load, recirculation and
     * capture share follow in rows 5 to 7, and the carry-reduction checkbox is in row 8. The
     * right-hand panel of two-way choices sits in column 6 across rows 1 to 6. Only the checkbox
     * row has weighty 1.0, so it takes any spare height and keeps the rows above packed at the
     * top.
     */
    protected JPanel getTopPanel() {
        if (topPanel == null) {
            GridBagConstraints rightPanelConstraints = new GridBagConstraints();
            rightPanelConstraints.gridx = 6;
            rightPanelConstraints.gridy = 1;
            rightPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            rightPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            rightPanelConstraints.gridheight = 6;
            GridBagConstraints coalPanelConstraints = new GridBagConstraints();
            coalPanelConstraints.gridx = 0;
            coalPanelConstraints.gridwidth = 5;
            coalPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            coalPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            coalPanelConstraints.gridheight = 3;
            coalPanelConstraints.gridy = 1;
            GridBagConstraints reductionCarryConstraints = new GridBagConstraints();
            reductionCarryConstraints.gridx = 0;
            reductionCarryConstraints.anchor = GridBagConstraints.NORTHWEST;
            reductionCarryConstraints.insets = new Insets(4, 4, 4, 4);
            reductionCarryConstraints.gridwidth = 5;
            reductionCarryConstraints.gridy = 8;
            reductionCarryConstraints.weighty = 1.0;
            reductionCarryConstraints.weightx = 1.0;
            GridBagConstraints fractionFieldConstraints = new GridBagConstraints();
            fractionFieldConstraints.fill = GridBagConstraints.NONE;
            fractionFieldConstraints.gridy = 7;
            fractionFieldConstraints.weightx = 0.1;
            fractionFieldConstraints.anchor = GridBagConstraints.WEST;
            fractionFieldConstraints.insets = new Insets(4, 4, 4, 4);
            // ipadx makes each numeric field at least 77 pixels wider than its minimum width,
            // which keeps the fields usable even though fill is NONE.
            fractionFieldConstraints.ipadx = 77;
            fractionFieldConstraints.gridx = 4;
            GridBagConstraints fractionLabelConstraints = new GridBagConstraints();
            fractionLabelConstraints.gridx = 0;
            fractionLabelConstraints.anchor = GridBagConstraints.WEST;
            fractionLabelConstraints.insets = new Insets(4, 4, 4, 4);
            fractionLabelConstraints.gridwidth = 4;
            fractionLabelConstraints.gridy = 7;
            jLabel6 = new JLabel();
            jLabel6.setText("Доля твердых частиц, улавливаемых в золоуловителях");
            GridBagConstraints loadFieldConstraints = new GridBagConstraints();
            loadFieldConstraints.fill = GridBagConstraints.NONE;
            loadFieldConstraints.gridy = 5;
            loadFieldConstraints.weightx = 1.0;
            loadFieldConstraints.anchor = GridBagConstraints.WEST;
            loadFieldConstraints.insets = new Insets(4, 3, 4, 3);
            loadFieldConstraints.ipadx = 77;
            loadFieldConstraints.gridx = 2;
            GridBagConstraints loadLabelConstraints = new GridBagConstraints();
            loadLabelConstraints.gridx = 0;
            loadLabelConstraints.anchor = GridBagConstraints.WEST;
            loadLabelConstraints.gridwidth = 2;
            loadLabelConstraints.insets = new Insets(4, 4, 4, 4);
            loadLabelConstraints.gridy = 5;
            jLabel5 = new JLabel();
            jLabel5.setText("Нагрузка котла, %");
            GridBagConstraints reCircFieldConstraints = new GridBagConstraints();
            reCircFieldConstraints.fill = GridBagConstraints.NONE;
            reCircFieldConstraints.gridy = 6;
            reCircFieldConstraints.weightx = 1.0;
            reCircFieldConstraints.anchor = GridBagConstraints.WEST;
            reCircFieldConstraints.ipadx = 77;
            reCircFieldConstraints.insets = new Insets(4, 4, 4, 4);
            reCircFieldConstraints.gridx = 2;
            GridBagConstraints reCircLabelConstraints = new GridBagConstraints();
            reCircLabelConstraints.gridx = 0;
            reCircLabelConstraints.anchor = GridBagConstraints.WEST;
            reCircLabelConstraints.gridwidth = 2;
            reCircLabelConstraints.insets = new Insets(4, 4, 4, 4);
            reCircLabelConstraints.gridy = 6;
            jLabel4 = new JLabel();
            jLabel4.setText("Степень рециркуляции газов, %");
            GridBagConstraints hourFieldConstraints = new GridBagConstraints();
            hourFieldConstraints.fill = GridBagConstraints.NONE;
            hourFieldConstraints.gridy = 4;
            hourFieldConstraints.weightx = 0.1;
            hourFieldConstraints.anchor = GridBagConstraints.WEST;
            hourFieldConstraints.ipadx = 77;
            hourFieldConstraints.insets = new Insets(4, 4, 4, 4);
            hourFieldConstraints.gridx = 4;
            GridBagConstraints yearFieldConstraints = new GridBagConstraints();
            yearFieldConstraints.fill = GridBagConstraints.NONE;
            yearFieldConstraints.gridy = 4;
            yearFieldConstraints.anchor = GridBagConstraints.WEST;
            yearFieldConstraints.ipadx = 77;
            yearFieldConstraints.insets = new Insets(4, 4, 4, 4);
            // The yearly field sits in column 2 after its unit label in column 1, and the hourly
            // field in column 4 after its unit label in column 3, so both consumption figures
            // share row 4.
            yearFieldConstraints.gridx = 2;
            GridBagConstraints hourUnitConstraints = new GridBagConstraints();
            hourUnitConstraints.gridx = 3;
            hourUnitConstraints.insets = new Insets(4, 8, 4, 8);
            hourUnitConstraints.anchor = GridBagConstraints.WEST;
            hourUnitConstraints.gridy = 4;
            jLabel3 = new JLabel();
            jLabel3.setText("кг/ч");
            GridBagConstraints yearUnitConstraints = new GridBagConstraints();
            yearUnitConstraints.gridx = 1;
            yearUnitConstraints.anchor = GridBagConstraints.WEST;
            yearUnitConstraints.insets = new Insets(4, 8, 4, 8);
            yearUnitConstraints.gridy = 4;
            jLabel2 = new JLabel();
            jLabel2.setText("т/год");
            GridBagConstraints fuelLabelConstraints = new GridBagConstraints();
            fuelLabelConstraints.gridx = 0;
            fuelLabelConstraints.insets = new Insets(4, 4, 4, 4);
            fuelLabelConstraints.anchor = GridBagConstraints.WEST;
            fuelLabelConstraints.gridy = 4;
            jLabel1 = new JLabel();
            jLabel1.setText("Расход топлива");
            GridBagConstraints fireboxBoxConstraints = new GridBagConstraints();
            fireboxBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
            fireboxBoxConstraints.anchor = GridBagConstraints.WEST;
            // Starting at column 1 with width 6, the furnace combo box reaches through column 6
            // and so spans over the right-hand panel's column as well.
            fireboxBoxConstraints.gridwidth = 6;
            fireboxBoxConstraints.insets = new Insets(4, 4, 4, 4);
            fireboxBoxConstraints.gridx = 1;
            GridBagConstraints fireboxLabelConstraints = new GridBagConstraints();
            fireboxLabelConstraints.gridx = 0;
            fireboxLabelConstraints.insets = new Insets(4, 4, 4, 4);
            fireboxLabelConstraints.anchor = GridBagConstraints.WEST;
            fireboxLabelConstraints.gridy = 0;
            fireboxLabel = new JLabel();
            fireboxLabel.setText("Тип топки");
            topPanel = new JPanel();
            topPanel.setLayout(new GridBagLayout());
            topPanel.add(fireboxLabel, fireboxLabelConstraints);
            topPanel.add(getFireboxBox(), fireboxBoxConstraints);
            topPanel.add(jLabel1, fuelLabelConstraints);
            topPanel.add(jLabel2, yearUnitConstraints);
            topPanel.add(jLabel3, hourUnitConstraints);
            topPanel.add(getYearField(), yearFieldConstraints);
            topPanel.add(getHourField(), hourFieldConstraints);
            topPanel.add(jLabel4, reCircLabelConstraints);
            topPanel.add(getReCircField(), reCircFieldConstraints);
            topPanel.add(jLabel5, loadLabelConstraints);
            topPanel.add(getLoadField(), loadFieldConstraints);
            topPanel.add(jLabel6, fractionLabelConstraints);
            topPanel.add(getFractionField(), fractionFieldConstraints);
            topPanel.add(getReductionCarryBox(), reductionCarryConstraints);
            topPanel.add(getRightPanel(), rightPanelConstraints);
            topPanel.add(getCoalPanel(), coalPanelConstraints);
        }
        return topPanel;
    }

    /**
     * Stacks the four titled two-way panels in rows 0 to 3 of one column, each filling the column
     * width. Only the last one has vertical weight, so extra height falls below it rather than
     * between the panels.
     */
    private JPanel getRightPanel() {
        if (rightPanel == null) {
            rightPanel = new JPanel();
            rightPanel.setLayout(new GridBagLayout());
            GridBagConstraints boilerKindConstraints = new GridBagConstraints();
            boilerKindConstraints.anchor = GridBagConstraints.NORTHWEST;
            boilerKindConstraints.fill = GridBagConstraints.HORIZONTAL;
            boilerKindConstraints.insets = new Insets(0, 0, 0, 4);
            boilerKindConstraints.gridy = 0;
            GridBagConstraints slagConstraints = new GridBagConstraints();
            slagConstraints.anchor = GridBagConstraints.NORTHWEST;
            slagConstraints.fill = GridBagConstraints.HORIZONTAL;
            slagConstraints.insets = new Insets(0, 0, 0, 4);
            slagConstraints.gridy = 1;
            GridBagConstraints cool185Constraints = new GridBagConstraints();
            cool185Constraints.anchor = GridBagConstraints.NORTHWEST;
            cool185Constraints.fill = GridBagConstraints.HORIZONTAL;
            cool185Constraints.insets = new Insets(0, 0, 0, 4);
            cool185Constraints.gridy = 2;
            GridBagConstraints dustDetectorConstraints = new GridBagConstraints();
            dustDetectorConstraints.anchor = GridBagConstraints.NORTHWEST;
            dustDetectorConstraints.fill = GridBagConstraints.HORIZONTAL;
            dustDetectorConstraints.weighty = 0.1;
            dustDetectorConstraints.insets = new Insets(0, 0, 0, 4);
            dustDetectorConstraints.gridy = 3;
            rightPanel.add(getBoilerKindPanel(), boilerKindConstraints);
            rightPanel.add(getSlagPanel(), slagConstraints);
            rightPanel.add(getCool185Panel(), cool185Constraints);
            rightPanel.add(getDustDetectorPanel(), dustDetectorConstraints);
        }
        return rightPanel;
    }

    /**
     * Loads the furnace types once, when the box is first built. On a DaoException the error is
     * shown and the box keeps whatever items were added before the failure.
     */
    private JComboBox getFireboxBox() {
        if (fireboxBox == null) {
            fireboxBox = new JComboBox();
            // The generic controller is cast to BoilerController to reach the furnace and coal
            // lists; fillCoalBox makes the same cast.
            BoilerController bc = (BoilerController) getMethodicsController();
            try {
                for (Firebox fb : bc.fireBoxList()) {
                    fireboxBox.addItem(fb);
                }
            } catch (DaoException e) {
                showError(e);
            }
            // This listener has no state-change check, so one user change runs it for both the
            // deselect and the select event. Each run reads the box's current selection, which is
            // already the new item, so both runs store the new firebox and calc runs twice.
            fireboxBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (getBoiler() == null)
                        return;
                    JComboBox box = (JComboBox) e.getSource();
                    getBoiler().setFirebox((Firebox) box.getSelectedItem());
                    calc();
                }
            });
        }
        return fireboxBox;
    }

    /**
     * Apart from the item listener that fillCoalBox manages, this action listener stays attached
     * permanently. In reference mode it reloads Q, S and A from the boiler after a selection.
     * JComboBox fires item events before its action event, so the item listener has already stored
     * the new fuel by then. In certificate mode the typed values are left alone.
     */
    private JComboBox getCoalBox() {
        if (coalBox == null) {
            coalBox = new JComboBox();
            coalBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!getBoiler().isNotStdCoal()) {
                        updateCoalParamsField(getBoiler());
                    }
                }
            });
        }
        return coalBox;
    }

    /**
     * Rebuilds the coal list for the current mode. Certificate mode lists CoalSimp entries from
     * the sub-controller, reference mode lists Coal entries, and the boiler's stored fuel is then
     * selected. The item listener is detached first so that clearing, adding and reselecting do
     * not call setFuel and calc. The combo box must already exist, which getCoalPanel arranges
     * through getCoalBox.
     */
    private void fillCoalBox() {
        coalBox.removeItemListener(getCoaBoxListener());
        coalBox.removeAllItems();
        // With no boiler the box is left empty and the item listener is not re-attached; a later
        // call with a boiler attaches it again.
        if (getBoiler() == null)
            return;
        BoilerController bc = (BoilerController) getMethodicsController();
        try {
            if (getBoiler().isNotStdCoal()) {
                for (CoalSimp coal : bc.getCoalSimpController().list()) {
                    coalBox.addItem(coal);
                }
            } else {
                for (Coal coal : bc.coalList()) {
                    coalBox.addItem(coal);
                }
            }
            // If the stored fuel is not among the loaded items, JComboBox leaves the first added
            // item selected on screen while the boiler keeps its own fuel.
            coalBox.setSelectedItem(getBoiler().getFuel());
        } catch (DaoException e) {
            showError(e);
        }
        // Re-attached only after the selection is restored, so only later user selections reach
        // the boiler.
        coalBox.addItemListener(getCoaBoxListener());
    }

    /**
     * Reacts only to SELECTED events, so one user change stores the new fuel and runs calc once.
     * The cast to CoalBase serves entries from both the reference and the certificate lists.
     */
    private ItemListener getCoaBoxListener() {
        if (coalBoxListener == null) {
            coalBoxListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (getBoiler() == null)
                        return;
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        getBoiler().setFuel((CoalBase) e.getItem());
                        calc();
                    }
                }
            };
        }
        return coalBoxListener;
    }

    /**
     * Stores the value on every key release rather than when editing ends, so each keystroke
     * triggers a new calc; the second argument given to getDouble is 0.
     */
    private JTextField getYearField() {
        if (yearField == null) {
            yearField = new JTextField();
            yearField.addFocusListener(getTextFocusListener());
            yearField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setFuelYear(getDouble(e, 0D));
                    calc();
                }
            });
        }
        return yearField;
    }

    /**
     * Fuel use per hour is stored separately from the yearly figure; neither field updates the
     * other here.
     */
    private JTextField getHourField() {
        if (hourField == null) {
            hourField = new JTextField();
            hourField.addFocusListener(getTextFocusListener());
            hourField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setFuelHour(getDouble(e, 0D));
                    calc();
                }
            });
        }
        return hourField;
    }

    /**
     * Each two-way choice is one boolean in the boiler shared by a pair of buttons. This button
     * stores the negation of its own selection, and its partner stores the selection itself.
     * Clicking steam stores waterBoiler false, and clicking it again while already selected stores
     * the same value again.
     */
    private JRadioButton getSteamButton() {
        if (steamButton == null) {
            steamButton = new JRadioButton();
            steamButton.setAction(null);
            steamButton.setText("Паровой");
            steamButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setWaterBoiler(!((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return steamButton;
    }

    /**
     * Partner of the steam button: a selected water-heating button stores waterBoiler true.
     */
    private JRadioButton getWateryButton() {
        if (wateryButton == null) {
            wateryButton = new JRadioButton();
            wateryButton.setText("Водогрейный");
            wateryButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setWaterBoiler(((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return wateryButton;
    }

    /**
     * Solid slag removal maps to fluidSlag false, paired with the liquid button the same way as
     * the boiler-type buttons.
     */
    private JRadioButton getHardButton() {
        if (hardButton == null) {
            hardButton = new JRadioButton();
            hardButton.setText("Твердое");
            hardButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setFluidSlag(!((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return hardButton;
    }

    /**
     * Liquid slag removal stores fluidSlag true when selected.
     */
    private JRadioButton getLiquidButton() {
        if (liquidButton == null) {
            liquidButton = new JRadioButton();
            liquidButton.setText("Жидкое");
            liquidButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setFluidSlag(((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return liquidButton;
    }

    /**
     * The two buttons share one ButtonGroup, so they exclude each other. ButtonGroup.add records
     * the group in each button's model, so the group keeps working after this local variable goes
     * out of scope.
     */
    private JPanel getBoilerKindPanel() {
        if (boilerKindPanel == null) {
            boilerKindPanel = new JPanel();
            boilerKindPanel.setLayout(new GridBagLayout());
            boilerKindPanel.setBorder(BorderFactory.createTitledBorder(null, "Тип котла", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null, null));
            GridBagConstraints wateryConstraints = new GridBagConstraints();
            wateryConstraints.gridx = 1;
            wateryConstraints.weightx = 0.1;
            wateryConstraints.anchor = GridBagConstraints.WEST;
            wateryConstraints.insets = new Insets(0, 0, 0, 0);
            wateryConstraints.ipadx = 4;
            wateryConstraints.gridy = 0;
            GridBagConstraints steamConstraints = new GridBagConstraints();
            steamConstraints.gridx = 0;
            steamConstraints.anchor = GridBagConstraints.WEST;
            steamConstraints.insets = new Insets(0, 0, 0, 4);
            steamConstraints.gridy = 0;
            boilerKindPanel.add(getSteamButton(), steamConstraints);
            boilerKindPanel.add(getWateryButton(), wateryConstraints);
            ButtonGroup bg = new ButtonGroup();
            bg.add(getSteamButton());
            bg.add(getWateryButton());
        }
        return boilerKindPanel;
    }

    /**
     * Same layout and grouping as the boiler-type panel, for the slag-removal pair.
     */
    private JPanel getSlagPanel() {
        if (slagPanel == null) {
            slagPanel = new JPanel();
            slagPanel.setLayout(new GridBagLayout());
            slagPanel.setBorder(BorderFactory.createTitledBorder(null, "Шлакоудаление", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null, null));
            GridBagConstraints hardConstraints = new GridBagConstraints();
            hardConstraints.gridx = 0;
            hardConstraints.anchor = GridBagConstraints.WEST;
            hardConstraints.insets = new Insets(0, 0, 0, 4);
            hardConstraints.gridy = 0;
            GridBagConstraints liquidConstraints = new GridBagConstraints();
            liquidConstraints.gridx = 1;
            liquidConstraints.anchor = GridBagConstraints.WEST;
            liquidConstraints.weightx = 0.1;
            liquidConstraints.insets = new Insets(0, 0, 0, 0);
            liquidConstraints.ipadx = 2;
            liquidConstraints.gridy = 0;
            slagPanel.add(getHardButton(), hardConstraints);
            slagPanel.add(getLiquidButton(), liquidConstraints);
            ButtonGroup bg = new ButtonGroup();
            bg.add(getHardButton());
            bg.add(getLiquidButton());
        }
        return slagPanel;
    }

    /**
     * Recirculation is a percentage, and the call passes 0.0 and 100.0 to getDouble as the bounds
     * for that range.
     */
    private JTextField getReCircField() {
        if (reCircField == null) {
            reCircField = new JTextField();
            reCircField.addFocusListener(getTextFocusListener());
            reCircField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setReCirculation(getDouble(e, 0.0, 100.0));
                    calc();
                }
            });
        }
        return reCircField;
    }

    /**
     * Load is read with getInteger between 0 and 100 percent, unlike the other numeric inputs,
     * which are read as doubles.
     */
    private JTextField getLoadField() {
        if (loadField == null) {
            loadField = new JTextField();
            loadField.addFocusListener(getTextFocusListener());
            loadField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setBoilerLoad(getInteger(e, 0, 100));
                    calc();
                }
            });
        }
        return loadField;
    }

    /**
     * A share rather than a percentage: the bounds passed are 0.0 and 1.0, so 0.95 means 95
     * percent of solid particles caught.
     */
    private JTextField getFractionField() {
        if (fractionField == null) {
            fractionField = new JTextField();
            fractionField.addFocusListener(getTextFocusListener());
            fractionField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setFractionGrain(getDouble(e, 0.0, 1.0));
                    calc();
                }
            });
        }
        return fractionField;
    }

    /**
     * The checkbox writes its selection straight into the boiler; updateFields sets it back
     * without firing this listener, because setSelected raises no action.
     */
    private JCheckBox getReductionCarryBox() {
        if (reductionCarryBox == null) {
            reductionCarryBox = new JCheckBox();
            reductionCarryBox.setText("Наличие средств уменьшения уноса");
            reductionCarryBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setReductionCarry(((JCheckBox) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return reductionCarryBox;
    }

    /**
     * Fixes the panel's minimum and preferred width at 300 pixels whatever its content, while
     * keeping the height the layout computes. In the right panel's single column this makes the
     * column at least 300 pixels wide, and the other three panels fill that width horizontally.
     */
    private JPanel getCool185Panel() {
        if (cool185Panel == null) {
            cool185Panel = new JPanel() {
                private static final long serialVersionUID = 1L;

                @Override
                public Dimension getMinimumSize() {
                    Dimension d = super.getMinimumSize();
                    d.width = 300;
                    return d;
                }

                @Override
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    d.width = 300;
                    return d;
                }
            };
            cool185Panel.setLayout(new GridBagLayout());
            cool185Panel.setBorder(BorderFactory.createTitledBorder(null,
                    "Температура газов перед пылеуловителем  ", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null, null));
            GridBagConstraints more185Constraints = new GridBagConstraints();
            more185Constraints.insets = new Insets(0, 0, 0, 4);
            more185Constraints.anchor = GridBagConstraints.WEST;
            GridBagConstraints less185Constraints = new GridBagConstraints();
            less185Constraints.insets = new Insets(0, 0, 0, 0);
            less185Constraints.weightx = 0.1;
            less185Constraints.anchor = GridBagConstraints.WEST;

            cool185Panel.add(getMore185Button(), more185Constraints);
            cool185Panel.add(getLess185Button(), less185Constraints);
            ButtonGroup bg = new ButtonGroup();
            bg.add(getMore185Button());
            bg.add(getLess185Button());
        }
        return cool185Panel;
    }

    /**
     * Gas temperature at or above 185 degrees maps to colder185 false, and the partner button
     * below 185 maps to true.
     */
    private JRadioButton getMore185Button() {
        if (more185Button == null) {
            more185Button = new JRadioButton();
            more185Button.setText(">= 185 ˚C");
            more185Button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setColder185(!((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return more185Button;
    }

    private JRadioButton getLess185Button() {
        if (less185Button == null) {
            less185Button = new JRadioButton();
            less185Button.setText("< 185 ˚C");
            less185Button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setColder185(((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return less185Button;
    }

    /**
     * Dry and wet ash catcher buttons, grouped like the other pairs; the wet button stores
     * wetDustDetector true and the dry button false.
     */
    private JPanel getDustDetectorPanel() {
        if (dustDetectorPanel == null) {
            GridBagConstraints wetConstraints = new GridBagConstraints();
            wetConstraints.anchor = GridBagConstraints.WEST;
            wetConstraints.insets = new Insets(0, 12, 0, 0);
            wetConstraints.weightx = 0.1;
            GridBagConstraints dryConstraints = new GridBagConstraints();
            dryConstraints.anchor = GridBagConstraints.WEST;
            dryConstraints.insets = new Insets(0, 0, 0, 10);
            dustDetectorPanel = new JPanel();
            dustDetectorPanel.setLayout(new GridBagLayout());
            dustDetectorPanel.setBorder(BorderFactory.createTitledBorder(null, "Вид пылеуловителя",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
            dustDetectorPanel.add(getDryButton(), dryConstraints);
            dustDetectorPanel.add(getWetButton(), wetConstraints);
            ButtonGroup bg = new ButtonGroup();
            bg.add(getDryButton());
            bg.add(getWetButton());
        }
        return dustDetectorPanel;
    }

    private JRadioButton getDryButton() {
        if (dryButton == null) {
            dryButton = new JRadioButton();
            dryButton.setText("Сухой");
            dryButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setWetDustDetector(!((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return dryButton;
    }

    private JRadioButton getWetButton() {
        if (wetButton == null) {
            wetButton = new JRadioButton();
            wetButton.setText("Мокрый");
            wetButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setWetDustDetector(((JRadioButton) e.getSource()).isSelected());
                    calc();
                }
            });
        }
        return wetButton;
    }

    /**
     * Puts the inherited qualifiers button and a separator on the given toolbar.
     */
    @Override
    protected void addAdvancedButton(JToolBar toolBar) {
        toolBar.add(getQualifiersButton());
        toolBar.addSeparator();
    }

    /**
     * Recalculates first so the report reflects the current inputs, and stops quietly if that
     * leaves no pollutants. Certificate mode uses the second report template and reference mode
     * the first, both loaded as classpath resources by absolute path. Only LoadReportException is
     * caught and shown.
     */
    @Override
    protected void print() {
        try {
            calc();
            if (getMethodics().getPollutants().size() == 0)
                return;
            String s;
            if (getBoiler().isNotStdCoal()) {
                s = "/weldalin/ecosafe/air/methodics/coalmining/boiler/coalm_boiler2.jdbr";
            } else {
                s = "/weldalin/ecosafe/air/methodics/coalmining/boiler/coalm_boiler.jdbr";
            }
            // Class.getResource returns null when no template exists at that path.
            URL url = getClass().getResource(s);
            Collection<ReportDataSet> dataSetList = createDataSetList();
            // The data sets built here and the inherited vars map go to the inherited showReport
            // together with the template URL.
            showReport(url, dataSetList, vars, true);
        } catch (LoadReportException e) {
            showError(e);
        }
    }

    /**
     * Resolved relative to this class's package, unlike the absolute report paths in print.
     */
    @Override
    protected URL getHelpUrl() {
        return getClass().getResource("boiler.htm");
    }

    /**
     * Lays out the coal section. Row 0 holds the two source buttons, row 1 the coal label and
     * combo box, and row 2 the Q, S and A sub-panel across four columns. The buttons share a
     * ButtonGroup, so choosing one source clears the other.
     */
    private JPanel getCoalPanel() {
        if (coalPanel == null) {
            GridBagConstraints jPanelConstraints = new GridBagConstraints();
            jPanelConstraints.gridx = 0;
            jPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            jPanelConstraints.gridwidth = 4;
            jPanelConstraints.anchor = GridBagConstraints.WEST;
            jPanelConstraints.weighty = 0.1;
            jPanelConstraints.gridy = 2;
            GridBagConstraints coalBoxConstraints = new GridBagConstraints();
            coalBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
            coalBoxConstraints.gridy = 1;
            coalBoxConstraints.weightx = 0.1;
            coalBoxConstraints.anchor = GridBagConstraints.WEST;
            coalBoxConstraints.gridwidth = 2;
            coalBoxConstraints.gridx = 1;
            GridBagConstraints coalLabelConstraints = new GridBagConstraints();
            coalLabelConstraints.gridx = 0;
            coalLabelConstraints.anchor = GridBagConstraints.WEST;
            coalLabelConstraints.insets = new Insets(4, 4, 4, 45);
            coalLabelConstraints.gridy = 1;
            jLabel = new JLabel();
            jLabel.setText("Вид угля");
            GridBagConstraints noStdCoalConstraints = new GridBagConstraints();
            noStdCoalConstraints.gridx = 2;
            noStdCoalConstraints.anchor = GridBagConstraints.NORTHWEST;
            noStdCoalConstraints.weightx = 0.1;
            noStdCoalConstraints.gridwidth = 1;
            noStdCoalConstraints.fill = GridBagConstraints.NONE;
            noStdCoalConstraints.insets = new Insets(0, 7, 4, 0);
            noStdCoalConstraints.gridy = 0;
            GridBagConstraints stdCoalConstraints = new GridBagConstraints();
            stdCoalConstraints.gridx = 0;
            stdCoalConstraints.anchor = GridBagConstraints.NORTHWEST;
            stdCoalConstraints.insets = new Insets(0, 4, 4, 4);
            stdCoalConstraints.gridwidth = 2;
            stdCoalConstraints.gridy = 0;
            coalPanel = new JPanel();
            coalPanel.setLayout(new GridBagLayout());
            coalPanel.setBorder(BorderFactory.createTitledBorder(null, "Характеристики угля",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
            coalPanel.add(getStdCoalButton(), stdCoalConstraints);
            coalPanel.add(getNoStdCoalButton(), noStdCoalConstraints);
            coalPanel.add(jLabel, coalLabelConstraints);
            coalPanel.add(getJPanel(), jPanelConstraints);
            coalPanel.add(getCoalBox(), coalBoxConstraints);

            ButtonGroup bg = new ButtonGroup();
            bg.add(getStdCoalButton());
            bg.add(getNoStdCoalButton());
        }
        return coalPanel;
    }

    /**
     * Places the label and field pairs for Q, S and A in columns 0 to 4 and 7; columns 5 and 6
     * hold nothing and take no width. Only the A field has horizontal weight, so spare width goes
     * to its cell, while fill NONE keeps the field itself at its padded size.
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            GridBagConstraints qLabelConstraints = new GridBagConstraints();
            qLabelConstraints.anchor = GridBagConstraints.WEST;
            qLabelConstraints.insets = new Insets(4, 4, 4, 4);
            jLabel7 = new JLabel();
            jLabel7.setText("<html>Q<sup>p<sup></html>");
            GridBagConstraints qFieldConstraints = new GridBagConstraints();
            qFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            qFieldConstraints.weightx = 0.0;
            qFieldConstraints.anchor = GridBagConstraints.WEST;
            qFieldConstraints.ipadx = 20;
            qFieldConstraints.insets = new Insets(4, 4, 4, 4);
            qFieldConstraints.gridx = 1;
            GridBagConstraints sLabelConstraints = new GridBagConstraints();
            sLabelConstraints.gridx = 2;
            sLabelConstraints.anchor = GridBagConstraints.WEST;
            sLabelConstraints.fill = GridBagConstraints.NONE;
            sLabelConstraints.insets = new Insets(4, 4, 4, 4);
            jLabel8 = new JLabel();
            jLabel8.setText("<html>S<sup>p<sup></html>");
            GridBagConstraints sFieldConstraints = new GridBagConstraints();
            sFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            sFieldConstraints.weightx = 0.0;
            sFieldConstraints.anchor = GridBagConstraints.WEST;
            sFieldConstraints.insets = new Insets(4, 4, 4, 4);
            sFieldConstraints.ipadx = 20;
            sFieldConstraints.gridx = 3;
            GridBagConstraints aLabelConstraints = new GridBagConstraints();
            aLabelConstraints.gridx = 4;
            aLabelConstraints.anchor = GridBagConstraints.WEST;
            aLabelConstraints.insets = new Insets(4, 4, 4, 4);
            jLabel9 = new JLabel();
            jLabel9.setText("<html>A<sup>p<sup></html>");
            GridBagConstraints aFieldConstraints = new GridBagConstraints();
            aFieldConstraints.fill = GridBagConstraints.NONE;
            aFieldConstraints.weightx = 0.1;
            aFieldConstraints.anchor = GridBagConstraints.WEST;
            aFieldConstraints.insets = new Insets(4, 4, 4, 4);
            aFieldConstraints.weighty = 0.0;
            aFieldConstraints.ipadx = 20;
            aFieldConstraints.gridx = 7;
            jPanel.add(jLabel7, qLabelConstraints);
            jPanel.add(getQField(), qFieldConstraints);
            jPanel.add(jLabel8, sLabelConstraints);
            jPanel.add(getSField(), sFieldConstraints);
            jPanel.add(jLabel9, aLabelConstraints);
            jPanel.add(getAField(), aFieldConstraints);
        }
        return jPanel;
    }

    /**
     * Switching the coal source sets the flag first, because updateCoalData reads it to choose
     * which list to load and whether Q, S and A are editable; calc runs only after the fields are
     * refreshed.
     */
    private JRadioButton getStdCoalButton() {
        if (stdCoalButton == null) {
            stdCoalButton = new JRadioButton();
            stdCoalButton.setText("Из справочника");
            stdCoalButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setNotStdCoal(!((JRadioButton) e.getSource()).isSelected());
                    updateCoalData(getBoiler());
                    calc();
                }
            });
        }
        return stdCoalButton;
    }

    /**
     * Same sequence as the reference button, with the selection stored directly; choosing
     * certificate mode makes Q, S and A editable.
     */
    private JRadioButton getNoStdCoalButton() {
        if (noStdCoalButton == null) {
            noStdCoalButton = new JRadioButton();
            noStdCoalButton.setText("По сертификату");
            noStdCoalButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getBoiler().setNotStdCoal(((JRadioButton) e.getSource()).isSelected());
                    updateCoalData(getBoiler());
                    calc();
                }
            });
        }
        return noStdCoalButton;
    }

    /**
     * The tooltip gives the meaning and unit, net calorific value in MJ per kg, because the label
     * shows only the symbol.
     */
    private JTextField getQField() {
        if (qField == null) {
            qField = new JTextField();
            qField.setToolTipText("Низшая теплота сгорания натурального топлива, МДж/кг");
            qField.addFocusListener(getTextFocusListener());
            // These three store 0 for text that cannot be parsed, with no range limit. They can
            // be edited only in certificate mode.
            qField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setQ(getDouble(e));
                    calc();
                }
            });
        }
        return qField;
    }

    /**
     * Sulphur content as a percentage of working mass, per the tooltip; parsed and stored like Q.
     */
    private JTextField getSField() {
        if (sField == null) {
            sField = new JTextField();
            sField.setToolTipText("Содержание серы в топливе на рабочую массу, %");
            sField.addFocusListener(getTextFocusListener());
            sField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setS(getDouble(e));
                    calc();
                }
            });
        }
        return sField;
    }

    /**
     * Ash content as a percentage of working mass, per the tooltip; parsed and stored like Q and
     * S.
     */
    private JTextField getAField() {
        if (aField == null) {
            aField = new JTextField();
            aField.setToolTipText("Зольность топлива на рабочую массу, %");
            aField.addFocusListener(getTextFocusListener());
            aField.addKeyListener(new NumericFieldListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    getBoiler().setA(getDouble(e));
                    calc();
                }
            });
        }
        return aField;
    }
}
