/*
 * Marks the task controller type used for exporting all enterprise data.
 */
package weldalin.gias;

import weldalin.common.TaskController;

public interface NuAllDataExportTask extends TaskController {
}
