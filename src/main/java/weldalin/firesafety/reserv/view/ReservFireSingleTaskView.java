/*
 * Single-calculation view for the reservoir fire task. It loads the calculation, builds its panel,
 * supplies the fire icon and opens help topics through the task shell.
 */
package weldalin.firesafety.reserv.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.reserv.ReservFireCalc;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class ReservFireSingleTaskView extends SingleCalcTaskView {

	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		ReservFireCalc calc = (ReservFireCalc) findCalc();
		// The panel is editable only when the view is not read-only; findCalc must return a
		// ReservFireCalc, or the cast fails.
		return new ReservFireCalcPanel(calc, !readOnly, getTaskShell());
	}

	@Override
	public void showHelp() {
		getTaskShell().showHelp("firereserv", "");
	}

	@Override
	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "met_cp2-7.htm");		
	}

	@Override
	protected int getKind() {
		return 1090;
	}
}
