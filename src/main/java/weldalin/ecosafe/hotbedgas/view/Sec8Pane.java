/*
 * Shows the section 8 sources, one per tree kind, in a sortable table and adds rows by letting the
 * user pick tree kinds. The choices come from every TreeKind enum constant rather than from the
 * controller, so picking needs no service lookup.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg8Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.TreeKind;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec8Pane extends SecPane<Hg8Source> {

	private static final long serialVersionUID = 1L;
	
	public Sec8Pane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas) {
		super(caption, list, controller, hotbedGas);
	}

	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel8(getList()));
		table.setColumnWidths(TableModel8.COLUMNS_WIDTH);
		table.setFont(getFont());
		table.setColumnToolTips(TableModel8.COLUMN_TOOLTIPS);
		return table;
	}
	
	/**
	 * Offers all TreeKind constants in declaration order, with the kinds already in the table as
	 * the second list. Returns null when the pane has no Frame or Dialog ancestor, which the add
	 * action treats as nothing chosen.
	 */
	protected List<TreeKind> selectTreeKindList() throws DaoException {
    	List<TreeKind> list = new ArrayList<TreeKind>();	
    	for(TreeKind d	: TreeKind.values()) {
    		list.add(d);
    	}
       SelectListDlg<TreeKind> selectListDlg = null;
       if(getOwner() instanceof Frame) {
    	   selectListDlg = new SelectListDlg<TreeKind>((Frame)getOwner(), list, getTreeKinds(), "Типы  деревьев");
       } else if(getOwner() instanceof Dialog){
    	   selectListDlg = new SelectListDlg<TreeKind>((Dialog)getOwner(), list, getTreeKinds(), "Типы  деревьев");
       }
       if(selectListDlg == null)
       		return null;
       	
       selectListDlg.setVisible(true);
       return selectListDlg.getSelectedList(); 
     }	
	
	private List<TreeKind> getTreeKinds() {
    	ArrayList<TreeKind> result = new ArrayList<TreeKind>();
    	for(Hg8Source item : getList()) {
    		result.add(item.getTreeKind());
    	}
    	return result;
   }

	@Override
	protected List<Hg8Source> selectItem() throws DaoException {
		List<TreeKind> treeKindlList = selectTreeKindList();
		// Null means no dialog was shown. Otherwise each chosen kind becomes a new row, with no
		// check against kinds already listed.
		if(treeKindlList != null) {
			ArrayList<Hg8Source> result = new ArrayList<Hg8Source>();
			for(TreeKind treeKind : treeKindlList) {
				result.add(new Hg8Source(treeKind));
			}
			return result;
		}
		return null;
	}
}
