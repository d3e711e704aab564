/*
 * Stateful remote importer for inventory and nature-user data without transport data. importData
 * hands this bean and the listener to the inventory controller, and findOldObject returns the
 * stored counterpart of an incoming item or null. The inventory and nature-user controllers are
 * each looked up once through the service locator and reused.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.MainPackage;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryImporter;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(InventoryImporter.class)
@Stateful
public class InventoryShortImporterBean extends ImporterBean implements InventoryImporter
{
	private InventoryController controller;
	private NatureUserControllerLocal nuController;
	/**
	 * Only the nature-user and inventory controllers are listed, unlike the full importer, which
	 * also names the transport controller.
	 */
	private String[] controllerNames = new String[] { NatureUserController.class.getName(), InventoryController.class.getName() };

	@Override
	protected String[] getControllerNames()
	{
		return controllerNames;
	}

	/**
	 * Looks the controller up on first use; after a failed lookup the field stays null, null is
	 * returned, and the next call tries again.
	 */
	private InventoryController getController()
	{
		if(controller == null)
		{
			try
			{
				controller = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			}
			catch(ServiceLocatorException e)
			{
				e.printStackTrace();
			}
		}
		return controller;
	}

	@Override
	public void importData(ProgressListener listener) throws ImportException
	{
		getController().importData(this, listener);
	}

	@Override
	protected Object findOldObject(Object item) throws ImportException
	{
		try
		{
			if(item instanceof Inventory)
			{
				Inventory inv = (Inventory) item;
				Inventory old = getController().getInventory(inv.getYear(), inv.getPeriod(), inv.getNuCode(),
				                inv.getRegion());
				// A stored inventory whose source list is empty counts as absent, so null is
				// returned just as when none exists.
				return old != null && old.getSources().size() != 0 ? old : null;
			}
			else if(item instanceof NatureUser || item instanceof MainPackage)
			{
				NatureUser nu;
				// A MainPackage is matched through its nature user, a bare NatureUser directly;
				// both are found by id.
				if(item instanceof MainPackage)
					nu = ((MainPackage) item).getNatureUser();
				else
					nu = (NatureUser) item;

				return getNatureUserController().findNatureUser(nu.getId());
			}
		}
		catch(DaoException e)
		{
			throw new ImportException(e);
		}
		// Other item types, including transport data, have no stored counterpart here.
		return null;
	}

	private NatureUserController getNatureUserController()
	{
		if(nuController == null)
		{

			try
			{
				nuController = (NatureUserControllerLocal) ServiceLocatorFactory.getLocator().getService(
				                NatureUserControllerLocal.class.getName());
			}
			catch(ServiceLocatorException e)
			{
				e.printStackTrace();
			}
		}
		return nuController;
	}

	@Override
	protected String getKind()
	{
		// Same kind string as the full inventory importer.
		return "Inventory";
	}
}
