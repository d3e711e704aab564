/*
 * Marker type for the printed-form task's controller; it adds nothing to TaskController.
 */
package weldalin.jdbreport;

import weldalin.common.TaskController;

public interface JDBReportTaskController extends TaskController
{
}
