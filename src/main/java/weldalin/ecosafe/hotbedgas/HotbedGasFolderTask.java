/*
 * Stateless bean exposed remotely as TaskController that groups sub-tasks fetched from the service
 * locator.
 */
package weldalin.ecosafe.hotbedgas;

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
public class HotbedGasFolderTask extends AbstractTaskController {

	public HotbedGasFolderTask() {
		setOrder(6);
	}

	public String getTaskName() {
		return HotbedGasFolderTask.class.getSimpleName();
	}

	public String getTitle() {
		return TaskNames.getTitle(getClass());
	}
	
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			// Loads the tasks registered under these two context names; a locator failure is
			// printed and null is returned, so callers must handle null.
			return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "HGFolder.context");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
