/*
 * Sub-parser for the gasdevice element. A start tag of that name reloads the calc's inputs from
 * its attributes, and the matching end tag removes this parser from the handler.
 */
package weldalin.firesafety.gasdevice.dao;

import weldalin.firesafety.gasdevice.GasdeviceCalc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GasdeviceCalcParser extends AbstractXMLParser {

	private GasdeviceCalc calc;

	public GasdeviceCalcParser(XMLReaderHandler handler, GasdeviceCalc calc) {
		super(handler);
		this.calc=calc;
	}

	@Override
	public boolean startElement(String tag, Attributes att) throws SAXException {
		if (tag.equals(GasdeviceCalc.TAG)){
			calc.fromXML(att);
			// true marks the tag as handled, and any other tag returns false.
			return true;
		}
		else return false;
	}

	@Override
	public void endElement(String tag, StringBuffer value) throws SAXException {
		if (tag.equals(GasdeviceCalc.TAG)){
			popHandler(tag);
		}
	}
}
