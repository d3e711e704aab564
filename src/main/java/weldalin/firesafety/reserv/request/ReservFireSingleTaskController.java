/*
 * Task entry for the single reservoir fire calculation. It looks up the ReservFireController
 * service and gives the fixed title as both title and description. It also decides from licence
 * data whether the task may run. A failed service lookup is printed and rethrown as a
 * WeldalinException with a user message.
 */
package weldalin.firesafety.reserv.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.reserv.ReservFireController;
import weldalin.license3.LicData;

public class ReservFireSingleTaskController extends AbstractTaskController {
	@Override
	public Object getController() throws WeldalinException {
		Object controller;
		try {
			controller = ServiceLocatorFactory.getLocator().getService(ReservFireController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
		return controller;
	}

	@Override
	public String getDescr() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return "Расчета сил и средств для тушения пожаров нефти и нефтепродуктов в резервуарах";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// The data argument must be a LicData, and the applications property is tested by
		// substring.
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if (appName!=null)
		{
			// The value all grants access before any expiry is examined.
			if ("all".equals(appName))
				return true;
			else if (appName.contains("Gost047;")){
				String d = licData.getProperty("Gost047.expire");
				if (d!=null && d.length()>0){
					// The expiry is compared with System.currentTimeMillis as epoch milliseconds.
					// A past value throws UserException instead of returning false, while a
					// missing or empty expiry grants access.
					boolean result = Long.parseLong(d)>System.currentTimeMillis();
					if (!result)
						throw new UserException("Срок действия лицензии закончился.");
					return result;
				}
				return true;
			}
			else if (appName.contains("Fire") || appName.contains("_IS"))
			{
				return true;		
			}
		}
		// A null applications property, or one that matches none of the tests, denies access.
		return false;
	}

	@Override
	public String getTaskName() {
		return "ReservFireSingleTask";
	}
}
