/*
 * Stateless remote task controller for the load-from-file step of data import. Besides its fixed
 * description, task-name and title strings, it resolves a separate task controller for each import
 * kind by building a service name from that kind. It then asks the service locator for that name.
 */
package weldalin.ecosafe.imports.bean;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.imports.ImportFromFileController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(ImportFromFileController.class)
public class ImportFromFileControllerBean extends AbstractTaskController
    implements ImportFromFileController
{
    public String getDescr()
    {
        return "Загрузка данных из файла";
    }

    public String getTaskName()
    {
        return "ImportFromFileTask";
    }

    public String getTitle()
    {
        return "Загрузка из файла";
    }

    public TaskController findTaskController(String kind)
        throws WeldalinException
    {
        try
        {
            // The lookup name is the file-import context path with the kind appended: kind
            // "NatureUser" gives "weldalin.ecosafe.imports/ImportFromFile.context/NatureUser". A
            // null result from the locator is returned unchanged.
            return (TaskController) ServiceLocatorFactory
                .getLocator()
                .getService(
                    "weldalin.ecosafe.imports/ImportFromFile.context/" + kind);
        }
        catch (ServiceLocatorException e)
        {
            e.printStackTrace();
        }
        // A failed lookup never escapes as ServiceLocatorException; it is always turned into
        // WeldalinException naming the kind.
        throw new WeldalinException("Не найден сервис для импорта данных типа - "
                + kind);
    }
}
