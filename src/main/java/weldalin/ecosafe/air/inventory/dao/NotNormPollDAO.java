/*
 * Keeps per-pollutant emission rows in NOTNORMPOLL, keyed by NUCODE, REG and CODE, each with a
 * yearly EY and four values E1–E4, and turns them into NotNormPoll lists. Reads go through
 * initData, which resolves CODE to a Pollutant through a PollutantsController fetched on first
 * use. Grouping goes through createNotNormData. NotNormPoll2DAO overrides both hooks, the column
 * lists and insert. update replaces one code-and-region set by delete then insert, and it is the
 * only method here that commits or rolls back.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.NotNormData;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotNormPollDAO  extends AbstractDao {

	private final String TABLE_NAME = "NOTNORMPOLL";
	
	private final String[][] PK_FIELDS = {

			{"NUCODE",	"VARCHAR(20)"	},
			{"REG",		"VARCHAR(18)" 	},
			{"CODE",	"SMALLINT" 		},
	};
	private final String[][] FIELDS = {

			{"EY",		"double precision" 	},
			{"E1",		"double precision" 	},
			{"E2",		"double precision" 	},
			{"E3",		"double precision" 	},
			{"E4",		"double precision" 	},
	};
	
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
	 * Returns the rows for one code and region in query order, or an empty list. The ResultSet and
	 * the statement each close in their own finally.
	 */
	public List<NotNormPoll> getList(String nu, String region) 
			throws DaoException {
		
		List<NotNormPoll> result = new ArrayList<NotNormPoll>();
		
		try {
			
			String s = getSelectAllSql() + " where NUCODE=? and REG=?";
			PreparedStatement selectAllStatement = prepareStatement( s );
			
			try {
				
				selectAllStatement.setString(1, nu);
				selectAllStatement.setString(2, region);
				
				ResultSet rs = executeQuery(selectAllStatement);
				
				try {
					
					while(rs.next()) {
						
						result.add( initData(rs));
					}
					
				}
				finally {
					
					rs.close();
				}
				
			}
			finally {
				
				selectAllStatement.close();
			}
		}
		
		catch(SQLException e)	{ 
			
			throw new DaoException(e); 
		}
		
		return result;
	}
	
	protected NotNormData createNotNormData(String nuCode, String reg, List<NotNormPoll> list) { 
		
		return new NotNormData(nuCode, reg, list);
	}
	
	/**
	 * Groups the code's rows into one NotNormData per REG, and a null region drops the REG filter
	 * so every region comes back. Rows with REG a, a, b give two entries, a with two polls and b
	 * with one, in HashMap order rather than query order.
	 */
	public List<NotNormData> getNotNormDataList(String nu, String region) 
			throws DaoException {

		List<NotNormData> result = new ArrayList<NotNormData>();
		Map<String, NotNormData> map = new HashMap<String, NotNormData>();
		
		try {
			
			String s = getSelectAllSql() + " where NUCODE=?";
			
			if(region != null)
				s += " and REG=?";
			
			PreparedStatement selectAllStatement = prepareStatement( s );
			
			try {
				
				selectAllStatement.setString(1, nu);
				
				// The second parameter is bound only when region is non-null, matching the SQL
				// built above.
				if(region != null)
					selectAllStatement.setString(2, region);
				
				ResultSet rs = executeQuery(selectAllStatement);
				
				try {
					
					while(rs.next()) {
						
						String reg = rs.getString("REG");
						// HashMap accepts a null key, so rows with a null REG also group together.
						NotNormData data = map.get(reg);
						
						if(data == null) {
							
							// NUCODE is taken from the first row seen for that region.
							data = createNotNormData(rs.getString("NUCODE"), reg, new ArrayList<NotNormPoll>());
							map.put(reg, data);
						}
						
						data.getPollList().add(initData(rs));
					}

					result.addAll(map.values());
				}
				finally {
					
					rs.close();
				}
				
			}
			finally {
				
				selectAllStatement.close();
			}
		}
		
		catch(SQLException e)	{ 
			
			throw new DaoException(e); 
		}
		
		return result;
	}
	
	/**
	 * delete and insert do not commit, so the commit here makes removal and re-insertion one unit,
	 * and either exception rolls both back. An empty list leaves the code and region with no rows.
	 */
	public void update(String nu, String region, List<NotNormPoll> list) 
			throws DaoException {		
		
		try {
		
			delete(nu, region);
			insert(nu, region, list);
			commit();
		}
		
		catch(DaoException e)	{ rollback(); throw e; }
		catch(SQLException e)	{ rollback(); throw new DaoException(e); }
	}
	
	/**
	 * Binds the value columns first and then the keys, in FIELDS then PK_FIELDS order; the caller
	 * commits.
	 */
	public void insert(String nu, String region, List<NotNormPoll> list) 
			throws DaoException {
		
		try {
			
			PreparedStatement insertStatement = prepareStatement(getInsSql());
			
			try {

				for(Iterator<NotNormPoll> it = list.iterator() ; it.hasNext() ; ) {
					
					NotNormPoll poll = it.next();

					insertStatement.setDouble	(1, poll.getEmissionY()	);
					insertStatement.setDouble	(2, poll.getEmission1()	);
					insertStatement.setDouble	(3, poll.getEmission2()	);
					insertStatement.setDouble	(4, poll.getEmission3()	);
					insertStatement.setDouble	(5, poll.getEmission4()	);
					insertStatement.setString 	(6, nu 					);
					insertStatement.setString 	(7, region 				);
					insertStatement.setInt		(8, poll.getCode() 	);
					
					executeUpdate(insertStatement);
				}
			}
			
			finally {
				
				insertStatement.close();
			}
		}
		
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	
	public void delete(String nu, String region) throws DaoException {
		
		try {
			
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where NUCODE=? and REG=?"); 
			
			try {
					
				statement.setString(1, nu);
				statement.setString(2, region);
				
				executeUpdate(statement);
			}
			finally {
					
				statement.close();
			}
		}
				
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	
	/**
	 * Removes the code's rows in every region, without committing.
	 */
	public void delete(String nu) throws DaoException {
		
		try {
			
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where NUCODE=?"); 
			
			try {
					
				statement.setString(1, nu);
				
				executeUpdate(statement);
			}
			finally {
					
				statement.close();
			}
		}
				
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	
	/**
	 * A code with no pollutant still yields an entry, with null name and danger class.
	 */
	protected NotNormPoll initData(ResultSet rs) throws SQLException, DaoException {
		
		int code = rs.getInt("CODE");

		Pollutant pollutant = null;
		
		try {
			pollutant = getPollutantsController().getPollutant(code);
		}
		catch(Exception e)	{ 
			
			throw new DaoException(e); 
		}
		
		NotNormPoll result = new NotNormPoll(code, pollutant != null ? pollutant.getName(): null);
		result.setEmissionY(rs.getDouble("EY"));
		result.setEmission(1, rs.getDouble("E1"));
		result.setEmission(2, rs.getDouble("E2"));
		result.setEmission(3, rs.getDouble("E3"));
		result.setEmission(4, rs.getDouble("E4"));
		
		result.setDangerClass(pollutant != null ? pollutant.getDangerClass() : null);
		
		return result;
	}
	
	private PollutantsController	pollutantsController;
	
	/**
	 * Fetched through the service locator on first use and kept for this DAO's lifetime.
	 */
	public PollutantsController getPollutantsController() 
			throws ServiceLocatorException {
		
		if(pollutantsController == null)
			pollutantsController = (PollutantsController)	
				ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		
		return pollutantsController;
	}
	
	/**
	 * Renames the code across every region without committing.
	 */
	public void changeNuCode(String oldCode, String newCode) 
			throws DaoException {
		
		try {
		
			PreparedStatement statement = prepareStatement("update " + getTableName() + " set NUCODE=? where NUCODE=?"); 
					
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
	
	/**
	 * Returns null rather than an empty NotNormData when the code and region have no rows.
	 */
	public NotNormData getNotNormData(String nuCode, String region) throws DaoException {
		
		List<NotNormPoll> polls = getList(nuCode, region);
		
		if(polls.size() > 0)
			return createNotNormData(nuCode, region, polls);
		
		return null;
	}
}
