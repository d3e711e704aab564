/*
 * Reads the oildevice calculation body. Attributes of the oildevice element go into the
 * calculation, and each stanchion element inside a stanchions block becomes a Stanchion added to
 * the calculation's list. A flag tracks whether parsing is inside that block, and closing
 * oildevice returns control through popHandler.
 */
package weldalin.firesafety.oildevice.dao;

import weldalin.firesafety.oildevice.OildeviceCalc;
import weldalin.firesafety.oildevice.Stanchion;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OildeviceCalcParser extends AbstractXMLParser {

	private OildeviceCalc calc;
	/**
	 * True only between the start and end of the stanchions element; stanchion elements outside it
	 * are not handled.
	 */
	private boolean inStanchions;

	public OildeviceCalcParser(XMLReaderHandler handler, OildeviceCalc calc) {
		super(handler);
		this.calc = calc;
	}

	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (name.equals("oildevice")) {
			calc.fromXML(attributes);
			return true;
		}

		if (inStanchions) {
			if (name.equals("stanchion")) {
				Stanchion r = new Stanchion();
				r.fromXML(attributes);
				calc.getStanchions().add(r);
				return true;
			}
			return false;
		}

		if (name.equals("stanchions")) {
			inStanchions = true;
			// A new list replaces any existing one, so stanchions already on the calculation are
			// dropped; it must exist before the stanchion branch adds to it.
			calc.setStanchions(new ArrayList<>());
			return true;
		}

		return false;
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals("oildevice")) {
			popHandler(name);
			return;
		}

		if (inStanchions && name.equals("stanchions")) {
			inStanchions = false;
		}
	}
}
