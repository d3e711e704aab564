/*
 * Supplies the top air task node with a fixed title, task name and description, an order value of
 * 3 set at construction, and a sub-task list fetched once by lookup. The list sits in a static
 * field, so all instances of the bean share the first non-null result, and access checks deny for
 * any parent and params.
 */
package weldalin.ecosafe.air.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.AirController;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Stateless;

@Stateless
public class AirControllerBean
		extends AbstractTaskController
		implements AirController
{

	private static List<TaskController> sortList;

	public AirControllerBean() {
		setOrder(3f);
	}

	/**
	 * @see weldalin.common.TaskController#getTitle()
	 */
	public String getTitle() {
		return "ПК Атмосферный воздух";
	}

	/**
	 * @see weldalin.common.TaskController#getTaskName()
	 */
	public String getTaskName() {
		return "AirTask";
	}

	/**
	 * @see weldalin.common.TaskController#getDescr()
	 */
	public String getDescr() {
		return "ПК Атмосферный воздух";
	}

	/**
	 * @see weldalin.common.ITaskController#getSubTasks()
	 */
	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() {
		try {
			// The lookup repeats on each call until it yields a non-null list; from then on the
			// same list object is returned, while a null result leaves the cache empty for a
			// retry.
			if ( sortList == null ) {
				List<TaskController> list = ServiceLocatorFactory.getLocator()
						.getTasks("weldalin.ecosafe", "Air.context");
				if ( list != null ) {
					sortList = new SortedList();
					sortList.addAll(list);
				}
			}
		}
		catch ( ServiceLocatorException e ) {
			// A lookup failure is only printed, and since the cache is still null here the caller
			// receives null rather than an exception.
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public boolean checkAccess(Object parent, TaskParams params) throws WeldalinException {
		return false;
	}
}
