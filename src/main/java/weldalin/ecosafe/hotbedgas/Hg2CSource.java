/*
 * Computes CO2 and fluorinated-gas emissions for one production source. calc takes CO2 and CF4
 * from the production's factors and derives C2F6 as a tenth of CF4. It adds SF6, which is set only
 * through setSF6, into the CO2-equivalent sum. CH4 and N2O are always reported as 0.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Hg2CSource extends AbstractHgSource {
	private static final long serialVersionUID = 1L;
	
	protected Production2 production;
	/**
	 * Results cached by calc. sf6 is the one input among them, and calc reads it rather than
	 * computing it.
	 */
	private double co2, cf4, c2f6, sf6;
	
	public Hg2CSource(Production2 fuel) {
		this.production = fuel;
	}
	
	
	@Override
	public String getTitle() {
		return production != null ? production.getName() : null;
	}

	@Override
	public int getCode() {
		return production == null ? 0 : production.getCode();
	}

	/**
	 * @return the production
	 */
	public Production2 getProduction() {
		return production;
	}

	/**
	 * @param production the production to set
	 */
	public void setProduction(Production2 production) {
		this.production = production;
	}

	@Override
	public double getCH4() {
		return 0;
	}

	@Override
	public double getCO2() {
		return co2;
	}

	@Override
	public double getN2O() {
		return 0;
	}

	public double getCF4() {
		return cf4;
	}


	public double getC2F6() {
		return c2f6;
	}


	@Override
	public double getSF6() {
		return sf6;
	}


	/**
	 * Marks the source changed and recalculates, so sum includes the new SF6 at once.
	 */
	public void setSF6(double sf6) {
		this.sf6 = sf6;
		setDirty();
		calc();
	}


	@Override
	protected void calc() {
		
		if ( production == null ) return;
		
		double k7co2 = production.getKfco2() == null ? 0 : production.getKfco2();
		double k7cf4 = production.getKfcf4() == null ? 0 : production.getKfcf4();
		
		co2 = Utilities.round( getQuantity()*k7co2 , 4 );
		// CF4 factor is per thousand units. For example, quantity 2000 with factor 0.5 gives cf4
		// 1.0, and the next line makes c2f6 0.1 from that rounded cf4.
		cf4 =  Utilities.round( getQuantity()*k7cf4/1000 , 4);
		c2f6 =  Utilities.round( cf4/10, 4); 
		
		// Each fluorinated gas is weighted by its own GWP before being added to CO2.
		sum = Utilities.round( co2 + cf4*Gas.CF4.getGwp() + c2f6*Gas.C2F6.getGwp() + sf6*Gas.SF6.getGwp(), 4 );
	}
	
	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		
		if ( getProduction() != null ) getProduction().toXml(xml);
	}


	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}
	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		// Reading a Production element rebuilds the record and recalculates immediately.
		if ( name.equals("Production") ) {
			production = Production2.fromXML(attributes );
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
