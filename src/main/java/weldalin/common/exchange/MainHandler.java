package weldalin.common.exchange;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX-обработчик файла обмена: корневой элемент определяет вид данных, и его разбирает парсер
 * {@link #getDefaultHandler(String)}; вложенные объекты разбирают парсеры, которые он помещает в
 * стек.
 */
public abstract class MainHandler extends XMLReaderHandler {

	/** Парсер документа с корневым элементом kind */
	public abstract XMLParser getDefaultHandler(String kind);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String name = qName == null || qName.length() == 0 ? localName : qName;
		// Only the first element is the root and chooses the parser; a handler set before parsing
		// began is kept.
		if (rootName == null) {
			rootName = name;
			if (handler == null)
				handler = getDefaultHandler(name);
		}
		// With no parser for this root kind, elements are skipped and isParse keeps its previous
		// value.
		if (handler != null)
			isParse = handler.startElement(name, attributes);
	}
}
