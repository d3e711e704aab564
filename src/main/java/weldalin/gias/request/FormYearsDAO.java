/*
 * Reads the LISTFORMYEAR table through JDBC on top of AbstractDao, which takes the table name, key
 * column and column list from the three overridden getters. All three queries follow the same
 * steps: build the SQL, bind parameters in order, read the rows, close the statement in a finally
 * block and wrap any SQLException in a DaoException. getList and getFormPresence both narrow rows
 * by region with an OR of REG LIKE prefix tests. Those placeholders start at index 3, right after
 * the two fixed parameters. getYears lists the distinct years for one ID.
 */
package weldalin.gias.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.gias.YearInfo;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormYearsDAO extends AbstractDao {
    private final String TABLE_NAME = "LISTFORMYEAR";
	
    /**
     * Single key column IDD; FIELDS holds the other columns, each entry a column name and SQL type
     * pair.
     */
    private final String[][] PK_FIELDS = new String[][] {
            {"IDD", "NUMERIC(15)"}
        };

    private final String[][] FIELDS = new String[][] {
            {"KODP", "VARCHAR(20)"},
            {"YEAR_", "SMALLINT"},
            {"ID", "NUMERIC(15)"},
            {"REG", "VARCHAR(18)"},
            {"VAL", "VARCHAR(100)"}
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
    
    /**
     * Returns the rows for one ID and KODP as YearInfo objects, sorted by year. A null regs skips
     * the region filter, while an empty array returns an empty list without querying the database.
     */
    public List<YearInfo> getList(long id, String nuCode, String[] regs) throws DaoException {
        List<YearInfo> list = new ArrayList<>();
        
        if (regs != null && regs.length == 0) {
        	return list;
        }
        
        String sql = getSelectAllSql() + " WHERE ID=? AND KODP=? ";                    
        // For regs {"45","46"} this appends AND (REG LIKE ? OR REG LIKE ? ), later bound to "45%"
        // and "46%", so a row matches when REG starts with any of the given prefixes.
        if (regs != null && regs.length > 0) {
            sql += "AND (";
            for (int i = 0; i < regs.length; i++) {
                if (i > 0)
                    sql += " OR ";
                
                sql += "REG LIKE ? ";
            }
            sql += ")";
        }
        sql += " ORDER BY YEAR_"; 
            
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {        	
				statement.setLong(1, id);
				statement.setString(2, nuCode);
				// region prefixes are bound after the fixed parameters
				if (regs != null) {
					// Index 3 + i keeps each bound prefix in the same order as the LIKE clauses
					// appended above.
					for (int i = 0; i < regs.length; i++)
						statement.setString(3 + i, regs[i] + "%");
				}
				
	            ResultSet rs = executeQuery(statement);
	            while (rs.next()) {
                    YearInfo info = new YearInfo(
                            rs.getLong("ID"), 
                            rs.getInt("YEAR_"),
                            rs.getString("VAL"),
                            rs.getString("REG"));
                    list.add(info);                
	            }
			    return list;
            } finally {
                statement.close();
            }
		} catch (SQLException e) {
			throw new DaoException(e);
		}
    }
    
    /**
     * Returns the distinct years stored for one form ID in ascending order, copied from a boxed
     * list into an int array. No matching rows gives a zero-length array.
     */
    public int[] getYears(long formId) throws DaoException {
        List<Integer> list = new ArrayList<>();
        
        String sql = "select distinct YEAR_ from " + getTableName() + " WHERE ID=?  ORDER BY YEAR_";
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                statement.setLong(1, formId);
                ResultSet rs = executeQuery(statement);
                        
                while (rs.next()) {            
                    list.add(rs.getInt("YEAR_"));
                }
            } finally {
                statement.close();
            }          
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        
        int[] result = new int[list.size()];
        int i = 0;
        for (Integer v : list)
            result[i++] = v;        
            
        return result;
    }
    
    /**
     * Maps each KODP to its VAL for one ID and year. Unlike getList, an empty regs array here just
     * drops the region filter instead of returning early.
     */
    public Map<String, Object> getFormPresence(long id, int year, String[] regs) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        
        String sql = "SELECT DISTINCT VAL, KODP FROM " + getTableName() + " WHERE ID=? AND YEAR_=? ";                    
        if (regs != null && regs.length > 0) {
            sql += "AND (";
            for (int i = 0; i < regs.length; i++) {
                if (i > 0)
                    sql += " OR ";
                
                sql += "REG LIKE ? ";
            }
            sql += ")";
        }
        sql += " ORDER BY YEAR_"; 
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                statement.setLong(1, id);
                statement.setInt(2, year);
                // region prefixes are bound after the fixed parameters
                if (regs != null) {
                    for (int i = 0; i < regs.length; i++)
                        statement.setString(3 + i, regs[i] + "%");
                }
                
                ResultSet rs = executeQuery(statement);
                // If a KODP appears with several VAL values, the row read last wins because put
                // overwrites.
                while (rs.next())
                    map.put(rs.getString("KODP"), rs.getString("VAL"));
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        
        return map;
    }
}
