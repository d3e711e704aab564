/*
 * Reads indexation coefficients of payment rates from table KFIND, keyed by document ID and year.
 * The key and field arrays give the table layout. getList returns one KfInd per document for the
 * requested year.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.KfInd;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Коэффициенты индексации ставок платы по нормативным документам (IDNMD) и годам.
 */
public class KfIndDAO extends AbstractDao {

    private final String TABLE_NAME = "KFIND";

    /**
     * The key is document ID plus year, so each document has at most one coefficient per year.
     */
    private final String[][] PK_FIELDS = {
            { "IDNMD", "numeric(10)" },
            { "YEAR_", "smallint" } };
    private final String[][] FIELDS = { { "KF", "double precision" } };

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected URL getScriptUrl() {
        // Sample documents with their rates and index coefficients, loaded when the table is made.
        return getClass().getResource("/weldalin/ecosafe/air/payment/resources/norms.sql");
    }

    /**
     * Коэффициенты индексации на год
     * @param year год
     * @return список коэффициентов по документам
     */
    public List<KfInd> getList(int year) throws DaoException {
        List<KfInd> resList = new ArrayList<KfInd>();
        // Rows come sorted by document ID, and a year with no rows gives an empty list.
        String query = getSelectAllSql() + " where YEAR_=? order by IDNMD";
        try {
            PreparedStatement ps = prepareStatement(query);
            try {
                ps.setInt(1, year);
                ResultSet rs = executeQuery(ps);
                while (rs.next()) {
                    resList.add(new KfInd(rs.getLong("IDNMD"), rs.getInt("YEAR_"), rs.getDouble("KF")));
                }
            }
            finally {
                // The statement is closed in finally, whether reading succeeds or throws.
                ps.close();
            }
            return resList;
        }
        catch (SQLException e) {
            // Any SQLException, including one raised inside the loop, surfaces as DaoException,
            // and no partial list is returned.
            throw new DaoException(e);
        }
    }
}
