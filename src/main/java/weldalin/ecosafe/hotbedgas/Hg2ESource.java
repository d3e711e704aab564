/*
 * Computes the emission of one selected gas for a product-use source. getFactor picks the
 * production factor that matches the gas. calc multiplies that factor by the inherited quantity to
 * get amountGas, then by the gas's GWP to get the CO2-equivalent sum. It then books the sum under
 * exactly one gas field. Setting the gas recalculates at once; setting the production does not.
 * Hg2FSource replaces getFactor, and calc goes through it.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 2E. Использование продукции производства и потребления фторсодержащих веществ
 *
 * 2E.1  Выбросы озоноразрушающих веществ-заменителей
 */
public class Hg2ESource extends AbstractHgSource {

	private static final long serialVersionUID = 1L;

	private static final String GAS = "gas";

	private Production2 production;

	private Gas gas;
	private double ch4, co2, n2o, hFC, pFC, sF6;
	/**
	 * Physical amount of the selected gas before GWP weighting, kept to 5 decimal places.
	 */
	private double amountGas;

	public Hg2ESource(Production2 production) {
		this.production = production;
	}

	@Override
	public String getTitle() {
		return production != null ? production.getName() : null;
	}

	@Override
	public int getCode() {
		// Returns -1 when there is no production, where the sibling sources return 0.
		return production == null ? -1 : production.getCode();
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
		return ch4;
	}

	@Override
	public double getCO2() {
		return co2;
	}

	@Override
	public double getN2O() {
		return n2o;
	}

	@Override
	public double getHFC() {
		return hFC;
	}

	@Override
	public double getPFC() {
		return pFC;
	}

	@Override
	public double getSF6() {
		return sF6;
	}

	public Gas getGas() {
		return gas;
	}

	public void setGas(Gas gas) {
		this.gas = gas;
		setDirty();
		calc();
	}

	public double getGwp() {
		return getGas() != null ? getGas().getGwp() : 0;
	}

	public double getAmountGas() {
		return amountGas;
	}

	/**
	 * HFC and PFC groups are tested first, then each single gas. A null factor, gas or production,
	 * or a gas matching none of these, yields 0.
	 */
	public double getFactor() {
		if ( gas != null && production != null ) {
			if (gas.isHfc() ) return production.getKfhfc() == null ? 0 : production.getKfhfc();
			if (gas.isPfc() ) return production.getKfpfc() == null ? 0 : production.getKfpfc();
			if (gas == Gas.SF6) return production.getKfsf6() == null ? 0 : production.getKfsf6();
			if (gas == Gas.CO2) return production.getKfco2() == null ? 0 : production.getKfco2();
			if (gas == Gas.CH4) return production.getKfch4() == null ? 0 : production.getKfch4();
			if (gas == Gas.N2O) return production.getKfn2o() == null ? 0 : production.getKfn2o();
		}
		return 0;
	}
	
	@Override
	protected void calc() {
		if ( production == null ) return;

		// Zeroing first means switching gas leaves nothing under the previous gas's field, and a
		// null gas ends with all zeros.
		sum = 0; amountGas = 0; sF6 = 0; pFC = 0; hFC = 0; n2o = 0; co2 = 0; ch4 = 0; 

		if ( gas != null ) {
			double k = getFactor();
			
			// For example, quantity 50 with factor 0.2 gives amountGas 10.0, and sum is 10.0 times
			// the gas GWP rounded to 4 places.
			amountGas = Utilities.round( getQuantity() * k, 5);
			sum = Utilities.round( amountGas * getGwp(), 4 );

			// the total is attributed to the selected gas only
			if ( gas.isHfc() ) hFC = sum;
			else if ( gas.isPfc() ) pFC = sum;
			else if ( gas == Gas.SF6 ) sF6 = sum;
			else if ( gas == Gas.CO2 ) co2 = sum;
			else if ( gas == Gas.CH4 ) ch4 = sum;
			else if ( gas == Gas.N2O ) n2o = sum;
		}
	}

	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);

		if ( getProduction() != null ) getProduction().toXml(xml);
		// The gas is saved by enum ordinal, so reordering Gas constants changes what saved data
		// means.
		if ( getGas() != null ) xml.append( "<"+GAS+">"+getGas().ordinal()+"</"+GAS+">" );
	}
	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}

	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		if ( name.equals(GAS) )
			return true;
		
		// No calc here. Results appear once the gas element is read and passed through setGas.
		if ( name.equals("Production") ) {
			production = Production2.fromXML(attributes );
			return true;
		}
		
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if ( name.equals(GAS) ) {
			// A non-numeric value throws NumberFormatException. An ordinal at or beyond the Gas
			// count is ignored, and the gas stays unset.
			int code = Integer.parseInt( value.toString() );
			if ( code < Gas.values().length )
				setGas( Gas.values()[code] );
		}
		else super.endElement(name, value);
	}

}
