/*
 * Stateless remote task controller for data export. It returns fixed description, task-name and
 * title strings, and builds its sub-task list by asking the service locator for every task
 * registered under the exports context.
 */
package weldalin.ecosafe.exports.bean;

import weldalin.common.AbstractTaskController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.exports.ExportGiasController;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(ExportGiasController.class)
public class ExportGiasControllerBean extends AbstractTaskController implements ExportGiasController
{

	public String getDescr()
	{
		return "Экспорт данных";
	}

	public List<TaskController> getSubTasks() 
	{
		try {
			return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe.exports.context", "");
		} 
		catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		
		// Reached only when the locator lookup throws, so callers get null rather than an empty
		// list, and the failure is only printed.
		return null;
	}

	public String getTaskName() 
	{
		return "ExportTask";
	}

	public String getTitle() 
	{
		return "Выгрузка данных";
	}
}
