/*
 * Serializable pollutant description with a full name, synonym, formula and group string. It also
 * exposes numeric values named pdk, pdmr, pdss and obuv, a few flags and the sed factor.
 */
package weldalin.common.air;

import java.io.Serializable;

public interface Pollutant extends IPollutant, Serializable {
	String getFullName();

	public double getPdk();

	public double getPdmr();

	public double getPdss();

	public double getObuv();

	public boolean isLos();

	public boolean isHard();

	public boolean isStat();

	String getSynonym();
	
	String getFormula() ;
	
	String getGrSum();
	
	public float getSedFactor();
	
	public double getMaxPermConc();
	
	String getKindPermConc();

}
