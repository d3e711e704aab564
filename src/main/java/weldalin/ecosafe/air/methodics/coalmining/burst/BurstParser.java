/*
 * SAX handler that rebuilds Bursts objects from the XML written by Bursts.toXML and Burst.toXML. A
 * bursts element creates or clears the target, burstlist switches into list mode, and each burst
 * element inside it becomes a Burst appended to that target. When a result list is given, each
 * finished Bursts is added to it and a fresh one starts with the next bursts element; otherwise
 * the object passed in is filled in place.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Minerals;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BurstParser extends AbstractXMLParser {
    private BurstController dao;
    
    private List<IMethodics> list;

    private Bursts bursts;
    
    /**
     * True between the start and the end of burstlist; only then are burst elements accepted.
     */
    private boolean inBursts;
    
    public BurstParser(XMLReaderHandler handler, List<IMethodics> list, Bursts bursts, BurstController dao) {
        super(handler);
        this.list = list;
        this.dao = dao;
        this.bursts = bursts;
    }

    public void endElement(String name, StringBuffer value) throws SAXException {
        // Clearing the reference makes the next bursts element create a new object instead of
        // clearing the one just stored in the list.
        if (name.equals(Bursts.TAG)) {
            if (list != null) {
                list.add(bursts);
                bursts = null;
            }
            return ;
        }
        if (name.equals("burstlist")) {
            inBursts = false;
        }
    }

    public boolean startElement(String name, Attributes attributes)
            throws SAXException {
        // Inside the list, tags other than burst return false; the bursts and burstlist checks
        // below apply only outside it.
        if (inBursts) {
            if (name.equals(Burst.TAG)) {
                Burst b = new Burst();
                String s = attributes.getValue("burstKind");
                if (s != null) {
                    int code = Integer.parseInt(s);
                    // Negative codes leave the burst kind null; STANDART_CODE (0) is looked up
                    // like any other kind.
                    if (code >= 0) {
                        try {
                            b.setBurstKind(dao.getBurstKindController().find(code));
                        } catch (DaoException e) {
                            throw new SAXException(e);
                        }    
                    }
                }
                // Absent attributes keep the Burst defaults; present ones that are not numbers
                // raise NumberFormatException from the parse call.
                s = attributes.getValue("quantityY");
                if (s != null) {
                    b.setQuantityY(Double.parseDouble(s));
                }
                s = attributes.getValue("quantity");
                if (s != null) {
                    b.setQuantity(Double.parseDouble(s));
                }
                s = attributes.getValue("amountY");
                if (s != null) {
                    b.setAmountY(Double.parseDouble(s));
                }
                s = attributes.getValue("amount");
                if (s != null) {
                    b.setAmount(Double.parseDouble(s));
                }
                s = attributes.getValue("dustSuppress");
                if (s != null) {
                    b.setDustSuppress(Double.parseDouble(s));
                }
                s = attributes.getValue("depth15");
                if (s != null) {
                    b.setDepth15(Boolean.parseBoolean(s));
                }
                s = attributes.getValue("mineral");
                if (s != null) {
                    b.setMinerals(Minerals.getMineral(Integer.parseInt(s)));
                }
                s = attributes.getValue("pollCode");
                if (s != null) {
                    b.setPollutant(DustPollutants.getPollutant(Integer.parseInt(s)));
                }
                // Needs a preceding bursts element to have set the target object.
                bursts.getBurstList().add(b);
                return true;
            }
            return false;
        }
        if (name.equals("burstlist")) {
            inBursts = true;
            return true;
        }
        if (name.equals(Bursts.TAG)) {
            if (bursts == null) {
                bursts = new Bursts();
            }
            // Clearing the list means a reused target keeps only the bursts read in this pass.
            bursts.getBurstList().clear();
            return true;
        }
        // Any other tag outside the list aborts parsing.
        throw new SAXException("Неверный формат - " + name);
    }
}
