/*
 * Parses the root element of an overpass fire calculation in XML, copying its attributes into the
 * OverpassCalc shared with CalcOverpassHandler. It detaches itself once that element closes.
 */
package weldalin.firesafety.overpass.dao;

import weldalin.firesafety.overpass.OverpassCalc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Парсинг для расчета пожара на эстакадах в XML
 *
 */
public class CalcOverpassParser extends AbstractXMLParser {

	private OverpassCalc calc;

	public CalcOverpassParser(XMLReaderHandler handler, OverpassCalc calc) {
		super(handler);
		this.calc = calc;
	}

	@Override
	public boolean startElement(String tag, Attributes attributes) throws SAXException {
		boolean res = true;
		// Only the root tag is handled. Its attributes are applied again, over those
		// CalcOverpassHandler already applied. Any other tag returns false.
		if (tag.equals(OverpassCalc.TAG)) {
			calc.fromXML(attributes);
		} else {
			res = false;
		}
		return res;
	}

	@Override
	public void endElement(String uri, StringBuffer buf) throws SAXException {
		// Closing tags other than the root are ignored, so the parser stays active until the root
		// ends.
		if (uri.equals(OverpassCalc.TAG)) {
			popHandler(uri);
		}
	}
}
