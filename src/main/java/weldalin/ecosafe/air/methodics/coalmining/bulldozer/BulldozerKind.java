/*
 * Describes a kind of bulldozer with plug length, plug height, power and a dust table by rock
 * solidity. The table is a TreeMap keyed by each SolidityQ's hashCode, so entries with equal hash
 * codes replace one another and values come out in key order.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.TransportKind;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class BulldozerKind extends TransportKind {
	public static final int STANDART_CODE = 0;

	private double plugLength;

	private double plugHeight;
	/**
	 * Уд. мощность
	 */
	private double power;

	public BulldozerKind(final int code, final String name) {
		super(code, name);
	}

	private Map<Integer, SolidityQ> dustQMap = new TreeMap<>();

	public Map<Integer, SolidityQ> getDustQMap() {
		return dustQMap;
	}

	public void setDustQMap(final Map<Integer, SolidityQ> dustQMap) {
		this.dustQMap = dustQMap;
	}

	/**
	 * Для DAO
	 */
	public Collection<SolidityQ> getDustQList() {
		// Returns the map's live values view, not a copy.
		return dustQMap.values();
	}

	/**
	 * Для DAO
	 */
	public void setDustQList(final Collection<SolidityQ> coll) {
		// Replaces the whole table, but the map object itself is kept, so a map handed earlier to
		// setDustQMap is emptied and refilled.
		dustQMap.clear();
		for (final SolidityQ eq : coll) {
			dustQMap.put(eq.hashCode(), eq);
		}
	}

	public double getPlugHeight() {
		return plugHeight;
	}

	public void setPlugHeight(final double plugHeight) {
		this.plugHeight = plugHeight;
	}

	public double getPlugLength() {
		return plugLength;
	}

	public void setPlugLength(final double plugLength) {
		this.plugLength = plugLength;
	}

	public double getPower() {
		return power;
	}

	public void setPower(final double power) {
		this.power = power;
	}

	public void add(final SolidityQ q) {
		dustQMap.put(q.hashCode(), q);
	}
}
