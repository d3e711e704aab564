/*
 * Task entry for the steam curtain calculation. It looks up the calculation service by the
 * controller interface's name and gives a fixed title and task name. Access depends on the
 * license's applications property and, for one entry, an expiry time.
 */
package weldalin.firesafety.steamveil.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.steamveil.SteamVeilCalcController;
import weldalin.license3.LicData;

public class SteamVeilSingleTaskController extends AbstractTaskController {

	public SteamVeilSingleTaskController() {
		super();
	}

	public Object getController() throws WeldalinException {
		try {
			// The service is looked up by the fully qualified interface name. On failure the stack
			// trace is printed and a WeldalinException replaces the lookup error.
			return ServiceLocatorFactory.getLocator().getService(SteamVeilCalcController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	public String getDescr() {
		return getTitle();

	}

	public String getTitle() {
		return "Расчет противопожарных паровых завес";
	}

	/**
	 * licData must be a LicData, or the cast throws. A missing applications property denies
	 * access, and "all" allows it.
	 */
	public boolean checkAccess(Object licData, TaskParams params) throws WeldalinException {
		{
			final LicData lic = (LicData) licData;
			final String allowed = lic.getProperty("applications");
			if (allowed != null) {
				if ("all".equals(allowed))
					return true;
				// For a Gost047; entry, expiry is epoch milliseconds parsed with Long.parseLong,
				// and non-numeric text throws NumberFormatException. A past expiry throws
				// UserException instead of returning false, and an empty or missing expiry allows
				// access.
				if (allowed.contains("Gost047;")) {
					String str = lic.getProperty("Gost047.expire");
					if (str != null && str.length() > 0) {
						boolean result = (Long.parseLong(str) > System.currentTimeMillis());
						if (!result)
							throw new UserException("Срок действия лицензии закончился.");
						return result;
					}
					return true;
				} else {
					// Without Gost047;, any property containing Fire or _IS allows access;
					// everything else falls through to false.
					if (allowed.contains("Fire") || allowed.contains("_IS")) {
						return true;
					}
				}
			} else
				return false;
		}
		return false;
	}

	public String getTaskName() {
		return "SteamVeilSingleTask";
	}

}
