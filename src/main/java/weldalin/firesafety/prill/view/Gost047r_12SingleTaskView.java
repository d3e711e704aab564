/*
 * Single-calculation task view matching Gost047lSingleTaskView in icon, panel, help topic and
 * kind. It differs only in the normative-document page it opens.
 */
package weldalin.firesafety.prill.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.prill.Gost047lCalc;
import weldalin.firesafety.prill.Gost047lController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class Gost047r_12SingleTaskView extends SingleCalcTaskView {

	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		// The same panel class and casts as the Gost047l view: no user, and editable unless
		// readOnly.
		return new Gost047lCalcPanel((Gost047lCalc) findCalc(), null, !readOnly, (Gost047lController) getController(), getTaskShell());
	}

	@Override
	public void showHelp() {
		getTaskShell().showHelp("failure047l", "");
	}

	@Override
	public void showNormDoc() {
		// Opens a different page and anchor within the same help topic than Gost047lSingleTaskView
		// does.
		getTaskShell().showHelp("toxic", "GOST047_12.htm#sub_284");
	}

	@Override
	protected int getKind() {
		return 1047;
	}

}
