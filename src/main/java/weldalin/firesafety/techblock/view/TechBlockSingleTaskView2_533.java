/*
 * Edition 2_533 single-task view that keeps the parent's icon and help. It builds a
 * TechBlockCalcPanel2_533, opens its norm page at a section anchor, and reports kind 1192.
 */
package weldalin.firesafety.techblock.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.techblock.TechBlockCalc;
import weldalin.firesafety.techblock.TechBlockController;

import and.dbcomp.dao.DaoException;

/**
 * Вид для одиночной задачи расчета для категории технологических блоков редакции 2_533.
 * 
 *
 */
public class TechBlockSingleTaskView2_533 extends TechBlockSingleTaskView {
	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		return new TechBlockCalcPanel2_533((TechBlockCalc) findCalc(), !readOnly, null,
				(TechBlockController) getController(), getTaskShell());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showNormDoc() {
		// The fragment after '#' positions the page at that section.
		getTaskShell().showHelp("toxic", "pr533.htm#sub_12000");
	}
	
	@Override
	protected int getKind() {
		return 1192;
	}
}
