/*
 * Folder task whose subtasks are those registered under the production-control and air contexts,
 * held in a sorted list. The list is built on the first call that finds a program kind of 1 and a
 * successful lookup, then reused.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

/**
 * Задача "Журнал задач загрязнения атмосферы"
 *
 */
public class JournalAirFolderBean extends AbstractTaskController implements TaskController
{
	private List<TaskController> sortList;

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException
	{
		try
		{
			if(sortList == null)
			{
				// With any other program kind nothing is cached and null is returned.
				if(TaskParams.KIND_PROG == 1)
				{
					List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/ProductionControl.context", "Air.context");
					if(list != null)
					{
						sortList = new SortedList();
						sortList.addAll(list);
					}
				}
			}
		}
		catch(ServiceLocatorException e)
		{
			// A failed lookup leaves the list null, so the next call retries.
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public String getTaskName()
	{
		return "JournalAirFolderTask";
	}

	@Override
	public String getTitle()
	{
		return "Производственный контроль атмосферного воздуха";
	}
}
