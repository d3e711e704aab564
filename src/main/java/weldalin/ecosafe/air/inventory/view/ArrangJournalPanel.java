/*
 * A Swing task panel for viewing and editing, per region, a list of Arrangement records, each tied
 * to one emission source, along with each record's planned pollutant values. The left table lists
 * the arrangements. The right side shows a form and a pollutant table for whichever row is
 * selected, and edits there are written straight into that in-memory Arrangement and raise a
 * panel-wide dirty flag. Saving sends queued deletions and the current records to the
 * InventoryController in one call. Changing the region combo reloads the list. Both print commands
 * flatten the records into sorted Plan rows for a report template.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.Arrangement;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PerspectivePollDetails;
import weldalin.ecosafe.air.inventory.PerspectivePollutant;
import weldalin.ecosafe.air.inventory.PerspectiveSource;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.swing.LimitLengthField;
import and.swing.NumericField;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель журнала мероприятий по снижению выбросов источников
 *
 */
public class ArrangJournalPanel
    extends TaskPanel
    implements ActionListener {
  /** Список мероприятий */
  private List<Arrangement> arrangements;

  /** Контроллер */
  private InventoryController controller;

  /** Компоненты верхней панели */
  private JPanel topPanel;
  /**
   * Built by the inherited createInfoPanel(2) on first access; it sits between the toolbar and the
   * region selector in the top panel.
   */
  private JPanel infoPanel;
  private JMenuBar menuBar;
  private JToolBar toolBar;
  /**
   * The add and delete actions are created lazily and shared by the service menu and the toolbar,
   * so enabling or disabling one instance affects both places at once.
   */
  private Action addAction;
  private Action delAction;
  private JPanel paramsPanel;
  /**
   * Its action command is REGION_CHANGE_ACTION, so a user selection reaches actionPerformed and
   * the region-change branch.
   */
  private JComboBox regionBox;

  /** Нижняя панель */
  private JPanel bottomPanel;
  /**
   * Holds only the split pane, stretched over the whole centre area.
   */
  private JPanel centerPanel;
  /**
   * The left side holds the arrangement table; the right side holds the detail form and the
   * pollutant table.
   */
  private JSplitPane jSplitPane;

  /** Разделитель окон */
  private int dividerLocation;

  /** Таблица мероприятий */
  private JSortedTable arrangTable = null;

  /** Признак изменений */
  private boolean dirty;

  /**
   * Read-only fields that updateFields fills from the selected arrangement's source data.
   */
  private javax.swing.JTextField areaNumField = null;
  private javax.swing.JTextField workshopNumField = null;
  private javax.swing.JTextField workshopField = null;
  /**
   * Edits to the name field reach the arrangement through the shared key listener on key release.
   */
  private javax.swing.JTextField nameField = null;
  /**
   * One KeyAdapter is shared by the name field and both amount fields; it tells them apart by
   * comparing the event source with each field.
   */
  private KeyListener keyListener;
  /**
   * Date choosers whose date property listeners copy changes into the selected arrangement.
   */
  private JDateChooser startDateField = null;
  private JDateChooser endDateField = null;
  private JDateChooser factDateField = null;
  private NumericField amountField = null;
  private NumericField factAmountField = null;
  /**
   * Shows the pollutants of the selected arrangement; its model reads the selection on every call.
   */
  private JSortedTable pollTable = null;

  /** Список удаленных для сохранения */
  private List<Arrangement> delArrangs;

  /** Формат для отображения даты */

  private static final String DATE_FORMAT = "dd.MM.yyyy";
  /**
   * The bound property that JDateChooser fires when its date changes; all three date listeners
   * subscribe to this name only.
   */
  private static final String DATE_PROPERTY = "date";
  /** Действие - удаление мероприятия */
  private static final String DEL_SOURCE_ACTION = "del_source";

  /** Действие  - добавление мероприятия */
  private static final String ADD_SOURCE_ACTION = "add_source";

  private static final long serialVersionUID = 1L;
  /** Действие на смену региона */
  private final static String REGION_CHANGE_ACTION = "regionChange";
  /** Свойство для сохранения размеров разделителя панели */
  private final static String ARRANG_PANEL_DIVIDER = "arrangPanelDivider";

  /**
   * @param controller контроллер для отчета
   */
  public ArrangJournalPanel(TaskView taskView,
      InventoryController controller) {
    // params, which loadArrangements reads, is an inherited field and not set in this class.
    super(taskView);
    this.controller = controller;
    // Loading must come before initialize, because building the tables and the count label reads
    // the arrangements list.
    loadArrangements();
    initialize();
  }

  /**
   * Загрузка списка мероприятий
   */
  private void loadArrangements() {
    // Both lists are replaced on every load, so a reload after a region change discards unsaved
    // additions, edits and queued deletions.
    try {
      arrangements = getController().getArrangements(params.getNuCode(),
          params.getRegionCode());
      delArrangs = new ArrayList<Arrangement>();
    } catch (DaoException e) {
      // On a database failure the panel still opens with empty lists rather than null ones, so the
      // table models and getSelectedArrang keep working.
      arrangements = new ArrayList<Arrangement>();
      delArrangs = new ArrayList<Arrangement>();
      showError(e);
    }
  }

  protected InventoryController getController() {
    return controller;
  }

  private void initialize() {
    this.setSize(800, 600);
    this.setLayout(new BorderLayout());
    this.add(getTopPanel(), BorderLayout.NORTH);
    this.add(getCenterPanel(), BorderLayout.CENTER);
    this.add(getBottomPanel(), BorderLayout.SOUTH);

    // Selecting row 0 fires the table's selection listener, which fills the form through
    // updateFields. With no rows, adjustRegion is called instead, and it reloads only when the
    // combo's region differs from the regions list selection.
    if (arrangements.size() > 0)
      getArrangTable().changeSelection(0, 0, false, false);
    else
      // Обновить список мероприятий
      adjustRegion(getRegionBox());
  }

  @Override
  public void saveProperties() {
    super.saveProperties();
    // Запомнить размеры разделителя
    if (getJSplitPane().getDividerLocation() > 10)
      dividerLocation = getJSplitPane().getDividerLocation();
    // The remembered value is written under ARRANG_PANEL_DIVIDER, which getJSplitPane reads when
    // it builds the split pane.
    getTaskView().getTaskShell().setProperty(ARRANG_PANEL_DIVIDER,
        dividerLocation);
  }

  /**
   * Сохранение списка мероприятий и удаленных мероприятий
   */
  @Override
  public boolean save() {
    try {
      // Deleted records go first, then the current ones; all of them travel to the controller in
      // one list, together with the nature user code from params.
      ArrayList<Arrangement> list = new ArrayList<Arrangement>();
      list.addAll(delArrangs);
      list.addAll(arrangements);
      getController().update(params.getNuCode(), list);
      // Flags are reset only after update returns. On DaoException nothing is cleared, so the same
      // changes can be saved again later.
      for (Arrangement a : arrangements) {
        a.resetDirty();
        // Once the new flag is cleared, a later delete of this record goes through delArrangs
        // instead of simply dropping it.
        a.resetNew();
      }
      // The deleted records have been sent to the controller, so they no longer need to be kept
      // for the next save.
      delArrangs.clear();
      setDirty(false);
      return true;
    } catch (DaoException e) {
      showError(e);
      return false;
    }
  }

  /**
   * Обработка события на изменение параметров
   */
  protected void adjustRegion(JComboBox regionBox) {
    // Немедленно обновим параметры
    if ((regionBox.getSelectedItem() == null) &&
        (regionBox.getItemCount() > 0))
      regionBox.setSelectedIndex(0);
    // The cast relies on the box holding only Region items, as fillRegionBox adds them. The
    // selection is null only when the box is empty, and then nothing changes.
    Region region = (Region) regionBox.getSelectedItem();
    if ((region != null) && !region.equals(getRegionsList().getSelectedRegion())) {
      // The new params keep the nature user code but take the chosen region's code. The 0 and -1
      // arguments are the same values selectSources passes to getInventory.
      params = new TaskParams(region.getCode(), 0, -1, params.getNuCode());
      loadArrangements();
      // The shared regions list is reset so that the chosen region is its selection, which is what
      // the equality check above and fillRegionBox compare against.
      getRegionsList().clearSelection();
      getRegionsList().addRegion(region);
      getRegionsList().setSelected(region, true);
      // ArrangModel reads the arrangements field on every call, so a revalidate and repaint are
      // enough to show the reloaded list.
      getArrangTable().revalidate();
      getArrangTable().repaint();
      // The form is refreshed from whatever row is still selected, or cleared when no row is
      // selected.
      updateFields();
    }
  }

  @Override
  public JMenuBar getJMenuBar() {
    if (menuBar == null) {
      menuBar = createMenuBar();
    }
    return menuBar;
  }

  /**
   * Создание строки меню
   */
  protected JMenuBar createMenuBar() {
    // The help menu comes from the superclass; the service and print menus are built here.
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(createServiceMenu());
    menuBar.add(createPrintMenu());
    menuBar.add(getHelpMenu());
    return menuBar;
  }

  private JMenu createPrintMenu() {
    JMenu printMenu = new JMenu("Печать");
    // Each item's action command is matched in actionPerformed: print1 prints the plan and print2
    // prints the journal.
    JMenuItem item = new JMenuItem("План по снижению выбросов");
    item.setActionCommand("print1");
    item.addActionListener(this);
    printMenu.add(item);
    JMenuItem item2 = new JMenuItem("Журнал выполнения мероприятий");
    item2.setActionCommand("print2");
    item2.addActionListener(this);
    printMenu.add(item2);
    return printMenu;
  }

  protected JMenu createServiceMenu() {
    JMenu serviceMenu = new JMenu("Сервис");
    // Save, add and delete entries are added only for editable tasks; the print menu is built
    // either way.
    if (isEditable()) {
      serviceMenu.add(getSaveAction());
      serviceMenu.addSeparator();
      serviceMenu.add(getAddAction());
      serviceMenu.add(getDelAction());
    }
    return serviceMenu;
  }

  /**
   * @return javax.swing.JToolBar
   */
  private JToolBar getToolBar() {
    if (toolBar == null)
      toolBar = createToolBar();
    return toolBar;
  }

  /**
   * Создание панели инструментов
   *
   * @return javax.swing.JToolBar
   */
  protected JToolBar createToolBar() {
    JToolBar toolBar = new ToolBar();
    ((ToolBar) toolBar).setTextVisible(true);
    toolBar.setFloatable(false);
    // Without a controller the toolbar gets no buttons at all.
    if (getController() != null) {
      toolBar.add(getLinkShellButton());
      toolBar.addSeparator();
      if (isEditable()) {
        toolBar.add(getSaveAction());
        toolBar.addSeparator();
        toolBar.add(getAddAction());
        toolBar.add(getDelAction());
        toolBar.addSeparator();
      }
    }
    return toolBar;
  }

  /**
   * Действие создания нового объекта
   *
   * @return Action
   */
  public Action getAddAction() {
    if (addAction == null)
      addAction = new InventoryBaseAction(ADD_SOURCE_ACTION, this);
    return addAction;
  }

  /**
   * Действие удаления объекта
   *
   * @return Action
   */
  public Action getDelAction() {
    if (delAction == null)
      delAction = new InventoryBaseAction(DEL_SOURCE_ACTION, this);
    return delAction;
  }

  /**
   * @return JPanel
   */
  private JPanel getTopPanel() {
    if (topPanel == null) {
      // The toolbar goes on top, the info panel in the middle and the region selector below them.
      topPanel = new JPanel(new BorderLayout());
      topPanel.add(getToolBar(), BorderLayout.NORTH);
      topPanel.add(getInfoPanel(), BorderLayout.CENTER);
      topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
    }
    return topPanel;
  }

  private JPanel getInfoPanel() {
    if (infoPanel == null) 
      // Информационная панель
      infoPanel = createInfoPanel(2);
    return infoPanel;
  }

  private JPanel getParamsPanel() {
    if (paramsPanel == null)
      paramsPanel = createParamsPanel();
    return paramsPanel;
  }

  protected JPanel createParamsPanel() {
    // A single row that holds a label and the region combo, aligned left.
    JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    paramsPanel.add(new JLabel("Субъект РФ"));
    paramsPanel.add(getRegionBox());
    return paramsPanel;
  }

  protected JComboBox getRegionBox() {
    if (regionBox == null)
      regionBox = createRegionBox();
    return regionBox;
  }

  private JComboBox createRegionBox() {
    // The action command is set before the box is filled, and fillRegionBox attaches the listener
    // only at its very end.
    JComboBox regionBox = new JComboBox<Region>();
    regionBox.setToolTipText("Выбор субъекта РФ");
    regionBox.setActionCommand(REGION_CHANGE_ACTION);
    fillRegionBox(regionBox);
    return regionBox;
  }

  /**
   * Заполнение списка регионов
   */
  protected void fillRegionBox(JComboBox regionBox) {
    // The listener is detached while items are removed, added and preselected, so those
    // programmatic changes do not start a region change. It is reattached at the end.
    regionBox.removeActionListener(this);
    regionBox.removeAllItems();
    // The user's region codes are copied into an array of matching size, which createRegionList
    // requires.
    String[] regionCodes = new String[getNatureUser().getRegionCodes()
        .size()];
    regionCodes = getNatureUser().getRegionCodes().toArray(regionCodes);
    try {
      // If createRegionList throws a WeldalinException, the error is shown and the box receives no
      // items from this call.
      RegionsList regions = getTaskView().getTaskShell()
          .getRegionController().createRegionList(regionCodes, false);
      for (Region region : regions)
        regionBox.addItem(region);
    } catch (WeldalinException e) {
      showError(e);
    }
    // Пытаемся установить текущий регион
    if (getRegionsList().getSelectedRegion() != null)
      regionBox.setSelectedItem(getRegionsList().getSelectedRegion());
    else if (regionBox.getItemCount() > 0) {
      // When no region was selected yet, the first item becomes both the box selection and the
      // shared list's selection, keeping the two in step.
      regionBox.setSelectedIndex(0);
      getRegionsList().setSelected((Region) regionBox.getSelectedItem(),
          true);
    }
    regionBox.addActionListener(this);
  }

  protected JPanel getBottomPanel() {
    if (bottomPanel == null) {
      bottomPanel = createBottomPanel();
    }
    return bottomPanel;
  }

  /**
   * @return JPanel нижняя панель с информацией о количестве
   */
  protected JPanel createBottomPanel() {
    // Only the inherited status panel is placed, at the south edge; the count label is filled
    // before the panel is returned.
    JPanel bottomPanel = new JPanel(new BorderLayout());
    JPanel statusPanel = createStatusPanel();
    updateCountLabel();
    bottomPanel.add(statusPanel, BorderLayout.SOUTH);
    return bottomPanel;
  }

  /**
   * Обновление метки количества источников
   */
  protected void updateCountLabel() {
    // With three arrangements the text ends in "3". A null list counts as 0, since this can run
    // before the list exists.
    getCountLabel().setText(
        "Количество источников:  " +
            (arrangements != null ? arrangements.size() : 0));
  }

  /**
   * java.awt.BorderLayout
   *
   * @return javax.swing.JPanel
   */
  private JPanel getCenterPanel() {
    if (centerPanel == null) {
      // The center panel only wraps the split pane so it fills the area between the top and bottom
      // panels.
      centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
    }
    return centerPanel;
  }

  /**
   * @return javax.swing.JSplitPane
   */
  private JSplitPane getJSplitPane() {
    if (jSplitPane == null) {
      // Horizontal orientation puts the list on the left and the details on the right, with a thin
      // 4-pixel divider.
      jSplitPane = new JSplitPane();
      jSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      jSplitPane.setDividerSize(4);
      // Получить расположение разделителя с прошлого запуска
      dividerLocation = getTaskView().getTaskShell().getProperty(
          ARRANG_PANEL_DIVIDER, 200);
      if (dividerLocation == 0)
        dividerLocation = 200;
      // createListPanel builds the arrangement table, whose selection listener later refreshes the
      // fields created by createDataPanel.
      jSplitPane.setLeftComponent(createListPanel());
      jSplitPane.setRightComponent(createDataPanel());
      jSplitPane.setDividerLocation(dividerLocation);
    }
    return jSplitPane;
  }

  private JPanel createDataPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    GridBagLayout layout = new GridBagLayout();
    // Preferred widths for the eight grid columns that the form rows span with gridx and
    // gridwidth.
    layout.columnWidths = new int[] { 100, 60, 40, 60, 30, 160, 100, 100 };
    JPanel topPanel = new JPanel(layout);
    topPanel.setBorder(BorderFactory.createEtchedBorder());
    GridBagConstraints constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.insets = new java.awt.Insets(4, 4, 2, 2);
    // Row 0 holds the area number, then the workshop number and workshop name, which share the
    // remaining columns.
    topPanel.add(new JLabel("Номер площадки"), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.insets = new java.awt.Insets(4, 2, 2, 2);
    constr.gridx = 1;
    topPanel.add(getAreaNumField(), constr);
    constr.anchor = GridBagConstraints.WEST;
    constr.gridx = 2;
    topPanel.add(new JLabel("Цех"), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.gridx = 3;
    topPanel.add(getWorkshopNumField(), constr);
    constr.gridx = 4;
    constr.gridwidth = 3;
    topPanel.add(getWorkshopField(), constr);

    // A fresh constraints object for each row resets gridwidth, fill and the anchor left over from
    // the previous row.
    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.insets = new java.awt.Insets(2, 4, 2, 2);
    constr.gridy = 1;
    topPanel.add(new JLabel("Наименование мероприятия"), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.insets = new java.awt.Insets(2, 2, 2, 2);
    constr.gridx = 1;
    constr.gridwidth = 6;
    topPanel.add(getNameField(), constr);

    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.insets = new java.awt.Insets(2, 4, 2, 2);
    constr.gridy = 2;
    // In row 2 the start date spans columns 1 to 3 and the end date follows the "по" label in
    // column 5.
    topPanel.add(new JLabel("Срок выполнения с"), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.insets = new java.awt.Insets(2, 2, 2, 2);
    constr.gridx = 1;
    constr.gridwidth = 3;
    topPanel.add(getStartDateField(), constr);
    constr.anchor = GridBagConstraints.WEST;
    constr.gridx = 4;
    constr.gridwidth = 1;
    topPanel.add(new JLabel("по"), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.gridx = 5;
    topPanel.add(getEndDateField(), constr);

    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.insets = new java.awt.Insets(2, 4, 2, 2);
    constr.gridy = 3;
    // Rows 3 to 5 each put one value field across columns 1 to 3: allocated amount, spent amount
    // and actual completion date.
    topPanel.add(new JLabel("Сумма выделяемых средств, тыс.руб."), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.insets = new java.awt.Insets(2, 2, 2, 2);
    constr.gridx = 1;
    constr.gridwidth = 3;
    topPanel.add(getAmountField(), constr);

    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.insets = new java.awt.Insets(2, 4, 2, 2);
    constr.gridy = 4;
    topPanel.add(new JLabel("Сумма освоенных средств, тыс.руб."), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.insets = new java.awt.Insets(2, 2, 2, 2);
    constr.gridx = 1;
    constr.gridwidth = 3;
    topPanel.add(getFactAmountField(), constr);
    
    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.insets = new java.awt.Insets(2, 4, 2, 2);
    constr.gridy = 5;
    topPanel.add(new JLabel("Фактическая дата выполнения"), constr);
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.insets = new java.awt.Insets(2, 2, 2, 2);
    constr.gridx = 1;
    constr.gridwidth = 3;
    topPanel.add(getFactDateField(), constr);
    
    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.NORTHWEST;
    constr.gridy = 6;
    constr.gridwidth = 7;
    constr.weightx = 0.1;
    constr.weighty = 0.1;
    // An empty label spanning seven columns with nonzero weights takes the spare space, which
    // keeps the form rows packed toward the top-left corner.
    topPanel.add(new JLabel(), constr);

    // The form sits at the top and the pollutant table, in a scroll pane, fills the rest of the
    // right side.
    panel.add(topPanel, BorderLayout.NORTH);
    // List pane
    panel.add(new JScrollPane(getPollTable()), BorderLayout.CENTER);
    return panel;
  }

  /**
   * Столбцы таблицы выбросов
   */
  private final static int[] POLL_COLUMN_WIDTHS = { 60, 200, 80, 80, 80, 80,
      80, 80, 60 };
  /** Названия столбцов выбросов */
  private final static String[] POLL_COLUMN_NAMES = { "Код",
      "Наименование", "мг/м3", "г/с", "т/г", "мг/м3", "г/с", "т/г",
      "Год" };

  /**
   * Таблица выбросов
   */
  private JTable getPollTable() {
    if (pollTable == null) {
      pollTable = new JSortedTable(new PollModel());
      pollTable.setColumnSelectionAllowed(true);
      // Columns 2 to 4 share a header for the values before the arrangement and columns 5 to 7 one
      // for the values after it. Code, name and year stay ungrouped.
      TableColumnModel cm = pollTable.getColumnModel();
      ColumnGroup beforeGroup = new ColumnGroup("Выбросы до мероприятия");
      beforeGroup.add(cm.getColumn(2));
      beforeGroup.add(cm.getColumn(3));
      beforeGroup.add(cm.getColumn(4));
      ColumnGroup afterGroup = new ColumnGroup("Выбросы после мероприятия");
      afterGroup.add(cm.getColumn(5));
      afterGroup.add(cm.getColumn(6));
      afterGroup.add(cm.getColumn(7));
      // GroupableTableHeader replaces the default header so the group captions appear above the
      // unit names in POLL_COLUMN_NAMES.
      GroupableTableHeader header = new GroupableTableHeader(cm);
      header.addColumnGroup(beforeGroup);
      header.addColumnGroup(afterGroup);
      pollTable.setTableHeader(header);
      cm.setColumnMargin(0);
      // POLL_COLUMN_WIDTHS lists nine widths, one for each column of PollModel.
      pollTable.setPreferredColumnWidths(POLL_COLUMN_WIDTHS);
    }
    return pollTable;
  }

  private JDateChooser getStartDateField() {
    if (startDateField == null) {
      // Created without a date format; updateFields applies DATE_FORMAT each time it loads an
      // arrangement.
      startDateField = new JDateChooser(null, null, null,
          new JSpinnerDateEditor());
      // The new date is written into the selected arrangement only when it differs, so when
      // updateFields loads the arrangement's own date, the panel is not marked dirty.
      startDateField.addPropertyChangeListener(DATE_PROPERTY,
          new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
              // With no selection, for example while updateFields clears the form, the change is
              // ignored.
              Arrangement arrang = getSelectedArrang();
              if (arrang != null) {
                if (!equalsDate(startDateField.getDate(),
                    arrang.getStartDate())) {
                  arrang.setStartDate(startDateField.getDate());
                  arrang.setDirty();
                  setDirty(true);
                }
              }
            }
          });
    }
    return startDateField;
  }

  private JDateChooser getEndDateField() {
    if (endDateField == null) {
      // Same pattern as the start date, but the value goes to the arrangement's end date.
      endDateField = new JDateChooser(null, null, null,
          new JSpinnerDateEditor());
      endDateField.addPropertyChangeListener(DATE_PROPERTY,
          new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
              Arrangement arrang = getSelectedArrang();
              if (arrang != null) {
                if (!equalsDate(endDateField.getDate(),
                    arrang.getEndDate())) {
                  arrang.setEndDate(endDateField.getDate());
                  arrang.setDirty();
                  setDirty(true);
                }
              }
            }
          });
    }
    return endDateField;
  }

  private boolean equalsDate(Date date1, Date date2) {
    // Two nulls count as equal, and a null with a date counts as unequal. For example, (null, d)
    // fails the first test, skips the first half of the second because date1 is null, and
    // d.equals(null) is false, so the result is false.
    if ((date1 == null) && (date2 == null))
      return true;
    if ((date1 != null) && date1.equals(date2)
        || (date2 != null) && date2.equals(date1))
      return true;
    return false;
  }

  private JDateChooser getFactDateField() {
    if (factDateField == null) {
      // Unlike the start and end choosers, this one gets DATE_FORMAT when it is constructed.
      factDateField = new JDateChooser(null, null, DATE_FORMAT,
          new JSpinnerDateEditor());
      factDateField.addPropertyChangeListener(DATE_PROPERTY,
          new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
              Arrangement arrang = getSelectedArrang();
              if (arrang != null) {
                if (!equalsDate(factDateField.getDate(), arrang.getFactDate())) {
                  arrang.setFactDate(factDateField.getDate());
                  arrang.setDirty();
                  setDirty(true);
                }
              }
            }
          });
    }
    return factDateField;
  }

  private javax.swing.JTextField getAreaNumField() {
    if (areaNumField == null) {
      // Area and workshop values come from the source record and are not editable in this panel.
      areaNumField = new javax.swing.JTextField();
      areaNumField.setEditable(false);
    }
    return areaNumField;
  }

  private javax.swing.JTextField getWorkshopNumField() {
    if (workshopNumField == null) {
      workshopNumField = new javax.swing.JTextField();
      workshopNumField.setEditable(false);
    }
    return workshopNumField;
  }

  private javax.swing.JTextField getWorkshopField() {
    if (workshopField == null) {
      workshopField = new javax.swing.JTextField();
      workshopField.setEditable(false);
    }
    return workshopField;
  }

  private javax.swing.JTextField getNameField() {
    if (nameField == null) {
      // Changes typed here are picked up by getKeyListener and compared with the stored name
      // before being written.
      nameField = new LimitLengthField(60);
      nameField.addKeyListener(getKeyListener());
    }
    return nameField;
  }

  private javax.swing.JTextField getAmountField() {
    if (amountField == null) {
      amountField = new NumericField(15, 3);
      amountField.addKeyListener(getKeyListener());
    }
    return amountField;
  }

  private javax.swing.JTextField getFactAmountField() {
    if (factAmountField == null) {
      factAmountField = new NumericField(15, 3);
      factAmountField.addKeyListener(getKeyListener());
    }
    return factAmountField;
  }

  private KeyListener getKeyListener() {
    if (keyListener == null) {
      // Runs on key release, when the field already contains the typed character.
      keyListener = new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          Arrangement arrang = getSelectedArrang();
          if (arrang != null) {
            // Strings are compared, so keys that do not change the text, such as arrow keys, leave
            // the dirty flag alone.
            if (e.getSource() == nameField) {
              if (!nameField.getText().equals(arrang.getName())) {
                arrang.setName(nameField.getText());
                arrang.setDirty();
                setDirty(true);
              }
            } else if (e.getSource() == amountField) {
              // The amount is read with getValue and written back, and the record marked dirty,
              // only when getValue differs from the stored amount.
              if (amountField.getValue() != arrang.getAmount()) {
                arrang.setAmount(amountField.getValue());
                arrang.setDirty();
                setDirty(true);
              }
            } else if (e.getSource() == factAmountField) {
              if (factAmountField.getValue() != arrang.getFactAmount()) {
                arrang.setFactAmount(factAmountField.getValue());
                arrang.setDirty();
                setDirty(true);
              }
            }
          }
        }
      };
    }
    return keyListener;
  }

  private JPanel createListPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    // List pane
    panel.add(new JScrollPane(getArrangTable()), BorderLayout.CENTER);
    return panel;
  }

  /**
   * @return Таблица мероприятий
   */
  private JTable getArrangTable() {
    if (arrangTable == null) {
      // ArrangModel reads the live arrangements field, so adding and removing rows needs only a
      // repaint.
      arrangTable = new JSortedTable(new ArrangModel());
      arrangTable.setColumnWidths(COLUMN_WIDTHS);
      // Every selection change refreshes the form and repaints the pollutant table, whose rows
      // depend on the selected arrangement.
      arrangTable.getSelectionModel().addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              updateFields();
              getPollTable().revalidate();
              getPollTable().repaint();
            }
          });
    }
    return arrangTable;
  }

  private Arrangement getSelectedArrang() {
    // The selected view row is used directly as an index into arrangements. A value of -1 (no
    // selection) or one out of range gives null, which every edit handler treats as nothing to
    // update.
    int row = getArrangTable().getSelectedRow();
    if ((row >= 0) && (row < arrangements.size()))
      return arrangements.get(row);
    return null;
  }

  /**
   * @see weldalin.common.view.TaskPanel#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (ADD_SOURCE_ACTION.equals(e.getActionCommand())) {
      try {
        // A DaoException from loading sources or perspective data is reported in a dialog here,
        // not passed further up.
        addSource();
      } catch (DaoException ex) {
        showError(ex);
      }
    } else if (DEL_SOURCE_ACTION.equals(e.getActionCommand())) {
      // Only an explicit YES deletes; closing the dialog or answering NO leaves the list
      // unchanged.
      String message = "Удалить источник ?";
      if (JOptionPane.showConfirmDialog(this, message, "Удаление",
          JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        delSource();
    } else if (REGION_CHANGE_ACTION.equals(e.getActionCommand())) {
      // A region change first asks canClose. If that refuses, the box is set back to the region
      // held in the shared regions list, so the box and the loaded data still agree.
      if (canClose())
        adjustRegion(regionBox);
      else
        // Вернуть в исходное - насильное действие
        regionBox.setSelectedItem(getRegionsList().getSelectedRegion());
    } else if ("print1".equals(e.getActionCommand())) {
      printPlan();
    } else if ("print2".equals(e.getActionCommand())) {
      printJournal();
    } else
      super.actionPerformed(e);
  }

  /**
   * Удаление мероприятия
   */
  private void delSource() {
    Arrangement arrang = getSelectedArrang();
    if (arrang != null) {
      // A record that was never saved has nothing stored to delete, so it is just dropped. A saved
      // one is flagged as deleted and kept in delArrangs until save sends it.
      if (!arrang.isNew()) {
        arrang.setDeleted();
        delArrangs.add(arrang);
      }
      // After removal the selected row index may point past the end, and getSelectedArrang then
      // returns null, which updateFields uses to clear the form.
      arrangements.remove(arrang);
      getArrangTable().revalidate();
      getArrangTable().repaint();
      setDirty(true);
      updateFields();
    }
  }

  /**
   * Добавление мероприятия
   *
   * @throws DaoException
   */
  private void addSource() throws DaoException {
    // A null or empty selection changes nothing and leaves the dirty flag as it was.
    List<EmissionSource> sources = selectSources();
    if ((sources != null) && (sources.size() > 0)) {
      for (EmissionSource es : sources) {
        // A source whose arrangement was deleted in this session is restored from delArrangs
        // rather than duplicated. For example, delete source 12, then add it back, and the same
        // Arrangement returns with its deleted flag reset.
        if (!unDelete(es.getNumber())) {
          Arrangement a = new Arrangement();
          a.setNew();
          a.setSourceNumber(es.getNumber());
          a.setSource(es);
          // The new record gets the perspective data of its source from the controller, looked up
          // by the nature user code and the source number.
          PerspectiveSource ps = getController().getPerspectiveSource(
              params.getNuCode(), a.getSourceNumber());
          a.setPerspSource(ps);
          arrangements.add(a);
        }
      }
      getArrangTable().revalidate();
      getArrangTable().repaint();
      setDirty(true);
      updateFields();
    }
  }

  /**
   * Восстановление ранее удаленного мероприятия по номеру источника
   *
   * @param number
   * @return true, если мероприятие найдено среди удаленных
   */
  private boolean unDelete(int number) {
    // The loop returns right after removing the match, so iteration does not continue over the
    // modified list, and at most one record is restored for each number.
    for (Arrangement a : delArrangs)
      if (a.getSourceNumber() == number) {
        delArrangs.remove(a);
        a.resetDeleted();
        arrangements.add(a);
        return true;
      }
    return false;
  }

  /**
   * @param number
   * @return мероприятие для источника с указанным номером или null
   */
  private Arrangement findArrangement(int number) {
    // A linear scan that returns the first record with the given source number.
    for (Arrangement a : arrangements)
      if (a.getSourceNumber() == number) {
        return a;
      }
    return null;
  }

  /**
   * Выбор источников для добавления в список. Это - те которые не выбраны в
   * основной форме
   *
   * @throws DaoException
   */
  protected List<EmissionSource> selectSources() throws DaoException {
    // Loads the inventory for the current nature user and region, using the same 0 and -1
    // arguments that adjustRegion puts into TaskParams.
    Inventory inv = getController().getInventory(0, -1, params.getNuCode(),
        params.getRegionCode());
    List<EmissionSource> sources = new ArrayList<EmissionSource>();
    for (EmissionSource es : inv.getSources()) {
      // Sources that already have an arrangement are left out, so the dialog offers only sources
      // without one.
      if (findArrangement(es.getNumber()) == null) {
        sources.add(es);
      }
    }
    // Создать и отобразить
    Window window = SwingUtilities.getWindowAncestor(this);
    SelectSourcesDlg dialog;
    if (window instanceof Frame)
      dialog = new SelectSourcesDlg((Frame) window, sources);
    else
      dialog = new SelectSourcesDlg((Dialog) window, sources);
    dialog.setVisible(true);
    // The chosen sources are read from the dialog after setVisible returns.
    return dialog.getSelectedList();
  }

  /**
   * Установить признак модификации данных
   *
   * @param b
   */
  private void setDirty(boolean b) {
    // The save action's enabled state follows the flag on every change.
    dirty = b;
    getSaveAction().setEnabled(isDirty());
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * Обновление полей на панели
   */
  private void updateFields() {
    Arrangement arrang = getSelectedArrang();
    if (arrang != null) {
      // An area number of 0 or less is shown as an empty field. For example, 7 is shown as "7" and
      // 0 as "".
      getAreaNumField().setText(
          arrang.getAreaNum() > 0 ? ("" + arrang.getAreaNum()) : "");
      getNameField().setText(arrang.getName());
      // Amounts are shown through string concatenation of the stored values.
      getAmountField().setText("" + arrang.getAmount());
      getFactAmountField().setText("" + arrang.getFactAmount());
      getWorkshopNumField().setText(arrang.getWorkshopNum());
      getWorkshopField().setText(arrang.getWorkshop());
      // Setting the dates fires the date listeners, which find the value equal to the
      // arrangement's and leave the dirty flag unchanged.
      getStartDateField().setDate(arrang.getStartDate());
      getStartDateField().setDateFormatString(DATE_FORMAT);
      getEndDateField().setDate(arrang.getEndDate());
      getEndDateField().setDateFormatString(DATE_FORMAT);
      getFactDateField().setDate(arrang.getFactDate());
      getFactDateField().setDateFormatString(DATE_FORMAT);
    } else {
      getAreaNumField().setText("");
      getNameField().setText("");
      getAmountField().setText("");
      getFactAmountField().setText("");
      getWorkshopNumField().setText("");
      getWorkshopField().setText("");
      // Clearing the dates fires the listeners too, but with no selection they do nothing.
      getStartDateField().setDate(null);
      getEndDateField().setDate(null);
      getFactDateField().setDate(null);
    }
    getPollTable().revalidate();
    getPollTable().repaint();
    // After each refresh, delete is enabled only while there is a selection, and save only while
    // there are changes.
    updateActions();

  }

  private void updateActions() {
    // Delete makes sense only with a selected row; save follows the dirty flag.
    getDelAction().setEnabled(getSelectedArrang() != null);
    getSaveAction().setEnabled(isDirty());
  }

  /**
   * Печать журнала выполнения мероприятий
   */
  private void printJournal() {
    // The wait cursor is restored in the finally block, even when the template fails to load.
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
      // The template is loaded from the classpath beside this package; the nature user is passed
      // to it as the variable "nu".
      URL url = this.getClass().getResource(
          "/weldalin/ecosafe/air/inventory/template/journal_arrang.jdbr");
      Map<Object, Object> vars = new HashMap<Object, Object>();
      vars.put("nu", getNatureUser());
      // One row is built for each pair of arrangement and pollutant, with that pollutant's planned
      // entry or null, which Plan replaces.
      List<Plan> plans = new ArrayList<Plan>();
      for (Arrangement a: arrangements) {
        for (IPollutantAir poll: a.getPollList()) {
          Plan plan = new Plan(a, poll, a.getPlanPoll(poll.getCode()));
          plans.add(plan);
        }
      }
      // Sorted by Plan.compareTo, so the report is grouped by area, then by source, then by
      // pollutant code.
      Collections.sort(plans);
      // The template reads these rows from the data set named "arrang".
      dataSetList.add(new IterableDataSet("arrang", plans));
      JDBReport.showReport(getTaskView().getTaskShell(), url,
          dataSetList, vars, true);
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  /**
   * Печать плана по снижению выбросов
   */
  private void printPlan() {
    // Builds the same sorted rows as printJournal; only the template differs.
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
      URL url = this.getClass().getResource(
          "/weldalin/ecosafe/air/inventory/template/b309.jdbr");
      Map<Object, Object> vars = new HashMap<Object, Object>();
      vars.put("nu", getNatureUser());
      List<Plan> plans = new ArrayList<Plan>();
      for (Arrangement a: arrangements) {
        for (IPollutantAir poll: a.getPollList()) {
          Plan plan = new Plan(a, poll, a.getPlanPoll(poll.getCode()));
          plans.add(plan);
        }
      }
      Collections.sort(plans);
      dataSetList.add(new IterableDataSet("arrang", plans));
      JDBReport.showReport(getTaskView().getTaskShell(), url,
          dataSetList, vars, true);
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * One report row: an arrangement paired with one of its pollutants and that pollutant's planned
   * values. Its getters delegate to the arrangement or compute differences between the current and
   * planned values.
   */
  public static class Plan implements Comparable<Plan>{
    private Arrangement a;
    private IPollutantAir poll;
    private IPollutantAir perspPoll;

    public Plan(Arrangement a, IPollutantAir poll, IPollutantAir persppoll) {
      super();
      this.a = a;
      this.poll = poll;
      this.perspPoll = persppoll;
      // A missing planned entry is replaced by a PollutantAir with the same code, so the delta
      // getters never dereference null.
      if (perspPoll == null)
        perspPoll = new PollutantAir(poll.getCode(), null);
    }

    public int getSourceNumber() {
      return a.getSourceNumber();
    }

    public String getName() {
      return a.getName();
    }

    public int getAreaNum() {
      return a.getAreaNum();
    }

    public String getWorkshop() {
      return a.getWorkshop();
    }

    public Date getStartDate() {
      return a.getStartDate();
    }

    public Date getEndDate() {
      return a.getEndDate();
    }

    public Date getFactDate() {
      return a.getFactDate();
    }

    public IPollutantAir getPoll() {
      return poll;
    }

    public IPollutantAir getPerspPoll() {
      return perspPoll;
    }

    public double getAmount() {
      return a.getAmount();
    }

    public double getFactAmount() {
      return a.getFactAmount();
    }

    public double getDeltaS() {
      // Current minus planned emission. For example, 2.5 current and 1.0 planned give 1.5.
      return poll.getEmissionS() - perspPoll.getEmissionS();
    }

    public double getDeltaY() {
      return poll.getEmissionY() - perspPoll.getEmissionY();
    }

    public double getDeltaC() {
      return poll.getConc() - perspPoll.getConc();
    }

    @Override
    public int compareTo(Plan o) {
      // Orders by area number, then source number, then pollutant code. For example, two rows in
      // area 1 with sources 5 and 3 give 5 - 3 = 2, so the row for source 3 sorts first.
      int result = getAreaNum() - o.getAreaNum();
      if (result == 0) {
        result = getSourceNumber() - o.getSourceNumber();
        if (result == 0)
          result = getPoll().getCode() - o.getPoll().getCode();
      }
      return result;
    }

  }
  /**
   * Модель для описания таблицы выбросов
   *
   */
  private class PollModel
      extends AbstractSortedModel<IPollutantAir> {
    /**
     * Column indices: 2 to 4 hold current values, 5 to 7 planned values and 8 the year, matching
     * POLL_COLUMN_NAMES and the header groups.
     */
    private final static int COLUMN_CODE = 0;
    private final static int COLUMN_NAME = 1;
    private final static int COLUMN_CONC = 2;
    private final static int COLUMN_ES = 3;
    private final static int COLUMN_EY = 4;
    private final static int COLUMN_CONC2 = 5;
    private final static int COLUMN_ES2 = 6;
    private final static int COLUMN_EY2 = 7;
    private final static int COLUMN_YEAR = 8;
    private final static int COLUMNS_COUNT = 9;

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel
     */
    public int getColumnCount() {
      return COLUMNS_COUNT;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
    	// Rows come from the selected arrangement; without one, every cell is empty.
    	Arrangement arrang = getSelectedArrang();
    	if (arrang == null)
    		return null;
      IPollutantAir poll = arrang.getPollList().get(rowIndex);
      // The planned values are looked up by pollutant code and may be absent, in which case the
      // planned columns show empty cells.
      PerspectivePollutant perspPoll = arrang.getPlanPoll(poll.getCode());
      switch (columnIndex) {
        case COLUMN_CODE:
          return poll.getCode();
        case COLUMN_NAME:
          return poll.getName();
        case COLUMN_CONC:
          // Zero or negative values are shown as empty cells. For example, a concentration of 0
          // shows as blank and 0.35 as 0.35.
          return (poll.getConc() > 0) ? poll.getConc() : null;
        case COLUMN_EY:
          return (poll.getEmissionY() > 0) ? poll.getEmissionY() : null;
        case COLUMN_ES:
          return (poll.getEmissionS() > 0) ? poll.getEmissionS() : null;
        case COLUMN_CONC2:
          return (perspPoll != null && perspPoll.getConc() > 0) ? perspPoll.getConc() : null;
        case COLUMN_EY2:
          return (perspPoll != null && perspPoll.getEmissionY() > 0) ? perspPoll.getEmissionY() : null;
        case COLUMN_ES2:
          return (perspPoll != null && perspPoll.getEmissionS() > 0) ? perspPoll.getEmissionS() : null;
        case COLUMN_YEAR:
          return (perspPoll != null && perspPoll.getPdvYear() > 0) ? perspPoll.getPdvYear() : null;
        default:
          return null;
      }
    }

    public boolean isCellEditable(int rowIndex,
        int columnIndex) {
      // Only the planned values and the year, columns 5 to 8, are editable; the current values and
      // identity columns are not.
      return (columnIndex >= 5);
    }

    public void setValueAt(Object aValue, int rowIndex,
        int columnIndex) {
    	Arrangement arrang = getSelectedArrang();
    	if (arrang == null)
    		return;
      IPollutantAir poll = arrang.getPollList().get(rowIndex);
      PerspectivePollutant  perspPoll = arrang.getPlanPoll(poll.getCode());
      // The first edit of a pollutant without a planned entry creates one. If addPlanPoll rejects
      // it with a UserException, the error is shown and the edit is dropped without marking the
      // panel dirty.
      if (perspPoll == null) {
        perspPoll = new PerspectivePollDetails(poll.getCode(), poll.getName());
        try {
          arrang.addPlanPoll(perspPoll);
        } catch (UserException e) {
          showError(e);
          return;
        }
      }
      switch (columnIndex) {
        case COLUMN_CONC2:
            // A cleared cell arrives as null and is stored as 0, which getValueAt again shows as
            // empty; the casts match the classes from getColumnClass.
            perspPoll.setConc((aValue != null) ? ((Double)aValue).doubleValue() : 0);
            break;
        case COLUMN_ES2:
            perspPoll.setEmissionS((aValue != null) ? ((Double)aValue).doubleValue() : 0);
            break;
        case COLUMN_EY2:
            perspPoll.setEmissionY((aValue != null) ? ((Double)aValue).doubleValue() : 0);
            break;
        case COLUMN_YEAR:
            perspPoll.setPdvYear((aValue != null) ? ((Integer)aValue).intValue() : 0);
            break;
            
      }
      // Any accepted edit marks both the arrangement and the panel as changed, so save includes
      // it.
      arrang.setDirty();
      setDirty(true);
    }

    /**
     * Code and year are Integer, name is String and every other column is Double; setValueAt
     * relies on these classes when it casts edited values.
     */
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
        case COLUMN_CODE:
        case COLUMN_YEAR:
          return Integer.class;
        case COLUMN_NAME:
          return String.class;
      }
      return Double.class;
    }

    public String getColumnName(int column) {
      return POLL_COLUMN_NAMES[column];
    }

    @Override
    public List<IPollutantAir> getList() {
      Arrangement arrang = getSelectedArrang();
      // Returns null when nothing is selected, which matches getValueAt returning null for every
      // cell.
      return (arrang != null) ? (List<IPollutantAir>) arrang.getPollList() : null;
    }
  }

  /** Ширины столбцов таблицы мероприятий */
  private final static int[] COLUMN_WIDTHS = new int[] { 60, -1 };

  /** Названия столбцов таблицы мероприятий */
  private final static String[] COLUMN_NAMES = new String[] {
    "№ ист.",
    "Наименование источника" };

  /**
   * Модель таблицы мероприятий
   *
   */
  private class ArrangModel
      extends AbstractSortedModel<Arrangement> {
    private static final long serialVersionUID = 1L;
    private final static int COLUMN_NUMBER = 0;
    private final static int COLUMN_NAME = 1;
    private final static int COLUMNS_COUNT = 2;

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel
     */
    public int getColumnCount() {
      return COLUMNS_COUNT;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      // Rows are read from the live arrangements list by index, the same index getSelectedArrang
      // uses.
      Arrangement ss = getList().get(rowIndex);
      if (ss != null) {
        switch (columnIndex) {
          case COLUMN_NUMBER:
            return ss.getSourceNumber();
          case COLUMN_NAME:
            return ss.getSourceName();
        }
      }
      return null;
    }

    public Class<?> getColumnClass(int columnIndex) {
      // Column 0 is Integer, so source numbers sort as numbers rather than as text.
      return (columnIndex == COLUMN_NUMBER) ? Integer.class : String.class;
    }

    public String getColumnName(int column) {
      return COLUMN_NAMES[column];
    }

    @Override
    public List<Arrangement> getList() {
      // Returns the live field rather than a copy, so the table follows loadArrangements replacing
      // the list as well as the additions and removals made by the panel.
      return arrangements;
    }
  }
}
