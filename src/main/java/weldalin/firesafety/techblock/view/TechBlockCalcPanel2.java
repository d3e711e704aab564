/*
 * Calculator panel that differs from TechBlockCalcPanel only in the report template it names and
 * in building its ej4 panel as an Ej4_2Panel over the same calculation and editable flag, with
 * this panel passed in and registered as that panel's dirty listener.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.techblock.TechBlockController;

import javax.swing.JPanel;

/**
 * Вариант использования калькулятора на базе шаблона techblock2.jdbr и Ej4_2Panel.
 * @see weldalin.firesafety.techblock.view.Ej4_2Panel
 *
 */
public class TechBlockCalcPanel2 extends TechBlockCalcPanel {
	private static final long serialVersionUID = 1L;

	public TechBlockCalcPanel2(CalcHead calc, boolean editable,
			NatureUser natureUser, TechBlockController controller,
			TaskShell taskShell) {
		super(calc, editable, natureUser, controller, taskShell);
	}
	
	@Override
	protected String getTemplate() {
		return "techblock2.jdbr";
	}
	
	@Override
	protected JPanel createEj4Panel() {
		ej4Panel = new Ej4_2Panel(getCalc(), isEditable(), this, 0);
		ej4Panel.addDirtyListener(this);
		return ej4Panel;
	}
}
