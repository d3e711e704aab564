/*
 * Shows non-coal production processes as a sortable table of Hg1B2Source rows, with a combo-box
 * editor for fuel cells. New rows come from selectItem, which opens a SelectListDlg through
 * selectProductionList. The dialog is offered the non-coal processes from getProductionList, with
 * the processes already listed, from getSelProduction, preselected. Each chosen process is wrapped
 * in a new Hg1B2Source. If the owner window is neither a Frame nor a Dialog, null flows back
 * through both methods.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg1B2Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Processes;
import weldalin.ecosafe.hotbedgas.ShortFuel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

public class Sec1B2Pane extends SecPane<Hg1B2Source> {
    private static final long serialVersionUID = -283629358280011899L;

    public Sec1B2Pane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas) {
            super(caption, list, controller, hotbedGas);
    }

    protected JTable createTable() {
        // Widths and tooltips are read from TableModel1B2's static arrays, which must match the
        // model's column count and order.
        JTableExt table = new JSortedTable(new TableModel1B2(getList()));
        table.setColumnWidths(TableModel1B2.COLUMNS_WIDTH);
        table.setFont(getFont());
        table.setColumnToolTips(TableModel1B2.COLUMN_TOOLTIPS);
        // Any column the model reports as ShortFuel is edited with a combo box filled from
        // ShortFuel.getGasList().
        table.setDefaultEditor(ShortFuel.class, new ComboBoxCellEditor(ShortFuel.getGasList()));
        return table;
    }

    /**
     * Keeps only the Processes constants whose isCoal() is false, the complement of the list in
     * Sec1B1Pane.
     */
    protected List<Processes> getProductionList() {
        List<Processes> list = new ArrayList<Processes>();
        for (Processes p : Processes.values())
            if (!p.isCoal())
                list.add(p);
        return list;
    }

    /**
     * Each chosen process becomes a fresh Hg1B2Source. Choosing nothing yields an empty list,
     * while a dialog that could not be built yields null.
     */
    protected Collection<Hg1B2Source> selectItem() throws DaoException {
        List<Processes> productionList = selectProductionList();
        if (productionList != null) {
            ArrayList<Hg1B2Source> result = new ArrayList<Hg1B2Source>();
            for (Processes production : productionList)
                result.add(new Hg1B2Source(production));
            return result;
        } else
            return null;
    }

    /**
     * Gathers the process of each existing row so the dialog opens with them already selected.
     */
    private List<Processes> getSelProduction() {
        List<Processes> result = new ArrayList<Processes>();
        for (Hg1B2Source source : getList()) {
            result.add(source.getProduction());
        }
        return result;
    }

    protected List<Processes> selectProductionList() throws DaoException {
        SelectListDlg<Processes> productionListDlg = null;
        // Only a Frame or Dialog owner gets a dialog. Otherwise, including a null owner, the
        // method returns null. The selection is read as soon as setVisible(true) returns.
        if (getOwner() instanceof Frame)
            productionListDlg = new SelectListDlg<Processes>((Frame) getOwner(), getProductionList(), getSelProduction(), "Производственные процессы");
        else if (getOwner() instanceof Dialog)
            productionListDlg = new SelectListDlg<Processes>((Dialog) getOwner(), getProductionList(), getSelProduction(), "Производственные процессы");
        if (productionListDlg == null)
            return null;
        productionListDlg.setVisible(true);
        return productionListDlg.getSelectedList();
    }
}
