/*
 * Shows coal production processes as a sortable table of Hg1B1Source rows, and lets the user add
 * rows by picking processes in a dialog. createTable binds the table to the pane's list through
 * TableModel1B1. Adding goes selectItem, then selectProductionList, then SelectListDlg. The dialog
 * is offered the coal processes from getProductionList, with the processes already in the pane,
 * from getSelProduction, preselected. A null result, meaning no dialog could be built, is passed
 * back up unchanged.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg1B1Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Processes;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

public class Sec1B1Pane extends SecPane<Hg1B1Source> {
    private static final long serialVersionUID = 7109430800782314921L;

    public Sec1B1Pane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas) {
        super(caption, list, controller, hotbedGas);
    }

    protected JTable createTable() {
        // Column widths and tooltips come from static arrays on TableModel1B1, so they must stay
        // in step with that model's columns.
        JTableExt table = new JSortedTable(new TableModel1B1(getList()));
        table.setColumnWidths(TableModel1B1.COLUMNS_WIDTH);
        table.setFont(getFont());
        table.setColumnToolTips(TableModel1B1.COLUMN_TOOLTIPS);
        return table;
    }

    protected Collection<Hg1B1Source> selectItem() throws DaoException {
        List<Processes> productionList = selectProductionList();
        // Null is passed on as null rather than turned into an empty collection, so "no dialog"
        // and "nothing chosen" stay different results.
        if (productionList != null) {
            ArrayList<Hg1B1Source> result = new ArrayList<Hg1B1Source>();
            for (Processes production : productionList)
                result.add(new Hg1B1Source(production));
            return result;
        } else
            return null;
    }

    /**
     * Keeps only the Processes constants whose isCoal() is true. Sec1B2Pane keeps the rest, so
     * each constant is offered by exactly one of the two panes.
     */
    protected List<Processes> getProductionList() {
        List<Processes> list = new ArrayList<Processes>();
        for (Processes p : Processes.values())
            if (p.isCoal())
                list.add(p);
        return list;
    }

    /**
     * Collects the process of every row already in the pane, in list order, to preselect them in
     * the dialog.
     */
    private List<Processes> getSelProduction() {
        List<Processes> result = new ArrayList<Processes>();
        for (Hg1B1Source source : getList()) {
            result.add(source.getProduction());
        }
        return result;
    }

    protected List<Processes> selectProductionList() throws DaoException {
        SelectListDlg<Processes> productionListDlg = null;
        // The dialog needs a Frame or Dialog owner. Any other owner, including null, leaves
        // productionListDlg null, and the method returns null without showing anything.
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
