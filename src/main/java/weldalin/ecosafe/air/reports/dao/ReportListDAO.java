/*
 * Data-list DAO over the REPORT_NU table that checks whether payment data exists for a nature
 * user, region and period. It looks up the payment and flambeau controllers through the service
 * locator on first use and keeps them. Both check methods build a TaskParams for the single region
 * with child regions included and test whether the payment list is empty. The remaining overrides
 * return null or false, or do nothing.
 */
package weldalin.ecosafe.air.reports.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ReportListDAO extends NuDataListDAO {

    static final String TABLE_NAME = "REPORT_NU";

    private PaymentController paymentController;
    private FlambeauDeclController flambeuDeclController;

    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The service is looked up under the PaymentDeclController class name and cast to
     * PaymentController; a failed lookup leaves the field null, so the next call tries again.
     */
    private PaymentController getPermissionController() throws ServiceLocatorException {
        if (paymentController == null)
            paymentController =
                (PaymentController) ServiceLocatorFactory.getLocator().getService(
                    PaymentDeclController.class.getName());
        return paymentController;
    }

    public FlambeauDeclController getFlambeauController() throws ServiceLocatorException {
        if (flambeuDeclController == null)
            flambeuDeclController =
                (FlambeauDeclController) ServiceLocatorFactory.getLocator().getService(
                    FlambeauDeclController.class.getName());
        return flambeuDeclController;
    }

    /**
     * Returns true only when the payment list has at least one entry; DAO or locator failures are
     * printed and give false.
     */
    public boolean checkDataExists(int year, int period, String nuCode, String regionCode) {
        String[] regionsCode = { regionCode };
        TaskParams params = new TaskParams(regionsCode, true, year, period, nuCode);

        boolean result = false;

        try {
            int c = getPermissionController().getPaymentList(params).size();
            result |= (c != 0);

            params = new TaskParams("", year, period, nuCode);

        } catch (DaoException | ServiceLocatorException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected String getCheckDataSQL() {
        return null;
    }

    protected void setStatement(TaskParams params, PreparedStatement statement) throws SQLException {

    }

    /**
     * Builds the same params as checkDataExists, with child regions included, and gives the same
     * result.
     */
    public boolean checkDataExistsIncludeReg(int year, int period, String nuCode, String regionCode) {
        String[] regionsCode = { regionCode };
        TaskParams params = new TaskParams(regionsCode, true, year, period, nuCode);

        boolean result = false;

        try {
            int c = getPermissionController().getPaymentList(params).size();
            result |= (c != 0);

            params = new TaskParams("", year, period, nuCode);

        } catch (DaoException | ServiceLocatorException e) {
            e.printStackTrace();
        }
        return result;
    }

    public SelectController getSelectController(String nuCode, String region, int year, int period) {
        return null;
    }

    public boolean updateData(Object object) {
        return false;
    }

}
