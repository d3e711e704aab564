/*
 * Nested SAX parser that reapplies the attributes of a TAG element to the shared calculation and
 * gives control back to its parent when that element closes.
 */
package weldalin.firesafety.steamveil.dao;

import weldalin.firesafety.steamveil.SteamVeilCalc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SteamVeilCalcParser extends AbstractXMLParser {
	private SteamVeilCalc calc;

	public SteamVeilCalcParser(XMLReaderHandler parent, SteamVeilCalc calc) {
		super(parent);
		this.calc = calc;
	}

	public boolean startElement(String name, Attributes attrs)
			throws SAXException {
		// Only the TAG element is handled and reported true; every other element returns false and
		// leaves the calculation unchanged.
		if (name.equals(SteamVeilCalc.TAG)) {
			calc.fromXML(attrs);
			return true;
		}
		return false;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals(SteamVeilCalc.TAG)) {
			// Closing TAG pops this parser, so any later elements go back to the parent handler.
			popHandler(name);
			return;
		}
	}

}
