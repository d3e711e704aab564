/*
 * Marker interface for the permission importer that adds nothing to FileImporter.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.exchange.FileImporter;

public interface PermissionImporter extends FileImporter {

}
