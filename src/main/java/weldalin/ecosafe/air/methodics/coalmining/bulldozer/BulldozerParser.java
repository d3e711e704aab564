/*
 * Reads a bulldozers XML element into a Bulldozers object through start and end element callbacks.
 * The bulldozers element sets the calculation's inputs from its attributes, and bulldozerlist
 * switches the parser into list mode. Each bulldozer element inside that list adds one Bulldozer,
 * whose kind code is resolved through the BulldozerKindController reached from the dao. When
 * bulldozers closes, the object is appended to the caller's list.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BulldozerParser extends AbstractXMLParser {
	private List<IMethodics> list;

	private Bulldozers bulldozers;

	/**
	 * True between the opening and closing of bulldozerlist; it chooses which branch of
	 * startElement runs.
	 */
	private boolean inBulldozers;

	private BulldozersController dao;

	public BulldozerParser(XMLReaderHandler handler, List<IMethodics> list, Bulldozers excavators,
			BulldozersController dao) {
		super(handler);
		this.list = list;
		this.dao = dao;
		this.bulldozers = excavators;
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		// With a list, the finished object is handed over and the field cleared, so a following
		// bulldozers element builds a new instance. With a null list, the object passed to the
		// constructor stays and is filled in place.
		if (name.equals("bulldozers")) {
			if (list != null) {
				list.add(bulldozers);
				bulldozers = null;
			}
		} else if (name.equals("bulldozerlist")) {
			inBulldozers = false;
		}
	}

	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (inBulldozers) {
			if (name.equals("bulldozer")) {
				Bulldozer b = new Bulldozer();
				String s = attributes.getValue("kind");
				if (s != null) {
					// A non-numeric value throws NumberFormatException. Negative codes leave
					// the kind null, and calc() then fails on that bulldozer.
					int code = Integer.parseInt(s);
					if (code >= 0) {
						try {
							b.setKind(dao.getBulldozerKindController().find(code));
						} catch (DaoException e) {
							throw new SAXException(e);
						}
					}
				}
				// hoursAll first: setHours is clamped by hoursAll
				s = attributes.getValue("hoursAll");
				if (s != null) {
					b.setHoursAll(Integer.parseInt(s));
				}
				s = attributes.getValue("hours");
				if (s != null) {
					b.setHours(Integer.parseInt(s));
				}
				s = attributes.getValue("count");
				if (s != null) {
					b.setCount(Integer.parseInt(s));
				}
				s = attributes.getValue("cycleTime");
				if (s != null) {
					b.setCycleTime(Integer.parseInt(s));
				}
				bulldozers.getBulldozerList().add(b);
				return true;
			}
			// Unknown elements inside the list are not consumed and raise no error.
			return false;
		} else {
			if (name.equals("bulldozerlist")) {
				inBulldozers = true;
				return true;
			} else if (name.equals("bulldozers")) {
				// An existing object is reused, and its list is emptied so bulldozers from an
				// earlier read are not kept.
				if (bulldozers == null) {
					bulldozers = new Bulldozers();
				}
				bulldozers.getBulldozerList().clear();
				String s = attributes.getValue("wetness");
				if (s != null) {
					bulldozers.setWetness(Double.parseDouble(s));
				}
				s = attributes.getValue("windspeed");
				if (s != null) {
					bulldozers.setWindSpeed(Double.parseDouble(s));
				}
				s = attributes.getValue("solidity");
				if (s != null) {
					// iscoal is read only together with solidity and defaults to false; without
					// solidity the field is left as it was.
					int solidity = Integer.parseInt(s);
					boolean isCoal = false;
					s = attributes.getValue("iscoal");
					if (s != null) {
						isCoal = Boolean.parseBoolean(s);
					}
					bulldozers.setSolidity(new SolidityQ(isCoal, solidity));
				}
				s = attributes.getValue("pollcode");
				if (s != null) {
					bulldozers.setPollutant(DustPollutants.getPollutant(Integer.parseInt(s)));
				}
				s = attributes.getValue("category");
				if (s != null) {
					bulldozers.setCategory(Integer.parseInt(s));
				}
				s = attributes.getValue("fuelHour");
				if (s != null) {
					bulldozers.setFuelHour(Double.parseDouble(s));
				}
				s = attributes.getValue("fuelYear");
				if (s != null) {
					bulldozers.setFuelYear(Double.parseDouble(s));
				}
				s = attributes.getValue("nameP");
				if (s != null) {
					// nameP is an ordinal into NameMineral, 0 or 1; other values throw
					// ArrayIndexOutOfBoundsException.
					bulldozers.setNameP(Bulldozers.NameMineral.values()[Integer.parseInt(s)]);
				}
				s = attributes.getValue("sulfur");
				if (s != null) {
					bulldozers.setSulfur(Double.parseDouble(s));
				}
				return true;
			}
		}
		// Reached for any element outside the list other than bulldozerlist or bulldozers.
		throw new SAXException("Неверный формат - " + name);
	}
}
