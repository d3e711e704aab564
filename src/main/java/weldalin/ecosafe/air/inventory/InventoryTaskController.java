/*
 * Base class for the inventory tasks. It resolves the InventoryController service through the
 * service locator and decides access from license data. checkAccess casts its argument to LicData
 * and allows access when "applications" is "all", or when it lists "Inventory;" with no expiry or
 * with an expiry later than TaskParams.CT. An expired license throws UserException instead of
 * returning false.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

public abstract class InventoryTaskController extends AbstractTaskController implements TaskController {
	private static final String INVENTORY = "Inventory";

	public InventoryTaskController() {
		setOrder(0);
	}
	
	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		} catch (ServiceLocatorException e) {
			// The locator failure is rethrown as WeldalinException carrying only its message.
			throw new WeldalinException(e.getMessage());
		}
	}
	
	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName))
				return true;
			if (appName.contains(INVENTORY + ";")) {
				String d = licData.getProperty(INVENTORY + ".expire");
				if (d != null && d.length() > 0) {
					// Long.parseLong throws NumberFormatException if the expiry property is not
					// numeric.
					boolean result = Long.parseLong(d) > TaskParams.CT;
					if (!result)
						throw new UserException("Срок действия лицензии закончился.");
					return result;
				} else {
					return true;
				}
			}
		}
		return false;
	}
}
