/*
 * Pollutant details for a perspective pollutant. The four constructors pass code and name, or an
 * IPollutant, with optional emissions to PollutantESDetails, and the class adds only the PDV year
 * that PerspectivePollutant requires.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.IPollutant;

public class PerspectivePollDetails extends PollutantESDetails implements PerspectivePollutant {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setPdvYear is called, since no constructor sets it.
	 */
	private int pdvYear;

	
	public PerspectivePollDetails(int code, String name) {
		super(code, name);
	}
	
	public PerspectivePollDetails(IPollutant poll) {
		super(poll);
	}
	
	public PerspectivePollDetails(int code, String name, double emissionS, double emissionY) {
		super(code, name, emissionS, emissionY);
	}
	
	public PerspectivePollDetails(IPollutant poll, double emissionS, double emissionY) {
		super(poll, emissionS, emissionY);
	}


	@Override
	public int getPdvYear() {
		return pdvYear;
	}

	@Override
	public void setPdvYear(int pdvYear) {
		this.pdvYear = pdvYear;
	}
}
