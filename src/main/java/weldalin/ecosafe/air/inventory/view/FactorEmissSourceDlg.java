/*
 * Shows a modal dialog whose table holds, for each emission source, a factor for changing its
 * gross emission in each year, and lets the user edit these factors in place. Rows come from the
 * given source list. The first two columns hold the source number and name, and each further
 * column is one year counted from yearPdv. A cell looks up its factor in the shared factor list by
 * source number and year. An edit changes the matching entry or appends a new one to that same
 * list, then notifies the registered DirtyListeners.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ScrollPane;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.FactorEmissSource;
import weldalin.ecosafe.air.inventory.PDVYear;

import and.finder.views.FindPanel;
import and.swing.JTableExt;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Диалог уточнения коэффициентов изменения валового выброса по источникам.
 *
 */
public class FactorEmissSourceDlg extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  /**
   * Base year for the year columns: model column c shows year yearPdv + c - 1.
   */
  private int yearPdv;
  /**
   * Holds the caller's list object itself, since the constructor only assigns the reference, so
   * factors appended by edits appear in the caller's list.
   */
  List<FactorEmissSource> factorList;
  /**
   * Created on the first addDirtyListener call. While it is null there are no listeners and
   * fireDirtyChanged returns at once.
   */
  private EventListenerList listenerList;
  private JToolBar toolBar; 
  private JButton exitButton;
  private Action findAction;
  private FindPanel findPanel;
  private JPanel centerPanel;
  private JTableExt table;
  private TableModel factorEmissModel;
  /**
   * One table row per entry; the row index is the list index.
   */
  private List<EmissionSourceRegion> sources;
  
  public FactorEmissSourceDlg(Dialog owner, List<EmissionSourceRegion> sources, List<FactorEmissSource> factorList, int yearPdv) {
    // Passing true makes the dialog modal, so a caller's setVisible(true) blocks until the dialog
    // is hidden.
    super(owner, true);
    this.yearPdv = yearPdv;
    this.sources = sources;
    this.factorList = factorList;
    // All components are built right away, so the table exists before the find action can run.
    initialize();
  }

  private void initialize() {
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Уточнение коэффициентов изменения валового выброса по источникам");
    setSize(500, 400);
    JPanel cp = new JPanel(new BorderLayout());
    cp.add(getToolBar(), BorderLayout.NORTH);
    cp.add(getCenterPanel(), BorderLayout.CENTER);
    setContentPane(cp);
    Utils.screenCenter(this, getOwner());
  }

  private JToolBar getToolBar() {
    if (toolBar == null) {
      toolBar = new JToolBar();
      toolBar.setFloatable(false);
      // The same Action instance is also registered with the table in getTable, so the toolbar
      // button and the table share one handler.
      toolBar.add(getFindAction());
      toolBar.addSeparator();
      toolBar.add(getExitButton());
    }
    return toolBar;
  }

  private Action getFindAction() {
    if (findAction == null) {
      findAction = new EcosafeBaseAction("find") {
        private static final long serialVersionUID = 1L;
        public @Override void actionPerformed(ActionEvent e) {
          showFindPanel();
        }
      };
    }
    return findAction;
  }

  protected void showFindPanel() {
    // The find panel is built only on first use, bound to the table and added below it. revalidate
    // is needed so the layout picks up the new component; later calls only show it again and focus
    // it.
    if (findPanel == null) {
      findPanel = new FindPanel(table);
      findPanel.setIncremental(true);
      getCenterPanel().add(findPanel, BorderLayout.SOUTH);
      getCenterPanel().revalidate();
    }
    findPanel.setVisible(true);
    findPanel.requestFocus();
  }

  private JButton getExitButton() {
    if (exitButton == null) {
      exitButton = new JButton("Закрыть", EcoResources.getInstance().getIcon("back.png"));
      // The "exit" command is matched in actionPerformed.
      exitButton.setActionCommand("exit");
      exitButton.addActionListener(this);
    }
    return exitButton;
  }

  private JPanel getCenterPanel() {
    if (centerPanel == null) {
      centerPanel = new JPanel(new BorderLayout());
      centerPanel.add(new ScrollPane(getTable()), BorderLayout.CENTER);
    }
    return centerPanel;
  }

  private JTable getTable() {
    if (table == null) {
      table = new JTableExt(getFactorEmissModel());
      table.setColumnSelectionAllowed(true);
      // Header dragging is turned off so the columns stay in the order number, name, then years.
      table.getTableHeader().setReorderingAllowed(false);
      table.addAction(getFindAction());
      // Preferred widths in column order: 60 for the number, 180 for the name and 50 for each year
      // column.
      int[] w = {60, 180, 50, 50, 50, 50, 50, 50, 50};
      table.setPreferredColumnWidths(w);
    }
    return table;
  }

  private TableModel getFactorEmissModel() {
    if (factorEmissModel == null) {
      factorEmissModel = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;
        public @Override int getColumnCount() {
          // Two fixed columns plus one column per year, with the year count taken from
          // PDVYear.getPDVYearCount(yearPdv).
          return PDVYear.getPDVYearCount(yearPdv)+2;
        }
        public @Override int getRowCount() {
          return sources.size();
        }
        // Linear scan of factorList in which the first match on source number and year wins. It
        // returns null when there is no match, so any later duplicates are neither shown nor
        // edited.
        private FactorEmissSource findFactor(int sourceNumber, int year) {
          for (FactorEmissSource f : factorList) {
            if(f.getSourceNumber() == sourceNumber && f.getYear() == year) {
              return f;
            }
          }
          return null;
        }
        private int getYear(int column) {
          // Worked example: with yearPdv = Y, column 2 gives Y + 1 and column 3 gives Y + 2.
          return FactorEmissSourceDlg.this.yearPdv + column - 1;
        }
        public @Override Object getValueAt(int rowIndex, int columnIndex) {
          EmissionSourceRegion es = sources.get(rowIndex);
          if(columnIndex == 0) {
            return es.getNumber();
          }
          if(columnIndex == 1) {
            return es.getName();
          }
          FactorEmissSource f = findFactor(es.getNumber(), getYear(columnIndex));
          // A missing factor is shown as 1.0. Reading a cell never adds an entry to the list.
          return f != null ? f.getFactor() : 1.0;
        }
        public @Override void setValueAt(Object aValue, int rowIndex, int columnIndex) {
          EmissionSourceRegion es = sources.get(rowIndex);
          // Columns 0 and 1 are read-only and are ignored here.
          if(columnIndex > 1) {
            FactorEmissSource f = findFactor(es.getNumber(), getYear(columnIndex));
            if(f != null) {
              // A null value from the editor is stored as 0.0. Any other value is cast to Double,
              // which matches the class that getColumnClass reports for year columns.
              f.setFactor(aValue == null ? 0.0 : ((Double)aValue).doubleValue());
            } else {
              // The new entry is appended to the shared list, so the next findFactor call for this
              // cell finds it.
              f = new FactorEmissSource(getYear(columnIndex), aValue == null ? 0.0 : ((Double)aValue).doubleValue(), es.getNumber());
              factorList.add(f);
            }
            // Fires on every edit, even when the value did not change.
            fireDirtyChanged();
          }
        }
        public @Override Class<?> getColumnClass(int columnIndex) {
          if(columnIndex == 0) {
            // These classes let JTable choose renderers and editors: an integer for the number,
            // text for the name and doubles for the year factors.
            return Integer.class;
          }
          if(columnIndex == 1) {
            return String.class;
          }
          return Double.class;
        }
        public @Override String getColumnName(int column) {
          if(column == 0) {
            return "№ ист.";
          }
          if(column == 1) {
            return "Наименование источника";
          }
          // The header of a year column is the year number as text.
          return ""+getYear(column);
        }
        public @Override boolean isCellEditable(int rowIndex, int columnIndex) {
          if(columnIndex > 1) {
            return true;
          }
          return false;
        }
      };
    }
    return factorEmissModel;
  }

  public @Override void actionPerformed(ActionEvent e) {
    if("exit".equals(e.getActionCommand())) {
      // Only hides the dialog, which returns control to a caller blocked in the modal
      // setVisible(true).
      setVisible(false);
    }
  }

  public void addDirtyListener(DirtyListener x) {
    if(listenerList == null) {
      listenerList = new EventListenerList();
    }
    listenerList.add(DirtyListener.class, x);
  }

  public void removeDirtyListener(DirtyListener x) {
    if(listenerList != null) {
      listenerList.remove(DirtyListener.class, x);
    }
  }

  protected void fireDirtyChanged() {
    if (listenerList == null) {
      return;
    }
    Object[] listeners = listenerList.getListenerList();
    DirtyEvent e = new DirtyEvent(this, true);
    // EventListenerList keeps class/listener pairs in one flat array, so the loop steps by two
    // from the end and notifies the most recently added listener first. All listeners receive the
    // same event object.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==DirtyListener.class) {
        ((DirtyListener)listeners[i+1]).changeDirty(e);
      }
    }
  }

}
