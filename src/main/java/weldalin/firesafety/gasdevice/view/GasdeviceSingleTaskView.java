/*
 * Single-calculation view for the gas-installation task. It finds the stored calculation, wraps it
 * in a GasdeviceCalcPanel that is editable or read-only, and opens the task's help and
 * normative-document pages.
 */
package weldalin.firesafety.gasdevice.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.gasdevice.GasdeviceCalc;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class GasdeviceSingleTaskView extends SingleCalcTaskView {
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}
	
	protected CalcPanel createCalcPanel() throws DaoException {
		GasdeviceCalc calc = (GasdeviceCalc)findCalc();
		// The panel is editable exactly when the view is not read-only.
		return new GasdeviceCalcPanel(calc, !readOnly, getTaskShell());
	}
	
	public void showHelp() {
		getTaskShell().showHelp("gasdevice", "");
	}
	
	@Override
	public void showNormDoc() {
		getTaskShell().showHelp("toxic", "met_cp2-7.htm");
	}

	@Override
	protected int getKind() {
		return 1094;	
	}
}
