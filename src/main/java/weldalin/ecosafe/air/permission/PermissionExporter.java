/*
 * Marker interface for the permission exporter that adds nothing to FileExporter.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.exchange.FileExporter;

public interface PermissionExporter extends FileExporter {

}
