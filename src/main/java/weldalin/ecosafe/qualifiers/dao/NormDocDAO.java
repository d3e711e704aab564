/*
 * Reads and writes normative-document records in the NORMDOK table, each keyed by a kind and code
 * pair, and keeps them in an in-memory map keyed by each record's hashCode. Lookups check the map
 * first. Until list has loaded the whole table, a miss queries the table for that one row; after
 * the full load the map alone answers. Writes go to the table, commit, and only then update the
 * map, and update falls back to insert when no row matches. The FIELDS order is the order in which
 * insert and update bind their non-key parameters.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.NormDoc;
import weldalin.common.qualifiers.NormDocController;
import weldalin.gias.qualifiers.NormDocDetails;

import and.dbcomp.dao.DaoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormDocDAO extends AbstractDao
	implements NormDocController {
	
	private static final String TABLE_NAME = "NORMDOK";
	/**
	 * Key columns: insert binds them first, update binds them last, in this order, ID then KOD.
	 */
	private static final String[][] PK_FIELDS =
	  new String[][]{
		{"ID", "smallint"},//id нормативного документа
		{"KOD","smallint"} //код (единый внутренний код конкретной методики в пределах НД)	
	};
	
	/**
	 * Cache keyed by hashCode, not by kind and code, so find must build a key object from kind and
	 * code that hashes the same as the cached entry.
	 */
	private Map<Integer,NormDoc> map = new HashMap<Integer,NormDoc>();	
	private static final String[][] FIELDS = 
		  new String[][]{
			{"NAME", "varchar(250)"},//название метода	
			{"DATEB", "date"},// дата утверждения документа
			{"DATEE", "date"},// дата окончания действия документа
			{"NUM", "smallint"},// номер документа
			{"RAZRAB", "varchar(250)"},//название организации, разработавшей метод			
			{"ADRRAZRAB", "varchar(250)"},//адрес организации-разработчика метода
			{"MESTOIZD", "varchar(50)"},//место издания методики
			{"DOCUTV", "varchar(250)"},//документ, на основании которого действует методика
			{"YEARUTV", "smallint"},//год утверждения методики
			{"TASK", "TSMALL"},//код задачи ОК или характеристики
			{"NAMEK", "TCHAR50"},//краткое название метода
	};
	
    /**
     * Set only by a complete list() pass. Once true, find and findByTask answer from the map
     * alone, and nothing in this class sets it back to false.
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
	 * @see weldalin.common.qualifiers.NormDocController#delete(java.lang.String)
	 */
	public void delete(String code)
		throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			// The statement is closed even if execution fails. The cache removal below is reached
			// only after commit succeeds.
			try {
				deleteStatement.setString(1, code);
				execute(deleteStatement);
				commit();
			} finally {
				deleteStatement.close();
			}
			map.remove(code);		
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#find(int, int)
	 */
	 public NormDoc find(int kind, int code)
		throws DaoException {
		// The key object carries a null name, so a hit relies on the hash not depending on the
		// name; e.g. find(3, 7) should match the entry cached from row ID=3, KOD=7.
		NormDoc result = map.get(new NormDocDetails(kind, code,null).hashCode());
		// After a full load, a miss means the row does not exist, so no query runs and the null
		// result is returned.
		if(result == null && ! loaded){
			try {
				PreparedStatement selectStatement = prepareStatement(getSelectSql());
				try {
					// Parameters follow PK_FIELDS order: ID, then KOD.
					selectStatement.setInt(1, kind);
					selectStatement.setInt(2, code);
					ResultSet rs = executeQuery(selectStatement);
					try{
						if(rs.next()){
							// NAME goes to the constructor; rsToData fills the remaining columns.
							NormDoc nd = new NormDocDetails(kind, code, rs.getString("NAME"));
							rsToData(rs, nd);
							// Cached under the same hash the lookup above computes, so the next
							// find(kind, code) skips the query.
							map.put(nd.hashCode(), nd);
							return nd;
						}
					}finally{
						rs.close();
					}
				} finally {
					selectStatement.close();
				}
			} catch (SQLException ex) {
				throw new DaoException(ex);
			}		
			// No matching row, so nothing is cached and a later call queries again.
			return null;
		}
		return result;
	}
	 
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#findByTask(int, int)
	 */
	public NormDoc findByTask(int kind, int task)
			throws DaoException {
		// Consults only the cache and never queries the table, so before list() has run it finds
		// only entries already cached by find, insert or update.
		NormDoc result = map.get(new NormDocDetails(true, kind, task, null).hashCode());
		if(result==null && ! loaded){
			return null;
		}
		return result;
	}

	/**
	 * Copies every FIELDS column except NAME into nd; SQL NULL in NUM, YEARUTV or TASK arrives as
	 * 0 through getInt.
	 */
	private void rsToData(ResultSet rs, NormDoc nd) throws SQLException {
		nd.setDateb(rs.getDate("DATEB"));
		nd.setDatee(rs.getDate("DATEE"));
		nd.setAuthor(rs.getString("RAZRAB"));
		nd.setAuthorAddress(rs.getString("ADRRAZRAB"));
		nd.setNumber(rs.getInt("NUM"));
		nd.setPublicCity(rs.getString("MESTOIZD"));
		nd.setPublicYear(rs.getInt("YEARUTV"));
		nd.setWarrant(rs.getString("DOCUTV"));		
		nd.setTaskKod(rs.getInt("TASK"));
		nd.setShortName(rs.getString("NAMEK"));		
	}
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#insert(weldalin.common.qualifiers.NormDoc)
	 */
	public void insert(NormDoc data)
		throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {				
				// Thirteen parameters: the two key columns, then FIELDS in declaration order.
				insertStatement.setInt(1, data.getKind());
				insertStatement.setInt(2, data.getCode());
				insertStatement.setString(3,  data.getName());
				// The date getters must return java.sql.Date instances or null; any other Date
				// subtype makes this cast throw ClassCastException.
				insertStatement.setDate(4, (Date) data.getDateb());
				insertStatement.setDate(5, (Date) data.getDatee());
				insertStatement.setInt(6, data.getNumber());
				insertStatement.setString(7,  data.getAuthor());
				insertStatement.setString(8,  data.getAuthorAddress());
				insertStatement.setString(9,  data.getPublicCity());
				insertStatement.setString(10, data.getWarrant());
				insertStatement.setInt(11, data.getPublicYear());
				insertStatement.setInt(12, data.getTaskKod());
				insertStatement.setString(13, data.getShortName());
				execute(insertStatement);
				commit();
			} finally {
				insertStatement.close();
			}
			// Cached only after commit, so a failed insert leaves the map untouched.
			map.put(data.hashCode(), data);
		} catch (SQLException ex) {
			// Undo the partial work before reporting the failure.
			rollback();
			throw new DaoException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#list()
	 */
	public List<NormDoc> list() throws DaoException {
		if(! loaded ){
			// Clears entries cached by earlier calls so the map mirrors the table after this pass.
			map.clear();
			try {
				PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql());
				try {
					ResultSet rs = executeQuery(selectAllStatement);
					try {
						while (rs.next()) {
							NormDoc nd = new NormDocDetails(rs.getInt("ID"),rs.getInt("KOD"), rs.getString("NAME"));							
							rsToData(rs,nd);
							map.put(nd.hashCode(), nd);
						}
						// Set after the last row, so a failure midway leaves loaded false and the
						// next list() reloads.
						loaded = true;
					} finally {
						rs.close();
					}
				} finally {
					selectAllStatement.close();
				}
			} catch (SQLException ex) {
				throw new DaoException(ex);
			}
		}
		// A new list on each call; its order follows the HashMap, not the key.
		return new ArrayList<NormDoc>(map.values());
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#update(weldalin.common.qualifiers.NormDoc)
	 */
	public void update(NormDoc data) throws DaoException {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
				// Binds FIELDS in declaration order, then ID and KOD for the where clause.
				updateStatement.setString(1, data.getName());
				updateStatement.setDate(2, (Date) data.getDateb());
				updateStatement.setDate(3, (Date) data.getDatee());
				updateStatement.setInt(4, data.getNumber());
				updateStatement.setString(5, data.getAuthor());
				updateStatement.setString(6, data.getAuthorAddress());
				updateStatement.setString(7, data.getPublicCity());
				updateStatement.setString(8, data.getWarrant());
				updateStatement.setInt(9, data.getPublicYear());
				updateStatement.setInt(10, data.getTaskKod());			
				updateStatement.setString(11, data.getShortName());
				updateStatement.setInt(12, data.getKind());
				updateStatement.setInt(13, data.getCode());
				// Zero rows updated means the key is new, so the record is inserted instead;
				// insert commits and caches on its own.
				if (executeUpdate(updateStatement) == 0){ 
					insert(data);
				}else{
					commit();
					map.put(data.hashCode(), data);
				}
			} finally {
				updateStatement.close();
			}
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#getMethodicsName(int, int)
	 */
	public String getMethodicsName(int kind, int code) {
		// A zero in either part returns an empty string with no lookup; e.g. (0, 5) gives "".
		if(kind==0||code==0) return "";
		try {			
			NormDoc nd = find(kind, code);			
			if(nd==null) return "";
			return nd.getName();
		} catch (DaoException e) {
			// Lookup failures are printed and reported as an empty string rather than thrown.
			e.printStackTrace();
		}
		return "";
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.NormDocController#addMethodicsName(int, int, java.lang.String)
	 */
	public void addMethodicsName(int kind, int code, String name) throws DaoException {
		// Upserts through update with a details object built only from kind, code and name, so an
		// existing row's other columns are rewritten from that object's values.
		update(new NormDocDetails(kind,code,name));	
	}
	
	
}
