/*
 * Exposes permission import to the task framework as a stateless remote TaskController.
 * getController obtains the importer service from the service locator, and the other methods
 * return a fixed task name, title and description.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.permission.PermissionImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PermissionImportTaskBean extends AbstractTaskController {

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.common.TaskController#getController()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getController() throws WeldalinException {
		// A fresh importer is looked up on every call; a failed lookup throws.
		try {
			return ServiceLocatorFactory.getLocator().getService(
					PermissionImporter.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the printed stack trace keeps the cause; the thrown exception holds just the
			// message.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для импорта разрешений");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.common.TaskController#getDescr()
	 */
	@Override
	public String getDescr() {
		return "Импорт разрешений на выброс";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.common.TaskController#getTaskName()
	 */
	@Override
	public String getTaskName() {
		return "PermissionImportTask";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.common.TaskController#getTitle()
	 */
	@Override
	public String getTitle() {
		// Same title string as the export task returns.
		return "Разрешение на выброс в атмосферный воздух";
	}

}
