/*
 * Task folder whose subtasks are the task controllers the service locator finds for the map-task
 * context within the air context. The found controllers are copied into a new ArrayList. When the
 * locator returns null, or throws after printing its stack trace, null is returned.
 */
package weldalin.map.air.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.ArrayList;
import java.util.List;

public class MapTaskFolderController extends AbstractTaskController {
	@Override
	public String getTaskName() {
		return "MapFolderTask";
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			List<TaskController> list = ServiceLocatorFactory.getLocator()
					.getTasks("weldalin.ecosafe/Air.context","MapTask.context"); 
			if (list==null)
				return null;
			List<TaskController> sortList = new ArrayList<TaskController>();
			sortList.addAll(list);
			return sortList;
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getTitle() {
		return "ГИС";
	}

	@Override
	public float getOrder() {
		return 8f;
	}

}
