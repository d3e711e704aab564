/*
 * Registers the №1381 gas-burning payment task as a stateless remote bean. It reports a fixed
 * title and task name, finds its controller service by interface name, and decides from license
 * data whether the task may be opened.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class Flambeau1381TaskController extends AbstractTaskController implements TaskController {
    private static final String FLAMBEAU = "Flambeau";
	private static final String TITLE = "Расчет платы за сжигание попутного нефтяного газа (ПНГ). ПП от 17.12.2016 №1381";

	public Flambeau1381TaskController() {
		// Passes order value 2 to the base class, the same value the №274 task uses; the №7 task
		// uses 1.
		setOrder(2);
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(Flambeau1381Controller.class.getName());
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName == null) {
			return false;
		}
		if ("all".equals(appName)) {
			return true;
		}
		// The list must contain "Flambeau;" with the semicolon, so "Air;Flambeau;" passes but a
		// list ending in "Flambeau" does not.
		if (appName.contains(FLAMBEAU + ";")) {

			String d = licData.getProperty(FLAMBEAU + ".expire");
			if ((d != null) && (d.length() > 0)) {
				// The expiry is parsed as a long and must exceed TaskParams.CT. A non-numeric
				// value throws NumberFormatException, and an expired one raises a user-facing
				// error rather than returning false.
				boolean result = Long.parseLong(d) > TaskParams.CT;
				if (!result) {
					throw new UserException("Срок действия лицензии закончился.");
				} else {
					return result;
				}
			} else {
				return true;
			}

		}
		return false;
	}

	@Override
	public String getDescr() {
		return TITLE;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}
	@Override
	public String getTaskName() {
		return "PaymentPNG1381Task";
	}
	
}
