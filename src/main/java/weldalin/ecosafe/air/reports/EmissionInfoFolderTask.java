/*
 * Stateless remote task that acts as a folder for pollutant emission data. It holds no children
 * itself: on every getSubTasks call it asks the service locator for the tasks registered under a
 * fixed context path and folder context name.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class EmissionInfoFolderTask extends AbstractTaskController {

	private static final String TITLE = "Сведения о выбросах загрязняющих веществ";

	public EmissionInfoFolderTask() {
		setOrder(2);
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "FolderTask";
	}

	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			return ServiceLocatorFactory
					.getLocator()
					.getTasks(
							"weldalin.ecosafe/Air.context/Year.context",
							"EmissionInfoFolder.context");
		} catch (ServiceLocatorException e) {
			// A lookup failure is only printed, and null is returned instead of a list, so callers
			// must handle null.
			e.printStackTrace();
			return null;
		}
	}

}
