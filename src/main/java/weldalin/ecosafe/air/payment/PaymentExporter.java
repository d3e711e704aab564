/*
 * Marker type for payment exporters, adding no members to FileExporter.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.FileExporter;

public interface PaymentExporter extends FileExporter {
	
}
