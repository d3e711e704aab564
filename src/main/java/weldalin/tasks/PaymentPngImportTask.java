/*
 * Exposes the payment import view as a task class with no changes.
 */
package weldalin.tasks;

import weldalin.ecosafe.flambeau.view.PaymentImportView;

public class PaymentPngImportTask extends PaymentImportView {

}
