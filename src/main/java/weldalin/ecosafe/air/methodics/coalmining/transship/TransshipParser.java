/*
 * Fills Transship objects from the attributes of transship XML elements. startElement copies each
 * attribute that is present through the matching setter, so the setters' clamping and rounding
 * still apply. endElement hands the finished object to the list when one was given. With a list,
 * each element yields a fresh object; without one, the attributes go into the object passed in.
 */
package weldalin.ecosafe.air.methodics.coalmining.transship;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransshipParser extends AbstractXMLParser {

	/**
	 * Receives each completed object; null when parsing into a single given object.
	 */
	private List<IMethodics> list;
	private Transship transship;

	public TransshipParser(XMLReaderHandler hndlr, List<IMethodics> l, Transship t, TransshipController dao) {
		super(hndlr);
		list = l;
		transship = t;
	}

	@Override
	public void endElement(String name, StringBuffer buffer) throws SAXException {
		if (name.equals(Transship.TAG)) {
			if (list != null) {
				list.add(transship);
				// Clearing the field makes the next element start from a new object, so list
				// entries are never shared.
				transship = null;
			}
		}
	}

	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (name.equals(Transship.TAG)) {

			if (transship == null) transship = new Transship();

			// Absent attributes keep the value the object already holds; a malformed number throws
			// NumberFormatException from the parse call.
			String s = attributes.getValue("dustsuppr");
			if (s != null) transship.setDustSuppr(Double.parseDouble(s));

			s = attributes.getValue("wetness");
			if (s != null) transship.setWetness(Double.parseDouble(s));

			s = attributes.getValue("windspeed");
			if (s != null) transship.setWindSpeed(Double.parseDouble(s));

			s = attributes.getValue("pollcode");
			if (s != null) transship.setPollutant(DustPollutants.getPollutant(Integer.parseInt(s)));

			s = attributes.getValue("less20Min");
			if (s != null) transship.setLess20Min(Boolean.parseBoolean(s));

			s = attributes.getValue("height");
			if (s != null) transship.setHeight(Double.parseDouble(s));

			s = attributes.getValue("protection");
			// The attribute is an enum ordinal; a value outside the enum's range throws
			// ArrayIndexOutOfBoundsException.
			if (s != null) transship.setProtection(Protection.values()[Integer.parseInt(s)]);

			s = attributes.getValue("amountY");
			if (s != null) transship.setAmountY(Double.parseDouble(s));

			s = attributes.getValue("amountH");
			if (s != null) transship.setAmountH(Double.parseDouble(s));
		}
		else {
			throw new SAXException("Неверный формат - " + name);
		}
		return true;
	}
}
