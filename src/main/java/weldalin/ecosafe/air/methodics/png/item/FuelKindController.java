/*
 * Declares FuelKind data access: lookup by key or fuel name, listing all or by kei, create,
 * update, delete and loading; only some methods declare DaoException.
 */
package weldalin.ecosafe.air.methodics.png.item;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface FuelKindController {

	FuelKind find(Object key) throws DaoException;
	List<FuelKind> list() throws DaoException;
	List<FuelKind> list(int kei) throws DaoException;
	FuelKind createFuelKind() throws DaoException;
	void delete(FuelKind fuelKind) throws DaoException;
	void update(FuelKind fuelKind) throws DaoException;
	FuelKind findFuelKind(String fuelName);
	void loadFuelKinds();
}
