/*
 * Registers the 2-tp air form as a remote stateless task. It gives the task a name, returns the
 * F2tpController service, and uses license data to decide whether the task may run.
 */
package weldalin.ecosafe.air.f2tp;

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
public class F2tpTask extends AbstractTaskController {

    private static final String TITLE = "Формирование 2-тп (воздух)";
    static final String F2TP = "Air2tp";

    public F2tpTask() {
        setOrder(0f);
    }

    @Override
    public Object getController() throws WeldalinException {
        try {
            // Looks the service up by the controller's class name; a lookup failure is rethrown as
            // WeldalinException that carries only the message.
            return ServiceLocatorFactory.getLocator().getService(F2tpController.class.getName());
        } catch (ServiceLocatorException e) {
            throw new WeldalinException(e.getMessage());
        }
    }

    @Override
    public String getDescr() {
        return getTitle();
    }

    public String getTitle() {
        return TITLE;
    }

    public String getTaskName() {
        return "F2tpTask";
    }

    /**
     * data must be a LicData. An applications value of "all" grants access; otherwise the list
     * must contain "Air2tp;" including the semicolon. A missing or empty Air2tp.expire then grants
     * access; otherwise it is parsed as a long and must exceed TaskParams.CT, or a UserException
     * is thrown. Every other case returns false.
     */
    public boolean checkAccess(final Object data, final TaskParams params) throws WeldalinException {
        LicData licData = (LicData)data;
        String appName = licData.getProperty("applications");
        if (appName != null) {
            if ("all".equals(appName)) return true;
            else if (appName.contains(F2TP + ";")) {
                String d = licData.getProperty(F2TP + ".expire");
                if (d != null && d.length() > 0) {
                    boolean result = Long.parseLong(d) > TaskParams.CT;
                    if (!result)
                        throw new UserException("Срок действия лицензии закончился.");
                    return result;
                } else return true;
            }
        }
        return false;
    }

}
