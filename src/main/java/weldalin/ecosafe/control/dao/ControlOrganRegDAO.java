/*
 * Keeps the list of region codes (RN) attached to one control organ in KOMDATAR, a table whose
 * columns are all part of the key. getRegions reads an organ's codes. setRegions replaces them by
 * deleting every row for the REG and ID pair and inserting one row per code. Nothing here commits;
 * the caller controls the transaction.
 */
package weldalin.ecosafe.control.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO для таблицы КОМДАТАR
 *
 */
public class ControlOrganRegDAO extends AbstractDao {
    private final String TABLE_NAME    = "KOMDATAR";
    private final String PK_FIELDS[][] =  { {"REG", "VARCHAR(20)" }, {"ID", "NUMERIC(18)"}, {"RN", "VARCHAR(18)"} };
    /**
     * There are no non-key columns, so each row is just REG, ID and RN, bound at positions 1 to 3
     * on insert.
     */
    private final String[][] FIELDS = { };

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    public List<String> getRegions(String reg, long id) throws DaoException {
        List<String> list = new ArrayList<String>();
        try {
            // There is no ORDER BY, so the codes come back in whatever order the database returns
            // them.
            PreparedStatement st = prepareStatement(getSelectAllSql() + " where REG=? and ID=?");
            try {
                st.setString(1, reg);
                st.setLong(2, id);
                ResultSet rs = executeQuery(st);
                try {
                    while (rs.next()) {
                        list.add(rs.getString("RN"));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    public void delete(String reg, long id) throws DaoException {
        try {
            PreparedStatement st = prepareStatement("delete from " + getTableName() + " where REG=? and ID=?");
            try {
                st.setString(1, reg);
                st.setLong(2, id);
                executeUpdate(st);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * The delete runs first, so passing null or an empty list clears all region codes for the
     * organ. Otherwise each code in the list becomes one row under the same REG and ID.
     */
    public void setRegions(String reg, long id, List<String> list) throws DaoException {
        delete(reg, id);

        if (list == null) return;

        try {
            PreparedStatement st = prepareStatement(getInsertSql());
            try {
                for (String rn : list) {
                    st.setString(1, reg);
                    st.setLong(2, id);
                    st.setString(3, rn);
                    executeUpdate(st);
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
}
