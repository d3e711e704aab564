/*
 * Stateless remote folder task, ordered at 24.0, whose title depends on TaskParams.KIND_PROG: kind
 * 2 gets TITLE_GIAS and any other kind gets TITLE_RUS. Its sub-tasks come from the service locator
 * once and are kept sorted in a SortedList held by this bean instance.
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

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PaymentDeclFolderTask extends AbstractTaskController {

    private static final String TITLE_RUS = "ПК Декларация о плате за негативное воздействие на окружающую среду";
    private static final String TITLE_GIAS = "ПК Администрирование платы за негативное воздействие на окружающую среду";

    private List<TaskController> sortList;

    public PaymentDeclFolderTask() {
        setOrder(24.0f);
    }

    @Override
    public String getTitle() {
        if(TaskParams.KIND_PROG == 2)
          return TITLE_GIAS;
        else
            return TITLE_RUS;
    }

    @Override
    public String getTaskName() {
        return "FolderTask";
    }

    public List<TaskController> getSubTasks() throws WeldalinException {
        try {
            // The cache is filled only after a non-null lookup. If the locator returns null or
            // throws, sortList stays null, null is returned, and the lookup is retried on the next
            // call.
            if(sortList == null){
                List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "PaymentDecl.context");
               if(list != null){
                sortList = new SortedList();
                    sortList.addAll(list);
               }
            }
        }  catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        return sortList;
    }

}
