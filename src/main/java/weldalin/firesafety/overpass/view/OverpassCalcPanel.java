/*
 * Builds a Swing form for an overpass fire calculation held in an OverpassCalc model. Three combo
 * boxes and twelve numeric text fields write inputs into the model, and eighteen read-only text
 * fields show the values the model derives. When an input changes to a different value, the same
 * cycle runs: the value is stored in the model, its calc() runs, only the derived fields are
 * refreshed, and setDirty is called. getDataPanel builds the grid of labels, unit symbols and
 * fields once, and each widget is created by its own lazy getter, so the layout code, the refresh
 * code and the change handlers all reach the same instances. printReport passes the model to a
 * report template and opens the report modally or non-modally, depending on the enclosing window.
 */
package weldalin.firesafety.overpass.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FoamerNorm2;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.ProtectionDevice;
import weldalin.firesafety.overpass.OverpassCalc;
import weldalin.jdbreport.JDBReport;

import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

/**
 * Form panel for one OverpassCalc. It listens to its own combo boxes through actionPerformed and
 * takes text edits through changeField. Any input that alters the model goes through recalc.
 */
public class OverpassCalcPanel extends CalcPanel implements ActionListener {
    
    private static final long serialVersionUID = 1L;

    /**
     * Kept only so printReport can hand it to JDBReport. Neither layout nor recalculation uses it.
     */
    private TaskShell taskShell;

    /**
     * Stays null until the first getDataPanel call; after that it holds the scrollable grid of all
     * rows.
     */
    private JPanel dataPanel;
    /**
     * The three combo boxes hold enum values. Their action commands "foamer", "petroleum" and
     * "protectionDevice" are what actionPerformed matches on to decide which model setter to call.
     */
    private JComboBox foamerBox;
    private JComboBox petroleumBox;

    /**
     * Fields built with createNumericField take user input and are checked by identity in
     * changeField. Fields built with a plain JTextField and setEditable(false) only display model
     * results, for example foamNormField below, which shows getNormFoamFighting.
     */
    private JTextField devicePowerField;
    private JTextField foamConcField;
    private JTextField foamNormField;
    private JComboBox protectionDeviceBox;
    private JTextField widthField;
    private JTextField lengthField;
    private JTextField overpassWidthField;
    private JTextField overpassPWidthField;
    private JTextField cisternDiamField;
    private JTextField cisternLengthField;
    private JTextField cisternCountField;
    private JTextField cisternPCountField;
    /**
     * Display-only result fields from here down, except foamDeviceInDivField and
     * waterDeviceInDivField. updateCalcFields rewrites them after every recalculation.
     */
    private JTextField fireAreaField;
    private JTextField coollingAreaField;
    private JTextField qfightingField;
    private JTextField normFoamCoollingField;
    private JTextField qcoollingField;
    private JTextField protectionAreaField;
    private JTextField normWaterCoollingField;
    private JTextField qprotectionField;
    private JTextField deviceFoamCountField;
    private JTextField deviceWaterCountField;
    private JTextField foamAmountField;
    private JTextField divisionFoamCountField;
    private JTextField divisionWaterCountField;
    /**
     * These two are editable inputs even though they are declared among the results. changeField
     * parses them as integers and passes them to setFoamDeviceInDiv and setWaterDeviceInDiv.
     */
    private JTextField foamDeviceInDivField;
    private JTextField waterDeviceInDivField;
    /**
     * Read-only breakdown of the cooling and protection areas: overpass and tank-car parts, inside
     * and near the burning zone, shown in rows 14, 15, 21 and 22.
     */
    private JTextField overpassCoolAreaField;
    private JTextField cisternCoolAreaField;
    private JTextField overpassProtAreaField;
    private JTextField cisternProtAreaField;

    /**
     * The superclass receives the model before initialize runs, because initialize immediately
     * calls getCalc() to run the first calculation and fill the fields. The taskShell assignment
     * only has to happen before printReport is used.
     */
    public OverpassCalcPanel(OverpassCalc calc, boolean editable, TaskShell taskShell) {
        super(calc, editable);
        this.taskShell = taskShell;
        initialize();
    }

    /**
     * Narrows the superclass model to OverpassCalc. The cast holds because the constructor only
     * ever passes an OverpassCalc to super.
     */
    public OverpassCalc getCalc() {
        return (OverpassCalc) super.getCalc();
    }
    
    /**
     * Lays out the panel and then shows the model's current state, so the form is filled as soon
     * as it is constructed.
     */
    private void initialize() {
        setSize(1000, 800);
        setLayout(new BorderLayout());

        // The scroll pane is the only child of this inner panel. fill BOTH together with non-zero
        // weights hands it all extra space. Because rows 0 and 1 are empty, gridy 2 collapses to
        // the single visible row.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.BOTH;
        constr.gridy = 2;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        panel.add(new JScrollPane(getDataPanel()), constr);
        
        add(panel, BorderLayout.CENTER);
    
        // calc() runs before updateFields, so the read-only result fields show values derived from
        // the loaded inputs rather than whatever the model held before any calculation.
        getCalc().calc();
        updateFields();
    }
    
    /**
     * Builds the grid once and returns the cached panel afterwards. Each row has up to three
     * cells: a description label in columns 0–1, a symbol and unit label in column 2, and the
     * value widget in column 3. Rows 0–2 instead span a combo box across columns 1–3. A fresh
     * GridBagConstraints starts most cells, so settings from the previous row do not leak into the
     * next.
     */
    private JPanel getDataPanel() {
        if (dataPanel == null) {
            GridBagLayout layout = new GridBagLayout();
            // Preferred column widths in pixels: 200 and 300 for the two description columns, 80
            // each for the symbol and value columns, and 300 for a trailing column that only the
            // filler label in row 33 spans.
            layout.columnWidths = new int [] {200, 300, 80, 80, 300};
            
            dataPanel = new JPanel(layout);
            // Left inset applied only to the description labels, so they sit 10 px from the edge
            // while the other cells keep a 4 px gap.
            final int labelInset = 10;
            GridBagConstraints constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            dataPanel.add(new JLabel("Вид продукта"), constr);
            
            // This constraint object is reused for the combo box, so gridy carries over from the
            // label. The new anchor, insets, fill, gridx and gridwidth make it start at column 1
            // and stretch across three columns.
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 1;
            constr.gridwidth = 3;
            dataPanel.add(getPetroleumBox(), constr);

            // Row 1 selects the foaming agent. This combo's choice goes to setFoamer and
            // recalculates everything.
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 1;
            dataPanel.add(new JLabel("Вид пенообразователя"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 1;
            constr.gridwidth = 3;
            dataPanel.add(getFoamerBox(), constr);
            
            // Row 2 selects the extinguishing agents and nozzle type, which go to
            // setProtectionDevice.
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.gridy = 2;
            constr.insets = new Insets(4, labelInset, 0, 4);
            dataPanel.add(new JLabel("Огнетушащие средства и типы стволов"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridx = 1;
            constr.gridwidth = 3;
            dataPanel.add(getProtectionDeviceBox(), constr);

            // Row 3 is the nozzle's foam-solution output q. It is an editable decimal input,
            // stored with setDevicePower. From here on, description labels use gridwidth 2 to
            // cover columns 0 and 1.
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 3;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Производительность по раствору пенообразователя"), constr);

            constr = new GridBagConstraints();
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 3;
            constr.gridx = 2;
            // JLabel renders text that starts with <html> as HTML. The sub and sup tags draw the
            // subscripted symbol and the unit exponent (l·s⁻¹) in a compact form.
            dataPanel.add(new JLabel("<html><b>q<sub><small>ств р-р</small></sub></b>, л с<sup><small>-1</small></sup></html>"), constr);

            // Fresh constraints leave gridwidth at its default of 1, so the value field occupies
            // only column 3 and the trailing column stays empty.
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 3;
            constr.gridx = 3;
            dataPanel.add(getDevicePowerField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 4;
            constr.gridwidth = 2;
            // Row 4 is the working concentration C, in percent, of foaming agent in the solution.
            // It is an editable decimal passed to setFoamConc.
            dataPanel.add(new JLabel("Рабочая концентрация пенообразователя в растворе"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 4;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>C</b>, %</html>"), constr);

            // This constraint is reused from the unit label, so it keeps that label's insets
            // (4,4,0,4). gridwidth is reset to 1 explicitly so the field does not inherit a wider
            // span.
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getFoamConcField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 5;
            constr.gridwidth = 2;
            // Rows 5 and 6 hold the fire front length a and width b, in metres. Both are editable
            // decimals stored with setLength and setWidth.
            dataPanel.add(new JLabel("Длина фронта пожара"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 5;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>a</b>, м</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getLengthField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 6;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Ширина фронта пожара"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 6;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>b</b>, м</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getWidthField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 7;
            constr.gridwidth = 2;
            // Rows 7 and 8 hold the width of this overpass's metal structures c and of the
            // neighbouring overpass x. They are editable inputs stored with setOverpassWidth and
            // setOverpassPWidth.
            dataPanel.add(new JLabel("Ширина металлических конструкций эстакады"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 7;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>c</b>, м</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getOverpassWidthField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 8;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Ширина металлических конструкций соседней эстакады"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 8;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>x</b>, м</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getOverpassPWidthField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 9;
            constr.gridwidth = 2;
            // Rows 9 and 10 give the tank car diameter d and length L, in metres, stored with
            // setCisternDiam and setCisternLength.
            dataPanel.add(new JLabel("Диаметр цистерны"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 9;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>d</b>, м</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCisternDiamField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 10;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Длина цистерны"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 10;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>L</b>, м</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCisternLengthField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 11;
            constr.gridwidth = 2;
            // Rows 11 and 12 count the rail tank cars inside the burning zone (n) and near it (m).
            // These fields use integer parsing in changeField.
            dataPanel.add(new JLabel("Количество железнодорожных цистерн, находящихся в зоне горения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 11;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>n</b>, шт</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCisternCountField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 12;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Количество железнодорожных цистерн, находящихся вблизи зоны горения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 12;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>m</b>, шт</html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCisternPCountField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 13;
            constr.gridwidth = 2;
            // Row 13 is the first computed row: the spill fire area S_п, read from getFireArea.
            // Its field is read-only and changes only through updateCalcFields.
            dataPanel.add(new JLabel("Площадь пожара нефтепродукта"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 13;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>п</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getFireAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 14;
            constr.gridwidth = 2;
            // Rows 14–16 show the cooling area of the overpass in the zone, of a tank car in the
            // zone, and the total cooling surface. They come from getOverpassArea, getCisternArea
            // and getCoollingArea.
            dataPanel.add(new JLabel("Площадь охлаждения эстакады, находящейся в зоне горения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 14;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>эст. охл</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getOverpassCoolAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 15;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Площадь охлаждения железнодорожной цистерны, находящейся в зоне горения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 15;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>ц охл</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCisternCoolAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 16;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Площадь поверхности охлаждения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 16;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>охл</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCoollingAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 17;
            constr.gridwidth = 2;
            // Row 17 shows the foam-solution intensity for extinguishing, from
            // getNormFoamFighting. It is read-only, so it changes only when an input such as the
            // product or foaming agent triggers a recalculation.
            dataPanel.add(new JLabel("Интенсивность подачи раствора пенообразователя на тушение"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 17;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>I<sub><small>р-ра т</small></sub></b>, л с<sup><small>-1</small></sup> м<sup><small>-2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getFoamNormField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 18;
            constr.gridwidth = 2;
            // Row 18 is the required solution flow for extinguishing the spilled liquid, from
            // getQfighting.
            dataPanel.add(new JLabel("Требуемый расход раствора пенообразователя на тушение разлитой жидкости"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 18;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>Q<sub><small>тр т</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getQfightingField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 19;
            constr.gridwidth = 2;
            // Rows 19 and 20 show the solution intensity for cooling, from getNormFoamCoolling,
            // and the resulting required cooling flow for tank cars, equipment and structures,
            // from getQcoolling.
            dataPanel.add(new JLabel("Интенсивность подачи раствора пенообразователя на охлаждение"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 19;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>I<sub><small>р-ра охл</small></sub></b>, л с<sup><small>-1</small></sup> м<sup><small>-2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getNormFoamCoollingField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 20;
            constr.gridwidth = 2;
            // The html <br> splits this long description over two lines, so the row stays within
            // the column widths set for the grid.
            dataPanel.add(new JLabel("<html>Требуемый расход раствора пенообразователя на охлаждение цистерн,<br>оборудования и металлоконструкций в зоне пожара</html>"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 20;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>Q<sub><small>тр охл</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getQcoollingField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 21;
            constr.gridwidth = 2;
            // Rows 21–23 show the protected areas near the burning zone: overpass, tank car and
            // total. They come from getOverpassAreaP, getCisternAreaP and getProtectionArea.
            dataPanel.add(new JLabel("Площадь охлаждения эстакады, находящейся вблизи зоны горения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 21;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>эст з</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getOverpassProtAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 22;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Площадь охлаждения железнодорожной цистерны, находящейся вблизи зоны горения"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 22;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>ц з</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getCisternProtAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 23;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Площадь поверхности защиты"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 23;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>S<sub>з</sub></b>, м<sup><small>2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getProtectionAreaField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 24;
            constr.gridwidth = 2;
            // Rows 24 and 25 show the water intensity, from getNormWaterCoolling, and the required
            // water flow for protection, from getQprotection.
            dataPanel.add(new JLabel("Интенсивность подачи воды"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 24;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>I<sub><small>з</small></sub></b>, л с<sup><small>-1</small></sup> м<sup><small>-2</small></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridwidth = 1;
            constr.gridx = 3;
            dataPanel.add(getNormWaterCoollingField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 25;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Требуемый расход воды на защиту цистерн, оборудования и металлоконструкций"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 25;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>Q<sub><small>з</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);

            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getQprotectionField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 26;
            constr.gridwidth = 2;
            // Rows 26–28 show the total foam nozzle count, the total protection nozzle count and
            // the required foaming agent stock W in litres. They come from getDeviceFoamCount,
            // getDeviceWaterCount and getFoamAmount.
            dataPanel.add(new JLabel("Общее требуемое количество пенных стволов"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 26;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>N<sub><small>тр.ствт.охл</small></sub></b></html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getDeviceFoamCountField(), constr);
            
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 27;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("<html>Общее требуемое количество стволов на защиту цистерн,<br>оборудования и металлических конструкций эстакады</html>"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 27;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>N<sub><small>тр.ств.з</small></sub></b></html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getDeviceWaterCountField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 28;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Требуемый запас пенообразователя"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 28;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>W<sub><small>по</small></sub></b>, л</html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getFoamAmountField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 29;
            constr.gridwidth = 2;
            // Row 29 returns to an editable integer: the number of foam nozzles one division can
            // supply, stored with setFoamDeviceInDiv.
            dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи пены"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 29;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд п</small></sub></b>, шт</html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getFoamDeviceInDivField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 30;
            constr.gridwidth = 2;
            // Row 30 is computed: the number of divisions needed for extinguishing and cooling,
            // from getDivisionFoamCount.
            dataPanel.add(new JLabel("Требуемое количество отделений тушения разлитой горючей жидкости и охлаждения цистерн"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 30;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>N<sub><small>отд т. охл</small></sub></b></html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getDivisionFoamCountField(), constr);
            
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 31;
            constr.gridwidth = 2;
            // Row 31 is editable again: water nozzles per division, stored with
            // setWaterDeviceInDiv. Row 32 below shows the resulting number of protection divisions
            // from getDivisionWaterCount.
            dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи воды"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 31;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд в</small></sub></b>, шт</html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getWaterDeviceInDivField(), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, labelInset, 0, 4);
            constr.gridy = 32;
            constr.gridwidth = 2;
            dataPanel.add(new JLabel("Требуемое количество отделений для защиты цистерн, оборудования и металлоконструкций"), constr);

            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.WEST;
            constr.insets = new Insets(4, 4, 0, 4);
            constr.gridy = 32;
            constr.gridx = 2;
            dataPanel.add(new JLabel("<html><b>N<sub><small>отд з</small></sub></b></html>"), constr);
            
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.gridx = 3;
            constr.gridwidth = 1;
            dataPanel.add(getDivisionWaterCountField(), constr);

            // An empty label spans all five columns with non-zero weights. It takes up the
            // leftover space in the viewport, so the real rows stay packed at the top-left instead
            // of being spread out.
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.gridy = 33;
            constr.gridwidth = 5;
            constr.weightx = 0.1;
            constr.weighty = 0.1;
            dataPanel.add(new JLabel(), constr);
            
        }
        
        return dataPanel;
    }

    /**
     * The model's current value is selected before the listener is attached. Because JComboBox
     * fires an action on setSelectedItem, attaching the listener first would call actionPerformed
     * during construction.
     */
    private JComboBox getFoamerBox() {
        if (foamerBox == null) {
            foamerBox = new JComboBox(FoamerNorm2.values());
            foamerBox.setSelectedItem(getCalc().getFoamer());
            foamerBox.setActionCommand("foamer");
            foamerBox.addActionListener(this);
        }
        return foamerBox;
    }

    /**
     * Created the same way as the foamer box: enum values, the current model choice preselected,
     * and the listener attached last.
     */
    private JComboBox getProtectionDeviceBox() {
        if (protectionDeviceBox == null) {
            protectionDeviceBox = new JComboBox(ProtectionDevice.values());
            protectionDeviceBox.setSelectedItem(getCalc().getProtectionDevice());
            protectionDeviceBox.setActionCommand("protectionDevice");
            protectionDeviceBox.addActionListener(this);
        }
        return protectionDeviceBox;
    }

    /**
     * Row 0's product selector. A change goes to setPetroleum through the "petroleum" branch of
     * actionPerformed.
     */
    private JComboBox getPetroleumBox() {
        if (petroleumBox == null) {
            petroleumBox = new JComboBox(Petroleum.values());
            petroleumBox.setSelectedItem(getCalc().getPetroleum());
            petroleumBox.setActionCommand("petroleum");
            petroleumBox.addActionListener(this);
        }
        return petroleumBox;
    }

    /**
     * Editable numeric inputs come from the inherited createNumericField. Decimal fields pass 1 as
     * the second argument, and the four count fields pass 0.
     */
    private JTextField getDevicePowerField() {
        if (devicePowerField == null) {
            devicePowerField = createNumericField(5, 1);
        }
        return devicePowerField;
    }

    private JTextField getFoamConcField() {
        if (foamConcField == null) {
            foamConcField = createNumericField(4, 1);
        }
        return foamConcField;
    }

    private JTextField getLengthField() {
        if (lengthField == null) {
            lengthField = createNumericField(5, 1);
        }
        return lengthField;
    }

    private JTextField getWidthField() {
        if (widthField == null) {
            widthField = createNumericField(4, 1);
        }
        return widthField;
    }
    
    private JTextField getOverpassWidthField() {
        if (overpassWidthField == null) {
            overpassWidthField = createNumericField(4, 1);
        }
        return overpassWidthField;
    }

    private JTextField getOverpassPWidthField() {
        if (overpassPWidthField == null) {
            overpassPWidthField = createNumericField(4, 1);
        }
        return overpassPWidthField;
    }

    private JTextField getCisternDiamField() {
        if (cisternDiamField == null) {
            cisternDiamField = createNumericField(3, 1);
        }
        return cisternDiamField;
    }

    private JTextField getCisternLengthField() {
        if (cisternLengthField == null) {
            cisternLengthField = createNumericField(3, 1);
        }
        return cisternLengthField;
    }

    /**
     * Count fields use 0 as the second argument. changeField reads them with Utilities.parseInt
     * instead of parseDouble.
     */
    private JTextField getCisternCountField() {
        if (cisternCountField == null) {
            cisternCountField = createNumericField(2, 0);
        }
        return cisternCountField;
    }

    private JTextField getCisternPCountField() {
        if (cisternPCountField == null) {
            cisternPCountField = createNumericField(2, 0);
        }
        return cisternPCountField;
    }

    private JTextField getFoamDeviceInDivField() {
        if (foamDeviceInDivField == null) {
            foamDeviceInDivField = createNumericField(2, 0);
        }
        return foamDeviceInDivField;
    }

    private JTextField getWaterDeviceInDivField() {
        if (waterDeviceInDivField == null) {
            waterDeviceInDivField = createNumericField(2, 0);
        }
        return waterDeviceInDivField;
    }

    /**
     * Result fields are plain 4-column text fields marked non-editable, so changeField never
     * receives them as a source and the user cannot overwrite a computed value.
     */
    private JTextField getFireAreaField() {
        if (fireAreaField == null) {
            fireAreaField = new JTextField(4);
            fireAreaField.setEditable(false);
        }
        return fireAreaField;
    }

    private JTextField getCoollingAreaField() {
        if (coollingAreaField == null) {
            coollingAreaField = new JTextField(4);
            coollingAreaField.setEditable(false);
        }
        return coollingAreaField;
    }

    private JTextField getOverpassCoolAreaField() {
        if (overpassCoolAreaField == null) {
            overpassCoolAreaField = new JTextField(4);
            overpassCoolAreaField.setEditable(false);
        }
        return overpassCoolAreaField;
    }

    private JTextField getCisternCoolAreaField() {
        if (cisternCoolAreaField == null) {
            cisternCoolAreaField = new JTextField(4);
            cisternCoolAreaField.setEditable(false);
        }
        return cisternCoolAreaField;
    }

    private JTextField getOverpassProtAreaField() {
        if (overpassProtAreaField == null) {
            overpassProtAreaField = new JTextField(4);
            overpassProtAreaField.setEditable(false);
        }
        return overpassProtAreaField;
    }

    private JTextField getCisternProtAreaField() {
        if (cisternProtAreaField == null) {
            cisternProtAreaField = new JTextField(4);
            cisternProtAreaField.setEditable(false);
        }
        return cisternProtAreaField;
    }

    private JTextField getProtectionAreaField() {
        if (protectionAreaField == null) {
            protectionAreaField = new JTextField(4);
            protectionAreaField.setEditable(false);
        }
        return protectionAreaField;
    }

    private JTextField getQfightingField() {
        if (qfightingField == null) {
            qfightingField = new JTextField(4);
            qfightingField.setEditable(false);
        }
        return qfightingField;
    }

    private JTextField getQcoollingField() {
        if (qcoollingField == null) {
            qcoollingField = new JTextField(4);
            qcoollingField.setEditable(false);
        }
        return qcoollingField;
    }

    private JTextField getQprotectionField() {
        if (qprotectionField == null) {
            qprotectionField = new JTextField(4);
            qprotectionField.setEditable(false);
        }
        return qprotectionField;
    }

    private JTextField getFoamNormField() {
        if (foamNormField == null) {
            foamNormField = new JTextField(4);
            foamNormField.setEditable(false);
        }
        return foamNormField;
    }

    private JTextField getNormFoamCoollingField() {
        if (normFoamCoollingField == null) {
            normFoamCoollingField = new JTextField(4);
            normFoamCoollingField.setEditable(false);
        }
        return normFoamCoollingField;
    }

    private JTextField getNormWaterCoollingField() {
        if (normWaterCoollingField == null) {
            normWaterCoollingField = new JTextField(4);
            normWaterCoollingField.setEditable(false);
        }
        return normWaterCoollingField;
    }

    private JTextField getDeviceFoamCountField() {
        if (deviceFoamCountField == null) {
            deviceFoamCountField = new JTextField(4);
            deviceFoamCountField.setEditable(false);
        }
        return deviceFoamCountField;
    }

    private JTextField getDeviceWaterCountField() {
        if (deviceWaterCountField == null) {
            deviceWaterCountField = new JTextField(4);
            deviceWaterCountField.setEditable(false);
        }
        return deviceWaterCountField;
    }

    private JTextField getFoamAmountField() {
        if (foamAmountField == null) {
            foamAmountField = new JTextField(4);
            foamAmountField.setEditable(false);
        }
        return foamAmountField;
    }

    private JTextField getDivisionFoamCountField() {
        if (divisionFoamCountField == null) {
            divisionFoamCountField = new JTextField(4);
            divisionFoamCountField.setEditable(false);
        }
        return divisionFoamCountField;
    }

    private JTextField getDivisionWaterCountField() {
        if (divisionWaterCountField == null) {
            divisionWaterCountField = new JTextField(4);
            divisionWaterCountField.setEditable(false);
        }
        return divisionWaterCountField;
    }

    /**
     * Shared by every input path. It runs the model's calculation, refreshes only the derived
     * fields, and calls setDirty. The input fields are left untouched, so the text the user just
     * typed is not rewritten.
     */
    private void recalc() {
        getCalc().calc();
        updateCalcFields();
        setDirty();
    }
    
    /**
     * Copies all twelve editable inputs from the model into their fields with String.valueOf, then
     * refreshes the derived fields. For example, a length of 12.5 shows as "12.5", and a cistern
     * count of 3 shows as "3".
     */
    protected void updateFields() {
        getLengthField().setText(String.valueOf(getCalc().getLength()));
        getWidthField().setText(String.valueOf(getCalc().getWidth()));
        getOverpassWidthField().setText(String.valueOf(getCalc().getOverpassWidth()));
        getOverpassPWidthField().setText(String.valueOf(getCalc().getOverpassPWidth()));
        getCisternDiamField().setText(String.valueOf(getCalc().getCisternDiam()));
        getCisternLengthField().setText(String.valueOf(getCalc().getCisternLength()));
        getCisternCountField().setText(String.valueOf(getCalc().getCisternCount()));
        getCisternPCountField().setText(String.valueOf(getCalc().getCisternPCount()));
        getDevicePowerField().setText(String.valueOf(getCalc().getDevicePower()));
        getFoamConcField().setText(String.valueOf(getCalc().getFoamConc()));
        getWaterDeviceInDivField().setText(String.valueOf(getCalc().getWaterDeviceInDiv()));
        getFoamDeviceInDivField().setText(String.valueOf(getCalc().getFoamDeviceInDiv()));
        updateCalcFields();
    }
    
    /**
     * Writes every derived model value into its read-only field. Field and getter names do not
     * always match: foamNormField shows getNormFoamFighting, and the two protection area fields
     * show getOverpassAreaP and getCisternAreaP.
     */
    protected void updateCalcFields() {
        getOverpassCoolAreaField().setText(String.valueOf(getCalc().getOverpassArea()));
        getCisternCoolAreaField().setText(String.valueOf(getCalc().getCisternArea()));
        getCoollingAreaField().setText(String.valueOf(getCalc().getCoollingArea()));
        getFireAreaField().setText(String.valueOf(getCalc().getFireArea()));
        getOverpassProtAreaField().setText(String.valueOf(getCalc().getOverpassAreaP()));
        getCisternProtAreaField().setText(String.valueOf(getCalc().getCisternAreaP()));
        getProtectionAreaField().setText(String.valueOf(getCalc().getProtectionArea()));
        getNormFoamCoollingField().setText(String.valueOf(getCalc().getNormFoamCoolling()));
        getNormWaterCoollingField().setText(String.valueOf(getCalc().getNormWaterCoolling()));
        getFoamNormField().setText(String.valueOf(getCalc().getNormFoamFighting()));
        getQcoollingField().setText(String.valueOf(getCalc().getQcoolling()));
        getQfightingField().setText(String.valueOf(getCalc().getQfighting()));
        getQprotectionField().setText(String.valueOf(getCalc().getQprotection()));
        getFoamAmountField().setText(String.valueOf(getCalc().getFoamAmount()));
        getDeviceFoamCountField().setText(String.valueOf(getCalc().getDeviceFoamCount()));
        getDeviceWaterCountField().setText(String.valueOf(getCalc().getDeviceWaterCount()));
        getDivisionFoamCountField().setText(String.valueOf(getCalc().getDivisionFoamCount()));
        getDivisionWaterCountField().setText(String.valueOf(getCalc().getDivisionWaterCount()));
    }

    /**
     * Sends a combo selection to the matching model setter. The enum is cast back from Object, and
     * recalc runs only when the selection differs from what the model already holds.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if ("foamer".equals(e.getActionCommand())) {
            // JComboBox also fires an action when the already-selected item is chosen again.
            // Comparing against the model's current enum by identity stops such re-selections from
            // recalculating or calling setDirty.
            if (getFoamerBox().getSelectedItem() != getCalc().getFoamer()) {
                getCalc().setFoamer((FoamerNorm2) getFoamerBox().getSelectedItem());
                recalc();
            }
        } else if ("petroleum".equals(e.getActionCommand())) {
            if (getPetroleumBox().getSelectedItem() != getCalc().getPetroleum()) {
                getCalc().setPetroleum((Petroleum) getPetroleumBox().getSelectedItem());
                recalc();
            }
        } else if ("protectionDevice".equals(e.getActionCommand())) {
            if (getProtectionDeviceBox().getSelectedItem() != getCalc().getProtectionDevice()) {
                getCalc().setProtectionDevice((ProtectionDevice) getProtectionDeviceBox().getSelectedItem());
                recalc();
            }
        }
    }

    /**
     * Takes a text component, finds the matching input field by identity, parses its text, and
     * writes it to the model only if the value differs. Sources that match none of the twelve
     * input fields are ignored.
     */
    protected void changeField(JTextComponent source) {
        String s = source.getText();
        if (source == foamConcField) {
            double old = getCalc().getFoamConc();
            // newValue starts at 0, and any exception from Utilities.parseDouble is swallowed.
            // Text that does not parse is therefore treated as 0: if the model holds 4.0 and the
            // field reads "x", setFoamConc(0) runs followed by recalc.
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            // Exact comparison skips re-entering the same number. Typing "4.0" when the model
            // holds 4.0 causes no recalculation and no setDirty call.
            if (old != newValue) {
                getCalc().setFoamConc(newValue);
                recalc();
            }
        } else if (source == devicePowerField) {
            // The same parse, compare and store pattern repeats for each decimal field. Only the
            // getter and setter pair changes from branch to branch.
            double old = getCalc().getDevicePower();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setDevicePower(newValue);
                recalc();
            }
        } else if (source == lengthField) {
            double old = getCalc().getLength();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setLength(newValue);
                recalc();
            }
        } else if (source == widthField) {
            double old = getCalc().getWidth();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setWidth(newValue);
                recalc();
            }
        } else if (source == overpassWidthField) {
            double old = getCalc().getOverpassWidth();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setOverpassWidth(newValue);
                recalc();
            }
        } else if (source == overpassPWidthField) {
            double old = getCalc().getOverpassPWidth();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setOverpassPWidth(newValue);
                recalc();
            }
        } else if (source == cisternDiamField) {
            double old = getCalc().getCisternDiam();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setCisternDiam(newValue);
                recalc();
            }
        } else if (source == cisternLengthField) {
            double old = getCalc().getCisternLength();
            double newValue = 0;
            try {
                newValue = Utilities.parseDouble(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setCisternLength(newValue);
                recalc();
            }
        } else if (source == cisternCountField) {
            // The integer branches follow the same pattern with Utilities.parseInt. Unparseable or
            // decimal text such as "2.5" falls back to 0 here, if parseInt throws on it.
            int old = getCalc().getCisternCount();
            int newValue = 0;
            try {
                newValue = Utilities.parseInt(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setCisternCount(newValue);
                recalc();
            }
        } else if (source == cisternPCountField) {
            int old = getCalc().getCisternPCount();
            int newValue = 0;
            try {
                newValue = Utilities.parseInt(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setCisternPCount(newValue);
                recalc();
            }
        } else if (source == foamDeviceInDivField) {
            int old = getCalc().getFoamDeviceInDiv();
            int newValue = 0;
            try {
                newValue = Utilities.parseInt(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setFoamDeviceInDiv(newValue);
                recalc();
            }
        } else if (source == waterDeviceInDivField) {
            int old = getCalc().getWaterDeviceInDiv();
            int newValue = 0;
            try {
                newValue = Utilities.parseInt(s);
            } catch (Exception e) {
            }
            if (old != newValue) {
                getCalc().setWaterDeviceInDiv(newValue);
                recalc();
            }
        }
    }

    /**
     * Opens the overpass report built from the template resource, with the model and optional user
     * name passed as variables. The wait cursor stays on while the report is prepared.
     */
    @Override
    public void printReport() throws LoadReportException {
        // The finally block restores the default cursor even if report loading throws
        // LoadReportException. Without it, the wait cursor would stay on the panel after a
        // failure.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The template is looked up on the classpath relative to the root, because the path
            // starts with "/".
            URL url = getClass().getResource("/weldalin/firesafety/template/fire_overpass.jdbr");
            OverpassCalc calc = getCalc();
            // The data-set collection is passed empty. Values reach the template only through the
            // vars map.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            HashMap<Object, Object> vars = new HashMap<Object, Object>();
            // "userName" is added only when the inherited getNatureUser returns a user. Otherwise
            // the map holds just "calc".
            if (getNatureUser() != null) {
                vars.put("userName", getNatureUser().getName());
            }
            vars.put("calc", calc);

            // The viewer style depends on the top-level window. Under a Frame the report opens
            // non-modally. Under anything else it opens as a modal report owned by that window,
            // and this includes a dialog or a null ancestor, since null instanceof Frame is false.
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Frame) {
                JDBReport.showReport(this.taskShell, url, dataSetList, vars, true);
            } else {
                JDBReport.showModalReport(this.taskShell, w, url, dataSetList, vars, true);
            }
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
        
        
    }

}
