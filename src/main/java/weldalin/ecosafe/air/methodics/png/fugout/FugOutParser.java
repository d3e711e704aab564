/*
 * SAX element parser that reads a "fugout" element's attributes into a FugOut, either the one
 * given to the constructor or a new one.
 */
package weldalin.ecosafe.air.methodics.png.fugout;

import weldalin.ecosafe.air.methodics.IMethodics;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FugOutParser extends AbstractXMLParser {
	private FugOut fugOut;
	
	public FugOutParser(XMLReaderHandler manager, List<IMethodics> list,FugOut fugOut, FugOutController controller){
		super(manager);
		this.fugOut = fugOut;
	}
	@Override
	public void endElement(String name, StringBuffer buffer) throws SAXException {}
	
	@Override
	public boolean startElement(String name, Attributes atts) throws SAXException {
		// Returning true marks the element as handled; any other element name returns false and is
		// left alone.
		if("fugout".equals(name)) {
			// A FugOut is created only when none was supplied.
			if(fugOut==null)
				fugOut = new FugOut();
			fugOut.fromXML(atts);
			return true;
		}
		return false;
	}
	
}
