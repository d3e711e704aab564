/*
 * Stateless remote task that exposes the enterprise export to a task list; it supplies a fixed
 * title, tooltip and task name, and hands back the NatureUserExporter service as its controller.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.natureuser.NatureUserExportTask;
import weldalin.ecosafe.natureuser.NatureUserExporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(NatureUserExportTask.class)
public class NatureUserExportTaskBean extends AbstractTaskController implements NatureUserExportTask {
  
  private static final String title = "Общие данные о предприятиях";
  private static final String toolTip = "Экспорт данных по предприятиям";

  /**
   * Looks the exporter up by its interface name on every call; a lookup failure is printed and
   * rethrown as a WeldalinException.
   */
  public Object getController() throws WeldalinException {
    try {
      return ServiceLocatorFactory.getLocator().getService(NatureUserExporter.class.getName());
    } catch (ServiceLocatorException e) {
      e.printStackTrace();
      throw new WeldalinException("Не найден обработчик для экспорта предприятий");
    }
  }

  public String getDescr() {
    return toolTip;
  }

  public String getTaskName() {
    return "NatureUserExportTask";
  }

  public String getTitle() {
    return title;
  }

}
