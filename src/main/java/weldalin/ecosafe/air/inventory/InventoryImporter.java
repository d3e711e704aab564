/*
 * Marker subtype of FileImporter for inventory files that declares no members.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.FileImporter;

public interface InventoryImporter extends FileImporter{}
