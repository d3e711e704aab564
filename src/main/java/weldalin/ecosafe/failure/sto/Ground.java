/*
 * Lists two soil categories, each pairing a display label returned by toString with a coefficient
 * returned by getNu.
 */
package weldalin.ecosafe.failure.sto;

public enum Ground {
	loosely("Слабосвязанные и средние грунты - 0.65", 0.65f),
	dense("Плотные суглинки и глины - 0.8", 0.8f);
	private String descr;
	private float nu;
	Ground (String descr, float nu) {
		this.descr = descr;
		this.nu = nu;
	}
	/**
	 * @return the nu
	 */
	public float getNu() {
		return nu;
	}
	public String toString () {
		return descr;
	}
}
