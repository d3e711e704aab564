/*
 * Handles the pumping element for the reader handler: a start tag with that name loads the shared
 * calculation's fields from its attributes, and the matching end tag calls popHandler to leave
 * this parser.
 */
package weldalin.firesafety.pumping.dao;

import weldalin.firesafety.pumping.PumpingCalc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalcPumpingParser extends AbstractXMLParser {

	private PumpingCalc calc;

	public CalcPumpingParser(XMLReaderHandler handler, PumpingCalc calc) {
		super(handler);
		this.calc = calc;
	}

	@Override
	public boolean startElement(String name, Attributes attr) throws SAXException {
		if (name.equals(PumpingCalc.TAG)) {
			calc.fromXML(attr);
			return true;
		}
		return false;
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals(PumpingCalc.TAG)) {
			popHandler(name);
		}
	}
}
