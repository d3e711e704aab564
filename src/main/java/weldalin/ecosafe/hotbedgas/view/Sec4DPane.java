/*
 * Lets the user pick tree kinds and turns each chosen TreeKind into a new Hg4DSource row, shown
 * through TableModel4D in a sortable table. selectItem asks selectTreeKindList for a choice, which
 * offers every TreeKind constant and passes the kinds already in the rows as the dialog's second
 * list. A null choice makes selectItem return null and nothing is built, while an empty choice
 * yields an empty list. Unlike its siblings, the table also gets a combo-box editor for
 * PeriodConclusion cells.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg4DSource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.PeriodConclusion;
import weldalin.ecosafe.hotbedgas.TreeKind;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec4DPane extends SecPane<Hg4DSource>{
	private static final long serialVersionUID = 1L;

    public Sec4DPane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel4D(getList()));
	    table.setColumnWidths(TableModel4D.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel4D.COLUMN_TOOLTIPS);
    	// JTable picks default editors by column class, so any column whose model class is
    	// PeriodConclusion is edited through a combo box offering all PeriodConclusion constants.
    	table.setDefaultEditor(PeriodConclusion.class, new ComboBoxCellEditor(PeriodConclusion.values()));
	    return table;
	}
	
	/**
	 * Null when the owner is neither a Frame nor a Dialog; otherwise the selection is read only
	 * after the dialog has been shown.
	 */
	protected List<TreeKind> selectTreeKindList() throws DaoException {
   		List<TreeKind> l = new ArrayList<TreeKind>();
   		for (TreeKind a : TreeKind.values()) l.add(a);
   		SelectListDlg<TreeKind> selectListDlg = null;
		if (getOwner() instanceof Frame)
			selectListDlg = new SelectListDlg<TreeKind>((Frame) getOwner(), l, getTreeKinds(), "Типы  деревьев");
		else if (getOwner() instanceof Dialog)
			selectListDlg = new SelectListDlg<TreeKind>((Dialog) getOwner(), l, getTreeKinds(), "Типы  деревьев");
		if (selectListDlg == null)
			return null;
		selectListDlg.setVisible(true);
		return  selectListDlg.getSelectedList();
	}
	
	/**
	 * One tree kind per current row, in row order.
	 */
	private List<TreeKind> getTreeKinds(){
		List<TreeKind> result = new ArrayList<TreeKind>();
		for (Hg4DSource item : getList()) {
			result.add(item.getTreeKind());
		}
		return result;
	}

	@Override
	protected List<Hg4DSource> selectItem() throws DaoException {
		List<TreeKind> treeKindlList = selectTreeKindList();
		if (treeKindlList != null){
			ArrayList<Hg4DSource> result = new ArrayList<Hg4DSource>();
			for (TreeKind treeKind : treeKindlList) {
				// Choosing three tree kinds yields three new rows in the dialog's order.
				result.add(new Hg4DSource(treeKind));
			}
			return result;
		} else	{
			return null;
		}
	}

	
}
