package weldalin.ecosafe.air.f2tp;

/**
 * A section 1 row tied to a kind of nature use and a region; the row code rules of the parent
 * apply unchanged.
 */
public class F2tpR1NatureUser extends F2tpR1Details {

	private static final long serialVersionUID = 1L;

	/**
	 * Код вида природопользования.
	 */
	private String nuCode;
	
	/**
	 * Код региона деятельности.
	 */
	private String regionCode;
	
	/**
	 * 
	 * @param rowCode
	 * @param c2 Валовой выброс в атмосферу, т/год
	 * @param c3 В том числе выбрасывается уловленных и обезвреженных ЗВ, т/год
	 * @param c4 В том числе выбрасывается неуловленных выбросов, т/год
	 * @param c5 В том числе уловлено газоочистными и пылеулавливающими установками, т/год
	 * @param c6 из них обезврежено, т/год
	 * @param c9 Нетто (выброс (графа 7) фактически использованным сырьем, отходами для производства продуктов,
	 * выпускаемых организацией)
	 * @param c10 Брутто (выбросы всех видов углеводородов по видам природоохранных сооружений и установок без
	 * учета их нормальной эксплуатации и простоев)
	 * @param nuCode
	 * @param regionCode
	 */
	public F2tpR1NatureUser(Integer rowCode, Double c2, Double c3, Double c4, Double c5, Double c6, Double c9,
			Double c10, String nuCode, String regionCode) {
		// The parent sets the row code first, so c9 and c10 are kept only for rows 104 to 106.
		super(rowCode, c2, c3, c4, c5, c6, c9, c10);
		this.nuCode = nuCode;
		this.regionCode = regionCode;
	}

	public String getNuCode() {
		return nuCode;
	}
	public String getRegionCode() {
		return regionCode;
	}
}
