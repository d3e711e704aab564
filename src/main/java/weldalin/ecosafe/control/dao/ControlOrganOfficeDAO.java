/*
 * Stores the officers of one control organ in KOMDATAD, keyed by the organ's REG and ID plus a
 * per-officer KOD. Reads return officers sorted by KOD. setList replaces all of an organ's
 * officers by deleting them and inserting the given list again. No method here commits; the
 * caller's transaction decides.
 */
package weldalin.ecosafe.control.dao;

import weldalin.common.IOfficial;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.control.Officer;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO для таблицы КОМДАТАД
 *
 */
public class ControlOrganOfficeDAO extends AbstractDao {
    private final String TABLE_NAME    = "KOMDATAD";
    /**
     * setList binds REG, ID and KOD at positions 1 to 3 and the five FIELDS at 4 to 8, so
     * getInsertSql must take its parameters in that order.
     */
    private final String PK_FIELDS[][] =  { {"REG", "VARCHAR(18)" }, {"ID", "NUMERIC(15)"}, {"KOD", "SMALLINT"} };

    private final String[][] FIELDS =
    {
            {"FIO", "VARCHAR(50)"},
            {"TEL", "VARCHAR(20)"},
            {"FAX", "VARCHAR(20)"},
            {"EMAIL", "VARCHAR(50)"},
            {"DOLJ", "VARCHAR(500)"}
    };

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    public List<IOfficial> getList(String reg, long id) throws DaoException{
        List<IOfficial> result = new ArrayList<IOfficial>();
        try {
            PreparedStatement st = prepareStatement(getSelectAllSql() + " where REG=? and ID=? order by KOD");
            try {
                st.setString(1, reg);
                st.setLong(2, id);
                ResultSet rs = executeQuery(st);
                try {
                    while (rs.next()) {
                        // KOD becomes the Officer's code, which setList writes back through
                        // getCode.
                        Officer off = new Officer(rs.getInt("KOD"));
                        off.setName(rs.getString("FIO"));
                        off.setEmail(rs.getString("EMAIL"));
                        off.setFax(rs.getString("FAX"));
                        off.setPhone(rs.getString("TEL"));
                        off.setOffice(rs.getString("DOLJ"));
                        result.add(off);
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
        return result;
    }

    /**
     * Removes every officer of the organ, whatever its KOD.
     */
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
     * The delete runs before anything else, so passing null or an empty list leaves the organ with
     * no officers. If an insert fails partway, the delete and the earlier inserts remain until the
     * caller rolls back.
     */
    public void setList(String reg, long id, List<IOfficial> officers) throws DaoException {
        delete(reg, id);

        if (officers == null) return;
        try {
            PreparedStatement st = prepareStatement(getInsertSql());
            try {
                // The single prepared statement is reused, and all eight parameters are bound
                // again for each officer before every executeUpdate.
                for (IOfficial ofc : officers) {
                    st.setString(1, reg);
                    st.setLong(2, id);
                    st.setInt(3, ofc.getCode());
                    st.setString(4, truncate(ofc.getName(), 50));
                    st.setString(5, truncate(ofc.getPhone(), 20));
                    st.setString(6, truncate(ofc.getFax(), 20));
                    st.setString(7, truncate(ofc.getEmail(), 50));
                    st.setString(8, truncate(ofc.getOffice(), 500));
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
