/*
 * Section pane for Hg1ASource rows, each tied to one fuel. Its table uses TableModel1A over the
 * pane's list, with that model's widths and tooltips. New rows come from selectItem, which opens a
 * fuel picker over all fuels from the controller and also passes the fuels already in the table.
 * Each chosen fuel then becomes a new Hg1ASource.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Fuel;
import weldalin.ecosafe.hotbedgas.Hg1ASource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec1APane extends SecPane<Hg1ASource> {

    private static final long serialVersionUID = 1L;

    public Sec1APane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas) {
        super(caption, list, controller, hotbedGas);
    }

    @Override
    protected JTable createTable() {
        JTableExt table = new JSortedTable(new TableModel1A(getList()));
        table.setColumnWidths(TableModel1A.COLUMNS_WIDTH);
        table.setFont(getFont());
        table.setColumnToolTips(TableModel1A.COLUMN_TOOLTIPS);
        return table;
    }

    protected List<Fuel> selectFuelList() throws DaoException {
        try {
            SelectListDlg<Fuel> fuelListDlg = null;
            // The picker needs a Frame or Dialog owner; with any other owner no dialog is shown
            // and null is returned.
            if (getOwner() instanceof Frame) {
                fuelListDlg = new SelectListDlg<Fuel>((Frame) getOwner(), getController().getFuelController().getFuelList(), getFuels(),  "Виды топлива");
            } else if (getOwner() instanceof Dialog) {
                fuelListDlg = new SelectListDlg<Fuel>((Dialog) getOwner(), getController().getFuelController().getFuelList(), getFuels(),  "Виды топлива");
            }
            if (fuelListDlg == null) {
                return null;
            }
            fuelListDlg.setVisible(true);
            // Whatever the dialog reports as selected after it has been shown is returned as is.
            return fuelListDlg.getSelectedList();
                    
        } catch (ServiceLocatorException e) {
            // Wrapped so that callers handle only DaoException.
            throw new DaoException(e);
        }
    }
    
    /**
     * One fuel per row, in row order, with duplicates kept.
     */
    private List<Fuel> getFuels() {
        List<Fuel> result = new ArrayList<Fuel>();
        for (Hg1ASource source : getList()) {
            result.add(source.getFuel());
        }
        return result;
    }

    @Override
    protected List<Hg1ASource> selectItem() throws DaoException {
        List<Fuel> fuelList = selectFuelList();
        // A null from the picker means no selection and is passed on as null; an empty list gives
        // an empty result.
        if (fuelList != null) {
            ArrayList<Hg1ASource> result = new ArrayList<Hg1ASource>();
            for (Fuel fuel : fuelList) {
                result.add(new Hg1ASource(fuel));
            }
            return result;
        }
        return null;
    }

}
