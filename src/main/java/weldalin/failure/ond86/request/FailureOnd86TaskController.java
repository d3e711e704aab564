/*
 * Describes the OND-86 failure calculation task: it finds the remote FailureOnd86Controller
 * through the service locator, gives the task name and title, and grants access based on the
 * license's applications property.
 */
package weldalin.failure.ond86.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.failure.ond86.FailureOnd86Controller;
import weldalin.license3.LicData;
import weldalin.map.air.request.Ond86TaskController;

/**
 * Расчет аварий по ОНД-86
 */
public class FailureOnd86TaskController extends Ond86TaskController {

	@Override
	public Object getController() throws WeldalinException {
		// A lookup failure is printed and reported as an WeldalinException carrying a user-facing
		// message.
		try {
			return ServiceLocatorFactory.getLocator().getService(
					FailureOnd86Controller.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	@Override
	public String getTaskName() {
		return "FailureOnd86Task";
	}

	@Override
	public String getTitle() {
		return "Расчет аварий по ОНД-86";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// data must be a LicData. Access is granted when the applications property is exactly
		// "all" or contains "_IS;"; for example "AIR;_IS;" passes, while a missing property or
		// "AIR;" does not.
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName))
				return true;
			else if (appName.contains("_IS;"))
				return true;
		}
		return false;
	}

}
