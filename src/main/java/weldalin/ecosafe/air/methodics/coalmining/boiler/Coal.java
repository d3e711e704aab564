/*
 * Describes a fully characterised coal with its q, a and s values and per-firebox coefficient sets
 * held in a map keyed by firebox code. It overrides the base getters and setters that CoalBase
 * leaves as zero and no-op stubs.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Coal extends CoalBase {
	private double q;
	private double a; 
	private double s;
	/**
	 * Keyed by FireboxQi.getFirebox(), so each firebox has at most one coefficient set.
	 */
	private Map<Integer, FireboxQi> coalQi;
	
	public Coal(int code) {
		super(code);
		coalQi = new HashMap<Integer, FireboxQi>();
	}
	
	/**
	 * Stores the given map itself, so later changes through addFireboxQi are seen by the caller's
	 * map too.
	 */
	public Coal(int code, CoalKind kind, CoalField coalField, String stamp, double q, double a, double s, Map<Integer, FireboxQi> coalQi) {
		super(code, kind, coalField, stamp);
		this.q = q;
		this.a = a;
		this.s = s;
		this.coalQi = coalQi;
	}
	
	public double getA() {
		return a;
	}

	public void setA(double a) {
		this.a = a;
	}

	public double getQ() {
		return q;
	}

	public void setQ(double q) {
		this.q = q;
	}

	public double getS() {
		return s;
	}

	public void setS(double s) {
		this.s = s;
	}
	
	/**
	 * Returns null when no set exists for that firebox.
	 */
	public FireboxQi getFireboxQi(int firebox) {
		return coalQi.get(firebox);
	}
	
	public Iterator<FireboxQi> getFireboxQi() {
		return coalQi.values().iterator();
	}

	/**
	 * A set for a firebox that is already present replaces the old one.
	 */
	public void addFireboxQi(FireboxQi qi) {
		coalQi.put(qi.getFirebox(), qi);
	}
	
}
