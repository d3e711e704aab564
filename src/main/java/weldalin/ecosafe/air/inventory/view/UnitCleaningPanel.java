/*
 * Shows and edits the gas cleaning installations of one emission unit and, below them, the
 * pollutants that the selected installation cleans. The upper table is backed by the unit's gas
 * cleaning list. Selecting a row stores it in currentGasCleaning, which the lower table's model
 * reads on every call, so the pollutant table follows the upper selection. Toolbar actions go
 * through actionPerformed by command string to add, copy, replace or delete an installation or to
 * open a passport window, while the two pollutant actions carry their own handlers. Edits mark the
 * source and inventory dirty, often the unit too, and then refresh the tables, action states and
 * count label.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.CleaningPollutants;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.GasCleaningDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Acts as its own ActionListener: the upper toolbar actions are created with this panel as
 * listener and are dispatched by command in actionPerformed.
 */
public class UnitCleaningPanel extends TaskPanel implements ActionListener {

  private static final long serialVersionUID = 1L;
  /**
   * Key under which the split pane divider location is kept in the task shell's properties;
   * initialize reads it and saveProperties writes it.
   */
  private static final String CLEANING_PANEL_DIVIDER = "CleaningPanel.divider"; //$NON-NLS-1$
  // top panel
  private JPanel topPanel;
  private JPanel pollPanel;
  private TableModel sourcesModel;
  private JSortedTable gasCleaningTable;
  /**
   * Gas cleaning in the selected upper row, or null. The selection listener sets it, and the
   * pollutant model and pollutant actions read it.
   */
  private GasCleaning currentGasCleaning;
  private ToolBar toolBar;
  private Action addAction;
  private Action delAction;
  // center panel
  private JPanel centerPanel;
  private JPanel gasCleaningPanel;
  private JSplitPane jSplitPane;
  // bottom panel
  private Action delPollAction;
  private Action addPollAction;
  private JToolBar pollToolBar;
  private JSortedTable pollTable;
  private TableModel pollsModel;
  /**
   * Equipment picker built on first use and then reused, so its equipment list is the one the
   * controller returned when it was built.
   */
  private CleaningEquipmentsDlg selectDlg;
  private Action copyAction;
  private Action selectAction;
  private Action passportAction;
  /**
   * Open passport window, paired with passportGouCleaning, the gas cleaning it was built for; the
   * two are compared with currentGasCleaning to decide whether the window can be reused.
   */
  private Window passportGouFrame;
  private GasCleaning passportGouCleaning;
  // model
  private InventoryController controller;
  private EmissionUnit eu;
  private EmissionSource es;
  private Inventory inventory;

  /**
   * The model objects are stored before initialize runs, because building the tables reads eu
   * through their models.
   */
  public UnitCleaningPanel(TaskView taskView, InventoryController controller, Inventory inventory, EmissionSource es, EmissionUnit eu) {

    super(taskView);
    this.controller = controller;
    this.eu = eu;
    this.es = es;
    this.inventory = inventory;

    initialize();
  }

  public InventoryController getController() {
    return controller;
  }

  private void initialize() {

    setLayout(new BorderLayout());
    add(getTopPanel(), BorderLayout.NORTH);
    add(getCenterPanel(), BorderLayout.CENTER);

    // The split pane is already built by getCenterPanel at this point, so its initial location of
    // 300 serves as the default when no value was saved.
    int i = getTaskView().getTaskShell().getProperty(CLEANING_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
    getJSplitPane().setDividerLocation(i);
    // Sets action states from the first-row selection made while the upper table was built.
    updateActions();
    updateCountLabel();
  }

  /**
   * Also registers the listener on both tables, so focus reaching either table notifies the same
   * listeners as the panel itself.
   */
  @Override
  public synchronized void addFocusListener(FocusListener l) {

    super.addFocusListener(l);
    getGasCleaningTable().addFocusListener(l);
    getPollTable().addFocusListener(l);
  }

  /**
   * Shows the number of rows in the upper table; does nothing when the base panel supplies no
   * count label.
   */
  protected void updateCountLabel() {

    if (getCountLabel() != null) {
      getCountLabel().setText("Количество ГОУ:  " + getGasCleaningTable().getRowCount()); //$NON-NLS-1$
    }
  }

  @Override
  public void saveProperties() {

    super.saveProperties();
    // Saves the divider position under the same key that initialize reads, so the layout survives
    // a restart of the panel.
    getTaskView().getTaskShell().setProperty(CLEANING_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
  }

  JPanel getTopPanel() {

    if (topPanel == null) {
      topPanel = new JPanel(new BorderLayout());
      topPanel.add(getToolBar(), BorderLayout.NORTH);
      topPanel.add(createInfoPanel(15), BorderLayout.SOUTH);
    }
    return topPanel;
  }

  JToolBar getToolBar() {

    if (toolBar == null) {
      toolBar = new ToolBar();
      toolBar.setTextVisible(true);
      // The editing buttons appear only in editable mode; the passport button is added in every
      // mode.
      if (isEditable()) {
        toolBar.add(getAddAction());
        toolBar.add(getCopyAction());
        toolBar.add(getDelAction());
        toolBar.addSeparator();
        toolBar.add(getSelectAction());
      }
      toolBar.add(getPassportAction());
    }
    return toolBar;
  }

  public Action getSelectAction() {

    if (selectAction == null) {
      // Each command string given to these actions must match a branch in actionPerformed, which
      // receives the event because this panel is passed as the listener.
      selectAction = new EcosafeBaseAction("select_value", this); //$NON-NLS-1$
    }
    return selectAction;
  }

  public Action getAddAction() {

    if (addAction == null) {
      addAction = new InventoryBaseAction("add_cleaning", this); //$NON-NLS-1$
    }
    return addAction;
  }

  public Action getCopyAction() {

    if (copyAction == null) {
      copyAction = new InventoryBaseAction("copy_cleaning", this); //$NON-NLS-1$
    }
    return copyAction;
  }

  public Action getDelAction() {

    if (delAction == null) {
      delAction = new InventoryBaseAction("del_cleaning", this); //$NON-NLS-1$
    }
    return delAction;
  }

  public Action getPassportAction() {

    if (passportAction == null) {
      passportAction = new InventoryBaseAction("gou_passport", this); //$NON-NLS-1$
    }
    return passportAction;
  }

  /**
   * Deletes the selected gas cleaning, treating the table row and the list index as the same
   * position.
   */
  protected void delGasCleaning() {

    int row = getGasCleaningTable().getSelectedRow();
    if (row >= 0 && row < eu.getGasCleaningList().size()) {
      eu.deleteGasCleaning(eu.getGasCleaningList().get(row));
      es.setDirty();
      inventory.setDirty();

      // After deletion the previous row is selected, or row 0 when the first was removed, clamped
      // to the new last index; e.g. deleting row 2 of 3 selects row 1, deleting row 0 of 3 selects
      // the new row 0, and an emptied list gives -1.
      getGasCleaningTable().clearSelection();
      if (row > 0) {
        row--;
      }
      if (row >= eu.getGasCleaningList().size()) {
        row = eu.getGasCleaningList().size() - 1;
      }
      updateGasCleaningTable(row);
    }
  }

  /**
   * Appends one new gas cleaning per picked equipment; when the picker is cancelled nothing
   * changes.
   */
  void addGasCleaning() throws WeldalinException {

    List<CleaningEquipment> equipments = selectCleaningEquipments();
    if (equipments != null) {
      // Row count is taken before adding, so the selection moves just past the old rows; e.g. with
      // 4 rows and two picks, row 4 is selected.
      int row = getGasCleaningTable().getRowCount();
      for (CleaningEquipment a : equipments) {
        GasCleaningDetails e = new GasCleaningDetails(0L);
        e.setCleaningEquipment(a);
        eu.addGasCleaning(e);
      }
      es.setDirty();
      inventory.setDirty();
      updateGasCleaningTable(row);
    }
  }

  /**
   * Replaces the equipment of the selected row with the first picked item; only GasCleaningDetails
   * rows can be changed, and any further picks are ignored.
   */
  void selectGasCleaning() throws WeldalinException {

    int row = getGasCleaningTable().getSelectedRow();
    if (row >= 0) {
      GasCleaning e = eu.getGasCleaningList().get(row);
      if (e instanceof GasCleaningDetails) {
        List<CleaningEquipment> equipments = selectCleaningEquipments();
        // A confirmed but empty pick keeps the equipment as is, yet still marks unit, source and
        // inventory dirty and refreshes the table.
        if (equipments != null) {
          if (equipments.size() > 0) {
            CleaningEquipment a = equipments.get(0);
            e.setDirty();
            ((GasCleaningDetails) e).setCleaningEquipment(a);
          }
          eu.setDirty();
          es.setDirty();
          inventory.setDirty();
          updateGasCleaningTable(row);
        }
      }
    }
  }

  /**
   * Adds a clone of the selected gas cleaning to the unit, then selects the last table row.
   */
  void copyGasCleaning() throws WeldalinException {

    int row = getGasCleaningTable().getSelectedRow();
    if (row >= 0) {
      GasCleaning old = eu.getGasCleaningList().get(row);
      GasCleaning newGC = (GasCleaning) old.clone();
      eu.addGasCleaning(newGC);
      es.setDirty();
      inventory.setDirty();
      updateGasCleaningTable(getGasCleaningTable().getRowCount() - 1);
    }
  }

  /**
   * Returns the picked equipments, or null when the dialog closes without confirmation; callers
   * treat null as a cancel.
   */
  private List<CleaningEquipment> selectCleaningEquipments() throws WeldalinException {

    if (selectDlg == null) {
      Window w = SwingUtilities.getWindowAncestor(this);
      // The dialog needs a Frame or a Dialog owner; any owner that is not a Frame is cast to
      // Dialog.
      if (w instanceof Frame) {
        selectDlg = new CleaningEquipmentsDlg((Frame) w, getController().getCleaningEquipmentList());
      }
      else {
        selectDlg = new CleaningEquipmentsDlg((Dialog) w, getController().getCleaningEquipmentList());
      }
    }
    selectDlg.setVisible(true);
    if (selectDlg.isOk()) {
      return selectDlg.getSelectedList();
    }
    return null;
  }

  /**
   * Clearing first sets currentGasCleaning to null through the listener, so the new selection
   * always differs from it and refreshes the pollutant table even when the same index is chosen
   * again.
   */
  private void updateGasCleaningTable(int row) {

    getGasCleaningTable().clearSelection();
    getGasCleaningTable().revalidate();
    getGasCleaningTable().repaint();
    getGasCleaningTable().changeSelection(row, 0, false, false);
    updatePollTable();
    updateCountLabel();
  }

  /**
   * Action states change only in editable mode. Add needs a unit; delete, copy and add pollutant
   * need a selected gas cleaning; delete pollutant needs a selected pollutant row.
   */
  private void updateActions() {

    if (isEditable()) {
      int row = getGasCleaningTable().getSelectedRow();
      getAddAction().setEnabled(eu != null);
      getDelAction().setEnabled(row >= 0);
      getCopyAction().setEnabled(row >= 0);

      getAddPollAction().setEnabled(row >= 0);
      row = getPollTable().getSelectedRow();
      getDelPollAction().setEnabled(row >= 0);
    }
  }

  private JPanel getCenterPanel() {

    if (centerPanel == null) {
      centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
    }
    return centerPanel;
  }

  private JSplitPane getJSplitPane() {

    if (jSplitPane == null) {
      jSplitPane = new JSplitPane();
      jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      jSplitPane.setDividerSize(4);
      jSplitPane.setDividerLocation(300);
      jSplitPane.setTopComponent(getGasCleaningPanel());
      jSplitPane.setBottomComponent(getPollPanel());
    }
    return jSplitPane;
  }

  private JPanel getGasCleaningPanel() {

    if (gasCleaningPanel == null) {
      gasCleaningPanel = new JPanel();
      gasCleaningPanel.setLayout(new BorderLayout());
      gasCleaningPanel.add(new ScrollPane(getGasCleaningTable()), BorderLayout.CENTER);
    }
    return gasCleaningPanel;
  }

  JTable getGasCleaningTable() {

    if (gasCleaningTable == null) {
      // removeEditor is overridden to repaint the whole table once cell editing ends.
      gasCleaningTable = new JSortedTable(getSourcesModel()) {

        private static final long serialVersionUID = 1L;

        @Override
        public void removeEditor() {

          super.removeEditor();
          repaint();
        }
      };
      gasCleaningTable.setColumnToolTips(COLUMN_HITS);
      gasCleaningTable.setColumnWidths(COLUMN_WIDTHS);
      gasCleaningTable.setColumnSelectionAllowed(true);
      gasCleaningTable.setFont(getFont());
      if (isEditable()) {
        gasCleaningTable.addAction(getAddAction());
        gasCleaningTable.addAction(getDelAction());
        gasCleaningTable.addKeyListener(new KeyAdapter() {

          @Override
          public void keyPressed(KeyEvent e) {

            // Ctrl+Space opens the editor for the current cell; the event is consumed so the
            // table's other key handling does not also act on it.
            if (e.getKeyCode() == KeyEvent.VK_SPACE && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
              e.consume();
              gasCleaningTable.showEditor();
            }
          }
        });
      }
      // Tracks the selected gas cleaning. The pollutant table is refreshed only when the selected
      // object changes, and a cleared selection sets the field to null without a refresh.
      gasCleaningTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent e) {

          GasCleaning old = currentGasCleaning;
          currentGasCleaning = null;

          int row = gasCleaningTable.getSelectedRow();
          if (row >= 0) {
            currentGasCleaning = eu.getGasCleaningList().get(row);
            if (old != currentGasCleaning) {
              updatePollTable();
            }
          }
        }
      });
      // Selecting the first row after the listener is attached sets currentGasCleaning from the
      // start, so the pollutant table has content on first display.
      if (gasCleaningTable.getModel().getRowCount() > 0) {
        gasCleaningTable.setRowSelectionInterval(0, 0);
      }
    }
    return gasCleaningTable;
  }

  /**
   * The pollutant model reads currentGasCleaning on every call, so revalidate and repaint are
   * enough to show another installation's pollutants; action states are refreshed along with it.
   */
  protected void updatePollTable() {

    getPollTable().revalidate();
    getPollTable().repaint();
    updateActions();
  }

  private TableModel getSourcesModel() {

    if (sourcesModel == null) {
      sourcesModel = new GasCleaningModel();
    }
    return sourcesModel;
  }

  /**
   * Column indexes of the upper table, also used directly to index COLUMN_NAMES and COLUMN_HITS.
   */
  private static final int COLUMN_NAME = 0;
  private static final int COLUMN_TIME = 1;
  private static final int COLUMN_TIMEEQ = 2;
  private static final int COLUMN_KPD = 3;
  private static final int COLUMN_PASSPORT = 4;
  private static final int COLUMNS_COUNT = 5;

  private static final int[] COLUMN_WIDTHS = new int[] { -1, 80, 80, 80, 120, 150 };
  private static final String[] COLUMN_NAMES = new String[] { "Наименование ГОУ", "Время Г", "Время Т", "КОГ, %", "№ паспорта" };
  private static final String[] COLUMN_HITS = new String[] { "Наименование газоочистной установки",
      "Время работы газоочистных установок, ч", "Время работы технологического оборудования, ч", "Коэффициент обеспеченности газоочисткой, %",
      "Номер паспорта (сертификата)" };

  /**
   * Model over the unit's gas cleaning list, whose indexes are the table rows, read through
   * getList.
   */
  private class GasCleaningModel extends AbstractSortedModel<GasCleaning> {

    private static final long serialVersionUID = 1L;

    @Override
    public int getColumnCount() {

      return COLUMNS_COUNT;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

      // A null entry in the list shows as an empty row.
      GasCleaning gc = getList().get(rowIndex);
      if (gc != null) {
        switch (columnIndex) {
        case COLUMN_NAME:
          return gc.getCleaningEquipment();
        case COLUMN_TIME:
          return gc.getWorkTime();
        case COLUMN_TIMEEQ:
          return gc.getWorkTimeEq();
        case COLUMN_KPD:
          return gc.getKpd();
        case COLUMN_PASSPORT:
          return gc.getNumPassport();
        }
      }
      return null;
    }

    /**
     * Any column not listed, which here is the KPD column, is typed as Double.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {

      switch (columnIndex) {
      case COLUMN_NAME:
        return CleaningEquipment.class;
      case COLUMN_TIME:
      case COLUMN_TIMEEQ:
        return Integer.class;
      case COLUMN_PASSPORT:
        return String.class;
      default:
        return Double.class;
      }
    }

    @Override
    public String getColumnName(int column) {

      return COLUMN_NAMES[column];
    }

    /**
     * In editable mode only the two work times and KPD can be edited; name and passport number
     * stay read-only in this table.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

      if (UnitCleaningPanel.this.isEditable()) {
        if (columnIndex != COLUMN_NAME && columnIndex != COLUMN_PASSPORT) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

      GasCleaning e = getList().get(rowIndex);
      switch (columnIndex) {
      // Editing either time recomputes KPD as work time over equipment time in percent, e.g. 6000
      // h and 8000 h give 75.0. When equipment time is 0, KPD keeps its old value and no division
      // takes place.
      case COLUMN_TIME:
        // A cleared cell stores 0.
        e.setWorkTime(aValue != null ? (Integer) aValue : 0);
        if (e.getWorkTimeEq() > 0) {
          e.setKpd(Utilities.round(1.0 * e.getWorkTime() / e.getWorkTimeEq() * 100, 2));
        }
        break;
      case COLUMN_TIMEEQ:
        e.setWorkTimeEq(aValue != null ? (Integer) aValue : 0);
        if (e.getWorkTimeEq() > 0) {
          e.setKpd(Utilities.round(1.0 * e.getWorkTime() / e.getWorkTimeEq() * 100, 2));
        }
        break;
      // Editing KPD instead recomputes the work time from equipment time, e.g. 75 % of 8000 h
      // gives 6000 h, cast to int after Utilities.round.
      case COLUMN_KPD:
        e.setKpd(aValue != null ? (Double) aValue : 0);
        if (e.getWorkTimeEq() > 0) {
          e.setWorkTime((int) Utilities.round(1.0 * e.getWorkTimeEq() * e.getKpd() / 100));
        }
        break;
      }
      // Whichever column changed, the row, unit, source and inventory are marked dirty and the
      // table is repainted so the derived column shows its new value.
      e.setDirty();

      eu.setDirty();
      es.setDirty();
      inventory.setDirty();
      updateActions();
      getGasCleaningTable().repaint();
    }

    @Override
    public List<GasCleaning> getList() {

      // Null when there is no unit.
      return eu != null ? eu.getGasCleaningList() : null;
    }

    protected JTable getTable() {

      return gasCleaningTable;
    }
  }

  /**
   * Used by the pollutant model and pollutant actions; null while no upper row is selected.
   */
  private GasCleaning getCurrentGasCleaning() {

    return currentGasCleaning;
  }

  /**
   * Dispatches the upper actions by command string; failures of the add, copy and select dialogs
   * are reported through showError and not propagated.
   */
  public void actionPerformed(ActionEvent e) {

    if ("add_cleaning".equals(e.getActionCommand())) { //$NON-NLS-1$
      try {
        addGasCleaning();
      }
      catch (WeldalinException e1) {
        showError(e1);
      }
    }
    else if ("copy_cleaning".equals(e.getActionCommand())) { //$NON-NLS-1$
      try {
        copyGasCleaning();
      }
      catch (WeldalinException e1) {
        showError(e1);
      }
    }
    else if ("del_cleaning".equals(e.getActionCommand())) { //$NON-NLS-1$
      // Deletion happens only after the user confirms.
      if (JOptionPane.showConfirmDialog(this, "Удалить газоочистную установку ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        delGasCleaning();
      }
    }
    else if ("select_value".equals(e.getActionCommand())) { //$NON-NLS-1$
      try {
        selectGasCleaning();
      }
      catch (WeldalinException e1) {
        showError(e1);
      }
    }
    else if ("gou_passport".equals(e.getActionCommand())) { //$NON-NLS-1$
      // The passport window is reused while the same gas cleaning stays selected; for another one an
      // open window is closed as its close button does (asking about unsaved changes), and a new one
      // is built once it is closed. A Frame owner selects the frame form; any other owner selects the
      // dialog form.
      if (currentGasCleaning != null) {
        try {
          // WINDOW_CLOSING lets the window's own close handling decide. If the window stays
          // displayable, for example because closing was refused, it is kept and shown again,
          // still bound to its earlier gas cleaning.
          if (passportGouFrame != null && passportGouCleaning != currentGasCleaning) {
            if (passportGouFrame.isDisplayable())
              passportGouFrame.dispatchEvent(new WindowEvent(passportGouFrame, WindowEvent.WINDOW_CLOSING));
            if (!passportGouFrame.isDisplayable())
              passportGouFrame = null;
          }
          if (passportGouFrame == null) {
            // Records which gas cleaning the window shows, so the next click can tell whether to
            // reuse it.
            passportGouCleaning = currentGasCleaning;
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Frame) {
              passportGouFrame = new PassportGouFrame(getTaskView().getTaskShell(), getController(), currentGasCleaning, inventory.getNuCode());
            }
            else {
              passportGouFrame = new PassportGouDlg(getTaskView().getTaskShell(), getController(), currentGasCleaning, inventory.getNuCode());
            }
          }
          passportGouFrame.setVisible(true);
        }
        catch (DaoException e1) {
          // A DaoException from building the passport window is shown to the user, and no window
          // is displayed.
          showError(e1);
        }
      }
    }
  }

  private JPanel getPollPanel() {

    if (pollPanel == null) {
      pollPanel = new JPanel();
      pollPanel.setLayout(new BorderLayout());
      pollPanel.add(getPollToolBar(), BorderLayout.NORTH);
      pollPanel.add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
    }
    return pollPanel;
  }

  private JToolBar getPollToolBar() {

    if (pollToolBar == null) {
      pollToolBar = new JToolBar();
      pollToolBar.setFloatable(false);
      // Pollutant buttons appear only in editable mode when a controller is present.
      if (getController() != null && isEditable()) {
        pollToolBar.add(getAddPollAction());
        pollToolBar.add(getDelPollAction());
      }
    }
    return pollToolBar;
  }

  /**
   * Unlike the upper actions, the pollutant actions override actionPerformed themselves instead of
   * routing through this panel.
   */
  public Action getAddPollAction() {

    if (addPollAction == null) {
      addPollAction = new InventoryBaseAction("add_poll") { //$NON-NLS-1$

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {

          try {
            addPollutant();
          }
          catch (WeldalinException e1) {
            showError(e1);
          }
        }
      };
    }
    return addPollAction;
  }

  public Action getDelPollAction() {

    if (delPollAction == null) {
      delPollAction = new InventoryBaseAction("del_poll") { //$NON-NLS-1$

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {

          if (JOptionPane.showConfirmDialog(UnitCleaningPanel.this, "Удалить вещество ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            delPollutant();
          }
        }
      };
    }
    return delPollAction;
  }

  /**
   * Adds each picked substance to the selected gas cleaning as a CleaningPollutants built from its
   * code and name. A selected gas cleaning is required, which updateActions enforces by disabling
   * this action otherwise.
   */
  protected void addPollutant() throws WeldalinException {

    List<ISubstance> pollutants = selectPollutants();
    if (pollutants != null) {
      // Old row count, so the selection moves just past the previous rows; e.g. with 3 pollutants,
      // row 3 is selected.
      int row = getPollTable().getRowCount();
      for (ISubstance a : pollutants) {
        getCurrentGasCleaning().addPollutant(new CleaningPollutants(a.getCode(), a.getName()));
      }
      getCurrentGasCleaning().setDirty();

      eu.setDirty();
      es.setDirty();
      inventory.setDirty();

      getPollTable().getSelectionModel().setSelectionInterval(row, row);
      updatePollTable();
      getPollTable().requestFocus();
    }
  }

  /**
   * A new dialog is built on each call and disposed in finally, whether the user confirms, cancels
   * or an exception is thrown. It receives the unit's pollutants and those already on the gas
   * cleaning.
   */
  private List<ISubstance> selectPollutants() throws WeldalinException {

    PollutantsDlg selectPollutantsDlg;
    Window w = SwingUtilities.getWindowAncestor(this);
    if (w instanceof Frame) {
      selectPollutantsDlg = new PollutantsDlg((Frame) w, getTaskView(), eu.getPollutants(), getCurrentGasCleaning().getCleaningPollutants());
    }
    else {
      selectPollutantsDlg = new PollutantsDlg((Dialog) w, getTaskView(), eu.getPollutants(), getCurrentGasCleaning().getCleaningPollutants());
    }
    try {
      selectPollutantsDlg.setVisible(true);
      if (!selectPollutantsDlg.isOk()) {
        return null;
      }
      return selectPollutantsDlg.getSelectedList();
    }
    finally {
      selectPollutantsDlg.dispose();
    }
  }

  /**
   * Removes by the selected row index, then selects the previous row, or row 0 when row 0 was
   * removed and pollutants remain; an emptied list leaves nothing selected.
   */
  protected void delPollutant() {

    int row = getPollTable().getSelectedRow();
    if (row >= 0) {
      getCurrentGasCleaning().getCleaningPollutants().remove(row);
      getCurrentGasCleaning().setDirty();

      inventory.setDirty();
      es.setDirty();
      eu.setDirty();
      getPollTable().clearSelection();
      if (row > 0) {
        row--;
      }
      if (row < getCurrentGasCleaning().getCleaningPollutants().size()) {
        getPollTable().getSelectionModel().setSelectionInterval(row, row);
      }
      updatePollTable();
      getPollTable().requestFocus();
    }
  }

  JTable getPollTable() {

    if (pollTable == null) {
      pollTable = new JSortedTable(getPollsModel());
      pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
      pollTable.setColumnWidths(COLUMN_POLLS_WIDTHS);
      pollTable.setColumnSelectionAllowed(true);
      if (isEditable()) {
        pollTable.addAction(getAddPollAction());
        pollTable.addAction(getDelPollAction());
        // In editable mode this listener keeps the delete pollutant action in step with the
        // pollutant selection.
        pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

          public void valueChanged(ListSelectionEvent e) {

            updateActions();
          }
        });
      }
    }
    return pollTable;
  }

  private TableModel getPollsModel() {

    if (pollsModel == null) {
      pollsModel = new PollsModel();
    }
    return pollsModel;
  }

  /**
   * Column indexes of the pollutant table, also used to index COLUMN_POLLS_NAMES and
   * COLUMN_POLLS_HITS.
   */
  private static final int COLUMN_POLL_CODE = 0;
  private static final int COLUMN_POLL_NAME = 1;
  private static final int COLUMN_POLL_KPDP = 2;
  private static final int COLUMN_POLL_KPDF = 3;
  private static final int COLUMN_POLL_UTIL = 4;
  private static final int COLUMNS_POLL_COUNT = 5;

  private static final int[] COLUMN_POLLS_WIDTHS = new int[] { 60, -1, 120, 120, 120 };
  private static final String[] COLUMN_POLLS_NAMES = new String[] { "Код ЗВ", "Наименование ЗВ", "Ст. оч. пр., %", "Ст. оч. ф., %",
      "Обезврежено, %" };
  private static final String[] COLUMN_POLLS_HITS = new String[] { "Код загрязняющего вещества", "Наименование загрязняющего вещества",
      "Степень очистки проектная, %", "Степень очистки средняя эксплуатационная,  %",
      "Обезврежено или утилизировано из уловленных, %" };

  /**
   * Model over the pollutants of currentGasCleaning, so its rows change with the upper selection;
   * with no selection getList returns null.
   */
  private class PollsModel extends AbstractSortedModel<CleaningPollutant> {

    private static final long serialVersionUID = 1L;

    @Override
    public int getColumnCount() {

      return COLUMNS_POLL_COUNT;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

      // Null when no gas cleaning is selected, which leaves every cell empty.
      CleaningPollutant poll = getCurrentGasCleaning() != null ? getCurrentGasCleaning().getCleaningPollutants().get(rowIndex) : null;
      if (poll != null) {
        switch (columnIndex) {
        case COLUMN_POLL_CODE:
          return poll.getCode();
        case COLUMN_POLL_NAME:
          return poll.getName();
        case COLUMN_POLL_KPDP:
          return poll.getKpdP();
        case COLUMN_POLL_KPDF:
          return poll.getKpdF();
        case COLUMN_POLL_UTIL:
          return poll.getUtil();
        }
      }
      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {

      switch (columnIndex) {
      case COLUMN_POLL_CODE:
        return Integer.class;
      case COLUMN_POLL_NAME:
        return String.class;
      // The three percentage columns are typed as Float, matching the Float casts in setValueAt.
      default:
        return Float.class;
      }
    }

    @Override
    public String getColumnName(int column) {

      return COLUMN_POLLS_NAMES[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

      if (UnitCleaningPanel.this.isEditable()) {
        // Only the three percentage columns are editable, and only in editable mode.
        if (columnIndex != COLUMN_POLL_CODE && columnIndex != COLUMN_POLL_NAME) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

      // The row is cast to CleaningPollutants, the type addPollutant creates, to reach its
      // setters.
      CleaningPollutants poll = (CleaningPollutants) (getCurrentGasCleaning() != null ? getCurrentGasCleaning().getCleaningPollutants().get(rowIndex)
          : null);
      if (poll != null) {
        switch (columnIndex) {
        case COLUMN_POLL_KPDP:
          // A cleared cell stores 0.
          poll.setKpdP(aValue != null ? (Float) aValue : 0);
          break;
        case COLUMN_POLL_KPDF:
          poll.setKpdF(aValue != null ? (Float) aValue : 0);
          break;
        case COLUMN_POLL_UTIL:
          poll.setUtil(aValue != null ? (Float) aValue : 0);
          break;
        }
        // Only the dirty flags and action states change here; the pollutant table is repainted by
        // its own editing cycle.
        getCurrentGasCleaning().setDirty();
        eu.setDirty();
        es.setDirty();
        inventory.setDirty();
        updateActions();
      }
    }

    @Override
    public List<CleaningPollutant> getList() {

      return getCurrentGasCleaning() != null ? getCurrentGasCleaning().getCleaningPollutants() : null;
    }

    protected JTable getTable() {

      return pollTable;
    }
  }
}
