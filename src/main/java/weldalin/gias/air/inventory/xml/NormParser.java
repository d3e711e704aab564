/*
 * Fills a NormSPData from a NormData element. The root tag's attributes go to the object itself,
 * and each poll under pollutants becomes a NormSP4 in its norm list. The parser pops itself on the
 * closing NormData tag, and getObject exposes the filled object.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.inventory.NormSP4;
import weldalin.ecosafe.air.inventory.NormSPData;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NormParser extends AbstractObjectParser {
	private NormSPData norm;
	private boolean inPolls;

	public NormParser(XMLReaderHandler handler, NormSPData norm) {
		super(handler);
		this.norm = norm;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inPolls)
		{
			if (name.equals("poll"))
			{
				NormSP4 poll = new NormSP4(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				norm.getNormList().add(poll);
				return true;
			}
		}
		else
		{
			if (name.equals( "pollutants" ))
			{
				norm.setNormList(new ArrayList<>());
				inPolls = true;
				return true;
			}
			// The root tag is handled here as well, so this parser expects to receive its own
			// opening element before its children.
			if (name.equals( "NormData" ))
			{
				norm.fromXML(attributes);
				return true;
			}
		}
		return false;
	}

	public void endElement(String name, StringBuffer value)
			throws SAXException {
		if (inPolls && name.equals("pollutants")) 
		{
			inPolls = false; 
			return;
		}
		if (name.equals("NormData")) 
		{
			getHandler().popHandler( name );
			return;
		}

	}

	public Object getObject(){
		return norm;
	}
	
}
