/*
 * Fills an EmissionSource from the children of an emission-source element. Pollutant entries are
 * read straight from their attributes, and the workshop element supplies a number and name. Each
 * emission unit and gas cleaning entry is created, attached to the source, filled from its
 * attributes and then handed to a pushed child parser for its nested content. Three flags mark
 * which list is open, and the parser pops itself on the closing emission-source tag.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.qualifiers.WorkshopDetails;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.GasCleaningDetails;
import weldalin.ecosafe.air.inventory.PollutantESDetails;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmissionSourceParser extends AbstractXMLParser {
	private EmissionSource source;
	private boolean inPolls;
	private boolean inEmissions;
	private boolean inCleanings;

	public EmissionSourceParser(XMLReaderHandler handler, EmissionSource source) {
		super(handler);
		this.source = source;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		// At most one flag is set at a time, because each opening list tag is recognized only in
		// the final branch, where no list is open.
		if (inEmissions)
		{
			if (name.equals("emission-unit"))
			{
				EmissionUnitDetails eu = new EmissionUnitDetails();
				source.getEmissions().add(eu);
				eu.fromXML(attributes);
				// EmissionUnitParser takes the following elements until it sees its own closing
				// emission-unit tag and pops itself.
				pushHandler(new EmissionUnitParser(getHandler(), eu));
				return true;
			}
		}
		else if (inPolls)
		{
			if (name.equals("poll"))
			{
				// A missing or non-numeric code attribute makes Integer.parseInt throw
				// NumberFormatException.
				PollutantESDetails poll = new PollutantESDetails(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				source.getPollutants().add(poll);
				return true;
			}
		}
		else if (inCleanings)
		{
			if (name.equals( "cleaning" ))
			{
				GasCleaningDetails gc = new GasCleaningDetails(0L);
				source.getGasCleaningList().add(gc);
				gc.fromXML(attributes);
				pushHandler(new GasCleaningParser(getHandler(), gc));
				return true;
			}
		}
		else
		{
			if (name.equals( "pollutants" ))
			{
				source.setPollutants(new ArrayList<>());
				inPolls = true;
				return true;
			}
			if (name.equals( "workshop" ))
			{
				WorkshopDetails ws = new WorkshopDetails();
				ws.setNumber(attributes.getValue("number"));
				ws.setName(attributes.getValue("name"));
				source.setWorkshop( ws );
				return true;
			}
			if (name.equals( "emission-units" ))
			{
				source.setEmissions(new ArrayList<>());
				inEmissions = true;
				return true;
			}
			if (name.equals( "cleanings" ))
			{
				source.setGasCleaningList(new ArrayList<>());
				inCleanings = true;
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
		if (inEmissions && name.equals("emission-units")) 
		{
			inEmissions = false; 
			return;
		}
		if (inCleanings && name.equals("cleanings")) 
		{
			inCleanings = false; 
			return;
		}
		if (name.equals("emission-source")) 
		{
			getHandler().popHandler( name );
			return;
		}
	}
}
