/*
 * Provides a do-nothing base for XML object parsers: every start element gets false back and every
 * end element is ignored, so subclasses override only the callbacks they need.
 */
package weldalin.common.exchange;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractObjectParser extends AbstractXMLParser implements ObjectParser {
		
	public AbstractObjectParser(XMLReaderHandler parent) {
		super(parent);
	}

	public void endElement(String name, StringBuffer value) throws SAXException { }

	@Override
	public boolean startElement(String name, Attributes attributes)	throws SAXException {
		return false;
	}
	
}
