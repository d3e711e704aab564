/*
 * Folder entry for summary emission data: it holds a fixed title and task name and lists child
 * tasks found through the service locator under its own context name. The children are loaded on
 * the first call into a static SortedList shared by every instance, and access is always refused.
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

public class EcologReportSumFolderBean extends AbstractTaskController implements TaskController
{
	/**
	 * Shared child-task cache; a failed or empty lookup leaves it null, so getSubTasks retries on
	 * a later call and may return null.
	 */
	private static List<TaskController> sortList;       

	public EcologReportSumFolderBean()
	{
		setOrder(32);
	}
  
  public String getTitle()
  {
    return "Сводные  данные по выбросам ЗВ в календарном году по 2 ТП (воздух)";
  }
  
  public String getTaskName()
  {
    return "EcologReportSumFolderTask";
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
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "EcologReportSumFolder.context");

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
	 * Refuses access whatever the arguments are.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException
	{
		return false;
	}	
}
