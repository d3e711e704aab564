// Stand-in for OpenMap's com.bbn.openmap.proj.ProjMath: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

/** Angle conversions. */
public final class ProjMath {

	private ProjMath() {
	}

	public static double degToRad(double deg) {
		return deg * Math.PI / 180.0;
	}

	public static double radToDeg(double rad) {
		return rad * 180.0 / Math.PI;
	}

	/** Converts the array in place from degrees to radians and returns it. */
	public static double[] arrayDegToRad(double[] degs) {
		for (int i = 0; i < degs.length; i++) {
			degs[i] = degToRad(degs[i]);
		}
		return degs;
	}

	/** Converts the array in place from radians to degrees and returns it. */
	public static double[] arrayRadToDeg(double[] rads) {
		for (int i = 0; i < rads.length; i++) {
			rads[i] = radToDeg(rads[i]);
		}
		return rads;
	}
}
