/*
 * Adapts an F2tpController to the ReportController interface by forwarding both printReport calls
 * unchanged to the controller given to the constructor.
 */
package weldalin.ecosafe.air.reports.f2tp;

import weldalin.common.WeldalinException;
import weldalin.common.ReportController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpController;

import jdbreport.model.ReportBook;

/**
 * TODO Обобщить !!!
 */

public class F2tpPrinter implements ReportController {
    
    private F2tpController f2tp;
    
    public F2tpPrinter(F2tpController f2tp) {
        this.f2tp = f2tp;
    }

    /**
     * Returns the report as bytes in the requested output format; any WeldalinException from the
     * controller reaches the caller.
     */
    public byte[] printReport(Object reportId, TaskParams params, String outFormat) throws WeldalinException{
        return f2tp.printReport(reportId,params, outFormat);
    }
    
    public ReportBook printReport(Object reportId, TaskParams params) throws WeldalinException {
        return f2tp.printReport(reportId,params);
    }

}
