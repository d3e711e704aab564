/*
 * Groups the sub-tasks that the service locator returns for "weldalin.ecosafe" and
 * "ControlOrgan.context" into a sorted list, built once and cached. The title depends on
 * TaskParams.KIND_PROG.
 */
package weldalin.ecosafe.control.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

/**
 * Папка со сведениями об организации
 *
 */
public class ControlOrganFolderTaskController extends AbstractTaskController {

    public String getTaskName() {
        return "CoFolderTask";
    }

    public String getTitle() {
        // A KIND_PROG of 2 selects the territory title; any other value selects the territorial
        // organ title.
        return (TaskParams.KIND_PROG == 2)
                ? "ПК Общие сведения о территории"
                : "ПК Общие сведения о территориальном органе";
    }

    private List<TaskController> sortList;

    public List<TaskController> getSubTasks() {
        try {
            // If the lookup throws or returns null, sortList stays null. This call then returns
            // null, and the next call tries the lookup again.
            if (sortList == null) {
                List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "ControlOrgan.context");
                if (list != null) {
                    sortList = new SortedList<TaskController>();
                    sortList.addAll(list);
                }
            }
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        return sortList;
    }
}
