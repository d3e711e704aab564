/*
 * Data-access contract for bulldozer kinds: look one up by code, list all, create, delete and
 * update, each able to fail with DaoException.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface BulldozerKindController {

	BulldozerKind find(final Object code) throws DaoException;

	List<BulldozerKind> list() throws DaoException;

	BulldozerKind createBulldozerKind() throws DaoException;

	void delete(final BulldozerKind bulldozerKind) throws DaoException;

	void update(final BulldozerKind bulldozerKind) throws DaoException;
}
