/*
 * Fills an EmissionSourceKv from the children of an emission-source-q element: poll entries under
 * pollutants become PollutantESDetails, and each emission-unit-q under emission-units-q becomes an
 * EmissionUnitKv whose content goes to a pushed EmissionUnitKvParser. Two flags track the open
 * list, and the parser pops itself on the closing emission-source-q tag.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.EmissionUnitKv;
import weldalin.ecosafe.air.inventory.PollutantESDetails;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmissionSourceKvParser extends AbstractXMLParser {
	private EmissionSourceKv source;
	private boolean inPolls;
	private boolean inEmissions;

	public EmissionSourceKvParser(XMLReaderHandler handler, EmissionSourceKv source) {
		super(handler);
		this.source = source;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		// Only one list can be open at a time; inside a list, any tag other than its item returns
		// false.
		if (inPolls)
		{
			if (name.equals("poll"))
			{
				PollutantESDetails poll = new PollutantESDetails(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				source.getPollutants().add(poll);
				return true;
			}
		}
		else if (inEmissions)
		{
			if (name.equals("emission-unit-q"))
			{
				// A missing id attribute gives null, which Long.parseLong rejects with
				// NumberFormatException.
				long id = Long.parseLong(attributes.getValue("id"));
				EmissionUnitKv eu = new EmissionUnitKv(id);
				source.getEmissionUnits().add(eu);
				pushHandler(new EmissionUnitKvParser(getHandler(), eu));
				return true;
			}
		}
		else
		{
			if (name.equals( "pollutants" ))
			{
				// Each pollutants element sets a fresh list, so polls that follow are added to
				// that new list only.
				source.setPollutants(new ArrayList<>());
				inPolls = true;
				return true;
			}
			if (name.equals( "emission-units-q" ))
			{
				source.setEmissionUnits(new ArrayList<>());
				inEmissions = true;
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
		if (inEmissions && name.equals("emission-units-q")) 
		{
			inEmissions = false; 
			return;
		}
		if (name.equals("emission-source-q")) 
		{
			getHandler().popHandler( name );
			return;
		}
	}
}
