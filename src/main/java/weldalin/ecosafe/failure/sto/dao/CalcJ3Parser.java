/*
 * Handles SAX element events for a J3Calc: the opening TAG element loads its attributes into the
 * calculation, and the closing TAG element hands control back through popHandler.
 */
package weldalin.ecosafe.failure.sto.dao;

import weldalin.ecosafe.failure.sto.J3Calc;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CalcJ3Parser extends AbstractXMLParser {
    private J3Calc calc;
    public CalcJ3Parser(final XMLReaderHandler handler, final J3Calc calc) {
        super(handler);
        this.calc = calc;
    }
	public boolean startElement(final String name ,final Attributes attributes) throws SAXException
	{
        if(name.equals(J3Calc.TAG)) {
        	calc.fromXML(attributes);
        	return true;
        }
        return false;
	}
	/**
	 * Only the TAG end releases this parser; other end elements are ignored.
	 */
	public void endElement(final String name ,final StringBuffer value) throws SAXException {
    	if(name.equals(J3Calc.TAG)){
    		popHandler(name);
    		return ;
    	}
    }

}
