/*
 * Holds fixed integer index codes as public constants under formula-style names, so other code can
 * use each code by name instead of by number.
 */
package weldalin.common.names;

public class ZVIndex {
	
	public static final int SO2 = 330;
	public static final int C = 328;	//Сажа
	public static final int CO = 337;
	public static final int CO2 = 380;
	public static final int NO = 304;
	public static final int NO2 = 301;
	public static final int N2O = 381;
	public static final int CHn = 401;
	public static final int CH4 = 410;
	public static final int C2H6 = 417;
	public static final int C3H8 = 418;
	public static final int C4H10 = 402;
	public static final int C5H12 = 405;
	public static final int C6H14 = 403;
	/**
	 * The four heavier alkanes use consecutive codes in a range of their own, separate from the
	 * other entries.
	 */
	public static final int C7H16 = 9062;
	public static final int C8H18 = 9063;
	public static final int C9H20 = 9064;
	public static final int C10H22 = 9065;
	public static final int C1_5 = 415;
	public static final int C6_10 = 416;
	public static final int BENZ = 703;
	public static final int CHF3 = 966;
	public static final int CF4 = 965;
	public static final int C2F6 = 963;
	public static final int SF6 = 369;
	
}
