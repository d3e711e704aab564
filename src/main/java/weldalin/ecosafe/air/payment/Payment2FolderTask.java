/*
 * Stateless remote folder task with order 23. Its title depends on the program kind, and its
 * children come from the locator under the Payment2 context on every call, with no caching. A
 * locator failure is printed and null is returned instead of an exception.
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
public class Payment2FolderTask extends AbstractTaskController {
    private static final String TITLE_RUS = "ПК Расчет платы за негативное воздействие на окружающую среду ";
    private static final String TITLE_GIAS = "ПК Администрирование платы за негативное воздействие на окружающую среду";

    public Payment2FolderTask() {
        setOrder(23);
    }

    /** Название задачи */
    @Override
    public String getTitle() {
        // Program kind 2 gets the administration title, and other kinds get the calculation title.
        if (TaskParams.KIND_PROG == 2) {
            return TITLE_GIAS;
        } else { 
            return TITLE_RUS;
        }
    }

    @Override
    public String getTaskName() {
        return "FolderTask";
    }

    /** Возвращает список дочерних задач */
    @SuppressWarnings("unchecked")
    @Override
    public List<TaskController> getSubTasks() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Payment2.context");
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        return null;
    }
}
