/*
 * Lets the user pick animal kinds and turns each chosen kind into a new Hg4ASource row for the
 * inherited section pane. createTable renders the rows through TableModel4A in a sortable table.
 * selectItem asks selectAnimalList for a choice, which offers every Animal constant and passes the
 * animals already present as the dialog's second list. A null choice makes selectItem return null,
 * while an empty choice yields an empty list. selectAnimalList is protected so Sec4BPane can reuse
 * the same dialog.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.hotbedgas.Animal;
import weldalin.ecosafe.hotbedgas.Hg4ASource;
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

public class Sec4APane extends SecPane<Hg4ASource>{
	private static final long serialVersionUID = 1L;

    public Sec4APane(String caption, List<? extends HgSource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
	}
	
	@Override
	protected JTable createTable() {
		JTableExt table = new JSortedTable(new TableModel4A(getList()));
	    table.setColumnWidths(TableModel4A.COLUMNS_WIDTH);
	    table.setFont(getFont());
	    table.setColumnToolTips(TableModel4A.COLUMN_TOOLTIPS);
	    return table;
	}
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog; otherwise the dialog is shown
	 * first and only then is its selection read.
	 */
	protected List<Animal> selectAnimalList() throws DaoException {
   		List<Animal> l = new ArrayList<Animal>();
   		for (Animal a : Animal.values()) l.add(a);
   		SelectListDlg<Animal> selectListDlg = null;
		if (getOwner() instanceof Frame)
			selectListDlg = new SelectListDlg<Animal>((Frame) getOwner(), l, getAnimals(), "Виды животных");
		else if (getOwner() instanceof Dialog)
			selectListDlg = new SelectListDlg<Animal>((Dialog) getOwner(), l, getAnimals(), "Виды животных");
		if (selectListDlg == null)
			return null;
		selectListDlg.setVisible(true);
		return  selectListDlg.getSelectedList();
	}
	
	/**
	 * One animal per current row, in row order.
	 */
	private List<Animal> getAnimals(){
		List<Animal> result = new ArrayList<Animal>();
		for (Hg4ASource item : getList()) {
			result.add(item.getAnimal());
		}
		return result;
	}

	@Override
	protected List<Hg4ASource> selectItem() throws DaoException {
		List<Animal> animalList = selectAnimalList();
		if (animalList != null){
			ArrayList<Hg4ASource> result = new ArrayList<Hg4ASource>();
			for (Animal a : animalList) {
				result.add(new Hg4ASource(a));
			}
			return result;
		} else	{
			return null;
		}
	}

	
}
