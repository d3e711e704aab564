/*
 * Adds air-emission values to a pollutant: two emission amounts, a concentration linked to one of
 * them through calcConc and calcEmissionS, and the sed factor. It also carries a control name, a
 * control period with a status check, and a dirty flag that marks emission changes until it is
 * reset.
 */
package weldalin.common.air;

import weldalin.common.ControlPeriod;
import weldalin.common.XMLWriten;

public interface IPollutantAir extends IPollutant, XMLWriten {
	/**
	 * Decimal places that concentrations are rounded to, as PollutantAir.setConc uses it.
	 */
	public static final int CONC_DECIMAL = 6;
	
	double getEmissionS();

	void setEmissionS(double emissionS);

	double getEmissionY();
	
	void setEmissionY(double emissionY);

	double getConc();

	void setConc(double conc);
	
	void calcConc(double amount);
	
	void calcEmissionS(double conc);

	float getSedFactor();

	void setSedFactor(float sedFactor);
	
	boolean isHard();
	
	public String getControlName() ;

	public ControlPeriod getControlPeriod();
	public void setControlPeriod(ControlPeriod value);	
	boolean calcSedFactor(boolean isFlare);
	
	public boolean calcSedFactor(boolean isFlare, boolean all);
	
	public boolean isNotSetSedFactory();
	
	public int checkControlPeriod();

	boolean isEmissionDirty();
	
	void setEmissionDirty();

	void resetEmissionDirty();
	
	int pollHashCode();

}
