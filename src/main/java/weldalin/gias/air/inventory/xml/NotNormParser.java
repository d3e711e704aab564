/*
 * Fills a NotNormData object from SAX element events: the attributes of the NotNormData element go
 * to the data object, and each poll inside a pollutants block becomes a NotNormPoll appended to a
 * freshly created list. A single flag records whether events fall inside pollutants, so start and
 * end events must arrive in document order. When NotNormData closes, the parser calls the
 * handler's popHandler with that name.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.inventory.NotNormData;
import weldalin.ecosafe.air.inventory.NotNormPoll;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotNormParser extends AbstractObjectParser
{
    private NotNormData data;
    /**
     * True only between the start and end tags of pollutants, and only while it is set is a poll
     * element read.
     */
    private boolean inPolls;

    public NotNormParser(XMLReaderHandler handler, NotNormData norm)
    {
        super(handler);
        data = norm;
    }

    public boolean startElement(String name, Attributes attributes)
        throws SAXException
    {
        if (inPolls) {
            if (name.equals("poll")) {
                // Integer.parseInt throws NumberFormatException when the code attribute is missing
                // or not a whole number, so every poll needs a numeric code.
                NotNormPoll poll = new NotNormPoll(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
                poll.fromXML(attributes);
                data.getPollList().add(poll);
                return true;
            }
        }
        else {
            if (name.equals("pollutants")) {
                // The list is replaced at every pollutants start, so a second pollutants block
                // discards the polls read from the first.
                data.setPollList(new ArrayList());
                inPolls = true;
                return true;
            }
            if (name.equals("NotNormData")) {
                data.fromXML(attributes);
                return true;
            }
        }
        // Any other element falls through to false, including a poll outside pollutants and a
        // NotNormData inside it.
        return false;
    }

    public void endElement(String name, StringBuffer value)
        throws SAXException
    {
        if (inPolls && name.equals("pollutants")) {
            inPolls = false;
            return;
        }
        // Checked regardless of the flag, so this end tag is recognized even inside pollutants.
        if (name.equals("NotNormData")) {
            getHandler().popHandler(name);
            return;
        }
    }

	@Override
	public Object getObject()
	{
		return data;
	}
}
