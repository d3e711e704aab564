/*
 * Folder node at the top of the failure task tree. getSubTasks fetches the child task controllers
 * once from the service locator and keeps a copy, and the getters give its fixed name and title.
 */
package weldalin.ecosafe.failure.sug.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder node whose children are the tasks registered under "Failure.context" in "weldalin.ecosafe".
 */
public class FailureFolderTaskController extends AbstractTaskController {
	private List<TaskController> sortList;

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			// Loads only while nothing is cached and the program kind is 1. For any other kind, or
			// when the locator returns null, the method returns null.
			if (sortList == null && TaskParams.KIND_PROG == 1) {

				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Failure.context");
				if (list != null) { 
					// A fresh list holds the cache, so later changes to the locator's list do not
					// reach it.
					sortList = new ArrayList<>();
					sortList.addAll(list); 
				}
			}
		} catch (ServiceLocatorException e) {
			// The failure is printed and swallowed, so this call returns null and the next call
			// tries the locator again.
			e.printStackTrace();
		} 
		return sortList;
	}

	@Override
	public String getTaskName() {

		return "FailureFolderTask";
	}

	@Override
	public String getTitle() {
		return "ПК Аварии";
	}

}
