package weldalin.ecosafe.air.inventory;

import weldalin.common.air.IPollutantAir;

/**
 * Данне об 1-м загрязняющем веществе от источника выбросов
 * Напрмер от цеха №3, источника №5 
 *
 */
public interface PollutantES extends IPollutantAir  {
	/**
	 * Pre-cleaning amounts and the cleaning split for one pollutant at one source. Implementations
	 * derive them from the emission and kpdF.
	 */
	public double getBefore();

	public void setBefore(double before);

	public double getBeforeC();

	public void setBeforeC(double beforeC);

	public double getWithoutCleaning();

	public double getCleaning();

	public double getCleaned();

	public double getUtilised();

	public double getNotCleaned();

	/**
	 * фактический КПД при газоочистке (%)
	 */
	public float getKpdF();

	/**
	 * Changing the efficiency may also rescale the stored emissions.
	 */
	public void setKpdF(float f);

	public double getPdvS();
	
	public void setPdvS(double pdvS);

	public double getPdvY();
	
	public void setPdvY(double pdvY);

	/**
	 * A transient selection flag, set and cleared by a separate pair of calls.
	 */
	public boolean isMarked();
	
	public void setMarked();
	
	public void resetMarked();

}
