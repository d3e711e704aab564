/*
 * Task view for the hotbed gas calculation. It creates its own HotbedGasCalcControllerDAO at
 * construction and exposes it through getController. It builds the HotbedGasCalcPane with itself
 * as the argument.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasCalcControllerDAO;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class HotbedGasCalcView extends AbstractTaskView {

	private HotbedGasCalcControllerDAO controller;
	
	public HotbedGasCalcView() {
		// Created once per view, so every call to getController returns this same instance.
		controller = new HotbedGasCalcControllerDAO();
	}

	protected Icon createIcon() {
		// The icon is loaded from the classpath resource path given here.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/hotbedgas.png"));
	}
	
	@Override
	public Object getController() {
		return controller;
	}
		
	protected Object createPanel() {
		try {
			// Both branches build the same pane. On WeldalinException the error is shown and null is
			// returned.
			if (getTaskShell().getNatureUser() != null) {
				return new HotbedGasCalcPane(this);
			} else {
				return new HotbedGasCalcPane(this);
			}
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
		}
		return null;
	}

	@Override
	public String getToolTipText() {
		// Returns the inherited tooltip unchanged.
		return super.getToolTipText();
	}
	
	
}
