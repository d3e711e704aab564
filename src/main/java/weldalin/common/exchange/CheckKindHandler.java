package weldalin.common.exchange;

import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Определяет вид XML-файла по корневому элементу: запоминает его имя и прекращает разбор.
 */
public class CheckKindHandler extends XMLReaderHandler {

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		rootName = qName == null || qName.length() == 0 ? localName : qName;
		// Throwing is the only way to stop a SAX parse early; the caller must catch this exception
		// and then read rootName.
		throw new SAXException("Корневой элемент: " + rootName);
	}
}
