/*
 * Lets the user pick forest kinds from the TreeKind5 enumeration, separate from the TreeKind used
 * by Sec4DPane, and turns each chosen one into a new Hg5BSource row. Rows are shown through
 * TableModel5B in a sortable table. selectItem takes its choice from selectTreeKindList, which
 * offers every TreeKind5 constant and passes the kinds already in the rows as the dialog's second
 * list. A null choice gives null from selectItem, and an empty choice gives an empty list.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg5BSource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.TreeKind5;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec5BPane extends SecPane<Hg5BSource>{
	private static final long serialVersionUID = 1L;

    public Sec5BPane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel5B(getList()));
	    table.setColumnWidths(TableModel5B.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel5B.COLUMN_TOOLTIPS);
	    return table;
	}
	
	/**
	 * Null when the owner is neither a Frame nor a Dialog, because the dialog is only built for
	 * those two owner kinds; otherwise the selection is read after the dialog is shown.
	 */
	protected List<TreeKind5> selectTreeKindList() throws DaoException {
   		List<TreeKind5> l = new ArrayList<TreeKind5>();
   		for (TreeKind5 a : TreeKind5.values()) l.add(a);
   		SelectListDlg<TreeKind5> selectListDlg = null;
		if (getOwner() instanceof Frame)
			selectListDlg = new SelectListDlg<TreeKind5>((Frame) getOwner(), l, getTreeKinds(), "Тип леса");
		else if (getOwner() instanceof Dialog)
			selectListDlg = new SelectListDlg<TreeKind5>((Dialog) getOwner(), l, getTreeKinds(), "Тип леса");
		if (selectListDlg == null)
			return null;
		selectListDlg.setVisible(true);
		return  selectListDlg.getSelectedList();
	}
	
	/**
	 * One TreeKind5 per current row, in row order, with duplicates kept.
	 */
	private List<TreeKind5> getTreeKinds(){
		List<TreeKind5> result = new ArrayList<TreeKind5>();
		for (Hg5BSource item : getList()) {
			result.add(item.getTreeKind());
		}
		return result;
	}

	@Override
	protected List<Hg5BSource> selectItem() throws DaoException {
		List<TreeKind5> selList = selectTreeKindList();
		if (selList != null){
			ArrayList<Hg5BSource> result = new ArrayList<Hg5BSource>();
			for (TreeKind5 treeKind : selList) {
				result.add(new Hg5BSource(treeKind));
			}
			return result;
		} else	{
			return null;
		}
	}

	
}
