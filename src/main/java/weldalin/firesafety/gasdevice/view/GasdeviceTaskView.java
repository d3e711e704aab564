/*
 * Top-level task view that shows a GasdeviceTaskPanel, allowed only when the task shell reports a
 * non-null nature user.
 */
package weldalin.firesafety.gasdevice.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

public class GasdeviceTaskView extends AbstractTaskView {
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}
	
	protected Object createPanel() {
		return new GasdeviceTaskPanel(this);
	}
	
	public boolean isAllowed(){
		if(getTaskShell().getNatureUser() != null)
			return true;
		else
			return false;
	}
}
