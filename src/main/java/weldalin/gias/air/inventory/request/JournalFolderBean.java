/*
 * Folder task for production control: its subtasks come from the production-control context, and
 * checkAccess grants it from licence data. Subtasks are looked up once, sorted, and cached, and
 * only when the program kind is 1.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import and.util.SortedList;

import java.util.List;

/**
 * Задача "ПК Производственный контроль"
 *
 */
public class JournalFolderBean extends AbstractTaskController implements TaskController
{
	private static final String POD1_3 = "070_pod1-3";

	private List<TaskController> sortList;

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException
	{
		try
		{
			if(sortList == null)
			{
				if(TaskParams.KIND_PROG == 1)
				{
					List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "ProductionControl.context");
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
			e.printStackTrace();
		}
		// Null when the program kind is not 1 or the lookup failed; a later call retries.
		return sortList;
	}

	@Override
	public String getTaskName()
	{
		return "JournalFolderTask";
	}

	@Override
	public String getTitle()
	{
		return "ПК Производственный контроль";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException
	{
		// The data argument must be licence data, or the cast fails.
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");

		if(appName != null)
		{
			// "all" grants access without checking expiry.
			if("all".equals(appName)) return true;

			// The code must be followed by a semicolon: "a;070_pod1-3;" matches, but
			// "a;070_pod1-3" at the end does not and leads to false.
			if(appName.contains(POD1_3 + ";"))
			{
				String d = licData.getProperty(POD1_3 + ".expire");

				if(d != null && d.length() > 0)
				{
					// Expiry is parsed as a long and compared with TaskParams.CT; a non-numeric
					// value makes the parse throw, and an expired licence throws instead of
					// returning false, so a returned result here is always true.
					boolean result = Long.parseLong(d) > TaskParams.CT;
					if(!result) throw new UserException("Срок действия лицензии закончился.");
					return result;
				}
				else
					return true;
			}
		}
		// Reached when the property is missing or names neither "all" nor this code.
		return false;
	}
}
