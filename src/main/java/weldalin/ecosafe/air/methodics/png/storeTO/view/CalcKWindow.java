/*
 * Modal dialog that lets the user pick a rate constant k for one waste item. The waste type,
 * climate zone and moisture level select a pair of reference values, k and half-life, from kTab.
 * The user may then override the half-life, which is converted to k, or type k directly. The three
 * combo boxes share one listener that reloads both fields from the table, and updateFields presets
 * the type from the waste's index when the panel is built. Callers show the dialog, which blocks
 * until OK or Cancel hides it, then read isOk and getK.
 */
package weldalin.ecosafe.air.methodics.png.storeTO.view;

import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.swing.JFormulaLabel;
import and.swing.TextField;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Окно расчета постоянной скорости реакции k для отхода
 */
public class CalcKWindow extends JDialog {

  /**
   * The waste item the dialog is opened for; its name is shown read-only and its index picks the
   * initial waste type.
   */
  DopInfo waste;

  private JPanel centerPanel;
  private JPanel buttonPanel;
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Set to true only by the OK button and to false by Cancel; closing the window leaves the value
   * it had.
   */
  private boolean isOk;
  /**
   * Latest rate constant, written by the table lookup, by Enter in the half-life field and by each
   * valid keystroke in the k field; getK returns it whatever the OK state.
   */
  private double k;
  private TextField wasteField;
  private JComboBox<String> typeSelect;
  private JComboBox<String> zoneSelect;
  private JComboBox<String> wSelect;
  private TextField tField;
  private TextField kField;

  //Таблица констант скорости: [тип отходов][климатическая зона][влажность][k, период полураспада]
  private double kTab[][][][] = {
      // медленно разлагающиеся отходы (бумажные или текстильные)
      {{{0.04, 17}, {0.06, 12}}, {{0.045, 15}, {0.07, 10}}},
      // медленно разлагающиеся отходы (древесные отходы или солома)
      {{{0.02, 35}, {0.03, 23}},{{0.025, 28}, {0.035, 20}}},
      // умеренно разлагающиеся отходы (непищевые отранические)
      {{{0.05, 14}, {0.1, 7}}, {{0.065, 11}, {0.17, 4}}},
      // быстро разлагающиеся отходы
      {{{0.06, 12}, {0.185, 4}}, {{0.085, 18}, {0.4, 2}}},
      // ТКО(в целом)
      {{{0.05, 14}, {0.09, 7}}, {{0.065, 11}, {0.17, 4}}}};

  /**
   * One listener instance is cached and attached to all three combo boxes.
   */
  private ActionListener select;

  public CalcKWindow(Frame f, DopInfo waste) {
    super(f);
    this.waste = waste;
    initialize();
  }

  public CalcKWindow(Dialog d, DopInfo waste) {
    super(d);
    this.waste = waste;
    initialize();
  }

  private void initialize() {
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Modal, so making the dialog visible blocks the caller until a button hides it; closing the
    // window disposes it.
    setModal(true);
    setTitle("Используемое топливо");
    setMinimumSize(new Dimension(650, 300));
    pack();
    add(getCenterPanel(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
    Utils.screenCenter(this, getOwner());
  }

  private JPanel getCenterPanel() {
    if (centerPanel == null) {
      centerPanel = new JPanel(new GridBagLayout());
      centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      GridBagLayout gridBagLayout = (GridBagLayout) centerPanel.getLayout();
      // Three columns: labels first, then either a wide control spanning two columns or a formula
      // label next to an input field.
      gridBagLayout.columnWidths = new int[] {120, 50, 50};
      gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(4, 4, 4, 4);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridy = 0;
      // выбранный отход
      centerPanel.add(new JLabel("Отход:"), c);
      wasteField = new TextField();
      wasteField.setEditable(false);
      wasteField.setText(waste.getName());
      c.gridx ++;
      c.gridwidth = 2;
      centerPanel.add(wasteField, c);
      // Тип отходов 5 вариантов
      c.gridx = 0;
      c.gridy ++;
      centerPanel.add(new JLabel("Тип отходов:"), c);
      typeSelect = new JComboBox<String>();
      typeSelect.addItem("Медленно разлагающиеся отходы (бумажные или текстильные)");
      typeSelect.addItem("Медленно разлагающиеся отходы (древесные отходы или солома)");
      typeSelect.addItem("Умеренно разлагающиеся отходы (непищевые отранические или )");
      typeSelect.addItem("Быстро разлагающиеся отходы");
      typeSelect.addItem("ТКО(в целом)");

      c.gridx++;
      c.gridwidth = 2;
      centerPanel.add(typeSelect, c);

      // Климатическая зона 2 варианта
      c.gridx = 0;
      c.gridwidth = 1;
      c.gridy++;
      centerPanel.add(new JLabel("Климатическая зона:"), c);
      zoneSelect = new JComboBox<String>();
      zoneSelect.addItem("Арктическая и умеренная (МАТ < 20°С)");
      zoneSelect.addItem("Тропическая (МАТ > 20°С)");

      c.gridx++;
      c.gridwidth = 2;
      centerPanel.add(zoneSelect, c);

      // Уровень влажности 2 варианта
      c.gridx = 0;
      c.gridy++;
      c.gridwidth = 1;
      centerPanel.add(new JLabel("Уровень влажности:"), c);
      wSelect = new JComboBox<String>();
      // The moisture labels depend on zoneSelect, which already has its first entry selected after
      // the addItem calls, so the arctic/temperate labels are used; later zone changes only reload
      // the table values and do not refill this list.
      updateWSelect();
      c.gridx++;
      c.gridwidth = 2;
      centerPanel.add(wSelect, c);

      // Период полураспада отхода
      c.gridx = 0;
      c.gridy++;
      centerPanel.add(new JLabel("Период полураспада отхода"), c);
      tField = new TextField();
      tField.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Pressing Enter in the half-life field recomputes the text of the k field, as
              // ln(2)/t kept at scale 3. For example, t = 17 gives about 0.041. The field k is
              // then set to the value shown in kField.
              double t = Double.parseDouble(tField.getText());
              ScaleDouble k = new ScaleDouble(Math.log(2) / t, 3);
              kField.setText(k.toString());
              CalcKWindow.this.k = Double.parseDouble(kField.getText());
            }

          });
      // The formula label sits in the middle column and the input field in the right one.
      c.gridx ++;
      JFormulaLabel ftLabel = new JFormulaLabel("t_{1/2}");
      centerPanel.add(ftLabel, c);
      c.gridx ++;
      centerPanel.add(tField, c);

      // Постоянная реакции
      c.gridx = 0;
      c.gridy++;
      centerPanel.add(new JLabel("Постоянная реакции"), c);
      kField = new TextField();
      kField.addKeyListener(
          new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
              try {
                // On each key release the text is parsed. A valid number updates k, restores a
                // grey border and enables OK. Unparsable text, including an empty field, marks the
                // field red, disables OK and leaves k at its previous value.
                k = Double.parseDouble(kField.getText());
                kField.setBorder(new LineBorder(Color.gray));
                getOkButton().setEnabled(true);
              } catch (NumberFormatException e1) {
                kField.setBorder(new LineBorder(Color.red));
                getOkButton().setEnabled(false);
              }
            }
          });
      c.gridx ++;
      JFormulaLabel fkLabel = new JFormulaLabel("k=Ln(2)/t_{1/2}");
      centerPanel.add(fkLabel, c);
      c.gridx ++;
      centerPanel.add(kField, c);

        c.gridx = 0;
        c.gridy++;
      // An empty label in a row with vertical weight takes up spare height, so the input rows stay
      // at the top.
      c.weighty = 0.3;
      centerPanel.add(new JLabel(""), c);
      // Presets are applied before the listeners are attached, so the selections made here do not
      // fire updateKTab; updateFields calls it once itself.
      updateFields();
      typeSelect.addActionListener(getComboBoxSelect());
      zoneSelect.addActionListener(getComboBoxSelect());
      wSelect.addActionListener(getComboBoxSelect());
    }
    return centerPanel;
  }

  private ActionListener getComboBoxSelect() {
    if (select == null) {
      select = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Any change of type, zone or moisture reloads both fields and overwrites values the
          // user typed.
          updateKTab();
        }
      };
    }
    return select;
  }

  // обновление предлагаемых значений в поле ввода
  private void updateFields() {
    // Maps the waste index to a type row; for example, index 2 selects row 3 (fast decaying) and
    // index 3 selects row 1 (wood or straw). Indices 7, 9, 10 and 11 clear the selection, so the
    // lookup is skipped and both fields stay blank. An index outside 0–12 leaves the type as it
    // was, initially the first row.
    int wasteIndex = waste.getIndex();
    switch (wasteIndex) {
      case 0:
        typeSelect.setSelectedIndex(0);
        break;
      case 1:
        typeSelect.setSelectedIndex(0);
        break;
      case 2:
        typeSelect.setSelectedIndex(3);
      break;
      case 3:
        typeSelect.setSelectedIndex(1);
        break;
      case 4:
        typeSelect.setSelectedIndex(2);
        break;
      case 5:
        typeSelect.setSelectedIndex(2);
        break;
      case 6:
        typeSelect.setSelectedIndex(2);
        break;
      case 7:
        typeSelect.setSelectedIndex(-1);
        break;
      case 8:
        typeSelect.setSelectedIndex(2);
        break;
      case 9:
        typeSelect.setSelectedIndex(-1);
        break;
      case 10:
        typeSelect.setSelectedIndex(-1);
        break;
      case 11:
        typeSelect.setSelectedIndex(-1);
        break;
      case 12:
        typeSelect.setSelectedIndex(2);
        break;
    }
    // Zone and moisture reset to their first entries and the text fields are cleared before the
    // lookup, so a cleared type leaves them empty.
    zoneSelect.setSelectedIndex(0);
    wSelect.setSelectedIndex(0);
    tField.setText("");
    kField.setText("");
    updateKTab();
  }

  public void updateKTab() {
    double t = 0;
    // With no type selected nothing is written, and k keeps its previous value.
    if (typeSelect.getSelectedIndex() != -1) {
      // Index order is type, zone, moisture, then 1 for half-life or 0 for k; for example, type 0,
      // zone 0 and moisture 0 give t = 17, shown as "17.0", and k = 0.04.
      t = kTab[typeSelect.getSelectedIndex()][zoneSelect.getSelectedIndex()][wSelect.getSelectedIndex()][1];
      tField.setText(String.valueOf(t));
      k = kTab[typeSelect.getSelectedIndex()][zoneSelect.getSelectedIndex()][wSelect.getSelectedIndex()][0];
      kField.setText(String.valueOf(k));
    }
  }

  public double getK() {
    return k;
  }

  private void updateWSelect() {
    wSelect.removeAllItems();
    // The second pair of labels is used only when the tropical zone is selected.
    if (zoneSelect.getSelectedIndex() == 0) {
      wSelect.addItem("Сухая (МАР/РЕТ < 1)");
      wSelect.addItem("Влажная (МАР/PET >1)");
    } else {
      wSelect.addItem("Сухая (МАР < 1000 мм)");
      wSelect.addItem("Сухая и влажная (МАР > 1000 мм)");
    }
    wSelect.revalidate();
    wSelect.repaint();
  }


  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel(new GridBagLayout());
      GridBagLayout gridBagLayout = (GridBagLayout) buttonPanel.getLayout();
      // Five columns with the buttons in the second and fourth, so the outer and middle columns
      // act as spacers.
      gridBagLayout.columnWidths = new int[] {100, 200, 50, 200, 100};
      gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};

      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(20, 4, 20, 4);
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 1;
      buttonPanel.add(getCancelButton(), c);
      c.gridx = 3;
      buttonPanel.add(getOkButton(), c);
    }
    return buttonPanel;
  }

  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton("OK");
      okButton.setHorizontalTextPosition(JButton.CENTER);
      okButton.setVerticalTextPosition(JButton.BOTTOM);
      okButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent event) {
              isOk = true;
              // Hiding rather than disposing ends the modal wait while keeping k and isOk
              // readable.
              setVisible(false);
            }
          });
    }
    return okButton;
  }

  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton("Отмена");
      cancelButton.setHorizontalTextPosition(JButton.CENTER);
      cancelButton.setVerticalTextPosition(JButton.BOTTOM);
      cancelButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent event) {
              isOk = false;
              setVisible(false);
            }
          });
    }
    return cancelButton;
  }

  public boolean isOk() {
    return isOk;
  }

}
