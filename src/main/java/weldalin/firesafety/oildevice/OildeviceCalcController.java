/*
 * Service contract that returns one stored oil-installation calculation by task name and id,
 * reporting storage failures as DaoException.
 */
package weldalin.firesafety.oildevice;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

public interface OildeviceCalcController extends CalcController {
	OildeviceCalc find(String taskName, long calcId) throws DaoException;
}
