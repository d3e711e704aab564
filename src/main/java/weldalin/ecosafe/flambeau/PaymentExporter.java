/*
 * Exporter contract for payments that adds no members to FileExporter.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.exchange.FileExporter;

public interface PaymentExporter extends FileExporter {

}
