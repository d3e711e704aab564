/*
 * Folder entry for the section 1 emission report: it holds a fixed title and task name and lists
 * child tasks that the service locator returns for its context name. They are cached on first use
 * in a static SortedList shared by all instances, and checkAccess always answers false.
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

public class EcolorReportSum2TP1RFolderBean extends AbstractTaskController implements TaskController
{
	/**
	 * Cache shared by all instances; it remains null when the locator throws or finds nothing,
	 * which makes the next getSubTasks call try again.
	 */
	private static List<TaskController> sortList;       

	public EcolorReportSum2TP1RFolderBean()
	{
		setOrder(32);
	}
  
  public String getTitle()
  {
    return "Выбросы загрязняющих веществ, их очистка и утилизация (раздел 1 формы 2-тп (воздух)";
  }
  
  public String getTaskName()
  {
    return "EcologReportSum2TP1RFolderTask";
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
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "EcologReportSum2TP1RFolder.context");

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
	 * Refuses access unconditionally.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException
	{
		return false;
	}	
}
