/*
 * Looks up a ToxicFailure by position and writes changes to one back.
 */
package weldalin.ecosafe.failure;

import and.dbcomp.dao.DaoException;

public interface ToxicFailureController {
	
	public ToxicFailure find(long poz) throws DaoException;

	public boolean update(ToxicFailure tox) throws DaoException;
}
