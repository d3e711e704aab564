/*
 * Remote stateless task for recording issued air emission permissions. It builds on PermissionTask
 * with its own title, task name and order 0, and is open only under program kind 2.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PermissionRegTask extends PermissionTask {

    private static final String	TITLE	= "Учет выдачи разрешений на выброс ЗВ в атмосферу";

    public PermissionRegTask() {
        setOrder(0);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getTaskName() {
        return "PermissionRegTask";
    }

    @Override
    public boolean checkAccess(Object object, TaskParams taskParams) throws WeldalinException {

        // For any other program kind access is refused outright, without running the parent check.
        if (TaskParams.KIND_PROG == 2) {
            return super.checkAccess(object, taskParams);
        } else {
            return false;
        }
    }
}
