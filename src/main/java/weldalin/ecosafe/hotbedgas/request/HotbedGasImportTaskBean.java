/*
 * A stateless bean, exposed remotely as a TaskController, that describes the hotbed gas import
 * task. It returns fixed title, name and description strings and supplies the importer service
 * found through the service locator.
 */
package weldalin.ecosafe.hotbedgas.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.hotbedgas.HotbedGasImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class HotbedGasImportTaskBean extends AbstractTaskController {

   public Object getController() throws WeldalinException {
      // A fresh importer is looked up on every call; failure becomes an WeldalinException with a
      // readable message.
      try {
         return ServiceLocatorFactory.getLocator().getService(HotbedGasImporter.class.getName());
      } catch (ServiceLocatorException e) {
         e.printStackTrace();
         throw new WeldalinException("Не найден сервис для импорта парниковых газов");
      }
   }

   public String getDescr() {
      return "Импорт данных по парниковым газам";
   }

   public String getTaskName() {
      // This name differs from the export task's "HotbedGasExportTask", which keeps the two tasks
      // apart although both share the same title.
      return "HotbedGasImportTask";
   }

   public String getTitle() {
      return "Парниковые газы";
   }
}
