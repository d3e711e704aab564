/*
 * Task controller for the oil processing unit calculation. It resolves the calculation service
 * registered under the OildeviceCalcController interface name, gives the task's title, which also
 * serves as its description, and decides from license data whether the task may be opened.
 */
package weldalin.firesafety.oildevice.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.oildevice.OildeviceCalcController;
import weldalin.license3.LicData;

/**
 * Контроллер задачи
 *
 */

public class OildeviceSingleTaskController extends AbstractTaskController {

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(OildeviceCalcController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The lookup failure's stack trace is printed, and a WeldalinException with a fixed
			// message is thrown in its place.
			throw new WeldalinException("Не найден сервис для расчета");
		}

	}

	@Override
	public String getDescr() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return "Расчет сил и средств для тушения пожаров на технологических установках по переработке нефти";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// data must be a LicData; any other type fails the cast.
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			}
			// Checked before the Fire and _IS markers, so an expired Gost047 entry throws even
			// when the same license also lists Fire.
			if (appName.contains("Gost047;")) {
				String d = licData.getProperty("Gost047.expire");
				if (d != null && d.length() > 0) {
					// Gost047.expire is read as epoch milliseconds: a value below the current time
					// throws UserException instead of returning false, a missing or empty value
					// grants access, and a non-numeric one throws NumberFormatException.
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if (!result) {
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				}
				return true;
			}
			if (appName.contains("Fire") || appName.contains("_IS")) {
				return true;
			}
		}
		return false;
	}

	public String getTaskName() {
		return "OildeviceSingleTask";
	}
}
