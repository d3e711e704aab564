/*
 * Task panel for oildevice calculations: it builds an OildeviceCalcPanel for a calculation handed
 * over by the base CalcTaskPanel, editable as isEditable says, and opens help sections through the
 * task view's shell.
 */
package weldalin.firesafety.oildevice.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.oildevice.OildeviceCalc;
import weldalin.firesafety.view.CalcTaskPanel;

/**
 * Расчет сил и средств для тушения пожаров на технологических установках по переработке нефти 
 * 
 *
 */

public class OildeviceTaskPanel extends CalcTaskPanel {
	private static final long serialVersionUID = 1L;

	public OildeviceTaskPanel(TaskView taskView) {
		super(taskView);		
	}

	@Override
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("oildevice", "");
	}

	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// The cast requires the calculation to be an OildeviceCalc.
		return new OildeviceCalcPanel((OildeviceCalc) calc, isEditable(), getTaskView().getTaskShell());
	}

	@Override
	protected void showNormDoc() {
		// Opens the toxic help section with no page, whereas the single-task view opens
		// met_cp2-7.htm there.
		getTaskView().getTaskShell().showHelp("toxic", "");
	}	
}
