/*
 * Supplies the child tasks of the air report folder, which are fetched once from the service
 * locator and cached in a sorted list, along with a fixed task name and a fixed Russian title.
 */
package weldalin.ecosafe.air.reports.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

public class ReportAirFolderBean extends AbstractTaskController implements TaskController {

    private List<TaskController> sortList;

    @Override
    public List<TaskController> getSubTasks() throws WeldalinException {
        try {
            // The lookup runs only while nothing is cached and TaskParams.KIND_PROG equals 1;
            // otherwise the cached list, or null, is returned.
            if (sortList == null && TaskParams.KIND_PROG == 1) {
                List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/ProductionControl.context", "Air.context");
                // A null result from the locator leaves the cache empty, so the next call tries
                // the lookup again.
                if (list != null) {
                    sortList = new SortedList<TaskController>();
                    sortList.addAll(list);
                }
            }
        } catch (ServiceLocatorException e) {
            // A locator failure is only printed, so the call returns null instead of throwing.
            e.printStackTrace();
        }
        return sortList;
    }

    @Override
    public String getTaskName() {
        return "ReportAirFolderTask";
    }
    
    @Override
    public String getTitle()
    {
      return "Сведения о негативном воздействии на окружающую среду";
    }  
}
