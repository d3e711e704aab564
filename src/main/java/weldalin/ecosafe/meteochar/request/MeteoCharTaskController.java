package weldalin.ecosafe.meteochar.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * TaskController для метеохарактеристик и фоновых концентраций
 *
 */
@Stateless
@Remote(TaskController.class)
public class MeteoCharTaskController extends AbstractTaskController implements TaskController {
	/** Свойство в лицензии */
	private static final String OND86 = "Ond86";
	private static final String TITLE = "Метеорологические характеристики и фон";
	private static final String DESCR = "Метеорологические характеристики и фоновые концентрации";

	
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(MeteoCharController.class.getName()); 
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		} 
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}

	/** Возвращает имя задачи */
	public String getTaskName() {
		return "MeteoCharTask";
	}

	/**
	 * Access is granted when "applications" is "all", or when it contains "Ond86;" and any expiry
	 * has not yet passed. A missing property or a list without that entry returns false; an
	 * expired licence throws a UserException instead.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData = (LicData)data;
		
		// получаем приложения к которым есть доступ
		String appName = licData.getProperty("applications");
		if (appName != null) {
			/* если ALL то разрешено всё */
			if ("all".equals(appName)) return true;
			
			/* Анализируем список приложений (относится ли к нашему приложению) */
			if (appName.contains(OND86+";")) {
				/* понять, что доступ разрешён мы можем двумя способами
				 * 1. мы находи Ond86.expire, получаем дату и сравниваем с текущей
				 * 2. Если параметра expire нет, значит до бесконечности доступ разрешён
				 * */
				String d = licData.getProperty(OND86+".expire");
				// Ond86.expire holds epoch milliseconds; if it is missing or empty, access never
				// expires. A value that is not a number makes parseLong throw
				// NumberFormatException.
				if (d != null && d.length() > 0) {
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if (!result) {
						throw new UserException("Срок действия лицензии закончился.");
					}
				}
				
				// если мы дошли сюда а до сих пор не вернули на верх значит всё ок
				return true;
			}
		}
		return false;
	}

}
