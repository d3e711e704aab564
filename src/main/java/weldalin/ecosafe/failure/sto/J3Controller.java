package weldalin.ecosafe.failure.sto;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

/**
 * Описание методов доступа к данным объектов J3Calc.
 */
public interface J3Controller extends CalcController {
	/**
	 * This narrows the return type to J3Calc; it still returns null when no row matches.
	 */
	public J3Calc find(final String nuCode, final long id) throws DaoException;
}
