/*
 * Shows the 6B1 sources of a hotbed-gas record in a sortable table built on TableModel6B1, with
 * column widths and tooltips taken from that model. Rows cannot be added or removed from this
 * section.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Hg6B1Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.util.List;

import javax.swing.JTable;

public class Sec6B1Pane extends SecPane<Hg6B1Source> {
	
	private static final long serialVersionUID = 1L;

	public Sec6B1Pane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas) {
		super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel6B1(getList()));
		table.setColumnWidths(TableModel6B1.COLUMNS_WIDTH);
		table.setFont(getFont());
		table.setColumnToolTips(TableModel6B1.COLUMN_TOOLTIPS);
		return table;
	}
	
	/**
	 * Because this override does not call the base, it also skips binding the add and delete
	 * actions to the table and the listener that shows or hides the buttons.
	 */
	@Override
	protected void createToolBar() {
		// this section has no add/delete buttons
	}

	/**
	 * Null is what the base add action treats as nothing chosen, but no add action is bound here.
	 */
	@Override
	protected List<Hg6B1Source> selectItem() throws DaoException {
		// items cannot be added to this section
		return null;
	}
}
