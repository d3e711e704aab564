/*
 * Reads and writes rows of table B0302F, each keyed by a code string (KODP) and an integer number
 * (NIZ), and maps them to FlambeauParams objects holding four numeric columns and two flags. The
 * column name and type arrays feed the AbstractDao base class, whose generated select, insert,
 * update and delete statements sit alongside hand-written SQL for code-wide deletes and renames.
 * Reads go through rsToData and writes through setParams, which binds the six data columns first
 * and the two key columns last. Every method closes its statement and result set in finally blocks
 * and wraps SQLException in DaoException.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.flambeau.FlambeauParams;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FlambeauDAO extends AbstractDao {
    final static String TABLE_NAME = "B0302F";
    /**
     * Key columns in the order their values are bound: code first, then number; getParams and
     * delete(String, int) follow this order.
     */
    private final String [][] PK_FIELDS = new String [][] {
		{"KODP", "varchar(20)"}, {"NIZ", "integer"}};
    private final String [][] FIELDS = new String[][] {
    		{"HORZ", "smallint"},
    		{"DI", "numeric(6,3)"},
    		{"HEIGHT", "numeric(5,1)"},
    		{"HEIGHT2", "numeric(5,1)"},
    		{"AMBARDIST", "numeric(5,1)"},
            {"LGOTA", "TN10"}
		};
    
    /**
     * Base-class select-all narrowed to one code, so getList sees every numbered row of that code.
     */
    private String selectAllSql = getSelectAllSql() +  " where KODP=?";
    private String selectSql = getSelectSql();
    
	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
    /**
     * Returns all rows for code nu in the order the database yields them; an unknown code gives an
     * empty list, not null.
     */
    public List<FlambeauParams> getList(String nu) throws DaoException
    {
    	List<FlambeauParams> result = new ArrayList<FlambeauParams>();
    	try {
	    	PreparedStatement stmt = prepareStatement(selectAllSql);
	    	try {
	    		stmt.setString(1, nu);
		    	ResultSet rs = executeQuery(stmt);
		    	try {
		    		while (rs.next())
		    		{
		    			// NIZ is read separately because the row's number is the constructor
		    			// argument of FlambeauParams.
		    			int number = rs.getInt("NIZ");
		    			result.add(rsToData(number, rs));
		    		}
		    		
		    		// Returning inside the try still runs both finally blocks, so the result set
		    		// and then the statement are closed before the list reaches the caller.
		    		return result;
		    	}
		    	finally {
		    		rs.close();
		    	}
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}
	}

    /**
     * Looks up one row by code and number and returns null when none matches.
     */
    public FlambeauParams getParams(String nuCode, int number) throws DaoException
    {
    	try {
    		PreparedStatement stmt = prepareStatement(selectSql);
    		try {
    			stmt.setString(1, nuCode);
    			stmt.setInt(2, number);
    			ResultSet rs = executeQuery(stmt);
    			try {
    				// Only the first row is read; both key columns are bound, so at most one row
    				// can match.
    				if (rs.next())
    					return rsToData(number, rs);
    			}
    			finally {
    				rs.close();
    			}
    		}
    		finally {
    			stmt.close();
    		}
    	}
    	catch (SQLException e) {
			throw new DaoException(e);
		}
		return null;
	}

	/**
	 * JDBC getDouble yields 0 for SQL NULL and getBoolean yields false, so missing values arrive
	 * as zero or false rather than null; a HORZ of 0 reads as false and 1 as true.
	 */
	private FlambeauParams rsToData(int number, ResultSet rs) throws SQLException,
            DaoException {
        FlambeauParams params = new FlambeauParams(number);
        
        params.setAmbarDist(rs.getDouble("AMBARDIST"));
        params.setDiameter(rs.getDouble("DI"));
        params.setHeight(rs.getDouble("HEIGHT"));
        params.setHeight2(rs.getDouble("HEIGHT2"));
        params.setHorizontal(rs.getBoolean("HORZ"));
        params.setLgota(rs.getBoolean("LGOTA"));
        
        return params;
    }

	/**
	 * Removes the single row with this code and number; a missing row is not an error.
	 */
	public void delete(String nu, int number) throws DaoException {
    	try {
	    	PreparedStatement stmt = prepareStatement(getDeleteSql());
	    	try {
	    		stmt.setString(1, nu);
	    		stmt.setInt(2, number);
	    		executeUpdate(stmt);
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}
	}

	/**
	 * Removes every row for the code whatever its number, which the two-key generated delete
	 * cannot express.
	 */
	public void delete(String nuCode) throws DaoException {
    	try {
    		final String sql = "delete from " + getTableName() + " where KODP=?";
	    	PreparedStatement stmt = prepareStatement(sql);
	    	try {
	    		stmt.setString(1, nuCode);
	    		executeUpdate(stmt);
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}		
	}
	
	/**
	 * Does not commit; when called from update, the commit that follows covers this insert too.
	 */
	public void insert(String nu, FlambeauParams fp) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(getInsSql());
			try {
				setParams(nu, fp, stmt);
				execute(stmt);
			}
			finally {
				stmt.close();
			}
		}
		catch (SQLException exc) {
			throw new DaoException(exc);
		}
	}

    /**
     * Tries an update first and, when no row changed, inserts the same values, then commits in
     * both cases.
     */
    public void update(String nu, FlambeauParams fp) throws DaoException {
    	try {
	    	PreparedStatement ps = prepareStatement(getUpdateSql());
	    	try {
	    		setParams(nu, fp, ps);
	    		
		        // For example, a number not yet stored for nu updates 0 rows, so the branch
		        // inserts it.
		        if (executeUpdate(ps) < 1)
					insert(nu, fp);
					        
	            commit();
	    	}
	    	finally {
	    		ps.close();
	    	}
    	}
    	catch (SQLException e) {
			throw new DaoException(e);
		}	
	}

	/**
	 * Binds eight parameters: HORZ, DI, HEIGHT, HEIGHT2, AMBARDIST and LGOTA as 1 to 6, then KODP
	 * as 7 and NIZ as 8, the number coming from fp rather than a separate argument.
	 */
	private void setParams(String nu, FlambeauParams fp, PreparedStatement ps)
			throws SQLException {
		int parNo = 1;
		
		ps.setBoolean(parNo++, fp.isHorizontal());
		ps.setDouble(parNo++, fp.getDiameter());
		ps.setDouble(parNo++, fp.getHeight());
		ps.setDouble(parNo++, fp.getHeight2());
		ps.setDouble(parNo++, fp.getAmbarDist());
		ps.setBoolean(parNo++, fp.isLgota());
		
		ps.setString(parNo++, nu);
		ps.setInt(parNo, fp.getNumber());    	
	}
	
	/* переименование абонента */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException
    {
        try
        {
            // Renames the code on every row regardless of NIZ.
            PreparedStatement ps = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
            try
            {
                int parNo = 1;
                ps.setString(parNo++, newCode);
                ps.setString(parNo++, oldCode);
                executeUpdate(ps);
            }
            finally
            {
                ps.close();
            }
        }
        catch(Exception exc)
        {
            // Catches Exception, so a DaoException from prepareStatement also arrives as
            // WeldalinException.
            throw new WeldalinException(exc);
        }    
    }
}
