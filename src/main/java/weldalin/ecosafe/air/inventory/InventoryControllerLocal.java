/*
 * Local-view marker that adds no members to the InventoryController contract.
 */
package weldalin.ecosafe.air.inventory;

public interface InventoryControllerLocal extends InventoryController{}
