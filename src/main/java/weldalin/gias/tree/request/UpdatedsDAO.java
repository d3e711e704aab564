/*
 * Reads the UPDATEDS table, which maps an update number to its date, into UpdateItem objects.
 * getList returns all rows with the highest number first. find looks up one number and returns
 * null when no row matches. SQL errors are printed and rethrown as DaoException.
 */
package weldalin.gias.tree.request;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UpdatedsDAO extends AbstractDao {

    private static final String TABLE_NAME = "UPDATEDS";

    private static final String[][] PK_FIELDS = {
        { "NUM", "INTEGER" }
    };

    private static final String[][] FIELDS = {
        { "UDATE", "DATE" }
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

    public List<UpdateItem> getList() throws DaoException {
        List<UpdateItem> result = new ArrayList<UpdateItem>();
        // Descending order puts the most recent update number first.
        String sql = getSelectAllSql() + " order by NUM desc";
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    result.add(new UpdateItem(rs.getInt("NUM"), rs.getDate("UDATE")));
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DaoException(e);
        }
        return result;
    }

    /**
     * Returns null when no row has that number; NUM is the key, so only the first row is read.
     */
    public UpdateItem find(int n) throws DaoException {
        String sql = getSelectAllSql() + " where NUM=?";
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                statement.setInt(1, n);
                ResultSet rs = executeQuery(statement);
                // The finally block still closes the statement when either return leaves the try.
                if (!rs.next()) return null;
                return new UpdateItem(rs.getInt("NUM"), rs.getDate("UDATE"));
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DaoException(e);
        }
    }
}
