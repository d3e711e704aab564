/*
 * Turns the body of a gost047-l document into the calc's slot and material lists. Two flags record
 * whether reading is inside a slots or a materials element. While a flag is set, only slot or
 * material children are taken, each built from its attributes and appended. Closing the root
 * element calls popHandler to give control back.
 */
package weldalin.firesafety.prill.dao;

import weldalin.firesafety.Material;
import weldalin.firesafety.Slot;
import weldalin.firesafety.prill.Gost047lCalc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Gost047lParser extends AbstractXMLParser {

    private Gost047lCalc calc;

    private boolean inSlots;
    private boolean inMaterials;

    public Gost047lParser(XMLReaderHandler handler, Gost047lCalc calc) {
        super(handler);
        this.calc = calc;
    }

    @Override
    public boolean startElement(String name, Attributes attributes) throws SAXException {
        // Root attributes are applied again here, after Gost047lHandler has already applied them
        // to the same calc.
        if (name.equals("gost047-l")) {
            calc.fromXML(attributes);
            return true;
        } else if (inSlots) {
            if (name.equals("slot")) {
                Slot slot = new Slot();
                slot.fromXML(attributes);
                calc.getSlots().add(slot);
                return true;
            } else {
                return false;
            }
        } else if (inMaterials) {
            if (name.equals("material")) {
                Material m = new Material(null);
                m.fromXML(attributes);
                calc.getMaterials().add(m);
                return true;
            } else {
                return false;
            }
        }
        else if (name.equals("slots")) {
            inSlots = true;
            return true;
        } else if (name.equals("materials")) {
            inMaterials = true;
            return true;
        }
        return false;
    }

    @Override
    public void endElement(String name, StringBuffer value) throws SAXException {
        if (name.equals("gost047-l")) {
            popHandler(name);
            return;
        }
        // A flag is cleared only by its own closing tag. For example, <slots><slot/></slots> sets
        // inSlots, adds one slot and clears the flag.
        if (inMaterials && name.equals("materials")) {
            inMaterials = false;
        }
        else if (inSlots && name.equals("slots")) {
            inSlots = false;
        }
    }

}
