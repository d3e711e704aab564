/*
 * Calculation controller contract for overpass work, with find narrowed to return OverpassCalc.
 */
package weldalin.firesafety.overpass;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

public interface OverpassController extends CalcController {

	@Override
	OverpassCalc find(String nuCode, long calcId) throws DaoException;
}
