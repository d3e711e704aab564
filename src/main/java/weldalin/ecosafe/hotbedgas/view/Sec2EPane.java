/*
 * Lists industrial processes of one Production2.SourceKind as a sortable table of Hg2ESource rows,
 * with a per-row gas editor. New rows come from selectItem. It shows a SelectListDlg of the kind's
 * processes, fetched from the Production2 controller, with existing rows preselected. Each choice
 * is wrapped through the overridable createHgSource. Columns typed Gas are edited by the inner
 * GasCellEditor. For every edit it rebuilds its combo box so that it offers only the gases whose
 * emission factor on that row's Production2 is positive.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.Hg2ESource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Production2;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class Sec2EPane extends SecPane<Hg2ESource> {
    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; used as the caption and as the filter for the controller's
     * getList(kind).
     */
    private Production2.SourceKind kind;

    public Sec2EPane(List<? extends HgSource> list, HotbedGasController controller, Production2.SourceKind kind, HotbedGas hotbedGas) {
        super(kind.toString(), list, controller, hotbedGas);
        this.kind = kind;

    }

    protected JTable createTable() {
        // The model comes from the overridable createTableModel, but widths and tooltips are
        // always read from TableModel2E.
        JTableExt table = new JSortedTable(createTableModel());
        table.setColumnWidths(TableModel2E.COLUMNS_WIDTH);
        // One shared GasCellEditor serves every Gas column; its choices depend on the edited row,
        // not the column.
        table.setDefaultEditor(Gas.class, new GasCellEditor());
        table.setColumnToolTips(TableModel2E.COLUMN_TOOLTIPS);
        return table;
    }

    protected TableModel createTableModel() {
        return new TableModel2E(getList());
    }


    /**
     * ServiceLocatorException from the controller lookup is rethrown wrapped in a DaoException.
     */
    protected List<Production2> selectProductionList() throws DaoException {
        try {
            SelectListDlg<Production2> productionListDlg = null;
            if (getOwner() instanceof Frame)
                productionListDlg = new SelectListDlg<Production2>((Frame) getOwner(), getController().getProduction2Controller().getList(kind), getProductions(),
                    "Промышленные процессы");
            else if (getOwner() instanceof Dialog)
                productionListDlg = new SelectListDlg<Production2>((Dialog) getOwner(), getController().getProduction2Controller().getList(kind), getProductions(),
                    "Промышленные процессы");
            // Reached when the owner is neither a Frame nor a Dialog, including null; the caller
            // then gets null instead of a list.
            if (productionListDlg == null)
                return null;
            productionListDlg.setVisible(true);
            return productionListDlg.getSelectedList();
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Collects the production of each existing row so the dialog opens with them selected.
     */
    private List<Production2> getProductions() {
        List<Production2> result = new ArrayList<Production2>();
        for (Hg2ESource source : getList())
            result.add(source.getProduction());
        return result;
    }

    /**
     * Each row is built through createHgSource, so overriding that one method changes what gets
     * added.
     */
    protected List<Hg2ESource> selectItem() throws DaoException {
        List<Production2> productionList = selectProductionList();
        if (productionList != null) {
            ArrayList<Hg2ESource> result = new ArrayList<Hg2ESource>();
            for (Production2 production : productionList)
                result.add(createHgSource(production));
            return result;
        } else
            return null;
    }

    /**
     * Factory hook for new rows, used by selectItem.
     */
    protected Hg2ESource createHgSource(Production2 production) {
        return new Hg2ESource(production);
    }

    /**
     * Non-static inner class because it reads the enclosing pane's getList() to find the
     * production of the edited row.
     */
    public class GasCellEditor extends ComboBoxCellEditor {
        private static final long serialVersionUID = 1L;

        public GasCellEditor() {
            // The full Gas list is only the initial content; each edit replaces it.
            super(Gas.values());
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JComboBox comboBox = (JComboBox) getComponent();
            // The same combo box is reused for every row, so it must be emptied first or the
            // previous row's gases would stay.
            comboBox.removeAllItems();
            // The row index passed in by the table is used directly as an index into the pane's
            // list.
            Production2 pr = getList().get(row).getProduction();
            // A factor adds its gas only when it is non-null and strictly positive. For example,
            // with Kfco2 = 1.5, Kfch4 = null and Kfsf6 = 0.0, CO2 is the only one of those three
            // offered.
            if (pr.getKfco2() != null && pr.getKfco2() > 0.0)
                comboBox.addItem(Gas.CO2);
            if (pr.getKfch4() != null && pr.getKfch4() > 0.0)
                comboBox.addItem(Gas.CH4);
            if (pr.getKfn2o() != null && pr.getKfn2o() > 0.0)
                comboBox.addItem(Gas.N2O);
            // A positive HFC factor adds every Gas constant flagged isHfc, in enum order, rather
            // than a single gas.
            if (pr.getKfhfc() != null && pr.getKfhfc() > 0.0)
                for (Gas gas : Gas.values())
                    if (gas.isHfc())
                        comboBox.addItem(gas);
            // Likewise, a positive PFC factor adds every constant flagged isPfc.
            if (pr.getKfpfc() != null && pr.getKfpfc() > 0.0)
                for (Gas gas : Gas.values())
                    if (gas.isPfc())
                        comboBox.addItem(gas);
            if (pr.getKfsf6() != null && pr.getKfsf6() > 0.0)
                comboBox.addItem(Gas.SF6);
            // The parent call receives the cell's value only after the narrowed items are in
            // place.
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

}
