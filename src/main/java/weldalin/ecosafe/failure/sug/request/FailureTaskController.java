package weldalin.ecosafe.failure.sug.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.ecosafe.failure.sug.FailureController;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Stateless remote task controller for the failure gas-cloud calculation. getController looks up
 * the FailureController service through the locator, and fixed getters give the task's name,
 * title, description and order 20. checkAccess decides from license properties whether the task
 * may be used.
 */
@Remote(TaskController.class)
@Stateless
public class FailureTaskController extends AbstractTaskController {
	/**
	 * Prefix for both the "Failure;" token searched for in the applications list and the
	 * "Failure.expire" property.
	 */
	private static final String Failure = "Failure";

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(
					FailureController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// A locator failure is printed and then reported to the caller as a WeldalinException.
			throw new WeldalinException("Не найден сервис для аварий");
		}
	}

	@Override
	public String getDescr() {
		return "Расчет размеров зон распространения облака горючих газов и паров при аварии";
	}

	@Override
	public float getOrder() {
		return 20;
	}

	@Override
	public String getTaskName() {

		return "FailureSugTask";
	}

	@Override
	public String getTitle() {
		return "Расчет размера облака газов и паров при аварии";
	}

	@Override
	public boolean checkAccess(Object customParams, TaskParams tparams)
			throws WeldalinException {
		// customParams must be a LicData. Any other type throws ClassCastException, and null
		// throws NullPointerException at getProperty.
		LicData lic = (LicData) customParams;
		String applications = lic.getProperty("applications");
		if (applications != null) {
			// The checks run in order, and the first one that matches decides; "all" must be the
			// whole value.
			if ("all".equals(applications))
				return true;
			// Substring match: "Air;Failure;" matches, but "Failure" without a trailing semicolon
			// does not and falls through to the later checks.
			if (applications.contains(Failure + ";")) {
				boolean res = true;
				String strexp = lic.getProperty(Failure + ".expire");
				// A missing or empty expiry means no limit. Otherwise the value is epoch
				// milliseconds, and a non-numeric value throws NumberFormatException. Example: if
				// expire is 1000 and the current time is larger, res is false.
				if (strexp != null && strexp.length() > 0) {
					long expire = Long.parseLong(strexp);
					res = expire > System.currentTimeMillis();
					// An expired license throws instead of returning false, so this branch only
					// ever returns true.
					if (!res)
						throw new UserException("Срок действия лицензии закончился.");
				}
				return res;
			}
			// Any occurrence of "Fire" grants access with no expiry check.
			if (applications.contains("Fire")) {
				return true;
			}
			if (applications.contains("_IS;")) {
				return true;
			}
		}
		// Reached when applications is null or none of the tokens matched.
		return false;
	}

}
