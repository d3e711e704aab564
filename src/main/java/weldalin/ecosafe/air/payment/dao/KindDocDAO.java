/*
 * Reads identifiers from the KINDDOC table through the generic JDBC base class, which gets the
 * table name and the key and field column lists from the three getters here. One query returns
 * every IDNMD in key order. The other keeps only rows whose DI to DE span reaches a given year,
 * with a null DE counted as open-ended, and sorts them by DE.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class KindDocDAO extends AbstractDao {
    
    private final String TABLE_NAME = "KINDDOC";

    /**
     * Each entry pairs a column name with its SQL type; IDNMD is the key column, and it is the
     * value both list queries collect.
     */
    private final String[][] PK_FIELDS = { { "IDNMD", "numeric(10)" } };
    private final String[][] FIELDS = { { "UPD", "smallint" } };
    
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }
    
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
    
    
    
    public List<Long> getList() throws DaoException {
        List<Long> resList = new ArrayList<Long>();
        String query = getSelectAllSql();
        query += " order by IDNMD";
        try {
            PreparedStatement ps = prepareStatement(query);
            try {
                ResultSet rs = executeQuery(ps);
                while (rs.next()) {
                    resList.add(rs.getLong("IDNMD"));
                }
            }
            finally {
                // The statement is closed in finally, so it is released even when reading the rows
                // throws.
                ps.close();
            }
            return resList;
        }
        catch (SQLException e) {
            // SQL errors are wrapped so callers only handle DaoException.
            throw new DaoException(e);
        }
    }
    
    public List<Long> getList(int year) throws DaoException {
        List<Long> resList = new ArrayList<Long>();
        String query = getSelectAllSql();
        // The same year is bound to both placeholders: for year 2020, a row with DI in 2018 and DE
        // in 2021 or null passes, but a row with DE in 2019 does not.
        query += "  where Extract(Year from DI)<=? and (Extract(Year from DE)>=? or DE is null) order by DE";
        try {
            PreparedStatement ps = prepareStatement(query);
            try {
                ps.setInt(1, year);
                ps.setInt(2, year);
                ResultSet rs = executeQuery(ps);
                while (rs.next()) {
                    resList.add(rs.getLong("IDNMD"));
                }
            }
            finally {
                ps.close();
            }
            return resList;
        }
        catch (SQLException e) {
            throw new DaoException(e);
        }
    }

}
