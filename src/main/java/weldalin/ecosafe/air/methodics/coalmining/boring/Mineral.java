package weldalin.ecosafe.air.methodics.coalmining.boring;

/**
 * Горная порода (полезное ископаемое) с ее крепостью по шкале проф. Протодьяконова.
 */
public class Mineral {

	/**
	 * Крепость породы f. Порядковый номер хранится в БД (COALM_MINERAL.SOLIDITY)
	 * и индексирует производительность станка (MachineType).
	 */
	public enum Solidity {
		/**
		 * The ordinal is stored and used as an index, so these constants must keep their order.
		 * New grades can only be added at the end.
		 */
		S_2_4("2-4"),
		S_4_6("4-6"),
		S_6_8("6-8"),
		S_8_10("8-10"),
		S_10_12("10-12"),
		S_12_14("12-14");

		private String name;

		private Solidity(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	private int code;

	private String name;

	private Solidity solidity = Solidity.S_2_4;

	/**
	 * Only the code is set here. The name stays null, so toString returns null, until setName;
	 * solidity starts at S_2_4.
	 */
	public Mineral(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Solidity getSolidity() {
		return solidity;
	}

	public void setSolidity(Solidity solidity) {
		this.solidity = solidity;
	}

	public String toString() {
		return name;
	}
}
