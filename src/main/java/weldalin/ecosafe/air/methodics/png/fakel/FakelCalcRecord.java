/*
 * Calculation record class named by Fakel.getCalcClass; it reports zero emission for any gas index
 * and a null gas list.
 */
package weldalin.ecosafe.air.methodics.png.fakel;

import weldalin.ecosafe.air.methodics.png.AbstractCalcRecord;

public class FakelCalcRecord  extends AbstractCalcRecord {
	 
	private static final long serialVersionUID = 1L;
	
	public static final String TAG="fakelcalc";
	
	
	public FakelCalcRecord() {
		super();
	}


	@Override
	public double getEmission(int pg_index) {
		return 0;
	}


	@Override
	public int[] getPGList() {
		return null;
	}
	
}
