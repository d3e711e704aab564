/*
 * Task panel for stored calculations. The CalcTaskPanel base supplies each calculation head, and
 * this class shows it in an OverpassCalcPanel and opens help through the owning view's shell.
 */
package weldalin.firesafety.overpass.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.overpass.OverpassCalc;
import weldalin.firesafety.view.CalcTaskPanel;

/**
 * Панель рабочей задачи расчетов
 *
 */
public class OverpassTaskPanel extends CalcTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Конструктор
	 *
	 * @param taskView
	 */
	public OverpassTaskPanel(TaskView taskView) {
		super(taskView);
	}

	@Override
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("failure047k", "");
	}

	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// Editability follows the panel's isEditable. The head must be an OverpassCalc.
		return new OverpassCalcPanel((OverpassCalc) calc, isEditable(),
				getTaskView().getTaskShell());
	}
	@Override
	protected void showNormDoc() {
		// Opens the "toxic" help topic with an empty page argument, whereas the single-calculation
		// view passes a specific page.
		getTaskView().getTaskShell().showHelp("toxic", "");
	}
}
