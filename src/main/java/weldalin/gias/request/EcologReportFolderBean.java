/*
 * Provides a folder entry in the task tree: a fixed title and task name, plus child tasks looked
 * up through the service locator under one context name and kept in a SortedList. The children are
 * fetched once and cached in a static field shared by all instances, and checkAccess always
 * returns false.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

public class EcologReportFolderBean extends AbstractTaskController implements TaskController
{
	/**
	 * Cached child tasks. The field stays null if the lookup throws or returns null, so the next
	 * call tries again and callers may receive null.
	 */
	private static List<TaskController> sortList;       

	public EcologReportFolderBean()
	{
		setOrder(32);
	}
  
  public String getTitle()
  {
    return "ПК Отчетность по объекту техногенного воздействия промышленного предприятия (ОТВ, ОПО, ОНВ)";
  }
  
  public String getTaskName()
  {
    return "EcologReportFolderTask";
  }
  
  public String getDescr()
  {
  	return getTitle();
  }
  
	public List<TaskController> getSubTasks()
	{
		try
		{
			if(sortList == null)
			{
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "EcologReportFolder.context");

				if(list != null)
				{
					sortList = new SortedList();
					sortList.addAll(list);
				}
			}	
		}
		catch(ServiceLocatorException e)
		{
			e.printStackTrace();
		}
		
		return sortList;
	}

	/**
	 * Refuses access for any data and params.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException
	{
		return false;
	}	
}
