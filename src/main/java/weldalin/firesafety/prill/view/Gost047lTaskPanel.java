/*
 * Task panel that builds a Gost047lCalcPanel for each calculation head it is given. It passes
 * along the current user and edit state, and routes help to the same topics as the single-task
 * views.
 */
package weldalin.firesafety.prill.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.prill.Gost047lCalc;
import weldalin.firesafety.prill.Gost047lController;
import weldalin.firesafety.view.CalcTaskPanel;

public class Gost047lTaskPanel extends CalcTaskPanel {

	private static final long serialVersionUID = 1L;
	public Gost047lTaskPanel(TaskView taskView) {
		super(taskView);
	}

	@Override
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("failure047l", "");
	}

	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// The head is cast to Gost047lCalc, so it must be that type, and the controller must be a
		// Gost047lController.
		return new Gost047lCalcPanel((Gost047lCalc) calc, getNatureUser(), isEditable(), (Gost047lController) getController(), getTaskView().getTaskShell());
	}

	@Override
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("toxic", "gost12304798.htm#prill");
	}

}
