/*
 * Describes a coal by per-firebox coefficient sets only; q, a and s come from CoalBase and so read
 * as 0 and ignore writes.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Упрощенное описание угля.
 */
public class CoalSimp extends CoalBase {
	/**
	 * Keyed by firebox code; adding a set for a firebox already present replaces it, and a lookup
	 * for an absent firebox returns null.
	 */
	private Map<Integer, FireboxKf> coalKf;

	public CoalSimp(int code) {
		super(code);
		coalKf = new HashMap<Integer, FireboxKf>();
	}
	
	public CoalSimp(int code, CoalKind kind, CoalField coalField, String stamp, Map<Integer, FireboxKf> coalKf) {
		super(code, kind, coalField, stamp);
		this.coalKf = coalKf;
	}

	public FireboxKf getFireboxKf(int firebox) {
		return coalKf.get(firebox);
	}
	
	public Iterator<FireboxKf> getFireboxKf() {
		return coalKf.values().iterator();
	}

	public void addFireboxKf(FireboxKf kf) {
		coalKf.put(kf.getFirebox(), kf);
	}
	
}
