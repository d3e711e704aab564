/*
 * Remote interface for the import task bean, adding nothing.
 */
package weldalin.gias.request;

import weldalin.common.TaskController;

public interface GiasImportTaskController extends TaskController {

}
