/*
 * Registers the №7 gas-burning payment task as a stateless remote bean with order 1. It finds the
 * service under Flambeau7Controller's name and checks the license before the task opens. A license
 * passes only when it lists all applications or contains "Flambeau;" with an expiry later than
 * TaskParams.CT, or no expiry at all.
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
 * Задача "Расчет платы за сжигание попутного нефтяного газа (ПНГ). ПП от 08.01.2009 №7"
 */
@Remote(TaskController.class)
@Stateless
public class Flambeau7TaskController extends AbstractTaskController implements TaskController {
    private static final String FLAMBEAU = "Flambeau";
    private static final String TITLE = "Расчет платы за сжигание попутного нефтяного газа (ПНГ). ПП от 08.01.2009 №7";

    public Flambeau7TaskController() {
        // Order 1 is lower than the value 2 set by the №274 and №1381 tasks.
        setOrder(1);
    }

    @Override
	public Object getController() throws WeldalinException {
        try {
            // Any ServiceLocatorException is rethrown as WeldalinException, and only its message
            // is kept.
            return ServiceLocatorFactory.getLocator().getService(Flambeau7Controller.class.getName());
        } catch (ServiceLocatorException e) {
            throw new WeldalinException(e.getMessage());
        }
    }

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        LicData licData = (LicData) data;
        String appName = licData.getProperty("applications");
        // A missing "applications" property denies access instead of failing.
        if (appName == null) {
            return false;
        }
        if ("all".equals(appName)) {
            return true;
        }
        // The check looks for "Flambeau;" as a substring, so the trailing semicolon is required.
        if (appName.contains(FLAMBEAU + ";")) {

            String d = licData.getProperty(FLAMBEAU + ".expire");
            if ((d != null) && (d.length() > 0)) {
                // For example, an expiry of 100 with TaskParams.CT at 99 passes, while an expiry
                // of 99 throws the expired-license error.
                boolean result = Long.parseLong(d) > TaskParams.CT;
                if (!result) {
                    throw new UserException("Срок действия лицензии закончился.");
                } else {
                    return result;
                }
            } else {
                // An empty or missing expiry grants access with no time limit.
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
		return "PaymentPng7Task";
	}
}
