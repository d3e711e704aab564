package weldalin.common.exchange;

/**
 * Интерфейс сервиса для выгрузки объектов в файл.
 */
public interface FileExporter extends Exporter {
	
	/**
	 * @return Имя файла для записи
	 */
	String getFileName();

}
