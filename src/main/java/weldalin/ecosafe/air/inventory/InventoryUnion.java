/*
 * Interface that extends Inventory and declares no members of its own.
 */
package weldalin.ecosafe.air.inventory;

public interface InventoryUnion extends Inventory {
}
