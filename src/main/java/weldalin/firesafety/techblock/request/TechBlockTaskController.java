/*
 * Task controller for the explosion-hazard category calculation of tech blocks. It supplies the
 * task's title, description, name and order 11, finds the TechBlockController service through the
 * service locator, and decides access from licence data. Subclasses override getController and
 * getTaskName and keep the rest.
 */
package weldalin.firesafety.techblock.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.techblock.TechBlockController;
import weldalin.license3.LicData;

/**
 * Класс для запуска расчета категории взрывоопасности технологических блоков.
 */
public class TechBlockTaskController extends AbstractTaskController{

	public TechBlockTaskController() {
		super();
		setOrder(11);
	}

	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(TechBlockController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	public String getDescr() {
		return "Расчет и оценка уровней взрывоопасности блоков для типовых технологических линий или отдельных процессов";
	}

	public String getTaskName() {
		return "TechBlockTask";
	}

	public String getTitle() {
		return "Расчет категории взрывоопасности технологических блоков";
	}

	/**
	 * data must be a LicData, or the cast throws ClassCastException. The applications property
	 * decides access. all grants it. A value containing Gost047; checks an expiry date, and that
	 * check runs before Fire or _IS; are tested, so a value with both uses the expiry. A missing
	 * property or any other value denies access.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if(appName != null){
			if("all".equals(appName))
				return true;
			if(appName.contains("Gost047;")){
				String d = licData.getProperty("Gost047.expire");
				if(d != null && d.length() > 0){
					// Gost047.expire is compared as epoch milliseconds. A past value throws
					// UserException instead of returning false, and a non-numeric value throws
					// NumberFormatException.
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if(!result) throw new UserException("Срок действия лицензии закончился.");
					return result;
				} else
					return true;
			}
			else if(appName.contains("Fire"))
				return true;
			else if(appName.contains("_IS;"))
				return true;
		}
		return false;
	}
	
}
