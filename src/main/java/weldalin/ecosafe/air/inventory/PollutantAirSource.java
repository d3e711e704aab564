/*
 * Holds the data for one pollutant from one emission source, tied to a source number, a source
 * name and a workshop number. It also carries its own gas-cleaning amounts, which are plain stored
 * values. Because it overrides getBefore, setBefore, getKpdF and isHard, the calculations
 * inherited from PollutantESDetails read and write through these overrides instead of the parent's
 * fields.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.IPollutant;

/**
 * Данне об 1-м загрязняющем веществе от источника выбросов(от цеха)
 *
 */
public class PollutantAirSource extends PollutantESDetails implements PollutantES {
	private static final long serialVersionUID = 1L;

	private double before;//выбросы до газоочистки (т/г)
	private double withoutCleaning;//выбросы без газоочистки (т/г)
	private double orgWithoutCleaning;//"к отличительной от ОУ без очистки" (т/г)
	private double utilised;//выбросы уловленные (т/г)
	private double notCleaned;//выбросы, не уловленные (т/г)
	private double cleaning;//выбросы, идущие на газоочистку (т/г)
	private double cleaned;//выбросы уловленные (т/г)
	private float kpdF;//КПД фактический
	private boolean hard;

	private int sourceNum;
	private String sourceName;
	private int areaNum;//цех

	public PollutantAirSource( int code, String name) {
		super(code,name);
	}
	
	public PollutantAirSource (IPollutant poll){
		super(poll);
	}
	
	/**
	 * The parent fills only its own before amounts. This class's before field stays 0 until
	 * setBefore is called, and getBefore returns that field.
	 */
	public PollutantAirSource(int code, String name, double emissionS, double emissionY ) {
		super(code,name,emissionS,emissionY);
	}
	
	public PollutantAirSource (IPollutant poll, double emissionS, double emissionY){
		super(poll,emissionS,emissionY);
	}
	

	@Override
	public double getBefore() {
		return before;
	}

	@Override
	public void setBefore(double before) {
		this.before = before;
	}

	@Override
	public double getCleaned() {
		return cleaned;
	}

	public void setCleaned(double cleaned) {
		this.cleaned = cleaned;
	}

	@Override
	public double getCleaning() {
		return cleaning;
	}

	public void setCleaning(double cleaning) {
		this.cleaning = cleaning;
	}

	@Override
	public double getNotCleaned() {
		return notCleaned;
	}

	public void setNotCleaned(double notCleaned) {
		this.notCleaned = notCleaned;
	}

	@Override
	public double getUtilised() {
		return utilised;
	}

	public void setUtilised(double utilised) {
		this.utilised = utilised;
	}

	@Override
	public double getWithoutCleaning() {
		return withoutCleaning;
	}

	public void setWithoutCleaning(double withoutCleaning) {
		this.withoutCleaning = withoutCleaning;
	}

	public double getOrgWithoutCleaning() {
		return orgWithoutCleaning;
	}

	public void setOrgWithoutCleaning(double orgWithoutCleaning) {
		this.orgWithoutCleaning = orgWithoutCleaning;
	}

	/**
	 * фактический КПД при газоочистке (%)
	 */
	@Override
	public float getKpdF() {
		return kpdF;
	}

	public void setKpdF(float kpdF) {
		// The local field is assigned first, so the parent's setKpdF already sees the new value
		// when it calls getKpdF. The local field keeps the unclamped value, while the parent
		// clamps its own copy to 0..99.99: setKpdF(120) gives getKpdF()==120 here. Inside the
		// parent, the inherited setBeforeC rescales emissionS, but the overridden setBefore only
		// stores before, so emissionY is left as it was.
		this.kpdF = kpdF;
		super.setKpdF(kpdF);
	}

	@Override
	public boolean isHard() {
		return this.hard;
	}

	public void setHard(boolean hard) {
		this.hard = hard;
	}

	/**
	 * Номер источника, к которому привязана данная линия 
	 */
	
	public int getSourceNum() {
		return sourceNum;
	}

	public void setSourceNum(int sourceNum) {
		this.sourceNum = sourceNum;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getAreaNum() {
		return areaNum;
	}

	public void setAreaNum(int areaNum) {
		this.areaNum = areaNum;
	}


}
