/*
 * Stateless remote folder task, ordered at 2.0, that groups the declaration sub-tasks and appears
 * only when TaskParams.KIND_PROG is 2. Its sub-tasks are fetched from the service locator on every
 * call.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PaymentDeclFolder2Task extends AbstractTaskController {

    private static final String TITLE_GIAS = "ПК Декларация о плате за негативное воздействие на окружающую среду";


    public PaymentDeclFolder2Task() {
        setOrder(2.0f);
    }

    @Override
    public String getTitle() {
        return TITLE_GIAS;
    }

    @Override
    public String getTaskName() {
        return "FolderTask";
    }

    public List<TaskController> getSubTasks() throws WeldalinException {
        try {
            // Any other program kind yields null, not an empty list; a locator failure is printed
            // and also yields null.
            if (TaskParams.KIND_PROG != 2) return null;
            return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/PaymentDecl.context", "PaymentDecl2.context");
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public boolean checkAccess(Object obj, TaskParams params) throws WeldalinException {
        // Other program kinds are refused before the inherited check runs.
        if (TaskParams.KIND_PROG != 2) return false;
        else return super.checkAccess(obj, params);
    }
}
