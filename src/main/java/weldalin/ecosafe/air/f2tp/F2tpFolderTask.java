/*
 * Stateless folder task, exposed remotely as a TaskController, titled for building form 2-tp (air)
 * at order 3. Its children are the tasks that the service locator returns for the F2tpFolder
 * context under the air year context.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class F2tpFolderTask extends AbstractTaskController {

	private static final String TITLE = "Формирование 2-тп (воздух)";

	public F2tpFolderTask() {
		super();
		setOrder(3);
	}

	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "FolderTask";
	}

	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() throws WeldalinException {
		// On a locator failure the trace is printed and null is returned.
		try {
			return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Year.context", "F2tpFolder.context");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}
}
