/*
 * Reads and writes NORMSPTABLE rows, keyed by KODP, NIZ, KDZV and YEAR_ with the values MOS and
 * MOG, and turns each row into a NormSP. The column arrays feed the inherited SQL builders.
 * isExists checks for rows, and the three getList filters share rsToData, which resolves KDZV to a
 * Pollutant through a PollutantsController fetched on first use and drops rows with no pollutant.
 * setList replaces all rows of one KODP by delete then insert, and only insert commits or rolls
 * back. delete and changeNuCode name the table through getTableName, which NormVsvDAO overrides.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.LogData;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPData;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class NormSPDao extends AbstractDao {

	private final String TABLE_NAME = "NORMSPTABLE";
	
	/**
	 * setParams binds the key columns in this order after the two value columns, so reordering
	 * this array or FIELDS means changing the indices there.
	 */
	private final String[][] PK_FIELDS = {

			{"KODP",	"VARCHAR(20)" },
			{"NIZ",		"SMALLINT" },
			{"KDZV",	"SMALLINT" },
			{"YEAR_",	"SMALLINT" }
	};

	private final String[][] FIELDS = {

			{"MOS",		"TAIR_MOS" },
			{"MOG",		"TAIR_MOG" },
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
	 * Returns true once the query yields one row for the code and year, whatever its NIZ or KDZV;
	 * an SQLException is wrapped in DaoException.
	 */
	public boolean isExists(String nuCode,	int year) 
			throws DaoException {
		
		try {
		
			String 				sql 	= getSelectAllSql() + " where KODP=? and YEAR_=?";
			PreparedStatement	selectStatement	= prepareStatement(sql);
	
			try {
				
				selectStatement.setString(1, nuCode );
				selectStatement.setInt(2, year 	);
				
				ResultSet rs = executeQuery(selectStatement);
				
				if(!rs.next())
					return false;
			}
			finally {
				
				selectStatement.close();
			}
			
			return true;
		}
		catch(SQLException e)	{ 
			
			throw new DaoException(e); 
		}
	}
	
	/**
	 * The list is empty, never null, when nothing matches.
	 */
	public List<NormSP> getList(String nuCode) throws DaoException {
		
		List<NormSP> 	list 	= new ArrayList<NormSP>();
		
		try {
						
			String 				sql 	= getSelectAllSql() + " where KODP=?";
			PreparedStatement	selectStatement	= prepareStatement(sql);
	
			try {
				
				selectStatement.setString(1, nuCode );
				
				ResultSet rs = executeQuery(selectStatement);
				
				while (rs.next())  {
			
					// rsToData returns null when KDZV names no pollutant, so such rows are left
					// out rather than added as null.
					NormSP nsp = rsToData(rs);
					
					if(nsp != null)
						list.add(nsp);
				}
			}
			finally {
				
				selectStatement.close();
			}
			
			return list;
		}
		catch(SQLException e)	{ 
			
			throw new DaoException(e); 
		}
	}	
	
	public List<NormSP> getList(String nuCode, int year) throws DaoException {
		
		List<NormSP> 	list 	= new ArrayList<NormSP>();
		
		try {
						
			String 				sql 	= getSelectAllSql() + " where KODP=? and YEAR_=?";
			PreparedStatement	selectStatement	= prepareStatement(sql);
	
			try {
				
				selectStatement.setString(1, nuCode );
				selectStatement.setInt(2, year 	);
				
				ResultSet rs = executeQuery(selectStatement);
				
				while (rs.next())  {
			
					NormSP nsp = rsToData(rs);
					
					if(nsp != null)
						list.add(nsp);
				}
			}
			finally {
				
				selectStatement.close();
			}
			
			return list;
		}
		catch(SQLException e)	{ 
			
			throw new DaoException(e); 
		}
	}	
	
	/**
	 * Narrows the year query to one NIZ.
	 */
	public List<NormSP> getList(String nuCode, int year, int sourceNumber) throws DaoException {
		
		List<NormSP> 	list 	= new ArrayList<NormSP>();
		
		try {
						
			String 				sql 	= getSelectAllSql() + " where KODP=? and YEAR_=? and NIZ=?";
			PreparedStatement	selectStatement	= prepareStatement(sql);
	
			try {
				
				selectStatement.setString(1, nuCode );
				selectStatement.setInt(2, year 	);
				selectStatement.setInt(3, sourceNumber);
				
				ResultSet rs = executeQuery(selectStatement);
				
				while (rs.next())  {
			
					NormSP nsp = rsToData(rs);
					
					if(nsp != null)
						list.add(nsp);
				}
			}
			finally {
				
				selectStatement.close();
			}
			
			return list;
		}
		catch(SQLException e)	{ 
			
			throw new DaoException(e); 
		}
	}
	
	/**
	 * Returns null when the controller has no pollutant for KDZV. Because the catch takes any
	 * Exception, even an SQLException from reading KDZV leaves as DaoException.
	 */
	protected NormSP rsToData(ResultSet rs) 
			throws DaoException, SQLException {
		
		Pollutant pollutant = null;
		
		try {
			pollutant = getPollutantsController().getPollutant(rs.getInt("KDZV"));
		}
		catch(Exception e)	{ 
			
			throw new DaoException(e); 
		}
		
		if(pollutant == null)
			return null;
		
		NormSP nsp = new NormSP(rs.getInt("NIZ"), pollutant,  rs.getInt("YEAR_"));
		
		// The sed factor comes from the Pollutant and not from the table, and setParams never
		// writes it.
		nsp.setSedFactor(pollutant.getSedFactor());
		nsp.setEmissionS(rs.getDouble("MOS"));
		nsp.setEmissionY(rs.getDouble("MOG"));

		nsp.setDangerClass(pollutant != null ? pollutant.getDangerClass() : null);
		
		return nsp;
	}

	/**
	 * An empty list still runs the delete and insert's commit, leaving the code with no rows.
	 */
	public void setList(String nuCode, List<NormSP> list) 
			throws DaoException {
		
		delete(nuCode);
		insert(nuCode, list);
	}

	/**
	 * Executes one row per NormSP through a single statement and commits once after the loop, so a
	 * failure part-way rolls back every row of the call.
	 */
	void insert(String nuCode, List<NormSP> list) 
			throws DaoException {
		
		try {
		
			PreparedStatement statement = prepareStatement(getInsSql()); 
					
			try {
			
				for(Iterator<NormSP> it = list.iterator() ; it.hasNext() ; ) {
					
					NormSP nsp = it.next();
					
					setParams(nuCode, statement, nsp);
					execute(statement);
				}
				
				commit();
			}
			finally {
				
				statement.close();
			}
		}
		
		catch(SQLException e)	{ rollback(); throw new DaoException(e); }
		catch(DaoException e)	{ rollback(); throw e; }
	}
	
	/**
	 * The code argument, not a field of the NormSP, fills KODP.
	 */
	protected void setParams(String nuCode, PreparedStatement statement, NormSP nsp) 
			throws SQLException {
		
		// MOS=?, MOG=?, KODP=?, NIZ=?, KDZV=?, YEAR_=?

		statement.setDouble(1, nsp.getEmissionS());
		statement.setDouble(2, nsp.getEmissionY());
		statement.setString(3, nuCode );
		statement.setInt(4, nsp.getSourceNumber() 	);
		statement.setInt(5, nsp.getCode() 			);
		statement.setInt(6, nsp.getYear() 			);
	}
		
	/**
	 * Removes the code's rows in every year, source and pollutant, without committing.
	 */
	public void delete(String nuCode) throws DaoException {
		
		try {
		
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where KODP=?"); 
					
			try {
			
				statement.setString(1, nuCode );
				executeUpdate(statement);
			}
			finally {
				
				statement.close();
			}
		}
		
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	
	/**
	 * Removes one NIZ's rows of the code across all years and pollutants, without committing.
	 */
	public void delete(String nuCode, int sourceNumber) throws DaoException {
		
		try {
		
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where KODP=? and NIZ=?"); 
					
			try {
			
				statement.setString(1, nuCode );
				statement.setInt(2, sourceNumber	);
				executeUpdate(statement);
			}
			finally {
				
				statement.close();
			}
		}
		
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	
	private PollutantsController	pollutantsController;
	
	/**
	 * The locator lookup runs on first use and the result is kept for this DAO; rsToData wraps a
	 * lookup failure in DaoException.
	 */
	public PollutantsController getPollutantsController() 
			throws ServiceLocatorException {
		
		if(pollutantsController == null)
			pollutantsController = (PollutantsController)	
				ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		
		return pollutantsController;
	}
	
	/**
	 * Moves every row from oldCode to newCode without committing.
	 */
	public void changeNuCode(String oldCode, String newCode) 
			throws DaoException {
		
		try {
		
			PreparedStatement statement = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?"); 
					
			try {
			
				statement.setString(1, newCode );
				statement.setString(2, oldCode );
				executeUpdate(statement);
			}
			finally {
				
				statement.close();
			}
		}
		
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	
	//-- logging -------------------------------------------------------------------
	private ArrayList<LogData> logList;
	
	/**
	 * The record carries the table name, the data's nuCode and the action number and goes back to
	 * the caller.
	 */
	public LogData log(Level level, String message, NormSPData nd, int action) {
		
		Object[]  params = { "tableName=" + getTableName(),  "nuCode="  + nd.getNuCode(),  "action=" + action };
		return new LogData(level, message, params);
	}
	
	/**
	 * Passes logList to the inherited sendLog, then sets the field to null.
	 */
	public void sendLog() {
		
		sendLog(logList);
		logList = null;
	}
}
