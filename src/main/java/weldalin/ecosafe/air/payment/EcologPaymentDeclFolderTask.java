/*
 * Acts as a folder node in the task tree. It reports a title chosen by program kind, a fixed task
 * name and order 24, and gathers its child tasks from the service locator under the payment
 * declaration context. The children are copied once into a SortedList held in a field, so later
 * calls return that same list without asking the locator again.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

public class EcologPaymentDeclFolderTask extends AbstractTaskController {
    private static final String TITLE_RUS = "Декларация о плате за негативное воздействие на окружающую среду";
    private static final String TITLE_GIAS = "Администрирование платы за негативное воздействие на окружающую среду";
    /** Отсортированный список подзадач */
    private List<TaskController> sortList;
    
    public EcologPaymentDeclFolderTask() {
        setOrder(24);
    }

    /** Название задачи */
    public String getTitle() {
        // Program kind 2 selects the administration title, and every other kind gets the
        // declaration title.
        if (TaskParams.KIND_PROG == 2) {
            return TITLE_GIAS;
        } else { 
            return TITLE_RUS;
        }
    }

    public String getTaskName() {
        return "FolderTask";
    }

    /** Возвращает список дочерних задач */
    @SuppressWarnings("unchecked")
    public List<TaskController> getSubTasks() throws WeldalinException {
        try {
            // The list is only cached when the locator returns one. If it returns null or throws,
            // the field stays null, null is returned, and the next call asks the locator again.
            if (sortList == null) {
                List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "PaymentDecl.context");
                if (list != null) {
                    // Children are held in a SortedList, not in the order the locator returned
                    // them.
                    sortList = new SortedList();
                    sortList.addAll(list);
                }
            }
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        return sortList;
    }
}
