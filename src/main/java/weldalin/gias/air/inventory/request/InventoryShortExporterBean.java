/*
 * Exports inventories as one package per year, region and nature-user code. load gets export
 * packages from the inventory controller, merges those sharing a key into one InventoryPackage,
 * and stores the results in the inherited data list under each package id.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryExporter;
import weldalin.ecosafe.air.inventory.InventoryKey;
import weldalin.ecosafe.air.inventory.InventoryPackage;
import weldalin.ecosafe.air.inventory.InventoryPackageHeader;
import weldalin.ecosafe.exports.AbstractExporter;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(InventoryExporter.class)
@Stateful
public class InventoryShortExporterBean extends AbstractExporter implements InventoryExporter
{
	private InventoryController inventoryController;

	public InventoryShortExporterBean()
	{
		super();

		// Replaces the inherited header so exports carry an inventory package header.
		header = new InventoryPackageHeader();
	}

	private InventoryController getInventoryController()
	{
		if(inventoryController == null)
		{
			try
			{
				inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			}
			catch(ServiceLocatorException e)
			{
				e.printStackTrace();
			}
		}
		return inventoryController;
	}

	@Override
	public void load(TaskParams params, ProgressListener listener) throws WeldalinException
	{
		// Clears earlier results so a repeated load does not keep old packages.
		getDataList().clear();

		// Keeps only the region and nature-user codes from the caller's parameters, fixing the
		// other two positions at 0 and -1; the file name is built from these rebuilt parameters.
		params = new TaskParams(params.getRegionCode(), 0, -1, params.getNuCode());
		updateFileName(params);

		Map<InventoryKey, InventoryPackage> map = new HashMap<>();
		for(ChildPackage<?> pkg : getInventoryController().getExportPackages(params))
		{
			// Each export package must hold an Inventory, or the cast fails.
			Inventory inv = (Inventory) pkg.get();
			InventoryKey key = new InventoryKey(inv.getYear(), inv.getRegion(), inv.getNuCode());
			InventoryPackage invPkg = map.get(key);
			if(invPkg == null)
			{
				// The id is the key's hash code as text; nature user and owners are set only for a
				// key's first inventory, so two periods of one year, region and user share one
				// package.
				invPkg = new InventoryPackage(String.valueOf(key.hashCode()));
				invPkg.setNatureUser(inv.getNatureUser());
				addOwners(inv.getNatureUser(), invPkg);
				map.put(key, invPkg);
			}
			invPkg.setInventory(pkg);
		}

		for(InventoryPackage pkg : map.values())
		{
			getDataList().put(pkg.getId(), pkg);
		}
	}
}
