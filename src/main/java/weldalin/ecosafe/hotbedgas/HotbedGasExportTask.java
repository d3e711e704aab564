/*
 * Marker task type for export, adding nothing to TaskController.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.TaskController;

public interface HotbedGasExportTask extends TaskController {

}
