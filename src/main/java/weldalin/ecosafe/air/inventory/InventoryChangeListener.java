/*
 * Implemented by code that handles InventoryChangeEvent notifications about a changed inventory.
 */
package weldalin.ecosafe.air.inventory;

import java.util.EventListener;

public interface InventoryChangeListener extends EventListener {
	public void InventoryChange(InventoryChangeEvent e);
}
