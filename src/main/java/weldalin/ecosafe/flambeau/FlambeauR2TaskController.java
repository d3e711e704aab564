/*
 * Stateless remote task controller, at order 2, for the Section 1/2 flare emission payment. It
 * returns the FlambeauController service from the service locator and grants access based on
 * license data.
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

/**
 * Расчет платы за выбросы в атмосферные воздух от ИЗА.
 */
@Remote({ TaskController.class })
@Stateless
public class FlambeauR2TaskController extends AbstractTaskController implements TaskController {

	private static final String TITLE = "Раздел 1.,Раздел 2 Выбросы в атмосферный воздух факельными установками при сжигании ПНГ";

	private static final String FLAMBEAU = "Flambeau";

	public FlambeauR2TaskController() {
		super();
		setOrder(2);
	}

	@Override
	public String getTaskName() {
		return "PaymentPngR2Task";
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(FlambeauController.class.getName());
		} catch (ServiceLocatorException e) {
			// A locator failure is rethrown as WeldalinException carrying only the original
			// message.
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		boolean result;
		// Data must be a LicData; any other type fails the cast with ClassCastException.
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;
			}
			if (appName.contains(FLAMBEAU + ";")) {
				String d = licData.getProperty(FLAMBEAU + ".expire");
				if (d != null && d.length() > 0) {
					// Long.parseLong throws NumberFormatException if the expiry text is not an
					// integer.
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
