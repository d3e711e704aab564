/*
 * Computes rice-cultivation CH4 from the inherited quantity and a single integer factor k10, which
 * is clamped to 12..28 and defaults to 28. Each change of k10 recalculates and is saved as a k10
 * element. The source always reports code 0 and a null title.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 4C. Выращивание рисовых культур
 */
public class Hg4CSource extends AbstractHgSource {
	private static final String K10 = "k10";
	private static final long serialVersionUID = 1L;
	public static final String CAPTION = "C. Рисоводство";
	
	protected double ch4;
	private int k10 = 28;

	/**
	 * @return the k10
	 */
	public int getK10() {
		return k10;
	}

	/**
	 * @param k10 the k10 to set, clamped to 12..28
	 */
	public void setK10(int k10) {
		// Out-of-range input is pulled to the nearest bound, e.g. 40 becomes 28 and 5 becomes 12.
		// A recalculation follows only if the stored value actually changes.
		if ( k10 < 12 ) k10 = 12;
		else if ( k10 > 28 ) k10 = 28;
		
		if ( this.k10 != k10 ) {
			this.k10 = k10;
			setDirty();
			calc();
		}
	}


	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}
	@Override
	public double getCH4() {
		return ch4;
	}

	@Override
	public double getCO2() {
		return 0;
	}

	@Override
	public double getN2O() {
		return 0;
	}

	@Override
	protected void calc() {
		// "4C.1. Эмиссия CH4 в рисовых культурах"
		ch4 = Utilities.round( getQuantity() * getK10()/1000000, 4 );
		// For example, quantity 500000 with k10 28 gives ch4 14.0 before GWP weighting.
		sum = Utilities.round( ch4 * Gas.CH4.getGwp(), 4 );
	}

	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		
		xml.append( "<"+K10+">"+getK10()+"</"+K10+">" );
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}

	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		if ( name.equals(K10) )
			return true;
		
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if ( name.equals(K10) ) {
			// Going through setK10 clamps a saved value outside 12..28 on load. A non-integer
			// throws NumberFormatException.
			setK10( Integer.parseInt( value.toString() ) );
		}
		else super.endElement(name, value);
	}
}
