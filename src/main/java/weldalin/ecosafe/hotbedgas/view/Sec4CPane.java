/*
 * Shows Hg4CSource rows through TableModel4C in a sortable table, but offers no way to add rows
 * from this pane.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg4CSource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

public class Sec4CPane extends SecPane<Hg4CSource>{
	private static final long serialVersionUID = 1L;
	
    public Sec4CPane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel4C(getList()));
	    table.setColumnWidths(TableModel4C.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel4C.COLUMN_TOOLTIPS);
	    return table;
	}
	
	/**
	 * Always null, the same result the sibling panes give when no selection is made.
	 */
	@Override
	protected Collection<Hg4CSource> selectItem() throws DaoException {
		return null;
	}
	/**
	 * Empty override, so this pane builds no toolbar of its own.
	 */
	@Override
	protected void createToolBar() {
	}


}
