/*
 * Task panel for reservoir fire calculations. It builds a ReservFireCalcPanel for a given header
 * and routes help and norm-document requests to the task shell.
 */
package weldalin.firesafety.reserv.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.reserv.ReservFireCalc;
import weldalin.firesafety.view.CalcTaskPanel;

public class ReservFireTaskPanel extends CalcTaskPanel {
	
	private static final long serialVersionUID = 1L;

	public ReservFireTaskPanel(TaskView taskView) {
		super(taskView);
	}

	@Override
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("failure047k", "");
	}

	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// Editability follows this panel's isEditable flag, and the header must be a
		// ReservFireCalc.
		return new ReservFireCalcPanel((ReservFireCalc)calc, isEditable(), getTaskView().getTaskShell());
	}

	@Override
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("toxic", "");
	}
}
