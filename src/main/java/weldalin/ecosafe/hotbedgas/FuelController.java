/*
 * Data-access operations on `Fuel`: list, create, find by code, delete, update and name lookup.
 * `validateFuel` checks loaded data and returns the checked instance. Every method but
 * `getFuelName` declares `DaoException`.
 */
package weldalin.ecosafe.hotbedgas;

import and.dbcomp.dao.DaoException;

import java.util.Collection;

public interface FuelController {

	public abstract Collection<Fuel> getFuelList() throws DaoException;

	public abstract Fuel createFuel() throws DaoException;

	public abstract Fuel findFuel(int code) throws DaoException;

	public abstract void deleteFuel(Fuel fuel) throws DaoException;

	public abstract void updateFuel(Fuel s)	throws DaoException;

	public abstract String getFuelName(int code);

	/**
	 * Проверка корректности загружаемых данных. 
	 * Возвращает проверенный экземпляр <code>Fuel</code>.
	 * 
	 * @param f проверяемый экземпляр <code>Fuel</code>
	 */
	public abstract Fuel validateFuel(Fuel f) throws DaoException;

}
