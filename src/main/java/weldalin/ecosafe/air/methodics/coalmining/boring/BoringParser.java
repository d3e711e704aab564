/*
 * Parser that rebuilds Boring objects from the XML written by Boring.toXML. The inMachinetools
 * flag splits the work: outside it, the Boring element sets mineral, wetness and pollutant, and a
 * machinetools element switches the flag on; inside it, each machinetool element becomes a
 * Machinetool appended to the current Boring. Mineral and machine type codes are resolved through
 * the controller, and a DaoException there is rethrown as SAXException. When the Boring element
 * closes, the object is added to the list and dropped, so the next one starts fresh.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Парсер для буровых работ
 */
public class BoringParser extends AbstractXMLParser implements XMLParser {
	private BoringController dao;
	private List<IMethodics> list;
	private Boring boring;
	private boolean inMachinetools;

	/**
	 * Конструктор
	 * @param handler
	 * @param list
	 * @param boring
	 * @param dao
	 */
	public BoringParser(XMLReaderHandler handler, List<IMethodics> list, Boring boring, BoringController dao) {
		super(handler);
		this.list = list;
		this.dao = dao;
		this.boring = boring;
    }

    public void endElement(String name, StringBuffer value) throws SAXException {
    	if (inMachinetools) {
    		if (name.equals("machinetools")) {
    			inMachinetools = false;
    		}
    	}
    	else if (name.equals(Boring.TAG)) {
            if (list != null) {
                list.add(boring);
                // Clearing the reference makes the next Boring element create a new object; with a
                // null list, the same object is kept and reused.
                boring = null;
        	}            
    	}
    }

    public boolean startElement(String name, Attributes attributes) throws SAXException {
    	if (inMachinetools) {
    		if (name.equals("machinetool")) {
				Machinetool mt = new Machinetool();
				String s = attributes.getValue("kind");
				if (s != null) {
					int code = Integer.parseInt(s);
					// Code 0 or below leaves the machine's kind unset.
					if (code > 0) {
						try {
							mt.setKind(dao.getMachineTypeController().find(code));
						} catch (DaoException e) {
							throw new SAXException(e);
						}
					}
				}
				s = attributes.getValue("dustSupr");
				if (s != null) {
					// The number is used as an index into DustSuppression.values(); a value
					// outside its range throws ArrayIndexOutOfBoundsException.
					mt.setDustSupr(Machinetool.DustSuppression.values()[Integer.parseInt(s)]);
				}
				s = attributes.getValue("count");
				if (s != null) {
					mt.setCount(Integer.parseInt(s));
				}
				s = attributes.getValue("hourYear");
				if (s != null) {
					mt.setHourYear(Double.parseDouble(s));
				}
				s = attributes.getValue("countHour");
				if (s != null) {
					mt.setCountHour(Integer.parseInt(s));
				}

				boring.getMachinetoolList().add(mt);
		    	return true;
    		}
    		else {
    			return false;
    		}
    	}
    	else if (name.equals("machinetools")) {
			inMachinetools = true;
			return true;
		}
    	else if (name.equals(Boring.TAG)) {
    		if (boring == null) {
    			boring = new Boring();
    		}
    		// Existing machines are cleared so that a reused Boring does not keep machines from a
    		// previous element.
    		boring.getMachinetoolList().clear();
            Mineral mineral = null;
	        String s = attributes.getValue("mineral");
	        if (s != null) {
				int code = Integer.parseInt(s);
				// Code 0, which is written for a missing mineral, leaves the mineral null.
				if (code > 0) {
					try {
						mineral = dao.getMineralController().find(code);
					} catch (DaoException e) {
						throw new SAXException(e);
					}
				}
	        }
	        boring.setMineral(mineral);
	        
	        s = attributes.getValue("wetness");
	        if (s != null) {
	        	boring.setWetness(Double.parseDouble(s));
	        }
	        
	        s = attributes.getValue("pollCode");
	        if (s != null) {
	        	IPollutant pol = DustPollutants.getPollutant(Integer.parseInt(s));
	    		boring.setPollutant(pol);
	        }
	        
			return true;
		}
		else {
			// Any element outside the known set aborts parsing.
			throw new SAXException("Неверный формат - " + name);
		}
	}
}
