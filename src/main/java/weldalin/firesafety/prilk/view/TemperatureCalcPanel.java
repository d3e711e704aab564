/*
 * Swing panel that edits the inputs of a Gost047kCalc and shows its results as read-only fields
 * and two JFreeChart line charts. The inputs are room area, height, volume, initial
 * air/wall/ceiling temperatures, a table of burning materials, and the openings edited in a
 * dialog. Every input path (changeField, the material actions in actionPerformed, showSlots,
 * changeDirty) ends in recalc or an equivalent: calc.calc(), then updateCalcFields to redraw the
 * fields and charts, then setDirty. The tmax field is shared state: createDataset sets it and
 * createQDataset reads it, so the temperature dataset must always be built before the heat-flux
 * dataset. printReport builds formula text and chart images for a report template.
 */
package weldalin.firesafety.prilk.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FireMaterial;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.Material;
import weldalin.firesafety.prilk.Gost047kCalc;
import weldalin.firesafety.prilk.Gost047kController;
import weldalin.firesafety.view.MaterialModel;
import weldalin.firesafety.view.MaterialsPane;
import weldalin.firesafety.view.SlotsDlg;
import weldalin.jdbreport.JDBReport;

import and.finder.views.FindPanel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.TextField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Панель расчета температурного режима пожара в помещении
 */
public class TemperatureCalcPanel extends CalcPanel implements
        ActionListener, DirtyListener {
    private static final long serialVersionUID = 1L;

    private JPanel dataPanel;

    private NumericField areaField;

    private NumericField amountField;

    private JTextField slotAreaField;

    private JTextField slotHeightField;

    private JPanel materialPanel;

    private JSortedTable materialTable;

    private Action addAction;

    private Action delAction;

    private Action findAction;

    private FindPanel findPanel;

    /**
     * Used only to reach the material controller when the material selection dialog is opened.
     */
    private Gost047kController controller;

    private JPanel resultPanel;

    /**
     * Temperature chart, created once in createTChartPanel. updateChart swaps its dataset, and
     * printReport renders it to an image.
     */
    private JFreeChart chart;

    private NumericField temp0Field;

    private NumericField tempW0Field;

    private NumericField tempWS0Field;

    /**
     * Heat-flux density chart, created once in createQChartPanel. Like chart, it must exist before
     * updateCalcFields runs.
     */
    private JFreeChart qChart;

    /**
     * Whole-number x of the last point of the volume-average temperature series, set in
     * createDataset. It is then passed as the length argument to calcQws and calcQw in
     * createQDataset. If the series is empty it keeps its previous value, starting at 0.
     */
    private int tmax;

    /**
     * This and the other result fields below are created eagerly in createResultDataPanel, not
     * lazily. They stay null until getResultPanel has run, so updateCalcFields cannot be called
     * earlier.
     */
    private JTextField qpkField;

    private JTextField qkField;

    private JTextField tempMaxField;

    /**
     * Shows the fire-kind message as HTML. printReport copies its text, markup included, into the
     * report variable "kind".
     */
    private JLabel kindField;

    private JTextField timeMaxField;

    private JTextField tempWMaxField;

    private JTextField timeWMaxField;

    private JTextField tempWSMaxField;

    private JTextField timeWSMaxField;

    private JTextField qWSMaxField;

    private JTextField qWMaxField;

    private JTextField timeQWSMaxField;

    private JTextField timeQWMaxField;

    private JTextField qyxField;

    /**
     * Shared with the material selection pane and with the report viewer.
     */
    private TaskShell taskShell;

    private NumericField heightField;

    /**
     * Title and axis-label font shared by both charts; tickFont below is used for tick labels and
     * legend items.
     */
    private Font chartFont = new Font("Times New Roman", Font.BOLD, 14);

    private Font tickFont = new Font("Times New Roman", Font.PLAIN, 12);

    private JLabel matToolTipLabel;

    /**
     * Создание панели
     * 
     * @param calc
     *            расчет
     * @param editable
     *            признак редактирования
     */
    public TemperatureCalcPanel(Gost047kCalc calc, INatureUser nu,
            boolean editable, Gost047kController controller, TaskShell taskShell) {
        // The calculation, nature user, controller and task shell are all stored before
        // initialize. initialize builds the UI and immediately runs the calculation.
        super(calc, editable);
        this.controller = controller;
        setNatureUser(nu);
        this.taskShell = taskShell;
        initialize();
    }

    /**
     * Order matters: getResultPanel creates the result fields and both charts before calc() and
     * updateFields run, because updateCalcFields writes to those fields and replaces the charts'
     * datasets.
     */
    private void initialize() {
        setSize(800, 600);
        setLayout(new BorderLayout());
        add(getDataPanel(), BorderLayout.NORTH);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(4);
        splitPane.setTopComponent(getMaterialPanel());
        splitPane.setBottomComponent(getResultPanel());
        // The top part (materials table) gets 200 pixels initially; the result tabs take the rest.
        splitPane.setDividerLocation(200);
        add(splitPane, BorderLayout.CENTER);
        getCalc().calc();
        updateFields();
    }

    /**
     * Lazily builds the materials block: a table in a scroll pane, a toolbar with add/delete/find,
     * and a status line below. It is reused later by showFindPanel to host the search panel.
     */
    private JPanel getMaterialPanel() {
        if (materialPanel == null) {
            materialPanel = new JPanel(new BorderLayout());
            materialPanel.setBorder(BorderFactory
                    .createTitledBorder("Твердые горючие и трудногорючие материалы"));
            materialPanel.add(new JScrollPane(getMaterialTable()),
                    BorderLayout.CENTER);
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.add(getAddAction());
            toolBar.add(getDelAction());
            toolBar.add(getFindAction());
            materialPanel.add(toolBar, BorderLayout.NORTH);
            materialPanel.add(createMatStatusPanel(), BorderLayout.SOUTH);
            // Safe to call here because getMaterialTable above has already created materialTable,
            // which updateMaterialActions reads.
            updateMaterialActions();
        }
        return materialPanel;
    }

    /**
     * Status strip under the table. Its single label shows the tooltip of the currently selected
     * table column.
     */
    protected JPanel createMatStatusPanel() {
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        centerPanel.add(getMatToolTipLabel());
        return centerPanel;
    }

    /**
     * Starts with a single space rather than an empty string, so the label keeps its text height
     * while no column is selected.
     */
    protected JLabel getMatToolTipLabel() {
        if (matToolTipLabel == null) {
            matToolTipLabel = new JLabel(" ");
        }
        return matToolTipLabel;
    }
    
    /**
     * Result area: a tab pane with the temperature chart and the heat-flux chart in the center,
     * and the numeric results on the east side.
     */
    private JPanel getResultPanel() {
        if (resultPanel == null) {
            resultPanel = new JPanel(new BorderLayout());
            JTabbedPane tabPane = new JTabbedPane();
            // The temperature tab is created first on purpose. createTChartPanel fills tmax, which
            // createQChartPanel on the next tab needs.
            tabPane.addTab("Температура", null, createTChartPanel(),
                    "Изменение температуры");
            tabPane.addTab("Плотность", null, createQChartPanel(),
                    "Изменение плотности теплового потока");
            resultPanel.add(tabPane, BorderLayout.CENTER);
            JScrollPane scrollPane = new JScrollPane(createResultDataPanel());
            // With the horizontal scroll bar removed, only vertical scrolling is offered for the
            // long list of result rows.
            scrollPane.setHorizontalScrollBar(null);
            resultPanel.add(scrollPane, BorderLayout.EAST);
        }
        return resultPanel;
    }

    /**
     * Two-column grid: labels at gridx 0, read-only result fields at gridx 1, one row per result.
     * gridy is advanced by hand for each row.
     */
    private JPanel createResultDataPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 20));
        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        panel
                .add(
                        new JLabel(
                                "<html>Удельное критическое количество пожарной<br>нагрузки для кубического помещения "
                                        + "q<sub>кр.к</sub> кг/м<sup><small>2</small></sup></html>"),
                        constr);
        constr.gridx = 1;
        qpkField = createCalcField();
        panel.add(qpkField, constr);
        constr.gridy = 1;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Удельное значение пожарной<br>нагрузки q<sub>к</sub> кг/м<sup><small>2</small></sup></html>"),
                        constr);
        constr.gridx = 1;
        qkField = createCalcField();
        panel.add(qkField, constr);

        constr.gridy = 2;
        constr.gridx = 0;
        // The fire-kind label spans both columns because it is a sentence with no value next to
        // it.
        constr.gridwidth = 2;
        kindField = new JLabel();
        panel.add(kindField, constr);

        constr.gridy = 3;
        constr.gridx = 0;
        // Resets the span. Without it, every later label would also span two columns and push its
        // field out of place.
        constr.gridwidth = 1;
        panel
                .add(
                        new JLabel(
                                "<html>Максимальная среднеобъемная температура, °C</html>"),
                        constr);
        constr.gridx = 1;
        tempMaxField = createCalcField();
        panel.add(tempMaxField, constr);

        constr.gridy = 4;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Время достижения максимальной<br>среднеобъемной температуры, мин.</html>"),
                        constr);
        constr.gridx = 1;
        timeMaxField = createCalcField();
        panel.add(timeMaxField, constr);

        constr.gridy = 5;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Максимальная усредненная температура<br> поверхности перекрытия, °C</html>"),
                        constr);
        constr.gridx = 1;
        tempWMaxField = createCalcField();
        panel.add(tempWMaxField, constr);

        constr.gridy = 6;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Время достижения максимального значения<br>усредненной температуры поверхности перекрытия, мин</html>"),
                        constr);
        constr.gridx = 1;
        timeWMaxField = createCalcField();
        panel.add(timeWMaxField, constr);

        constr.gridy = 7;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Максимальная усредненная температура<br> поверхности стен, °C</html>"),
                        constr);
        constr.gridx = 1;
        tempWSMaxField = createCalcField();
        panel.add(tempWSMaxField, constr);

        constr.gridy = 8;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Время достижения максимального значения<br>усредненной температуры поверхности стен, мин</html>"),
                        constr);
        constr.gridx = 1;
        timeWSMaxField = createCalcField();
        panel.add(timeWSMaxField, constr);

        constr.gridy = 9;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Максимальная усредненная плотность эффективного<br>теплового потока в конструкции стен, кВт/м<sup><small>2</small></sup></html>"),
                        constr);
        constr.gridx = 1;
        qWSMaxField = createCalcField();
        panel.add(qWSMaxField, constr);

        constr.gridy = 10;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Время достижения максимальной усредненной<br>плотности теплового потока в конструкции стен, мин</html>"),
                        constr);
        constr.gridx = 1;
        timeQWSMaxField = createCalcField();
        panel.add(timeQWSMaxField, constr);

        constr.gridy = 11;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Максимальная усредненная плотность эффективного<br>теплового потока в конструкции перекрытий, кВт/м<sup><small>2</small></sup></html>"),
                        constr);
        constr.gridx = 1;
        qWMaxField = createCalcField();
        panel.add(qWMaxField, constr);

        constr.gridy = 12;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Время достижения максимальной усредненной<br>плотности теплового потока в конструкции перекрытий, мин</html>"),
                        constr);
        constr.gridx = 1;
        timeQWMaxField = createCalcField();
        panel.add(timeQWMaxField, constr);

        constr.gridy = 13;
        constr.gridx = 0;
        panel
                .add(
                        new JLabel(
                                "<html>Максимальная плотность теплового потока с<br>продуктами горения, уходящими через проемы, кВт/м<sup><small>2</small></sup></html>"),
                        constr);
        constr.gridx = 1;
        qyxField = createCalcField();
        panel.add(qyxField, constr);

        return panel;
    }

    /**
     * Lazily creates the add action. actionPerformed handles the same "add_item" string; the
     * action is enabled only while the panel is editable.
     */
    private Action getAddAction() {
        if (addAction == null) {
            addAction = new EcosafeBaseAction("add_item", this);
            addAction.putValue(Action.SHORT_DESCRIPTION,
                    "Добавить материалы (Insert)");
        }
        return addAction;
    }

    /**
     * Delete action; actionPerformed handles "del_item". updateMaterialActions enables it only
     * when the panel is editable and a row is selected.
     */
    private Action getDelAction() {
        if (delAction == null) {
            delAction = new EcosafeBaseAction("del_item", this);
            delAction.putValue(Action.SHORT_DESCRIPTION,
                    "Удалить материал (Ctrl+Del)");
        }
        return delAction;
    }

    /**
     * Find action; actionPerformed handles "find" by showing the search panel.
     */
    private Action getFindAction() {
        if (findAction == null) {
            findAction = new EcosafeBaseAction("find", this);
        }
        return findAction;
    }

    /**
     * Recomputes action states after each row selection change and once when the material panel is
     * built. Find is offered only with two or more rows, so a table with 0 or 1 material has it
     * disabled.
     */
    private void updateMaterialActions() {
        Material m = getSelectedMaterial();
        getAddAction().setEnabled(isEditable());
        getDelAction().setEnabled(isEditable() && m != null);
        getFindAction().setEnabled(materialTable.getRowCount() > 1);
    }

    /**
     * Uses the selected row index directly as an index into calc's materials list. Returns null
     * when nothing is selected (row -1) or when the index is at or past the row count.
     */
    private Material getSelectedMaterial() {
        int row = materialTable.getSelectedRow();
        if (row >= 0 && row < materialTable.getRowCount()) {
            return getCalc().getMaterials().get(row);
        }
        return null;
    }

    /**
     * The table model wraps calc's own materials list, so adds and removes done on that list in
     * actionPerformed show up after revalidate/repaint. The panel is passed to the model as its
     * third argument.
     */
    private JTable getMaterialTable() {
        if (materialTable == null) {
            materialTable = new JSortedTable(new MaterialModel(getCalc()
                    .getMaterials(), isEditable(), this));
            materialTable.setColumnSelectionAllowed(true);
            materialTable.setColumnToolTips(MaterialModel.COLUMN_TOOLS);
            // Five preferred widths: a wide first column, then four narrower ones.
            int[] w = {300, 120, 120, 120, 120};
            materialTable.setPreferredColumnWidths(w);
            materialTable.addAction(getAddAction());
            materialTable.addAction(getDelAction());
            materialTable.addAction(getFindAction());
            // Row selection changes re-evaluate which material actions are enabled.
            materialTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            updateMaterialActions();
                        }

                    });
            // Column selection changes copy the selected column's tooltip into the status label
            // below the table. With no column selected, or a column without a tooltip, the label
            // falls back to a single space.
            materialTable.getColumnModel().getSelectionModel()
                    .addListSelectionListener(
                    new ListSelectionListener() {
                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            int column = materialTable.getSelectedColumn();
                            String s = " ";
                            if (column >= 0) {
                                s = ((JTableExt)materialTable).getColumnToolTip(column);
                            }
                            getMatToolTipLabel().setText((s != null) ? s : " ");
                        }

                    });
        }
        return materialTable;
    }

    /**
     * Top strip: the room panel in column 0, and the initial temperature panel in column 1. The
     * weights give the temperature panel any extra space.
     */
    private JPanel getDataPanel() {
        if (dataPanel == null) {
            dataPanel = new JPanel(new GridBagLayout());
            GridBagConstraints constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.VERTICAL;
            dataPanel.add(createAreaPanel(), constr);
            constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.NORTHWEST;
            constr.fill = GridBagConstraints.VERTICAL;
            constr.gridx = 1;
            constr.weightx = 0.1;
            constr.weighty = 0.1;
            dataPanel.add(createTempPanel(), constr);
        }
        return dataPanel;
    }

    /**
     * Fixed column widths of 200 for labels and 80 for fields. The rows are air (temp0Field),
     * walls (tempWS0Field) and ceilings (tempW0Field), in that order.
     */
    private JPanel createTempPanel() {
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{200, 80};
        JPanel tempPanel = new JPanel(layout);
        tempPanel.setBorder(BorderFactory
                .createTitledBorder("Начальная температура, °C"));
        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        tempPanel.add(new JLabel("Окружающего воздуха"), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        tempPanel.add(getTemp0Field(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 1;
        tempPanel.add(new JLabel("Стен помещений"), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 1;
        constr.gridx = 1;
        tempPanel.add(getTempWS0Field(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 2;
        tempPanel.add(new JLabel("Перекрытий помещений"), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 2;
        constr.gridx = 1;
        // Weights on the last cell only push leftover space to the bottom-right, so the three rows
        // stay packed at the top-left.
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        tempPanel.add(getTempW0Field(), constr);
        return tempPanel;
    }

    /**
     * Room inputs in a six-column grid of 80-pixel columns. Row 0 holds area, height and volume.
     * Row 1 holds the total opening area with a button to edit openings. Row 2 holds the reduced
     * opening height.
     */
    private JPanel createAreaPanel() {
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[] {80, 80, 80, 80, 80, 80};
        JPanel areaPanel = new JPanel(layout);
        areaPanel.setBorder(BorderFactory.createTitledBorder("Помещение"));
        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        areaPanel
                .add(
                        new JLabel(
                                "<html>Площадь, м<sup><small>2</small></sup></html>"),
                        constr);
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        areaPanel.add(getAreaField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 2;
        areaPanel.add(new JLabel("<html>Высота, м</html>"), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 3;
        areaPanel.add(getHeightField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 4;
        areaPanel
                .add(
                        new JLabel(
                                "<html>Объем, м<sup><small>3</small></sup></html>"),
                        constr);
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 5;
        areaPanel.add(getAmountField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 1;
        constr.gridwidth = 3;
        areaPanel
                .add(
                        new JLabel(
                                "<html>Суммарная площадь проемов, м<sup><small>2</small></sup></html>"),
                        constr);
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 1;
        constr.gridx = 3;
        // Read-only: the opening area is derived from the openings edited in the slots dialog, not
        // typed in.
        areaPanel.add(getSlotAreaField(), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 0, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 1;
        constr.gridx = 4;

        // The button sends "select_slots" to this panel's actionPerformed, which opens the
        // openings dialog via showSlots.
        JButton button = new JButton(FireResources.getInstance().getIcon(
                "slot.png"));
        button.setToolTipText("Проемы помещения");
        button.setBorderPainted(false);
        button.setMaximumSize(new Dimension(20, 20));
        button.setActionCommand("select_slots");
        button.addActionListener(this);
        JToolBar toolBar = new JToolBar();
        toolBar.setBorderPainted(false);
        toolBar.setFloatable(false);
        toolBar.add(button);
        areaPanel.add(toolBar, constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.WEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 2;
        constr.gridwidth = 3;
        areaPanel.add(new JLabel("Приведенная высота проемов, м"), constr);

        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 2, 2, 2);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy = 2;
        constr.gridx = 3;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        areaPanel.add(getSlotHeightField(), constr);
        return areaPanel;
    }

    /**
     * Output fields are plain TextFields made non-editable; updateCalcFields is the only code that
     * writes them.
     */
    private JTextField createCalcField() {
        JTextField field = new TextField();
        field.setEditable(false);
        return field;
    }

    /**
     * Applies one edited input field to the calculation. Text that fails Double.parseDouble is
     * taken as 0. recalc (and so setDirty) runs only when the parsed value differs exactly from
     * the stored one, so committing an unchanged value does nothing.
     */
    protected void changeField(JTextComponent source) {
        String s = source.getText();
        Gost047kCalc calc = getCalc();
        if (source == areaField) {
            double old = calc.getArea();
            double newValue = 0D;
            try {
                newValue = Double.parseDouble(s);
            } catch (Exception e) {
                newValue = 0D;
            }
            if (old != newValue) {
                calc.setArea(newValue);
                recalc();
            }
        } else if (source == heightField) {
            double old = calc.getHeight();
            double newValue = 0D;
            try {
                newValue = Double.parseDouble(s);
            } catch (Exception e) {
                newValue = 0D;
            }
            if (old != newValue) {
                calc.setHeight(newValue);
                // Only a height edit recomputes volume from area × height; an area edit leaves the
                // stored volume unchanged. Example: area 50 and new height 3.5 give a volume of
                // 175, which is also written back into the volume field.
                calc.setAmount(Utilities.round(calc.getArea()*calc.getHeight()));
                getAmountField().setValue(calc.getAmount());
                recalc();
            }
        } else if (source == amountField) {
            double old = calc.getAmount();
            double newValue = 0D;
            try {
                newValue = Double.parseDouble(s);
            } catch (Exception e) {
                newValue = 0D;
            }
            if (old != newValue) {
                calc.setAmount(newValue);
                recalc();
            }
        } else if (source == temp0Field) {
            double old = calc.getTemp0();
            double newValue = 0D;
            try {
                newValue = Double.parseDouble(s);
            } catch (Exception e) {
                newValue = 0D;
            }
            if (old != newValue) {
                calc.setTemp0(newValue);
                recalc();
            }
        } else if (source == tempW0Field) {
            double old = calc.getTempW0();
            double newValue = 0D;
            try {
                newValue = Double.parseDouble(s);
            } catch (Exception e) {
                newValue = 0D;
            }
            if (old != newValue) {
                calc.setTempW0(newValue);
                recalc();
            }
        } else if (source == tempWS0Field) {
            double old = calc.getTempWS0();
            double newValue = 0D;
            try {
                newValue = Double.parseDouble(s);
            } catch (Exception e) {
                newValue = 0D;
            }
            if (old != newValue) {
                calc.setTempWS0(newValue);
                recalc();
            }
        }
    }

    /**
     * The single recalculation path for edits: compute first, then refresh every result field and
     * both charts, then mark the panel dirty.
     */
    private void recalc() {
        getCalc().calc();
        updateCalcFields();
        setDirty();
    }

    private NumericField getAreaField() {
        if (areaField == null) {
            areaField = createNumericField(7, 0);
        }
        return areaField;
    }

    private NumericField getHeightField() {
        if (heightField == null) {
            heightField = createNumericField(3, 1);
        }
        return heightField;
    }

    private NumericField getAmountField() {
        if (amountField == null) {
            amountField = createNumericField(9, 0);
        }
        return amountField;
    }

    /**
     * Read-only display of the computed total opening area.
     */
    private JTextField getSlotAreaField() {
        if (slotAreaField == null) {
            slotAreaField = new TextField();
            slotAreaField.setEditable(false);
        }
        return slotAreaField;
    }

    /**
     * Read-only display of the computed reduced opening height.
     */
    private JTextField getSlotHeightField() {
        if (slotHeightField == null) {
            slotHeightField = new TextField();
            slotHeightField.setEditable(false);
        }
        return slotHeightField;
    }

    private NumericField getTemp0Field() {
        if (temp0Field == null) {
            temp0Field = createNumericField(2, 0);
        }
        return temp0Field;
    }

    private NumericField getTempW0Field() {
        if (tempW0Field == null) {
            tempW0Field = createNumericField(2, 0);
        }
        return tempW0Field;
    }

    private NumericField getTempWS0Field() {
        if (tempWS0Field == null) {
            tempWS0Field = createNumericField(2, 0);
        }
        return tempWS0Field;
    }

    /**
     * The cast holds because the constructor hands a Gost047kCalc to the superclass.
     */
    @Override
    public Gost047kCalc getCalc() {
        return (Gost047kCalc)super.getCalc();
    }

    /**
     * Loads every input field from the calculation, then refreshes results. It runs once in
     * initialize, after the fields exist.
     */
    protected void updateFields() {
        getAreaField().setValue(getCalc().getArea());
        getHeightField().setValue(getCalc().getHeight());
        getAmountField().setValue(getCalc().getAmount());
        getTemp0Field().setValue(getCalc().getTemp0());
        getTempW0Field().setValue(getCalc().getTempW0());
        getTempWS0Field().setValue(getCalc().getTempWS0());
        updateCalcFields();
    }

    /**
     * Refreshes everything derived from the last calc() run. Opening area is shown to 1 decimal
     * and opening height to 2. Both charts are rebuilt before the text fields are filled.
     */
    protected void updateCalcFields() {
        Gost047kCalc calc = getCalc();
        getSlotAreaField().setText(
                "" + Utilities.round(getCalc().getSlotArea(), 1));
        getSlotHeightField().setText(
                "" + Utilities.round(getCalc().getSlotHeight(), 2));
        updateChart();
        qkField.setText("" + Utilities.round(getCalc().getQk(), 2));
        qpkField.setText("" + Utilities.round(getCalc().getQkpk(), 2));
        // With a zero or negative specific load Qk, the fire-kind line is left empty. Otherwise
        // isPrn chooses between the load-controlled message (qk below the critical value) and the
        // ventilation-controlled one.
        if (calc.getQk() > 0D) {
            String s =
                calc.isPrn() ? "q<sub>к</sub> < q<sub>кр.к</sub> - пожар регулируемый нагрузкой"
                             : "q<sub>к</sub> ≥ q<sub>кр.к</sub> - пожар регулируемый вентиляцией";
            kindField.setText("<html>" + s + "</html>");
        } else {
            kindField.setText("");
        }
        tempMaxField.setText("" + Utilities.round(calc.getTempMax()));
        timeMaxField.setText("" + Utilities.round(calc.getTimeMax()));
        tempWMaxField.setText("" + Utilities.round(calc.getTempWMax()));
        timeWMaxField.setText("" + Utilities.round(calc.getTimeWMax()));
        tempWSMaxField.setText("" + Utilities.round(calc.getTempWSMax()));
        timeWSMaxField.setText("" + Utilities.round(calc.getTimeWSMax()));
        qWMaxField.setText("" + Utilities.round(calc.getQwmax(), 2));
        timeQWMaxField.setText("" + Utilities.round(calc.getTimeQwmax()));
        qWSMaxField.setText("" + Utilities.round(calc.getQwsmax(), 2));
        timeQWSMaxField.setText("" + Utilities.round(calc.getTimeQwsmax()));
        // The outflow heat flux through openings is shown only for a ventilation-controlled fire;
        // for a load-controlled fire the field is cleared.
        if (calc.isPrn()) {
            qyxField.setText("");
        } else {
            qyxField.setText("" + Utilities.round(calc.getQyxmax()));
        }
    }

    /**
     * The search panel is built once, over materialTable, with incremental search, and added to
     * the bottom of the material panel. revalidate makes the layout include it. Later calls only
     * show it again and give it focus.
     */
    protected void showFindPanel() {
        if (findPanel == null) {
            findPanel = new FindPanel(materialTable);
            findPanel.setIncremental(true);
            getMaterialPanel().add(findPanel, BorderLayout.SOUTH);
            getMaterialPanel().revalidate();
        }
        findPanel.setVisible(true);
        findPanel.requestFocus();
    }

    /**
     * Opens the material catalogue for selection. Returns the chosen list when showForSelect
     * reports confirmation, or null otherwise, which the add branch treats as "nothing to add".
     */
    @SuppressWarnings("unchecked")
    private List<FireMaterial> selectMaterials() {
        MaterialsPane pane = new MaterialsPane(controller.getMaterialController(), taskShell, false);
        if (pane.showForSelect(this, null)) {
            return pane.getSelectedList();
        }
        return null;
    }

    /**
     * Opens the openings dialog on calc's own slots list, then recalculates. Results are refreshed
     * and the panel marked dirty only if opening height, opening area or opening count changed.
     * Replacing one opening with another of the same size therefore leaves the dirty state
     * untouched.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void showSlots() {
        Gost047kCalc calc = getCalc();
        double oldH = calc.getSlotHeight();
        double oldA = calc.getSlotArea();
        // Count is held as a double only so the three-way comparison below is uniform.
        double oldCount = calc.getSlots().size();
        Window w = SwingUtilities.getWindowAncestor(this);
        SlotsDlg dlg = new SlotsDlg(w, calc.getSlots());
        dlg.setVisible(true);
        calc.calc();
        if (oldH != calc.getSlotHeight() || oldA != calc.getSlotArea() || oldCount != calc.getSlots().size()) {
            updateCalcFields();
            setDirty();
        }
    }
    
    /**
     * Dispatches by action command: "select_slots" from the openings button, plus "find",
     * "del_item" and "add_item" from the material actions.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Gost047kCalc calc = getCalc();
        if ("select_slots".equals(e.getActionCommand())) {
            showSlots();
        } else if ("find".equals(e.getActionCommand())) {
            showFindPanel();
        } else if ("del_item".equals(e.getActionCommand())) {
            // Deletion works on the list inside calc that the table model wraps, so the table only
            // needs revalidate and repaint to reflect it.
            Material m = getSelectedMaterial();
            if (m != null) {
                calc.getMaterials().remove(m);
                getMaterialTable().revalidate();
                getMaterialTable().repaint();
                // Removing the last row can leave the selection past the end. Moving it to the new
                // last row keeps a valid selection for the delete action.
                if (getMaterialTable().getSelectedRow() >= getMaterialTable()
                        .getRowCount()) {
                    getMaterialTable().changeSelection(
                            getMaterialTable().getRowCount() - 1, 0, false,
                            false);
                }
                recalc();
            }
        } else if ("add_item".equals(e.getActionCommand())) {
            // A null list means the selection dialog was not confirmed. Each chosen FireMaterial
            // is wrapped in a new Material and appended. There is no duplicate check, so choosing
            // the same material twice adds two rows.
            List<FireMaterial> mList = selectMaterials();
            if (mList != null) {
                for(FireMaterial fm : mList) {
                    calc.getMaterials().add(new Material(fm));
                }
                getMaterialTable().revalidate();
                getMaterialTable().repaint();
                // The selection moves to the last row, which is the last added material. The
                // results are then recalculated and the panel is marked dirty.
                getMaterialTable().changeSelection(
                        getMaterialTable().getRowCount() - 1, 0, false, false);
                recalc();
            }
        }
    }

    /**
     * Replaces the datasets on the existing plots instead of building new charts. The temperature
     * dataset must be built first because it sets tmax for the heat-flux dataset.
     */
    private void updateChart() {
        ((XYPlot) chart.getPlot()).setDataset(createDataset());
        ((XYPlot) qChart.getPlot()).setDataset(createQDataset());
    }

    /**
     * Builds the temperature chart, keeps it in the chart field for later updates and printing,
     * and wraps it in a ChartPanel with a preferred size of 500×270.
     */
    private JPanel createTChartPanel() {
        XYSeriesCollection dataset = createDataset();
        chart = createLineChart(dataset);
        ChartPanel chartPanel = new ChartPanel(chart, false);
        chartPanel.setPreferredSize(new java.awt.Dimension(500, 270));
        return chartPanel;
    }

    /**
     * XY line chart with a legend and tooltips but no URLs. Both axes use whole-number tick units,
     * and fonts come from the shared chartFont/tickFont. getLegend is non-null because the legend
     * flag is true.
     */
    private JFreeChart createLineChart(XYSeriesCollection dataset) {
        JFreeChart chart = ChartFactory.createXYLineChart(
                "Изменение температуры по времени", "Время, мин.",
                "Температура, °C", dataset, PlotOrientation.VERTICAL, true,
                true, false);
        chart.setBackgroundPaint(Color.white);
        XYPlot xyPlot = (XYPlot) chart.getPlot();
        xyPlot.setBackgroundPaint(Color.lightGray);
        xyPlot.setDomainGridlinePaint(Color.white);
        xyPlot.setDomainGridlinesVisible(true);
        xyPlot.setRangeGridlinePaint(Color.white);
        NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
        NumberAxis rangeAxis2 = (NumberAxis) xyPlot.getDomainAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        chart.getTitle().setFont(chartFont);
        rangeAxis.setLabelFont(chartFont);
        rangeAxis.setTickLabelFont(tickFont);
        rangeAxis2.setLabelFont(chartFont);
        rangeAxis2.setTickLabelFont(tickFont);
        chart.getLegend().setItemFont(tickFont);
        return chart;
    }

    /**
     * Three series. The volume-average series uses the x and y of each point returned by
     * calcTemperature. The wall and ceiling series take plain value arrays and are plotted against
     * x = 1, 2, 3, and so on.
     */
    private XYSeriesCollection createDataset() {
        Gost047kCalc calc = getCalc();
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries s1 = new XYSeries("Среднеобъемная температура");
        double t = 1;
        for(Point2D d : calc.calcTemperature()) {
            s1.add(d.getX(), d.getY());
            // Overwritten on every point, so it ends as the last point's x truncated to int; a
            // final x of 45.7 gives tmax 45.
            tmax = (int)d.getX();
        }
        dataset.addSeries(s1);

        XYSeries s2 = new XYSeries("Температура стен");
        t = 1;
        for (double d : calc.calcTemperatureWS()) {
            s2.add(t++, d);
        }
        dataset.addSeries(s2);

        XYSeries s3 = new XYSeries("Температура перекрытий");
        t = 1;
        for (double d : calc.calcTemperatureW()) {
            s3.add(t++, d);
        }
        dataset.addSeries(s3);

        return dataset;
    }

    /**
     * Same styling as the temperature chart, for the heat-flux density series of walls and
     * ceilings.
     */
    private JFreeChart createQLineChart(XYSeriesCollection dataset) {
        JFreeChart chart = ChartFactory.createXYLineChart(
                "Изменение плотности теплового потока в конструкции",
                "Время, мин.", "Плотность, кВт/м2", dataset,
                PlotOrientation.VERTICAL, true, true, false);
        chart.setBackgroundPaint(Color.white);
        XYPlot xyPlot = (XYPlot) chart.getPlot();
        xyPlot.setBackgroundPaint(Color.lightGray);
        xyPlot.setDomainGridlinePaint(Color.white);
        xyPlot.setDomainGridlinesVisible(true);
        xyPlot.setRangeGridlinePaint(Color.white);
        NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
        NumberAxis rangeAxis2 = (NumberAxis) xyPlot.getDomainAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setLabelFont(chartFont);
        rangeAxis.setTickLabelFont(tickFont);
        rangeAxis2.setLabelFont(chartFont);
        rangeAxis2.setTickLabelFont(tickFont);
        chart.getTitle().setFont(chartFont);
        chart.getLegend().setItemFont(tickFont);
        return chart;
    }

    /**
     * Called after createTChartPanel in getResultPanel, so tmax already holds the length of the
     * temperature series.
     */
    private JPanel createQChartPanel() {
        XYSeriesCollection dataset = createQDataset();
        qChart = createQLineChart(dataset);
        return new ChartPanel(qChart, false);
    }

    /**
     * Wall and ceiling heat-flux arrays are requested for tmax and plotted against x = 1, 2, 3,
     * and so on, like the wall and ceiling temperatures.
     */
    private XYSeriesCollection createQDataset() {
        Gost047kCalc calc = getCalc();
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries s1 = new XYSeries("Стен");
        double t = 1;
        for (double d : calc.calcQws(tmax)) {
            s1.add(t++, d);
        }
        dataset.addSeries(s1);

        XYSeries s2 = new XYSeries("Перекрытий");
        t = 1;
        for (double d : calc.calcQw(tmax)) {
            s2.add(t++, d);
        }
        dataset.addSeries(s2);

        return dataset;
    }

    /**
     * Fills the report template from the classpath with two datasets: "calc" (the calculation
     * object) and "material" (its materials list). It also supplies HTML formula strings and the
     * two charts rendered as images. The wait cursor is restored in finally even if loading the
     * report throws LoadReportException.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void printReport() throws LoadReportException {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Gost047kCalc calc = getCalc();
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = this.getClass().getResource(
                    "/weldalin/firesafety/template/firesafe047k.jdbr");
            dataSetList.add(new ObjectDataSet("calc", calc));
            dataSetList.add(new IterableDataSet("material", calc.getMaterials()));
            HashMap<Object, Object> vars = new HashMap<Object, Object>();
            vars.put("userName", getNatureUser().getName());
            String sloting;
            // A room volume above 1000 m³ uses the opening-factor formula written with floor area;
            // smaller rooms use the one written with volume raised to 0.667. The computed
            // getSloting value is shown in both cases.
            if (calc.getAmount() > 1000.) {
	            sloting = "<html>П = ∑Aihi<small><sup>0.5</sup></small> / S"+calc.getSlotArea()+" * "+calc.getSlotHeight()+"<sup><small>0.5</small></sup> / "+
	            		        calc.getArea()+" = "+calc.getSloting()+", м<small><sup>0.5</sup></small></html>";
            } else {
	            sloting = "<html>П = "+calc.getSlotArea()+" * "+calc.getSlotHeight()+"<sup><small>0.5</small></sup> / "+
	            		calc.getAmount()+"<sup><small>0.667</small></sup> = "+calc.getSloting()+", м<small><sup>0.5</sup></small></html>";
            }
            vars.put("sloting", sloting);
            // Copies the label text as displayed, HTML wrapper included, so it reflects the last
            // updateCalcFields call.
            vars.put("kind", kindField.getText());
            
            String tempMax = "";
            String timeMax;
            // Each result below gets a formula line with the actual values substituted. The isPrn
            // branch uses the load-controlled formulas in qk. The other branch uses the
            // ventilation-controlled ones in the fire duration getTimeFire and the value getQ.
            if (calc.isPrn()) {
            	tempMax = "T<sub>max</sub> = 224q<sub><small>к</small></sub><sup><small>0.528</small</sup> + T<sub>0</sub> = 224 * "+calc.getQk()+"<sup><small>0.528</small</sup>  + "+calc.getTemp0()+" = "+calc.getTempMax()+", °C";
            	timeMax = "t<sub>max</sub> = 32 - 8.1q<sub><small>к</small></sub><sup><small>3.2</small</sup> e<sup><small>-0.92q<sub>к</sub></small></sup> = 32 - 8.1 * "+calc.getQk()+"<sup><small>3.2</small</sup> * e<sup><small>-0.92 * "+calc.getQk()+"</small></sup> = "+calc.getTimeMax()+", мин.";
            } else {
            	timeMax = "t<sub>max</sub> = t<sub><small>П</small></sub> * 60 = "+calc.getTimeFire()+" * 60 = "+calc.getTimeMax()+", мин.";
            	// The ventilation-controlled temperature formula is shown only for a fire duration
            	// from 0.15 to 1.22 inclusive. Outside that range tempMax stays empty and the
            	// report gets an empty html string.
            	if (calc.getTimeFire() >= 0.15 && calc.getTimeFire() <= 1.22) {
            		tempMax = "T<sub>max</sub> = 940e<sup><small>4.7 * 10<sup>-3</sup>(q - 30)</small></sup> =  940 * e<sup><small>4.7 * 10<sup>-3</sup>("+calc.getQ()+" - 30)</small></sup> - 273 = "+calc.getTempMax()+", °C";
            	}
            }
            vars.put("tempMax", "<html>"+tempMax+"</html>");
            vars.put("timeMax", "<html>"+timeMax+"</html>");
            
            String tempWMax;
            String timeWMax;
            if (calc.isPrn()) {
            	tempWMax = "T<sub><small>Wmax</small></sub> = 130q<sub><small>k</small></sub><sup>0.64</sup> + T<sub><small>W0</small></sub> = 130 * "+calc.getQk()+"<sup>0.64</sup> + "+calc.getTempW0()+" = "+calc.getTempWMax()+", °C";
            	timeWMax  = "t<sub>max</sub> = 40 - 17.3q<sub><small>k</small></sub><sup>1.32</sup> e<sup>-0.4q<sub><small>k</small></sub></sup> = 40 - 17.3 * "+calc.getQk()+"<sup>1.32</sup> e<sup>-0.4 * "+calc.getQk()+"</sup> = "+calc.getTimeWMax()+", мин.";
            } else {
            	timeWMax = "t<sub>max</sub> = t<sub><small>П</small></sub> * 60 = "+calc.getTimeFire()+" * 60 = "+calc.getTimeWMax()+", мин.";
            	tempWMax = "T<sub><small>Wmax</small></sub> = 915 * e<sup>5 * 10<sup>-3</sup> (q - 30)</sup> - 273 =  915 * e<sup>5 * 10<sup>-3</sup> ("+calc.getQ()+" - 30)</sup> - 273 = "+calc.getTempWMax()+", °C";
            }
            vars.put("tempWMax", "<html>"+tempWMax+"</html>");
            vars.put("timeWMax", "<html>"+timeWMax+"</html>");
            
            String tempWSMax = ""; 
            String timeWSMax;
            if (calc.isPrn()) {
                tempWSMax = "T<sub><small>Wmax</small></sub> = 115q<sub><small>k</small></sub><sup>0.64</sup> + T<sub><small>Wс</small></sub> = 115 * "+calc.getQk()+"<sup>0.64</sup> + "+calc.getTempWS0()+" = "+calc.getTempWSMax()+", °C";
                timeWSMax = "t<sub>max</sub> = 35 - 9.3q<sub><small>k</small></sub><sup>1.55</sup> e<sup>-0.445q<sub><small>k</small></sub></sup> = 35 - 9.3 * "+calc.getQk()+"<sup>1.55</sup> e<sup>-0.445 * "+calc.getQk()+"</sup> = "+calc.getTimeWSMax()+", мин.";
            } else {
                timeWSMax = "t<sub>max</sub> = 1.1t<sub><small>П</small></sub> * 60 = 1.1 * "+calc.getTimeFire()+" * 60 = "+calc.getTimeWSMax()+", мин.";
                // Wall temperature uses a quadratic formula for durations in [0.15, 0.8) and a
                // constant for [0.8, 1.22]. Any other duration leaves the line empty.
                if (calc.getTimeFire() >= 0.15 && calc.getTimeFire() < 0.8) {
                	tempWSMax = "T<sub><small>Wmax</small></sub> = 250 + 1750t<sub><small>П</small></sub> - 1250t<sub><small>П</small></sub><sup>2</sup> - 273 = 250 + 1750 * "+calc.getTimeFire()+" - 1250 * "+calc.getTimeFire()+"<sup>2</sup> - 273 = "+calc.getTempWSMax()+", °C";
                } else if (calc.getTimeFire() >= 0.8 && calc.getTimeFire() <= 1.22) {
                	tempWSMax = "T<sub><small>Wmax</small></sub> = 850 - 273 = "+calc.getTempWSMax()+", °C";
                }
            }
            vars.put("tempWSMax", "<html>"+tempWSMax+"</html>");
            vars.put("timeWSMax", "<html>"+timeWSMax+"</html>");
            
            String qwsmax = "";
            String qwmax = "";
            if (calc.isPrn()) {
            	qwsmax = "q<sub>W<small>max</small></sub> = 3.57q<sub>k</sub><sup>0.75</sup> =  3.57 * "+calc.getQk()+"<sup>0.75</sup> = "+calc.getQwsmax()+", кВт/м<sup><small>2</small></sup>";
            	qwmax =  "q<sub>W<small>max</small></sub> = [0.26q<sub>k</sub><sup>0.75</sup> - 3.3 * 10<sup><small>-2</small</sup> q<sub>k</sub><sup>4.25</sup> e<sup><small>-1.6q<sub>k</sub></small></sup>]<sup>-1</sup> = "+
              	         "[0.26 * "+calc.getQk()+"<sup>0.75</sup> - 3.3 * 10<sup><small>-2</small</sup> * "+calc.getQk()+"<sup>4.25</sup> e<sup><small>-1.6 * "+calc.getQk()+"</small></sup>]<sup>-1</sup> = "+
            	         calc.getQwmax()+", кВт/м<sup><small>2</small></sup>"; 
            } else {
            	// Heat flux into walls and ceilings follows the same two duration ranges:
            	// quadratic formulas below 0.8 and fixed values of 15 and 17.3 from 0.8 to 1.22.
            	// Any other duration leaves both lines empty.
            	if (calc.getTimeFire() >= 0.15 && calc.getTimeFire() < 0.8) {
            		qwsmax =  "q<sub>W<small>max</small></sub> = 43 - 75t<sub><small>П</small></sub> + 50t<sub><small>П</small></sub><sup>2</sup> = 43 - 75 * "+calc.getTimeFire()+" + 50 * "+calc.getTimeFire()+"<sup>2</sup> = "+calc.getQwsmax()+", кВт/м<sup><small>2</small></sup>";
            		qwmax =  "q<sub>W<small>max</small></sub> = 65 - 138t<sub><small>П</small></sub> + 97t<sub><small>П</small></sub><sup>2</sup> = 65 - 138 * "+calc.getTimeFire()+" + 97 * "+calc.getTimeFire()+"<sup>2</sup> = "+calc.getQwmax()+", кВт/м<sup><small>2</small></sup>";
            	} else if (calc.getTimeFire() >= 0.8 && calc.getTimeFire() <= 1.22) {
            		qwsmax =  "q<sub>W<small>max</small></sub> = 15, кВт/м<sup><small>2</small></sup>";
            		qwmax =  "q<sub>W<small>max</small></sub> = 17.3, кВт/м<sup><small>2</small></sup>";
            	}
            }
            vars.put("qwsmax", "<html>"+qwsmax+"</html>");
            vars.put("qwmax", "<html>"+qwmax+"</html>");
            
            String qyxmax = "";
            // The outflow heat-flux formula exists only for ventilation-controlled fires, matching
            // what updateCalcFields shows on screen.
            if (!calc.isPrn()) {
            	qyxmax = "q<sub>yx<small>max</small></sub> = 965 - 620.9t<sub><small>П</small></sub> + 229.2t<sub><small>П</small></sub><sup>2</sup> + 10(q - 30) = 965 - 620.9 * "+calc.getTimeFire()+" + 229.2 * "+calc.getTimeFire()+"<sup>2</sup> + 10 * ("+calc.getQ()+" - 30) = "+calc.getQyxmax()+", кВт/м<sup><small>2</small></sup>";
            }
            vars.put("qyxmax", "<html>"+qyxmax+"</html>");
            
            // Both charts are rendered at 580×300 from their current datasets, so the images match
            // what the tabs display.
            BufferedImage image1 = chart.createBufferedImage(580, 300);
            vars.put("chart1", image1);
            BufferedImage image2 = qChart.createBufferedImage(580, 300);
            vars.put("chart2", image2);
            Window w = SwingUtilities.getWindowAncestor(this);
            // Inside a Frame the report opens through showReport. For any other window, including
            // a null ancestor when the panel is not in a window, showModalReport is used with that
            // window as owner.
            if (w instanceof Frame) {
                JDBReport.showReport(taskShell, url, dataSetList, vars, true);
            } else {
                JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * The panel is handed to the MaterialModel as its third argument. Every DirtyEvent delivered
     * here recalculates, refreshes all results and charts, and marks the panel dirty.
     */
    @Override
    public void changeDirty(DirtyEvent e) {
        recalc();
    }

}
