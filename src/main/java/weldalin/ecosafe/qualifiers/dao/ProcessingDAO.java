/*
 * A stateless remote bean that stores processing entries, each a numeric code with a name, in the
 * KLTO table, and caches them in a TreeMap by code. Each statement is prepared lazily on first
 * use, kept in a field, and reused with fresh parameters on later calls. connectionClose closes
 * and forgets these statements, so the next call prepares them again. Reads check the map first
 * and go to the table only until list has loaded everything; writes commit and then refresh the
 * map.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.ProcessingController;
import weldalin.gias.qualifiers.ProcessingDetails;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(ProcessingController.class)
@Stateless
public class ProcessingDAO extends AbstractDao implements
		ProcessingController {
	
		
	private static final String TABLE_NAME = "KLTO";
	private static final String[][] PK_FIELDS =
	  new String[][]{
		{"KTO", "integer"}
	};
	
	private static final String[][] FIELDS = 
		  new String[][]{
			{"NAME", "varchar(100)"}			
	};
	
	/**
	 * Prepared lazily, reused across calls, and released by connectionClose.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement selectAllStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;	
	/**
	 * The TreeMap keeps entries sorted by code, so list returns them in ascending code order.
	 */
	private Map<Integer,Processing> map = new TreeMap<Integer,Processing>();	
    /**
     * Becomes true after a complete list(). Nothing here resets it, so afterwards find trusts the
     * map alone.
     */
    private boolean loaded;
	
	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */	
	protected String[][] getFieldsList() {		
		return FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */	
	protected String[][] getPkFieldsList() {		
		return PK_FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */		
	protected String getTableName() {		
		return TABLE_NAME;
	}


	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.ProcessingController#delete(int)
	 */
	public void delete(int code)
		throws DaoException {
		try {
			// Prepared once and reused. connectionClose nulls it, so a new connection gets a fresh
			// statement.
			if (deleteStatement == null) {
				deleteStatement = prepareStatement(getDeleteSql());
			}
			deleteStatement.setInt(1, code);
			execute(deleteStatement);
			commit();		
			// The int key is boxed to Integer and matches the map's keys. This line is reached
			// only after commit succeeds.
			map.remove(code);		
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.ProcessingController#find(int)
	 */
	public Processing find(int code)
		throws DaoException {
		Processing result = map.get(code);
		// After a full load, a miss means the code is absent, so no query runs.
		if(result == null && ! loaded){
			try {
				if (selectStatement == null) {
					selectStatement = prepareStatement(getSelectSql());
				}
				selectStatement.setInt(1, code);
				ResultSet rs = executeQuery(selectStatement);
				try{
					if(rs.next()){
						// Caches the hit so repeated find(code) calls skip the query.
						ProcessingDetails data = new ProcessingDetails(code, rs.getString("NAME"));
						map.put(code, data);						
						return data;
					}
				}finally{
					rs.close();
				}
			} catch (SQLException ex) {
				throw new DaoException(ex);
			}		
			// No row, so nothing is cached and a later call queries again.
			return null;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.ProcessingController#insert(weldalin.common.qualifiers.Processing)
	 */
	public void insert(Processing data)
		throws DaoException {
		try {
			if (insertStatement == null) {
				insertStatement = prepareStatement(getInsertSql());
			}
			insertStatement.setInt(1, data.getCode());
			insertStatement.setString(2,  data.getName());
			execute(insertStatement);
			commit();
			// Cached only after commit; a failed insert leaves the map as it was.
			map.put(data.getCode(), data);
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.ProcessingController#list()
	 */
	public List<Processing> list() throws DaoException {
		if(! loaded ){
			// Starts from an empty map, so entries cached by earlier find, insert or update are
			// replaced by the table's contents.
			map.clear();
			try {
				if (selectAllStatement == null) {
					selectAllStatement = prepareStatement(getSelectAllSql());
				}
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						ProcessingDetails data = new ProcessingDetails(rs.getInt("KTO"), rs.getString("NAME"));
						map.put(data.getCode(), data);
					}
					// Set only after every row is read; a failure leaves it false, so the next
					// call reloads.
					loaded = true;
				} finally {
					rs.close();
				}
			} catch (SQLException ex) {
				throw new DaoException(ex);
			}
		}
		// A fresh copy on each call, sorted by code through the TreeMap.
		return new ArrayList<Processing>(map.values());
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.ProcessingController#update(weldalin.common.qualifiers.Processing)
	 */
	public void update(Processing data) throws DaoException {
		try {
			if (updateStatement == null) {
				updateStatement = prepareStatement(getUpdateSql());
			}
			updateStatement.setString(1, data.getName());
			updateStatement.setInt(2, data.getCode());
			// The affected row count is not checked, and the entry is cached whatever it is.
			executeUpdate(updateStatement);
			commit();
			map.put(data.getCode(), data);	
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#connectionClose(and.dbcomp.ConnectionEvent)
	 */		
	@Override
	public void connectionClose(ConnectionEvent e) {
		// The base class handles the event first; then the cached statements are closed.
		super.connectionClose(e);
		try {
			if (selectStatement != null) {
				selectStatement.close();
			}
			if (selectAllStatement != null) {
				selectAllStatement.close();
			}
			if (deleteStatement != null) {
				deleteStatement.close();
			}
			if (insertStatement != null) {
				insertStatement.close();
			}
			if (updateStatement != null) {
				updateStatement.close();
			}
		} catch (Exception ex) {
			// errors on close are ignored
		}
		// Nulled even when a close failed, so the next call on a new connection prepares new
		// statements instead of reusing closed ones.
		updateStatement = null;
		selectStatement = null;
		selectAllStatement = null;
		deleteStatement = null;
		insertStatement = null;
		
	}	

}
