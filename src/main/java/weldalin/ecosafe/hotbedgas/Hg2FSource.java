package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 2E. Использование продукции производства и потребления фторсодержащих веществ
 *
 * 2E.2  Выбросы озоноразрушающих веществ-заменителей
 */
public class Hg2FSource extends Hg2ESource {
	private static final String FACTOR = "factor";
	private static final long serialVersionUID = 1L;
	private double factor;

	
	public Hg2FSource(Production2 production) {
		super(production);
	}

	/**
	 * A stored factor of 0 is treated as unset, so an explicit zero can never stick and is
	 * replaced by the production's factor.
	 */
	@Override
	public double getFactor() {
		// falls back to the production's factor until one is set
		return factor == 0 ? super.getFactor() : factor;
	}
	
	public void setFactor( double factor ) {
		if ( this.factor != factor ) {
			this.factor = factor;
			setDirty();
			calc();
		}
	}
	
	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		
		// Only positive factors are written, matching the rule that 0 means unset.
		if ( factor > 0 )
			xml.append( "<"+FACTOR+">"+factor+"</"+FACTOR+">" );
	}

	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		if ( name.equals(FACTOR) )
			return true;
		
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if ( name.equals(FACTOR) ) {
			// Assigned directly and recalculated at once, so the value takes effect
			// whether gas is read before or after it.
			factor = Utilities.parseDouble( value.toString() );
			calc();
		}
		else super.endElement(name, value);
	}
}
