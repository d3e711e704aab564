// Stand-in for the and library's AbstractXMLParser: an XMLParser that knows its XMLReaderHandler.
package and.util.xml;

import org.xml.sax.SAXException;

/**
 * An XMLParser that knows the XMLReaderHandler it works in, to push parsers for nested objects and
 * to pop itself.
 */
public abstract class AbstractXMLParser implements XMLParser {

	private XMLReaderHandler handler;

	public AbstractXMLParser(XMLReaderHandler handler) {
		this.handler = handler;
	}

	public XMLReaderHandler getHandler() {
		return handler;
	}

	public void setHandler(XMLReaderHandler handler) {
		this.handler = handler;
	}

	public void pushHandler(XMLParser parser) {
		handler.pushHandler(parser);
	}

	public void popHandler(String name) throws SAXException {
		handler.popHandler(name);
	}
}
