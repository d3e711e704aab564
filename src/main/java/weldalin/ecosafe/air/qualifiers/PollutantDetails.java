/*
 * Mutable record of one pollutant's reference values: the code and name go to PollutantBase at
 * construction, the rest is filled through setters and read back through the Pollutant interface.
 * getMaxPermConc and getKindPermConc check pdmr, then pdss, then obuv in the same order. So
 * whenever one of them is positive, the label names the limit whose value is returned.
 */
package weldalin.ecosafe.air.qualifiers;

import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantBase;

public class PollutantDetails  extends PollutantBase implements Pollutant{
	private static final long serialVersionUID = 1L;
	private String fullName;
	private double obuv;
	private double pdk;
	private double pdmr;
	private double pdss;
	private boolean hard;
	private boolean los;
	private boolean stat;
	private String formula;
	private String grSum;
	private String synonym;

	public PollutantDetails(int code, String name) {
		super(code, name);
	}
	
	@Override
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	@Override
	public double getObuv() {
		return obuv;
	}
	public void setObuv(double obuv) {
		this.obuv = obuv;
	}
	@Override
	public double getPdk() {
		return pdk;
	}
	public void setPdk(double pdk) {
		this.pdk = pdk;
	}
	@Override
	public double getPdmr() {
		return pdmr;
	}
	public void setPdmr(double pdmr) {
		this.pdmr = pdmr;
	}
	@Override
	public double getPdss() {
		return pdss;
	}
	public void setPdss(double pdss) {
		this.pdss = pdss;
	}
	@Override
	public boolean isHard() {
		return hard;
	}
	public void setHard(boolean hard) {
		this.hard = hard;
	}
	@Override
	public boolean isLos() {
		return los;
	}
	public void setLos(boolean los) {
		this.los = los;
	}
	@Override
	public boolean isStat() {
		return stat;
	}
	public void setStat(boolean stat) {
		this.stat = stat;
	}
	@Override
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	@Override
	public String getGrSum() {
		return grSum;
	}
	public void setGrSum(String grSum) {
		this.grSum = grSum;
	}
	@Override
	public String getSynonym() {
		return synonym;
	}
	public void setSynonym(String synonym) {
		this.synonym = synonym;
	}
	@Override
	public float getSedFactor() {
		// The factor depends only on the hard flag.
		return isHard()?3:1;
	}
	@Override
	public double getMaxPermConc() {
		// The first positive limit wins: pdmr as is, else pdss times ten, else obuv. For example,
		// pdmr 0 and pdss 0.05 give 0.5. If none is positive, obuv is returned unchanged even when
		// it is zero.
		if (getPdmr() > 0)
		    return getPdmr();
		if (getPdss() > 0)
		    return getPdss() * 10;
		return getObuv();	    
	}
	@Override
	public String getKindPermConc() {
		// Same order as getMaxPermConc, but when no limit is positive the label is an empty
		// string.
		if (getPdmr() > 0)
		    return "ПДК м/р";
		if (getPdss() > 0)
		    return "ПДК с/с";
		if (getObuv() > 0)
		    return "ОБУВ";	    
		return "";
	}
}
