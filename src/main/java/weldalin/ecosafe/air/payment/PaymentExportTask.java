/*
 * Marker interface for payment export tasks, adding nothing to TaskController.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskController;

public interface PaymentExportTask extends TaskController {
	
}
