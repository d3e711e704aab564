/*
 * Stateless remote task controller, at order 0, for the flaring payment calculation. It returns
 * the FlambeauController service from the service locator and grants access from license data by
 * the same rules as the R2 controller.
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

@Remote({ TaskController.class})
@Stateless
public class FlambeauTaskController extends AbstractTaskController implements TaskController {

	private static final String TITLE = "Расчет платы за сжигание попутного нефтяного газа (ПНГ). ПП от 08.11.2012 №1148";
	

	private static final String FLAMBEAU = "Flambeau";

	public FlambeauTaskController() {
		super();
		setOrder(0);
	}

	@Override
	public String getTaskName() {
		return "PaymentPngTask";
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(FlambeauController.class.getName());
		} catch (ServiceLocatorException e) {
			// Locator failures surface as WeldalinException with the original message only.
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		boolean result;
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			}
			if (appName.contains(FLAMBEAU + ";")) {
				String d = licData.getProperty(FLAMBEAU + ".expire");
				if (d != null && d.length() > 0) {
					// Non-numeric expiry text makes Long.parseLong throw NumberFormatException.
					result = Long.parseLong(d) > TaskParams.CT;
					if (!result) {
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getDescr() {
		return TITLE;
	}

}
