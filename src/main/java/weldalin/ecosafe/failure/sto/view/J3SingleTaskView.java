/*
 * Opens the compression-wave calculation as a standalone view. It finds the stored J3Calc and
 * wraps it in a J3CalcPanel that is editable unless the view is read-only, with no nature user
 * passed. Its norm-document action opens a fixed topic in the "toxic" help.
 */
package weldalin.ecosafe.failure.sto.view;

import weldalin.ecosafe.failure.FailureResources;
import weldalin.ecosafe.failure.sto.J3Calc;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class J3SingleTaskView extends SingleCalcTaskView {

	protected Icon createIcon() {
		return FailureResources.getInstance().getIcon("failure.png");
	}
	
	protected CalcPanel createCalcPanel() throws DaoException {
		J3Calc calc = (J3Calc) findCalc();
		return new J3CalcPanel(calc, null, !readOnly, getTaskShell());
	}

	public void showHelp() {
	}

	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "gp2233512009.htm#prilj3");
	}

	protected int getKind() {
		return 1091;
	}

}
