/*
 * Lets the user pick logging kinds and turns each chosen LoggingKind into a new Hg5ASource row,
 * displayed through TableModel5A in a sortable table. selectItem delegates the choice to
 * selectLoggingKindList, which offers every LoggingKind constant and passes the kinds already
 * present as the dialog's second list. A null choice yields null from selectItem; an empty choice
 * yields an empty list, and a choice of three kinds yields three new rows in the same order.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Hg5ASource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.LoggingKind;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class Sec5APane extends SecPane<Hg5ASource>{
	private static final long serialVersionUID = 1L;

    public Sec5APane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel5A(getList()));
	    table.setColumnWidths(TableModel5A.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel5A.COLUMN_TOOLTIPS);
	    return table;
	}
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, since the dialog is only built
	 * for those two owner kinds; otherwise the selection is read after the dialog is shown.
	 */
	protected List<LoggingKind> selectLoggingKindList() throws DaoException {
   		List<LoggingKind> l = new ArrayList<LoggingKind>();
   		for (LoggingKind a : LoggingKind.values()) l.add(a);
   		SelectListDlg<LoggingKind> selectListDlg = null;
		if (getOwner() instanceof Frame)
			selectListDlg = new SelectListDlg<LoggingKind>((Frame) getOwner(), l, getLoggingKinds(), "Тип лесозаготовок");
		else if (getOwner() instanceof Dialog)
			selectListDlg = new SelectListDlg<LoggingKind>((Dialog) getOwner(), l, getLoggingKinds(), "Тип лесозаготовок");
		if (selectListDlg == null)
			return null;
		selectListDlg.setVisible(true);
		return  selectListDlg.getSelectedList();
	}
	
	/**
	 * One logging kind per current row, in row order.
	 */
	private List<LoggingKind> getLoggingKinds(){
		List<LoggingKind> result = new ArrayList<LoggingKind>();
		for (Hg5ASource item : getList()) {
			result.add(item.getLoggingKind());
		}
		return result;
	}

	@Override
	protected List<Hg5ASource> selectItem() throws DaoException {
		List<LoggingKind> selList = selectLoggingKindList();
		if (selList != null){
			ArrayList<Hg5ASource> result = new ArrayList<Hg5ASource>();
			for (LoggingKind lk : selList) {
				result.add(new Hg5ASource(lk));
			}
			return result;
		} else	{
			return null;
		}
	}

	
}
