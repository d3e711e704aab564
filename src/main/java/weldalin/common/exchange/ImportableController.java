package weldalin.common.exchange;

import weldalin.common.view.ProgressListener;

import and.util.xml.XMLReaderHandler;

/**
 * Интерфейс контроллера объектов, импортируемых в текущую базу
 */
public interface ImportableController {

	/**
	 * Возвращает объект для проверки его наличия в БД,
	 * null если проверка не нужна.
	 * 
	 * @param object импортируемый объект
	 * @return объект из списка, имеющий такой же id, или null
	 * @throws ImportException при ошибке доступа к данным
	 */
	Object findOldObject(Object object) throws ImportException;
	
	/**
	 * Сохранение импортированного объекта oldObject и всех его
	 * "детей" в БД, или удаление из БД oldObject и всех его дочерних
	 * объектов, если tp == DELETE, oldObject = null
	 * 
	 * @param tp тип операции (вставка, замена, обноление, удаление)
	 * @param oldObject объект из списка
	 * @param listener объект, получающий сообщения о ходе процесса,
	 * может быть null
	 * @throws ImportException при ошибке операции
	 */
	void importObject(ImportKind tp, Object oldObject, ProgressListener listener) throws ImportException;
	
	/**
	 * Возвращает пакет обработки заданного объекта
	 * 
	 * @param object
	 * @return пакет обработки объекта
	 * @throws ImportException
	 */
	ChildPackage<?> getPackage(Object object) throws ImportException;
	
	/**
	 * Возвращает парсер для создания объектов текущего типа из XML файла
	 * 
	 * @param root обработчик XML
	 * @param tagName имя тега
	 * @return парсер объектов
	 * @throws ImportException
	 */
	ObjectParser createParser(XMLReaderHandler root, String tagName) throws ImportException;
	
	/**
	 * Сохраняет протокол загрузки данных на сервере
	 */
	void sendLog();
}
