/*
 * Stateful import bean for PDV volume data that runs the import through the inventory controller
 * and finds the existing record for each incoming item. For an Inventory, TransportsData,
 * NatureUser or MainPackage, findOldObject returns the stored counterpart, treating empty
 * inventories and empty transport data as absent. Any other item gets null. The inventory and
 * nature-user controllers are looked up lazily and cached in fields for the bean's lifetime.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.MainPackage;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryImporter;
import weldalin.ecosafe.air.pdv.TomPDVImporter;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Stateful
@Remote(InventoryImporter.class)
public class TomPDVImporterBean extends ImporterBean implements InventoryImporter, TomPDVImporter {

	private InventoryController controller;
	private NatureUserControllerLocal nuController;	

	/**
	 * Service names handed to the ImporterBean base class through getControllerNames. The
	 * transport controller is named by a string literal rather than a class reference.
	 */
	private String[] controllerNames = new String[] { 
			NatureUserController.class.getName(), 
			InventoryController.class.getName(),
			"weldalin.ecosafe.air.transport.TransportController"
	};

	@Override
	protected String[] getControllerNames() {
		return controllerNames;
	}

	/**
	 * On a lookup failure the stack trace is printed and null is returned. The next call tries the
	 * lookup again.
	 */
	private InventoryController getController() {
		if (controller == null) {
			try {
				controller = (InventoryController)ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return controller;
	}

	@Override
	public void importData(ProgressListener listener) throws ImportException {
		// Passes this bean to the inventory controller along with the progress listener.
		getController().importData(this, listener);
	}

	@Override
	protected Object findOldObject(Object item) throws ImportException {
		try {
			if (item instanceof Inventory) {
				Inventory inv = (Inventory)item;
				Inventory old = getController().getInventory(inv.getYear(), inv.getPeriod(), inv.getNuCode(), inv.getRegion());
				// An existing inventory with no sources counts as missing, so the caller sees
				// null.
				if (old != null && old.getSources().size() == 0) {
					old = null;
				}
				return old;
			} else if (item instanceof TransportsData) {
				TransportsData dt = (TransportsData)item;
				TransportsData old = getController().getTransportsData(dt.getYear(), dt.getNuCode(), dt.getRegion());
				if (old != null && old.getTransports().size() == 0) {
					old = null;
				}
				return old;
			} else if (item instanceof NatureUser || item instanceof MainPackage) {
				NatureUser nu;
				if (item instanceof MainPackage) {
					nu = ((MainPackage)item).getNatureUser();
				} else {
					nu = (NatureUser)item;
				}
				return getNatureUserController().findNatureUser(nu.getId());
			}
		} catch (DaoException e) {
			throw new ImportException(e);
		}
		return null;
	}

	private NatureUserController getNatureUserController() {
		if (nuController == null) {
			try {
				nuController = (NatureUserControllerLocal)ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}

	@Override
	protected String getKind() {
		// Returns the simple class name of Inventory.
		return Inventory.class.getSimpleName();
	}
}
