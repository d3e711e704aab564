/*
 * Controller contract for banking fire calculations, narrowing find to return a BankingFireCalc.
 */
package weldalin.firesafety.reservbanking;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

public interface BankingFireController extends CalcController {
	BankingFireCalc find(String nuCode, long id) throws DaoException;
}
