/*
 * Task folder that, only when TaskParams.KIND_PROG is 1, lists the child tasks the locator finds
 * under the Year0 air context with the InvFolder context. The tasks are sorted through a
 * SortedList and cached in sortList after the first successful lookup.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

/**
 * Таблица папок с данными инвентаризации выбросов в отчетном периоде для экологии
 *
 */
public class InvYear0FolderBean extends AbstractTaskController implements TaskController {
	private List<TaskController> sortList;

	public List<TaskController> getSubTasks() throws WeldalinException {
		if(TaskParams.KIND_PROG!=1) return null;
		try {
			// A null result or a ServiceLocatorException leaves sortList null, so the lookup is
			// retried on the next call and null is returned meanwhile.
			if(sortList==null) {
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Year0.context", "InvFolder.context");
				if(list!=null) {
					sortList=new SortedList<TaskController>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return sortList;
	}

	public String getTaskName() {
		return "InvFolder0Task";
	}

	@Override
	public String getTitle() {
		return "Инвентаризация источников выбросов";
	}
}
