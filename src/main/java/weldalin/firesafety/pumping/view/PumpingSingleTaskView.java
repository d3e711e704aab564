/*
 * Swing view for a single pumping calculation. It shows the fire icon and wraps the calculation
 * from findCalc in an editable or read-only PumpingCalcPanel. It also opens help pages and reports
 * a fixed kind code.
 */
package weldalin.firesafety.pumping.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.pumping.PumpingCalc;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class PumpingSingleTaskView extends SingleCalcTaskView {

	public PumpingSingleTaskView() {
		super();
	}
	
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	
	/**
	 * findCalc must return a PumpingCalc, or the cast fails. The panel is editable exactly when
	 * readOnly is false.
	 */
	protected CalcPanel createCalcPanel() throws DaoException {
		PumpingCalc calc = (PumpingCalc)findCalc();
		return new PumpingCalcPanel(calc, !readOnly, getTaskShell());
	}

	
	@Override
	public void showHelp() {
		getTaskShell().showHelp("pumping", "");
	}
	

	
	@Override
	public void showNormDoc() {
		// Opens a fixed page in the "toxic" help section, not the "pumping" one.
		getTaskShell().showHelp("toxic", "met_cp2-7.htm");
	}


	
	protected int getKind() {
		return 1096;
	}

}
