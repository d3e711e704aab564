/*
 * Service contract for steam curtain calculations; it narrows the inherited find so that it
 * returns SteamVeilCalc.
 */
package weldalin.firesafety.steamveil;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

public interface SteamVeilCalcController extends CalcController {
	@Override
	SteamVeilCalc find(String nuCode, long id) throws DaoException;
}
