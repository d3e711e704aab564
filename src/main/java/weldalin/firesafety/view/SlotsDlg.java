/*
 * Modal dialog that edits a list of Slot openings in place: rows added or removed here go straight
 * into the list given to the constructor, and cell edits change the Slot objects themselves. The
 * toolbar and the table share the add and delete actions, both handled in actionPerformed, and
 * delete is enabled only while a row is selected. The model keeps height, width and area
 * consistent: editing a side recomputes the area, and editing the area works out the sides from
 * it.
 */
package weldalin.firesafety.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.firesafety.Slot;

import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlotsDlg extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed by the model's column constants, so the order must match them.
     */
    private static final String COLUMN_NAMES[] = {"Высота, м",
                                                "Ширина, м",
                                                "Площадь, м2",
                                                "Кол-во",
                                                "Наименование"};

    /**
     * The caller's own list, stored by reference, so every addition and removal here is visible to
     * the caller after the dialog closes.
     */
    private List<Slot> slots;
    private JTableExt table;

    private Action addAction;
    private Action delAction;
    private Action exitAction;

    public SlotsDlg(Window owner, List<Slot> slots) {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        super(owner, "Проемы", Dialog.ModalityType.APPLICATION_MODAL);
        this.slots = slots;

        JToolBar toolBar = new JToolBar();
        toolBar.add(getAddAction()).setFocusable(false);
        toolBar.add(getDelAction()).setFocusable(false);
        toolBar.add(getExitAction()).setFocusable(false);
        toolBar.setFloatable(false);

        add(toolBar, BorderLayout.NORTH);
        // getTable builds the table here, so table is non-null for the calls below.
        add(new JScrollPane(getTable()), BorderLayout.CENTER);

        setSize(600, 200);
        Utils.screenCenter(this, owner);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        table.requestFocus();
        // Selecting the first row, when there is one, also fires the selection listener, which
        // updates the delete action.
        if (table.getRowCount() > 0) {
            table.changeSelection(0, 0, false, false);
        }
    }

    private Action getAddAction() {
        if (addAction == null) {
            addAction = new EcosafeBaseAction("add_item", this);
        }
        return addAction;
    }

    private Action getDelAction() {
        if (delAction == null) {
            delAction = new EcosafeBaseAction("del_item", this);
        }
        return delAction;
    }

    private Action getExitAction() {
        if (exitAction == null) {
            exitAction = new EcosafeBaseAction("exit", this);
        }
        return exitAction;
    }

    private JTable getTable() {
        if (table == null) {
            table = new JTableExt(new SlotModel());
            // Allows single cells to be selected instead of only whole rows.
            table.setColumnSelectionAllowed(true);
            table.addAction(getAddAction());
            table.addAction(getDelAction());
            int[] w = {100, 100, 120, 100, 200};
            table.setPreferredColumnWidths(w);

            // Every selection change refreshes whether delete is enabled.
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
		    updateActions();
		}
            });
        }
        return table;
    }

    /**
     * Delete is enabled only while getSelectedSlot finds a row.
     */
    protected void updateActions() {
        Slot slot = getSelectedSlot();
        getDelAction().setEnabled(slot != null);
    }

    public void actionPerformed(ActionEvent e) {
        if ("exit".equals(e.getActionCommand())) {
            dispose();
        } else if ("add_item".equals(e.getActionCommand())) {
            // The new slot gets the default name Проем and is appended at the end, so the last row
            // is selected for it.
            Slot slot = new Slot();
            slot.setName("Проем");
            slots.add(slot);
            // revalidate and repaint make the table show the new list size.
            table.revalidate();
            table.repaint();
            table.changeSelection(table.getRowCount() -1, 0, false, false);
            table.requestFocus();
        } else if ("del_item".equals(e.getActionCommand())) {
            Slot slot = getSelectedSlot();
            if (slot != null) {
                slots.remove(slot);
                table.revalidate();
                table.repaint();
                // If the deleted row was the last one, the old selection index now points past the
                // end, so it moves to the new last row; for example with 3 rows and row 2
                // selected, 2 rows remain and row 1 is selected.
                if ( table.getSelectedRow() >= table.getRowCount()) {
                    table.changeSelection(table.getRowCount() -1, 0, false, false);
                }
                table.requestFocus();
            }
        }
    }

    /**
     * Returns the slot at the selected row, or null when nothing is selected or the index is past
     * the end of the list.
     */
    private Slot getSelectedSlot() {
        int row = table.getSelectedRow();
        if (row >= 0 && row < table.getRowCount()) {
            return slots.get(row);
        }
        return null;
    }

    /**
     * Maps the slots list onto five columns; writes go straight into the Slot objects and are not
     * saved anywhere else.
     */
    private class SlotModel extends AbstractSortedModel<Slot> {

        private static final long serialVersionUID = 1L;

        private final int COLUMN_H = 0;
        private final int COLUMN_W = 1;
        private final int COLUMN_A = 2;
        private final int COLUMN_Q = 3;
        private final int COLUMN_NAME = 4;
        private final int COLUMN_COUNT = 5;

        public List<Slot> getList() {
            return slots;
        }

        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Slot slot = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_H:
                    return slot.getHeight();
                case COLUMN_W:
                    return slot.getWidth();
                case COLUMN_A:
                    return slot.getArea();
                case COLUMN_Q:
                    return slot.getCount();
                case COLUMN_NAME:
                    return slot.getName();
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Slot slot = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_H: {
                    // A cleared cell becomes 0. Editing the height recomputes the area from the
                    // current width: height 2 with width 3 gives area 6.
                    double d = aValue != null ? (Double) aValue : 0;
                    slot.setHeight(d);
                    slot.setArea(d * slot.getWidth());
                    break;
                }
                case COLUMN_W: {
                    double d = aValue != null ? (Double) aValue : 0;
                    slot.setWidth(d);
                    slot.setArea(d * slot.getHeight());
                    break;
                }
                case COLUMN_A: {
                    // The new area keeps a positive height and derives the width (area 6, height 2
                    // gives width 3). Otherwise it keeps a positive width and derives the height,
                    // or, with neither positive, makes a square (area 4 gives 2 by 2). An area of
                    // 0 or below changes only the area.
                    double d = aValue != null ? (Double) aValue : 0;
                    slot.setArea(d);
                    if (d > 0) {
                        if (slot.getHeight( ) > 0) {
                            slot.setWidth(d / slot.getHeight());
                        } else if (slot.getWidth() > 0) {
                            slot.setHeight(d / slot.getWidth());
                        } else if (d > 0){
                            slot.setHeight(Math.sqrt(d));
                            slot.setWidth(Math.sqrt(d));
                        }
                    }
                    break;
                }

                case COLUMN_Q:{
                    // A cleared count becomes 0.
                    int i = aValue != null ? (Integer) aValue : 0;
                    slot.setCount(i);
                    break;
                }
                case COLUMN_NAME:{
                    slot.setName((String)aValue);
                    break;
                }
            }
            // The repaint shows the area or sides recomputed in the other cells of the row.
            table.repaint();
        }

        /**
         * Count is Integer, name is String, and the three sizes are Double; the casts in
         * setValueAt depend on these classes.
         */
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == COLUMN_NAME) {
                return String.class;
            } else if (columnIndex == COLUMN_Q) {
                return Integer.class;
            }
            return Double.class;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is editable, including the area, which is derived from the sides.
            return true;
        }

    }

}
