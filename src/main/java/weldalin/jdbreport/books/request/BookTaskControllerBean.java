/*
 * Registers the reports task under the title "Отчеты", the name BookReportTask and order 50.
 * Access depends on the license's "applications" property: "all", or any value containing one of
 * three application codes, grants it.
 */
package weldalin.jdbreport.books.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.jdbreport.books.BookTaskController;
import weldalin.license3.LicData;

public class BookTaskControllerBean extends AbstractTaskController
    implements BookTaskController {

    public BookTaskControllerBean(){
        setOrder(50);
    }

    public String getTitle(){
        return "Отчеты";
    }

    public String getTaskName(){
        return "BookReportTask";
    }

    public boolean checkAccess(Object license, TaskParams params)
        throws WeldalinException{
        // The license object must be a LicData; any other type makes this cast throw.
        LicData data = (LicData)license;
        String apps = data.getProperty("applications");
        if (apps != null){
            if ("all".equals(apps))
                return true;
            // Substring checks, so a list such as "2_prom,5_x" passes; a missing property denies
            // access.
            if ((apps.contains("1_ecolog"))||
                (apps.contains("2_prom"))||(apps.contains("3_fire")))
                return true;
        }
        return false;
    }
}
