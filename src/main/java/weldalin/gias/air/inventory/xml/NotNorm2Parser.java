/*
 * Fills a NotNorm2Data from a NotNorm2Data element. The root attributes go to the object, and each
 * poll under pollutants becomes a NotNormPoll2 in its poll list. The parser pops itself on the
 * closing NotNorm2Data tag, and getObject returns the filled object.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.inventory.NotNorm2Data;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.NotNormPoll2;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotNorm2Parser extends AbstractObjectParser {
	private NotNorm2Data data;
	private boolean inPolls;

	public NotNorm2Parser(XMLReaderHandler handler, NotNorm2Data norm) {
		super(handler);
		this.data = norm;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inPolls)
		{
			if (name.equals("poll"))
			{
				// Entries are created as NotNormPoll2 but referenced through the NotNormPoll type.
				NotNormPoll poll = new NotNormPoll2(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				data.getPollList().add(poll);
				return true;
			}
		} else if( name.equals( "pollutants" ) ) {
			data.setPollList( new ArrayList<>() );
			inPolls = true;
			return true;

		} else if( name.equals( "NotNorm2Data" ) ) {
			data.fromXML( attributes );
			return true;
		}
		return false;
	}

	public void endElement(String name, StringBuffer value)
			throws SAXException {
		if (inPolls && name.equals("pollutants")) {
			inPolls = false; 
			return;
		}
		if (name.equals("NotNorm2Data")) {
			getHandler().popHandler( name );
			return;
		}

	}

	public Object getObject(){
		return data;
	}
	
}
