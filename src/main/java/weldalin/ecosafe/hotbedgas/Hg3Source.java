/*
 * Reuses the Hg2ASource calculation for industrial-product sources, differing only in how a saved
 * production record is read back.
 */
package weldalin.ecosafe.hotbedgas;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 3. Использование промышленной продукции
 */
public class Hg3Source extends Hg2ASource {
	private static final long serialVersionUID = 1L;
	public static final String CAPTION = "3. Использование промышленной продукции";
	
	public Hg3Source(Production production) {
		super(production);
	}


	/**
	 * Handles Production before the parent does, so the record is built by Production3.fromXML and
	 * recalculated. Other elements go to the parent.
	 */
	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		if ( name.equals("Production") ) {
			production =  Production3.fromXML(attributes );
			calc();
			return true;
		}
		return super.startElement(name, attributes);
	}
	
	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		super.endElement(name, value);
	}
}
