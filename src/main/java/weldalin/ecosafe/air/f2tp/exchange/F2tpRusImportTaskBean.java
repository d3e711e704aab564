/*
 * Registers a stateless remote import task named `F2tpRusImportTask`. It resolves to the same
 * importer service name and shows the same description and title as the 2-tp (air) import task.
 * All other task methods return fixed values: no subtasks, order zero, not read-only, and equal in
 * every comparison.
 */
package weldalin.ecosafe.air.f2tp.exchange;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpAirImporter;
import weldalin.ecosafe.air.f2tp.F2tpRusImportTask;

import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(F2tpRusImportTask.class)
public class F2tpRusImportTaskBean implements F2tpRusImportTask {
	
	/**
	 * Cached importer, set on the first successful lookup and reused afterwards by this bean
	 * instance.
	 */
	private F2tpAirImporter controller;

	public Object getController() throws WeldalinException {
		if (controller == null) {
			try {
				controller = (F2tpAirImporter)ServiceLocatorFactory.getLocator().getService(F2tpAirImporter.class.getName());
			} catch (ServiceLocatorException e) {
				// The stack trace is printed here, and only the message reaches the caller inside
				// `WeldalinException`.
				e.printStackTrace();
				throw new WeldalinException(e.getMessage());
			}
		}
		return controller;
	}

	public String getDescr() {
		return "Импорт данных по форме 2-тп (воздух)";
	}

	public List<TaskController> getSubTasks() {
		// Null rather than an empty list, so callers must check before iterating.
		return null;
	}

	public String getTaskName() {
		return "F2tpRusImportTask";
	}

	public String getTitle() {
		return "Форма 2-тп (воздух)";
	}

	/**
	 * Any caller is permitted, and the check does nothing.
	 */
	@PermitAll
	public void checkAccess() {
	}

	public float getOrder() {
		return 0;
	}

	/**
	 * Ignores the given value, so `getOrder` always returns zero.
	 */
	public void setOrder(float order) {
	}

	public boolean isReadOnly() {
		return false;
	}

	@Override
	public int compareTo(TaskController o) {
		return 0;
	}

	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// Reports no access for every data object and parameter set.
		return false;
	}

}
