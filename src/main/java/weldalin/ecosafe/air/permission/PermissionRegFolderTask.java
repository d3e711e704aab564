/*
 * Stateless remote task controller that acts as a folder. It gives a fixed title and the
 * FolderTask name, and gets its child tasks from the service locator under the Air and
 * PermissionFolder contexts.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PermissionRegFolderTask extends AbstractTaskController {

    public PermissionRegFolderTask() {
        // Sets the order value to 4, placing it after PermissionRegTask, which sets order 0.
        setOrder(4);
    }

    private static final String	TITLE	= "Учет выдачи разрешений на выброс, заключений по инвентаризации, по проектам ПДВ";

    @Override
    public String getTitle() {
        return TITLE;
    }

    public String getTaskName() {
        return "FolderTask";
    }

    public List<TaskController> getSubTasks() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "PermissionFolder.context");
        } catch (ServiceLocatorException e) {
            // A locator failure is only printed, and the method then returns null instead of a
            // list, so callers must handle null.
            e.printStackTrace();
        }
        return null;
    }
}
