/*
 * Lets the user pick polygon kinds and turns each chosen PolygonKind into a new Hg6ASource row,
 * shown through TableModel6A in a sortable table. selectItem gets its choice from
 * selectPolygonList, which offers every PolygonKind constant and passes the kinds already present
 * in the rows as the dialog's second list. A null choice makes selectItem return null, an empty
 * choice yields an empty list, and two chosen kinds yield two new rows in the dialog's order.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg6ASource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.PolygonKind;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec6APane extends SecPane<Hg6ASource>{
	private static final long serialVersionUID = 1L;

    public Sec6APane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel6A(getList()));
	    table.setColumnWidths(TableModel6A.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel6A.COLUMN_TOOLTIPS);
	    return table;
	}
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, since the dialog is only built
	 * for those two owner kinds; the selection is read only after the dialog is shown.
	 */
	protected List<PolygonKind> selectPolygonList() throws DaoException {
   		List<PolygonKind> l = new ArrayList<PolygonKind>();
   		for (PolygonKind a : PolygonKind.values()) l.add(a);
		SelectListDlg<PolygonKind> selectListDlg = null;
		if (getOwner() instanceof Frame)
			selectListDlg = new SelectListDlg<PolygonKind>((Frame) getOwner(), l, getPolygons(), "Типы полигонов");
		else if (getOwner() instanceof Dialog)
			selectListDlg = new SelectListDlg<PolygonKind>((Dialog) getOwner(), l, getPolygons(), "Типы полигонов");
		if (selectListDlg == null)
			return null;
		selectListDlg.setVisible(true);
		return  selectListDlg.getSelectedList();
	}
	
	/**
	 * One polygon kind per current row, in row order.
	 */
	private List<PolygonKind> getPolygons(){
		List<PolygonKind> result = new ArrayList<PolygonKind>();
		for (Hg6ASource item : getList()) {
			result.add(item.getPolygonKind());
		}
		return result;
	}

	@Override
	protected List<Hg6ASource> selectItem() throws DaoException {
		List<PolygonKind> polygonList = selectPolygonList();
		if (polygonList != null){
			ArrayList<Hg6ASource> result = new ArrayList<Hg6ASource>();
			for (PolygonKind a : polygonList) {
				result.add(new Hg6ASource(a));
			}
			return result;
		} else	{
			return null;
		}
	}

	
}
