/*
 * Marker subtype of FileExporter for inventory files that declares no members.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.FileExporter;

public interface InventoryExporter extends FileExporter {}
