/*
 * Subclass of InventoryImportView that adds no members and inherits everything unchanged.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.view.InventoryImportView;

public class InventoryImportTask extends InventoryImportView
{
}
