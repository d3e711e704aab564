/*
 * Tree node that wraps one PGGas and shows its code, K coefficient and name. It derives mass from
 * the parent SvodNode's pokValue, and CO2-equivalent mass from that mass and the gas's koef.
 * Sibling gas nodes are ordered by the gas's ind value.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.data.PG_ZV;

public class SvodGasNode extends SvodNode implements Comparable 
{
	private PGGas gas;
	
	public SvodGasNode(PGGas gas) {
		this.gas = gas;
	}
	
	public boolean isEdit() {
		return gas.isEdit();
	}

	public PG_ZV getGas() {
		return gas.getGas();
	}

	public int getGasCode() {
		return gas.getGasCode();
	}

	public double getK() {
		return gas.getK();
	}

	public void setK(double k) {
		gas.setK(k);
	}
	

	public double getMass() {
		// The parent must be a SvodNode, or the cast fails. For example, a pokValue of 100 with K
		// 0.5 gives a mass of 50.
		return ((SvodNode)getParent()).getPokValue() * getK();
	}

	public double getMassECO2() {
		return getMass() * gas.getGas().getKoef();
	}

	@Override
	public double getSumMassECO2() {
		// This overrides the parent's child sum, so a gas node ends the recursion with its own
		// value.
		return getMass() * gas.getGas().getKoef(); 
	}

	public String getGasName() {
		return gas.getGas().getName();
	}

	@Override
	public int compareTo(Object o) {
		// Any other type of argument compares as equal, returning 0.
		if (o instanceof SvodGasNode ) {
			if (gas.getGas().getInd() == ((SvodGasNode)o).gas.getGas().getInd()) {
				return 0;
			} else if (gas.getGas().getInd() > ((SvodGasNode)o).gas.getGas().getInd()) {
				return 1;
			} else 	{
				return -1;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return getGasName();
	}
}
