/*
 * Stateless EJB exposed through the remote TaskController interface. getController resolves
 * HotbedGasController through the service locator; if the lookup fails it prints the error and
 * throws WeldalinException. checkAccess applies the same license rules as HotbedGasSvodTask. "all"
 * grants access, and a "Hotbedgas;" token grants it until its ".expire" time passes, after which
 * UserException is thrown. Anything else returns false.
 */
package weldalin.ecosafe.hotbedgas;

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
public class HotbedGasTask extends AbstractTaskController {
    private static final String HOTBEDGAS = "Hotbedgas";

    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(HotbedGasController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        throw new WeldalinException("Не найден сервис для парниковых газов");
    }

    public String getDescr() {
        return TaskNames.getDesc(this.getClass());
    }

    public String getTitle() {
        return TaskNames.getTitle(getClass());
    }
    public String getTaskName() {
       return "HotbedGasTask";
    }

     public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
    LicData licData = (LicData) data;
    String appName = licData.getProperty("applications");
    if (appName != null) {
      if ("all".equals(appName)) {
        return true;
      }
      if (appName.contains(HOTBEDGAS + ";")) {
        String d = licData.getProperty(HOTBEDGAS + ".expire");
        if (d != null && d.length() > 0) {
          // The expiry in epoch milliseconds is compared with the current time, and an equal time
          // counts as expired. A non-numeric value throws NumberFormatException.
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
