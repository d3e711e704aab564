/*
 * Stateful remote exporter that builds the export data list by grouping inventory and transport
 * packages per reporting unit. load clears the list and updates the file name from params. It then
 * walks the inventory controller's packages and the transport controller's packages, grouping both
 * into one InventoryPackage per year, region and nature-user code key. At the end every grouped
 * package is put into the data list under its id. Both controllers are looked up lazily and cached
 * in fields.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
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
import weldalin.ecosafe.air.transport.TransportController;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.exports.AbstractExporter;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Remote;
import javax.ejb.Stateful;

/**
 * Загрузка данных инвентаризации для выгрузки с использованием типовой бизнес логики при 
 * использовании вспомогательных SBEAN
 */
@Remote(InventoryExporter.class)
@Stateful
public class InventoryExporterBean extends AbstractExporter implements InventoryExporter {
	private InventoryController inventoryController;
	private TransportController transportController;

	public InventoryExporterBean() {
		super();
		header=new InventoryPackageHeader();
	}

	/**
	 * Until a lookup succeeds, the field stays null; a ServiceLocatorException is printed and null
	 * is returned, so the next call tries the lookup again.
	 */
	private InventoryController getInventoryController() {
		if(inventoryController==null) {
			try {
				inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return inventoryController;
	}

	private TransportController getTransportController() {
		if(transportController==null) {
			try {
				transportController = (TransportController) ServiceLocatorFactory.getLocator().getService(TransportController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return transportController;
	}
	
	public void load(TaskParams params, ProgressListener listener) throws WeldalinException {
		getDataList().clear();
		updateFileName(params);
		Map<InventoryKey, InventoryPackage> map = new HashMap<InventoryKey, InventoryPackage>();
		for(ChildPackage<?> pkg:getInventoryController().getExportPackages(params)) {
			Inventory inv=(Inventory) pkg.get();
			InventoryKey key=new InventoryKey(inv.getYear(), inv.getRegion(), inv.getNuCode());
			InventoryPackage invPkg=map.get(key);
			if(invPkg==null) {
				// The package id is the key's hashCode as a decimal string, e.g. a hash of -42
				// gives "-42"; the same id becomes the data list key in the final loop.
				invPkg=new InventoryPackage(""+key.hashCode());
				invPkg.setNatureUser(inv.getNatureUser());
				addOwners(inv.getNatureUser(), invPkg);
				map.put(key, invPkg);
			}
			invPkg.setInventory(pkg);
		}
		for(ChildPackage<?> pkg:getTransportController().getExportPackages(params)) {
			TransportsData td=(TransportsData) pkg.get();
			InventoryKey key=new InventoryKey(td.getYear(), td.getRegion(), td.getNuCode());
			InventoryPackage invPkg=map.get(key);
			if(invPkg==null) {
				invPkg=new InventoryPackage(""+key.hashCode());
				// A unit that appears only in transport data has no Inventory to take the nature
				// user from, so the nature user is looked up by its code through the nature-user
				// controller.
				NatureUser nu = getNuController().findNatureUser(td.getNuCode());
				invPkg.setNatureUser(nu);
				addOwners(nu, invPkg);
				map.put(key, invPkg);
			}
			invPkg.setTransport(pkg);
		}
		for(InventoryPackage pkg:map.values()) {
			getDataList().put(pkg.getId(), pkg);
		}
	}
}
