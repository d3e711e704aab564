/*
 * A task view that opens the single-user form when the task shell already has a nature user, and
 * the split multi-user pane otherwise. Construction errors are shown through the shell.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class HotbedGasView extends AbstractTaskView {

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/hotbedgas.png"));
	}

	protected Object createPanel() {
		try {
			// For example, with no current user the HotbedGasManyPane lets the user pick one
			// first.
			return getTaskShell().getNatureUser() != null ? new HotbedGasPane(
					this) : new HotbedGasManyPane(this);
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
		}
		return null;
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}
}
