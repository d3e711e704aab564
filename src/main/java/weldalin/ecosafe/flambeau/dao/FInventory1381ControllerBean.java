/*
 * Picks the kf array by year: {12, 120} up to 2013, the DAO's array for 2014 and 2015, {25, 120,
 * 25} through 2019, and {25, 120, 100} from 2020.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.ecosafe.flambeau.Flambeau1381Controller;

import and.dbcomp.dao.DaoException;

public class FInventory1381ControllerBean extends FInventoryControllerBean implements Flambeau1381Controller {

	@Override
	public int[] getKf(int year) throws DaoException {
		
		if(year <= 2013) {
			int[] kf = new int[2];
			kf[0]=12;
			kf[1]=120;
			return kf;
		}else if(year <=2015) {
			return getKfDao().getKf(year);
		}else {
			int[] kf = new int[3];
			kf[0]=25;
			kf[1]=120;
			if(year<2020) {
				kf[2]=25;
			}else {
				kf[2]=100;
			}
			return kf;
		}
	}
	
}
