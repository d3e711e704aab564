/*
 * Marker interface that types the permission export task as a TaskController and adds no methods.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.TaskController;

public interface PermissionExportTask extends TaskController {

}
