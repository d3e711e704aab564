package weldalin.firesafety.techblock.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.techblock.TechBlockController;

/**
 * Панель задач для категории технологических блоков редакции 2.
 */
public class TechBlockTaskPanel2 extends TechBlockTaskPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Конструктор.
	 * @param taskView вид, к которому относится данная панель.
	 */
	public TechBlockTaskPanel2(TaskView taskView) {
		super(taskView);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CalcPanel createCalcPanel(CalcHead calc) {
		// Edition 2 differs only in its panel class and its document page; help still goes to
		// "techblock".
		return new TechBlockCalcPanel2(calc, isEditable(), getNatureUser(),
				(TechBlockController) getController(), getTaskView().getTaskShell());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void showNormDoc() {
		// This matches the page used by the edition 2 single task view.
		getTaskView().getTaskShell().showHelp("toxic", "pr96.htm");
	}
}
