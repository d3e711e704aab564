/*
 * Configures the single-calculation overpass task. It locates the OverpassController service,
 * gives the task its title, description and name, and decides access from license properties.
 * OverpassTaskController reuses all of this and changes only the task name.
 */
package weldalin.firesafety.overpass.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.overpass.OverpassController;
import weldalin.license3.LicData;

/**
 * Конфигурации рабочей задачи одиночного расчета
 *
 */
public class OverpassSingleTaskController extends AbstractTaskController {

	/*
	 * @see weldalin.common.AbstractTaskController#getController()
	 */
	@Override
	public Object getController() throws WeldalinException {
		try {
			// Lookup is by the interface's fully qualified name. A missing service is printed and
			// rethrown as WeldalinException, so callers never receive null from this path.
			return ServiceLocatorFactory.getLocator().getService(OverpassController.class.getName());
		} catch (ServiceLocatorException ex) {
			ex.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	/*
	 * @see weldalin.common.AbstractTaskController#getDescr()
	 */
	@Override
	public String getDescr() {
		return getTitle();
	}

	/*
	 * @see weldalin.common.AbstractTaskController#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Расчет сил и средств пожарной охраны для тушения пожаров нефтепродуктов на сливоналивных железнодорожных эстакадах";
	}

	@Override
	public boolean checkAccess(Object obj, TaskParams taskParams) throws WeldalinException {
		// The license object must be a LicData; any other type fails the cast.
		LicData data = (LicData) obj;
		String prop = data.getProperty("applications");
		if (prop != null) {
			if ("all".equals(prop)) {
				return true;
			}
			// Once "Gost047;" is present, only its expiry decides access, and the "Fire"/"_IS"
			// markers are not consulted. The expiry is read as epoch milliseconds: a value in the
			// past raises UserException instead of returning false. A missing or empty expiry
			// grants access.
			if (prop.contains("Gost047;")) {
				prop = data.getProperty("Gost047.expire");
				if (prop != null && prop.length() > 0) {
					long time = Long.parseLong(prop);
					boolean res = time > System.currentTimeMillis();
					if (!res) {
						throw new UserException("Срок действия лицензии закончился.");
					}
					return res;
				}
				return true;
			}
			// Substring match, so any value containing these markers, such as "Fire;", grants
			// access.
			if (prop.contains("Fire") || prop.contains("_IS")) {
				return true;
			}
		}
		// Reached when "applications" is absent or matches none of the markers.
		return false;
	}

	@Override
	public String getTaskName() {
		return "OverpassSingleTask";
	}

}
