/*
 * Opens a single calculation as a standalone task view. It builds a Gost047lCalcPanel from the
 * found calculation and the controller, and sends help requests to two help topics.
 */
package weldalin.firesafety.prill.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.prill.Gost047lCalc;
import weldalin.firesafety.prill.Gost047lController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class Gost047lSingleTaskView extends SingleCalcTaskView {

	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	protected CalcPanel createCalcPanel() throws DaoException {
		// No user is passed here, unlike Gost047lTaskPanel. Editing is allowed exactly when
		// readOnly is false.
		return new Gost047lCalcPanel((Gost047lCalc) findCalc(), null, !readOnly, (Gost047lController) getController(), getTaskShell());
	}

	@Override
	public void showHelp() {
		getTaskShell().showHelp("failure047l", "");
	}

	@Override
	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "gost12304798.htm#prill");
	}

	@Override
	protected int getKind() {
		// Same kind value as Gost047r_12SingleTaskView.
		return 1047;
	}

}
