/*
 * Swing panel for the bunded-reservoir fire calculation. It extends the reservoir fire panel with
 * a block of bund inputs and results, writes each edit into the shared BankingFireCalc from
 * getCalc(), and calls the inherited recalc() after every real change. Input arrives two ways: the
 * two combo boxes report through actionPerformed, and the numeric fields report through the
 * changeField hook. Both paths compare the old and new values first, so unchanged input causes no
 * recalculation. The inherited hooks updateFields and updateCalcFields write calc values back into
 * the editable fields and the read-only fields, and every widget is built lazily by its private
 * getter on first use.
 */
package weldalin.firesafety.reservbanking.view;

import weldalin.common.TaskShell;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.reserv.Reservoir;
import weldalin.firesafety.reserv.view.ReservFireCalcPanel;
import weldalin.firesafety.reservbanking.BankingFireCalc;

import and.util.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Окно расчета тушения пожара в резервуарах в обваловании.
 */
public class BankingFireCalcPanel extends ReservFireCalcPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Combo boxes built lazily by getPetroleumBox and getKindSuppressionBox; their action commands
     * are the strings that actionPerformed dispatches on.
     */
    private JComboBox petroleumBox;
    /**
     * Editable numeric inputs whose edits reach the calc through changeField, which identifies
     * them by reference against these fields.
     */
    private JTextField widthBField;
    private JTextField lengthBField;
    /**
     * Read-only result fields (areaB, areaR, countMon, factFoamCountB, qbwater, qbpo); their
     * getters make them non-editable, and only updateCalcFields writes their text.
     */
    private JTextField areaBField;
    private JTextField areaRField;
    private JComboBox kindSuppressionBox;
    private JTextField countMonField;
    private JTextField factFoamCountBField;
    private JTextField qbwaterField;
    private JTextField qbpoField;
    private JTextField widthStvField;
    private JTextField lengthStvField;

    /**
     * Создает экземпляр.
     * @param calc расчет.
     * @param editable признак редактируемости.
     * @param taskShell оболочка задачи.
     */
    public BankingFireCalcPanel(BankingFireCalc calc, boolean editable,
            TaskShell taskShell)
    {
        // The constructor only accepts a BankingFireCalc, and the downcast in getCalc relies on
        // that.
        super(calc, editable, taskShell);
    }

    /**
     * @see weldalin.ecosafe.failure.view.CalcPanel#getCalc()
     */
    @Override
    public BankingFireCalc getCalc()
    {
        // Narrows the inherited calc to BankingFireCalc so the bund getters and setters used
        // throughout this panel are reachable without casts at each call site.
        return (BankingFireCalc) super.getCalc();
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the action command strings set in getPetroleumBox and
        // getKindSuppressionBox. Any other command, including those of inherited controls, is
        // passed to the base class, so renaming a command string means changing it in both places.
        if ("petroleum".equals(e.getActionCommand()))
        {
            // Identity comparison is enough because the items are enum constants; when the box
            // reports the value the calc already holds, both setPetroleum and recalc() are
            // skipped.
            if (getPetroleumBox().getSelectedItem() != getCalc().getPetroleum())
            {
                getCalc().setPetroleum((Petroleum) getPetroleumBox().getSelectedItem());
                recalc();
            }
        } else if ("kind_suppression".equals(e.getActionCommand()))
        {
            // Same guard for the suppression kind: only a selection that differs from the calc's
            // current KindSuppression is stored and recalculated.
            if (getKindSuppressionBox().getSelectedItem() != getCalc()
                    .getKindSuppression())
            {
                getCalc()
                        .setKindSuppression((BankingFireCalc.KindSuppression) getKindSuppressionBox()
                                .getSelectedItem());
                recalc();
            }
        } else
        {
            super.actionPerformed(e);
        }
    }

    /**
     * @see weldalin.firesafety.reserv.view.ReservFireCalcPanel#createReservoir()
     */
    @Override
    protected Reservoir createReservoir()
    {
        // Builds the reservoir the inherited panel works with, marked through setFireBunding(true)
        // and given the petroleum the calc holds at the moment of the call.
        Reservoir reserv = new Reservoir();
        reserv.setFireBunding(true);
        reserv.setPetroleum(getCalc().getPetroleum());
        return reserv;
    }

    /**
     * @see weldalin.firesafety.reserv.view.ReservFireCalcPanel#updateFields()
     */
    @Override
    protected void updateFields()
    {
        // The base version runs first and fills the inherited input fields, then the four bund
        // inputs are filled. Values become text by concatenation with an empty string, so they
        // show in the default string form of their type.
        super.updateFields();
        getWidthBField().setText(getCalc().getWidthB() + "");
        getLengthBField().setText(getCalc().getLengthB() + "");
        getWidthStvField().setText(getCalc().getWidthStv() + "");
        getLengthStvField().setText(getCalc().getLengthStv() + "");
    }

    /**
     * @see weldalin.firesafety.reserv.view.ReservFireCalcPanel#updateCalcFields()
     */
    @Override
    protected void updateCalcFields()
    {
        // The result fields are refreshed after the inherited results. They are never parsed back,
        // because changeField reacts only to the four editable bund inputs; areaRField shows
        // getReservArea() and areaBField shows getAreaB().
        super.updateCalcFields();
        getAreaBField().setText(getCalc().getAreaB() + "");
        getAreaRField().setText(getCalc().getReservArea() + "");
        getCountMonField().setText(getCalc().getCountMon() + "");
        getFactFoamCountBField().setText(getCalc().getFactFoamCountB() + "");
        getQbpoField().setText(getCalc().getQbpo() + "");
        getQbwaterField().setText(getCalc().getQbwater() + "");
    }

    /**
     * @see weldalin.firesafety.reserv.view.ReservFireCalcPanel#changeField(javax.swing.text.JTextComponent)
     */
    @Override
    protected void changeField(JTextComponent source)
    {
        // The text is read once. Each branch below handles one editable bund field with the same
        // parse, compare and store pattern, and any other source falls through to the base class.
        String text = source.getText();
        if (source == widthBField)
        {
            double old = getCalc().getWidthB();
            // Fallback when parsing fails: if Utilities.parseDouble throws, newValue stays 0. For
            // example, text that makes it throw over a stored width of 12.5 sets the width to 0
            // and recalculates, while the same text over a stored 0 changes nothing.
            double newValue = 0;
            try
            {
                newValue = Utilities.parseDouble(text);
            } catch (Exception e)
            {
                // nop
            }
            // Exact comparison, so re-entering the number already stored causes no setWidthB and
            // no recalc().
            if (old != newValue)
            {
                getCalc().setWidthB(newValue);
                recalc();
            }
        } else if (source == lengthBField)
        {
            // Same parse-or-zero and change check as the width branch, applied to the bund length.
            double old = getCalc().getLengthB();
            double newValue = 0;
            try
            {
                newValue = Utilities.parseDouble(text);
            } catch (Exception e)
            {
                // nop
            }
            if (old != newValue)
            {
                getCalc().setLengthB(newValue);
                recalc();
            }
        } else if (source == widthStvField)
        {
            // Same pattern for widthStvField, stored through setWidthStv.
            double old = getCalc().getWidthStv();
            double newValue = 0;
            try
            {
                newValue = Utilities.parseDouble(text);
            } catch (Exception e)
            {
                // nop
            }
            if (old != newValue)
            {
                getCalc().setWidthStv(newValue);
                recalc();
            }
        } else if (source == lengthStvField)
        {
            // Same pattern for lengthStvField, stored through setLengthStv.
            double old = getCalc().getLengthStv();
            double newValue = 0;
            try
            {
                newValue = Utilities.parseDouble(text);
            } catch (Exception e)
            {
                // nop
            }
            if (old != newValue)
            {
                getCalc().setLengthStv(newValue);
                recalc();
            }
        } else
            super.changeField(source);
    }

    /**
     * @see weldalin.firesafety.reserv.view.ReservFireCalcPanel#getTemplate()
     */
    @Override
    protected String getTemplate()
    {
        // The inherited panel obtains its template name through this hook, so renaming the
        // template resource means changing this string.
        return "fire_banking.jdbr";
    }

    /**
     * @see weldalin.ecosafe.failure.view.CalcPanel#createDataPanel()
     */
    @Override
    protected JPanel createDataPanel()
    {
        // Stacks five rows in a single column: the inherited top data panel, a bund heading, the
        // bund block from getBDataPanel, a reservoir heading, and the inherited calculation data
        // panel.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(getTopDataPanel(), constraints);
        // One constraints object is reused for every row. GridBagLayout copies the constraints
        // when a component is added, so changing gridy and insets afterwards does not move
        // components already placed.
        constraints.gridy = 1;
        // Headings get a 16-pixel left inset, and the inset is reset to zero before each sub-panel
        // so the panels start at the outer edge.
        constraints.insets = new Insets(2, 16, 2, 0);
        panel.add(new JLabel("<html><b>Расчет пожара в обваловании</b></html>"), constraints);
        constraints.gridy = 2;
        constraints.insets = new Insets(0, 0, 0, 0);
        panel.add(getBDataPanel(), constraints);
        constraints.gridy = 3;
        constraints.insets = new Insets(2, 16, 2, 0);
        panel.add(new JLabel("<html><b>Расчет пожара в резервуарах</b></html>"),
                constraints);
        constraints.gridy = 4;
        constraints.insets = new Insets(0, 0, 0, 0);
        // Only the last row gets weights, so any surplus space goes to the calculation data panel
        // and the rows above keep their preferred height.
        constraints.weightx = 0.1;
        constraints.weighty = 0.1;
        panel.add(getCalcDataPanel(), constraints);
        return panel;
    }

    /**
     * @return панель ввода данных.
     */
    private JPanel getBDataPanel()
    {
        // Builds the bund block on a four-column grid. A caption spans columns 0 and 1, a symbol
        // label sits in column 2 and a field in column 3, while a combo row puts its caption in
        // column 0 and spans the combo over columns 1 to 3.
        GridBagLayout layout = new GridBagLayout();
        // Reuses the inherited columnWidths as minimum column widths, so this block's columns are
        // sized from the same array as the base class's.
        layout.columnWidths = columnWidths;
        JPanel panel = new JPanel(layout);
        GridBagConstraints constraints;
        int left = 10; // отступ слева для надписей с исходной информацией
        int row = 0;

        // Row 0 holds the petroleum combo. The caption's gridy = row++ sets row 0 and advances the
        // counter, and the combo reuses the same constraints object, so it lands on row 0 as well.
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row++;
        panel.add(new JLabel("Вид продукта"), constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridwidth = 3;
        panel.add(getPetroleumBox(), constraints);

        // Two-part rows: the caption takes gridy = row, then the symbol label's gridy = row++
        // places it on the same row before advancing the counter, and the field follows at column
        // 3. Traced through, width lands on row 1 and length on row 2.
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        panel.add(new JLabel("Ширина обвалования"), constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel("<html><b>a</b>, м</html>"), constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getWidthBField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        panel.add(new JLabel("Длина обвалования"), constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel("<html><b>b</b>, м</html>"), constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getLengthBField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        // Row 3: read-only field filled by updateCalcFields from getReservArea().
        panel.add(new JLabel("Площадь резервуаров в обваловании"), constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel(
                "<html><b>F<sub>р</sub></b>, м<small><sup>2</sup></small></html>"),
                constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getAreaRField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        // Row 4: read-only field filled from getAreaB().
        panel.add(new JLabel("Площадь обвалования"), constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel(
                "<html><b>F<sub>п</sub></b>, м<small><sup>2</sup></small></html>"),
                constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getAreaBField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        // Rows 5 and 6 hold the two editable inputs backed by setWidthStv and setLengthStv.
        panel.add(new JLabel("Ширина фронта тушения одним стволом"), constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel(
                "<html><b>a<small><sub>ств</sub></small></b>, м</html>"),
                constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getWidthStvField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        panel.add(new JLabel("Глубина тушения одним стволом"), constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel(
                "<html><b>h</b>, м</html>"), constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getLengthStvField(), constraints);

        // Row 7: the suppression-kind combo, laid out like the petroleum combo on row 0.
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row++;
        panel.add(new JLabel("Способ тушения"), constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridwidth = 3;
        panel.add(getKindSuppressionBox(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        panel.add(
                new JLabel(
                        "Количество мониторов применяемых для тушения пожара в обваловании"),
                constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        // An empty label stands in for the symbol on this row, so it is built like the other
        // result rows.
        panel.add(new JLabel(), constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getCountMonField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        // Rows 9 to 11 are read-only results written by updateCalcFields from getFactFoamCountB(),
        // getQbpo() and getQbwater().
        panel.add(
                new JLabel(
                        "Расчетный расход раствора пенообразователя при тушении пожара в обваловании"),
                constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel("<html><b>Q<sub><small>р-ра ПО</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
                constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getFactFoamCountBField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        panel.add(
                new JLabel(
                        "Расчетный расход пенообразователя при тушении пожара в обваловании"),
                constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel("<html><b>Q<sub><small>ПО</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
                constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getQbpoField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, left, 0, 4);
        constraints.gridy = row;
        constraints.gridwidth = 2;
        panel.add(
                new JLabel(
                        "Расчетный расход воды при работе пенообразующего оборудования при тушении в обваловании"),
                constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy = row++;
        constraints.gridx = 2;
        panel.add(new JLabel("<html><b>Q<sub><small>воды</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
                constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 3;
        panel.add(getQbwaterField(), constraints);

        // Row 12 is an empty label spanning five columns and carrying all the weight; it takes the
        // remaining space, which keeps rows 0 to 11 packed at the top left instead of centred in
        // the panel.
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridy = row;
        constraints.gridwidth = 5;
        constraints.weightx = 0.1;
        constraints.weighty = 0.1;
        panel.add(new JLabel(), constraints);
        return panel;
    }

    /**
     * @return поле ввода ширины фронта тушения одним стволом.
     */
    private JTextField getWidthStvField()
    {
        // Input fields are built on the first call by the inherited createNumericField(3, 0), and
        // later calls return the same instance, which is what changeField compares against.
        if (widthStvField == null)
            widthStvField = createNumericField(3, 0);
        return widthStvField;
    }

    /**
     * @return поле ввода глубины тушения одним стволом.
     */
    private JTextField getLengthStvField()
    {
        if (lengthStvField == null)
            lengthStvField = createNumericField(3, 0);
        return lengthStvField;
    }

    /**
     * @return поле ввода ширины обвалования.
     */
    private JTextField getWidthBField()
    {
        if (widthBField == null)
            widthBField = createNumericField(3, 0);
        return widthBField;
    }

    /**
     * @return поле ввода длины обвалования.
     */
    private JTextField getLengthBField()
    {
        if (lengthBField == null)
            lengthBField = createNumericField(3, 0);
        return lengthBField;
    }

    /**
     * @return поле площади обвалования.
     */
    private JTextField getAreaBField()
    {
        if (areaBField == null)
        {
            // Result fields are four columns wide and not editable, so their text changes only
            // through updateCalcFields.
            areaBField = new JTextField(4);
            areaBField.setEditable(false);
        }
        return areaBField;
    }

    /**
     * @return поле площади резервуаров.
     */
    private JTextField getAreaRField()
    {
        if (areaRField == null)
        {
            areaRField = new JTextField(4);
            areaRField.setEditable(false);
        }
        return areaRField;
    }

    /**
     * @return поле количество мониторов применяемых для тушения пожара в
     *         обваловании.
     */
    private JTextField getCountMonField()
    {
        if (countMonField == null)
        {
            countMonField = new JTextField(4);
            countMonField.setEditable(false);
        }
        return countMonField;
    }

    /**
     * @return поле расчетный расход раствора пенообразователя при тушении пожара в
     *         обваловании.
     */
    private JTextField getFactFoamCountBField()
    {
        if (factFoamCountBField == null)
        {
            factFoamCountBField = new JTextField(4);
            factFoamCountBField.setEditable(false);
        }
        return factFoamCountBField;
    }

    /**
     * @return поле расчетный расход пенообразователя при тушении пожара в
     *         обваловании.
     */
    private JTextField getQbpoField()
    {
        if (qbpoField == null)
        {
            qbpoField = new JTextField(4);
            qbpoField.setEditable(false);
        }
        return qbpoField;
    }

    /**
     * @return поле расчетный расход воды при работе пенообразующего оборудования.
     */
    private JTextField getQbwaterField()
    {
        if (qbwaterField == null)
        {
            qbwaterField = new JTextField(4);
            qbwaterField.setEditable(false);
        }
        return qbwaterField;
    }

    /**
     * @return список выбора нефтепродукта.
     */
    private JComboBox getPetroleumBox()
    {
        if (petroleumBox == null)
        {
            // Lists every Petroleum constant and preselects the calc's value before the listener
            // is attached, so this first selection never reaches actionPerformed. The action
            // command set here is the string actionPerformed tests for.
            petroleumBox = new JComboBox(Petroleum.values());
            petroleumBox.setSelectedItem(getCalc().getPetroleum());
            petroleumBox.setActionCommand("petroleum");
            petroleumBox.addActionListener(this);
        }
        return petroleumBox;
    }

    /**
     * @return список способов тушения.
     */
    private JComboBox getKindSuppressionBox()
    {
        if (kindSuppressionBox == null)
        {
            // Built the same way from the BankingFireCalc.KindSuppression constants, with the
            // kind_suppression command that actionPerformed tests for.
            kindSuppressionBox = new JComboBox(BankingFireCalc.KindSuppression.values());
            kindSuppressionBox.setSelectedItem(getCalc().getKindSuppression());
            kindSuppressionBox.setActionCommand("kind_suppression");
            kindSuppressionBox.addActionListener(this);
        }
        return kindSuppressionBox;
    }
}
