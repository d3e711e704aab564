/*
 * Marker interface that types inventory export tasks as TaskController, with no additions.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.TaskController;

public interface InventoryExportTask extends TaskController {
}
