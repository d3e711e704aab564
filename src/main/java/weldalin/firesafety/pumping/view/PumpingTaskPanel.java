/*
 * Task panel that builds a PumpingCalcPanel for each calculation the base panel passes in. Its
 * help and normative-document actions open fixed sections of the shell's help.
 */
package weldalin.firesafety.pumping.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.pumping.PumpingCalc;
import weldalin.firesafety.view.CalcTaskPanel;

public class PumpingTaskPanel extends CalcTaskPanel {

	private static final long serialVersionUID = 1L;

	public PumpingTaskPanel(TaskView taskView) {
		super(taskView);
	}

	
	protected void showHelp() {
    	getTaskView().getTaskShell().showHelp("failure047k", "");
	}

	
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// calc must be a PumpingCalc. Whether it is editable follows the panel's isEditable.
		return new PumpingCalcPanel((PumpingCalc)calc, isEditable(), getTaskView().getTaskShell());
	}
	
	
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("toxic", "");
	}

}
