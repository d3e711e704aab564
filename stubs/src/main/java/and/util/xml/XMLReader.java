// Stand-in for the and library's XMLReader: an object that can give a parser for its own XML.
package and.util.xml;

public interface XMLReader {

	/**
	 * A parser that reads this object's child elements from the handler's stream, or null when
	 * the object reads none.
	 */
	XMLParser createParser(XMLReaderHandler handler);
}
