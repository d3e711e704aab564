/*
 * Holds the specific dust values q for one tool kind and mineral code, with one slot per
 * DustSuppression ordinal as read by MachineType.getQ.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring;

/**
 * Значения удельного выделения пыли от станка q
 */
public class DustQ {
	private int toolKind;
	private int mineral;
	private double[] q = new double[3];
	
	public DustQ(int toolKind, int mineral) {
		this.toolKind = toolKind;
		this.mineral = mineral;
	}

	public int getMineral() {
		return mineral;
	}

	public double[] getQ() {
		return q;
	}

	public int getToolKind() {
		return toolKind;
	}
}
