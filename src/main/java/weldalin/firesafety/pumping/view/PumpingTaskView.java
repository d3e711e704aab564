/*
 * Top-level pumping task view that shows the fire icon and a PumpingTaskPanel. It is allowed only
 * when the shell has a nature user.
 */
package weldalin.firesafety.pumping.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

public class PumpingTaskView extends AbstractTaskView {

	public PumpingTaskView() {
		super();
	}
	
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	
	protected Object createPanel() {
		return new PumpingTaskPanel(this);
	}

	
	public boolean isAllowed() {
		// A null nature user hides the task; any non-null value allows it.
		if (getTaskShell().getNatureUser() != null) {
			return true;
		}
		return false;
	}

}
