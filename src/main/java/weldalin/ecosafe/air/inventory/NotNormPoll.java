/*
 * Pollutant carrying an array of emission values: index 0 is read as the yearly figure, and
 * indexes 1 and up hold the per-period values. Subclasses choose the array length by overriding
 * createEmission, which the constructor calls. The setters round to PollutantAir.EMISSIONY_DECIMAL
 * places, and XML stores each slot as attribute e0, e1 and so on.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.PollutantAir;
import weldalin.common.air.PollutantBase;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class NotNormPoll extends PollutantBase {
	private static final long serialVersionUID = 1L;
	protected double[] emission;
	
	public NotNormPoll(int code,String name){
		super(code, name);
		// createEmission is called from the constructor, so an override runs before subclass
		// fields are initialised and must not depend on them.
		emission = createEmission();
	}
	
	protected double[] createEmission() {
		return new double[5];
	}
	
	
	public double getEmissionY() {
		return emission[0];
	}

	public void setEmissionY(double emissionY) {
		emission[0] = Utilities.round(emissionY, PollutantAir.EMISSIONY_DECIMAL);
	}

	public double getEmission1() {
		return emission[1];
	}

	public double getEmission2() {
		return emission[2];
	}
	public double getEmission3() {
		return emission[3];
	}
	public double getEmission4() {
		return emission[4];
	}

	public double getEmissionQ(int i) {
		return emission[i];
	}

	public void setEmission(int i,double e) {
		emission[i] = Utilities.round(e, PollutantAir.EMISSIONY_DECIMAL);
	}

	/**
	 * Sums indexes 1 through quarter. For example, quarter 2 gives emission[1] + emission[2], and
	 * quarter 0 gives 0. A quarter past the array's last index throws.
	 */
	public double getSumEY(int quarter) {
		double er = 0;
		for (int i = 1; i <= quarter; i++)
			er += emission[i];
		return er;
	}
	
	@Override
	protected void writeXMLParams(StringBuffer out) {
		super.writeXMLParams(out);
		for (int i = 0; i < emission.length; i++)
			out.append(XMLCoder.field2Xml("e" + i, emission[i]));
	}

	@Override
	public void fromXML(Attributes amap) {
		super.fromXML(amap);
		for (int i = 0; i < emission.length; i++) {
			if (amap.getValue("e" + i) != null)
				emission[i] = Utilities.parseDouble(amap.getValue("e" + i));
		}
	}
}
