/*
 * Task view that supplies the fire icon and a SteamVeilTaskPanel, and it allows the task only
 * while the task shell has a user.
 */
package weldalin.firesafety.steamveil.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

public class SteamVeilTaskView extends AbstractTaskView {

	protected Icon createIcon() {
    	return FireResources.getInstance().getIcon("fire.png");
	}

	protected Object createPanel() {
		return new SteamVeilTaskPanel(this);
	}


	public boolean isAllowed() {
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}

}
