/*
 * Marker exporter type, adding nothing to FileExporter.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.exchange.FileExporter;

public interface HotbedGasExporter extends FileExporter {

}
