/*
 * Shows the 6B2 sources, one per waste-water type, in a sortable table and lets the user add rows
 * by picking waste-water types. The base add action calls selectItem, which opens a selection
 * dialog over the types the controller lists and passes in the types already present. Each chosen
 * type is then wrapped in a new Hg6B2Source.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg6B2Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.PolygonKind;
import weldalin.ecosafe.hotbedgas.WasteWater;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec6B2Pane extends SecPane<Hg6B2Source> {
	
	private static final long serialVersionUID = 1L;

	public Sec6B2Pane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas) {
		super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel6B2(getList()));
		table.setColumnWidths(TableModel6B2.COLUMNS_WIDTH);
		table.setFont(getFont());
		table.setColumnToolTips(TableModel6B2.COLUMN_TOOLTIPS);
		return table;
	}
	
	/**
	 * The dialog needs a Frame or Dialog parent, so this returns null, meaning nothing to add,
	 * when the pane has no such window ancestor. A ServiceLocatorException from reaching the
	 * waste-water controller is rethrown as DaoException, which the base add action reports
	 * through the error handler.
	 */
	protected List<WasteWater> selectWasteWaterList() throws DaoException {
    	List<PolygonKind> list = new ArrayList<PolygonKind>();	
    	for(PolygonKind d	: PolygonKind.values()) {
    		list.add(d);
    	}
        try {   
        	SelectListDlg<WasteWater> wasteWaterListDlg = null;
        	if(getOwner() instanceof Frame) {
        		wasteWaterListDlg = new SelectListDlg<WasteWater>((Frame)getOwner(), 
        				getController().getWasteWaterController().getList(), getWasteWaters(), "Типы производств");
        	} else if(getOwner() instanceof Dialog){
        		wasteWaterListDlg = new SelectListDlg<WasteWater>((Dialog)getOwner(), 
        				getController().getWasteWaterController().getList(), getWasteWaters(), "Типы производств");
        	}
        	if(wasteWaterListDlg == null)
        		return null;
        	
        	wasteWaterListDlg.setVisible(true);
        	return wasteWaterListDlg.getSelectedList();
        	
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}    
    }
	
	/**
	 * Collects the waste-water type of each current row, in row order, as the dialog's second list
	 * argument.
	 */
	private List<WasteWater> getWasteWaters() {
    	ArrayList<WasteWater> result = new ArrayList<WasteWater>();
    	for(Hg6B2Source item : getList()) {
    		result.add(item.getWasteWater());
    	}
    	return result;
   }

	@Override
	protected List<Hg6B2Source> selectItem() throws DaoException {
		List<WasteWater> itemList = selectWasteWaterList();
		// Null means no dialog was shown. Otherwise each chosen type becomes a new row, and types
		// already in the table are not filtered out here.
		if(itemList != null) {
			ArrayList<Hg6B2Source> result = new ArrayList<Hg6B2Source>();
			for(WasteWater item : itemList) {
				result.add(new Hg6B2Source(item));
			}
			return result;
		}
		return null;
	}
}
