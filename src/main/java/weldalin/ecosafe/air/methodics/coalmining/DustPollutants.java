/*
 * Registers three inorganic dust pollutants in a static map keyed by pollutant code. The map is
 * built on first access, and the static lookups read from it.
 */
package weldalin.ecosafe.air.methodics.coalmining;

import weldalin.common.air.IPollutant;
import weldalin.common.air.PollutantAir;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class DustPollutants extends PollutantAir {

	private static final long serialVersionUID = 1L;

	protected DustPollutants(int code, String name) {
		super(code, name);
	}
	
	private static Map<Integer, IPollutant> polls;
	
	/**
	 * Builds the map only while it is null, so each of the two lookups can call this first without
	 * building it again.
	 */
	private static void fillPollutants() {
		if(polls == null) {
			polls = new TreeMap<Integer, IPollutant> ();
			polls.put(2907, new DustPollutants(2907, 
					"Пыль неорганическая (SiO2>70%)"));
			polls.put(2908, new DustPollutants(2908, 
					"Пыль неорганическая (SiO2 20-70%)"));
			polls.put(2909, new DustPollutants(2909, 
			"Пыль неорганическая (SiO2<20%)"));
		}
	}
	
	public static IPollutant getPollutant(int code) {
		fillPollutants();
		// Unknown codes are not in the map, so this returns null for them.
		return polls.get(code);
	}

	public static Collection<IPollutant> getPollutants() {
		fillPollutants();
		// The TreeMap yields the pollutants in ascending code order, 2907 through 2909.
		return polls.values();
	}

	/**
	 * Renders the code and the name separated by a space.
	 */
	public String toString() {
		return new StringBuilder()
		.append(getCode())
		.append(" ")
		.append(getName())
		.toString()
		;
	}
}
