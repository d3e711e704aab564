/*
 * Remote interface for the export task bean; it adds nothing.
 */
package weldalin.gias.request;

import weldalin.common.TaskController;

public interface GiasExportTaskController extends TaskController {
	
}
