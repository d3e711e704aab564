/*
 * Reads the pollutant list of a WorkMode from SAX events. A pollutants start tag gives the work
 * mode a new empty list and sets a flag, each poll inside it becomes a PollutantAir appended to
 * that list, and the matching end tag clears the flag. No attributes of the workmode element
 * itself are read, and closing workmode calls the handler's popHandler.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.WorkMode;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WorkModeParser extends AbstractXMLParser
{
    private WorkMode wm;
    private boolean inPolls;

    public WorkModeParser(XMLReaderHandler handler, WorkMode wm) {
        super(handler);
        this.wm = wm;
    }

    public boolean startElement(String name, Attributes attributes) throws SAXException {
        if (inPolls) {
            if (name.equals("poll")) {
                // A missing or non-numeric code attribute makes Integer.parseInt throw
                // NumberFormatException.
                PollutantAir poll = new PollutantAir(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
                poll.fromXML(attributes);
                wm.getPollutants().add(poll);
                return true;
            }
        }
        else {
            if (name.equals("pollutants")) {
                // Any earlier pollutant list of the work mode is replaced, not merged.
                wm.setPollutants(new ArrayList());
                inPolls = true;
                return true;
            }
        }

        return false;
    }

    public void endElement(String name, StringBuffer value) throws SAXException {
        if (inPolls && name.equals("pollutants")) {
            inPolls = false;
            return;
        }
        // Tested even while the flag is set, so workmode ends are never swallowed by the
        // pollutants state.
        if (name.equals("workmode")) {
            getHandler().popHandler(name);
            return;
        }
    }
}
