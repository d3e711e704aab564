/*
 * Describes the Annex R fire-resistance task to the application: fixed names, title and
 * description, plus the same Gost047lController service used for Annex L, found through the
 * service locator. It also decides from license data whether the user may run the task.
 */
package weldalin.firesafety.prill.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.prill.Gost047lController;
import weldalin.license3.LicData;

public class Gost047r_12TaskController extends AbstractTaskController {

    public Gost047r_12TaskController() {
        // Order 11 is passed to the base class unchanged.
        setOrder(11);
    }

    @Override
    public Object getController() throws WeldalinException {
        try {
            // A lookup failure is printed and replaced by a WeldalinException carrying a user
            // message; the original exception is not attached.
            return ServiceLocatorFactory.getLocator().getService(Gost047lController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета");
        }
    }

    @Override
    public String getDescr() {
        return "Расчет требуемых пределов огнестойкости железобетонных и огнезащищенных металлических конструкций промышленных зданий (сооружений). ГОСТ Р 12.3.047-12 Приложение Р";
    }

    @Override
    public String getTaskName() {
        return "Gost047lTask";
    }

    @Override
    public String getTitle() {
        return "Предел огнестойкости строительных конструкций. Приложение Р";
    }

    @Override
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        LicData licData = (LicData) data;
        String appName = licData.getProperty("applications");
        if (appName != null) {
            if ("all".equals(appName)) {
                return true;
            } else if (appName.contains("Gost047;")) {
                String d = licData.getProperty("Gost047.expire");
                if (d != null && d.length() > 0) {
                    // The expiry is compared as milliseconds with the current time. A past value
                    // such as 1000 throws UserException instead of returning false. A non-numeric
                    // value makes parseLong throw NumberFormatException. A missing or empty value
                    // grants access without a limit.
                    boolean result = Long.parseLong(d) > System.currentTimeMillis();
                    if (!result)
                        throw new UserException("Срок действия лицензии закончился.");
                    return result;
                } else {
                    return true;
                }
            } else if (appName.contains("Fire")) {
                return true;
            } else if (appName.contains("_IS")) {
                return true;
            }
        }
        return false;
    }
}
