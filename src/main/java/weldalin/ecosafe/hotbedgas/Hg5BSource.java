/*
 * Computes the CO2 absorbed by one planted tree kind, recorded as a negative sum that getCO2 also
 * returns. It uses the same halving, 44/12 and per-thousand scaling as the logging source, with
 * the tree kind's K12 factor.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;

/**
 * 5В. Разведение лесов
 */
public class Hg5BSource extends AbstractHgSource {
	private static final long serialVersionUID = 1L;
	public static final String CAPTION = "B. Разведение лесов";
	
	private TreeKind5 treeKind;
	public Hg5BSource(TreeKind5 treeKind) {
		this.treeKind = treeKind;
	}
	
	@Override
	public String getTitle() {
		return treeKind != null ? treeKind.toString() : null;
	}
	@Override
	public double getCH4() {
		return 0;
	}
	@Override
	public double getCO2() {
		return sum;
	}

	@Override
	public double getN2O() {
		return 0;
	}

	@Override
	public int getCode() {
		return treeKind.ordinal();
	}

	/**
	 * @return the treeKind
	 */
	public TreeKind5 getTreeKind() {
		return treeKind;
	}

	@Override
	protected void calc() {
		if ( treeKind == null ) return;
		// For example, quantity 60 with K12 5 gives 150 after halving, then 550, then 0.55, so sum
		// is -0.55.
		sum = -Utilities.round( getQuantity()*treeKind.getK12()*0.5*44/12/1000, 4);
	}
	
}
