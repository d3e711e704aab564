package weldalin.gias.request;

/**
 * Задача экспорта данных по предприятиям
 */
public class RusDataExportTaskBean extends NuAllDataExportTaskBean {
	
	/**
	 * Returned by getDescr as the task description.
	 */
	private String toolTip = "Экспорт данных по предприятиям";
	
	//------------------------------------------------------------------------------------------------------------------------

	/**
	 * Конструктор
	 * @param title заголовок задачи
	 * @param block код блока
	 */
	public RusDataExportTaskBean(String title, int block) {
		super(title, block);
	}
	
	/**
	 * Создает контроллер задачи
	 */
	@Override
	protected Object createController() {
		// Each call builds a fresh exporter carrying this task's title and block code.
		RusDataExporterBean controller = new RusDataExporterBean();
		controller.setCaption(getTitle());
		controller.setBlock(getBlock());
		return controller;
	}

	/**
	 * Возвращает описание задачи 
	 */
	public String getDescr() {
		return toolTip;
	}
	
	/**
	 * Возвращает имя задачи
	 */
	public String getTaskName() {
		// Fixed identifier for this task kind, independent of the title.
		return "RusDataExportTask";
	}

}
