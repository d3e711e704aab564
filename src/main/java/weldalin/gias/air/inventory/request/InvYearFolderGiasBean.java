/*
 * Folder for KIND_PROG 2 that returns the child tasks found under the Air context with
 * InvFolderGias, cached after the first non-null lookup; any other program kind gets null.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Таблица папок с данными инвентаризации выбросов в отчетном периоде для ведомственных
 *
 */
public class InvYearFolderGiasBean extends AbstractTaskController implements TaskController {
	private List<TaskController> sortList;

	public List<TaskController> getSubTasks() throws WeldalinException {
		if(TaskParams.KIND_PROG!=2) return null;
		try {
			if(sortList==null) {
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "InvFolderGias.context");
				if(list!=null) {
					// A plain ArrayList is used here, so the tasks keep the order the locator
					// returned them in instead of being sorted.
					sortList=new ArrayList<TaskController>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			// A failed lookup is only printed and leaves the cache empty, so the next call tries
			// again.
			e.printStackTrace();
		}
		return sortList;
	}

	public String getTaskName() {
		return "InvFolderTask";
	}

	@Override
	public String getTitle() {
		return "Характеристика источников выбросов ЗВ в отчетном году";
	}
}
