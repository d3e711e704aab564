/*
 * Embeds the compression-wave calculation in a task panel. createCalcPanel casts each CalcHead to
 * J3Calc, so any other type fails with ClassCastException. It then builds a J3CalcPanel with this
 * panel's nature user, editability and task shell.
 */
package weldalin.ecosafe.failure.sto.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.sto.J3Calc;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.view.CalcTaskPanel;

public class J3TaskPanel extends CalcTaskPanel {

	private static final long serialVersionUID = 1L;

	public J3TaskPanel(TaskView taskView) {
		super(taskView);
	}

	protected CalcPanel createCalcPanel(CalcHead calc) {
		return new J3CalcPanel((J3Calc)calc, getNatureUser(), isEditable(), getTaskView().getTaskShell());
	}

	protected void showHelp() { }

	/**
	 * Opens the same help topic and anchor as J3SingleTaskView.
	 */
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("toxic", "gp2233512009.htm#prilj3");
	}

}
