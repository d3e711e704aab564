// Stand-in for the and library's XMLParser: the part of a SAX read that one object handles.
package and.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The part of a SAX read that one object handles; the XMLReaderHandler passes it the elements
 * while it is the current parser.
 */
public interface XMLParser extends XMLReader {

	/**
	 * An element starts.
	 * @return true when the parser takes the element's text
	 */
	boolean startElement(String name, Attributes attributes) throws SAXException;

	/** An element ends; value holds its text (when startElement took it). */
	void endElement(String name, StringBuffer value) throws SAXException;

	/** Text of the current element so far. */
	default void characters(StringBuffer value) throws SAXException {
	}

	/** A parser reads no child objects of its own unless it says so. */
	@Override
	default XMLParser createParser(XMLReaderHandler handler) {
		return null;
	}
}
