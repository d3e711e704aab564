/*
 * Task controller for the dispersion calculation, ordered at 3.5. Its service is the MapController
 * found through the service locator, and access to it is decided by license properties. Subclasses
 * in this package reuse it and change the order, name, title or description.
 */
package weldalin.map.air.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;
import weldalin.map.MapController;

public class Ond86TaskController extends AbstractTaskController{
	private static final String OND86 = "Ond86";	
	public Ond86TaskController() {
		setOrder(3.5f);
	}
	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator()
					.getService(MapController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}
	@Override
	public String getDescr() {
		return "Расчет рассеивания по ОНД-86";
	}
	@Override
	public String getTaskName() {
		return "Ond86Task";
	}
	@Override
	public String getTitle() {
		return "Расчет рассеивания по ОНД-86";
	}
	/**
	 * data must be a LicData. An applications value of all grants access. A list containing Ond86;
	 * also grants access unless Ond86.expire holds epoch milliseconds that are already past, which
	 * throws UserException. An empty or absent expiry means no limit. Example: applications
	 * Map;Ond86; with an expiry one day before now throws.
	 */
	@Override
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName))
				return true;
			if (appName.contains(OND86+";")) {
				String d = licData.getProperty(OND86 + ".expire");
				if (d != null && d.length()>0) {
					boolean result = Long.parseLong(d) > System
							.currentTimeMillis();
					if (!result)
						throw new UserException(
								"Срок действия лицензии закончился.");
				}
				return true;
			}
		}
		return false;
	}
}
