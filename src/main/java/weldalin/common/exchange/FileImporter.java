package weldalin.common.exchange;

/**
 * Интерфейс сервиса для загрузки объектов из файла.
 */
public interface FileImporter extends Importer {
	
	/**
	 * File extensions for the two supported transport file formats.
	 */
	String ZLB = "zlb";
	String ZIP = "zip";

	/**
	 * Установить файл для приема объектов из транспортного файла
	 * @param buffer byte[] массив байт файла.
	 */
	void setBuffer(byte[] buffer);
	
	/**
	 * Установить файл для приема объектов из транспортного файла
	 * @param buffer byte[] массив байт файла.
	 * @param fileName имя файла.
	 */
	void setBuffer(byte[] buffer, String fileName);

	/**
	 * Путь к файлу.
	 * @param path - строка задающая путь к файлу.
	 */
	void setPath(String path);

}
