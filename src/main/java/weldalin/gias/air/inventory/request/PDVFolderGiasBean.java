/*
 * Folder task whose subtasks are those registered under the air and PDV contexts, held in a sorted
 * list. It returns subtasks only when the program kind is 2, building and caching the list on the
 * first successful lookup.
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
 * Задача "ПДВ_Формирование проекта нормативов"
 *
 */
public class PDVFolderGiasBean extends AbstractTaskController implements TaskController
{
	private List<TaskController> sortList;

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException
	{
		// Checked before the cache, so any other program kind yields null even after the list
		// exists.
		if(TaskParams.KIND_PROG != 2) return null;
		try
		{
			if(sortList == null )
			{
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "PDVFolderGias.context");
				if(list != null)
				{
					sortList = new SortedList();
					sortList.addAll(list);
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
		return "FolderTask";
	}

	@Override
	public String getTitle()
	{
		return "Формирование сводного проекта нормативов ПДВ, нормирование выбросов";
	}
}
