/*
 * Reads one Form2tpAir element and its sec_1 to sec_5 children into a form, acting as a nested
 * handler that hands control back when the form element closes. A form passed to the constructor
 * is filled in place. With null, a new form is created from the element's year, region and nuCode
 * attributes. getObject returns the form filled or created.
 */
package weldalin.ecosafe.air.f2tp.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.f2tp.F2tpDetails;

import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class F2tpDataParser extends AbstractObjectParser {

	private F2tpDetails f2tp;

	public F2tpDataParser(XMLReaderHandler handler, F2tpDetails f2tp) {
		super(handler);
		this.f2tp = f2tp;
	}
	
	public void endElement(String name, StringBuffer value) throws SAXException {
        // Only the closing form tag returns control to the previous handler; closing tags of the
        // sections are ignored.
        if (name.equals("Form2tpAir"))
        	popHandler(name);
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {

		// Section elements are applied to the current form, so they must follow the Form2tpAir
		// start when no form was supplied.
		if (name.equals("sec_1") ||
				name.equals("sec_2") ||
				name.equals("sec_3") ||
				name.equals("sec_4") ||
				name.equals("sec_5")) {
			try {
				f2tp.fromXML(name, attributes);
			} catch (Exception e) {
				throw new SAXException(e);
			}
			return true;
		} else if (name.equals("Form2tpAir")) {
			if (f2tp == null) {
				int year = Integer.parseInt(attributes.getValue("year"));
				String region = attributes.getValue("region");
				String nuCode = attributes.getValue("nuCode");
				f2tp = new F2tpDetails(year, region, nuCode);
			}
			try {
				f2tp.fromXML(name, attributes);
			} catch (Exception e) {
				throw new SAXException(e);
			}
			return true;
		}

		// Any other element is reported as not handled.
		return false;
	}

	public Object getObject() {
		return f2tp;
	}

}
