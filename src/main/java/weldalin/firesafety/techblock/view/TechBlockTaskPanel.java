/*
 * Task panel that creates a TechBlockCalcPanel for each calculation passed to it. The new panel
 * takes the edit flag, user, controller and shell from this panel and its view. The panel also
 * opens the technological-block help topic and the edition 1 norm page. TechBlockTaskPanel2
 * extends it to switch both the calculation panel and the norm page.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.techblock.TechBlockController;
import weldalin.firesafety.view.CalcTaskPanel;

/**
 * Панель задач для категории технологических блоков.
 * 
 *
 */
public class TechBlockTaskPanel extends CalcTaskPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Конструктор.
	 * 
	 * @param taskView вид, к которому относится данная панель.
	 */
	public TechBlockTaskPanel(TaskView taskView) {
		super(taskView);
	}

	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("techblock", "");
	}

	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// Unlike the single-task views, this passes the current user instead of null.
		return new TechBlockCalcPanel(calc, isEditable(), getNatureUser(),
				(TechBlockController) getController(), getTaskView().getTaskShell());
	}

	@Override
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("toxic", "pb0954003.htm");
	}

}
