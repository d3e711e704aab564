/*
 * Data-access contract for WasteWater records: find by id, list, create, update, delete and
 * validate, any of which can throw DaoException.
 */
package weldalin.ecosafe.hotbedgas;

import and.dbcomp.dao.DaoException;

import java.util.Collection;

public interface WasteWaterController 
{
	public WasteWater find (int id) throws DaoException;
	public Collection<WasteWater> getList() throws DaoException;
	public WasteWater create() throws DaoException;
	public void update(WasteWater item) throws DaoException;
	public void delete(WasteWater item) throws DaoException;
	public WasteWater validateWasteWater(WasteWater item) throws DaoException;
	
}
