/*
 * Single-task view for the edition 1 technological-block calculation. It supplies the fire icon
 * and builds a TechBlockCalcPanel from the found calculation. It also opens the help topic and the
 * norm page, and reports kind 1048. The edition 2, 2a and 2_533 views extend it and replace the
 * panel, the norm page and the kind.
 */
package weldalin.firesafety.techblock.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.techblock.TechBlockCalc;
import weldalin.firesafety.techblock.TechBlockController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

/**
 * Вид для одиночной задачи расчета для категории технологических блоков редакции 1.
 * 
 *
 */
public class TechBlockSingleTaskView extends SingleCalcTaskView {
	/**
	 * {@inheritDoc}
	 */
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	/**
	 * {@inheritDoc}
	 */
	protected CalcPanel createCalcPanel() throws DaoException {
		// The panel is editable unless the view is read-only, and it is given no user.
		return new TechBlockCalcPanel((TechBlockCalc) findCalc(), !readOnly, null,
				(TechBlockController) getController(), getTaskShell());
	}

	/**
	 * {@inheritDoc}
	 */
	public void showHelp() {
		getTaskShell().showHelp("techblock", "");
	}

	/**
	 * {@inheritDoc}
	 */
	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "pb0954003.htm");
	}

	/**
	 * Each subclass returns its own value here.
	 */
	protected int getKind() {
		return 1048;
	}
}
