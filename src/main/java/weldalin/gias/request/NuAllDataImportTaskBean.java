/*
 * Registers the nature-user all-data import as a task with a fixed name, title and description,
 * and lazily creates one NuAllDataImporterBean per bean instance through createController, which a
 * subclass can override.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.gias.NuAllDataImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class) 
@Stateless
public class NuAllDataImportTaskBean extends AbstractTaskController  {

	private NuAllDataImporter controller;

	public String getDescr() 
	{
		return "Импорт всех данных по предприятиям";
	}
	
	public Object getController() throws WeldalinException 
	{
		if(controller == null)
			controller = createController();
		
		return controller;
	}

	protected NuAllDataImporter createController(){

		NuAllDataImporterBean controller = new NuAllDataImporterBean();		
		
		return controller;
	}

	public String getTaskName() 
	{
		return "NuAllDataImportTask";
	}

	public String getTitle() 
	{
		return "Данные предприятия";
	}	

}
