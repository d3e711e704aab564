/*
 * Shows the crusher kinds loaded from the controller in a single-selection table with a name
 * column and two specific dust emission columns under one grouped header, plus toolbar actions to
 * add and delete kinds. The table model reads the shared list directly, so the add and delete
 * actions change the list and then refresh the table. Cell edits mark the edited kind in
 * kibblerKind and set dirty; that pending change is written through the controller when the
 * selection changes or the pane is hidden. Kinds with code 3 or below are read-only and cannot be
 * deleted.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKind;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKindController;

import and.dbcomp.dao.DaoException;
import and.swing.ColumnGroup;
import and.swing.DefaultErrorHandler;
import and.swing.GroupableTableHeader;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class KibblerKindPane extends ClassifierPane {
    private static final long serialVersionUID = 1L;

    private JPanel topPanel;
    private JToolBar jToolBar;
    private JScrollPane jScrollPane;
    private JTableExt kindTable;
    private TableModel kindModel;
    private KibblerKindController dao;
    private List<KibblerKind> list;
    private Action addAction;
    private Action delAction;
    protected boolean dirty;
    private KibblerKind kibblerKind;

    protected KibblerKindPane() {
        initialize();
    }

    public String getTitle() {
        return "Самоходные дробильные установки";
    }

    /**
     * The list is loaded before initialize() because building the table reads list.size() and the
     * model reads rows from it; updateActions() then sets the delete button from the initial
     * selection.
     */
    public KibblerKindPane(KibblerKindController dao) throws DaoException {
        super();
        this.dao = dao;
        list = dao.list();
        initialize();
        updateActions();
    }

    /**
     * Hiding the pane writes any pending edit first, so a change made just before closing is not
     * lost.
     */
    public void setVisible(boolean aFlag) {
        if (!aFlag) {
            saveKibblerKind();
        }
        super.setVisible(aFlag);
    }

    private void initialize() {
        setSize(800, 580);
        setLayout(new BorderLayout());
        add(getTopPanel(), BorderLayout.CENTER);
    }

    private JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.add(getJToolBar(), BorderLayout.NORTH);
            topPanel.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return topPanel;
    }

    private JToolBar getJToolBar() {
        if (jToolBar == null) {
            jToolBar = new JToolBar();
            jToolBar.setFloatable(false);
            jToolBar.add(getAddAction());
            jToolBar.add(getDelAction());
        }
        return jToolBar;
    }

    private Action getAddAction() {
        if (addAction == null) {
            addAction = new MethodicsBaseAction("add_item") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    try {
                        // The controller creates the new kind; appending it makes getRowCount()
                        // grow by one, which revalidate and repaint then show.
                        KibblerKind k = dao.createKibblerKind();
                        list.add(k);
                        kindTable.revalidate();
                        kindTable.repaint();
                    } catch (DaoException ex) {
                        DefaultErrorHandler.getInstance().showError(ex);
                    }
                }
            };
            addAction.putValue(Action.SHORT_DESCRIPTION, "Новая установка");
        }
        return addAction;
    }

    private Action getDelAction() {
        if (delAction == null) {
            delAction = new MethodicsBaseAction("del_item") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    try {
                        int index = kindTable.getSelectedRow();
                        if (index >= 0) {
                            KibblerKind k = list.get(index);
                            // The code check comes first, so no confirmation dialog appears for
                            // protected kinds with code 1 to 3.
                            if (k.getCode() > 3 && JOptionPane.showConfirmDialog(KibblerKindPane.this, "Удалить установку ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                // The controller delete runs before the list removal, so if it
                                // throws DaoException the row stays in both the list and the
                                // table.
                                dao.delete(k);
                                list.remove(k);
                                // Clearing dirty stops the selection listener, which may fire
                                // during the row removal below, from writing an edit of the row
                                // just deleted.
                                dirty = false;
                                ((AbstractTableModel) getKindModel()).fireTableRowsDeleted(index, index);
                                kindTable.revalidate();
                                kindTable.repaint();
                                updateActions();
                            }
                        }
                    } catch (DaoException ex) {
                        DefaultErrorHandler.getInstance().showError(ex);
                    }
                }
            };
        }
        // This runs on every call, not only when the action is first created.
        delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить установку");
        return delAction;
    }

    /**
     * Delete is enabled only when a row is selected and its kind has a code above 3; for example,
     * a selected kind with code 4 enables it, and one with code 2 disables it.
     */
    private void updateActions() {
        int index = getKindTable().getSelectedRow();
        if (index >= 0) {
            getDelAction().setEnabled(list.get(index).getCode() > 3);
        } else {
            getDelAction().setEnabled(false);
        }
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getKindTable());
        }
        return jScrollPane;
    }

    private JTable getKindTable() {
        if (kindTable == null) {
            kindTable = new JTableExt(getKindModel());
            kindTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            TableColumnModel columnModel = kindTable.getColumnModel();
            // The two q columns share one header cell above their own titles; the name column
            // keeps a plain header.
            ColumnGroup group = new ColumnGroup("Удельное пылевыделение, q г/т");

            group.add(columnModel.getColumn(COLUMN_QNOSUPR));
            group.add(columnModel.getColumn(COLUMN_QSUPR));

            GroupableTableHeader header = new GroupableTableHeader(columnModel);
            header.addColumnGroup(group);
            columnModel.setColumnMargin(0);
            kindTable.setTableHeader(header);
            kindTable.setColumnWidths(COLUMNS_WIDTH);

            // Each selection change first flushes the pending edit of the previously edited row,
            // then updates the delete button for the new row.
            kindTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    saveKibblerKind();
                    updateActions();
                }
            });

            // Selecting row 0 fires the listener above; this is safe because kindTable is already
            // assigned, so the getKindTable() call inside updateActions() returns at once, and
            // saveKibblerKind() does nothing while no edit is pending.
            if (list.size() > 0) {
                kindTable.getSelectionModel().setSelectionInterval(0, 0);
            }
            
        }
        return kindTable;
    }

    /**
     * Only the last edited kind is written. After a successful update the reference is cleared. On
     * failure the error is shown and the reference is kept, but dirty is still reset, so nothing
     * is written again until that kind is edited once more.
     */
    protected void saveKibblerKind() {
        if (kibblerKind != null && dirty) {
            try {
                dao.update(kibblerKind);
                kibblerKind = null;
            } catch (DaoException e) {
                showError(e);
            }
            dirty = false;
        }
    }

    private TableModel getKindModel() {
        if (kindModel == null) {
            kindModel = new ExcavatorKindModel();
        }
        return kindModel;
    }

    /**
     * Column indices used by the model, the column group and the width array; COLUMNS_WIDTH and
     * COLUMN_TITLES are indexed by these same values.
     */
    static private final int COLUMN_NAME = 0;
    static private final int COLUMN_QNOSUPR = 1;
    static private final int COLUMN_QSUPR = 2;
    static private final int COLUMNS_COUNT = 3;
    static private final int COLUMNS_WIDTH[] = {-1, 160, 160
    };
    static private final String[] COLUMN_TITLES = {
            "Наименование агрегата",
            "<html>без средств<br>пылеулавливания</html>",
            "<html>с использованием<br>системы<br>пылеулавливания</html>"
    };

    private class ExcavatorKindModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return COLUMNS_COUNT;
        }

        public int getRowCount() {
            return list.size();
        }

        /**
         * Any column index outside the three known ones returns null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            KibblerKind kind = list.get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    return kind.getName();
                case COLUMN_QNOSUPR:
                    return kind.getQNoSuppress();
                case COLUMN_QSUPR:
                    return kind.getQSuppress();
            }
            return null;
        }

        public String getColumnName(int column) {
            return COLUMN_TITLES[column];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // only kinds with code above 3 may be changed
            if (list.get(rowIndex).getCode() > 3) {
                return true;
            }
            return false;
        }

        /**
         * Edits are applied straight to the shared list element, and that element is remembered as
         * the one to save. The casts rely on getColumnClass reporting Double for the q columns, so
         * the table's editor returns Double values there.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            kibblerKind = list.get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    kibblerKind.setName((String) aValue);
                    break;
                case COLUMN_QNOSUPR:
                    kibblerKind.setQNoSuppress((Double) aValue);
                    break;
                case COLUMN_QSUPR:
                    kibblerKind.setQSuppress((Double) aValue);
                    break;
            }
            dirty = true;
        }

        /**
         * Reporting Double for the two q columns makes JTable use its number renderer and editor
         * for them; any other index falls back to Object.
         */
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    return String.class;
                case COLUMN_QNOSUPR:
                case COLUMN_QSUPR:
                    return Double.class;
            }
            return Object.class;
        }
    }
}
