/*
 * Looks up coefficients from step tables by a measured wetness, wind speed, height or combined
 * speed; each table row is a threshold paired with a coefficient.
 */
package weldalin.ecosafe.air.methodics.coalmining;

import and.util.Utilities;

public class Consts {

	private static final double[][] kwetness = {
			{0, 2 }, {0.5, 1.5}, {1, 1.3}, {3, 1.2}, {5, 1.0}, {7, 0.7},
			{8, 0.3}, {9, 0.2}, {10, 0.1}, {11, 0.01}, {20, 0.0}};
	
	private static final double[][] K_OB = {
			{2, 1.00}, {4, 1.13}, {6, 1.26}, {8, 1.38}, {10, 1.5}, {12, 1.62}, 
			{14, 1.74}, {15, 1.8}};
	
	private static final double[][] kwind_speed = {
			{0.0, 1.0}, {2.0, 1.2}, {5.0, 1.4}, {7.0, 1.7}, {10.0, 2.0}, 
			{12.0, 2.3}, {14.0, 2.6}};
	
	public static final double[][] height_k3 = {
			{0.5, 0.4}, {1, 0.5}, {1.5, 0.6}, {2, 0.7}, {4, 1}, {6, 1.5}, 
			{8, 2}, {10, 2.5}};
	
	/**
	 * Walks rows while wetness is strictly above each threshold and keeps the last such
	 * coefficient. For wetness 4 the rows 0, 0.5, 1 and 3 pass, giving 1.2; wetness 0 or less
	 * gives 2; anything above 20 gives 0.0.
	 */
	public static double getK1(double wetness) {
		double k1 = kwetness[0][1];

		int i = 0;
		while(i < kwetness.length && wetness > kwetness[i][0])
			k1 = kwetness[i++][1];
		
		return k1;
	}

	/**
	 * Same step rule as getK1: for windSpeed 6 the rows 0, 2 and 5 pass, giving 1.4.
	 */
	public static double getK2(double windSpeed) {
		double k2 = kwind_speed[0][1];

		int i = 0;
		while(i < kwind_speed.length && windSpeed > kwind_speed[i][0])
			k2 = kwind_speed[i++][1];
		
		return k2;
	}

	/**
	 * Picks the first row whose height is at least the argument, so height 3 gives 1. Values above
	 * the last threshold stop the loop on the last row and give 2.5.
	 */
	public static double getK3(double height) {
		int i;
		for (i = 0; i < height_k3.length - 1; i++)
			if(height <= height_k3[i][0])
				break;
		return height_k3[i][1];
	}

	public static double getVob(double speed, double windSpeed) {
		return Utilities.round(Math.sqrt(windSpeed * speed / 3.6), 2);
	}

	/**
	 * Uses the first row whose threshold is at least vOb, capped at the last row. A vOb of 5 gives
	 * 1.26, and anything above 14 gives 1.8.
	 */
	public static double getKob(double speed, double windSpeed) {
		double vOb = getVob(speed, windSpeed);
		int i;
		for (i = 0; i < K_OB.length - 1 && vOb > K_OB[i][0]; i++);
		return K_OB[i][1];
	}
}
