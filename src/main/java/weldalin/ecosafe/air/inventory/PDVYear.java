/*
 * Returns a count of 5 for years before 2018 and 7 from 2018 onward.
 */
package weldalin.ecosafe.air.inventory;

public class PDVYear {

	public static int YEAR_7 = 2018;
	public static int YEAR_5 = 2000;

	public static int getPDVYearCount(int year) {
		if (year < 2018)
			return 5;
		return 7;
	}

}
