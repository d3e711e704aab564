package weldalin.ecosafe.air.pdv;

import weldalin.common.exchange.FileImporter;

/**
 * Adds no members of its own beyond those of FileImporter.
 */
public interface TomPDVImporter extends FileImporter {
}
