/*
 * Looks up the remote calculation service through the service locator, gives the task a fixed name
 * and title, and decides access from license data.
 */
package weldalin.failure.pr387app5.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.failure.pr387app5.Pr387App5Controller;
import weldalin.license3.LicData;

public class Pr387App5TaskController extends AbstractTaskController {
	
	public Object getController() throws WeldalinException {
		try {
			// The lookup key is the fully qualified name of the controller interface.
			return ServiceLocatorFactory.getLocator().getService(
					Pr387App5Controller.class.getName());
		} catch(ServiceLocatorException e) {
			e.printStackTrace();
			// A locator failure is printed and rethrown as a WeldalinException, so callers see one
			// exception type.
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}
	
	public String getTaskName() {
		return "Pr387App5Task";
	}
	
	public String getTitle() {
		return "Расчет токсического поражние по приказу 378";
	}
	
	/**
	 * Проверка доступности расчета
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// The cast throws ClassCastException unless data is a LicData.
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			}
			// Проверяем наличие приложения
			// по признаку "_IS;" в названии
			if (appName.contains("_IS;")) {
				return true;
			}
		}
		return false;
	}
}
