/*
 * Prints one fixed report by forwarding its report id and the caller's TaskParams to a
 * ReportController. The shorter constructors chain down to the full one, defaulting descr to null
 * and taskName to "PrintTaskView", and the task always reports itself as read-only.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ReportController;
import weldalin.common.TaskParams;

import jdbreport.model.ReportBook;

public class PrintController extends AbstractTaskController {

    private ReportController reportController;
    private String reportId;
    private String title;
    private String descr;
    /**
     * Value returned by getTaskName; it is "PrintTaskView" unless a subclass passes another name.
     */
    private String taskName;

    public PrintController(ReportController controller, String reportId, String title) {
        this(controller, reportId, title, null);
    }

    public PrintController(ReportController controller, String reportId, String title, String descr) {
        this(controller, reportId, title, descr, "PrintTaskView");
    }

    public PrintController(ReportController controller, String reportId, String title, String descr, String taskName) {
        this.reportController = controller;
        this.reportId = reportId;
        this.title = title;
        this.descr = descr;
        this.taskName = taskName;
    }

    public String getDescr() {
        return descr;
    }

    public String getTaskName() {
        return taskName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public boolean isReadOnly() {
        return true;
    }

    public ReportBook printReport(TaskParams taskParams) throws WeldalinException {
        // May return null, as PermissionPrinter does for any id other than NU_PDV.
        return reportController.printReport(reportId, taskParams);
    }
}
