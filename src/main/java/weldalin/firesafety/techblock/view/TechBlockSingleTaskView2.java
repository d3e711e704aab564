/*
 * Edition 2 single-task view that reuses the parent's icon and help. It differs only in building a
 * TechBlockCalcPanel2, opening the pr96.htm norm page and reporting kind 1113.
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
public class TechBlockSingleTaskView2 extends TechBlockSingleTaskView {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		return new TechBlockCalcPanel2((TechBlockCalc) findCalc(), !readOnly, null,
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
		// The same kind value is returned by TechBlockSingleTaskView2a.
		return 1113;
	}

}
