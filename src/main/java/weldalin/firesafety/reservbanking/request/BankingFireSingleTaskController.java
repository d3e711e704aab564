/*
 * Describes one task: it finds the calculation service by the BankingFireController interface
 * name, supplies the task's title and name, and decides access from license properties.
 * checkAccess expects its data argument to be a LicData.
 */
package weldalin.firesafety.reservbanking.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.reservbanking.BankingFireController;
import weldalin.license3.LicData;

public class BankingFireSingleTaskController extends AbstractTaskController {

    public Object getController() throws WeldalinException {
        // A lookup failure is printed and rethrown as WeldalinException, so callers handle a
        // single exception type.
        try {
            return ServiceLocatorFactory.getLocator()
                    .getService(BankingFireController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета");
        }
    }

    @Override
    public String getDescr() {
        return getTitle();
    }

    public String getTitle() {
        return "Расчета сил и средств для тушения пожаров нефтепродуктов проливов в обваловании";
    }

    @Override
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        // Any other data type throws ClassCastException; params is not consulted.
        LicData licData = (LicData) data;
        String appName = licData.getProperty("applications");
        // Without an "applications" property, access is denied.
        if (appName != null) {
            if ("all".equals(appName)) {
                return true;
            } else if (appName.contains("Gost047;")) {
                String d = licData.getProperty("Gost047.expire");
                if (d != null && d.length() > 0) {
                    // The expiry is read as epoch milliseconds; non-numeric text throws
                    // NumberFormatException. When expired, a UserException is thrown, so this
                    // branch only ever returns true.
                    boolean result = Long.parseLong(d) > System.currentTimeMillis();
                    if (!result) throw new UserException("Срок действия лицензии закончился.");
                    return result;
                } else {
                    // No expiry value means access has no time limit.
                    return true;
                }
            } else if (appName.contains("Fire") || appName.contains("_IS")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTaskName() {
        return "BankingFireSingleTask";
    }


}
