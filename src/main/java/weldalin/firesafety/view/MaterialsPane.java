/*
 * Shows and edits a table of fire materials, either liquid or solid according to the fluid flag,
 * backed by the list the controller returns. The inner model reads and writes FireMaterial rows in
 * mList directly, records the last edited row in currentItem and marks the pane dirty, so doSave
 * sends only that row to the controller. An extra toolbar action opens a substance picker, reloads
 * the chosen substance with its parameters and appends a new material built from them.
 */
package weldalin.firesafety.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.ReferencePane;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.air.qualifiers.SubstanceParam;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.FireMaterial;
import weldalin.firesafety.FireMaterialController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.DefaultErrorHandler;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The fluid flag, fixed at construction, decides which materials are loaded, the title, and the
 * kind of every new row.
 */
public class MaterialsPane extends ReferencePane<FireMaterial> {

    private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getTableModel and reused afterwards.
     */
    private MaterialModel model;

    /**
     * Rows shown by the table; the model, add and the substance action all work on this same list,
     * and it is never null once the constructor has run.
     */
    private List<FireMaterial> mList;

    private FireMaterialController controller;

    /**
     * Last row changed through the model's setValueAt; it stays null until the first edit, and
     * then doSave writes nothing.
     */
    private FireMaterial currentItem;

    /**
     * Column tooltips, in the same order as the model's column indices.
     */
    private final String COLUMN_TOOLS[] = {"Наименование горючего материала",
                                                "Низшая теплота сгорания материала, МДж/кг",
                                                "Количество воздуха необходимое для сгорания 1 кг материала, нм3/кг",
                                                "Средняя скорость выгорания материала, кг/(м2 * c)"};

    private Action selectPollAction;
    private PollutantsDlg selectPollutantsDlg;
    private TaskShell taskShell;

    private boolean fluid;

    public MaterialsPane(FireMaterialController controller, TaskShell taskShell, boolean fluid) {

        setTitle(fluid ? "Жидкие горючие материалы" : "Твердые горючие материалы");
        this.controller = controller;
        this.taskShell = taskShell;
        this.fluid = fluid;
        // The list is loaded before initialize is called.
        try {
            // A failed load is only printed, and the pane starts with an empty list.
            mList = controller.getList(fluid);
        } catch (DaoException e) {
            e.printStackTrace();
            mList = new ArrayList<FireMaterial>();
        }
        initialize();
        setSize(800, 460);

    }

    @Override
    protected JToolBar createToolBar() {
        JToolBar toolBar = super.createToolBar();
        // Appended after the base toolbar items; the button is not focusable, so clicking it does
        // not take focus from the table.
        toolBar.add(getSelectPollAction()).setFocusable(false);
        return toolBar;
    }

    private Action getSelectPollAction() {
        if (selectPollAction == null) {
            // Handled below in actionPerformed under the select_poll command.
            selectPollAction = new FireBaseAction("select_poll", this);
        }
        return selectPollAction;
    }

    @Override
    protected JSortedTable createTable() {
        JSortedTable table = super.createTable();
        // Lets several rows, in separate ranges, be selected at once.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setColumnToolTips(COLUMN_TOOLS);
        return table;
    }

    protected int[] getColumnWidths() {
        // -1 for the name column; each of the three numeric columns gets 120.
        return new int[] { -1, 120, 120, 120 };
    }

    protected AbstractSortedModel<FireMaterial> getTableModel() {
        if (model == null) {
            model = new MaterialModel();
        }
        return model;
    }

    /**
     * Adds a blank material of this pane's kind to mList only; the controller is not called here.
     */
    protected void add() throws DaoException {
        FireMaterial fm = new FireMaterial();
        fm.setFluid(fluid);
        mList.add(fm);
    }

    /**
     * Deletes through the controller only; mList is not changed here.
     */
    protected void doDelete(Object obj) throws DaoException {
        controller.delete((FireMaterial) obj);
    }

    /**
     * Errors from the update are shown to the user, not thrown, so no DaoException leaves this
     * method.
     */
    protected void doSave() throws DaoException {
        try {
            if (currentItem != null) {
                controller.update(currentItem);
            }
        } catch (DaoException e) {
            showError(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("select_poll".equals(e.getActionCommand())) {
            try {
                Substance substance = selectSubstance();
                if (substance != null) {

                    // A pending cell edit is committed first, so its value lands on its own row
                    // before the selection moves to the new one.
                    if (getTable().isEditing()) {
                        getTable().getCellEditor().stopCellEditing();
                    }
                    FireMaterial fm = new FireMaterial();
                    fm.setFluid(fluid);
                    fm.setName(substance.getName());
                    // Each parameter is optional; a missing one leaves that field as the new
                    // FireMaterial holds it.
                    SubstanceParam param = substance.getParam(543);
                    if (param != null) {
                        fm.setQn(param.getDouble());
                    }
                    param = substance.getParam(510);
                    if (param != null) {
                        fm.setSpeed(param.getDouble());
                    }
                    param = substance.getParam(544);
                    if (param != null) {
                        // Теоретическое количество воздуха
                        fm.setAirAmount0(Utilities.round(param.getDouble() * 100 / 23.15 / 1.204, 2));
                    }
                    mList.add(fm);
                    getTable().revalidate();
                    // Selects the last row, which is the one just appended, and then refreshes the
                    // actions for it.
                    getTable().changeSelection(getTable().getRowCount() - 1, 0, false, false);
                    updateActions();
                }

            } catch (Exception e1) {
                // Any failure, including the WeldalinException raised by selectSubstance, goes to
                // the shared error handler.
                DefaultErrorHandler.getInstance().showError(e1);
            }
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Returns null when the dialog is cancelled or nothing is selected; otherwise the substance is
     * looked up again by its code. DAO and service lookup failures are wrapped in
     * WeldalinException.
     */
    private Substance selectSubstance() throws WeldalinException {

        try {
            // The dialog is built on first use and kept for later calls; its owner is the window
            // holding this pane, cast to Frame if it is one and otherwise to Dialog.
            if (selectPollutantsDlg == null) {
                Window frame = SwingUtilities.getWindowAncestor(this);
                if (frame instanceof Frame) {
                    selectPollutantsDlg = new SubstanceDlg((Frame) frame, controller.getSubstanceController()
                            .getSubstanceList(), null, taskShell);
                } else {
                    selectPollutantsDlg = new SubstanceDlg((Dialog) frame, controller.getSubstanceController()
                            .getSubstanceList(), null, taskShell);
                }
            }
            selectPollutantsDlg.setVisible(true);
            if (!selectPollutantsDlg.isOk()) {
                return null;
            }
            // получаем вещество с полным набором параметров
            ISubstance s = selectPollutantsDlg.getSelected();
            if (s == null) {
                return null;
            }
            return controller.getSubstanceController().find(s.getCode());

        } catch (DaoException e) {
            throw new WeldalinException(e);
        } catch (ServiceLocatorException e) {
            throw new WeldalinException(e);
        }

    }

    /**
     * Exposes mList to the table in four columns: the name as String and the other three as
     * Double.
     */
    private class MaterialModel extends AbstractSortedModel<FireMaterial> {

        private static final long serialVersionUID = 1L;

        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_Q = 1;
        private static final int COLUMN_AIR = 2;
        private static final int COLUMN_SPEED = 3;

        private static final int COLUMN_COUNT = 4;
        private final String COLUMN_NAMES[] = new String[] { "Наименование", "НТС", "Кол-во воздуха",
                "Скорость выгорания" };

        @Override
        public List<FireMaterial> getList() {
            return mList;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            FireMaterial m = getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                return m.getName();
            case COLUMN_Q:
                return m.getQn();
            case COLUMN_AIR:
                return m.getAirAmount0();
            case COLUMN_SPEED:
                return m.getSpeed();
            }
            return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Records the row as currentItem, for doSave, before the change is applied.
            currentItem = getList().get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                currentItem.setName((String) aValue);
                break;
            case COLUMN_Q: {
                // A cleared numeric cell becomes 0. In this column an unchanged value returns
                // early, so the pane is not marked dirty; the other columns mark it dirty on every
                // write.
                double d = aValue != null ? (Double) aValue : 0;
                if (d == currentItem.getQn()) {
                    return;
                }
                currentItem.setQn(d);
            }
                break;
            case COLUMN_AIR:
                currentItem.setAirAmount0(aValue != null ? (Double) aValue : 0);
                break;
            case COLUMN_SPEED:
                currentItem.setSpeed(aValue != null ? (Double) aValue : 0);
                break;
            }
            setDirty();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case COLUMN_NAME:
                return String.class;
            default:
                return Double.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell follows the pane's single editable state.
            return isEditable();
        }
    }
}
