/*
 * Describes the GOST R 12.3.047-12 Annex P variant of the temperature-regime task. It looks up the
 * same Gost047kController service as the Annex K controller, and its licence rule checks the same
 * "Gost047;" entry and "Gost047.expire" property.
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

public class Gost047p_12TaskController extends AbstractTaskController {

    public Gost047p_12TaskController() {
        setOrder(10);
    }

    /**
     * A lookup failure is printed and rethrown as WeldalinException with a user-facing message.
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
                + "ГОСТ Р 12.3.047-12 Приложение П";
    }

    public String getTaskName() {
        return "Gost047p_12Task";
    }

    public String getTitle() {
        return "Температурный режим пожара в помещениях зданий различного назначения. "
                + "Приложение П";
    }

    /**
     * Access follows the "applications" property. "all" grants it. "Gost047;" grants it subject to
     * expiry, and that test runs before the "Fire" and "IS" tests. A null property or any other
     * value denies it.
     */
    public boolean checkAccess(Object licDataIn, TaskParams params) throws WeldalinException {
        LicData licData = (LicData)licDataIn;
        String apps = licData.getProperty("applications");

        boolean result = false;

        if (apps != null) {
            if ("all".equals(apps))
                return true;
            else if (apps.contains("Gost047;")) {
                // Проверка на истечение срока действия
                String expire = licData.getProperty("Gost047.expire");
                if (expire != null && expire.length() > 0) {
                    // The expiry is epoch milliseconds. For example, "1000" is already past, so
                    // false leads to UserException. A non-numeric value makes parseLong throw
                    // NumberFormatException.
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
