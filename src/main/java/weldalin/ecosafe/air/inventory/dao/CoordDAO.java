/*
 * Stores one coordinate record per code in the COORD table, keyed by KODP, with RASP, UGOL, OX and
 * OY columns that map to a SourceCoord. The field and key arrays feed the SQL that AbstractDao
 * builds, and each method binds its values in the order those arrays give. update acts as an
 * upsert by falling back to insert when no row matched. A foreign key added at setup ties each row
 * to B0002, so deletes and key changes there cascade here.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.SourceCoord;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CoordDAO extends AbstractDao {
    static final String TABLE_NAME = "COORD";
    /**
     * KODP is the only key column; update binds it after the four FIELDS values, while insert
     * binds it before them.
     */
    private final String[][] PK_FIELDS = new String[][] { { "KODP", "varchar(20)" } };
    private final String[][] FIELDS = new String[][] {
            { "RASP", "smallint" }, { "UGOL", "smallint" },
            { "OX", "integer" }, { "OY", "integer" }
    };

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

    /**
     * Errors are printed and not rethrown, so a failed or repeated ALTER does not stop the caller.
     * With on update cascade and on delete cascade, changing or removing a B0002 KOD changes or
     * removes the matching COORD row.
     */
    protected void createForeignKey() {
        try {
            String sql = new StringBuilder("alter table ").append(getTableName())
                    .append(" add foreign key(KODP) references ")
                    .append("B0002")
                    .append("(KOD) on update cascade on delete cascade")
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

    public SourceCoord find(String nuCode) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setString(1, nuCode);
                ResultSet rs = executeQuery(statement);
                if (rs.next()) {
                    // RASP is a smallint read with getBoolean, so 0 gives false and any non-zero
                    // value gives true; SourceCoord takes OX, OY, UGOL, then that flag.
                    return new SourceCoord(rs.getInt("OX"), rs.getInt("OY"), rs.getInt("UGOL"),
                            rs.getBoolean("RASP"));
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        // Reached when no row has this code, so callers get null rather than an exception.
        return null;
    }

    public void update(String nuCode, int coordOffsetX, int coordOffsetY,
            int coordAngle, boolean direct) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getUpdateSql());
            try {
                // Bind order is RASP, UGOL, OX, OY, then KODP for the where clause, matching
                // FIELDS followed by the key.
                statement.setBoolean(1, direct);
                statement.setInt(2, coordAngle);
                statement.setInt(3, coordOffsetX);
                statement.setInt(4, coordOffsetY);
                statement.setString(5, nuCode);
                // A count of 0 means no row has this code yet, so the first save for a code falls
                // through to insert. For example, a new code saved with offsets 10 and 20 updates
                // nothing and is then inserted with those values.
                if (executeUpdate(statement) == 0) {
                    insert(nuCode, coordOffsetX, coordOffsetY, coordAngle, direct);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    public void insert(String nuCode, int coordOffsetX, int coordOffsetY,
            int coordAngle, boolean direct) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getInsertSql());
            try {
                // Insert binds the key first, then the fields in FIELDS order.
                statement.setString(1, nuCode);
                statement.setBoolean(2, direct);
                statement.setInt(3, coordAngle);
                statement.setInt(4, coordOffsetX);
                statement.setInt(5, coordOffsetY);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Package-private: removes the row for one code; a code with no row simply deletes nothing.
     */
    void delete(String nuCode) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("delete from ")
                    .append(getTableName())
                    .append(" where ")
                    .append("KODP=?")
                    .toString());
            try {
                statement.setString(1, nuCode);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Renames the key in place so the row keeps its values; if newCode already has a row, the
     * primary key rejects the change and the failure reaches the caller as DaoException.
     */
    public void changeNuCode(String oldCode, String newCode) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(new StringBuilder("update ")
                    .append(getTableName())
                    .append(" set KODP=? where KODP=?")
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
