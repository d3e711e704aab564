/*
 * A stateless remote task entry for the air-emission permissions task. checkAccess decides from
 * license data whether the task is offered and records the claim flag. getController looks up
 * PermissionController through the service locator. The remaining getters supply the title,
 * description and task name, and the constructor fixes the task's order at 7.
 */
package weldalin.ecosafe.air.permission;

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

/** Задача Разрешения на выброс ЗВ в атмосферу */
@Remote(TaskController.class)
@Stateless
public class PermissionTask extends AbstractTaskController {
  /** Наименование задачи */
  private static final String TITLE = "Разрешения на выброс ЗВ в атмосферу";

  /** Описание задачи */
  private static final String DESCR = "Разрешения на выброс ЗВ в атмосферный воздух";

  /** Имя приложения "Разрешения" из файла лицензии */
  private static final String PERMISSION = "Permission";

  /** Имя приложения "Выбросы в атмосферу" из файла лицензии */
  private static final String AIR = "Air";

  /**
   * Static, so every instance in the JVM shares it. checkAccess overwrites it from the license
   * "claim" property, and isClaim reads whatever the last call stored.
   */
  private static boolean claim = false;


  public PermissionTask() {
    setOrder(7);
  }

  public static boolean isClaim() {
    return claim;
  }

  /**
   * A missing "applications" property returns false and leaves claim unchanged. "all" returns
   * true. Otherwise the Permission expiry is checked first, then the Air expiry. An expiry at or
   * before TaskParams.CT throws UserException instead of returning false, and an absent or empty
   * expiry allows access.
   */
  public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
    LicData licData = (LicData) data;
    String appName = licData.getProperty("applications");
    if (appName != null) {
      claim = Boolean.parseBoolean(licData.getProperty("claim"));
      if ("all".equals(appName)) {
        return true;
      }

      String app = null;
      // The Permission check is a plain substring match. The Air check needs a ';' on both sides
      // or a match at the very start, so "Permission;Air;" selects Permission.
      if (appName.contains(PERMISSION + ";")) {
        app = PERMISSION;
      } else if (appName.contains(";" + AIR + ";") || appName.startsWith(AIR + ";")) {
        app = AIR;
      }

      if (app != null) {
        String d = licData.getProperty(app + ".expire");
        if (d != null && d.length() > 0) {
          // A non-numeric expiry makes Long.parseLong throw NumberFormatException.
          boolean result = (Long.parseLong(d) > TaskParams.CT);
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

  public Object getController() throws WeldalinException {
    try {
      return ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
    } catch (ServiceLocatorException e) {
      // Only the locator's message is carried over, not the original exception.
      throw new WeldalinException(e.getMessage());
    }
  }

  public String getDescr() {
    return DESCR;
  }

  public String getTitle() {
    return TITLE;
  }

  public String getTaskName() {
    return "PermissionTask";
  }
}
