/*
 * Single-calculation view for the Annex P variant. It builds the same TemperatureCalcPanel with
 * the same kind as the Annex K view. It differs only in the help topic and the normative-document
 * page it opens.
 */
package weldalin.firesafety.prilk.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.prilk.Gost047kCalc;
import weldalin.firesafety.prilk.Gost047kController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class Gost047p_12SingleTaskView extends SingleCalcTaskView {

	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	protected CalcPanel createCalcPanel() throws DaoException {
		// The cast to Gost047kCalc means this view shares the Annex K data model and controller.
		Gost047kCalc calc = (Gost047kCalc)findCalc();
		return new TemperatureCalcPanel(calc, null, !readOnly, 
				(Gost047kController)getController(), getTaskShell());
	}

	public void showHelp() {
		getTaskShell().showHelp("failure047p", "");
	}

	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "GOST047_12.htm#sub_274");
	}

	protected int getKind() {
		return 1046;
	}

}
