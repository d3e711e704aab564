/*
 * Folder task for emission norms and limits whose only subtask is a NormSPGiasTaskController
 * titled like this folder. Subtasks exist only when the program kind is 2.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.NormSPGiasTaskController;
import weldalin.ecosafe.air.inventory.NormSPTaskController;

import java.util.ArrayList;
import java.util.List;

/**
 * Задача "Нормативы, лимиты выбросов, срок достижения ПДВ"
 *
 */
public class NormFolderGiasBean extends AbstractTaskController implements TaskController
{
	private List<TaskController> sortList;

	public NormFolderGiasBean()
	{
		super();
		// Sets this folder's order among sibling tasks.
		setOrder(2.5f);
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException
	{
		// Checked before the cache, so any other program kind yields null even after the list was
		// built.
		if(TaskParams.KIND_PROG != 2) return null;
		if(sortList == null)
		{
			// Built once and reused; it takes its title from this folder.
			NormSPTaskController contr = new NormSPGiasTaskController();
			contr.setTitle(getTitle());
			sortList = new ArrayList<>();
			sortList.add(contr);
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
		return "Нормативы, лимиты выбросов, срок достижения ПДВ";
	}
}
