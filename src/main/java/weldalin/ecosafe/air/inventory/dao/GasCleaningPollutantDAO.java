/*
 * Reads, deletes and inserts the per-id rows of table B03031. Each row pairs an id and a pollutant
 * code (KDZV) with the three values KPDF, KPDP and UTIL. getList turns rows into
 * CleaningPollutants objects and asks a PollutantsController, fetched from the service locator,
 * for each code's name. The three prepared statements are created on first use and kept across
 * calls; connectionClose closes and clears them, so the next call prepares fresh ones.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.CleaningPollutants;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GasCleaningPollutantDAO extends AbstractDao {
    private static final String TABLE_NAME = "B03031";
    /**
     * The key is ID plus KDZV, so one id holds at most one row per pollutant code; each entry
     * pairs a column name with its SQL type string.
     */
    private static final String[][] PK_FIELDS = {
        {"ID", "numeric(18)"},
        {"KDZV", "smallint"}
    };
    private static final String[][] FIELDS = {
        {"KPDF", "numeric(6,2)"},
        {"KPDP", "numeric(6,2)"},
        {"UTIL", "numeric(6,2)"}
    };
    /**
     * Cached statements stay null until first use and are set back to null by connectionClose.
     */
    private PreparedStatement selectAllStatement = null;
    private PreparedStatement deleteByIdStatement = null;
    private PreparedStatement insertStatement = null;
    private PollutantsController pollutantsController;

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public List<CleaningPollutant> getList(long id) throws DaoException {
        List<CleaningPollutant> result = new ArrayList<>();
        // An id of 0 yields an empty list without touching the database.
        if (id == 0)
            return result;
        try {
            if (selectAllStatement == null)
                selectAllStatement = prepareStatement(getSelectAllSql() + " where id=?");
            selectAllStatement.setLong(1, id);
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                while (rs.next())
                    result.add(initData(rs));
                return result;
            } finally {
                // Closing in finally releases the result set even when initData throws.
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    private CleaningPollutant initData(ResultSet rs) throws SQLException, DaoException {
        int code = rs.getInt("KDZV");
        String name = null;
        try {
            // Any failure of the name lookup, including a service locator failure, becomes a
            // DaoException and aborts the whole getList call.
            name = getPollutantsController().getName(code);
        } catch (Exception e) {
            throw new DaoException(e);
        }
        CleaningPollutants result = new CleaningPollutants(code, name);
        result.setKpdF(rs.getFloat("KPDF"));
        result.setKpdP(rs.getFloat("KPDP"));
        result.setUtil(rs.getFloat("UTIL"));
        return result;
    }

    public PollutantsController getPollutantsController() throws ServiceLocatorException {
        if (pollutantsController == null)
            pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
        return pollutantsController;
    }

    public void delete(long id) throws DaoException {
        try {
            if (deleteByIdStatement == null)
                deleteByIdStatement = prepareStatement("delete from " + getTableName() + " where ID=?");
            deleteByIdStatement.setLong(1, id);
            executeUpdate(deleteByIdStatement);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    public void insert(long id, List<CleaningPollutant> list) throws DaoException {
        try {
            if (insertStatement == null)
                insertStatement = prepareStatement(getInsertSql());
            // Runs one executeUpdate per item, all with the same id; an empty list inserts
            // nothing. Parameters are bound in the order ID, KDZV, KPDF, KPDP, UTIL.
            for (CleaningPollutant poll : list) {
                insertStatement.setLong(1, id);
                insertStatement.setInt(2, poll.getCode());
                insertStatement.setDouble(3, poll.getKpdF());
                insertStatement.setDouble(4, poll.getKpdP());
                insertStatement.setDouble(5, poll.getUtil());
                executeUpdate(insertStatement);
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public void connectionClose(ConnectionEvent e) {
        // The base class handles the event first; the statements prepared on the closing
        // connection are then closed.
        super.connectionClose(e);
        try {
            if (selectAllStatement != null)
                selectAllStatement.close();
            if (deleteByIdStatement != null)
                deleteByIdStatement.close();
            if (insertStatement != null)
                insertStatement.close();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        // Cleared even when a close failed, so the next call prepares the statement again.
        selectAllStatement = null;
        deleteByIdStatement = null;
        insertStatement = null;
    }
}
