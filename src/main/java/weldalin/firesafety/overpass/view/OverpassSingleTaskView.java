/*
 * Single-calculation task view. It loads the calculation through findCalc, shows it in an
 * OverpassCalcPanel that is editable unless readOnly, and routes help and normative-document
 * requests to the task shell.
 */
package weldalin.firesafety.overpass.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.overpass.OverpassCalc;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

/**
 * Представление рабочей задачи одиночного расчета
 */
public class OverpassSingleTaskView extends SingleCalcTaskView {

	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	/*
	 * @see weldalin.ecosafe.failure.view.SingleCalcTaskView#createCalcPanel()
	 */
	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		// findCalc must yield an OverpassCalc for this cast to succeed.
		OverpassCalc calc = (OverpassCalc) findCalc();
		OverpassCalcPanel panel = new OverpassCalcPanel(calc, !readOnly, getTaskShell());
		
		return panel;
	}

	@Override
	public void showHelp() {
		// The help topic here is "overpass", while OverpassTaskPanel opens "failure047k".
		getTaskShell().showHelp("overpass", "");
	}
	@Override
	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "met_cp2-7.htm");
	}

	@Override
	protected int getKind() {
		// Fixed kind code this view reports to SingleCalcTaskView.
		return 1092;
	}
}
