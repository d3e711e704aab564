/*
 * Computes emissions for one fuel-combustion source from its production record. calc multiplies
 * the inherited quantity by the record's CO2, CH4 and N2O factors and folds the three into a
 * CO2-equivalent total in the inherited sum field. The getters only return what the last calc
 * cached. When the source is read from XML, a Production element replaces the record and
 * recalculates at once.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 2A. Сжигание топлива при производстве или переработке
 * 2A.1 Сжигание топлива в стационарных источниках
 */
public class Hg2ASource extends AbstractHgSource {
	private static final long serialVersionUID = -5812674024353492481L;
	
	protected Production production;
	/**
	 * Per-gas results cached by calc; they keep their previous values while production is null.
	 */
	private double co2, ch4, n2o;
	
	public Hg2ASource(Production production) {
		this.production = production;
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
	public Production getProduction() {
		return production;
	}

	/**
	 * @param production the production to set
	 */
	public void setProduction(Production production) {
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
	protected void calc() {
		if ( production == null ) return;
		
		// A missing factor counts as 0, so that gas adds nothing to the result.
		double k7co2 = production.getKfco2() == null ? 0 : production.getKfco2();
		double k7ch4 = production.getKfch4() == null ? 0 : production.getKfch4();
		double k7n2o = production.getKfn2o() == null ? 0 : production.getKfn2o();
		
		co2 = Utilities.round( getQuantity() * k7co2, 4 );
		ch4 = Utilities.round( getQuantity() * k7ch4, 4 );
		n2o = Utilities.round( getQuantity() * k7n2o, 4 );
		
		// For example, quantity 100 with factors 2.0, 0.01 and 0.001 gives co2 200.0, ch4 1.0 and
		// n2o 0.1. sum is then 200.0 plus each of the other two times its GWP, rounded to 4
		// places.
		sum = Utilities.round( co2 + ch4*Gas.CH4.getGwp() + n2o*Gas.N2O.getGwp(), 4 );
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
	/**
	 * A Production element rebuilds the record and recalculates, and returns true so it is
	 * consumed here. Every other element goes to the parent.
	 */
	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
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
