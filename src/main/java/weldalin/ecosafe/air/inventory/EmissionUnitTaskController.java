/*
 * Base task controller that resolves InventoryController through the service locator and grants
 * access unconditionally.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

public class EmissionUnitTaskController extends AbstractTaskController implements TaskController {

	private static final String ESUnit = "EmissionUnit";
	
	@Override
	public Object getController() throws WeldalinException {
		try {
			// The lookup uses the fully qualified class name as its key; a locator failure becomes
			// a WeldalinException that carries only the original message.
			return ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			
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
