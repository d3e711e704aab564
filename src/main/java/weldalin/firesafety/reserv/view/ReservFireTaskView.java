/*
 * Top-level view of the reservoir fire task, supplying its icon and a ReservFireTaskPanel.
 */
package weldalin.firesafety.reserv.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

public class ReservFireTaskView extends AbstractTaskView {
	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	@Override
	protected Object createPanel() {
		return new ReservFireTaskPanel(this);
	}

	@Override
	public boolean isAllowed() {
		// The task is allowed only when the shell reports a nature user.
		if (getTaskShell().getNatureUser()==null)
			return false;
		return true;
	}
}
