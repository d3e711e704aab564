/*
 * Task view for technological blocks that shows the fire icon and uses a TechBlockTaskPanel as its
 * content. It is allowed only when the shell has a user.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

/**
 * Вид с задачами для категории технологических блоков.
 * 
 *
 */
public class TechBlockTaskView extends AbstractTaskView {
	/**
	 * {@inheritDoc}
	 */
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	/**
	 * {@inheritDoc}
	 */
	protected Object createPanel() {
		return new TechBlockTaskPanel(this);
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isAllowed() {
		// Returns true only when the shell reports a non-null user.
		if (getTaskShell().getNatureUser() != null)
			return true;
		else
			return false;
	}

}
