/*
 * Importer type for packages of all enterprise data.
 */
package weldalin.gias;

import weldalin.common.exchange.FileImporter;

public interface NuAllDataImporter extends FileImporter {
}
