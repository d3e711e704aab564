/*
 * A task view for the summary report. It owns one HotbedGasSvodControllerDAO, created with the
 * view and exposed as its controller. It builds a HotbedGasSvodPane as its panel and uses the
 * hotbed gas icon.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasSvodControllerDAO;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class HotbedGasSvodView extends AbstractTaskView {

	private HotbedGasSvodControllerDAO controller = new HotbedGasSvodControllerDAO();

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/hotbedgas.png"));
	}

	@Override
	public Object getController() {
		return controller;
	}

	protected Object createPanel() {
		try {
			return new HotbedGasSvodPane(this);
		} catch (WeldalinException e) {
			// A failed pane construction is reported through the shell, and the view gets a null
			// panel.
			getTaskShell().showError(e);
		}
		return null;
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}
}
