/*
 * Folder-type task titled for form 2-tp (air) and placed at order 1. Its children are the tasks
 * that the service locator lists for the F2tpFolder context under the air year context.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.List;

public class EcologF2tpFolderTask extends AbstractTaskController {

	private static final String TITLE = "Форма 2-тп (воздух)";

	public EcologF2tpFolderTask() {
		super();
		setOrder(1);
	}
	
	public String getTitle() {
		return TITLE;
	}
	
	public String getTaskName() {
		return "FolderTask";
	}

	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() throws WeldalinException {
		// On a locator failure the stack trace is printed and null is returned instead of a list.
		try {
			return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Year.context", "F2tpFolder.context");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
