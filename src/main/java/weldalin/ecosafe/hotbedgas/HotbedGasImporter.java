/*
 * Marker importer type, adding nothing to FileImporter.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.exchange.FileImporter;

public interface HotbedGasImporter extends FileImporter {

}
