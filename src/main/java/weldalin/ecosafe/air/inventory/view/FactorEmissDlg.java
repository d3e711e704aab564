/*
 * Shows a modal dialog for editing the yearly coefficients that scale gross emissions over the
 * years that follow a chosen development year. Construction loads three lists through the
 * controller: the per-year coefficients, the per-source refinements and the emission source
 * regions. The table edits the per-year list. Every factor change is copied into the per-source
 * list, and every year change shifts both lists. The dirty flag enables the save button and drives
 * the unsaved-changes prompt. Save writes the year and both lists back through the controller.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.ScrollPane;
import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.FactorEmiss;
import weldalin.ecosafe.air.inventory.FactorEmissSource;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PDVYear;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.LimitLengthField;
import and.swing.NumericFieldListener;
import and.swing.Utils;
import and.util.SortedList;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class FactorEmissDlg extends JDialog implements ActionListener, DirtyListener {
  private static final long serialVersionUID = 1L;
  private JPanel centerPanel;
  private JTextField yearField;
  private JTable table;
  private TableModel factorEmissModel;
  /**
   * Holds one row per year, from yearPdv+1 through yearPdv+getPDVYearCount(). The table model
   * reads this list directly, so replacing it must be followed by a table revalidate.
   */
  private List<FactorEmiss> factorList;
  private InventoryController controller;
  private TaskShell taskShell;
  /**
   * Zero means no year has been set yet. The year field stays blank then, and the default action
   * uses the current calendar year.
   */
  private int yearPdv; // год ПДВ
  private JToolBar toolBar;
  private JButton exitButton;
  private boolean dirty; // признак изменения данных
  private JButton sourcesButton;
  private JButton defaultButton;
  private JButton saveButton;
  /**
   * Holds per-source coefficients keyed by year and source number. It is shared by reference with
   * the sources dialog, which edits it in place.
   */
  private List<FactorEmissSource> factorEmissSources;
  private List<EmissionSourceRegion> esList;
  private String nuCode;
  private boolean editable;

  /**
   * The fields are assigned before initialize() runs because initTable and getYearField read
   * yearPdv, nuCode and editable.
   */
  public FactorEmissDlg(Dialog owner, TaskShell shell, InventoryController controller
      , String nuCode, int yearPdv, boolean editable) {
    super(owner, true);
    this.controller = controller;
    this.nuCode = nuCode;
    this.taskShell = shell;
    this.yearPdv = yearPdv;
    this.editable = editable;
    initialize();
  }

  /**
   * Does the same work as the Dialog-owner constructor, for a Frame owner.
   */
  public FactorEmissDlg(Frame owner, TaskShell shell, InventoryController controller
      , String nuCode, int yearPdv, boolean editable) {
    super(owner, true);
    this.controller = controller;
    this.nuCode = nuCode;
    this.taskShell = shell;
    this.yearPdv = yearPdv;
    this.editable = editable;
    initialize();
  }

  private void initialize() {
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // the close box asks about unsaved changes as the Exit button does
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        if (canClose()) {
          dispose();
        }
      }
    });
    setTitle("Коэффициенты изменения валового выброса");
    setSize(400, 300);
    // initTable must run before getCenterPanel because the table model reads factorList as soon as
    // it is built. If loading fails, the error is shown and the toolbar and table are never added.
    try {
      initTable(controller.getFactorEmissList(nuCode));
      factorEmissSources = controller.getFactorEmissSourceList(nuCode);
      esList = controller.getSourceRegions(nuCode, 0);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(getToolBar(), BorderLayout.NORTH);
      panel.add(getCenterPanel(), BorderLayout.CENTER);
      setContentPane(panel);
    } catch (DaoException e) {
      showError(e);
    }
    Utils.screenCenter(this, getOwner());
  }

  private boolean isDirty() {
    return dirty;
  }

  /**
   * Keeps the save button's enabled state in step with the flag, so the only way to enable saving
   * is through this setter.
   */
  private void setDirty(boolean dirty) {
    this.dirty = dirty;
    getSaveButton().setEnabled(dirty);
  }

  private JToolBar getToolBar() {
    if (toolBar == null) {
      toolBar = new JToolBar();
      toolBar.setFloatable(false);
      // A read-only dialog offers only the exit button.
      if (editable) {
        toolBar.add(getSaveButton());
        toolBar.addSeparator();
        toolBar.add(getDefaultButton());
        toolBar.add(getSourcesButton());
      }
      toolBar.add(getExitButton());
    }
    return toolBar;
  }

  private JButton getSaveButton() {
    if (saveButton == null) {
      saveButton = new JButton(EcoResources.getInstance().getIcon("save.gif"));
      saveButton.setToolTipText("Сохранение изменений");
      saveButton.setActionCommand("save");
      saveButton.addActionListener(this);
      saveButton.setEnabled(false);
    }
    return saveButton;
  }

  private JButton getDefaultButton() {
    if (defaultButton == null) {
      defaultButton = new JButton("По умолчанию");
      defaultButton.setToolTipText("Установка коэффициентов по умолчанию");
      defaultButton.setActionCommand("default");
      defaultButton.addActionListener(this);
    }
    return defaultButton;
  }

  private JButton getSourcesButton() {
    if (sourcesButton == null) {
      sourcesButton = new JButton("Уточнение коэфф.");
      sourcesButton.setToolTipText("Уточнение коэффициентов по источникам выбросов");
      sourcesButton.setActionCommand("sources");
      sourcesButton.addActionListener(this);
    }
    return sourcesButton;
  }

  private JButton getExitButton() {
    if (exitButton == null) {
      exitButton = new JButton("Закрыть",
          EcoResources.getInstance().getIcon("back.png"));
      exitButton.setActionCommand("exit");
      exitButton.addActionListener(this);
    }
    return exitButton;
  }
  
  private boolean canClose() {
    if (isDirty()) {
      int option = JOptionPane.showConfirmDialog(this, "Данные изменены. Сохранить изменения?",
          getTitle(), JOptionPane.YES_NO_CANCEL_OPTION); 
      // Yes closes only if the save succeeds, so a failed save keeps the dialog open. No falls
      // through and closes without saving. Cancel or dismissing the prompt keeps the dialog open.
      if (option == JOptionPane.YES_OPTION) {
        return save();
      } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
        return false;
      }
    }
    return true;
  }
  
  private boolean save() {
    try {
      // The year is stored before the lists because the list rows are numbered from it.
      controller.setYearPdv(nuCode, yearPdv);
      controller.setFactorEmissList(nuCode, factorList, factorEmissSources);
      setDirty(false);
      return true;
    } catch (WeldalinException e1) {
      showError(e1);
    } catch (DaoException e1) {
      showError(e1);
    }
    return false;
  }

  private JPanel getCenterPanel() {
    if (centerPanel == null) {
      centerPanel = new JPanel(new BorderLayout());
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel.add(new JLabel("Год разработки ПДВ"));
      panel.add(getYearField());
      centerPanel.add(panel, BorderLayout.NORTH);
      centerPanel.add(new ScrollPane(getTable()), BorderLayout.CENTER);
    }
    return centerPanel;
  }

  private JTextField getYearField() {
    if (yearField == null) {
      yearField = new LimitLengthField(4);
      yearField.setColumns(4);
      yearField.setEditable(editable);
      yearField.addKeyListener(new NumericFieldListener());
      if (yearPdv > 0) {
        yearField.setText(yearPdv + "");
      }
      // Both focus loss and Enter call changeYearField. A repeated call with the same text does
      // nothing, because changeYearField skips unchanged years.
      if (editable) {
        yearField.addFocusListener(new FocusListener() {
          @Override
          public void focusGained(FocusEvent e) {
          }

          @Override
          public void focusLost(FocusEvent e) {
            changeYearField();
          }
        });

        yearField.addKeyListener(new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              changeYearField();
            }
          }
        });
      }
    }
    return yearField;
  }

  /**
   * Text that does not parse leaves y at 0, so the edit is ignored. Years below 2000 are raised to
   * 2000 and written back, so typing 1995 results in 2000.
   */
  private void changeYearField() {
    int y = 0;
    try {
      y = Integer.parseInt(yearField.getText());
    } catch (Exception ex) {
    }

    if (y > 0) {
      if (y < 2000) { // контроль минимального года
        y = 2000;
        yearField.setText(y + "");
      }
      if (y != yearPdv) {
        setYear(y);
      }
    }
  }

  private void initTable(List<FactorEmiss> list) {
    factorList = new SortedList<FactorEmiss>();
    // Each row starts with coefficient 1.0. It is replaced by the loaded entry that indexOf
    // matches for that year. For example, with yearPdv 2010, a stored 2012 entry fills the second
    // row.
    for (int i = 0; i < getPDVYearCount(); i++) {
      FactorEmiss fe = new FactorEmiss(yearPdv + i + 1, 1.0d);
      int ind = list.indexOf(fe);
      if (ind >= 0) {
        fe = list.get(ind);
      }
      factorList.add(fe);
    }
  }

  /**
   * Перезаполнить список факторов эмиссии для нового года разработки ПДВ,
   * сохраняя прежние коэффициенты (новые строки получают коэффициент 1.0)
   * @param y
   *    год разработки ПДВ
   */
  protected void setYear(int y) {
    int oldYear = yearPdv;
    yearPdv = y;
    yearField.setText(y + "");

    // Factors are kept by position, not by year. Moving from 2010 to 2012 turns rows 2011:0.9 and
    // 2012:0.8 into 2013:0.9 and 2014:0.8. Extra rows get 1.0.
    List<FactorEmiss> newFactorList = new SortedList<FactorEmiss>();
    for (int i = 0; i < getPDVYearCount(); i++) {
      if (i >= factorList.size()) {
        newFactorList.add(new FactorEmiss(y + i + 1, 1.0d));
      } else {
        newFactorList.add(new FactorEmiss(y + i + 1, factorList.get(i).getFactor()));
      }
    }

    factorList = newFactorList;
    getTable().revalidate();
    getTable().repaint();
    setDirty(true);

    // The per-source entries are renamed in an order that avoids collisions. Moving from 2010 to
    // 2011 with two rows renames 2012→2013 before 2011→2012. The opposite order would rename the
    // 2011 entry to 2012 and then move it again to 2013. Moving backwards uses ascending order for
    // the same reason.
    if (oldYear < yearPdv) {
      for (int i = getPDVYearCount() - 1; i >= 0; i--) {
        changeYear(oldYear + i + 1, yearPdv + i + 1);
      }
    } else {
      for (int i = 0; i < getPDVYearCount(); i++) {
        changeYear(oldYear + i + 1, yearPdv + i + 1);
      }
    }
  }

  /**
   * Заполнить (перезаполнить) список факторов эмиссии для года разработки ПДВ заданным коэффициентом
   * @param y
   *    год разработки ПДВ
   * @param f
   *    коэффициент
   */
  protected void setYear(int y, double f) {
    yearPdv = y;
    yearField.setText(y + "");

    // Unlike setYear(int), this overload reuses and mutates the existing row objects and leaves
    // per-source years untouched. The default action clears that list afterwards.
    for (int i = 0; i < getPDVYearCount(); i++) {
      if (i >= factorList.size()) {
        factorList.add(new FactorEmiss(y + i + 1, f));
      } else {
        factorList.get(i).setYear(y + i + 1);
        factorList.get(i).setFactor(f);
      }
    }
    getTable().revalidate();
    getTable().repaint();
    setDirty(true);
  }

  /**
   * Copies the row's factor to the matching entry of every source region. A missing entry is
   * created only when the factor differs from 1.0. Setting an existing entry back to 1.0 updates
   * it and does not remove it.
   */
  private void updateFactorEmissList(FactorEmiss f) {
    for (EmissionSourceRegion es : esList) {
      FactorEmissSource fs = new FactorEmissSource(f.getYear(), f.getFactor(), es.getNumber());
      int i = factorEmissSources.indexOf(fs);
      if (i >= 0) {
        factorEmissSources.get(i).setFactor(f.getFactor());
      } else if (f.getFactor() != 1.0) {
        factorEmissSources.add(fs);
      }
    }
  }

  private void changeYear(int oldYear, int newYear) {
    // Returns early when the old year is not after 2000, which includes rows numbered from an
    // unset year of 0. It also returns when nothing moved.
    if (oldYear <= 2000 || oldYear == newYear) {
      return;
    }
    for (EmissionSourceRegion es : esList) {
      FactorEmissSource fs = new FactorEmissSource(oldYear, 0.0, es.getNumber());
      // indexOf returns the first match, so at most one entry per source and year is renamed.
      int i = factorEmissSources.indexOf(fs);
      if (i >= 0) {
        factorEmissSources.get(i).setYear(newYear);
      }
    }
  }

  private void showError(Throwable e) {
    taskShell.showError(this, e);
  }

  private JTable getTable() {
    if (table == null) {
      table = new JTableExt(getFactorEmissModel());
      table.setColumnSelectionAllowed(true);
      table.getTableHeader().setReorderingAllowed(false);
      int[] w = {100, -1};
      ((JTableExt) table).setColumnWidths(w);
    }
    return table;
  }

  private TableModel getFactorEmissModel() {
    if (factorEmissModel == null) {

      factorEmissModel = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;

        @Override
        public int getColumnCount() {
          return 2;
        }

        @Override
        public int getRowCount() {
          return factorList.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
          if (columnIndex == 0) {
            return factorList.get(rowIndex).getYear();
          } else if (columnIndex == 1) {
            return factorList.get(rowIndex).getFactor();
          }
          return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
          // Only the coefficient column is written. A null value becomes 0.0, and the unboxing
          // cast relies on getColumnClass reporting Double. Equal values change nothing and leave
          // the dirty flag alone.
          if (columnIndex == 1) {
            FactorEmiss f = factorList.get(rowIndex);
            double d = (aValue==null) ? 0.0 : (double) aValue;
            if (f.getFactor() != d) {
              f.setFactor(d);
              updateFactorEmissList(f);
              setDirty(true);
            }
          }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
          if (columnIndex == 0) {
            return Integer.class;
          }
          return Double.class;
        }

        @Override
        public String getColumnName(int column) {
          if (column == 0) {
            return "Год";
          }
          return "Коэффициент";
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
          if (columnIndex == 1 && editable) {
            return true;
          }
          return false;
        }

      };
    }
    return factorEmissModel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if ("exit".equals(e.getActionCommand())) {
      if (canClose()) {
        // Exit only hides the dialog, while the window close box disposes it.
        setVisible(false);
      }
    } else if ("save".equals(e.getActionCommand())) {
      save();
    } else if ("sources".equals(e.getActionCommand())) {
      // The shared per-source list is passed by reference. While the dialog is showing, this
      // dialog listens for its dirty events, and the listener is removed once setVisible returns.
      FactorEmissSourceDlg dlg = new FactorEmissSourceDlg(this, esList, getFactorEmissSources(),
          yearPdv);
      dlg.addDirtyListener(this);
      dlg.setVisible(true);
      dlg.removeDirtyListener(this);
    } else if ("default".equals(e.getActionCommand())) {
      // With no year set, the default action uses the current calendar year. It resets every
      // coefficient to 1.0 and discards all per-source refinements.
      if (yearPdv == 0) {
        Calendar c = Calendar.getInstance();
        setYear(c.get(Calendar.YEAR), 1.0d);
      } else {
        setYear(yearPdv, 1.0d);
      }
      getFactorEmissSources().clear();
    }
  }

  private List<FactorEmissSource> getFactorEmissSources() {
    return factorEmissSources;
  }

  @Override
  public void changeDirty(DirtyEvent e) {
    // Only events that report a change are acted on, so the child dialog can never clear this
    // dialog's unsaved state.
    if (e.getDirty()) {
      setDirty(true);
    }
  }
  
  public int getPDVYearCount() {
    // Delegates to PDVYear with the current yearPdv. Calling it after yearPdv changes therefore
    // gives the row count for the new year.
    return PDVYear.getPDVYearCount(this.yearPdv);
  }
}
