/*
 * Subclass of InventoryExportView that adds no members and inherits everything unchanged.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.view.InventoryExportView;

public class InventoryExportTask extends InventoryExportView
{
}
