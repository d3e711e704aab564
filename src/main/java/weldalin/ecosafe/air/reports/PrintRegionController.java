/*
 * Print task that uses the "PrintRegionTaskView" task name and grants access only when no nature
 * user code is given.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.WeldalinException;
import weldalin.common.ReportController;
import weldalin.common.TaskParams;

public class PrintRegionController extends PrintController {

    public PrintRegionController(ReportController controller, String reportId, String title) {
        this(controller, reportId, title, null);
    }

    public PrintRegionController(ReportController controller, String reportId, String title, int order) {
        this(controller, reportId, title, null);
        // setOrder is inherited, so the order is applied after the base constructor chain has
        // finished.
        setOrder(order);
    }

    public PrintRegionController(ReportController controller, String reportId, String title, String descr) {
        super(controller, reportId, title, descr, "PrintRegionTaskView");
    }

    @Override
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        // Null params, or a null or empty nu code, grant access; any non-empty code is refused.
        if (params == null || params.getNuCode() == null || params.getNuCode().length() == 0) {
            return true;
        }
        return false;
    }
}
