/*
 * Task view with a fire icon that supplies a Gost047lTaskPanel bound to itself.
 */
package weldalin.firesafety.prill.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

public class Gost047lTaskView extends AbstractTaskView {

	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	@Override
	protected Object createPanel() {
		return new Gost047lTaskPanel(this);
	}

	@Override
	public boolean isAllowed() {
		// Allowed only when the task shell reports a non-null nature user.
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}

}
