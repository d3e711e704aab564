package weldalin.gias.request;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.gias.RusData;
import weldalin.gias.RusPackage;

import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Парсер пакета данных предприятий
 * 
 */
public class RusParser extends AbstractObjectParser {
    
    private RusData data;

	/**
	 * Конструктор
	 * @param handler собственно парсер
	 */
    public RusParser(XMLReaderHandler handler) {
		super(handler);
	}

	/**
	 * Обработчик начала тега
	 * @param tagName тег
	 * @param attrs атрибуты тега
	 */
    public boolean startElement(String tagName, Attributes attrs) throws SAXException {        
        // Only the package tag is handled; a new one replaces any earlier data, and attributes
        // absent from it arrive as null.
        if(tagName.equals(RusPackage.TAG)) {
        	String nuCode = attrs.getValue("nuCode");
        	String caption = attrs.getValue("name");
        	String fileName = attrs.getValue("file");
            data = new RusData(nuCode, fileName, caption);
            return true;
        }
        // false tells the caller this parser did not take the tag.
        return false;
    }

	/**
	 * Обработчик конца тега
	 * @param tagName тег
	 */
	public void endElement(String tagName, StringBuffer buff) throws SAXException {
        if(tagName.equals(RusPackage.TAG)) {
        	// Closing the package tag hands control back to the previous handler.
        	getHandler().popHandler(tagName);
        } else
            return;
    }

	/**
	 * Возвращает объект из разобранного пакета данных
	 */
    @Override
    public Object getObject() {        
        return data;
    }
    
}
