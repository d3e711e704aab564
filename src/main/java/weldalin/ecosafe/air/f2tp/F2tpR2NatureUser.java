/*
 * Extends the section-2 pollutant line with a nature-use code and a region code, both set once at
 * construction. pollName stays null, and the parent setters round the amounts.
 */
package weldalin.ecosafe.air.f2tp;

public class F2tpR2NatureUser extends F2tpR2Details {

	private static final long serialVersionUID = -1674942170760301468L;
	
	/**
	 * Код вида природопользования.
	 */
	private String nuCode;
	
	/**
	 * Код региона деятельности.
	 */
	private String regionCode;
	
	public F2tpR2NatureUser(Integer pollCode, Double c2, Double c4, Double c5, String nuCode, String regCode) {
		super(pollCode, c2, c4, c5);
		this.nuCode = nuCode;
		this.regionCode = regCode;
	}

	public String getNuCode() {
		return nuCode;
	}

	public String getRegionCode() {
		return regionCode;
	}
}
