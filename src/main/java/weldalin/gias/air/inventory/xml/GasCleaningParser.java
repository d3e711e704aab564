/*
 * Fills a GasCleaningDetails from the body of a cleaning element. Pollutants become
 * CleaningPollutants, and cleaning-equipment becomes a CleaningEquipmentDetails read from its
 * attributes. A passport-gou element becomes a PassportGou that is attached, filled from its
 * attributes and handed to a pushed PassportGouParser for its nested content. The parser pops
 * itself on the closing cleaning tag.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.ecosafe.air.inventory.CleaningPollutants;
import weldalin.ecosafe.air.inventory.GasCleaningDetails;
import weldalin.ecosafe.air.inventory.PassportGou;
import weldalin.gias.qualifiers.CleaningEquipmentDetails;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GasCleaningParser extends AbstractXMLParser {
	private GasCleaningDetails gc;
	private boolean inPolls;

	public GasCleaningParser(XMLReaderHandler handler, GasCleaningDetails gc) {
		super(handler);
		this.gc = gc;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		// While the pollutants list is open, equipment and passport tags are not recognized and
		// return false.
		if (inPolls)
		{
			if (name.equals("poll"))
			{
				CleaningPollutants poll = new CleaningPollutants(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				gc.getCleaningPollutants().add(poll);
				return true;
			}
		}
		else
		{
			if (name.equals( "pollutants" ))
			{
				gc.setCleaningPollutants(new ArrayList<>());
				inPolls = true;
				return true;
			}
			if (name.equals( "cleaning-equipment" ))
			{
				CleaningEquipment ce = new CleaningEquipmentDetails();
				ce.fromXML(attributes);
				gc.setCleaningEquipment(ce);
				return true;
			}
			if (name.equals( "passport-gou" ))
			{
				PassportGou passport = new PassportGou();
				// The passport is attached before it is filled, so the cleaning entry already
				// holds the same object that the child parser writes into.
				gc.setPassport(passport);
				passport.fromXML(attributes);
				pushHandler(new PassportGouParser(getHandler(), passport));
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

		if (name.equals("cleaning")) 
		{
			getHandler().popHandler( name );
			return;
		}
	}
}
