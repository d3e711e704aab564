/*
 * Describes the GOST R 12.3.047-98 Annex K temperature-regime task to the task framework. It
 * supplies the task name, title, description and order, looks up the calculation service, and
 * decides from licence data whether the task may be used.
 */
package weldalin.firesafety.prilk.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.prilk.Gost047kController;
import weldalin.license3.LicData;

public class Gost047kTaskController extends AbstractTaskController {

    public Gost047kTaskController() {
        setOrder(10);
    }

    /**
     * The service is looked up by the Gost047kController interface name; a lookup failure is
     * printed and rethrown as WeldalinException.
     */
    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(
                    Gost047kController.class.getName());
        } catch (ServiceLocatorException exc) {
            exc.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета");
        }
    }

    public String getDescr() {
        return "Расчет температурного режима в помещениях зданий различных типов. "
                + "ГОСТ Р 12.3.047-98 Приложение К";
    }

    public String getTaskName() {
        return "Gost047kTask";
    }

    public String getTitle() {
        return "Температурный режим пожара в помещениях зданий различного назначения. "
                + "Приложение К";
    }

    /**
     * The licence "applications" property decides access. "all" grants it. A value containing
     * "Gost047;" grants it until the time in "Gost047.expire". Otherwise a value containing "Fire"
     * or "IS" grants it, and a missing property or any other value denies it.
     */
    public boolean checkAccess(Object licDataIn, TaskParams params) throws WeldalinException {
        LicData licData = (LicData)licDataIn;
        String apps = licData.getProperty("applications");

        boolean result = false;

        if (apps != null) {
            // Test order matters: a value containing both "Gost047;" and "Fire" goes through the
            // expiry check and can be refused, though "Fire" alone would pass.
            if ("all".equals(apps))
                return true;
            else if (apps.contains("Gost047;")) {
                // Проверка на истечение срока действия
                String expire = licData.getProperty("Gost047.expire");
                if (expire != null && expire.length() > 0) {
                    // The expiry is compared as epoch milliseconds. For example, expire "1000" is
                    // earlier than the current time, so the result is false and UserException is
                    // thrown. A non-numeric value makes parseLong throw NumberFormatException.
                    result = Long.parseLong(expire) > System.currentTimeMillis();
                    if (!result)
                        throw new UserException("Срок действия лицензии закончился.");
                } else {
                    result = true; // без ограничения по времени
                }
                return result;
            } else if (apps.contains("Fire"))
                return true;
            else if (apps.contains("IS"))
                return true;
        }

        return false;
    }

}
