/*
 * Marker type for payment importers, adding no members to FileImporter.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.FileImporter;

public interface PaymentImporter extends FileImporter {

}
