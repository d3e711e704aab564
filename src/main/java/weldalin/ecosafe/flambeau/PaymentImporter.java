/*
 * Importer contract for payments that adds no members to FileImporter.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.exchange.FileImporter;

public interface PaymentImporter extends FileImporter {

}
