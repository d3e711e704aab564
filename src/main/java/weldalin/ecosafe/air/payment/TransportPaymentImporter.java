/*
 * Type for the transport payment file importer; it adds nothing to FileImporter.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.FileImporter;

public interface TransportPaymentImporter extends FileImporter {

}
