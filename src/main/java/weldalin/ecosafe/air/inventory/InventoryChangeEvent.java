/*
 * An event whose source is the Inventory that changed.
 */
package weldalin.ecosafe.air.inventory;

import java.util.EventObject;

@SuppressWarnings("serial")
public class InventoryChangeEvent extends EventObject {

	public InventoryChangeEvent(Inventory inventory) {
		super(inventory);
	}

}
