/*
 * Fills a NormVsvData from a NormVsvData element. The root attributes go to the object, and each
 * poll under pollutants becomes a NormSP in its norm list. The parser pops itself on the closing
 * NormVsvData tag, and getObject returns the filled object.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormVsvData;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NormVsvParser extends AbstractObjectParser {
	private NormVsvData norm;
	private boolean inPolls;

	public NormVsvParser(XMLReaderHandler handler, NormVsvData norm) {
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
				// A missing code attribute makes Integer.parseInt throw NumberFormatException.
				NormSP poll = new NormSP(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				norm.getNormList().add(poll);
				return true;
			}
		}
		else
		{
			if (name.equals( "pollutants" ))
			{
				// Each pollutants element sets a new empty list, so the polls that follow are
				// added to that list only.
				norm.setNormList(new ArrayList<>());
				inPolls = true;
				return true;
			}
			if (name.equals( "NormVsvData" ))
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
		if (name.equals("NormVsvData")) 
		{
			getHandler().popHandler( name );
			return;
		}

	}

	public Object getObject(){
		return norm;
	}
	
}
