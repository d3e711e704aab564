/*
 * Lets the user edit one OildeviceCalc in a Swing panel: a table of column apparatus rows with add
 * and delete actions, and a form of input fields mixed with read-only result fields. Every change
 * writes to the calc and then goes through recalc, which reruns calc(), rewrites only the derived
 * fields and marks the panel dirty. These changes are table cell edits, combo choices, numeric
 * field edits, and adding or removing a row. The constructor builds the whole UI at once, selects
 * the first row, runs the calculation once and fills every field from the calc. printReport hands
 * the same calc and its row list to a report template.
 */
package weldalin.firesafety.oildevice.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.oildevice.OildeviceCalc;
import weldalin.firesafety.oildevice.Stanchion;
import weldalin.jdbreport.JDBReport;

import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Acts as the ActionListener for both combo boxes and both row actions, and tells them apart only
 * by action command string.
 */
public class OildeviceCalcPanel extends CalcPanel implements ActionListener {

  private static final long serialVersionUID = 1L;

  /**
   * Table headers indexed by the StanchionModel COLUMN_* constants, so their order must match. The
   * fifth header is HTML that breaks onto two lines, which is why the header is given a height of
   * 40 in getStanchionTable.
   */
  private static final String names[] = {"Наименование",
                                         "Диаметр, м",
                                         "Высота, м",
                                         "Кол-во колец",
                                         "<html>Расстояние<br>между кольцами, м</html>",
                                         "Кол-во колонн",
                                         "Кол-во воды"};
  
  /**
   * Column tooltips in the same index order as names; both arrays must keep seven entries to match
   * COLUMN_COUNT.
   */
  private static final String toolTips[] = {"",
                                            "Диаметр колонны, м",
                                            "Высота колонны, м",
                                            "Кол-во колец орошения",
                                            "Расстояние между кольцами, м",
                                            "Количество колонн",
                                            "Количество воды, подаваемой на кольца орошения"};
  
  /**
   * Built lazily by getStanchionPanel; holds the table and a toolbar with the add and delete
   * actions.
   */
  private JPanel stanchionPanel;
  
  private JSortedTable stanchionTable;
  
  /**
   * Each action is created once and shared by the toolbar and the table, so enabling or disabling
   * one instance updates both places.
   */
  private Action addAction, delAction;

  /**
   * Used only when opening the report in printReport.
   */
  private TaskShell taskShell;

  private JPanel dataPanel;
  
  /**
   * The foamer and product combos are initialised from the calc and report a choice under the
   * commands "foamer" and "petroleum".
   */
  private JComboBox foamerBox;
  
  /**
   * Fields created with new JTextField(...) and setEditable(false) show results and are filled in
   * updateCalcFields. Fields created through createNumericField are inputs whose edits are parsed
   * in changeField.
   */
  private JTextField foamNormField, foamCountField;
  
  private NumericField devicePowerField;
  
  private JTextField deviceCountField;
  
  private JTextField factFoamCountField;
  
  private JTextField deviceWaterPowerField;
  
  private JTextField 
    qwaterRingField, deviceWaterCountField, factQcoolingField;

  private JTextField foamConcField;
  
  private JComboBox petroleumBox;
  
  private JTextField coolAreaField, fireAreaField;
  
  private JTextField kField;
  
  private JTextField qcoolingOutsideField;
  
  private JTextField fireTimeField;
  
  private JTextField waterDeviceInDivField, foamDeviceInDivField;
  
  private JTextField divisionWaterCountField, divisionFoamCountField;
  
  private JTextField waterNormField, waterNormOutsideField;
  
  /**
   * The superclass keeps the calc and the editable flag read later through getCalc and isEditable.
   * initialize then builds the UI right away and reads the calc's values and stanchion list, so
   * calc must not be null.
   */
  public OildeviceCalcPanel(final OildeviceCalc calc, final boolean editable, final TaskShell taskShell) {
    super(calc, editable);
    this.taskShell = taskShell;
    initialize();
  }
  
  /**
   * Narrows the stored calc; the cast holds because the only constructor takes an OildeviceCalc.
   */
  @Override
  public OildeviceCalc getCalc() {
    return (OildeviceCalc)super.getCalc();
  }
  
  /**
   * Order matters here. Components are built first, and the combos read their starting selection
   * from the calc as they are created. The first row is then selected, and only after that does
   * calc() run, so updateFields shows freshly derived values. setDirty is not called, so loading a
   * calc does not count as an edit.
   */
  private void initialize() {
      
    setSize(1000, 800);
    setLayout(new BorderLayout());
      
    final JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The apparatus panel keeps its own preferred height of 150 and has no weight, so it does not
    // grow.
    panel.add(getStanchionPanel(), c);
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    // Placed in row 2 with weights so the scrollable form takes all the extra space below the
    // fixed-height table panel.
    c.gridy = 2;
    c.weightx = 0.1;
    c.weighty = 0.1;
    panel.add(new JScrollPane(getDataPanel()), c);
    add(panel, BorderLayout.CENTER);
    
    // changeSelection fires the table's selection listener, which runs updateStanchionActions and
    // enables delete for an editable panel.
    if (getCalc().getStanchions().size() > 0) {
      this.getStanchionTable().changeSelection(0, 0, false, false);
    }
    getCalc().calc();
    updateFields();
  }
  
  /**
   * Builds the form once on a five-column grid with widths 200, 300, 80, 80 and 300. In each row a
   * description label spans columns 0 and 1, a symbol and unit label sits in column 2, and the
   * field sits in column 3. The two combo rows span columns 1 to 3 instead.
   */
  private JPanel getDataPanel() {
    if (dataPanel == null) {
      final GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[] {200, 300, 80, 80, 300};
      dataPanel = new JPanel(layout);
      // Extra left inset applied only to the description labels in column 0, indenting them from
      // the panel edge.
      final int left = 10;
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      dataPanel.add(new JLabel("Вид продукта"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.fill = GridBagConstraints.HORIZONTAL;
      // The combo starts in column 1 and spans three columns, so it lines up with the symbol and
      // field columns of later rows.
      c.gridx = 1;
      c.gridwidth = 3;
      dataPanel.add(getPetroleumBox(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 1;
      dataPanel.add(new JLabel("Вид пенообразователя"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 1;
      c.gridwidth = 3;
      dataPanel.add(getFoamerBox(), c);
      // Each following row repeats the pattern with a new GridBagConstraints, so settings from the
      // previous row do not carry over; only gridy changes from row to row.
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 2;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Расчетное время тушения"), c);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 2;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>τ</b>, мин</html>"), c);
      // The same constraints object is reused for the field, with only anchor and gridx changed,
      // so the field keeps the horizontal fill and insets of the symbol label.
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 3;
      dataPanel.add(getFireTimeField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 3;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Площадь пожара"), c);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 3;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>F</b>, м<sup><small>2</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 3;
      dataPanel.add(getFireAreaField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 4;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Площадь орошения вне зоны розлива"), c);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 4;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>F<sub><small>ор</small></sub></b>, м<sup><small>2</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 3;
      dataPanel.add(getCoolAreaField(), c);
      // From here on, input rows and result rows are interleaved in calculation order rather than
      // grouped by kind.
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 5;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Производительность по раствору пенообразователя"), c);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 5;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>q<sub><small>ст.</small></sub></b>, л с<sup><small>-1</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 3;
      dataPanel.add(getDevicePowerField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 6;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Рабочая концентрация пенообразователя в растворе"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 6;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>c</b>, %</html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 3;
      dataPanel.add(getFoamConcField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 7;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Нормативная интенсивность подачи раствора пенообразователя"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 7;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>I<sub><small>норм</small></sub></b>, л с<sup><small>-1</small></sup>м<sup><small>-2</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getFoamNormField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 8;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Коэффициент увеличения интенсивности подачи раствора пенообразователя"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 8;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>k</b></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getKField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 9;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Нормативное (минимальное) количество раствора пенообразователя"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 9;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>Q<sub><small>раствора ПО</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getFoamCountField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 10;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Потребное количество устройств с указанной производительностью по раствору пенообразователя"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 10;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>N<sub><small>ст. на туш. р-ра</small></sub></b></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getDeviceCountField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 11;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Фактический расчетный расход раствора пенообразователя при тушении пожара"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 11;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>Q<sub><small>р-ра ПО</small></sub></b>, л с<sup><small>-1</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getFactFoamCountField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 12;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Производительность стволов для подачи воды"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 12;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html>л с<sup><small>-1</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getDeviceWaterPowerField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 13;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Нормативная интенсивность подачи воды для охлаждения"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 13;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>I<sub><small>норм. воды</small></sub></b>, л с<sup><small>-1</small></sup>м<sup><small>-2</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getWaterNormField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 14;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Нормативный расход воды для охлаждения с помощью колец орошения"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 14;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getQwaterRingField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 15;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Потребное количество стволов для охлаждения установки"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 15;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>N<sub><small>ст. на охл.</small></sub></b></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getDeviceWaterCountField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 16;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Фактический расчетный расход воды на охлаждение горящей установки"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 16;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getFactQcoolingField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 17;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Нормативная интенсивность расхода воды для охлаждения вне зоны разлива"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 17;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>I<sub><small>норм. воды вне</small></sub></b>, л с<sup><small>-1</small></sup>м<sup><small>-2</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getWaterNormOutsideField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 18;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Нормативный расход воды для охлаждения вне зоны разлива"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 18;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getQcoolingOutsideField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 19;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи пены"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 19;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд п</small></sub></b>, шт</html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getFoamDeviceInDivField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 20;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Требуемое количество отделений тушения"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 20;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>N<sub><small>отд т.</small></sub></b></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getDivisionFoamCountField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 21;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи воды"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 21;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд в</small></sub></b>, шт</html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getWaterDeviceInDivField(), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, left, 0, 4);
      c.gridy = 22;
      c.gridwidth = 2;
      dataPanel.add(new JLabel("Требуемое количество отделений для охлаждения и защиты установок"), c);
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 0, 4);
      c.gridy = 22;
      c.gridx = 2;
      dataPanel.add(new JLabel("<html><b>N<sub><small>отд з</small></sub></b></html>"), c);
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 3;
      dataPanel.add(getDivisionWaterCountField(), c);
      // An empty label spanning all five columns with non-zero weights soaks up the leftover
      // space, keeping the rows packed at the top left of the scroll pane.
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridy = 23;
      c.gridwidth = 5;
      c.weightx = 0.1;
      c.weighty = 0.1;
      dataPanel.add(new JLabel(), c);
    }
    return dataPanel;
  }

  /**
   * Each result getter creates its field on first call and makes it non-editable, so the only way
   * its text changes is through updateCalcFields.
   */
  private JTextField getFoamNormField() {
    if (foamNormField == null) {
      foamNormField = new JTextField(4);
      foamNormField.setEditable(false);
    }
    return foamNormField;
  }

  private JTextField getWaterNormField() {
    if (waterNormField == null) {
      waterNormField = new JTextField(4);
      waterNormField.setEditable(false);
    }
    return waterNormField;
  }

  private JTextField getWaterNormOutsideField() {
    if (waterNormOutsideField == null) {
      waterNormOutsideField = new JTextField(4);
      waterNormOutsideField.setEditable(false);
    }
    return waterNormOutsideField;
  }

  /**
   * Read-only like the result fields, but filled in updateFields, not updateCalcFields. Its text
   * is therefore set when the panel is built and is not rewritten by recalc.
   */
  private JTextField getKField() {
    if (kField == null) {
      kField = new JTextField(4);
      kField.setEditable(false);
    }
    return kField;
  }

  private JTextField getFoamCountField() {
    if (foamCountField == null) {
      foamCountField = new JTextField(4);
      foamCountField.setEditable(false);
    }
    return foamCountField;
  }

  private JTextField getFactFoamCountField() {
    if (factFoamCountField == null) {
      factFoamCountField = new JTextField(4);
      factFoamCountField.setEditable(false);
    }
    return factFoamCountField;
  }

  private JTextField getDeviceCountField() {
    if (deviceCountField == null) {
      deviceCountField = new JTextField(4);
      deviceCountField.setEditable(false);
    }
    return deviceCountField;
  }

  /**
   * The item is selected before the listener is added, so setting the starting value does not fire
   * actionPerformed or mark the panel dirty.
   */
  private JComboBox getPetroleumBox() {
    if (petroleumBox == null) {
      petroleumBox = new JComboBox<Petroleum>(Petroleum.values());
      petroleumBox.setSelectedItem(getCalc().getPetroleum());
      petroleumBox.setActionCommand("petroleum");
      petroleumBox.addActionListener(this);
    }
    return petroleumBox;
  }

  /**
   * Same order as the product combo: the starting selection is set first and the listener is
   * attached afterwards.
   */
  private JComboBox getFoamerBox() {
    if (foamerBox == null) {
      foamerBox = new JComboBox<FoamerNorm>(FoamerNorm.values());
      foamerBox.setSelectedItem(getCalc().getFoamerNorm());
      foamerBox.setActionCommand("foamer");
      foamerBox.addActionListener(this);
    }
    return foamerBox;
  }

  /**
   * Input field. changeField parses its text as a double and writes it to the calc when it differs
   * from the stored value.
   */
  private JTextField getDevicePowerField() {
    if (devicePowerField == null) {
      devicePowerField = createNumericField(5, 1);
    }
    return devicePowerField;
  }

  private JTextField getFireAreaField() {
    if (fireAreaField == null) {
      fireAreaField = createNumericField(8, 1);
    }
    return fireAreaField;
  }

  /**
   * Fire time is an integer input in the calc, so changeField parses this field with parseInt
   * rather than parseDouble.
   */
  private JTextField getFireTimeField() {
    if (fireTimeField == null) {
      fireTimeField = createNumericField(3, 0);
    }
    return fireTimeField;
  }

  private JTextField getCoolAreaField() {
    if (coolAreaField == null) {
      coolAreaField = createNumericField(8, 1);
    }
    return coolAreaField;
  }

  private JTextField getFoamConcField() {
    if (foamConcField == null) {
      foamConcField = createNumericField(4, 1);
    }
    return foamConcField;
  }

  private JTextField getDeviceWaterPowerField() {
    if (deviceWaterPowerField == null) {
      deviceWaterPowerField = createNumericField(5, 1);
    }
    return deviceWaterPowerField;
  }

  private JTextField getQwaterRingField() {
    if (qwaterRingField == null) {
      qwaterRingField = new JTextField(4);
      qwaterRingField.setEditable(false);
    }
    return qwaterRingField;
  }

  private JTextField getDeviceWaterCountField() {
    if (deviceWaterCountField == null) {
      deviceWaterCountField = new JTextField(4);
      deviceWaterCountField.setEditable(false);
    }
    return deviceWaterCountField;
  }

  private JTextField getFactQcoolingField() {
    if (factQcoolingField == null) {
      factQcoolingField = new JTextField(4);
      factQcoolingField.setEditable(false);
    }
    return factQcoolingField;
  }

  private JTextField getQcoolingOutsideField() {
    if (qcoolingOutsideField == null) {
      qcoolingOutsideField = new JTextField(4);
      qcoolingOutsideField.setEditable(false);
    }
    return qcoolingOutsideField;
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
   * The two per-division device counts are integer inputs, also parsed with parseInt in
   * changeField.
   */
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
   * Gives the table area a fixed preferred and minimum height of 150. updateStanchionActions runs
   * at the end, when the table already exists, so the actions start with the right enabled state.
   */
  private JPanel getStanchionPanel() {
    if (stanchionPanel == null) {
      stanchionPanel = new JPanel(new BorderLayout());
      stanchionPanel.setPreferredSize(new Dimension(100, 150));
      stanchionPanel.setMinimumSize(new Dimension(100, 150));
      stanchionPanel.setBorder(BorderFactory.createTitledBorder("Колонные аппараты"));
      stanchionPanel.add(new JScrollPane(getStanchionTable()), BorderLayout.CENTER);
      final JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.add(getAddAction());
      toolBar.add(getDelAction());
      stanchionPanel.add(toolBar, BorderLayout.NORTH);
      updateStanchionActions();
    }
    return stanchionPanel;
  }
  
  /**
   * The model wraps the calc's own stanchion list. Because of that, actionPerformed can add or
   * remove list entries directly and then only revalidate and repaint the table.
   */
  private JTable getStanchionTable() {
    if (stanchionTable == null) {
      stanchionTable = new JSortedTable(new StanchionModel(getCalc().getStanchions()));
      stanchionTable.setColumnSelectionAllowed(true);
      stanchionTable.setColumnToolTips(toolTips);
      int[] widths = new int[]{80, 80, 80, 80, 80, 80};
      stanchionTable.setPreferredColumnWidths(widths);
      stanchionTable.getTableHeader().setPreferredSize(new Dimension(100, 40));
      // Registering the actions on the table, besides the toolbar, lets them work from the table
      // itself; their tooltips name Insert and Ctrl+Del.
      stanchionTable.addAction(getAddAction());
      stanchionTable.addAction(getDelAction());
      stanchionTable.setDefaultEditor(Petroleum.class, new ComboBoxCellEditor(Petroleum.values()));
      // Any change of selected row re-evaluates whether delete is allowed.
      stanchionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
          updateStanchionActions();
        }
      });
    }
    return stanchionTable;
  }

  /**
   * Created with this panel as the listener; the string "add_item" is the same one that
   * actionPerformed checks for.
   */
  private Action getAddAction() {
    if (addAction == null) {
      addAction = new EcosafeBaseAction("add_item", this);
      addAction.putValue(Action.SHORT_DESCRIPTION, "Добавить аппарат (Insert)");
    }
    return addAction;
  }

  /**
   * Paired with "del_item" in actionPerformed; it is enabled only while a row is selected, as set
   * in updateStanchionActions.
   */
  private Action getDelAction() {
    if (delAction == null) {
      delAction = new EcosafeBaseAction("del_item", this);
      delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить аппарат (Ctrl+Del)");
    }
    return delAction;
  }

  /**
   * Add depends only on editability; delete also needs a selected row. For example, a read-only
   * panel disables both even with a row selected.
   */
  private void updateStanchionActions() {
    final Stanchion stanchion = getSelectedStanchion();
    getAddAction().setEnabled(isEditable());
    getDelAction().setEnabled(isEditable() && stanchion != null);
  }
  
  /**
   * Reads the stanchionTable field directly instead of the getter, so it may only run after the
   * table is built, as it does in both callers. The range check returns null when nothing is
   * selected (row -1) or when the index points past the end of the list.
   */
  private Stanchion getSelectedStanchion() {
    int row = stanchionTable.getSelectedRow();
    if (row >= 0 && row < stanchionTable.getRowCount()) {
      return getCalc().getStanchions().get(row);
    } else {
      return null;
    }
  }
  
  /**
   * Branches on the action command. The row actions and combo changes all end in recalc, except
   * when a combo reports the value the calc already holds.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    OildeviceCalc calc = getCalc();
    if ("del_item".equals(e.getActionCommand())) {
      Stanchion stanchion = getSelectedStanchion();
      // The row is removed by object from the shared list. If the old selected index now points
      // past the end, selection moves to the new last row. For example, with rows 0 to 2 and row 2
      // deleted, rowCount becomes 2, and since 2 >= 2, row 1 is selected.
      if (stanchion != null) {
        calc.getStanchions().remove(stanchion);
        getStanchionTable().revalidate();
        getStanchionTable().repaint();
        if (getStanchionTable().getSelectedRow() >=  getStanchionTable().getRowCount()) {
          getStanchionTable().changeSelection(getStanchionTable().getRowCount() - 1, 0, false, false);
        }
        recalc();
      }
    } else 
      if ("add_item".equals(e.getActionCommand())) {
        // Appends a default Stanchion and selects it, which through the selection listener keeps
        // delete enabled for the new row.
        calc.getStanchions().add(new Stanchion());
        getStanchionTable().revalidate();
        getStanchionTable().repaint();
        getStanchionTable().changeSelection(getStanchionTable().getRowCount() - 1, 0, false, false);
        recalc();
      } else
        if ("foamer".equals(e.getActionCommand())) {
          // A combo can fire even when the same item is chosen again. The identity check against
          // the calc's current value skips recalc and the dirty flag in that case; identity
          // comparison works because the items are enum constants.
          if (getFoamerBox().getSelectedItem() != getCalc().getFoamerNorm()) {
            getCalc().setFoamerNorm((FoamerNorm)getFoamerBox().getSelectedItem());
            recalc();
          }
        } else 
          if ("petroleum".equals(e.getActionCommand())) {
            if (getPetroleumBox().getSelectedItem() != getCalc().getPetroleum()) {
              getCalc().setPetroleum((Petroleum)getPetroleumBox().getSelectedItem());
              recalc();
            }
          }
  }

  /**
   * Rewrites only the derived fields, so the text the user typed in input fields stays as entered.
   * setDirty comes last, after the displayed results match the calc.
   */
  private void recalc() {
    getCalc().calc();
    updateCalcFields();
    setDirty();
  }
  
  /**
   * Fills the input fields from the calc by string concatenation, for example a fire area of 12.5
   * becomes "12.5", and then the result fields. It is called once from initialize, and the combos
   * are not touched here.
   */
  protected void updateFields() {
    getFireAreaField().setText(getCalc().getFireArea() + "");
    getFireTimeField().setText(getCalc().getFireTime() + "");
    getCoolAreaField().setText(getCalc().getCoolArea() + "");
    getWaterNormField().setText(getCalc().getNormWater() + "");
    getWaterNormOutsideField().setText(getCalc().getNormWaterOutside() + "");
    getDevicePowerField().setText(getCalc().getDevicePower() + "");
    getDeviceWaterPowerField().setText(getCalc().getDeviceWaterPower() + "");
    getFoamConcField().setText(getCalc().getFoamConc() + "");
    getWaterDeviceInDivField().setText(getCalc().getWaterDeviceInDiv() + "");
    getFoamDeviceInDivField().setText(getCalc().getFoamDeviceInDiv() + "");
    getKField().setText(getCalc().getK() + "");
    updateCalcFields();
  }
  
  /**
   * Shows every value calc() derives; it does not read any input field.
   */
  protected void updateCalcFields() {
    getFoamNormField().setText(getCalc().getNormFoam() + ""); 
    getFoamCountField().setText(getCalc().getQfoam() + "");
    getFactFoamCountField().setText(getCalc().getFactQfoam() + "");
    getDeviceCountField().setText(getCalc().getDeviceFoamCount() + "");
    getQwaterRingField().setText(getCalc().getQwaterRing() + "");
    getDeviceWaterCountField().setText(getCalc().getDeviceWaterCount() + "");
    getFactQcoolingField().setText(getCalc().getQwaterFactCool() + "");
    getQcoolingOutsideField().setText(getCalc().getQwaterCoolOutside()  + "");
    getDivisionFoamCountField().setText(getCalc().getDivisionFoamCount() + "");
    getDivisionWaterCountField().setText(getCalc().getDivisionWaterCount() + "");
  }
  
  /**
   * Finds the edited field by identity. Text that fails to parse leaves newValue at 0, so for
   * example typing "abc" into fire time when it holds 10 stores 0 and recalculates. A value equal
   * to the stored one skips recalc, so the panel is not marked dirty; doubles are compared
   * exactly.
   */
  protected void changeField(final JTextComponent source) {
    String text = source.getText();
    if (source == fireTimeField) {
      int old = getCalc().getFireTime();
      int newValue = 0;
      try {
        newValue = Utilities.parseInt(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setFireTime(newValue);
        recalc();
      }
    } else if (source == fireAreaField) {
      double old = getCalc().getFireArea();
      double newValue = 0;
      try {
        newValue = Utilities.parseDouble(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setFireArea(newValue);
        recalc();
      }
    } else if (source == coolAreaField) {
      double old = getCalc().getCoolArea();
      double newValue = 0;
      try {
        newValue = Utilities.parseDouble(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setCoolArea(newValue);
        recalc();
      }
    } else if (source == devicePowerField) {
      double old = getCalc().getDevicePower();
      double newValue = 0;
      try {
        newValue = Utilities.parseDouble(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setDevicePower(newValue);
        recalc();
      }
    } else if (source == deviceWaterPowerField) {
      double old = getCalc().getDeviceWaterPower();
      double newValue = 0;
      try {
        newValue = Utilities.parseDouble(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setDeviceWaterPower(newValue);
        recalc();
      }
    } else if (source == foamConcField) {
      double old = getCalc().getFoamConc();
      double newValue = 0;
      try {
        newValue = Utilities.parseDouble(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setFoamConc(newValue);
        recalc();
      }
    } else if (source == foamDeviceInDivField) {
      int old = getCalc().getFoamDeviceInDiv();
      int newValue = 0;
      try {
        newValue = Utilities.parseInt(text);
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
        newValue = Utilities.parseInt(text);
      } catch (Exception e) {
      }
      if (old != newValue) {
        getCalc().setWaterDeviceInDiv(newValue);
        recalc();
      }
    }
  }
  
  /**
   * The wait cursor is reset in finally, even if loading the template throws LoadReportException,
   * which is passed on to the caller.
   */
  @Override
  public void printReport() throws LoadReportException {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // The template is looked up on the classpath relative to its root.
      URL url = getClass().getResource("/weldalin/firesafety/template/fire_oildevice.jdbr");
      OildeviceCalc calc = getCalc();
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
      HashMap<Object, Object> vars = new HashMap<Object, Object>();
      // "userName" is only added when a user is known, so the template must tolerate its absence.
      // "calc" is always present.
      if (getNatureUser() != null) {
        vars.put("userName", getNatureUser().getName());
      }
      vars.put("calc", calc);
      // Exposes the apparatus rows to the template as the data set named "st".
      dataSetList.add(new IterableDataSet("st", calc.getStanchions()));
      Window window = SwingUtilities.getWindowAncestor(this);
      // Inside a top-level Frame the report opens non-modally. In any other window, or when the
      // panel is not yet shown and the ancestor is null, it opens as a modal report owned by that
      // window.
      if (window instanceof Frame) {
        JDBReport.showReport(taskShell, url, dataSetList, vars, true);
      } else {
        JDBReport.showModalReport(taskShell, window, url, dataSetList, vars, true);
      }
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }
  
  /**
   * An inner class so that cell edits can call the panel's recalc, isEditable and
   * getStanchionTable.
   */
  private class StanchionModel extends AbstractSortedModel<Stanchion> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Column indices shared with names, toolTips and getColumnClass; COLUMN_COUNT is one past the
     * last index.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_DIAM = 1;
    private static final int COLUMN_HEIGHT = 2;
    private static final int COLUMN_RINGCOUNT = 3;
    private static final int COLUMN_DISTANCE = 4;
    private static final int COLUMN_CCOUNT = 5;
    private static final int COLUMN_Q = 6;
    private static final int COLUMN_COUNT = 7;
    
    /**
     * The same list object the calc holds, not a copy, so edits through the table change the calc
     * directly.
     */
    private List<Stanchion> list;
    
    public StanchionModel(final List<Stanchion> list) {
      this.list = list;
    }
    
    @Override
    public int getColumnCount() {
      return COLUMN_COUNT;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // rowIndex is used directly as an index into the list.
      Stanchion stanchion = getList().get(rowIndex);
      switch (columnIndex) {
      case COLUMN_NAME:
        return stanchion.getName();
      case COLUMN_DIAM:
        return stanchion.getDiam();
      case COLUMN_HEIGHT:
        return stanchion.getHeight();
      case COLUMN_RINGCOUNT:
        return stanchion.getRingCount();
      case COLUMN_DISTANCE:
        return stanchion.getDistance();
      case COLUMN_CCOUNT:
        return stanchion.getCount();
      case COLUMN_Q:
        return stanchion.getQwater();
      default:
        return null;
      }
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // The casts rely on getColumnClass: Double for measurements and Integer for the two counts,
      // so the default editors hand back those types. A null value from an editor is stored as 0.
      Stanchion stanchion = getList().get(rowIndex);
      switch (columnIndex) {
      case COLUMN_NAME:
        stanchion.setName((String)aValue);
        break;
      case COLUMN_DIAM:
        stanchion.setDiam(aValue != null ? (Double)aValue : 0.0);
        break;
      case COLUMN_HEIGHT:
        stanchion.setHeight(aValue != null ? (Double)aValue : 0.0);
        break;
      case COLUMN_RINGCOUNT:
        stanchion.setRingCount(aValue != null ? (Integer)aValue : 0);
        break;
      case COLUMN_DISTANCE:
        stanchion.setDistance(aValue != null ? (Double)aValue : 0.0);
        break;
      case COLUMN_CCOUNT:
        stanchion.setCount(aValue != null ? (Integer)aValue : 0);
        break;
      // COLUMN_Q reaches this branch and is ignored; isCellEditable keeps it from being edited
      // anyway.
      default:
        break;
      }
      // Every cell edit recalculates and marks the panel dirty, a name change included. The
      // repaint then redraws the rows with any values calc() changed.
      recalc();
      getStanchionTable().repaint();
    }
    
    @Override
    public List<Stanchion> getList() {
      return list;
    }
    
    @Override
    public String getColumnName(int column) {
      // Looks up the header by the same index used for values, so names must stay in step with the
      // COLUMN_* constants.
      return names[column];
    }
    
    /**
     * JTable chooses its renderer and editor by this class. The name column is a String, ring
     * count and apparatus count are Integer, and every other column, the water amount included, is
     * Double.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case COLUMN_NAME:
        return String.class;
      case COLUMN_CCOUNT:
      case COLUMN_RINGCOUNT:
        return Integer.class;
      default:
        return Double.class;
      }
    }
    
    /**
     * Nothing is editable when the panel is read-only. Otherwise every column except the water
     * amount can be edited.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return isEditable() && columnIndex != COLUMN_Q;
    }
  }
}
