/*
 * Allows the negative-impact report view only when the task shell reports a nature user.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.reports.view.NegativReportTaskView;

public class NegativReportTask extends NegativReportTaskView {
    

    @Override
    public boolean isAllowed() {
        // Any non-null nature user grants access.
        if(getTaskShell().getNatureUser() != null){
            return true;
        }
        return false;
    }
    
}
