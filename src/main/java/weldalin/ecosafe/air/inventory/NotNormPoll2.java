/*
 * Pollutant whose emission array has nine slots instead of five, which makes indexes 5 to 8 usable
 * and adds getters for them.
 */
package weldalin.ecosafe.air.inventory;

public class NotNormPoll2 extends NotNormPoll {
	private static final long serialVersionUID = 1L;

	public NotNormPoll2(int code, String name) {
		super(code, name);
	}

	@Override
	protected double[] createEmission() {
		return new double[9];
	}

	public double getEmission5() {
		return emission[5];
	}
	public double getEmission6() {
		return emission[6];
	}
	public double getEmission7() {
		return emission[7];
	}
	public double getEmission8() {
		return emission[8];
	}

}
