/*
 * SAX callback parser that rebuilds a Transporter from the XML written by Transporter.toXML. The
 * inTransport flag switches between reading the root "transporter" attributes and reading
 * "transport" rows inside "transportlist". In list mode each finished transporter is appended to
 * the list and the field is cleared so the next root element creates a fresh object. In single
 * mode the given object is filled in place and is not added to any list.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML парсер методики
 */

public class TransporterParser extends AbstractXMLParser {

    /**
     * True only between the start and end of "transportlist"; while set, only "transport" elements
     * are accepted.
     */
    private boolean inTransport;

	private Transporter transporter;

	private List<IMethodics> list;

	/**
	 * Either list or methodics is expected to be null: a list means collect new objects, a
	 * methodics means fill that one object.
	 */
	public TransporterParser(XMLReaderHandler reader,List<IMethodics> list, Transporter methodics, TransporterController dao) {
		super(reader);
		this.list = list;
		transporter = methodics;
	}

	@Override
	public boolean startElement(String name,Attributes attributes) throws SAXException {
        // Missing attributes keep the Transport defaults; a non-numeric value throws
        // NumberFormatException out of this method.
        if (inTransport) {
            if (name.equals("transport")) {
                Transport transport = new Transport();
                String value = attributes.getValue( "kind" );
                if (value != null) {
                    transport.setKind(value);
                }
                value = attributes.getValue( "hoursAll" );
                if (value != null) {
                    transport.setHoursAll( Integer.parseInt(value) );
                }
                value = attributes.getValue( "count" );
                if (value != null) {
                    transport.setCount( Integer.parseInt(value) );
                }
                value = attributes.getValue( "speed" );
                if (value != null) {
                    transport.setSpeed( Double.parseDouble(value) );
                }
                value = attributes.getValue( "length" );
                if (value != null) {
                    transport.setLength( Double.parseDouble(value) );
                }
                value = attributes.getValue( "width" );
                if (value != null) {
                    transport.setWidth( Double.parseDouble(value) );
                }
                value = attributes.getValue("protection");
                if (value != null) {
                    // The ordinal indexes Protection.values() directly, so a value outside the
                    // enum's range throws ArrayIndexOutOfBoundsException.
                    transport.setProtection( Protection.values()[Integer.parseInt(value)] );
                }
                transporter.getTransportList().add( transport );
                return true;
            }
            // Any other element inside the list is reported back as not handled rather than
            // rejected.
            return false;
        }

        if (name.equals("transportlist")) {
            inTransport = true;
            return true;
		}

        if (name.equals("transporter")) {
            // The list is cleared so rows loaded earlier into a reused object are not kept
            // alongside the parsed ones; values still pass through the setters, so moisture and
            // wind speed are clamped.
            if (transporter == null) transporter = new Transporter();
            transporter.getTransportList().clear();
            String value = attributes.getValue("wetness");
            if (value != null) {
                transporter.setWetness( Double.parseDouble(value) );
            }
            value = attributes.getValue("windspeed");
            if (value != null) {
                transporter.setWindSpeed( Double.parseDouble(value) );
            }
            value = attributes.getValue("pollcode");
            if (value != null) {
                transporter.setPollutant( DustPollutants.getPollutant( Integer.parseInt(value) ) );
            }
            value = attributes.getValue("closed");
            if (value != null) {
                transporter.setClosed( Boolean.parseBoolean(value) );
            }
            value = attributes.getValue("dustSuppr");
            if (value != null) {
                transporter.setDustSuppr( Double.parseDouble(value) );
            }
            return true;
        }
        // Outside the list, any element other than "transportlist" or "transporter" aborts
        // parsing.
        throw new SAXException("Неверный формат - "+name);
	}

	@Override
	public void endElement(String name, StringBuffer characterBuffer) throws SAXException {
		// Only in list mode is the object handed over and the field reset; in single mode the
		// caller's object stays filled.
		if (name.equals("transporter")) {
			if (list != null) {
				list.add(transporter);
				transporter = null;
			}
		} else if (name.equals("transportlist")) {
			inTransport = false;
		}
	}
}
