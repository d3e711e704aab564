/*
 * Single-calculation view of the oil processing unit task: it loads the calculation through
 * findCalc, wraps it in an OildeviceCalcPanel, and opens either the oildevice help or a norm
 * document page.
 */
package weldalin.firesafety.oildevice.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.oildevice.OildeviceCalc;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

/**
 * Расчет сил и средств для тушения пожаров на технологических установках по
 * переработке нефти
 * 
 *
 */
public class OildeviceSingleTaskView extends SingleCalcTaskView {

	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	@Override
	protected CalcPanel createCalcPanel() throws DaoException {
		OildeviceCalc calc = (OildeviceCalc) findCalc();
		// Panel editability is the inverse of readOnly.
		return new OildeviceCalcPanel(calc, !readOnly, getTaskShell());
	}

	@Override
	public void showHelp() {
		getTaskShell().showHelp("oildevice", "");
	}

	@Override
	public void showNormDoc() {
		// The norm document is a page in the toxic help section, while help uses the oildevice
		// section.
		getTaskShell().showHelp("toxic", "met_cp2-7.htm");
	}

	@Override
	protected int getKind() {
		return 1093;
	}	
}
