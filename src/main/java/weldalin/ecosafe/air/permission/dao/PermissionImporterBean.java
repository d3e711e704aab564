/*
 * Adapts the generic ImporterBean to permission imports. It supplies the names of the controllers
 * the base importer uses and the import kind, and it commits through the connection shared by
 * DAOFactory.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionImporter;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(PermissionImporter.class)
@Stateful
public class PermissionImporterBean extends ImporterBean implements PermissionImporter {

	/**
	 * Three controller names; the inventory controller is given as a literal class name rather
	 * than a class reference.
	 */
	private String[]	controllerNames	= new String[] { NatureUserController.class.getName(),
					"weldalin.ecosafe.air.inventory.InventoryController", PermissionController.class.getName() };

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.ecosafe.imports.ImporterBean#getControllerNames()
	 */
	@Override
	protected String[] getControllerNames() {
		return controllerNames;
	}

	@Override
	protected void commit() throws DaoException {
		// Either failure triggers a rollback, and an SQLException is rethrown wrapped in a
		// DaoException.
		try {
			DAOFactory.getInstance().getConnection().commit();
		} catch (SQLException e) {
			try {
				// A failing rollback is ignored so that the original commit error is the one that
				// propagates.
				DAOFactory.getInstance().getConnection().rollback();
			} catch (SQLException e1) {
			}
			throw new DaoException(e);
		} catch (DaoException e) {
			try {
				DAOFactory.getInstance().getConnection().rollback();
			} catch (SQLException e1) {
			}
			throw e;
		}
	}

	@Override
	protected String getKind() {
		return "PermissionAir";
	}

}
