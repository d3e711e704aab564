// Stand-in for the and library's XMLReaderHandler: a SAX handler over a stack of XMLParsers.
package and.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that passes elements to a stack of XMLParsers. The current parser (handler) gets
 * each element; a parser pushes a parser for a nested object and that one pops itself at its
 * closing element, which then also reaches the parser below.
 */
public class XMLReaderHandler extends DefaultHandler {

	/** Name of the document's root element, set by the subclass when it meets it. */
	protected String rootName;
	/** The current parser. */
	protected XMLParser handler;
	/** The current element's text is collected (the parser asked for it). */
	protected boolean isParse;

	/** Built with its parser: the handler itself hands each element to the current parser. */
	private final boolean dispatch;
	private final List<XMLParser> stack = new ArrayList<XMLParser>();
	private StringBuffer value = new StringBuffer();

	/** A handler whose subclass hands the elements to its parsers in startElement. */
	public XMLReaderHandler() {
		this.dispatch = false;
	}

	/** A handler that reads the document with the parser (and the parsers it pushes). */
	public XMLReaderHandler(XMLParser handler) {
		this.handler = handler;
		this.dispatch = true;
	}

	public String getRootName() {
		return rootName;
	}

	/** Makes the parser current; the one before comes back when it pops. */
	public void pushHandler(XMLParser parser) {
		stack.add(handler);
		handler = parser;
	}

	/**
	 * The current parser is done: the parser below it becomes current again and also gets the
	 * closing element.
	 */
	public void popHandler(String name) throws SAXException {
		handler = stack.isEmpty() ? null : stack.remove(stack.size() - 1);
		if (handler != null) {
			handler.endElement(name, value);
		}
	}

	/**
	 * Starts a new element's text. A handler built with its parser then hands the element to the
	 * current parser; subclasses do that themselves after calling this.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		value = new StringBuffer();
		if (dispatch) {
			String name = qName == null || qName.length() == 0 ? localName : qName;
			if (rootName == null) {
				rootName = name;
			}
			isParse = handler != null && handler.startElement(name, attributes);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (isParse) {
			value.append(ch, start, length);
			if (handler != null) {
				handler.characters(value);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = qName == null || qName.length() == 0 ? localName : qName;
		StringBuffer v = value;
		if (handler != null) {
			handler.endElement(name, v);
		}
		value = new StringBuffer();
		isParse = false;
	}
}
