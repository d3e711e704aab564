/*
 * Stores per-pollutant emission figures for each emission mode in EMISSMODEPOLL, keyed by NUCODE,
 * YEAR_, PERIOD, SRCNUM, mode NUM and pollutant CODE. Reads come back grouped by mode number as
 * lists of PollutantESDetails, with each pollutant resolved through a PollutantsController found
 * via the service locator. The select, insert and period-scoped delete statements are prepared
 * once and kept in fields until connectionClose closes and clears them, so they are prepared again
 * on the next call. A cascading foreign key ties each row to its EMISSIONMODE row.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmissModePollDAO extends AbstractDao {
    private static final String TABLE_NAME = "EMISSMODEPOLL";
    private static final String[][] PK_FIELDS = new String[][] {
            { "NUCODE", "varchar(20)" },
            { "YEAR_", "smallint" }, { "PERIOD", "smallint" }, { "SRCNUM", "smallint" }, { "NUM", "smallint" },
            { "CODE", "smallint" }
    };
    private static final String[][] FIELDS = new String[][] {
            { "ES", "double precision" }, { "EY", "double precision" }, { "CONC", "double precision" },
            { "F", "numeric(3,1)" }
    };
    /**
     * These cached statements belong to the current connection; they are not closed after each
     * call and live until connectionClose.
     */
    private PreparedStatement selectAllStatement;
    private PreparedStatement insertStatement;
    private PreparedStatement deleteStatement;
    /**
     * Looked up lazily in getPollutantsController and kept for the life of this DAO.
     */
    private PollutantsController pollutantsController;

    @Override
    protected void executeScript() {
        createForeignKey();
    }

    /**
     * Failures are printed, not rethrown. Through the cascade, deleting or rekeying a mode in
     * EMISSIONMODE deletes or rekeys its pollutant rows here.
     */
    protected void createForeignKey() {
        try {
            String sql = new StringBuilder("alter table ")
                    .append(getTableName())
                    .append(" add foreign key(NUCODE, YEAR_, PERIOD, SRCNUM, NUM) references ")
                    .append(EmissionModeDAO.TABLE_NAME)
                    .append("(NUCODE, YEAR_, PERIOD, SRCNUM, NUM) on update cascade on delete cascade")
                    .toString();
            Statement statement = getConnection().createStatement();
            statement.execute(sql);
            commit();
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    public Map<Integer, List<PollutantES>> getList(String nu, int year, int period, int srcNum) throws DaoException {
        Map<Integer, List<PollutantES>> result = new HashMap<Integer, List<PollutantES>>();
        try {
            // Prepared on first use, then reused with new parameters on later calls.
            if (selectAllStatement == null) {
                selectAllStatement = prepareStatement(new StringBuilder(getSelectAllSql())
                        .append(" where NUCODE=? and YEAR_=? and PERIOD=? and SRCNUM=? ").toString());
            }
            selectAllStatement.setString(1, nu);
            selectAllStatement.setInt(2, year);
            selectAllStatement.setInt(3, period);
            selectAllStatement.setInt(4, srcNum);
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                // Rows are grouped by NUM: rows with NUM 1, 1, 2 give {1: [a, b], 2: [c]}. A mode
                // without rows gets no key, and the HashMap keeps no key order.
                while (rs.next()) {
                    int num = rs.getInt("NUM");
                    List<PollutantES> list = result.get(num);
                    if (list == null) {
                        list = new ArrayList<PollutantES>();
                        result.put(num, list);
                    }
                    list.add(initData(rs));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }

        return result;
    }

    public void delete(String nu, int year, int period, int srcNum) throws DaoException {
        try {
            // Uses the same caching as selectAllStatement; only this overload caches, while the
            // other deletes below prepare and close a statement per call.
            if (deleteStatement == null) {
                deleteStatement = prepareStatement(new StringBuilder("delete from ")
                        .append(getTableName())
                        .append(" where NUCODE=? and YEAR_=? and PERIOD=? and SRCNUM=?")
                        .toString());
            }
            deleteStatement.setString(1, nu);
            deleteStatement.setInt(2, year);
            deleteStatement.setInt(3, period);
            deleteStatement.setInt(4, srcNum);
            executeUpdate(deleteStatement);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Deletes every period of one year for a source.
     */
    public void delete(String nu, int year, int srcNum) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("delete from ")
                    .append(getTableName())
                    .append(" where NUCODE=? and YEAR_=? and SRCNUM=?")
                    .toString());
            try {
                statement.setString(1, nu);
                statement.setInt(2, year);
                statement.setInt(3, srcNum);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Package-private: deletes all rows for a code, whatever the year, period or source.
     */
    void delete(String nu) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("delete from ")
                    .append(getTableName())
                    .append(" where NUCODE=?")
                    .toString());
            try {
                statement.setString(1, nu);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    private PollutantES initData(ResultSet rs) throws SQLException, DaoException {
        int code = rs.getInt("CODE");
        Pollutant p;
        String name;
        // Any exception from the lookup or the name read, including a service locator failure, is
        // wrapped in DaoException.
        try {
            p = getPollutantsController().getPollutant(rs.getInt("CODE"));
            name = p.getName();
        } catch (Exception e) {
            throw new DaoException(e);
        }
        PollutantES result;
        if (p != null) {
            result = new PollutantESDetails(p);
        } else {
            result = new PollutantESDetails(code, name);
        }
        result.setEmissionS(rs.getDouble("ES"));
        result.setEmissionY(rs.getDouble("EY"));
        result.setConc(rs.getDouble("CONC"));
        float sedFactor = rs.getFloat("F");
        // A stored 0 falls back to the pollutant's own getSedFactor value, and getFloat also
        // returns 0 for SQL NULL. A stored 2.5 is kept as 2.5.
        if (sedFactor == 0) {
            sedFactor = p.getSedFactor();
        }
        result.setSedFactor(sedFactor);
        return result;
    }

    /**
     * Looked up once from the service locator and cached; a ServiceLocatorException propagates to
     * the caller.
     */
    public PollutantsController getPollutantsController() throws ServiceLocatorException {
        if (pollutantsController == null) {
            pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator()
                    .getService(PollutantsController.class.getName());
        }
        return pollutantsController;
    }

    /**
     * Each map key becomes NUM for every PollutantES in its list. Every pollutant is executed as
     * its own row, and nothing is committed here.
     */
    public void insert(String nu, int year, int period, int srcNum, Map<Integer, List<PollutantES>> map)
            throws DaoException {
        try {
            if (insertStatement == null) {
                insertStatement = prepareStatement(getInsSql());
            }
            for (Integer num : map.keySet()) {
                List<PollutantES> list = map.get(num);
                for (PollutantES poll : list) {
                    // Positions 1 to 4 take ES, EY, CONC and F; positions 5 to 10 take NUCODE,
                    // YEAR_, PERIOD, SRCNUM, NUM and CODE. That is FIELDS followed by PK_FIELDS.
                    insertStatement.setDouble(1, poll.getEmissionS());
                    insertStatement.setDouble(2, poll.getEmissionY());
                    insertStatement.setDouble(3, poll.getConc());
                    insertStatement.setDouble(4, poll.getSedFactor());
                    insertStatement.setString(5, nu);
                    insertStatement.setInt(6, year);
                    insertStatement.setInt(7, period);
                    insertStatement.setInt(8, srcNum);
                    insertStatement.setInt(9, num);
                    insertStatement.setInt(10, poll.getCode());
                    executeUpdate(insertStatement);
                }
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }

    }

    /**
     * The cached statements are tied to the closing connection. They are set to null even when a
     * close throws, so the next call prepares fresh ones.
     */
    @Override
    public void connectionClose(ConnectionEvent e) {
        super.connectionClose(e);
        try {
            if (selectAllStatement != null) {
                selectAllStatement.close();
            }
            if (deleteStatement != null) {
                deleteStatement.close();
            }
            if (insertStatement != null) {
                insertStatement.close();
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        selectAllStatement = null;
        deleteStatement = null;
        insertStatement = null;
    }

    /**
     * Package-private: rekeys all rows from oldCode to newCode.
     */
    void changeNuCode(String oldCode, String newCode) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("update ")
                    .append(getTableName())
                    .append(" set NUCODE=? where NUCODE=?")
                    .toString());
            try {
                statement.setString(1, newCode);
                statement.setString(2, oldCode);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
}
