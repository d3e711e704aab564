/*
 * Declares what the failure map task needs beyond the base inventory controller: inventory lookup,
 * deletion and nature-user access.
 */
package weldalin.failure.ond86;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

public interface FailureInventoryController extends BaseInventoryController {
	/**
	 * Unlike the base lookups, this one also takes a failure id to select the inventory.
	 */
	public Inventory getInventory(int toxicFailurId, int year, int period, NatureUser nuser, String region) throws DaoException;
	public void delete(int idMap) throws DaoException;
	public NatureUserController getNatureUserController() throws ServiceLocatorException;
}
