/*
 * Declares the storage operations for coal property records (create, find by id, list, update and
 * delete), each of which may fail with DaoException.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface CoalPropertyController {

	public abstract void delete(CoalProperty coal) throws DaoException;

	public abstract void update(CoalProperty coal) throws DaoException;

	public abstract List<CoalProperty> list() throws DaoException;

	public abstract CoalProperty find(Object id) throws DaoException;

	public abstract CoalProperty create() throws DaoException;

}
