/*
 * Task view for stored overpass calculations. It supplies the fire icon and an OverpassTaskPanel,
 * and allows the task only when the shell reports a user nature.
 */
package weldalin.firesafety.overpass.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

/**
 * Вид рабочей задачи расчетов.
 */

public class OverpassTaskView extends AbstractTaskView {

	/*
	 * @see weldalin.common.AbstractTaskView#createIcon()
	 */
	@Override
	protected Icon createIcon() {
		return FireResources.getInstance().getIcon("fire.png");
	}

	/*
	 * @see weldalin.common.AbstractTaskView#createPanel()
	 */
	@Override
	protected Object createPanel() {
		// Each call builds a new panel bound to this view.
		return new OverpassTaskPanel(this);
	}

	/*
	 * @see weldalin.common.AbstractTaskView#isAllowed()
	 */
	@Override
	public boolean isAllowed() {
		// A non-null user nature is the sole condition for access.
		if (getTaskShell().getNatureUser() != null) {
			return true;
		}
		return false;
	}
}
