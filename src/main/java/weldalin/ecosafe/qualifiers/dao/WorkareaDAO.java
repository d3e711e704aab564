/*
 * Stores the work areas of a nature user in LIM_PROM. Each area is one row, keyed by a generated
 * ID and linked to the user through KODP. It runs as a stateless remote bean behind
 * WorkareaController and reacts to nature-user changes: changeNuCode rewrites KODP and
 * deleteNatureUser removes the user's rows. Single-row reads and writes reuse prepared statements
 * cached in fields; they are created on first use and dropped in connectionClose, so the next call
 * prepares them again on the new connection. Each insert fetches a fresh ID from genid before
 * writing the row.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Workarea;
import weldalin.common.qualifiers.WorkareaController;
import weldalin.common.qualifiers.WorkareaDetails;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(WorkareaController.class)
@Stateless()
public class WorkareaDAO extends AbstractDao implements WorkareaController, NatureUserDependence {

    private static final String TABLE_NAME = "LIM_PROM";
    
    private static final String[][] PK_FIELDS = {
        {"ID", "NUMERIC(18,0)"}
    };
    
    private static final String[][] FIELDS = {
        {"KODP", "varchar(20)"},
        {"YEAR_", "NUMERIC(4,0)"},
        {"NUMBER", "NUMERIC(4,0)"},
        {"NAME", "varchar(50)"},
        {"ZEMP", "NUMERIC(10,4)"},
        {"SZZ", "NUMERIC(4,0)"}
    };
    
    /**
     * Cached statements; each is null until first use and is reset to null when the connection
     * closes.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement selectStatement;
    private PreparedStatement selectAllStatement;
    private PreparedStatement updateStatement;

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

    @Override
    protected void executeScript() {
        createForeignKey();
    }

    protected void createForeignKey() {
        try {
            String foreignKey = "alter table " + getTableName()
                    + " add foreign key(KODP) references "
                    + "B0002(KOD) on update cascade on delete cascade";
            Statement statement = getConnection().createStatement();
            statement.execute(foreignKey);
            // Failures are rolled back and printed rather than thrown, so the caller never sees an
            // error from this step.
            commit();
        } catch (SQLException e) {
            rollback();
            e.printStackTrace();
        } catch (DaoException e) {
            rollback();
            e.printStackTrace();
        }
    }

    /**
     * Removes the area with this number for one user and commits the change at once.
     */
    public void delete(String nu, String number) throws DaoException {
        try {
            PreparedStatement deleteStatement = prepareStatement(
                    "delete from " + getTableName() + " where KODP=? and NUMBER=?");
            try {
                deleteStatement.setString(1, nu);
                deleteStatement.setString(2, number);
                execute(deleteStatement);
                commit();
            } finally {
                deleteStatement.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    @Override
    public String getSelectSql() {
        String fields = getFields();
        if (fields.length() > 0) {
            StringBuffer result = new StringBuffer("select ");
            result.append("ID,");
            result.append(fields);
            result.append(" from ");
            result.append(getTableName());
            result.append(" where KODP=? and NUMBER=? ");
            return result.toString();
        } else {
            return null;
        }
    }

    public Workarea find(String nu, String number) throws DaoException {
        try {
            // Prepared once per connection; later calls only rebind the two parameters.
            if (selectStatement == null) {
                selectStatement = prepareStatement(getSelectSql());
            }
            selectStatement.setString(1, nu);
            selectStatement.setString(2, number);
            ResultSet rs = executeQuery(selectStatement);
            try {
                if (rs.next()) {
                    // The number is taken from the argument rather than read from the row, which
                    // matches it through the where clause.
                    Workarea result = new WorkareaDetails(number);
                    result.setID(rs.getString("ID"));
                    result.setName(rs.getString("NAME"));
                    result.setArea(rs.getDouble("ZEMP"));
                    result.setSArea(rs.getDouble("SZZ"));
                    return result;
                } else {
                    return null;
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Builds a work area from the current row, number included; list uses it because it has no
     * number argument.
     */
    private Workarea resultSetToData(ResultSet rs) throws SQLException {
        Workarea result = new WorkareaDetails(rs.getString("NUMBER"));
        result.setID(rs.getString("ID"));
        result.setName(rs.getString("NAME"));
        result.setArea(rs.getDouble("ZEMP"));
        result.setSArea(rs.getDouble("SZZ"));
        return result;
    }

    public void insert(String nu, Workarea data) throws DaoException {
        try {
            doInsert(nu, data);
            commit();
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    public void doInsert(String nu, Workarea data) throws DaoException, SQLException {
        if (insertStatement == null) {
            insertStatement = prepareStatement(getInsertSql());
        }

        // Each insert reads one value from genid as the new ID; if genid returns no row, the ID
        // becomes an empty string.
        PreparedStatement sql = prepareStatement(
                "select id from genid");
        try {
            ResultSet rs = executeQuery(sql);
            try {
                if (rs.next()) {
                    data.setID(rs.getString("ID"));
                } else {
                    data.setID("");
                }
            } finally {
                rs.close();
            }
        } finally {
            sql.close();
        }
        // Parameters follow the key and then the field order: ID, KODP, YEAR_ fixed to "0",
        // NUMBER, NAME cut to 50 characters to fit varchar(50), ZEMP, SZZ.
        insertStatement.setString(1, data.getID());
        insertStatement.setString(2, nu);
        insertStatement.setString(3, "0");
        insertStatement.setString(4, data.getNumber());
        insertStatement.setString(5, truncate(data.getName(), 50));
        insertStatement.setDouble(6, data.getArea());
        insertStatement.setDouble(7, data.getSArea());

        // Not committed here; insert commits after this returns, and the list update calls this
        // once per area.
        execute(insertStatement);
    }

    public void update(String nu, Workarea data) throws DaoException {
        try {
            // An empty ID, as doInsert sets when genid gives no row, sends the area down the
            // insert path instead of updating.
            if ("".equals(data.getID())) {
                doInsert(nu,data);
            } else {
                if (updateStatement == null) {
                    updateStatement = prepareStatement(getUpdateSql());
                }

                // Fields come first and the key ID last at position 7, so the update SQL must set
                // the six fields before matching ID.
                updateStatement.setString(1, nu);
                updateStatement.setString(2, "0");
                updateStatement.setString(3, data.getNumber());
                updateStatement.setString(4, truncate(data.getName(), 50));
                updateStatement.setDouble(5, data.getArea());
                updateStatement.setDouble(6, data.getSArea());
                updateStatement.setString(7, data.getID());
                
                execute(updateStatement);
                commit();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    public List<Workarea> list(String nu) throws DaoException {
        List<Workarea> result = new ArrayList<Workarea>();
        try {
            if (selectAllStatement == null) {
                // Uses the base column list with a user filter, sorted so the areas come back in
                // number order.
                selectAllStatement = prepareStatement(getSelectAllSql()
                        + " where kodp=? order by number");

            }

            selectAllStatement.setString(1, nu);
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                while (rs.next()) {
                    result.add(resultSetToData(rs));
                }
                return result;
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Lookup errors are printed and swallowed, so null means either that no such area exists or
     * that the query failed.
     */
    public String getWorkareaName(String nu, String number) {
        Workarea ws = null;
        try {
            ws = find(nu, number);
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return ws == null ? null : ws.getName();
    }

    /**
     * Replaces the whole set: every row of the user is deleted, then each area is inserted with a
     * newly fetched ID, so earlier IDs are not kept.
     */
    public void update(String nu,List<? extends Workarea> list) throws DaoException {
        try {
            deleteNatureUser(nu);

            // An empty list leaves the user with no work areas.
            for (Workarea w : list) {
                doInsert(nu,w);
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        } catch (DaoException e) {
            throw e;
        } catch (WeldalinException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Moves every work area from the old user code to the new one; both database error types are
     * wrapped in WeldalinException, the only checked type this method declares.
     */
    public void changeNuCode(String oldCode, String newCode)
            throws WeldalinException {
        try {
            PreparedStatement statement = prepareStatement("update " + getTableName()
                    + " set KODP=? where KODP=?");
            try {
                statement.setString(1, newCode);
                statement.setString(2, oldCode);
                execute(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new WeldalinException(e);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    /**
     * Deletes every area of the user; update calls this first when it replaces a user's whole
     * list.
     */
    public void deleteNatureUser(String nuCode) throws WeldalinException {
        try {
            PreparedStatement deleteStatement = prepareStatement(
                    "delete from " + getTableName() + " where KODP=?");
            try {
                deleteStatement.setString(1, nuCode);
                execute(deleteStatement);
            } finally {
                deleteStatement.close();
            }
        } catch (SQLException e) {
            throw new WeldalinException(e);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    @Override
    public void connectionClose(ConnectionEvent e) {
        super.connectionClose(e);
        try {
            if (selectStatement != null) {
                selectStatement.close();
            }
            if (selectAllStatement != null) {
                selectAllStatement.close();
            }
            if (insertStatement != null) {
                insertStatement.close();
            }
            if (updateStatement != null) {
                updateStatement.close();
            }
        } catch (Exception ex) {
        }
        updateStatement = null;
        selectStatement = null;
        selectAllStatement = null;
        insertStatement = null;
    }
}
