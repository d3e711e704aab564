// Stand-in for OpenMap's com.bbn.openmap.proj.Ellipsoid: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

/** An earth ellipsoid: equatorial radius (meters) and the square of its eccentricity. */
public class Ellipsoid implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static final Ellipsoid WGS_84 = new Ellipsoid("WGS 84", 6378137.0, 298.257223563);
	public static final Ellipsoid KRASSOVSKY = new Ellipsoid("Krassovsky", 6378245.0, 298.3);

	public final String name;
	/** Equatorial radius, meters. */
	public final double radius;
	/** Polar radius, meters. */
	public final double polarRadius;
	/** Eccentricity squared. */
	public final double eccsq;
	public final double ecc;

	public Ellipsoid(String name, double radius, double inverseFlattening) {
		this.name = name;
		this.radius = radius;
		double f = 1.0 / inverseFlattening;
		this.eccsq = 2 * f - f * f;
		this.ecc = Math.sqrt(eccsq);
		this.polarRadius = radius * (1 - f);
	}

	/** Keeps one instance per ellipsoid after deserialization, so == comparisons hold. */
	protected Object readResolve() {
		if (radius == WGS_84.radius && eccsq == WGS_84.eccsq) {
			return WGS_84;
		}
		if (radius == KRASSOVSKY.radius && eccsq == KRASSOVSKY.eccsq) {
			return KRASSOVSKY;
		}
		return this;
	}

	public String toString() {
		return name;
	}
}
