/*
 * Fills one Transport from a SAX stream of XML events. On a pollutants element it replaces the
 * transport's pollutant list with a new empty list and sets inPolls. While inPolls is set, each
 * poll child becomes a TransportPoll appended to that list, until pollutants closes and clears the
 * flag. The closing transport tag pops this parser off the handler.
 */
package weldalin.ecosafe.air.transport.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.transport.Transport;
import weldalin.ecosafe.air.transport.TransportPoll;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Парсит транспортное средство с перечнем загрязняющих веществ
 *
 */
public class TransportParser extends AbstractObjectParser {
	private Transport transport;
	private boolean inPolls;
	
	public TransportParser(XMLReaderHandler handler, Transport transport) {
		super(handler);
		this.transport=transport;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if(inPolls) {
			if(name.equals("poll")) {
				// The code attribute must parse as an int; a missing or non-numeric code makes
				// Integer.parseInt throw NumberFormatException.
				TransportPoll poll = new TransportPoll(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				transport.getPollutants().add(poll);
				return true;
			}
		}
		else if(name.equals("pollutants")) {
			transport.setPollutants(new ArrayList<TransportPoll>());
			inPolls=true;
			return true;
		}
		return false;
	}
	
	public void endElement(String name, StringBuffer value) 
	throws SAXException {
		// Завершение парсирования текущего тега
		if(inPolls && name.equals("pollutants")) {
			inPolls=false;
			return;
		}
		if(name.equals("transport")) {
			// Завершение парсирования текущего тега
			getHandler().popHandler(name);
			return;
		}
	}

	@Override
	public Object getObject() {
		return transport;
	}

}
