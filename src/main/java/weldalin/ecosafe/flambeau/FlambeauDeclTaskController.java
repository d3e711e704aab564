/*
 * A stateless remote task controller for the associated-gas burning payment task. getController
 * looks up FlambeauDeclController through the service locator. checkAccess decides from license
 * properties whether the task is available.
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
public class FlambeauDeclTaskController extends AbstractTaskController implements TaskController {

	private static final String FLAMBEAU = "PaymentPNG";
	private static final String TITLE = "Расчет платы за сжигание попутного нефтяного газа (ПНГ). ПП от 17.12.2016 №1381";
	
	public FlambeauDeclTaskController() {
		super();

		setOrder(1.1f);
	}

	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(FlambeauDeclController.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the locator exception's message is kept.
			throw new WeldalinException(e.getMessage());
		}
	}

	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// data must be a LicData, or the cast throws ClassCastException.
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			} else if (appName.contains(FLAMBEAU + ";")) {
				String d = licData.getProperty(FLAMBEAU + ".expire");
				// A missing or empty expiry grants access. Otherwise the value is parsed as a long
				// and compared with TaskParams.CT, and a non-numeric value throws
				// NumberFormatException. An expired license raises UserException rather than
				// returning false.
				if (d != null && d.length() > 0) {
					boolean result = Long.parseLong(d) > TaskParams.CT;
					if (!result) {
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				}
				return true;				
			}
		}

		// Reached when there is no applications property or the task name is not listed.
		return false;
	}
	
	public String getDescr() {
		return TITLE;
	}

	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "PaymentPNGDeclTask";
	}
}
