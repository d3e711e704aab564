/*
 * Lists industrial processes of one Production2.SourceKind as a sortable table of Hg2FSource rows,
 * backed by TableModel2F. Choosing new rows goes selectItem, then selectProductionList, then
 * SelectListDlg. Candidates are fetched from the Production2 controller filtered by kind, and the
 * existing rows' productions are preselected. Each chosen Production2 passes through
 * createHgSource. Columns typed Gas use the inner GasCellEditor. Before each edit it refills its
 * combo box with just the gases whose emission factor on that row's production is positive.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.Hg2ESource;
import weldalin.ecosafe.hotbedgas.Hg2FSource;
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

public class Sec2FPane extends SecPane<Hg2FSource> {
    private static final long serialVersionUID = 1L;

    /**
     * Set in the constructor and never changed; provides the caption and the filter for
     * getList(kind).
     */
    private Production2.SourceKind kind;

    public Sec2FPane(List<? extends HgSource> list, HotbedGasController controller, Production2.SourceKind kind, HotbedGas hotbedGas) {
        super(kind.toString(), list, controller, hotbedGas);
        this.kind = kind;

    }

    protected JTable createTable() {
        // The model comes from createTableModel, while column widths and tooltips are always taken
        // from TableModel2F's static arrays.
        JTableExt table = new JSortedTable(createTableModel());
        table.setColumnWidths(TableModel2F.COLUMNS_WIDTH);
        // Every Gas column shares one GasCellEditor, which narrows its choices per edited row.
        table.setDefaultEditor(Gas.class, new GasCellEditor());
        table.setColumnToolTips(TableModel2F.COLUMN_TOOLTIPS);
        return table;
    }

    /**
     * Factory hook used by selectItem for every chosen process.
     */
    protected Hg2FSource createHgSource(Production2 production) {
        return new Hg2FSource(production);
    }

    protected TableModel createTableModel() {
        return new TableModel2F(getList());
    }


    /**
     * ServiceLocatorException from the controller lookup is turned into a DaoException, so callers
     * deal with one exception type.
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
            // With an owner other than a Frame or Dialog, including null, no dialog is shown and
            // null is returned.
            if (productionListDlg == null)
                return null;
            productionListDlg.setVisible(true);
            return productionListDlg.getSelectedList();
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Iterating the pane's list as Hg2ESource compiles only because Hg2FSource is assignable to
     * Hg2ESource. Each production is added in list order as the preselection.
     */
    private List<Production2> getProductions() {
        List<Production2> result = new ArrayList<Production2>();
        for (Hg2ESource source : getList())
            result.add(source.getProduction());
        return result;
    }

    /**
     * Null from selectProductionList is passed on as null, while an empty selection gives an empty
     * list.
     */
    protected List<Hg2FSource> selectItem() throws DaoException {
        List<Production2> productionList = selectProductionList();
        if (productionList != null) {
            ArrayList<Hg2FSource> result = new ArrayList<Hg2FSource>();
            for (Production2 production : productionList)
                result.add(createHgSource(production));
            return result;
        } else
            return null;
    }

    /**
     * Inner rather than static, because it reads the enclosing pane's getList() to find the edited
     * row's production.
     */
    public class GasCellEditor extends ComboBoxCellEditor {
        private static final long serialVersionUID = 1L;

        public GasCellEditor() {
            // The full Gas list is only the starting content; each edit replaces it.
            super(Gas.values());
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JComboBox comboBox = (JComboBox) getComponent();
            // Emptying the shared combo box first stops gases from a previously edited row from
            // remaining.
            comboBox.removeAllItems();
            // The table's row index is used directly as an index into the pane's list.
            Production2 pr = getList().get(row).getProduction();
            // Only a non-null, strictly positive factor adds its gas. For example, with Kfn2o =
            // 0.3, Kfco2 = 0.0 and Kfsf6 = null, N2O is the only one of those three offered.
            if (pr.getKfco2() != null && pr.getKfco2() > 0.0)
                comboBox.addItem(Gas.CO2);
            if (pr.getKfch4() != null && pr.getKfch4() > 0.0)
                comboBox.addItem(Gas.CH4);
            if (pr.getKfn2o() != null && pr.getKfn2o() > 0.0)
                comboBox.addItem(Gas.N2O);
            // A positive HFC factor adds all Gas constants flagged isHfc, in enum order.
            if (pr.getKfhfc() != null && pr.getKfhfc() > 0.0)
                for (Gas gas : Gas.values())
                    if (gas.isHfc())
                        comboBox.addItem(gas);
            // A positive PFC factor adds all Gas constants flagged isPfc, in enum order.
            if (pr.getKfpfc() != null && pr.getKfpfc() > 0.0)
                for (Gas gas : Gas.values())
                    if (gas.isPfc())
                        comboBox.addItem(gas);
            if (pr.getKfsf6() != null && pr.getKfsf6() > 0.0)
                comboBox.addItem(Gas.SF6);
            // The cell's value is handed to the parent only after the narrowed items are in place.
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

}
