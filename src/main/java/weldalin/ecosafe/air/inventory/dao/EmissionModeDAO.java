/*
 * Stores the emission modes of one source in EMISSIONMODE, keyed by NUCODE, YEAR_, PERIOD, SRCNUM
 * and mode NUM, and keeps each mode's pollutant list in step through an EmissModePollDAO it
 * creates lazily. Reads join the two by mode number in memory. setList replaces a period's modes
 * by deleting them with their pollutants, then inserting modes first and pollutants second. Each
 * delete and the code rename act on this table first, then on the pollutant table with the same
 * scope. A cascading foreign key links modes to B0302 rows.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionMode;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmissionModeDAO extends AbstractDao {
    static final String TABLE_NAME = "EMISSIONMODE";
    private final String[][] PK_FIELDS = new String[][] {
            { "NUCODE", "VARCHAR(20)" },
            { "YEAR_", "SMALLINT" }, { "PERIOD", "SMALLINT" }, { "SRCNUM", "SMALLINT" }, { "NUM", "SMALLINT" }
    };
    private final String[][] FIELDS = new String[][] {
            { "DESCR", "VARCHAR(250)" }, { "MODETIME", "VARCHAR(250)" },
            { "RATE", "NUMERIC(9,5)" }, { "AMOUNT", "NUMERIC(10,5)" }, { "TEMP", "NUMERIC(6,1)" }
    };
    /**
     * Created on first use by getPollutantDAO and reused for every pollutant read and write of
     * this DAO.
     */
    private EmissModePollDAO pollutantDAO;

    @Override
    protected void executeScript() {
        createForeignKey();
    }

    /**
     * Links NUCODE to KODP and SRCNUM to NIZ in B0302, along with YEAR_. Errors are only printed,
     * and the cascade removes or rekeys modes when the B0302 row changes.
     */
    protected void createForeignKey() {
        try {
            String sql = new StringBuilder("alter table ")
                    .append(getTableName())
                    .append(" add foreign key(YEAR_, NUCODE, SRCNUM) references ")
                    .append("B0302")
                    .append("(YEAR_, KODP, NIZ) on update cascade on delete cascade")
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

    private EmissModePollDAO getPollutantDAO() {
        if (pollutantDAO == null) {
            pollutantDAO = new EmissModePollDAO();
        }
        return pollutantDAO;
    }

    /**
     * Pollutants are loaded in one query (after this table exists, which their foreign key needs),
     * then attached to each mode by number; a mode with no pollutants gets an empty list, never null.
     */
    public List<EmissionMode> getList(String nuCode, int year, int period, int srcNumber) throws DaoException {
        List<EmissionMode> list = new ArrayList<EmissionMode>();
        try {
            // Ordered by NUM so the list comes back in mode-number order.
            PreparedStatement statement = prepareStatement(new StringBuilder(getSelectAllSql())
                    .append(" where NUCODE=? and YEAR_=? and PERIOD=? and SRCNUM=? order by NUM")
                    .toString());
            try {
                // Holds the pollutants for every mode of this source and period, grouped by NUM.
                Map<Integer, List<PollutantES>> pollMap = getPollutantDAO().getList(nuCode, year, period, srcNumber);
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setInt(3, period);
                statement.setInt(4, srcNumber);
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    // The mode is built from SRCNUM; RATE, AMOUNT and TEMP are numeric columns
                    // read as floats.
                    EmissionMode em = new EmissionMode(rs.getInt("SRCNUM"));
                    em.setNumber(rs.getInt("NUM"));
                    em.setDescription(rs.getString("DESCR"));
                    em.setTime(rs.getString("MODETIME"));
                    em.setRate(rs.getFloat("RATE"));
                    em.setAmount(rs.getFloat("AMOUNT"));
                    em.setTemperature(rs.getFloat("TEMP"));
                    List<PollutantES> polls = pollMap.get(em.getNumber());
                    if (polls == null) {
                        polls = new ArrayList<PollutantES>();
                    }
                    em.setPollutants(polls);
                    list.add(em);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    /**
     * Replaces all modes of one source and period. The delete first removes the old modes and
     * their pollutants, so modes absent from list disappear. Nothing is committed here.
     */
    public void setList(String nuCode, int year, int period, int srcNumber, List<EmissionMode> list)
            throws DaoException {
        delete(nuCode, year, period, srcNumber);
        try {
            PreparedStatement statement = prepareStatement(getInsSql());
            try {
                Map<Integer, List<PollutantES>> pollMap = new HashMap<Integer, List<PollutantES>>();
                for (EmissionMode em : list) {
                    // Description and time pass through truncate with 250, the size of their
                    // VARCHAR(250) columns.
                    statement.setString(1, truncate(em.getDescription(), 250));
                    statement.setString(2, truncate(em.getTime(), 250));
                    statement.setFloat(3, em.getRate());
                    statement.setFloat(4, em.getAmount());
                    statement.setFloat(5, em.getTemperature());

                    // Values 1 to 5 are FIELDS in order and 6 to 10 are the key columns, so this
                    // binding relies on getInsSql listing fields before the key.
                    statement.setString(6, nuCode);
                    statement.setInt(7, year);
                    statement.setInt(8, period);
                    statement.setInt(9, srcNumber);
                    statement.setInt(10, em.getNumber());
                    execute(statement);

                    // EmissMode pollutants
                    pollMap.put(em.getNumber(), em.getPollutants());
                }
                // Pollutants are inserted only after every mode row exists, which their foreign
                // key to this table requires; each map key is the mode number.
                getPollutantDAO().insert(nuCode, year, period, srcNumber, pollMap);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Deletes one period's modes, then the same scope in the pollutant table.
     */
    public void delete(String nuCode, int year, int period, int srcNumber) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("delete from ")
                    .append(getTableName())
                    .append(" where NUCODE=? and YEAR_=? and PERIOD=? and SRCNUM=?")
                    .toString());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setInt(3, period);
                statement.setInt(4, srcNumber);
                executeUpdate(statement);

                getPollutantDAO().delete(nuCode, year, period, srcNumber);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Covers every period of one year for a source, modes and pollutants alike.
     */
    public void delete(String nuCode, int year, int srcNumber) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("delete from ")
                    .append(getTableName())
                    .append(" where NUCODE=? and YEAR_=? and SRCNUM=?")
                    .toString());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setInt(3, srcNumber);
                executeUpdate(statement);

                getPollutantDAO().delete(nuCode, year, srcNumber);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Covers all modes and pollutants for a code, across years, periods and sources.
     */
    public void delete(String nuCode) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("delete from ")
                    .append(getTableName())
                    .append(" where NUCODE=?")
                    .toString());
            try {
                statement.setString(1, nuCode);
                executeUpdate(statement);

                getPollutantDAO().delete(nuCode);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Rekeys modes from oldCode to newCode, then rekeys the pollutant rows. The pollutant step
     * runs after this statement is closed, and only if the update did not throw.
     */
    public void changeNuCode(String oldCode, String newCode) throws DaoException {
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

            getPollutantDAO().changeNuCode(oldCode, newCode);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
}
