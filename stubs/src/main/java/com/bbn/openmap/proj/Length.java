// Stand-in for OpenMap's com.bbn.openmap.proj.Length: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

/**
 * A unit of length on the earth's surface, given by how many of it go around the earth; it
 * converts arcs from and to radians.
 */
public class Length implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** The earth's circumference in meters. */
	public static final double EARTH_CIRCUMFERENCE_M = 40007501.668557849;
	/** The earth's radius in meters (of that circumference). */
	public static final double EARTH_RADIUS_M = EARTH_CIRCUMFERENCE_M / (2 * Math.PI);

	public static final Length METER = new Length("meter", "m", EARTH_CIRCUMFERENCE_M);
	public static final Length KM = new Length("kilometer", "km", EARTH_CIRCUMFERENCE_M / 1000.0);
	public static final Length FEET = new Length("feet", "ft", EARTH_CIRCUMFERENCE_M / 0.3048);
	public static final Length MILE = new Length("mile", "mile", EARTH_CIRCUMFERENCE_M / 1609.344);
	public static final Length NM = new Length("nautical mile", "nm", EARTH_CIRCUMFERENCE_M / 1852.0);
	public static final Length DECIMAL_DEGREE = new Length("decimal degree", "deg", 360.0);
	public static final Length RADIAN = new Length("radian", "rad", 2 * Math.PI);

	private final String name;
	private final String abbr;
	/** How many of this unit go around the earth. */
	private final double unitEquivalent;

	public Length(String name, String abbr, double unitEquivalent) {
		this.name = name;
		this.abbr = abbr;
		this.unitEquivalent = unitEquivalent;
	}

	public static Length[] getAvailable() {
		return new Length[] { METER, KM, FEET, MILE, NM, DECIMAL_DEGREE, RADIAN };
	}

	/** The unit with this name or abbreviation, or null. */
	public static Length get(String s) {
		if (s == null) {
			return null;
		}
		for (Length l : getAvailable()) {
			if (l.name.equalsIgnoreCase(s) || l.abbr.equalsIgnoreCase(s)) {
				return l;
			}
		}
		return null;
	}

	/** Length in this unit of an arc of the given radians. */
	public double fromRadians(double rad) {
		return rad * unitEquivalent / (2 * Math.PI);
	}

	/** Radians of arc of the given length in this unit. */
	public double toRadians(double len) {
		return len * 2 * Math.PI / unitEquivalent;
	}

	public String getAbbr() {
		return abbr;
	}

	public String toString() {
		return name;
	}
}
