/*
 * Report task based on InventoryReportTaskView whose isAllowed returns true only when the task
 * shell's nature user is non-null.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.report.view.InventoryReportTaskView;

public class InventoryReportTask extends InventoryReportTaskView
{
    public boolean isAllowed() {
        if (getTaskShell().getNatureUser() != null) return true;
        return false;
    }
}
