package weldalin.ecosafe.air.inventory;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

/**
 * Base controller; its own checkAccess always grants access, and subclasses narrow it.
 */
public class EmissionSourcePollutantTaskController extends
		AbstractTaskController implements TaskController {

	private static final String ESPollutant = "EmissionSourcePollutant";


	@Override
	public Object getController() throws WeldalinException {
		// Looks up the inventory service by class name; locator failures are rethrown as
		// WeldalinException with only the message, so the cause chain is lost.
		try {
			return ServiceLocatorFactory.getLocator().getService(
					InventoryController.class.getName());
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		return true;
	}
}
