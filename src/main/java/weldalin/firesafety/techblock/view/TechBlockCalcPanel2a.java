package weldalin.firesafety.techblock.view;

import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.techblock.TechBlockController;

import javax.swing.JPanel;

/**
 * Панель расчета для редакции 2.
 */
public class TechBlockCalcPanel2a extends TechBlockCalcPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Конструктор.
	 * @param calc результаты расчета.
	 * @param editable true для возможности редактирования.
	 * @param natureUser пользователь.
	 * @param controller контроллер.
	 * @param taskShell объект приложения.
	 */
	public TechBlockCalcPanel2a(CalcHead calc, boolean editable, NatureUser natureUser,
			TechBlockController controller, TaskShell taskShell) {
		super(calc, editable, natureUser, controller, taskShell);
	}
	
	@Override
	protected String getTemplate() {
		// This template name tells edition 2a apart from the other calculation panels.
		return "techblock2.jdbr";
	}

	@Override
	protected JPanel createEj4Panel() {
		// The panel is kept in ej4Panel and also registered with this panel as a dirty listener,
		// so edits inside it mark the calculation as changed.
		ej4Panel = new Ej4_2Panel(getCalc(), isEditable(), this, 1);
		ej4Panel.addDirtyListener(this);
		return ej4Panel;
	}

}
