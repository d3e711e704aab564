/*
 * Task controller whose getController resolves HotbedGasSvodController through the service
 * locator, with title and description taken from TaskNames for this class. checkAccess reads the
 * same "Hotbedgas" license key as HotbedGasTask, so the two tasks are granted or refused together.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

public class HotbedGasSvodTask extends AbstractTaskController {
    private static final String HOTBEDGASSVOD = "Hotbedgas";

    /**
     * A missing service is printed and then reported as WeldalinException, so callers never get null.
     */
    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(HotbedGasSvodController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        throw new WeldalinException("Не найден сервис для парниковых газов");
    }

    public String getDescr() {
        return TaskNames.getDesc(this.getClass());
    }

    public String getTaskName() {
        return "HotbedGasSvodTask";
    }

    public String getTitle() {
        return TaskNames.getTitle(getClass());
    }

    /**
     * data must be a LicData or the cast throws ClassCastException. "all" grants access, a
     * "Hotbedgas;" token grants it unless its expiry has passed, and a missing applications value
     * returns false.
     */
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        LicData licData = (LicData) data;
        String appName = licData.getProperty("applications");
        if (appName != null) {
            if ("all".equals(appName)) {
                return true;
            }
            // The trailing ';' is required: "Hotbedgas" alone does not match, while "X;Hotbedgas;"
            // does.
            if (appName.contains(HOTBEDGASSVOD + ";")) {
                String d = licData.getProperty(HOTBEDGASSVOD + ".expire");
                if (d != null && d.length() > 0) {
                    // The expiry is read as epoch milliseconds, and a non-numeric value makes
                    // parseLong throw NumberFormatException. An empty or missing expiry means no
                    // time limit.
                    boolean result = Long.parseLong(d) > System.currentTimeMillis();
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
}
