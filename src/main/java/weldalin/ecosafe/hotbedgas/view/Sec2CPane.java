/*
 * Lists industrial processes of one Production2.SourceKind as a sortable table of Hg2CSource rows.
 * The kind gives the caption. It also filters the candidate list that selectProductionList fetches
 * from the Production2 controller on every call. The processes already in the pane, from
 * getProductions, are preselected. Each chosen Production2 becomes a new Hg2CSource in selectItem,
 * and null is returned when no dialog could be built.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg2CSource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Production2;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

public class Sec2CPane extends SecPane<Hg2CSource> {
    private static final long serialVersionUID = 1L;
    /**
     * Fixed at construction; decides both the caption and which processes the dialog offers.
     */
    private Production2.SourceKind kind;

    public Sec2CPane(List<? extends HgSource> list, HotbedGasController controller, Production2.SourceKind kind, HotbedGas hotbedGas) {
        super(kind.toString(), list, controller, hotbedGas);
        this.kind = kind;
    }

    protected JTable createTable() {
        JTableExt table = new JSortedTable(new TableModel2C(getList()));
        table.setColumnWidths(TableModel2C.COLUMNS_WIDTH);
        table.setColumnToolTips(TableModel2C.COLUMN_TOOLTIPS);
        return table;
    }

    /**
     * Returns null when no dialog was shown, and an empty list when the user confirmed with
     * nothing chosen.
     */
    protected Collection<Hg2CSource> selectItem() throws DaoException {
        List<Production2> productionList = selectProductionList();
        if (productionList != null) {
            ArrayList<Hg2CSource> result = new ArrayList<Hg2CSource>();
            for (Production2 production : productionList)
                result.add(new Hg2CSource(production));
            return result;
        } else
            return null;
    }

    /**
     * A ServiceLocatorException thrown while reaching the controller is rethrown wrapped in a
     * DaoException.
     */
    protected List<Production2> selectProductionList() throws DaoException {
        try {
            SelectListDlg<Production2> productionListDlg = null;
            // The owner is read once into w and tested for Frame, then Dialog. Anything else,
            // including null, leaves the dialog unbuilt and returns null.
            Window w = getOwner();
            if (w instanceof Frame)
                productionListDlg = new SelectListDlg<Production2>((Frame) w, getController().getProduction2Controller().getList(kind), getProductions(), "Промышленные процессы");
            else if (w instanceof Dialog)
                productionListDlg = new SelectListDlg<Production2>((Dialog) w, getController().getProduction2Controller().getList(kind), getProductions(), "Промышленные процессы");
            if (productionListDlg == null)
                return null;
            productionListDlg.setVisible(true);
            return productionListDlg.getSelectedList();
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Builds the preselection from each row's production, in list order.
     */
    private List<Production2> getProductions() {
        List<Production2> result = new ArrayList<Production2>();
        for (Hg2CSource source : getList())
            result.add(source.getProduction());
        return result;
    }

}
