/*
 * Stores per-substance KLT amounts in table B0305 for a KODP code, year, KV period and REG region,
 * and maps them to and from Reclamation objects. Each method prepares its own statement and closes
 * it in a finally block, so no statement is kept between calls. getList, setList and the four-key
 * delete map any period below 1 to -1, so period 0 and negative periods share one stored key.
 * setList replaces the stored set by deleting first and then inserting.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.Reclamation;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReclamationDAO extends AbstractDao {

    private final String TABLE_NAME = "B0305";

	private final String[][] PK_FIELDS = {
        { "YEAR_", "SMALLINT" },
        { "KV", "SMALLINT"},
        { "KODP", "VARCHAR(20)"},
        { "REG", "VARCHAR(18)"},
        { "KDZV", "SMALLINT"},
	};
	
	private final String[][] FIELDS = {
        { "KLT", "NUMERIC(9, 4)" }
	};
	
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns one Reclamation per substance in ascending KDZV order, or an empty list when nothing
	 * matches.
	 */
	public List<Reclamation> getList(String nuCode, int year, int period, String region) throws DaoException {
		List<Reclamation> list = new ArrayList<Reclamation>();
		try {
			PreparedStatement statement = prepareStatement( new StringBuilder("select KDZV, KLT  from ").append(getTableName()).append(" where KODP=? and YEAR_=? and KV=? and REG=? order by KDZV").toString() ); 
			try {
				// For example, period 0 or -5 becomes -1, and period 3 stays 3. The same mapping
				// in setList and delete lets rows be found again.
				if ( period < 1 ) {
					period = -1;
				}
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				statement.setInt(3, period);
				statement.setString(4, region);
				ResultSet rs = executeQuery( statement );
				while ( rs.next() ) {
					Reclamation r = new Reclamation( rs.getInt("KDZV") );
					r.setAmount( rs.getDouble("KLT") );
					list.add( r );
				}
				
			} finally {
				statement.close();
			}
		} catch( SQLException e ) {
			throw new DaoException( e );			
		}
		return list;
	}
	
	/**
	 * The delete runs before the empty check, so a null or empty list clears the stored set. If an
	 * insert fails, the delete and the earlier inserts are not undone by this method.
	 */
	public void setList( String nuCode, int year, int period, String region, List<Reclamation> list ) throws DaoException {
		delete( nuCode, year, period, region );
		if ( list == null || list.size() == 0 ) {
			return;
		}
		try {
			PreparedStatement statement = prepareStatement( new StringBuilder("insert into ").append(getTableName()).append(" (KDZV, KLT, KODP, YEAR_, KV, REG) ").
					 append(" values (?, ?, ?, ?, ?, ?)").toString() ); 
			try {
				if ( period < 1 ) {
					period = -1;
				}
				// The one statement is rebound and executed once per element, so KDZV values
				// repeated in the list each produce their own insert.
				for ( Reclamation r : list ) {
					statement.setInt( 1, r.getCode() );
					statement.setDouble( 2, r.getAmount() );
					statement.setString( 3, nuCode );
					statement.setInt( 4, year );
					statement.setInt( 5, period );
					statement.setString( 6, region );
					executeUpdate( statement );
				}
			} finally {
				statement.close();
			}
		} catch( SQLException e ) {
			throw new DaoException( e );			
		}
	}

	public void delete( String nuCode, int year, int period, String region ) throws DaoException {
		 try {
			PreparedStatement statement = prepareStatement( new StringBuilder("delete from ").append(getTableName()).append(" where KODP=? and YEAR_=? and KV=? and REG=?").toString() );
			try {
				if ( period < 1 ) {
					period = -1;
				}
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				statement.setInt(3, period);
				statement.setString(4, region);
				executeUpdate( statement );
			} finally {
				statement.close();
			}
		} catch( SQLException e ) {
			throw new DaoException( e );
		}
	}
	
    /**
     * Package-private. It removes every row for the code, across all years, periods and regions.
     */
    void delete( String nuCode ) throws DaoException {
    	try {
    		PreparedStatement statement = prepareStatement( new StringBuilder("delete from ").append(getTableName()).append(" where KODP=?").toString() );
    		try {
    			statement.setString(1, nuCode);
    			executeUpdate( statement );
    		} finally {
    			statement.close();
    		}
    	} catch( SQLException e ) {
    		throw new DaoException( e );
    	}
    }

    /**
     * Renames the code on all rows that have it, whatever the year, period or region.
     */
    public void changeNuCode( String oldCode, String newCode ) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement( new StringBuilder("update ").append(getTableName()).append(" set KODP=? where KODP=?").toString() );
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch ( SQLException e ) {
			throw new DaoException( e );
		}
	}
}
