/*
 * Task-level panel that builds a SteamVeilCalcPanel for each calculation it is given, passing the
 * inherited user, the editable state and the task shell but no controller. Its two help actions
 * open the toxic and steamveil help topics.
 */
package weldalin.firesafety.steamveil.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.steamveil.SteamVeilCalc;
import weldalin.firesafety.view.CalcTaskPanel;

public class SteamVeilTaskPanel extends CalcTaskPanel {

	private static final long serialVersionUID = 1L;

	public SteamVeilTaskPanel(TaskView shell) {
		super(shell);
	}

	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		return new SteamVeilCalcPanel((SteamVeilCalc)calc, natureUser, isEditable(), null, getTaskView().getTaskShell());
	}
	
	@Override
	protected void showNormDoc(){
		getTaskView().getTaskShell().showHelp("toxic", "");
	}

	protected void showHelp() {
    	getTaskView().getTaskShell().showHelp("steamveil", "");
	}
	
}
