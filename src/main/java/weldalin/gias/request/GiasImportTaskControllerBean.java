/*
 * Stateless remote bean that describes the data import task. Its sub-tasks are the task
 * controllers the service locator lists under a fixed context name, filtered through the security
 * controller. Unlike the export bean, its cached fields belong to each instance, so every pooled
 * bean instance builds its own list.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(GiasImportTaskController.class)
public class GiasImportTaskControllerBean extends AbstractTaskController implements GiasImportTaskController {
	private List<TaskController> subTasks;
	private SecurityController securityController;
	
	/**
	 * Resolved lazily by class name. On ServiceLocatorException it prints the error and returns
	 * null, retrying on the next call.
	 */
	public SecurityController getSecurityController() {		
		if (securityController == null)
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		return securityController;
	}

	public String getDescr() {
		// Description and title are the same string.
		return getTitle();
	}

	@Override
	public String getTaskName() {
		return "ImportFolderTask";
	}

	@Override
	public String getTitle() {
		return "Загрузка данных";
	}

	/**
	 * Collects the import tasks registered under the imports context and keeps only those the
	 * security controller allows. The list is cached only once filtering completes; a failed lookup
	 * leaves an empty cached list that is never retried.
	 */
	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			if (subTasks == null) {
				List<TaskController> result = new ArrayList<TaskController>();
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe.imports.context", null);
				// A null list from the locator caches an empty result.
				if (list != null) {
					for (TaskController tc : list) {
						if (getSecurityController().allowed(tc))
							result.add(tc);
					}
				}
				subTasks = result;
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			if (subTasks == null)
				subTasks = new ArrayList<TaskController>();
		}

		return subTasks;
	}

}
