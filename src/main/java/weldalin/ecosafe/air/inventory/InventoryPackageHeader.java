/*
 * Declares the "Inventory" package kind and its Russian display name for exchange.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.DataPackageHeader;

public class InventoryPackageHeader extends DataPackageHeader {
	public InventoryPackageHeader() {
		super("Inventory", "Инвентаризация источников выбросов");
	}
}
