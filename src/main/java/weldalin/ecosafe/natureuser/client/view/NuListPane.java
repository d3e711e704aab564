package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.NatureUserNotFoundException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NuAttr;
import weldalin.jdbreport.JDBReport;

import and.finder.FindParams;
import and.finder.Finder;
import and.finder.views.FindFieldPanel;
import and.swing.AbstractSortedModel;
import and.swing.DefaultErrorHandler;
import and.swing.JSortedTable;
import and.swing.TableFinder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель выбора категории объектов для просмотра и последующего редактирования. По умолчанию выводятся все
 * объекты заданного региона. Среди выбранных объектов можно следует категории, вложенные друг в
 * друга. Для обеспечения этого панель поддерживает внутренний стек панелей, обновление которых
 * происходит по требованию. <br>
 * Синхронизация панели с другими компонентами осуществляется при помоще слушателей
 * NatureUserListener
 *
 */
public class NuListPane extends javax.swing.JPanel {

  /**
   * Panel that lists nature users for the selected regions and lets the user descend into nested
   * objects. Each step down pushes a BackItem holding the parent and the list that was shown
   * before it, so stepping back restores that exact list instead of rereading it.
   */
  private static final long serialVersionUID = 1L;

  private static final Logger log = Logger.getLogger(NuListPane.class.getName());

  /**
   * Номер позиции кнопки для поиска в тулбаре
   */
  private static final int FIND_INDEX = 2;

  /**
   * Тулбар с кнопками для перемещения и открытия объектов
   */
  private JToolBar toolBar;

  private JPanel statusBar;


  /**
   * Внутренний класс для представления объектов в стеке
   */
  private static class BackItem {
    /**
     * Главный объект
     */
    private INatureUser nu;
    /**
     * Список подчиненных объектов
     */
    private List<INatureUser> list;

    /**
     * Конструктор для инициализации обоих полей
     * 
     * @param nu главный объект
     * @param list список подчиненных объектов
     */
    public BackItem(INatureUser nu, List<INatureUser> list) {
      // The list reference is kept as it is, not copied, so stepping back shows the same list
      // instance that was on screen before.
      this.nu = nu;
      this.list = list;
    }
  }

  /**
   * Стек вложенных объектов
   */
  private List<BackItem> childStack = new ArrayList<BackItem>();

  /**
   * Панель для хранения надписи о текущем уровне вложества объектов
   */
  private JPanel topPanel;

  /**
   * Надпись для хранения текущего объекта. Она видна только в том случае, когда стек вложенности не
   * пуст
   */
  private JLabel parentLabel;

  /**
   * Диалоговое окно для поиска объектов в таблице
   */
  private JDialog findDlg;

  /**
   * Диалоговое окно для фильтрации объектов
   */
  private SelectNUDialog filtrDlg;

  /**
   * Действие для открытия вложенных объектов
   */
  private Action openChildsAction;

  /**
   * Действие для возврата из вложения объектов
   */
  private Action closeChildsAction;

  /**
   * Действие для запуска диалога поиска
   */
  private Action findAction;

  /**
   * Действие для запуска диалога выбора объектов из списка
   */
  private Action filtrAction;

  /**
   * Класс для доступа к локальной БД
   */
  private NatureUserController nuController;

  /**
   * Таблица с информацией об объектах
   */
  protected JSortedTable nuTable;

  /**
   * Текущий список объектов для представления в таблице {@link #nuTable}
   */
  protected List<INatureUser> nuList;

  /**
   * выбранаые регионы, по которым идет выборка объектов а таблицу
   */
  private RegionsList regList;

  /**
   * Доступ к интерфейсу главного окна приложения
   */
  private TaskShell taskShell;
  /**
   * Панель выбора объектов
   */
  private SelectNuPane filtrPane;
  /**
   * Цвет для обозначения объектов субъекта
   */
  private Color subjectColor;
  /**
   * Цвет для обозначения объектов федерации
   */
  private Color federalColor;

  /**
   * Признак того, что перекрашивать типы объектов субъекта и федраци
   */
  private boolean nuPaint;

  /**
   * Flag for whether hidden objects are shown. Ctrl+H flips it and sends it to the controller.
   */
  private boolean showHide = false;

  /**
   * Конструктор по умолчанию
   * 
   * @param taskShell доступ к интерфейсу главного окна приложения
   */
  public NuListPane(TaskShell taskShell) {
    this(taskShell, false);
  }

  /**
   * Конструктор, позволяющий выбрать режим отображения объектов в таблице
   * 
   * @param taskShell доступ к интерфейсу главного окна приложения
   */
  public NuListPane(TaskShell taskShell, boolean showCode) {
    this.taskShell = taskShell;
    this.nuController = taskShell.getNatureUserController();
    // Field initializers run before this body, so the four-column layout (indicator, folder, code,
    // name) is already set here. Without code the table has two columns, folder at 0 and name at
    // 1. Code and indicator get index 100 so they never equal a real column index, and every
    // comparison against them in the model, renderer and finder simply fails.
    if (!showCode) {
      COLUMN_COUNT = 2;
      COLUMN_CODE = 100;
      COLUMN_INDICATOR = 100;
      COLUMN_FOLDER = 0;
      COLUMN_NAME = 1;
      COLUMN_WIDTHS[COLUMN_FOLDER] = 18;
      COLUMN_WIDTHS[COLUMN_NAME] = -1;
    }
    // Must run after nuController is assigned, because setNuPaint reads the attribute colors
    // through it.
    setNuPaint(taskShell.getProperty("nuPaint", false));
    initialize();
  }

  /**
   * Создание компонентов панели
   */
  private void initialize() {
    // Order matters: getNuTable must run before getStatusBar, because the status bar builds its
    // TableFinder around nuTable and would get null otherwise.
    this.setLayout(new BorderLayout());
    this.add(getTopPanel(), BorderLayout.NORTH);
    this.add(new JScrollPane(this.getNuTable()), BorderLayout.CENTER);
    this.add(getStatusBar(), BorderLayout.SOUTH);
  }

  /**
   * Владелец - тот, кто создал этот список
   * 
   * @param ownerNu
   */
  public void setOwnerNu(INatureUser ownerNu) {
    // When an owner is given and a list already exists, the visible list is reduced to just that
    // owner.
    getFiltr().setOwnerNu(ownerNu);
    if (ownerNu != null && getNuList() != null) {
      getNuList().clear();
      getNuList().add(ownerNu);
    }
  }

  /**
   * Панель для хранения полей
   * 
   * @return
   */
  private JPanel getTopPanel() {
    if (topPanel == null) {
      topPanel = new JPanel(new BorderLayout());
      topPanel.add(getToolBar(), BorderLayout.NORTH);
      topPanel.add(getParentLabel(), BorderLayout.CENTER);
    }
    return topPanel;
  }

  /**
   * Надпись для хранения текущгего объекта. Она видна только в том случае, когда стек вложенности
   * не пуст
   * 
   * @return
   */
  private JLabel getParentLabel() {
    if (parentLabel == null) {
      parentLabel = new JLabel();
      parentLabel.setVisible(false);
      parentLabel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
    }
    return parentLabel;
  }

  /**
   * Строка с количеством объектов в таблице
   * 
   * @return
   */
  private JPanel getStatusBar() {
    if (statusBar == null) {
      statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      statusBar.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
      countNuLabel = new JLabel();
      statusBar.add(countNuLabel);
      // The incremental find field sits in the status bar next to the counter. It stays hidden
      // until the user types into the table.
      findPanel = new FindFieldPanel(new TableFinder(nuTable));
      findPanel.addKeyListener(new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent e) {
          // Arrow keys and Escape close the field so the keys go back to table navigation.
          if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            hideFindField();
          }
        }

      });
      findPanel.setVisible(false);
      statusBar.add(findPanel);
    }
    return statusBar;
  }

  /**
   * Тулбар с кнопками для открытия подчиненных объектов и возврата к предыдущей караве иерархии
   * @return
   */
  JToolBar getToolBar() {
    if (toolBar == null) {
      toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.add(getOpenChildsAction());
      toolBar.add(getCloseChildsAction());
      toolBar.add(getFindAction());
    }
    return toolBar;
  }

  /**
   * Таблица для вывода информации о выбранных объектах
   * @return
   */
  JTable getNuTable() {
    if (nuTable == null) {
      // Rows that do not belong to the selected regions are drawn in light gray. Unselected rows
      // get the background for subject or federal objects when coloring is on. The row index is
      // used directly on nuList.
      nuTable = new JSortedTable(createNuModel()) {

        private static final long serialVersionUID = 1L;

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

          Component result = super.prepareRenderer(renderer, row, column);
          INatureUser nu = nuList.get(row);
          boolean selected = nuTable.getSelectedRow() == row;

          if (nuInRegions(nu)) {
            result.setForeground(selected ? nuTable.getSelectionForeground() : nuTable.getForeground());
          } else {
            result.setForeground(Color.gray.brighter());
          }
          result.setBackground(selected ? nuTable.getSelectionBackground() : getNuColor(nu));

          return result;
        }
      };
      nuTable.setColumnWidths(COLUMN_WIDTHS);
      nuTable.addAction(getFindAction());
      nuTable.addAction(getOpenChildsAction());
      nuTable.addAction(getCloseChildsAction());
      nuTable.setFinder(new NuFinder());

      nuTable.setAutoscrolls(true);
      // Only true in four-column mode. In two-column mode COLUMN_CODE is 100 and the code column
      // does not exist.
      if (COLUMN_CODE < COLUMN_COUNT) {
        TableColumn c = nuTable.getColumnModel().getColumn(COLUMN_CODE);
        c.setPreferredWidth(100);
        c.setMaxWidth(120);
      }
      nuTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent e) {
          // Reacts only to the final selection event, so actions and listeners update once per
          // user change and not on every intermediate step.
          if (!e.getValueIsAdjusting()) {
            updateActions();
            fireSelectionChange();
          }
        }

      });
      nuTable.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
          // Double click opens the children of the selected row. Any click also closes the find
          // field.
          if (e.getClickCount() > 1) {
            int row = nuTable.getSelectedRow();
            if (row >= 0) {
              openChilds(nuList.get(row));
            }
          }
          hideFindField();
        }

      });

      nuTable.addKeyListener(new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent e) {
          // Backspace and Enter mean "up a level" and "open" only while the find field is hidden.
          // When the field is visible, typing goes to the search.
          if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && !findPanel.isVisible()) {
            closeChilds();
          } else if (e.getKeyCode() == KeyEvent.VK_ENTER && !findPanel.isVisible()) {
            int row = nuTable.getSelectedRow();
            if (row >= 0) {
              openChilds(nuList.get(row));
            }
          } else if (e.getKeyChar() != '\0' && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !e.isControlDown()) {
            showFindField("" + e.getKeyChar());
            e.consume();
          } else {
            hideFindField();
          }
          if (e.isControlDown()) {
            switch (e.getKeyCode()) {
              case KeyEvent.VK_H:
                // Ctrl+H toggles hidden objects. The current parent's cached children are dropped
                // so they are read again under the new setting, and the previously selected row is
                // kept, clamped to the new list size. This needs an open parent, since
                // getParentNu() is null at the top level.
                if (getParentNu() == null) {
                  break;
                }
                showHide = !showHide;
                int row = nuTable.getSelectedRow();
                nuController.showHide(showHide);
                getParentNu().setChilds(null);
                updateNuChilds(getParentNu());
                nuList = getParentNu().getChilds();
                updateNuTable(row);
                break;
              default:
                break;
            }
          }
        }

      });
      // Dragging a row exports its id as plain text.
      nuTable.setTransferHandler(new NuTransferHandler());
      nuTable.setDragEnabled(true);
    }
    return nuTable;
  }

  /**
   * Background for a row when coloring is on. Attribute 9 marks a subject object and 10 a federal
   * one. The first of these two found in the attribute list decides the color. If the color for
   * that attribute is not loaded, the loop stops and the plain table background is used, even when
   * the other attribute is also present.
   */
  protected Color getNuColor(INatureUser nu) {
    if (isNuPaint()) {
      NatureUser natureUser = null;
      if (nu instanceof NatureUser) {
        natureUser = (NatureUser) nu;
      } else {
        // Anything that is not a full NatureUser is loaded again by id, because only NatureUser
        // carries attributes.
        natureUser = nuController.findNatureUser(nu.getId());
      }

      // 9 - признак объекта субъекта, 10 - объекта федерации
      for (int attribute : natureUser.getAttributes()) {
        if (attribute == 9) {
          if (subjectColor != null) {
            return subjectColor;
          }
          break;
        } else if (attribute == 10) {
          if (federalColor != null) {
            return federalColor;
          }
          break;
        }
      }

    }
    return nuTable.getBackground();
  }

  protected boolean isNuPaint() {
    return nuPaint;
  }

  /**
   * Reads the colors of attributes 9 and 10 from the controller. A lookup failure is only logged.
   * If neither color is found, coloring is switched off even when it was requested, so getNuColor
   * never has to deal with both colors missing.
   */
  public void setNuPaint(boolean paint) {
    this.nuPaint = paint;
    if (nuPaint) {
      try {
        List<NuAttr> attrList = nuController.getAttributeList();
        for (NuAttr attr : attrList) {
          if (attr.getId() == 9) {
            subjectColor = attr.getColor();
            continue;
          }
          if (attr.getId() == 10) {
            federalColor = attr.getColor();
          }
        }
      } catch (Exception e) {
        log.log(Level.SEVERE, e.getMessage());
      }
    }
    if (subjectColor == null && federalColor == null) {
      nuPaint = false;
    }
  }

  /**
   * Restores the counter label to its natural width and gives focus back to the table.
   */
  protected void hideFindField() {
    if (findPanel.isVisible()) {
      findPanel.setVisible(false);
      findPanel.setText("");
      countNuLabel.setPreferredSize(null);
      nuTable.requestFocus();
    }
  }

  /**
   * Places the find field under the column being searched. The counter label is stretched to the
   * summed width of the columns to its left, so the field lines up with the column. Example: with
   * widths 13, 18 and 100 and column 2 selected, the label becomes 31 px wide and the field 100
   * px. With no column, or column 0, selected, the code column is used, or the name column when
   * the table has no code column.
   */
  protected void showFindField(String text) {
    int c = nuTable.getSelectedColumn();
    if (c <= 0) {
      c = COLUMN_CODE < COLUMN_COUNT ? COLUMN_CODE : COLUMN_NAME;
    }
    int w = nuTable.getColumnModel().getColumn(c).getWidth();
    int x = 0;
    for (int i = 0; i < c; i++) {
      x += nuTable.getColumnModel().getColumn(i).getWidth();
    }
    countNuLabel.setPreferredSize(new Dimension(x, 17));
    findPanel.setColumn(c);
    findPanel.setPreferredSize(new Dimension(w, 17));
    findPanel.setVisible(true);
    findPanel.setText(text);
    findPanel.requestFocus();
    statusBar.revalidate();
  }

  /**
   * True when any of the object's region codes falls inside the selected regions. Without child
   * inclusion only an exact code match counts. With child inclusion, a code that starts with a
   * selected code also counts. Under a level-1 region the prefix must belong to a known region of
   * a deeper level, while for other levels the prefix alone is enough. Null objects and a null
   * region list give false.
   */
  boolean nuInRegions(INatureUser nu) {
    if (nu != null) {
      // Region codes are loaded lazily on first use. This runs from the renderer, so the first
      // paint of a row may hit the database.
      updateNuRegions(nu);
      if (regList != null) {
        String[] regions = regList.getSelectedRegions();
        if (regList.isIncludingChild()) {
          for (String reg : regions) {
            Region region = regList.getRegion(reg);
            for (String r : nu.getRegionCodes()) {
              if (reg.equals(r)) {
                return true;
              }
              if (r.startsWith(reg)) {
                if (region.getLevel() == 1) {
                  Region region2 = taskShell.getRegionsList().getRegion(r);
                  if (region2 != null && region2.getLevel() > region.getLevel()) {
                    return true;
                  }
                } else {
                  return true;
                }
              }
            }
          }
        } else {
          for (String reg : regions) {
            for (String r : nu.getRegionCodes()) {
              if (reg.equals(r)) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Loads region codes only while they are still null. An error is shown and the codes stay null.
   */
  protected void updateNuRegions(INatureUser nu) {
    if (nu.getRegionCodes() == null) {
      try {
        nu.setRegionCodes(nuController.getRegionCodes(nu.getId()));
      } catch (WeldalinException e) {
        showError(e);
      }
    }
  }

  /**
   * Обновление состояния всех действий на форме
   */
  protected void updateActions() {
    INatureUser nu = null;
    int row = nuTable.getSelectedRow();
    if (row >= 0 && nuList != null && row < nuList.size()) {
      nu = nuList.get(row);
    }

    getOpenChildsAction().setEnabled(nu != null && nu.isExistsChilds());
    getFindAction().setEnabled(nuList != null && nuList.size() > 1);
    getCloseChildsAction().setEnabled(childStack.size() > 0);

    updateCountLabel();
  }

  /**
   * Модель таблицы объектов
   * @return
   */
  protected TableModel createNuModel() {
    return new NuModel();
  }

  /**
   * Действие для открытия вложенных объектов
   * @return
   */
  Action getOpenChildsAction() {
    if (openChildsAction == null) {
      openChildsAction = new EcosafeBaseAction("open_childs") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          int row = nuTable.getSelectedRow();
          if (row >= 0) {
            openChilds(nuList.get(row));
          }
        }
      };
      openChildsAction.setEnabled(false);
    }
    return openChildsAction;
  }

  /**
   * Действие для возврата из вложения объектов
   * @return
   */
  Action getCloseChildsAction() {
    if (closeChildsAction == null) {
      closeChildsAction = new EcosafeBaseAction("close_childs") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          closeChilds();
        }
      };
      closeChildsAction.setEnabled(false);
    }
    return closeChildsAction;
  }

  /**
   * Закрытие последнего вложения объектов
   */
  protected void closeChilds() {
    if (childStack.size() == 0) {
      return;
    }
    BackItem item = childStack.remove(childStack.size() - 1);
    nuList = item.list;
    // Must follow the nuList assignment, because indexById searches the current list.
    int row = indexById(item.nu.getId());
    INatureUser parentNu = getParentNu();
    if (parentNu != null) {
      parentLabel.setVisible(true);
      parentLabel.setText(parentNu.getName());
    } else {
      parentLabel.setText("");
      parentLabel.setVisible(false);
    }
    updateNuTable(row);
  }

  /**
   * Открытие вложенных объектов
   * 
   * @param natureUser
   */
  protected void openChilds(INatureUser natureUser) {
    updateNuChilds(natureUser);
    if (!natureUser.isExistsChilds()) {
      return;
    }
    pushParent(natureUser);
    updateNuTable(0);
  }

  /**
   * Добавить слушателя на изменения списка
   * 
   * @param x слушатель
   */
  public void addNatureUserListChageListener(NatureUserListChangeListener x) {
    listenerList.add(NatureUserListChangeListener.class, x);
  }

  /**
   * Убрать слушателя
   * 
   * @param x
   */
  public void removeNatureUserListChageListener(NatureUserListChangeListener x) {
    listenerList.remove(NatureUserListChangeListener.class, x);
  }

  /**
   * Сообщение слушаетелю об изменении списка
   * 
   * @param nuCode код выбранного объекта
   */
  private void fireNatureUserListChange(String nuCode) {
    NatureUserListChangeEvent e = new NatureUserListChangeEvent(this, nuCode, true);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == NatureUserListChangeListener.class) {
        ((NatureUserListChangeListener) listeners[i + 1]).natureUserListChange(e);
      }
    }
  }

  /**
   * Добавление заданного объекта в стек вложения, установка списка подчиненных объектов
   * 
   * @param natureUser добавляемый объект
   */
  private void pushParent(INatureUser natureUser) {
    childStack.add(new BackItem(natureUser, nuList));
    nuList = natureUser.getChilds();
    parentLabel.setVisible(true);
    parentLabel.setText(natureUser.getName());
  }

  /**
   * Действие для запуска диалога фильтрации
   * @return
   */
  Action getFiltrAction() {
    if (filtrAction == null) {
      filtrAction = new EcosafeBaseAction("filtr") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          showFiltr();
        }
      };
    }
    return filtrAction;
  }

  /**
   * Запуск диалога фильтрации
   */
  protected void showFiltr() {
    getFiltr().setRegionsList(regList);
    getFiltrDlg().setVisible(true);
    if (getFiltrDlg().isOk()) { // если нажата кнопка Ok
      int row = nuTable.getSelectedRow();
      nuList = new ArrayList<INatureUser>();
      List<INatureUser> list = getFiltr().getNatureUserList();
      if (list != null) {
        nuList.addAll(list);
      }
      updateNuTable(row);
    }
  }

  /**
   * если панель для фильтрации не была создана ранее, то создается новая
   * @return
   */
  private SelectNuPane getFiltr() {
    if (filtrPane == null) {
      filtrPane = new SelectNuPanel(taskShell, nuController);
      filtrPane.setOnlyTopLevel(true);
    }
    return filtrPane;
  }

  /**
   * если диалог для фильтрации не был создан ранее, то создается новый
   * @return
   */
  private SelectNUDialog getFiltrDlg() {
    if (filtrDlg == null) {
      getFiltr().setOnlyTopLevel(true);
      // The dialog is modal to the enclosing window. A window that is neither a Frame nor a Dialog
      // fails the cast.
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w instanceof Frame) {
        filtrDlg = new SelectNUDialog((Frame) w, getFiltr());
      } else {
        filtrDlg = new SelectNUDialog((Dialog) w, getFiltr());
      }
    }
    return filtrDlg;
  }

  /**
   * Действие для запуска диалога поиска
   * @return
   */
  public Action getFindAction() {
    if (findAction == null) {
      findAction = new EcosafeBaseAction("find") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          showFindPanel();
        }
      };
      findAction.setEnabled(false);
    }
    return findAction;
  }

  /**
   * Замена действия поиска в таблице и в тулбаре
   * 
   * @param findAction
   */
  public void setFindAction(Action findAction) {
    Action oldAction = this.findAction;
    this.findAction = findAction;
    if (nuTable != null) {
      nuTable.removeAction(oldAction);
      if (findAction != null) {
        nuTable.addAction(findAction);
      }
    }
    if (toolBar != null) {
      if (oldAction != null) {
        toolBar.remove(FIND_INDEX);
      }
      if (findAction != null) {
        JButton button = new JButton(findAction);
        button.setText("");
        toolBar.add(button, FIND_INDEX);
      }
    }
    firePropertyChange("findAction", oldAction, findAction);
  }

  /**
   * если диалог для поиска не был создан ранее, то создается новый
   */
  private void showFindPanel() {
    if (findDlg == null) {
      findDlg = createFindPanel();
    }
    findDlg.setVisible(true);
    findDlg.requestFocus();
  }

  /**
   * Создание диалога
   * 
   * @return
   */
  public JDialog createFindPanel() {
    Window window = SwingUtilities.getWindowAncestor(this);
    FindDlg findDlg;
    if (window instanceof Frame) {
      findDlg = new FindDlg((Frame) window, nuTable, taskShell);
    } else {
      findDlg = new FindDlg((Dialog) window, nuTable, taskShell);
    }
    return findDlg;
  }

  /**
   * Обновление информации в таблице
   * 
   * @param index запоминаемый индекс выбранногот объекта
   */
  private void updateNuTable(int index) {
    getNuTable().revalidate();
    getNuTable().repaint();
    if (nuList != null) {
      if (index >= nuList.size()) {
        index = nuList.size() - 1;
      }
      getNuTable().changeSelection(index, index, false, false);
      if (index >= 0) {
        fireNatureUserListChange(nuList.get(index).getId());
      }
    }
    fireSelectionChange();
    updateActions();
  }

  /**
   * Обновление строки с количеством объектов
   */
  private void updateCountLabel() {
    if (nuList != null) {
      int row = getNuTable().getSelectedRow();
      if (row >= nuList.size()) {
        row = -1;
      }
      countNuLabel.setText((row < 0 ? " " : " " + (row + 1) + " / ") + nuList.size());
    } else {
      countNuLabel.setText("");
    }
  }

  /**
   * Текущего объект, т.е. вложивший все выбранные в данный момент объекты
   * 
   * @return
   */
  public INatureUser getParentNu() {
    if (childStack.size() == 0) {
      return null;
    }
    return childStack.get(childStack.size() - 1).nu;
  }

  /**
   * Владелец - тот, кто создал этот список
   * 
   * @return
   */
  public INatureUser getOwnerNu() {
    return getFiltr().getOwnerNu();
  }

  /**
   * Обработка ошибок
   * 
   * @param e
   */
  protected void showError(Throwable e) {
    DefaultErrorHandler.getInstance().showError(e);
  }

  /**
   * текущий список регионов для формирования списка объектов
   * 
   * @return
   */
  public RegionsList getRegionsList() {
    return regList;
  }

  /**
   * установка списка регионов, по которым выбираются объекты для отображения в списке
   * 
   * @param regList
   */
  public void setRegionList(RegionsList regList) {
    setRegionList(regList, false);
  }

  /**
   * выбранаые регионы, по которым идет выборка объектов а таблицу
   * 
   * @param regList
   * @param force
   */
  public void setRegionList(RegionsList regList, boolean force) {
    if (force || regList == null || !regList.equals(this.regList)) {
      this.regList = regList;
      if (regList != null) {
        try {
          nuList = getFiltr().filtrNatureUserList(regList);
        } catch (Throwable e) {
          showError(e);
        }
      } else {
        getNuTable().clearSelection();
        nuList = null;
        fireSelectionChange();
      }
      childStack.clear();
      parentLabel.setText("");
      parentLabel.setVisible(false);
      getNuTable().revalidate();
      getNuTable().repaint();
    }
  }

  public List<INatureUser> getNuList() {
    return nuList;
  }

  /**
   * выборка заданного объекта родительского списка
   * 
   * @param regList регионы, в которых идет поиск объекта
   * @param parent искомый объект
   * @throws NatureUserNotFoundException обработка исключения отсутствия объекта
   */
  public void setRegionList(RegionsList regList, INatureUser parent) throws NatureUserNotFoundException {
    setRegionList(regList, parent, false);
  }

  /**
   * выборка заданного объекта родительского списка
   * 
   * @param regList регионы, в которых идет поиск объекта
   * @param parent искомый объект
   * @param force перестроить список объектов
   * @throws NatureUserNotFoundException обработка исключения остсутствия объекта
   */
  public void setRegionList(RegionsList regList, INatureUser parent, boolean force) throws NatureUserNotFoundException {
    if (parent != null && getFiltr().getOwnerNu() != null && getFiltr().getOwnerNu().getId().equals(parent.getId())) {
      getFiltr().setOwnerNu(parent);
    }
    setRegionList(regList, force);
    if (parent == null) {
      return;
    }

    if (parent.getOwnerId() != null) {
      List<INatureUser> owners = nuController.getOwnersPath(parent);
      for (INatureUser owner : owners) {

        int ind = indexById(owner.getId());
        if (ind >= 0) { // если родительский объект найден, то есть
                        // подчиненный
          updateNuChilds(owner);
          if (owner.isExistsChilds()) {
            pushParent(owner);
          } else {
            throw new NatureUserNotFoundException(parent);
          }
        } else {
          throw new NatureUserNotFoundException(parent);
        }
      }
    }
    // The parent itself is opened last, and only if it has children.
    openChilds(parent); // открываем список подчиненных объектов заданного
                        // объекта
  }

  /**
   * Добавление слушателя изменения текущего объекта в списке
   * 
   * @param x
   */
  public void addNatureUserListener(NatureUserListener x) {
    listenerList.add(NatureUserListener.class, x);
  }

  /**
   * Удаление слушателя изменения текущего объекта в списке
   * 
   * @param x
   */
  public void removeNatureUserListener(NatureUserListener x) {
    listenerList.remove(NatureUserListener.class, x);
  }

  /**
   * Генерация события изменения текущего объекта.
   * 
   * @param e
   */
  protected void fireSelectionChange(NatureUserEvent e) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == NatureUserListener.class) {
        ((NatureUserListener) listeners[i + 1]).natureUserChange(e);
      }
    }
  }

  /**
   * Генерация события изменения текущего объекта.
   */
  public void fireSelectionChange() {
    int row = nuTable.getSelectedRow();
    INatureUser nu = null;
    if (nuList != null && row >= 0 && row < nuList.size()) {
      nu = nuList.get(row);
    }
    fireSelectionChange(new NatureUserEvent(this, nu));
  }

  /**
   * Класс для поиска объектов
   * 
   * 
   */
  private class NuFinder implements Finder {

    /**
     * Поиск ячейки в таблице
     * 
     * @param row текущая строка таблицы
     * @param col текущий столбец таблицы
     * @param findParams параметры окна поиска
     * @return результат поиска искомого значения в строке row и cтолбце col
     */
    protected boolean checkEquals(int row, int col, FindParams findParams) {
      // Columns 0 and 1 are skipped. In four-column mode these are indicator and folder. In
      // two-column mode column 1 is the name, so that layout finds nothing.
      if (col == 0 || col == 1) { // первый и второй столбец не просматриваются
        return false;
      }
      if (nuList == null) {
        return false;
      }

      String text;
      if (findParams.isCaseSensitive()) {
        text = findParams.getFindText();
      } else {
        text = findParams.getFindText().toLowerCase();
      }

      String value = null;
      // A three-column table is searched by name whatever the column.
      if (nuTable.getColumnCount() == 3) {
        value = nuList.get(row).getName();
      } else {
        if (col == COLUMN_CODE) {
          value = nuList.get(row).getId();
        } else if (col == COLUMN_NAME) {
          value = nuList.get(row).getName();
        } else {
          return false;
        }
      }
      if (value != null && !findParams.isCaseSensitive()) {
        value = value.toLowerCase();
      }
      if (value != null) {
        if (value.indexOf(text) >= 0) {
          return true;
        }
      }
      return false;
    }

    /**
     * Поиск следущей ячейки таблицы, удовлетворяющей условиям поиска
     * 
     * @param findParams параметры поиска
     * @return результат поиска
     */
    private boolean findNext(FindParams findParams) {
      List<INatureUser> list = new ArrayList<INatureUser>();
      int curRow = 0;
      int col = 0;
      if (findParams.getScope() == 0) {
        curRow = 0;
      } else {
        curRow = nuTable.getSelectionModel().getAnchorSelectionIndex();
        if (findParams.isAllColumn() && nuTable.getColumnSelectionAllowed()) {
          col = nuTable.getSelectedColumn() + 1;
        } else {
          curRow++;
          if (curRow >= nuTable.getRowCount()) {
            if (!findParams.isWrapSearch()) {
              showFindResult(list, findParams.getFindText());
              return false;
            }
            curRow = 0;
          }
        }
      }
      int lastRow = nuTable.getRowCount() - 1;
      // Without wrap, or when starting at row 0, the search stops at the last row.
      if (findParams.isWrapSearch() && curRow > 0) {
        lastRow = curRow - 1;
      }
      while (true) {
        if (findParams.isAllColumn()) {
          while (col < nuTable.getColumnCount()) {
            if (checkEquals(curRow, col, findParams)) {
              list.add(nuList.get(curRow));
            }
            col++;
          }
          col = 0;

        } else {
          if (checkEquals(curRow, findParams.getColumn(), findParams)) {
            list.add(nuList.get(curRow));
          }
        }
        if (findParams.isWrapSearch()) {
          if (curRow == lastRow) {
            break;
          }
          if (curRow == nuTable.getRowCount() - 1) {
            // Set to -1 because curRow++ below turns it into row 0.
            curRow = -1;
          }
        } else {
          if (curRow == nuTable.getRowCount() - 1) {
            break;
          }
        }
        curRow++;
      }
      showFindResult(list, findParams.getFindText());
      if (list.size() > 0) {
        return true;
      }
      return false;
    }

    /**
     * Поиск в таблице
     * 
     * @param findParams параметры позиска
     * @return
     */
    @Override
    public boolean find(FindParams findParams) {
      return findNext(findParams);
    }

    /**
     * Инкрементальный поиск в таблице
     * 
     * @param findParams параметры позиска
     * @return
     */
    @Override
    public boolean incrementalFind(FindParams findParams) {
      return findNext(findParams);
    }
  }

  /**
   * Обновление списка вложения объектов
   * 
   * @param nu добавляемый объект
   */
  protected void updateNuChilds(INatureUser nu) {
    if (nu.getChilds() == null || nuController.getFilterLevel() == 2) {
      try {
        List<INatureUser> list = nuController.getINatureUserList(null, false, nu.getId(),
            taskShell.getPerspective() == 4);
        if (list.size() == 0) {
          list = null;
        }
        nu.setChilds(list);
      } catch (WeldalinException e) {
        showError(e);
        nu.setChilds(null);
      }
      updateActions();
    }
  }

  /**
   * вывод результатов поиска и установка фокуса на выбранный объект
   * 
   * @param list
   * @param value искомое значение
   */
  public void showFindResult(List<INatureUser> list, String value) {
    Window w = SwingUtilities.getWindowAncestor(this);
    FindResultDlg dlg = null;

    if (w instanceof Frame) {
      dlg = new FindResultDlg((Frame) w, list, taskShell, value);
    } else {
      dlg = new FindResultDlg((Dialog) w, list, taskShell, value);
    }
    dlg.setVisible(true);
    NatureUser result = dlg.getNatureUser();
    if (result != null) {
      try {
        if (result.getRegionCodes().size() > 0) {
          taskShell.selectRegion(result.getRegionCodes().get(0));
        } else {
          taskShell.selectRegion("");
        }
        taskShell.setNatureUser(result);
      } catch (WeldalinException e) {
        showError(e);
      }
    } else if (dlg.getCurrentUser() != null) {
      String id = dlg.getCurrentUser().getId();
      for (int i = 0; i < nuList.size(); i++) {
        if (nuList.get(i).getId().equals(id)) {
          nuTable.requestFocus();
          nuTable.changeSelection(i, 1, false, false);
          break;
        }
      }
    }
    dlg.dispose();
  }

  /**
   * Индекс колонки индикатора строки
   */
  private int COLUMN_INDICATOR = 0;
  /**
   * Индекс колонки со значком, отображающим наличие у объекта вложенных объектов
   */
  private int COLUMN_FOLDER = 1;
  /**
   * Индекс колонки с кодом индекса
   */
  private int COLUMN_CODE = 2;
  /**
   * Индекс колонки с наименованием объекта
   */
  private int COLUMN_NAME = 3;
  /**
   * Количество колонок в таблице
   */
  private int COLUMN_COUNT = 4;
  /**
   * Ширина колонок таблицы
   */
  private int[] COLUMN_WIDTHS = { 13, 18, -1, -1 };

  /**
   * Поле для хранения количества выбранных объектов
   */
  private JLabel countNuLabel;

  private FindFieldPanel findPanel;

  /**
   * Внутренний класс для работы с данными таблицы объектов
   * 
   * 
   */
  private class NuModel extends AbstractSortedModel<INatureUser> {

    private static final long serialVersionUID = 1L;

    private Icon selectRowIcon;
    private Icon unSelectRowIcon;

    @Override
    public List<INatureUser> getList() {
      return nuList;
    }

    @Override
    public int getColumnCount() {
      return COLUMN_COUNT;
    }

    @Override
    public Object getValueAt(int row, int col) {
      if (col == COLUMN_CODE) {
        return getList().get(row).getId();
      } else if (col == COLUMN_NAME) {
        return getList().get(row).getName();
      } else if (col == COLUMN_FOLDER) {
        INatureUser nu = getList().get(row);
        updateNuChilds(nu);
        return nu.isExistsChilds() ? getFolderIcon() : null;
      } else if (col == COLUMN_INDICATOR) {
        // The indicator marks the selected row, so the model depends on the table's current
        // selection.
        int r = nuTable.getSelectedRow();
        return row == r ? getSelectRowIcon() : getUnSelectRowIcon();
      }
      return null;
    }

    private Icon getSelectRowIcon() {
      if (selectRowIcon == null) {
        selectRowIcon = EcoResources.getInstance().getIcon("select_row.png");
      }
      return selectRowIcon;
    }

    private Icon getUnSelectRowIcon() {
      if (unSelectRowIcon == null) {
        unSelectRowIcon = EcoResources.getInstance().getIcon("unselect_row.png");
      }
      return unSelectRowIcon;
    }

    private Icon getFolderIcon() {
      return EcoResources.getFolderIcon();
    }

    @Override
    public String getColumnName(int column) {
      if (column == COLUMN_NAME) {
        return "Наименование";
      }
      if (column == COLUMN_CODE) {
        return "Код";
      }
      return "";
    }

    @Override
    public Class<?> getColumnClass(int col) {
      if (col == COLUMN_FOLDER || col == COLUMN_INDICATOR) {
        return ImageIcon.class;
      }
      return String.class;
    }
  }

  /**
   * Выбор заданного объекта в списке
   * 
   * @param natureUser заданный объект
   * @throws NatureUserNotFoundException обработка исключения отсутствия объекта
   */
  public void setSelectedNatureUser(INatureUser natureUser) throws NatureUserNotFoundException {
    if (natureUser == null) {
      nuTable.changeSelection(-1, -1, false, false);
      nuTable.clearSelection();
    } else {
      int ind = -1;
      if (nuList != null) {
        ind = indexById(natureUser.getId());
        nuTable.changeSelection(ind, 0, false, false);
      }
      if (ind < 0) {
        throw new NatureUserNotFoundException(natureUser);
      }
    }
  }

  /**
   * Текущий объект
   * 
   * @param index номер текущего объекта
   */
  public void setSelectedNatureUser(int index) {
    nuTable.changeSelection(index, index, false, false);
  }

  /**
   * Выбор в списке объектов заданных объектов
   * 
   * @param parentList заданные объекты
   * @param nu выбранный объект
   * @throws WeldalinException
   */
  public void setSelectedNatureUser(List<INatureUser> parentList, INatureUser nu) throws WeldalinException {
    childStack.clear();
    nuList = getFiltr().filtrNatureUserList(regList);
    for (INatureUser parent : parentList) {
      openChilds(parent);
    }
    setSelectedNatureUser(nu);
  }

  /**
   * Нахождение индекса заданного объекта, по его коду
   * 
   * @param id код
   * @return
   */
  public int indexById(String id) {
    for (int i = 0; i < nuList.size(); i++) {
      if (nuList.get(i).getId().equals(id)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Получение текущего объекта
   * @return
   */
  public INatureUser getSelectedNatureUser() {
    int ind = nuTable.getSelectedRow();
    if (ind >= 0 && nuList != null && ind < nuList.size()) {
      return nuList.get(ind);
    }
    return null;
  }

  /**
   * Keeps the row position. The new object's children are loaded first so the folder icon is right
   * at once.
   */
  public void replace(INatureUser oldNu, INatureUser newNu) {
    int ind = indexById(oldNu.getId());
    if (ind >= 0) {
      updateNuChilds(newNu);
      nuList.remove(ind);
      nuList.add(ind, newNu);
      nuTable.repaint();
    }
  }

  /**
   * Удаление объекта из списка
   * 
   * @param natureUser
   */
  public void remove(INatureUser natureUser) {
    // After the last child is removed, the parent's cached children are set to null, so the next
    // updateNuChilds reads them again.
    int ind = indexById(natureUser.getId());
    if (ind >= 0) {
      nuList.remove(ind);
      updateNuTable(ind);
      if (nuList.size() == 0 && getParentNu() != null) {
        getParentNu().setChilds(null);
      }
    }
  }

  /**
   * Добавление заданного объекта в список
   * 
   * @param natureUser
   */
  public void add(INatureUser natureUser) {
    // Ids are kept unique: an object whose id is already listed is ignored. A new one is appended
    // and selected.
    int ind = indexById(natureUser.getId());
    if (ind < 0) {
      nuList.add(natureUser);
      updateNuTable(nuList.size() - 1);
    }
  }

  /**
   * Загрузка списка объкетов для просмотра их мест в региональном делении
   * 
   * @return Загруженный список
   */
  private List<NatureUser> loadNatureUserList() {
    INatureUser nu = getParentNu();
    if (nu != null) {
      try {
        return nuController.getNatureUserList(null, false, nu.getId());
      } catch (WeldalinException e) {
        showError(e);
        nu.setChilds(null);
        return null;
      }
    }
    if (regList != null) {
      try {
        return getFiltr().filtrFullNatureUserList(regList);
      } catch (WeldalinException e) {
        showError(e);
        return null;
      }
    }
    return null;
  }

  /**
   * Повторное прочтение таблицы
   */
  public void reload() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      INatureUser nu = getParentNu();
      if (nu != null) {
        try {
          List<INatureUser> list = nuController.getINatureUserList(null, false, nu.getId(),
              taskShell.getPerspective() == 4);
          if (list.size() == 0) {
            list = null;
          }
          nu.setChilds(list);
        } catch (WeldalinException e) {
          showError(e);
          nu.setChilds(null);
        }
        nuList = nu.getChilds();
        updateNuTable(0);
      } else {
        if (regList != null) {
          try {
            nuList = getFiltr().filtrNatureUserList(regList);
          } catch (WeldalinException e) {
            showError(e);
          }
        } else {
          nuList = null;
        }
        childStack.clear();
        getNuTable().revalidate();
        getNuTable().repaint();
      }
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * The TreeMap sorts by full name, and the id is appended to the key so objects with the same
   * name do not replace each other. Children are read only for objects that have none loaded yet,
   * limited to the selected regions.
   */
  private Collection<NatureUser> createNuListWithCountChild() throws WeldalinException {
    NatureUserController controller = taskShell.getNatureUserController();
    String[] regions = getRegionsList().getRegions();
    boolean includeChild = getRegionsList().isIncludingChild();
    List<NatureUser> list = getFiltr().filtrFullNatureUserList(regList);
    Map<String, NatureUser> map = new TreeMap<String, NatureUser>();
    if (list != null) {
      for (NatureUser nu : list) {
        if (nu.getChilds() == null) {
          nu.setChilds(controller.getINatureUserList(regions, includeChild, nu.getId(),
              taskShell.getPerspective() == 4));
        }
        map.put(nu.getFullName() + nu.getId(), nu);
      }
    }
    return map.values();
  }

  private Collection<NatureUser> createNuList() throws WeldalinException {
    List<NatureUser> list = getFiltr().filtrFullNatureUserList(regList);
    Map<String, NatureUser> map = new TreeMap<String, NatureUser>();
    if (list != null) {
      for (NatureUser nu : list) {
        map.put(nu.getFullName() + nu.getId(), nu);
      }
    }
    return map.values();
  }

  /**
   * Flattened tree for the full register. With an open parent, that parent comes first and each
   * level gets one more leading space: the parent is not indented, its objects get one space and
   * their descendants two. At the top level descendants get one space. Full names are changed on
   * the objects themselves.
   */
  private Collection<NatureUser> createNuListWithChildFull() throws WeldalinException {
    NatureUserController controller = taskShell.getNatureUserController();
    String[] regions = getRegionsList().getRegions();
    boolean includeChild = getRegionsList().isIncludingChild();
    List<NatureUser> list = getFiltr().filtrFullNatureUserList(regList);
    if (list == null) {
      list = new ArrayList<NatureUser>();
    }

    Map<String, NatureUser> map = new TreeMap<String, NatureUser>();
    for (NatureUser nu : list) {
      map.put(nu.getFullName() + nu.getId(), nu);
    }
    list.clear();
    list.addAll(map.values());

    ArrayList<NatureUser> result = new ArrayList<NatureUser>();
    String level = "";
    if (getParentNu() != null) {
      NatureUser nu = controller.findNatureUser(getParentNu().getId());
      result.add(nu);
      level += " ";
    }
    for (NatureUser natureUser : list) {
      result.add(natureUser);
      if (level.length() > 0) {
        natureUser.setFullName(level + natureUser.getFullName());
      }

      List<NatureUser> childList = controller.getAllNuChildList(regions, includeChild, natureUser.getId());
      for (NatureUser child : childList) {
        result.add(child);
        child.setFullName(level + " " + child.getFullName());
      }
    }
    return result;
  }

  /**
   * Формирование отчета по спсику объектов в виде реетра
   */
  public void print1Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      URL url = getClass().getResource("/weldalin/template/nureestr.jdbr");
      Collection<NatureUser> list = createNuListWithCountChild();
      dataSetList.add(new IterableDataSet("nu", list));
      Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(), getParentNu(), getRegionsList());
      vars.put("count", list.size());
      int countSub = 0;
      for (NatureUser nu : list) {
        if (nu.getChilds() != null) {
          countSub += nu.getChilds().size();
        }
      }
      // countAll is top-level objects plus their loaded children. Example: 4 objects with 2, 0, 3
      // and 1 children give count 4, countSub 6 and countAll 10.
      vars.put("countSub", countSub);
      vars.put("countAll", list.size() + countSub);
      Window w = SwingUtilities.getWindowAncestor(this);
      // Inside a dialog the report is shown modal to that window, otherwise as a normal window.
      if (w instanceof Dialog) {
        JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
      } else {
        JDBReport.showReport(taskShell, url, dataSetList, vars, true);
      }
    } catch (LoadReportException e) {
      showError(e);
    } catch (WeldalinException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  public void print2Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      URL url = getClass().getResource("/weldalin/template/factorylist.jdbr");
      Collection<NatureUser> list = createNuList();
      dataSetList.add(new IterableDataSet("nu", list));
      Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(), getParentNu(), getRegionsList());
      vars.put("count", list.size());
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w instanceof Dialog) {
        JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
      } else {
        JDBReport.showReport(taskShell, url, dataSetList, vars, true);
      }
    } catch (LoadReportException e) {
      showError(e);
    } catch (WeldalinException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * реестр объектов с вложенными элементами
   */
  public void print3Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      URL url = getClass().getResource("/weldalin/template/fullnureestr.jdbr");
      Collection<NatureUser> list = createNuListWithChildFull();
      dataSetList.add(new IterableDataSet("nu", list));
      Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(), getParentNu(), getRegionsList());
      vars.put("count", list.size());
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w instanceof Dialog) {
        JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
      } else {
        JDBReport.showReport(taskShell, url, dataSetList, vars, true);
      }
    } catch (LoadReportException e) {
      showError(e);
    } catch (WeldalinException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * Формирование отчета по спсику объектов в виде реетра
   */
  public void print4Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      URL url = getClass().getResource("/weldalin/template/shortnureestr.jdbr");
      Collection<NatureUser> list = createNuList();
      dataSetList.add(new IterableDataSet("nu", list));
      Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(), getParentNu(), getRegionsList());
      vars.put("count", list.size());
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w instanceof Dialog) {
        JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
      } else {
        JDBReport.showReport(taskShell, url, dataSetList, vars, true);
      }
    } catch (LoadReportException e) {
      showError(e);
    } catch (WeldalinException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * Register for the selected object only. The report gets the object's code and the database
   * source instead of a dataset, and nothing is shown when no row is selected.
   */
  public void print5Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      URL url = getClass().getResource("/weldalin/template/nucodereestr1.jdbr");
      Map<Object, Object> vars = JDBReport.getDefaultVars(taskShell.getTaskParams(), getParentNu(), getRegionsList());
      int row = nuTable.getSelectedRow();
      INatureUser nu = null;
      if (nuList != null && row >= 0 && row < nuList.size()) {
        nu = nuList.get(row);
      }
      if (nu != null) {
        vars.put("nucode", nu.getId().toString());
        vars.put("dbSource", DAOFactory.getInstance().getDbSource());
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w instanceof Dialog) {
          JDBReport.showModalReport(taskShell, w, url, null, vars, true);
        } else {
          JDBReport.showReport(taskShell, url, null, vars, true);
        }
      }
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  protected void waitCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  protected void defaultCursor() {
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Drag source only: rows are exported as a link carrying the object's id.
   */
  class NuTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public int getSourceActions(JComponent comp) {
      return LINK;
    }

    @Override
    public Transferable createTransferable(JComponent comp) {
      int index = getNuTable().getSelectedRow();
      if (index >= 0 && index < getNuTable().getRowCount()) {
        INatureUser nu = getNuList().get(index);
        return new StringSelection(nu.getId());
      }
      return null;
    }

    @Override
    public void exportDone(JComponent comp, Transferable trans, int action) {
      // we don't do anything here!
    }

  }
}
