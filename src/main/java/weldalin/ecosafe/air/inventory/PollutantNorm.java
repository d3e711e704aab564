/*
 * Holds the normative values of one pollutant (cm, pdk, cmh) and decides whether the pollutant
 * must be normed.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.PollutantBase;

/**
 * Данне об 1-м загрязняющем веществе от источника выбросов
 *
 */
public class PollutantNorm extends PollutantBase {
	private static final long serialVersionUID = 1L;

	private double cm;
	private double pdk;
	private double cmh;
	private boolean mandatory;
	private boolean norm;


	public PollutantNorm(int code, String name) {
		super(code,name);
	}

	public double getCm() {
		return cm;
	}

	public void setCm(double cm) {
		this.cm = cm;
	}

	public double getPdk() {
		return pdk;
	}

	public void setPdk(double pdk) {
		this.pdk = pdk;
	}

	public double getCmh() {
		return cmh;
	}

	public void setCmh(double cmh) {
		this.cmh = cmh;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isNorm(){
		// True when cm is at least 0.1 or either flag is set. For example, cm=0.05 with both flags
		// false gives false, and cm=0.1 gives true whatever the flags are.
		return cm>=0.1 || norm || mandatory;
 	}

 	public void setNorm( boolean norm ){
		this.norm=norm;
	}

}
