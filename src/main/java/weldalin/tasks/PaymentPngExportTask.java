/*
 * Exposes the payment export view as a task class with no changes.
 */
package weldalin.tasks;

import weldalin.ecosafe.flambeau.view.PaymentExportView;

public class PaymentPngExportTask extends PaymentExportView {

}
