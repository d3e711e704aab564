/*
 * Task view without an icon whose panel is a TreeTaskPanel built over this view, so its content is
 * the tree of its subtasks.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskController;
import weldalin.common.WeldalinException;

import javax.swing.Icon;

/**
 * Представление задачи, для которой нет своего класса: дерево ее подзадач.
 */
public class TreeTaskView extends AbstractTaskView {

	public TreeTaskView(TaskController controller) throws WeldalinException {
		setTaskController(controller);
	}

	@Override
	protected Icon createIcon() {
		return null;
	}

	@Override
	protected Object createPanel() {
		return new TreeTaskPanel(this);
	}
}
