/*
 * Supplies the report task's service lookup and its licence gate. getController resolves
 * InventoryReportController through the service locator and rethrows a lookup failure as
 * WeldalinException carrying only the message. checkAccess reads the licence's applications
 * property and the optional Inventory expiry time.
 */
package weldalin.ecosafe.air.inventory.report;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

public class InventoryReportTaskController extends AbstractTaskController implements TaskController{

	
	private final static String INVENTORY = "Inventory";


	public InventoryReportTaskController() {
		super();
		setOrder(15f);
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(
					InventoryReportController.class.getName());
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage()); 
		}
	}

	

	/**
	 * Проверка доступа
	 * 
	 * @param data данные
	 * @throws WeldalinException
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// data must be a LicData; any other type fails with ClassCastException.
		LicData licData = ((LicData) data);
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			} else if (appName.contains(INVENTORY + ";")) {
				String d = ((LicData) data).getProperty(INVENTORY + ".expire");
				if (d != null && d.length() > 0) {
					// Access is granted only while the expiry exceeds TaskParams.CT. A non-numeric
					// value throws NumberFormatException, and an expired one throws UserException
					// instead of returning false.
					boolean result = (Long.parseLong(d) > TaskParams.CT);
					if (!result)
						throw new UserException("Срок действия лицензии закончился.");
					return result;
				}

				return true;
			}
		}
		// Access is denied when there is no applications property or it does not list Inventory.
		return false;
	}

}
