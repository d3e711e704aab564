/*
 * A task view that always opens the multi-user pane, reports construction errors through the task
 * shell and then returns null.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.WeldalinException;

public class HotbedGasManyView extends HotbedGasView {

	protected Object createPanel() {
		try {
			return new HotbedGasManyPane(this);
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
		}
		return null;
	}

}
