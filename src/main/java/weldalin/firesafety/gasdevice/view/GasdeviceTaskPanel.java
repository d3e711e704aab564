/*
 * Task-list panel that builds a GasdeviceCalcPanel for each chosen calculation, passing the
 * panel's editable state, and opens help pages through the task shell.
 */
package weldalin.firesafety.gasdevice.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.gasdevice.GasdeviceCalc;
import weldalin.firesafety.view.CalcTaskPanel;

public class GasdeviceTaskPanel extends CalcTaskPanel {
	private static final long serialVersionUID = 1L;

	public GasdeviceTaskPanel(TaskView taskView) {
		super(taskView);
	}
	
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("gasdevice", "");
	}
	
	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		return new GasdeviceCalcPanel((GasdeviceCalc)calc, isEditable(), getTaskView().getTaskShell());
	}
	
	@Override
	protected void showNormDoc(){
		// Unlike the single view, this opens the normative document with no page name.
		getTaskView().getTaskShell().showHelp("toxic", "");
	}
}
