/*
 * Remote contract for inventory reports: load one report by id, list the reports of a nuCode, and
 * reach the user and inventory controllers.
 */
package weldalin.ecosafe.air.inventory.report;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface InventoryReportController {

	/**
	 * In InventoryReportDAO the flag chooses whether detail rows are loaded too, and null comes
	 * back when no row has the id.
	 */
	InventoryReport inventoryReport(long id, boolean b) throws DaoException;

	List<InventoryReport> inventoryListReport(String nuCode) throws DaoException;

	NatureUserController getNatureUserController() throws ServiceLocatorException;

	InventoryController getInventoryController() throws ServiceLocatorException;

}
