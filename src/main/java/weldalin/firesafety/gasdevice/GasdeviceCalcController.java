/*
 * Lookup contract that narrows the inherited find so that it returns a GasdeviceCalc.
 */
package weldalin.firesafety.gasdevice;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

public interface GasdeviceCalcController extends CalcController {
	@Override
	GasdeviceCalc find(String nuCode, long id) throws DaoException;
}
