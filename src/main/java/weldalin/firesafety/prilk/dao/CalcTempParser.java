/*
 * Fills a Gost047kCalc from the elements of a "fire-temperature" document. Each "slot" inside
 * "slots" becomes a Slot, and each "material" inside "materials" becomes a Material; both are
 * appended to the calc's lists. Two flags track which section is open. The section end tags clear
 * them, and the closing root tag pops this parser.
 */
package weldalin.firesafety.prilk.dao;

import weldalin.firesafety.Material;
import weldalin.firesafety.Slot;
import weldalin.firesafety.prilk.Gost047kCalc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalcTempParser extends AbstractXMLParser {

    private Gost047kCalc calc;
    /**
     * At most one flag is true at a time, because the in-section branches are tested before the
     * section-opening ones.
     */
    private boolean inSlots;
    private boolean inMaterials;

    public CalcTempParser(XMLReaderHandler handlerIn, Gost047kCalc calc) {
        super(handlerIn);
        this.calc = calc;
    }

    public boolean startElement(String name, Attributes attr) throws SAXException {
        if ( name.equals("fire-temperature") ) {
            calc.fromXML(attr);
            return true;
        }
        else if ( inSlots ) {
            if ( name.equals("slot") ) {
                Slot sl = new Slot();
                sl.fromXML(attr);
                calc.getSlots().add(sl);
                return true;
            }
            return false;
        }
        else if ( inMaterials ) {
            if ( name.equals("material") ) {
                Material m = new Material(null);
                m.fromXML(attr);
                calc.getMaterials().add(m);
                return true;
            }
            return false;
        }
        else if ( name.equals("slots") ) {
            inSlots = true;
            return true;
        }
        else if ( name.equals("materials") ) {
            inMaterials = true;
            return true;
        }
        return false;
    }

    public void endElement(String name, StringBuffer chars) throws SAXException {
        if ( name.equals("fire-temperature") ) {
            popHandler(name);
        }
        else if ( inMaterials && name.equals("materials") ) {
            inMaterials = false;
        }
        else if ( inSlots && name.equals("slots") ) {
            inSlots = false;
        }
    }
    
}
