/*
 * Stateless remote task controller for data import. It returns fixed description, task-name and
 * title strings, and gets its sub-tasks from the service locator under the imports context. The
 * stack trace of a failed lookup is printed, and the method then returns null.
 */
package weldalin.ecosafe.imports.bean;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.imports.ImportController;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(ImportController.class)
@Stateless
public class ImportControllerBean extends AbstractTaskController
    implements ImportController
{
    /**
     * Holds whatever reference was last passed to setThis; nothing in this class reads it.
     */
    protected ImportController self;

    public String getDescr()
    {
        return "Импорт данных";
    }

    public List<TaskController> getSubTasks()
        throws WeldalinException
    {
        try
        {
            // The second lookup argument is passed as null here.
            return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe.imports.context", null);
        }
        catch (ServiceLocatorException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String getTaskName()
    {
        return "ImportTask";
    }

    public String getTitle()
    {
        return "Загрузка данных";
    }

    public void setThis(ImportController self)
    {
        this.self = self;
    }
}
