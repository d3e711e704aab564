/*
 * Calculation panel for edition 533 that loads the "techblock2_533.jdbr" template and builds its
 * Ej4 section as an Ej4_2Panel, like TechBlockCalcPanel2a. It keeps its own reference to the
 * calculation so that the IPrecisionSet methods can forward precision reads and writes to it.
 * Forwarding happens only when the calculation itself implements IPrecisionSet. Precision changes
 * are followed by a recalculation.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.Interfaces.IPrecisionSet;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.techblock.TechBlockController;

import javax.swing.JPanel;

/**
 * Панель расчета для редакции 533. 
 *
 */
public class TechBlockCalcPanel2_533 extends TechBlockCalcPanel implements IPrecisionSet {
	private static final long serialVersionUID = 1L;
	/** Результаты расчета. */
	private CalcHead calc;
	
	/**
	 * Конструктор.
	 * @param calc результаты расчета.
	 * @param editable true для возможности редактирования.
	 * @param natureUser пользователь.
	 * @param controller контроллер.
	 * @param taskShell объект приложения.
	 */
	public TechBlockCalcPanel2_533(CalcHead calc, boolean editable, NatureUser natureUser,
			TechBlockController controller, TaskShell taskShell) {
		super(calc, editable, natureUser, controller, taskShell);
		// The reference is stored before recalc so that the precision methods have the calculation
		// to forward to.
		this.calc = calc;
		recalc();
	}

	@Override
	protected String getTemplate() {
		return "techblock2_533.jdbr";
	}

	@Override
	protected JPanel createEj4Panel() {
		ej4Panel = new Ej4_2Panel(getCalc(), isEditable(), this, 1);
		ej4Panel.addDirtyListener(this);
		return ej4Panel;
	}

	@Override
	public void setPrecision(int par) {
		// When the calculation has no precision support the value is ignored, but recalc still
		// runs.
		if (calc instanceof IPrecisionSet)
			((IPrecisionSet)calc).setPrecision(par);
		recalc();
	}

	@Override
	public int[] PrecisionRangeList() {
		// A null range list means the calculation offers no precision choices.
		if (calc instanceof IPrecisionSet)
			return ((IPrecisionSet)calc).PrecisionRangeList(); else
			return null;
	}

	@Override
	public int getPrecision() {
		// Returns -1 when the calculation has no precision support.
		if (calc instanceof IPrecisionSet)
			return ((IPrecisionSet)calc).getPrecision(); else
			return -1; 
	}

}
