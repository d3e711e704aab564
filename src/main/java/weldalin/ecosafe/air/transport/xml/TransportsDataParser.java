/*
 * Reads a TransportsData element tree. Attributes of the Transports root go to td.fromXML, and a
 * transports element resets td's list to a new empty list and sets inTransports. Each transport
 * child inside it becomes a subclass chosen by its kind attribute, is appended to the list, is
 * filled from its attributes, and is handed to a pushed TransportParser for its nested pollutants.
 * Closing transports clears the flag, and closing Transports pops this parser.
 */
package weldalin.ecosafe.air.transport.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.transport.AbstractTransport;
import weldalin.ecosafe.air.transport.AutomobileTransport;
import weldalin.ecosafe.air.transport.BusTransport;
import weldalin.ecosafe.air.transport.OtherTransport;
import weldalin.ecosafe.air.transport.Transport;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.air.transport.TruckTransport;

import and.util.Utilities;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Парсит IPostable 'Перечень локальных источников загрязнения среды по АТП'
 *
 */
public class TransportsDataParser extends AbstractObjectParser {
	private TransportsData td;
	private boolean inTransports;
	
	public TransportsDataParser(XMLReaderHandler handler, TransportsData td) {
		super(handler);
		this.td=td;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if(inTransports) {
			if(name.equals("transport")) {
				// The parsed kind is matched against Kind ordinals in createTransport; an unknown
				// kind yields null, so the element falls through to return false and nothing is
				// added to the list.
				AbstractTransport transport = createTransport(Utilities.parseInt(attributes.getValue("kind")));
				if(transport!=null) {
					td.getTransports().add(transport);
					transport.fromXML(attributes);
					pushHandler(new TransportParser(getHandler(), transport));
					return true;
				}
			}
		}
		else {
			if(name.equals("transports")) {
				td.setTransports(new ArrayList<Transport>());
				inTransports=true;
				return true;
			}
			if(name.equals("Transports")) {
				td.fromXML(attributes);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Maps a Kind ordinal to a concrete class; the comparisons depend on enum declaration order,
	 * so reordering Transport.Kind changes which class each stored kind value produces.
	 */
	private AbstractTransport createTransport(int kind) {
		if(kind==Transport.Kind.легковой.ordinal()) {
			return new AutomobileTransport();
		}
		if(kind==Transport.Kind.грузовой.ordinal()) {
			return new TruckTransport();
		}
		if(kind==Transport.Kind.автобусы.ordinal()) {
			return new BusTransport();
		}
		if(kind==Transport.Kind.прочий.ordinal()) {
			return new OtherTransport();
		}
		return null;
	}

	public void endElement(String name, StringBuffer value) 
	throws SAXException {
		// Завершение парсирования текущего тега
		if(inTransports && name.equals("transports")) {
			inTransports=false;
			return;
		}
		if(name.equals("Transports")) {
			getHandler().popHandler(name);
			return;
		}
	}

	@Override
	public Object getObject() {
		return td;
	}

}
