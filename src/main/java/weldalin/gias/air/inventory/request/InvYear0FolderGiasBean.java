/*
 * Task folder for KIND_PROG 2 that returns null for any other program kind. Otherwise it looks up
 * the child tasks of the PDVFolderGias air context under InvFolderGias0, copies them into a
 * SortedList and caches that list.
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
 * Таблица папок с данными инвентаризации выбросов в отчетном периоде для ведомственных
 *
 */
public class InvYear0FolderGiasBean extends AbstractTaskController implements TaskController {
	private List<TaskController> sortList;

	public List<TaskController> getSubTasks() throws WeldalinException {
		if(TaskParams.KIND_PROG!=2) return null;
		try {
			if(sortList==null) {
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/PDVFolderGias.context", "InvFolderGias0.context");
				if(list!=null) {
					sortList=new SortedList<TaskController>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			// The exception is only printed; getSubTasks still returns whatever sortList holds,
			// which stays null until one lookup has returned a non-null list.
			e.printStackTrace();
		}
		return sortList;
	}

	public String getTaskName() {
		return "InvFolder0Task";
	}

	@Override
	public String getTitle() {
		return "Исходные данные для сводного проекта нормативов ПДВ";
	}
}
