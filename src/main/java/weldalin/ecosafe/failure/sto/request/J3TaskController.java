/*
 * Serves the task entry for the compression-wave calculation. It supplies the task's name and
 * title, and it looks up the J3Controller service through the service locator. It also decides
 * from license data whether the task may be opened, using the "applications" license property and,
 * for the StoGasprom grant, that grant's expiry time.
 */
package weldalin.ecosafe.failure.sto.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.ecosafe.failure.sto.J3Controller;
import weldalin.license3.LicData;

public class J3TaskController extends AbstractTaskController {

	public J3TaskController() {
		setOrder(10.0F);
	}

	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(
					J3Controller.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The stack trace is printed before the cause is dropped, because the WeldalinException
			// carries only the message.
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	public String getDescr() {
		return getTitle();
	}

	public String getTaskName() {
		return "StoG3Task";
	}

	public String getTitle() {
		return "Воздушная волна сжатия при разрыве трубопровода или емкости под "
				+ "давлением. Приложение Ж";
	}

	/**
	 * Checks are made in this order: an exact "all" value, then a "StoGasprom;" entry, then any
	 * "_IS" entry. A null or unmatched property returns false. For StoGasprom, a missing or empty
	 * expiry grants access. An expiry in epoch milliseconds that is already past throws
	 * UserException instead of returning false. A non-numeric expiry lets NumberFormatException
	 * escape.
	 */
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		LicData licData = (LicData) data;

		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			}
			if (appName.contains("StoGasprom;")) {
				String d = licData.getProperty("StoGasprom.expire");
				if (d != null && d.length() > 0) {
					boolean result = Long.parseLong(d) > System
							.currentTimeMillis();
					if (!result) {
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				}
				return true;
			}
			if (appName.contains("_IS")) {
				return true;
			}
		}
		return false;
	}

}
