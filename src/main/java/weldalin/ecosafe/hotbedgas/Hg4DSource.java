/*
 * Computes the CO2 taken up by one tree kind on agricultural land as a negative sum. It uses the
 * inherited quantity and a factor k17, kept within the tree kind's min and max for the selected
 * averaging period. The constructor starts k17 at the maximum for P0_20. getCO2 reports the same
 * negative sum. Period and k17 are saved as elements in that order.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 4D. Сельскохозяйственные земли
 */
public class Hg4DSource extends AbstractHgSource {

	private static final String K17 = "k17";
	private static final String PERIOD = "period";
	/**
	 * Период усреднения 0-20 лет
	 */
	public static final int P0_20 = 0;
	/**
	 * Период 20-100 лет
	 */
	public static final int P20_100 = 1;
	public static final String CAPTION = "D. Сельскохозяйственные земли";
	private static final long serialVersionUID = 1L;

	private TreeKind treeKind;
	private double k17;
	/**
	 * Index into the tree kind's min and max K17 arrays, so it must be P0_20 or P20_100.
	 */
	private int period = P0_20;
	
	public Hg4DSource(TreeKind treeKind) {
		this.treeKind = treeKind;
		k17 = treeKind.getMaxK17()[period];
	}
	@Override
	public int getCode() {
		return treeKind.ordinal();
	}

	@Override
	public String getTitle() {
		return treeKind != null ? treeKind.toString() : null;
	}
	@Override
	public double getCH4() {
		return 0;
	}

	@Override
	public double getCO2() {
		return sum;
	}

	@Override
	public double getN2O() {
		return 0;
	}



	/**
	 * @return the treeKind
	 */
	public TreeKind getTreeKind() {
		return treeKind;
	}


	/**
	 * @return the k17
	 */
	public double getK17() {
		return k17;
	}


	/**
	 * @return the period
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * @param period the period to set
	 */
	public void setPeriod(int period) {
		// Only stores the index. k17 keeps its value and no recalculation happens, so the period
		// must be set before k17 for the clamp to use its range.
		this.period = period;
	}
	
	/**
	 * @param k17 the k17 to set, clamped to the tree kind's range for the period
	 */
	public void setK17( double k17) {
		// Clamps to the range for the current period. For example, with bounds 2..6, input 8
		// becomes 6.
		if ( k17 < treeKind.getMinK17()[period] )
			k17 = treeKind.getMinK17()[period];
		else if ( k17 > treeKind.getMaxK17()[period] )
			k17 = treeKind.getMaxK17()[period];
		
		if ( this.k17 != k17 ) {
			this.k17 = k17;
			setDirty();
			calc();
		}
	}
	@Override
	protected void calc() {
		// 0.5 and 44/12 turn the factor into CO2. For example, quantity 1000 with k17 6 gives
		// 3000, then 11000, then 11.0 after dividing by 1000, so sum is -11.0.
		sum = -Utilities.round( getQuantity()*getK17()*0.5*44.0/12.0/1000 , 4 );
	}


	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		
		// Period is written before k17, so on reading the period is set first and k17 is clamped
		// against its range.
		xml.append( "<"+PERIOD+">"+getPeriod()+"</"+PERIOD+">" );
		xml.append( "<"+K17+">"+getK17()+"</"+K17+">" );
	}


	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}


	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		if ( name.equals(K17) )
			return true;
		
		if ( name.equals(PERIOD) )
			return true;
		
		return super.startElement(name, attributes);
	}


	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if ( name.equals(K17) ) 
			setK17( Utilities.parseDouble(value.toString() ) );
		else if ( name.equals(PERIOD) ) 
			setPeriod( Integer.parseInt(value.toString() ) );
		
		else super.endElement(name, value);
	}

}
