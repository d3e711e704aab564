/*
 * Registers the №274 gas-burning payment task as a stateless remote bean. It returns a fixed title
 * and task name, finds its controller through the service locator, and grants access from the
 * license properties "applications" and "Flambeau.expire".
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
 * Задача "Расчет платы за сжигание попутного нефтяного газа (ПНГ). Приказ от 05.08.2013 №274"
 */
@Remote(TaskController.class)
@Stateless
public class Flambeau274TaskController extends AbstractTaskController implements TaskController {
    private static final String FLAMBEAU = "Flambeau";
    private static final String TITLE = "Расчет платы за сжигание попутного нефтяного газа (ПНГ). Приказ от 05.08.2013 №274";

    public Flambeau274TaskController() {
        // Order value 2, shared with the №1381 task, while the №7 task uses 1.
        setOrder(2);
    }

    @Override
	public Object getController() throws WeldalinException {
        try {
            // Looks up the service registered under FlambeauController's name, not
            // Flambeau274Controller's. A locator failure is rethrown as WeldalinException carrying
            // only its message.
            return ServiceLocatorFactory.getLocator().getService(FlambeauController.class.getName());
        } catch (ServiceLocatorException e) {
            throw new WeldalinException(e.getMessage());
        }
    }

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        LicData licData = (LicData) data;
        String appName = licData.getProperty("applications");
        // A license with no application list grants nothing.
        if (appName == null) {
            return false;
        }
        // Only the exact value "all" grants every task; "all;" would fall through to the substring
        // check.
        if ("all".equals(appName)) {
            return true;
        }
        if (appName.contains(FLAMBEAU + ";")) {

            String d = licData.getProperty(FLAMBEAU + ".expire");
            if ((d != null) && (d.length() > 0)) {
                // The expiry must be strictly greater than TaskParams.CT, so an expiry equal to it
                // already counts as expired and throws.
                boolean result = Long.parseLong(d) > TaskParams.CT;
                if (!result) {
                    throw new UserException("Срок действия лицензии закончился.");
                } else {
                    return result;
                }
            } else {
                // A missing or empty expiry means the license has no time limit.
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
		// This name differs in letter case from the №1381 task name "PaymentPNG1381Task", so both
		// must be matched exactly as written.
		return "PaymentPng274Task";
	}
}
