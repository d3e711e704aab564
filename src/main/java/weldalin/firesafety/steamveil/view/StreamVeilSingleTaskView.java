/*
 * Single-calculation view: it loads the calculation with findCalc and opens it in a
 * SteamVeilCalcPanel, editable unless readOnly, with the controller from getController and no
 * user. It also supplies help topics, an icon and its own kind code, which differs from the DAO's.
 */
package weldalin.firesafety.steamveil.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.steamveil.SteamVeilCalc;
import weldalin.firesafety.steamveil.SteamVeilCalcController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class StreamVeilSingleTaskView extends SingleCalcTaskView {

	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "p274.htm");
	}

	public void showHelp() {
		getTaskShell().showHelp("steamveil", "");
	}

	protected CalcPanel createCalcPanel() throws DaoException {
	    	// The casts throw ClassCastException if findCalc or getController return other types.
	    	SteamVeilCalc calc = (SteamVeilCalc)findCalc();
	    	return new SteamVeilCalcPanel(calc, null, !readOnly, (SteamVeilCalcController)getController(), getTaskShell());
	}

	protected int getKind() {
		return 1098;
	}

	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

}
