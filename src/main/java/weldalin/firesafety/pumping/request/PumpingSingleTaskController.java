/*
 * Describes the pumping-station calculation task to the task framework. It supplies the title and
 * description, the task name, and the calculation service, which it looks up by class name. It
 * also decides access from license data.
 */
package weldalin.firesafety.pumping.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.pumping.PumpingController;
import weldalin.license3.LicData;

public class PumpingSingleTaskController extends AbstractTaskController {

	public PumpingSingleTaskController() {
		super();
	}

	
	/**
	 * Any locator failure is printed and then rethrown as a WeldalinException with a message meant
	 * for the user.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(PumpingController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	
	public String getDescr() {
		return getTitle();
	}

	
	public String getTitle() {
		return "Расчет сил и средств пожарной охраны для тушения пожаров нефтепродуктов в технологических насосных";
	}

	
	/**
	 * data must be a LicData, or the cast fails. An "applications" value of "all" grants access. A
	 * value containing "Gost047;" grants access unless "Gost047.expire" holds a millisecond time
	 * that is not later than now; an expired license throws UserException instead of returning
	 * false. A value containing "Fire" or "_IS" grants access. A missing property returns false.
	 */
	public boolean checkAccess(Object data, TaskParams params)
					throws WeldalinException {
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			//полный доступ
			if ("all".equals(appName)) {
				return true;
			}
			if (appName.contains("Gost047;")) {
				String d = licData.getProperty("Gost047.expire");
				if (d != null && d.length()>0) {
					// A non-numeric expire value makes parseLong throw NumberFormatException. For
					// example, an expire value of 1000 is already past, so the result is false and
					// the exception is thrown.
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if (!result) {
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				}
				return true;
			}
			else if (appName.contains("Fire") || appName.contains("_IS")) {
				return true;
			}
		}
		
		return false;
	}

	
	public String getTaskName() {
		return "PumpingSingleTask";
	}
}
