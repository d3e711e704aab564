/*
 * Stateless remote task entry for importing nature users from tax-office register files. It
 * supplies fixed description, task-name and title strings, and getController returns the
 * ImportFromEGRController service obtained from the service locator.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.imports.ImportFromEGRController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class ImportFromEGRTaskBean extends AbstractTaskController implements TaskController
{
    public ImportFromEGRTaskBean()
    {
    }

    public Object getController() throws WeldalinException
    {
        try
        {
            // Each call performs a new locator lookup; nothing is cached here.
            return ServiceLocatorFactory.getLocator().getService(ImportFromEGRController.class.getName());
		}
        catch (ServiceLocatorException e)
        {
			e.printStackTrace();
        }
        // Reached only when the lookup throws, which is printed and then reported as a
        // WeldalinException saying no EGR import handler was found.
        throw new WeldalinException("Не найден обработчик для импорта из файлов ЕГР");
	}

    public String getDescr()
    {
        return "Импорт данных по природопользователям из файлов налоговой инспекции";
    }

    public String getTaskName()
    {
        return "ImportFromEGRTask";
    }

    public String getTitle()
    {
        return "Импорт из данных ИМНС";
    }

}
