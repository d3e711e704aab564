/*
 * Narrows the inherited calculation lookup so callers get a pumping calculation without casting.
 */
package weldalin.firesafety.pumping;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

public interface PumpingController extends CalcController {

	@Override
	PumpingCalc find(String nuCode, long id) throws DaoException;
}
