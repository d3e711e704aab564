// Stand-in for the jdbreport library's DefaultReaderHandler: a SAX handler that hands elements to a stack of XMLParsers.
package jdbreport.model.io.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import and.util.xml.XMLParser;

import jdbreport.model.ReportBook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each element goes to the parser on top of the stack. A parser that meets an element whose
 * content another parser reads pushes that parser ({@link #pushParser}); the new parser gets that
 * element's start at once, everything inside it, and its end, after which it is dropped and the
 * element's end goes to the parser below as well. The text handed to endElement is the element's
 * own text, without the text of its child elements.
 */
public class DefaultReaderHandler extends DefaultHandler {

	private static final class Entry {
		final XMLParser parser;
		final int depth;

		Entry(XMLParser parser, int depth) {
			this.parser = parser;
			this.depth = depth;
		}
	}

	private final Deque<Entry> parsers = new ArrayDeque<>();
	private final Deque<StringBuffer> texts = new ArrayDeque<>();
	private int depth;
	private final ReportBook reportBook;

	public DefaultReaderHandler(ReportBook reportBook) {
		this.reportBook = reportBook;
	}

	public ReportBook getReportBook() {
		return reportBook;
	}

	/** Makes the parser read the element being started (name, attributes) and all inside it. */
	public void pushParser(XMLParser parser, String name, Attributes attributes) throws SAXException {
		parsers.push(new Entry(parser, depth));
		parser.startElement(name, attributes);
	}

	/** The parser of the document's root element. */
	public void setRootParser(XMLParser parser) {
		parsers.clear();
		parsers.push(new Entry(parser, 0));
	}

	public XMLParser getCurrentParser() {
		return parsers.isEmpty() ? null : parsers.peek().parser;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		depth++;
		texts.push(new StringBuffer());
		XMLParser parser = getCurrentParser();
		if (parser != null)
			parser.startElement(qName, attributes);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		StringBuffer text = texts.pop();
		if (!parsers.isEmpty()) {
			Entry top = parsers.peek();
			top.parser.endElement(qName, text);
			if (top.depth == depth) {
				parsers.pop();
				if (!parsers.isEmpty())
					parsers.peek().parser.endElement(qName, text);
			}
		}
		depth--;
	}

	public void characters(char[] ch, int start, int length) {
		if (!texts.isEmpty())
			texts.peek().append(ch, start, length);
	}
}
