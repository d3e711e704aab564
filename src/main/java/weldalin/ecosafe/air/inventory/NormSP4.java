/*
 * Extends NormSP with four eY and four eS values, indexed 0 to 3 and rounded on set to
 * PollutantAir's decimal counts. Sums and the maximum are computed over these arrays, and only
 * positive entries go to XML, as ey1 to ey4 and es1 to es4.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class NormSP4 extends NormSP {

	private static final long serialVersionUID = 1L;
	private double eY[] = new double[4];
	private double eS[] = new double[4];

	public NormSP4(int code, String name){
		super(code,name);
	}
	public NormSP4(int sourceNumber, int pollCode, String name, int year){
		super(sourceNumber, pollCode, name, year);
	}
	public NormSP4(int sourceNumber, Pollutant poll, int year){
		super(sourceNumber, poll, year);
	}
	
	/**
	 * k must be 0 to 3, otherwise the array access throws.
	 */
	public double getEY(int k) {
		return eY[k];
	}
	public void setEY(int k, double value) {
		eY[k] = Utilities.round(value, PollutantAir.EMISSIONY_DECIMAL);
	}
	
	public double getES(int k) {
		return eS[k];
	}
	public void setES(int k, double value) {
		eS[k] = Utilities.round(value, PollutantAir.EMISSIONS_DECIMAL);
	}
	
	/**
	 * Because it starts at 0, all-negative values give 0.
	 */
	public double getMaxES() {
		double result = 0;
		for (int i = 0; i < eS.length; i++) {
			result = Math.max(eS[i], result);
		}
		return result;
	}
	
	public double getSumEY() {
		double result = 0;
		for (int i = 0; i < eY.length; i++) {
			result += eY[i];
		}
		return result;
	}
	
	/**
	 * Cumulative sum of entries 0 through k inclusive; for example, k = 1 with eY {2, 3, 5, 1}
	 * gives 5.
	 */
	public double getSumEY(int k) {
		double result = 0;
		for (int i = 0; i <= k; i++) {
			result += eY[i];
		}
		return result;
	}
	
	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		for (int i = 0; i < 4; i++) {
			// Zero and negative entries are omitted, and fromXML restores any missing field as 0,
			// so zeros round-trip while negatives come back as 0.
			if(eS[i] > 0)
				xml.append(XMLCoder.field2Xml("es"+(i+1), Double.valueOf(eS[i])));
			if(eY[i] > 0)
				xml.append(XMLCoder.field2Xml("ey"+(i+1), Double.valueOf(eY[i])));
		}
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		for (int i = 0; i < 4; i++) {
			if(attributes.getValue("es"+(i+1)) != null)
				eS[i] = Utilities.parseDouble(attributes.getValue("es"+(i+1)));
			else eS[i] = 0;
			if(attributes.getValue("ey"+(i+1)) != null)
				eY[i] = Utilities.parseDouble(attributes.getValue("ey"+(i+1)));
			else eY[i] = 0;
		}
	}

}
