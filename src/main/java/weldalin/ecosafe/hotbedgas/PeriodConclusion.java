/*
 * Two time horizons; toString gives "0 - 20 лет" for the first and "20 - 100 лет" for the second.
 */
package weldalin.ecosafe.hotbedgas;

public enum PeriodConclusion {
	P0_20, P20_100;
	
	public String toString() {
		if (ordinal()==0)
			return "0 - 20 лет";
		else 
			return "20 - 100 лет";
	}

}
