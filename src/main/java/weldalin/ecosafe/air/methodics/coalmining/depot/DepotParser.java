/*
 * Reads back the XML that Depots.toXML and Depot.toXML write, as callbacks from a SAX-style
 * reader. A depots element creates or reuses a Depots holder and clears its depot list. A
 * depotlist element sets the flag under which each depot element becomes a Depot appended to that
 * list. The closing depots tag hands the holder to the caller's list.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DepotParser extends AbstractXMLParser {

	/**
	 * When not null, each finished Depots is added here and the next depots element builds a new
	 * one. When null, the Depots passed to the constructor is filled in place.
	 */
	private List<IMethodics> list;
	private Depots depots;
	/**
	 * Set only between the depotlist start and end tags. A depot element is accepted only while it
	 * is true.
	 */
	private boolean inDepots;

	public DepotParser(XMLReaderHandler handler, List<IMethodics> list, Depots depots,
			DepotsController dao) {
		super(handler);
		this.list = list;
		this.depots = depots;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals(Depots.TAG)) {
			if (list != null) {
				list.add(depots);
				// Dropping the reference makes the next depots start tag create a fresh Depots
				// instead of clearing the one just added.
				depots = null;
			}
		} else if (name.equals("depotlist")) {
			inDepots = false;
		}
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (inDepots) {
			if (name.equals(Depot.TAG)) {
				Depot depot = new Depot();
				depot.setName(attributes.getValue("name"));
				String s = attributes.getValue("protection");
				if (s != null) {
					// The attribute holds the enum ordinal written by Depot.toXML, so
					// protection="2" selects the third Protection constant. An ordinal out of
					// range throws ArrayIndexOutOfBoundsException.
					depot.setProtection(Protection.values()[Integer.parseInt(s)]);
				}
				s = attributes.getValue("area");
				if (s != null) {
					depot.setArea(Double.parseDouble(s));
				}
				s = attributes.getValue("wetness");
				if (s != null) {
					depot.setWetness(Double.parseDouble(s));
				}
				s = attributes.getValue("windSpeed");
				if (s != null) {
					depot.setWindSpeed(Double.parseDouble(s));
				}
				s = attributes.getValue("dustSuppress");
				if(s != null) {
					depot.setDustSuppress(Double.parseDouble(s));
				}
				s = attributes.getValue("pollCode");
				if (s != null) {
					depot.setPollutant(DustPollutants.getPollutant(Integer.parseInt(s)));
				}
				depots.getSecondDAOList().add(depot);
			} else {
				return false;
			}
		} else if (name.equals("depotlist")) {
			inDepots = true;
		} else if (name.equals(Depots.TAG)) {
			if (depots == null) {
				depots = new Depots();
			}
			// A reused Depots then holds only the depots read from this element.
			depots.getSecondDAOList().clear();
			String s = attributes.getValue("snowDay");
			if (s != null) {
				depots.setSnowDay(Integer.parseInt(s));
			}
			s = attributes.getValue("rainHours");
			if (s != null) {
				depots.setRainHours(Integer.parseInt(s));
			}
		} else {
			// A depot element placed before depotlist also ends up here.
			throw new SAXException("Неверный формат - " + name);
		}
		return true;
	}
}
