/*
 * Export view that takes its task parameters from the task shell.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.shell.NuAllDataExportView;

public class RusDataExportTask extends NuAllDataExportView {

    @Override
    public TaskParams getTaskParams() {
        return getTaskShell().getTaskParams();
    }
}
