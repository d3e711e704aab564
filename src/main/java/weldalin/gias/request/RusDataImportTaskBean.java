package weldalin.gias.request;

import weldalin.common.TaskController;
import weldalin.gias.NuAllDataImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задача импорта данных по предприятиям
 * 
 */
@Remote(TaskController.class)
@Stateless
public class RusDataImportTaskBean extends NuAllDataImportTaskBean {
	
	/**
	 * Held per bean instance; the bean is stateless, so the value is not tied to one client.
	 */
	private String title;	
	
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * создает контроллер
	 */
	@Override
	protected NuAllDataImporter createController() {
		// A fresh importer per call; nothing is configured on it here.
		return new RusDataImporterBean();
	}
	
	/**
	 * возвращает описание задачи
	 */
	@Override
	public String getDescr() {
		return "Импорт данных по предприятиям";
	}

	/**
	 * возвращает наименование задачи импорта
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * устанавливает наименование задачи импорта
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
