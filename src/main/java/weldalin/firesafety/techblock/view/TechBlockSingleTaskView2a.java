/*
 * Edition 2a single-task view that keeps the parent's icon and help. It builds a
 * TechBlockCalcPanel2a and shares the pr96.htm norm page and kind 1113 with
 * TechBlockSingleTaskView2.
 */
package weldalin.firesafety.techblock.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.techblock.TechBlockCalc;
import weldalin.firesafety.techblock.TechBlockController;

import and.dbcomp.dao.DaoException;

/**
 * Вид для одиночной задачи расчета для категории технологических блоков редакции 2.
 * 
 *
 */
public class TechBlockSingleTaskView2a extends TechBlockSingleTaskView {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		return new TechBlockCalcPanel2a((TechBlockCalc) findCalc(), !readOnly, null,
				(TechBlockController) getController(), getTaskShell());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "pr96.htm");
	}

	@Override
	protected int getKind() {
		// This matches the value returned by TechBlockSingleTaskView2.
		return 1113;
	}
}
