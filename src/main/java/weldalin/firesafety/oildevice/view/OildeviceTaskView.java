package weldalin.firesafety.oildevice.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

/**
 * Расчет сил и средств для тушения пожаров на технологических установках по
 * переработке нефти 
 * 
 *
 */

public class OildeviceTaskView extends AbstractTaskView {	
	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}
	
	@Override
	protected Object createPanel() {
		return new OildeviceTaskPanel(this);
	}

	@Override
	public boolean isAllowed() {
		// Allowed only when the shell has a current user nature set.
		if (getTaskShell().getNatureUser() != null) {
			return true;
		}
		return false;
	}
}
