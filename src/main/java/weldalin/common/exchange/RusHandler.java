package weldalin.common.exchange;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX-обработчик таблиц программы "Русь", выгруженных в XML (строки - элементы ROW с полями в
 * атрибутах): все элементы разбирает парсер {@link #getDefaultHandler()}.
 */
public abstract class RusHandler extends XMLReaderHandler {

	public abstract XMLParser getDefaultHandler();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String name = qName == null || qName.length() == 0 ? localName : qName;
		if (rootName == null)
			rootName = name;
		// Every element, the root included, goes to the one default parser, fetched on the first
		// element.
		if (handler == null)
			handler = getDefaultHandler();
		// handler is used without a null check, so getDefaultHandler() must not return null.
		isParse = handler.startElement(name, attributes);
	}
}
