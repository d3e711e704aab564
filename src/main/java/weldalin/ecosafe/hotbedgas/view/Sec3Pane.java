/*
 * Lets the user pick industrial production processes and turns each chosen one into a new
 * Hg3Source row for the inherited section pane. createTable renders the inherited list through
 * TableModel3 in a sortable table with the model's column widths and tooltips. selectItem gets its
 * choice from selectProductionList, which loads every production from the controller's
 * production-3 controller, passes the productions already in the rows as the dialog's second list,
 * and reads back the selection. A null choice makes selectItem return null, while an empty choice
 * gives an empty list.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg3Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.Production;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec3Pane extends SecPane<Hg3Source>{
	private static final long serialVersionUID = 1L;
	
    public Sec3Pane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel3(getList()));
	    table.setColumnWidths(TableModel3.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel3.COLUMN_TOOLTIPS);
	    return table;
	}
	
	/**
	 * Null comes back when the owner is neither a Frame nor a Dialog, because SelectListDlg is
	 * only built for those two owner kinds; otherwise the result is whatever the dialog reports
	 * once it has been shown.
	 */
	protected List<Production> selectProductionList() throws DaoException {
    	try {
			SelectListDlg<Production> productionListDlg = null;
			if (getOwner() instanceof Frame)
				productionListDlg = new SelectListDlg<Production>((Frame) getOwner(), getController().getProduction3Controller().getList(), getProductions(), "Промышленные процессы");
			else if (getOwner() instanceof Dialog)
				productionListDlg = new SelectListDlg<Production>((Dialog) getOwner(), getController().getProduction3Controller().getList(), getProductions(), "Промышленные процессы");
			if (productionListDlg == null)
				return null;
			productionListDlg.setVisible(true);
			return productionListDlg.getSelectedList();
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Collects the production of each current row, in row order, with duplicates kept.
	 */
	private List<Production> getProductions(){
		List<Production> result = new ArrayList<Production>();
		for (Hg3Source item : getList()) {
			result.add(item.getProduction());
		}
		return result;
	}

	@Override
	protected List<Hg3Source> selectItem() throws DaoException {
		List<Production> productionList = selectProductionList();
		if (productionList != null){
			ArrayList<Hg3Source> result = new ArrayList<Hg3Source>();
			for (Production p : productionList) {
				// One row per chosen production: choosing two processes yields two new Hg3Source
				// objects in the dialog's order.
				result.add(new Hg3Source(p));
			}
			return result;
		} else	{
			return null;
		}
	}

}
