/*
 * Flare parameters that also carry a NuSourceKey built from the nature-user code and source
 * number, passing the number and id to the parent.
 */
package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.inventory.NuSourceKey;

public class FlambeauKvDParams extends FlambeauKvParams {
	NuSourceKey key;
	private static final long serialVersionUID = -2460309414728785910L;

	public FlambeauKvDParams(int number, String nuCode, long id) {
		super(number,id);
		key = new NuSourceKey(nuCode, number);
	}
	
	public FlambeauKvDParams(NuSourceKey key, long id) {
		super(key.getSourceNumber(),id);
		this.key = key;
	}
}
