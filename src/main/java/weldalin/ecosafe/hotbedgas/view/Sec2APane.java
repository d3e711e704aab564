/*
 * Lists industrial processes of one Production2.SourceKind as a sortable table of Hg2ASource rows.
 * The kind passed to the constructor supplies the pane caption. It also filters the candidate
 * processes, which are fetched from the controller's Production2 controller each time the user
 * adds rows. The chosen Production2 objects are wrapped into new Hg2ASource rows. Rows already in
 * the pane are preselected in the dialog.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg2ASource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Production;
import weldalin.ecosafe.hotbedgas.Production2;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec2APane extends SecPane<Hg2ASource> {
    private static final long serialVersionUID = 1L;
    /**
     * Assigned once in the constructor; used as the filter for getList(kind) on every selection.
     */
    private Production2.SourceKind kind;

    public Sec2APane(List<? extends HgSource> list, HotbedGasController controller, Production2.SourceKind kind, HotbedGas hotbedGas) {
        // The caption is taken from kind.toString() in the super call, before the field is
        // assigned, because super must run first.
        super(kind.toString(), list, controller, hotbedGas);
        this.kind = kind;

    }

    protected JTable createTable() {
        JTableExt table = new JSortedTable(new TableModel2A(getList()));
        table.setColumnWidths(TableModel2A.COLUMNS_WIDTH);
        table.setColumnToolTips(TableModel2A.COLUMN_TOOLTIPS);
        return table;
    }

    protected List<Hg2ASource> selectItem() throws DaoException {
        List<Production2> productionList = selectProductionList();
        if (productionList != null) {
            ArrayList<Hg2ASource> result = new ArrayList<Hg2ASource>();
            // The loop variable is typed Production, and each Production2 is widened to it before
            // being passed to the Hg2ASource constructor.
            for (Production production : productionList)
                result.add(new Hg2ASource(production));
            return result;
        } else
            return null;
    }


    /**
     * A ServiceLocatorException from reaching the Production2 controller is rethrown wrapped in a
     * DaoException, so callers handle only DaoException.
     */
    protected List<Production2> selectProductionList() throws DaoException {
        try {
            SelectListDlg<Production2> productionListDlg = null;
            // With an owner that is neither Frame nor Dialog, including null, no dialog is built
            // and null is returned.
            if (getOwner() instanceof Frame)
                productionListDlg = new SelectListDlg<Production2>((Frame) getOwner(), getController().getProduction2Controller().getList(kind), getProductions(),
                    "Промышленные процессы");
            else if (getOwner() instanceof Dialog)
                productionListDlg = new SelectListDlg<Production2>((Dialog) getOwner(), getController().getProduction2Controller().getList(kind), getProductions(),
                    "Промышленные процессы");
            if (productionListDlg == null)
                return null;
            productionListDlg.setVisible(true);
            return productionListDlg.getSelectedList();
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Casts each row's production back to Production2. The cast assumes every row holds a
     * Production2, and a ClassCastException is thrown otherwise.
     */
    private List<Production2> getProductions() {
        List<Production2> result = new ArrayList<Production2>();
        for (Hg2ASource source : getList()) 
            result.add((Production2) source.getProduction());
        return result;
    }

}
