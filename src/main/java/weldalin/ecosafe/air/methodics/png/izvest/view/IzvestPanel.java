/*
 * Swing form for a CO2 emission calculation from lime production: it edits an Izvest methodics
 * object and shows the computed emission. getCalcMetPanel rebuilds the input rows from the process
 * type stored in the methodics. Type 1 shows a carbonates table, the dust mass and the dust
 * calcination degree; type 2 shows lime output, an oxides table and the dust mass. Field key
 * releases, table cell edits, row changes and combo choices write into the methodics and call
 * calc, which runs the inherited calculation and then refreshes the read-only emission field.
 * Widgets are created lazily, reused across rebuilds, and formCalcPage turns the same data into
 * printable report rows.
 */
package weldalin.ecosafe.air.methodics.png.izvest.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.izvest.Izvest;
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
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Holds only widgets; the Izvest being edited is fetched from the inherited methodics on every
 * access, so no field caches model values.
 */
public class IzvestPanel extends PngTaskPanel {

  private static final long serialVersionUID = 1L;

  private JPanel calcPanel;
  /**
   * Combo index 0 and 1 map to process types 1 and 2; the code converts with +1 when storing and
   * -1 when reading.
   */
  private JComboBox<String> proccessTypeBox;

  private MethodicsBaseAction del1Action;
  private MethodicsBaseAction add1Action;

  private NumericField mcdField;

  private JPanel table1Panel;
  private JScrollPane table1Scroll;
  private JTableExt table1;
  private TableModel1 tableModel1;

  private NumericField fcdField;
  private NumericField massCO2Field;
  private NumericField lpField;

  private JPanel table2Panel;
  private JScrollPane Table2Scroll;
  private JTableExt Table2;
  private TableModel2 tableModel2;

  public IzvestPanel(CalcTaskView calcTaskView) throws DaoException {
    super(calcTaskView);
    setDividerLocation(300);
  }

  /**
   * Unlike the public constructor, this one does not pass a task view to the superclass and calls
   * initialize itself.
   */
  protected IzvestPanel() {
    initialize();
  }

  /**
   * Casts the inherited methodics; a null methodics yields null, and any other type would throw
   * ClassCastException.
   */
  public Izvest getIzvest() {
    return (Izvest) getMethodics();
  }

  @Override
  protected JPanel getCalcMetPanel() {
    // On a second or later call the same panel is cleared and refilled, so rows from the previous
    // process type do not pile up; getComponents returns an array copy, which is why removing
    // inside the loop is allowed.
    if (calcPanel != null) {
      for (Component comp : calcPanel.getComponents()) {
        calcPanel.remove(comp);
      }
    } else {
      GridBagLayout gridBagLayout = new GridBagLayout();
      calcPanel = new JPanel(gridBagLayout);
    }
    GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
    // Four grid columns; only the first two take extra horizontal width.
    gridBagLayout.columnWidths = new int[] { 200, 200, 100, 50 };
    gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0, 0 };

    // c.gridy acts as a row counter and is advanced once after every row that is added.
    GridBagConstraints c = getNewBag(0, 0);
    c.weighty = 0;
    c.gridy = 0;

    // Вид технологического прцоесса
    addProccessType(c);
    
    c.gridy++;
    // With no methodics only the process-type row and the spacer are shown.
    if (getIzvest() != null) {
      // Only types 1 and 2 add inputs; any other stored value leaves the form with just the combo.
      if (getIzvest().getPrType() == 1) {
        // По расходу карбонатного сырья
        // Таблица используемых карбонатов
        addTable1(c);
        c.gridy++;
        // Масса извесковой пыли
        addStr(calcPanel, "Масса известковой пыли, образованный за период",
            "M_{LD,y}", getMcdField(), "т", c);
        c.gridy++;
        // Степень кальцинирования извесковой пыли за период
        addStr(calcPanel, "Cтепень кальцинирования извесковой пыли",
            "F_{LD,y}", getFcdField(), "доля", c);
        c.gridy++;
        // Выбросы CO2
        addStr(
            calcPanel,
            "Выбросы CO2",
            "E_{CO_2,y}=\\sum_{j=1}^n(M_{j,y}*EF_{CO_2,y}*F_{j,y})-\\\\ \\sum_{j=1}^n(M_{LD,y}*W_{j,LD,y}*(1-F_{LD,y})*EF_{CO_2,j})",
            getMassCO2Field(), "т", c);

      } else if (getIzvest().getPrType() == 2) {
        // По данным об объемах произведной продукции
        // Производство извести за период
        addStr(calcPanel, "Производство извести за период", "LP_y",
            getLPField(), "т", c);
        c.gridy++;
        // Таблица содержания оксидов в извести
        addTable2(c);
        c.gridy++;
        // Масса извесковой пыли
        addStr(calcPanel, "Масса известковой пыли, образованный за период",
            "M_{LD,y}", getMcdField(), "т", c);
        c.gridy++;
        // Выбросы CO2
        addStr(
            calcPanel,
            "Выбросы CO2",
            "E_{CO_2,y}=\\sum_{j=1}^n(LP_{y}*W_{i,L,y}*EF_{CO_2,i})+\\\\ \\sum_{j=1}^n(M_{LD,y}*W_{i,LD,y}*EF_{CO_2,i})",
            getMassCO2Field(), "т", c);

      }
    }
    // The spacer takes the leftover vertical space with weight 0.3, keeping the real rows packed
    // at the top.
    c.gridy++;
    c.weighty = 0.3;
    // Распорка
    calcPanel.add(new JLabel(" "), c);
    // Needed because the combo listener rebuilds a panel that is already on screen.
    calcPanel.revalidate();
    calcPanel.repaint();
    return calcPanel;
  }

  /**
   * The key listener recalculates after every key release, so the output follows typing without a
   * separate apply step.
   */
  private NumericField getLPField() {
    if (lpField == null) {
      lpField = new NumericField();
      lpField.setHorizontalAlignment(SwingConstants.RIGHT);
      lpField.addFocusListener(getTextFocusListener());
      // The listener is given the field's own border and a red line border to switch between.
      lpField.addKeyListener(new NumericFieldListener(lpField.getBorder(),
          new LineBorder(Color.RED)) {
        @Override
        public void keyReleased(KeyEvent e) {
          getIzvest().setF(getDouble(e));
          getIzvest().setDirty();
          calc();
        }
      });
    }
    return lpField;
  }

  /**
   * Output only: its text is set solely by updateOutFields after each calc.
   */
  private NumericField getMassCO2Field() {
    if (massCO2Field == null) {
      massCO2Field = new NumericField();
      massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
      massCO2Field.setEditable(false);
    }
    return massCO2Field;
  }

  /**
   * The titled table panel is built once and re-added on each rebuild, spanning all four columns
   * and filling both directions.
   */
  private void addTable2(GridBagConstraints c) {
    if (table2Panel == null) {
      table2Panel = createTablePanel("Содержание оксидов в извести", 300, null,
          getTable2Scroll());
    }
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridwidth = 4;
    calcPanel.add(table2Panel, c);
  }

  private Component getTable2Scroll() {
    if (Table2Scroll == null) {
      Table2Scroll = new JScrollPane();
      Table2Scroll.setViewportView(getTable2());
    }
    return Table2Scroll;
  }

  private JTableExt getTable2() {
    if (Table2 == null) {
      Table2 = createTable(getTableModel2(), 40);
    }
    return Table2;
  }

  private TableModel2 getTableModel2() {
    if (tableModel2 == null) {
      tableModel2 = new TableModel2();
    }
    return tableModel2;
  }

  /**
   * Toolbar offers the inherited add-record button and the local delete action; the panel is built
   * once and reused.
   */
  private void addTable1(GridBagConstraints c) {
    if (table1Panel == null) {
      JToolBar table1ToolBar = new JToolBar();
      table1ToolBar.setFloatable(false);
      table1ToolBar.add(getAddRecord());
      table1ToolBar.add(getToolButton(getDel1Action(), "Удаление"));
      table1Panel = createTablePanel("Используемые карбонаты", 300,
          table1ToolBar, new JScrollPane(getTable1()));
    }
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridwidth = 4;
    calcPanel.add(table1Panel, c);
  }

  @Override
  protected Object selectObject(int category) {
    return selectClassifierObject(Classifiers.getOxideCarbOutClassifierView());
  }

  @Override
  protected void addTableRec(int category, Object object) {
    DopInfo dopInfo = new DopInfo();
    if (object != null && object instanceof Map) {
      Map<String, Object> classifierObject = (Map<String, Object>) object;
      dopInfo.setName((String) classifierObject.get("FORMULA"));
      dopInfo.setEF(((Double) classifierObject.get("EFI")).doubleValue());
    }
    dopInfo.setF(1.0);
    getIzvest().getList1().add(dopInfo);
    getIzvest().setDirty();
    calc();
    // The list is changed directly, so the table is refreshed explicitly.
    getTable1().revalidate();
    getTable1().repaint();
  }

  private Action getDel1Action() {
    if (del1Action == null) {
      del1Action = new MethodicsBaseAction("del_item") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          // The view row index is used directly as the list index.
          int index = getTable1().getSelectedRow();
          if (index >= 0) {
            DopInfo dopInfo = getIzvest().getList1().get(index);
            if (JOptionPane.showConfirmDialog(IzvestPanel.this,
                "Удалить запись ?", "Удаление",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
              getIzvest().getList1().remove(dopInfo);
              calc();
              getTable1().revalidate();
              // Keeps a nearby row selected after deletion: with 3 rows, deleting row 2 leaves
              // size 2, so index 2 >= 2 and row 1 is selected; deleting row 0 leaves index 0 < 2,
              // so the selection is cleared, as it is when the list becomes empty.
              if (index >= getIzvest().getList1().size()
                  && getIzvest().getList1().size() > 0) {
                index--;
                getTable1().getSelectionModel()
                    .setSelectionInterval(index, index);
              } else {
                getTable1().clearSelection();
              }
              getTable1().revalidate();
            }
          }
        }
      };
    }
    return del1Action;
  }

  private Action getAdd1Action() {
    if (add1Action == null) {
      add1Action = new MethodicsBaseAction("add_item") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          // Appends a blank entry without marking the methodics dirty or recalculating.
          DopInfo dopInfo = new DopInfo();
          getIzvest().getList1().add(dopInfo);
          getTable1().revalidate();
          getTable1().repaint();
        }
      };
    }
    return add1Action;
  }

  private JTableExt getTable1() {
    if (table1 == null) {
      table1 = createTable(getTableModel1(), 40);
    }
    return table1;
  }

  private TableModel1 getTableModel1() {
    if (tableModel1 == null) {
      tableModel1 = new TableModel1();
    }
    return tableModel1;
  }

  /**
   * Holds a fraction, so setRange limits it to 0..1; its value is stored through setF.
   */
  private NumericField getFcdField() {
    if (fcdField == null) {
      fcdField = new NumericField();
      fcdField.setRange(0, 1.0);
      fcdField.setHorizontalAlignment(SwingConstants.RIGHT);
      fcdField.addFocusListener(getTextFocusListener());
      fcdField.addKeyListener(new NumericFieldListener(fcdField.getBorder(),
          new LineBorder(Color.RED)) {
        @Override
        public void keyReleased(KeyEvent e) {
          double val = getDouble(e);
          getIzvest().setF(val);
          getIzvest().setDirty();
          calc();
        }
      });
    }
    return fcdField;
  }

  /**
   * The value typed here is stored as the methodics M (dust mass).
   */
  private NumericField getMcdField() {
    if (mcdField == null) {
      mcdField = new NumericField();
      mcdField.setHorizontalAlignment(SwingConstants.RIGHT);
      mcdField.addFocusListener(getTextFocusListener());
      mcdField.addKeyListener(new NumericFieldListener(mcdField.getBorder(),
          new LineBorder(Color.RED)) {
        @Override
        public void keyReleased(KeyEvent e) {
          getIzvest().setM(getDouble(e));
          getIzvest().setDirty();
          calc();
        }
      });
    }
    return mcdField;
  }

  /**
   * First form row: a label and the type combo, with empty formula and unit.
   */
  private void addProccessType(GridBagConstraints c) {
    addStr(
        calcPanel,
        "<html>Расчет выбросов CO<sub>2</sub> на основе данных о </html>",
        "",
        getProccessTypeBox(), "", c);
  }

  /**
   * Item order must match process types 1 and 2. addChoiceListener also receives a supplier giving
   * the index that corresponds to the stored type.
   */
  private JComboBox<String> getProccessTypeBox() {
    if (proccessTypeBox == null) {
      proccessTypeBox = new JComboBox<String>();
      proccessTypeBox.addItem("расходе карбонатного сырья");
      proccessTypeBox.addItem("производстве извести");
      addChoiceListener(proccessTypeBox, new PopupMenuListener() {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          // The type is stored before the rebuild because getCalcMetPanel branches on it; the
          // returned panel is ignored since the same instance is refilled in place.
          getIzvest().setPrType(proccessTypeBox.getSelectedIndex() + 1);
          getCalcMetPanel();
          updateInFields();
          getIzvest().setDirty();
          calc();
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
      }, () -> getIzvest().getPrType() - 1);
    }
    return proccessTypeBox;
  }

  @Override
  public void calc() {
    // The inherited calculation must run first so updateOutFields shows the fresh result.
    super.calc();
    // Расчет
    updateOutFields();
  }

  protected URL getHelpUrl() {
    // Resolved relative to this class's package; Class.getResource returns null when the page is
    // absent.
    return getClass().getResource("izvest.htm");
  }

  @Override
  protected void updateFields() {
    // Only the inputs are refreshed here; the output field changes only through calc.
    updateInFields();
  }

  protected void updateInFields() {
    // Type 1 selects index 0 and type 2 index 1; a stored 0 gives -1 and clears the selection,
    // while 3 or more makes JComboBox throw IllegalArgumentException.
    getProccessTypeBox().setSelectedIndex(getIzvest().getPrType() - 1);
    // toString is called on the returned objects, so these getters must not return null.
    getMcdField().setText(getIzvest().getM().toString());
    getFcdField().setText(getIzvest().getF().toString());
    getLPField().setText(getIzvest().getF().toString());
  }

  protected void updateOutFields() {
    // Масса выбросов
    getMassCO2Field().setText(getIzvest().getECO2().toString());
  }

  /**
   * Rows are the live entries of list 1 in the current Izvest, so edits change the methodics
   * directly and each one triggers a recalculation.
   */
  private class TableModel1 extends AbstractPGTableModel implements
      JTableExt.CheckValueModel {

    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_M = 1;
    private static final int COLUMN_EF = 2;
    private static final int COLUMN_F = 3;
    private static final int COLUMN_W = 4;
    private static final int COLUMNS_COUNT = 5;

    private final int[] COLUMN_WIDTHS = { -1, 150, 150, 150, 150 };

    private final String[] COLUMN_TIPS = {
        "<html>Карбонат используемый для производства извести</html>",
        "<html>Масса карбоната, израсходованного в обжиговой печи за расчетный период, т</html>",
        "<html>Коэффициент выбросов для карбоната, т СО<sub>2</sub>/т</html>",
        "<html>Степень кальцинирования карбоната за период, доля</html>",
        "<html>Массовая доля исходного карбоната в составе известковой пыли</html>" };

    public final String[] COLUMN_TITLES = {
        "<html>Карбонат</html>",
        "<html>Масса, <br>т (<i>M<sub>j,y</sub></i>)</html>",
        "<html>Коэфф.выбросов,<br> т CO<sub>2</sub>/т (<i>EF<sub>CO2,i</sub></i>)</html>",
        "<html>Степень кальцин.,<br>доля(<i>F<sub>j,y</sub></i>)</html>",
        "<html>Доля в составе пыли,<br> доля</sub>/т (<i>W<sub>j,LD,y</sub></i>)</html>" };

    private static final long serialVersionUID = 1L;

    @Override
    public int getColumnCount() {
      return COLUMNS_COUNT;
    }

    @Override
    public int[] getColumnWidths() {
      return COLUMN_WIDTHS;
    }

    @Override
    public String[] getColumnTips() {
      return COLUMN_TIPS;
    }

    public String[] getColumnTitles() {
      return COLUMN_TITLES;
    }

    @Override
    public int getRowCount() {
      // With no methodics the table shows zero rows instead of failing.
      if (getList() == null) {
        return 0;
      }
      return getList().size();
    }

    @Override
    public List<DopInfo> getList() {
      if (getIzvest() != null) {
        return getIzvest().getList1();
      }
      return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      List<DopInfo> list = getList();
      // Rows past the end of the list read as empty cells.
      if (list != null && list.size() > rowIndex) {
        DopInfo dopInfo = getList().get(rowIndex);
        if (dopInfo != null) {
          switch (columnIndex) {
          case COLUMN_NAME:
            return dopInfo.getName();
          case COLUMN_M:
            return dopInfo.getMD();
          case COLUMN_EF:
            return dopInfo.getEF();
          case COLUMN_F:
            return dopInfo.getF();
          case COLUMN_W:
            return dopInfo.getW();
          default:
            break;
          }
        }
      }
      return null;
    }

    /**
     * Must agree with setValueAt, which casts every column except the name to Double.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case COLUMN_NAME:
        return String.class;
      case COLUMN_EF:
      case COLUMN_F:
      case COLUMN_W:
      case COLUMN_M:
        return Double.class;
      default:
        return Object.class;
      }
    }

    @Override
    public String getColumnName(int column) {
      return getColumnTitles()[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Every cell, including the name, can be edited.
      return true;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      DopInfo dopInfo = getList().get(rowIndex);
      if (dopInfo != null) {
        switch (columnIndex) {
        case COLUMN_NAME:
          dopInfo.setName((String) aValue);
          break;
        case COLUMN_M:
          dopInfo.setM(((Double) aValue));
          break;
        case COLUMN_EF:
          dopInfo.setEF(((Double) aValue));
          break;
        case COLUMN_F:
          dopInfo.setF((Double) aValue);
          break;
        case COLUMN_W:
          dopInfo.setW(((Double) aValue));
          break;
        default:
          break;
        }
      }
      // The methodics is marked dirty and recalculated after any column change, even when the row
      // entry is null.
      getIzvest().setDirty();
      calc();
    }

    @Override
    public boolean checkValue(int row, int column, Object value) {
      // Only calcination degree and dust share are limited to 0..1: 1.2 is rejected, 0 and 1 are
      // accepted, and mass and emission factor are unchecked; the value is assumed to be a Double.
      if (column == COLUMN_F || column == COLUMN_W) {
        if (!((Double) value >= 0 && (Double) value <= 1.0)) {
          return false;
        }
      }
      return true;
    }
  }

  @Override
  public void setCalcMode(int type) {
  }

  @Override
  protected List<PrintStr> formCalcPage() {
    List<PrintStr> result = new ArrayList<PrintStr>();
    int nStr = 1;
    // reportTitle is an inherited field; the type branches append a suffix to it.
    reportTitle = "Расчет выбросов парниковых газов от производства извести ";
    if (getIzvest().getPrType() == 1) {
      reportTitle += "по расходу карбонатного сырья";
      // addStr numbers the table entries from 1 and is also used as the index in the printed
      // symbols.
      int addStr = 1;
      result.add(new PrintStr(nStr, "Используемые карбонаты ", " ", " ", ""));
      for (DopInfo info : getIzvest().getList1()) {
        result.add(new PrintStr(nStr + "." + addStr, "Масса карбоната "
            + info.getName(), "M<sub>" + addStr + ",y</sub>", "т", info.getM()
            + ""));
        result.add(new PrintStr(nStr + "." + addStr,
            "Коэффициент выбросов для карбоната "
                + info.getName(), "EF<sub>CO2," + addStr
                + "</sub>", "т CO<sub>2</sub>/т", info.getEF() + ""));
        result.add(new PrintStr(nStr + "." + addStr,
            "Степень кальцинирования карбоната " + info.getName(), "F<sub>"
                + addStr + ",y</sub>", "доля", info.getF() + ""));
        result.add(new PrintStr(nStr + "." + addStr,
            "Массовая доля исходного карбоната " + info.getName() + "",
            "W<sub>" + addStr + ",LD,y</sub>", "доля", info.getW() + ""));
        addStr++;
      }
      // Moves past the table header number before the plain rows; the later nStr++ uses the
      // current value and then advance it.
      nStr++;
      result.add(new PrintStr(nStr++,
          "Масса известковой пыли", "M<sub>LD,y</sub>", "т", getIzvest()
              .getM() + ""));
      result.add(new PrintStr(nStr++,
          "Cтепень кальцинирования извесковой пыли", "F<sub>LD,y</sub>",
          "доля", getIzvest().getF() + ""));
    } else if (getIzvest().getPrType() == 2) {
      reportTitle += "по данным об объемах произведенной продукции";
      result.add(new PrintStr(nStr++, "Производство извести за период",
          "LP<sub>y</sub>", "т", getIzvest().getF() + ""));
      int addStr = 1;
      result.add(new PrintStr(nStr, "Содержание оксидов в извести ", " ", " ",
          ""));
      // Reads list 2, the oxide table, which is the one used for type 2.
      for (DopInfo info : getIzvest().getList2()) {
        result.add(new PrintStr(nStr + "." + addStr,
            "Массовая доля оксида в извести " + info.getName(),
            "M<sub>" + addStr + ",L,y</sub>", "доля", info.getM() + ""));
        result.add(new PrintStr(nStr + "." + addStr,
            "Коэффициент выбросов для оксида " + info.getName(), "EF<sub>CO2,"
                + addStr + "</sub>", "т СО<sub>2</sub>/т", info.getEF() + ""));
        result.add(new PrintStr(nStr + "." + addStr,
            "Массовая доля оксида в известковой пыли " + info.getName(),
            "W<sub>i,LD," + addStr + "</sub>", "доля", info.getW() + ""));
        addStr++;
      }
      nStr++;
      result
          .add(new PrintStr(
              nStr++,
              "Масса известковой пыли, образованный за период",
              "M<sub>LD,y</sub>", "т", getIzvest().getM() + ""));
    }
    // Appended for every type, so with an unknown type the report holds only this row, numbered 1.
    result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>",
        "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getIzvest().getECO2() + ""));
    return result;
  }

  /**
   * Rows are the live entries of list 2 in the current Izvest. Both fraction columns are checked
   * by checkValue, and setValueAt also caps them at 1.0.
   */
  private class TableModel2 extends AbstractPGTableModel implements
      JTableExt.CheckValueModel {

    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_M = 1;
    private static final int COLUMN_EF = 2;
    private static final int COLUMN_W = 3;
    private static final int COLUMNS_COUNT = 4;

    private final int[] COLUMN_WIDTHS = { -1, 150, 150, 150 };

    private final String[] COLUMN_TIPS = {
        "<html>Наименование оксида</html>",
        "<html>Массовая доля оксида в извести, доля</html>",
        "<html>Коэффициент выбросов для оксида, полученного из карбонатного сырья, т СО<sub>2</sub>/т</html>",
        "<html>Массовая доля оксида в известковой пыли, доля </html>" };

    public final String[] COLUMN_TITLES = {
        "<html>Оксид</html>",
        "<html>Массовая доля,<br> доля (<i>W<sub>i,L,y</sub></i>)</html>",
        "<html>Коэффициент выбросов,<br> т CO<sub>2</sub>/т (<i>EF<sub>CO2,i</sub></i>) </html>",
        "<html>Доля в пыли,<br> доля(<i>W<sub>i,LD,y</sub></i>) </html>" };

    private static final long serialVersionUID = 1L;

    @Override
    public int getColumnCount() {
      return COLUMNS_COUNT;
    }

    @Override
    public int[] getColumnWidths() {
      return COLUMN_WIDTHS;
    }

    @Override
    public String[] getColumnTips() {
      return COLUMN_TIPS;
    }

    public String[] getColumnTitles() {
      return COLUMN_TITLES;
    }

    @Override
    public int getRowCount() {
      if (getList() == null) {
        return 0;
      }
      return getList().size();
    }

    @Override
    public List<DopInfo> getList() {
      if (getIzvest() != null) {
        return getIzvest().getList2();
      }
      return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      List<DopInfo> list = getList();
      if (list != null && list.size() > rowIndex) {
        DopInfo dopInfo = getList().get(rowIndex);
        if (dopInfo != null) {
          switch (columnIndex) {
          case COLUMN_NAME:
            return dopInfo.getName();
          case COLUMN_M:
            return dopInfo.getMD();
          case COLUMN_EF:
            return dopInfo.getEF();
          case COLUMN_W:
            return dopInfo.getW();
          default:
            break;
          }
        }
      }
      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case COLUMN_NAME:
        return String.class;
      case COLUMN_EF:
      case COLUMN_W:
      case COLUMN_M:
        return Double.class;
      default:
        return Object.class;
      }
    }

    @Override
    public String getColumnName(int column) {
      return getColumnTitles()[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      DopInfo dopInfo = getList().get(rowIndex);
      if (dopInfo != null) {
        switch (columnIndex) {
        case COLUMN_NAME:
          dopInfo.setName((String) aValue);
          break;
        case COLUMN_M:
          // Only the upper bound is capped here: 1.3 is stored as 1.0, while -0.2 passes this step
          // unchanged.
          double m = ((Double) aValue);
          if (m > 1.0) {
            m = 1.0;
          }
          dopInfo.setM(m);
          break;
        case COLUMN_EF:
          dopInfo.setEF(((Double) aValue));
          break;
        case COLUMN_W:
          // Same capping as the oxide fraction: values above 1.0 become 1.0.
          double w = ((Double) aValue);
          if (w > 1.0) {
            w = 1.0;
          }
          dopInfo.setW(w);
          break;
        default:
          break;
        }
      }
      // Any edit marks the methodics dirty and refreshes the emission through calc.
      getIzvest().setDirty();
      calc();
    }

    @Override
    public boolean checkValue(int row, int column, Object value) {
      // Oxide and dust fractions must lie in 0..1, for example 0.56 is accepted and 1.4 rejected;
      // the emission factor is not limited.
      if (column == COLUMN_M || column == COLUMN_W) {
        if (!((Double) value >= 0 && (Double) value <= 1.0)) {
          return false;
        }
      }
      return true;
    }
  }

}
