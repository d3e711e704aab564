/*
 * Folder task for fire-safety tasks. On demand, it loads its subtask controllers from the service
 * locator's "Fire.context" under "weldalin.ecosafe". Loading happens only when
 * TaskParams.KIND_PROG is 1, and the result is cached as a copy.
 */
package weldalin.firesafety.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Task controller для папки Пожарная безопасность
 */
public class FireFolderTaskController extends AbstractTaskController {

	/**
	 * Stays null until a load succeeds. It also stays null when KIND_PROG is not 1, the locator
	 * returns null or the lookup fails, so getSubTasks can return null.
	 */
	private List<TaskController> sortList;
	
	
	public FireFolderTaskController() {
		super();
	}


	/**
	 * Tries the load again on every call while nothing is cached. Locator failures are printed and
	 * are not thrown.
	 */
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			if (sortList == null && TaskParams.KIND_PROG == 1) {
				List<TaskController> list = ServiceLocatorFactory.
					getLocator().getTasks(
						"weldalin.ecosafe", "Fire.context");
				if (list != null) {
					sortList = new ArrayList<TaskController>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return sortList;
	}

	
	public String getTaskName() {
		return "FireFolderTask";
	}
	
	
	public String getTitle() {
		return "ПК Пожарная безопасность";
	}

}
