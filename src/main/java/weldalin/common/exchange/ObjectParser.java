package weldalin.common.exchange;

import and.util.xml.XMLParser;

/**
 * Базовый Хэндлер парсинга XML для импортируемых объектов
 */
public interface ObjectParser extends XMLParser {


	/**
	 * Возвращает объект, созданный из тегов XML
	 */
	Object getObject();
}
