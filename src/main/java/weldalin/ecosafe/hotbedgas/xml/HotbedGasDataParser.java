/*
 * Parses one HotbedGas element into a HotbedGas object. The attributes of the HotbedGas element
 * fill the given object, or a new one if none was given. Each sources element sets the kind used
 * for the source elements inside it. Each source is created by the controller from that kind and
 * its code, gets its quantity, and is added to the object under that kind. The flags inSources and
 * inSource track nesting, and the handler pops itself when the HotbedGas element closes.
 */
package weldalin.ecosafe.hotbedgas.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.hotbedgas.AbstractHgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotbedGasDataParser extends AbstractObjectParser {
	private HotbedGas hotbedGas;
	private boolean inSources;
	/**
	 * Kind read from the current sources element and used for every source inside it.
	 */
	private int kind;
	private boolean inSource;
	private AbstractHgSource source;
    private HotbedGasController controller;

	
	public HotbedGasDataParser(XMLReaderHandler handler, HotbedGas hg, HotbedGasController controller) {
		super(handler);
        hotbedGas = hg;
        this.controller = controller;
	}


	public void endElement(String name, StringBuffer value) throws SAXException {
		
		if (inSources) {
			if (inSource) {
				if (name.equals("quantity")) {
					source.setQuantity(Double.parseDouble(value.toString()));
				} else if (name.equals("source")) {
            		// The source is stored under the kind of its enclosing sources element.
            		hotbedGas.add(kind, source);
            		// Clearing these lets the next source element start fresh.
            		source = null;
            		inSource = false;
            	}
			} else if (name.equals("sources")) {
				inSources = false;
			}
		} else if (name.equals("HotbedGas")){
			popHandler(name);
		}
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (inSources) {
			if (inSource) {
				if (name.equals("quantity")) {
					return true;
				}
			} else if (name.equals("source")) {
            	// A missing or non-numeric code attribute makes parseInt throw
            	// NumberFormatException.
            	int code = Integer.parseInt(attributes.getValue("code"));
            	try {
                	source = controller.createSource(kind, code);
                	if (source != null) {
                		// A source may supply its own parser for its inner elements, which is
                		// pushed on top of this one.
                		XMLParser parser = source.createParser(getHandler());
                		if (parser != null) {
                			pushHandler(parser);
                		}
                	}
            	} catch (DaoException e) {
					throw new SAXException(e);
				}
            	// When the controller returns null, inSource stays false, so the matching closing
            	// source tag is ignored.
            	inSource = source != null;
            	return inSource;
            }
		} else {
			if (name.equals("sources")) {
	    		kind = Integer.parseInt(attributes.getValue("kind"));
	    		inSources = true;
	    		return true;
			} else if (name.equals("HotbedGas")) {
	    		int year = Integer.parseInt(attributes.getValue("year"));
	    		String region = attributes.getValue("region");
	    		String nuCode = attributes.getValue("nuCode");
				// An object given to the constructor is reused and its header fields are
				// overwritten.
				if (hotbedGas == null) {
		    		hotbedGas = new HotbedGas(nuCode, year, region);
				} else {
		    		hotbedGas.setNuCode(nuCode);
		    		hotbedGas.setYear(year);
		    		hotbedGas.setRegion(region);
				}
	    		return true;
			}
		}
		return false;
	}


	public Object getObject() {
		return hotbedGas;
	}

}
