/*
 * Indexes the emission units of one numbered unit within a source by year and then by period. The
 * outer map and each per-year map are created lazily on first use.
 */
package weldalin.ecosafe.air.inventory;

import java.util.HashMap;
import java.util.Map;

public class EmissionUnitMet {
	
	int sourceNumber;
	String number;
	int baseMet;
	Map<Integer, Map<Integer, EmissionUnit>> metMap;

	public EmissionUnitMet(int sourceNumber, String number) {
		super();
		this.sourceNumber = sourceNumber;
		this.number = number;
	}

	public Map<Integer, Map<Integer, EmissionUnit>> getMap() {
		if (metMap == null) {
			metMap = new HashMap<Integer, Map<Integer, EmissionUnit>>();
		}
		return metMap;
	}
	
	/**
	 * Returns the live per-year map, so changes made through it show up in this index; it returns
	 * null when the year has no entries.
	 */
	public Map<Integer, EmissionUnit> getYearMap(int year) {
		if (getMap().containsKey(year)) {
			return getMap().get(year);
		}
		return null;
	}
	
	public EmissionUnit getEmissionUnit(int year, int period) {
		Map<Integer, EmissionUnit> yearInfo = getYearMap(year);
		if (yearInfo != null && yearInfo.containsKey(period)) {
			return yearInfo.get(period);
		}
		return null;
	}
	
	/**
	 * Creates the year map when it is missing; both branches leave unit as the entry for that
	 * period and replace any earlier one.
	 */
	public void addEmissionUnit(int year, int period, EmissionUnit unit) {
		Map<Integer, EmissionUnit> yearInfo = getYearMap(year);
		if (yearInfo == null) {
			yearInfo = new HashMap<Integer, EmissionUnit>();
			getMap().put(year, yearInfo);
		}
		if (yearInfo.containsKey(period)) {
			yearInfo.replace(period, unit);
		}
		else {
			yearInfo.put(period, unit);
		}
	}
}
