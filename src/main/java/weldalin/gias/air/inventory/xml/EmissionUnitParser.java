/*
 * Fills an EmissionUnit from the body of an emission-unit element. Pollutants and work modes are
 * read as lists, in the same way as in EmissionUnitKvParser. Equipment, fabricating, processing
 * and subject elements each become a details object built from the element's attributes and set on
 * the unit. Only work modes get a child parser, and the parser pops itself on the closing
 * emission-unit tag.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.air.PollutantAir;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.Subject;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.gias.qualifiers.EquipmentDetails;
import weldalin.gias.qualifiers.FabricatingDetails;
import weldalin.gias.qualifiers.ProcessingDetails;
import weldalin.gias.qualifiers.SubjectDetails;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmissionUnitParser extends AbstractXMLParser {
	private EmissionUnit eu;
	private boolean inPolls;
	private boolean inWorkModes;

	public EmissionUnitParser(XMLReaderHandler handler, EmissionUnit eu) {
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
				// The code and name attributes go to the constructor before fromXML reads the
				// remaining attributes.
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
				// WorkModeParser takes over until its own closing tag; the WorkMode is already in
				// the unit's list, so the fields it fills show up there.
				pushHandler(new WorkModeParser(getHandler(), wm));
				return true;
			}
		}
		else
		{
			// The single-object tags below are recognized only while neither list is open; a
			// repeated tag of the same kind calls its setter again with a new object.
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
			if (name.equals( "equipment" ))
			{
				Equipment eq = new EquipmentDetails();
				eq.fromXML(attributes);
				eu.setEquipment(eq);
				return true;
			}
			if (name.equals( "fabricating" ))
			{
				Fabricating fabr = new FabricatingDetails();
				fabr.fromXML(attributes);
				eu.setFabricating(fabr);
				return true;
			}
			if (name.equals( "processing" ))
			{
				Processing pr = new ProcessingDetails();
				pr.fromXML(attributes);
				eu.setProcessing(pr);
				return true;
			}
			if (name.equals( "subject" ))
			{
				Subject subj = new SubjectDetails();
				subj.fromXML(attributes);
				eu.setSubject(subj);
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
		if (inWorkModes && name.equals("workmodes")) 
		{
			inWorkModes = false; 
			return;
		}
		if (name.equals("emission-unit")) 
		{
			getHandler().popHandler( name );
			return;
		}
	}
}
