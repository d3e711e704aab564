/*
 * Builds the nature-user selection for air payments and marks which users already have payment
 * data for a year, region and quarter. The check query joins with UNION the distinct KODP codes
 * from PAYMENT_AIR and PAYMENT_AIR_DECL, and setStatement binds the same year, region and period
 * to both halves. getSelectController fills the selection from the rows under the parent code.
 * updateData saves a dirty Payment through the PaymentController given to the constructor.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PaymentAirNuListDAO extends NuDataListDAO {
    
    public PaymentAirNuListDAO(PaymentController paymentController) {
        super(1,0);
        this.paymentController = paymentController;
    }

    static final String TABLE_NAME = "PAYMENT_AIR_NULIST";

    private PaymentController paymentController;

    protected String getIndividualTableName() {
        return TABLE_NAME;
    }

    protected String getCheckDataSQL() {
        String sql;
        // REG Starting ? is a prefix match on the region code, so a shorter code also covers every
        // region whose code begins with it.
        sql = "select DISTINCT KODP from PAYMENT_AIR where " + " YEAR_=? and " + // year
                " REG Starting ? and " + // region code
                " KV=? " +
                " Union " +
                "select DISTINCT KODP from PAYMENT_AIR_DECL where " + " YEAR_=? and " + // year
                " REG Starting ? and " + // region code
                " KV=? ";
        return sql;
    }

    protected void setStatement(TaskParams params, PreparedStatement ps) throws SQLException {
        // Parameters 1 to 3 belong to the first select and 4 to 6 to the second, each half taking
        // year, region and period in that order.
        ps.setInt(1, params.getYear());
        ps.setInt(4, params.getYear());
        ps.setString(2, params.getRegionCode());
        ps.setString(5, params.getRegionCode());
        ps.setInt(3, params.getPeriod());
        ps.setInt(6, params.getPeriod());
    }

    public SelectController getSelectController(String nuCode, String region, int year, int period) {
        SelectController selectController = super.getSelectController(nuCode, region);
        selectController.setSelectNodeMode(SelectController.NO_NODE_CHECK);
        String parentCode = selectController.getParentCode();
        List<String> selNu = new ArrayList<>();
        try {
            PreparedStatement ps = prepareStatement(selectSelSql);
            try {
                setStatement(parentCode, region, year, ps);
                ResultSet rs = executeQuery(ps);
                try {
                    // Each row records NUCODE in selNu, and the flags are set on the row's code.
                    while (rs.next()) {
                        String rowCode = rs.getString("NUCODE");
                        selNu.add(rowCode);
                        // Data existence is checked per row for the same year, period and region.
                        selectController.setDataExists(rowCode, checkDataExists(year, period, rowCode, region));
                        selectController.setSelected(rowCode, true);
                        // Clears any dirty mark the two setters above may have left.
                        selectController.resetDirty(rowCode);
                    }
                }
                finally {
                    rs.close();
                }
            }
            finally {
                ps.close();
            }
        }
        catch (SQLException | DaoException e) {
            // On error the trace is printed, and the controller comes back holding whatever rows
            // were applied before the failure.
            e.printStackTrace();
        }
        return selectController;
    }

    public boolean updateData(Object object) {
        Payment pay = null;
        if (object instanceof Payment) {
            pay = (Payment) object;
        }
        // A null or non-Payment argument returns false without touching the database.
        if (pay == null) {
            return false;
        }

        // Only dirty payments are written, and update errors are printed rather than thrown.
        if (pay.isDirty()) {
            try {
                paymentController.update(pay);
            }
            catch (DaoException e) {
                e.printStackTrace();
            }
        }
        // The result is false on every path, whether or not an update ran.
        return false;
    }
}
