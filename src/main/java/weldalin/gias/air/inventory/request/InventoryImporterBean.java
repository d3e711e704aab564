/*
 * Stateful remote bean that imports inventory, transport and nature-user data. importData passes
 * the bean itself and the listener to the inventory controller, and findOldObject looks up the
 * stored counterpart of each incoming item. Both controllers are fetched lazily through the
 * service locator and then kept in fields for the bean's life.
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
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;

import javax.ejb.Remote;
import javax.ejb.Stateful;

/**
 * Stateful-бин для загрузки данных инвентаризации
 *
 */
@Remote(InventoryImporter.class)
@Stateful
public class InventoryImporterBean extends ImporterBean implements InventoryImporter
{
	private InventoryController controller;
	private NatureUserControllerLocal nuController;
	/**
	 * Three controller names, the third given as a plain string rather than a class reference; the
	 * short importer lists only the first two.
	 */
	private String[] controllerNames = new String[] { NatureUserController.class.getName(), InventoryController.class.getName(),
	                "weldalin.ecosafe.air.transport.TransportController" };

	@Override
	protected String[] getControllerNames()
	{
		return controllerNames;
	}

	/**
	 * Looks the controller up on first use; if the lookup fails the field stays null, null is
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
		// Passes this bean so the controller can call back into it during the import.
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
				// An inventory with no sources counts as absent and yields null; the transport
				// branch applies the same rule to an empty transport list.
				return old != null && old.getSources().size() != 0 ? old : null;
			}
			else if(item instanceof TransportsData)
			{
				TransportsData dt = (TransportsData) item;
				TransportsData old = getController().getTransportsData(dt.getYear(), dt.getNuCode(), dt.getRegion());
				return old != null && old.getTransports().size() != 0 ? old : null;
			}
			else if(item instanceof NatureUser || item instanceof MainPackage)
			{
				NatureUser nu;
				// A MainPackage is matched through the nature user it carries, a bare NatureUser
				// directly; both are found by id.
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
		// Any other item type has no stored counterpart.
		return null;
	}

	private NatureUserController getNatureUserController()
	{
		// Same lazy lookup as getController: a failed lookup leaves the field null and is retried
		// on the next call.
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
		return "Inventory";
	}
}
