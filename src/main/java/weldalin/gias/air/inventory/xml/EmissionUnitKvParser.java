/*
 * Fills an EmissionUnitKv from the body of an emission-unit-q element. Poll entries under
 * pollutants become PollutantAir objects, and each workmode under workmodes becomes a WorkMode
 * that is filled from its attributes and then given a pushed WorkModeParser for its nested
 * content. The parser pops itself on the closing emission-unit-q tag.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.EmissionUnitKv;
import weldalin.ecosafe.air.inventory.WorkMode;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmissionUnitKvParser extends AbstractXMLParser {
	private EmissionUnitKv eu;
	private boolean inPolls;
	private boolean inWorkModes;

	/**
	 * EmissionSourceKvParser adds the unit to its source's list before creating this parser, so
	 * everything parsed here lands on that shared object.
	 */
	public EmissionUnitKvParser(XMLReaderHandler handler, EmissionUnitKv eu) {
		super(handler);
		this.eu = eu;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inPolls)
		{
			if (name.equals("poll"))
			{
				PollutantAir poll = new PollutantAir(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				eu.getPollutants().add(poll);
				return true;
			}
		}
		else if (inWorkModes)
		{
			if (name.equals("workmode"))
			{
				WorkMode wm = new WorkMode();
				wm.fromXML(attributes);
				eu.getWorkModes().add(wm);
				pushHandler(new WorkModeParser(getHandler(), wm));
				return true;
			}
		}
		else
		{
			if (name.equals( "pollutants" ))
			{
				eu.setPollutants(new ArrayList<>());
				inPolls = true;
				return true;
			}
			if (name.equals( "workmodes" ))
			{
				eu.setWorkModes(new ArrayList<>());
				inWorkModes = true;
				return true;
			}
		}
		return false;
	}

	public void endElement(String name, StringBuffer value)
			throws SAXException {
		// A closing poll or workmode tag matches none of the checks below and does nothing.
		if (inPolls && name.equals("pollutants")) 
		{
			inPolls = false; 
			return;
		}
		if (inWorkModes && name.equals("workmodes")) 
		{
			inWorkModes = false; 
			return;
		}
		if (name.equals("emission-unit-q")) 
		{
			getHandler().popHandler( name );
			return;
		}
	}
}
