/*
 * Manages PNG_SOURCEKIND rows as SourceKind objects behind a static TreeMap keyed by code, which
 * every instance of the class shares. find answers from the map and queries a single row only on a
 * miss. list loads the whole table once per instance, and seeds an empty table by running the
 * table script, then reads it again. insert, delete and update change one row, commit, then mirror
 * the change in the map. createSourceKind takes the highest code plus one as the new key.
 */
package weldalin.ecosafe.air.methodics.png.item.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.methodics.png.item.SourceKind;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SourceKindDAO extends AbstractDao{

	private static final String TABLE_NAME="PNG_SOURCEKIND";
	private static final String PK_FIELDS[][]={{"CODE", "integer not null"}};
	private static final String FIELDS[][]={
		{"NAME","TCHAR100"},
		{"WC","TN73"},
		{"CON","TN10"}
	};
	private static final String selectMaxCodeSql="select max(CODE) from "+TABLE_NAME;
	
	
	/**
	 * Because the map is static while loaded belongs to each instance, the first list call on a
	 * new instance clears and refills the shared map.
	 */
	private static Map<Integer,SourceKind> map=new TreeMap<Integer,SourceKind>();
	
	public SourceKind find(Object pk) throws DaoException {
		int code=((Integer)pk).intValue();
		SourceKind result=map.get(code);
		// A cache hit runs no query, while a miss with no matching row returns null and caches
		// nothing.
		if (result!=null) return result;
		try {
			PreparedStatement selectStatement=prepareStatement(getSelectSql());
			try {
				selectStatement.setInt(1,code);
				ResultSet rs =executeQuery(selectStatement);
				try {
					if (rs.next()) {
						result=resultSetToData(code,rs);
						map.put(result.getCode(),result);
					} } finally {rs.close();}
				} finally {selectStatement.close();}
			return result;
		}catch (SQLException e){throw new DaoException(e);}
	}


	private boolean loaded=false;
	private int loadedType=-99;
	
	public List<SourceKind> list() throws DaoException {
		// Returns a copy in ascending code order, so callers can change it freely.
		if (loaded) return new ArrayList<SourceKind>(map.values());
		
		List <SourceKind> result=new ArrayList<SourceKind>();	
		try {			
			try {
				// An error on this first read is only printed; the script-and-retry step below
				// decides what happens next.
				fillList(result);					
			}catch (SQLException e) {e.printStackTrace();}
			if (map.size()==0) {
				// An empty table is seeded from the script and committed, then read again; an
				// SQLException from this second attempt becomes a DaoException.
				executeScript(); commit();
				fillList(result);				
			}	
			loaded=true;
			return result;
		}catch (SQLException e){throw new DaoException(e);}
	}
	
	
	private void fillList(List<SourceKind> result) throws SQLException, DaoException {
		// Both collections are cleared first, so a retry starts fresh instead of appending
		// duplicate rows.
		map.clear();result.clear();
				PreparedStatement selectAllStatement=prepareStatement(getSelectAllSql()+" order by CODE");
				try { 
					ResultSet rs =executeQuery(selectAllStatement);
					try { while(rs.next()) {
							SourceKind data=resultSetToData(rs.getInt("CODE"),rs);
							result.add(data);
							map.put(data.getCode(),data);
						}}finally {rs.close();}}finally {selectAllStatement.close();}	
	}
	
	
	

	
	public SourceKind createSourceKind() throws DaoException {
		// For example, a highest code of 4 gives 5; an empty table gives 0 + 1 = 1.
		int code=getMaxCode()+1;
		SourceKind result=new SourceKind(code,"");
		insert(result);
		return result;
	}
	
	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement=prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs=executeQuery(statement);
				if (rs.next()) return rs.getInt(1);
				else return 0;
			} finally {
				statement.close();
			}
		}catch (SQLException e) {throw new DaoException(e);}	
	}

	public void insert(SourceKind data) throws  DaoException {
		try {
			PreparedStatement insertStatement=prepareStatement(getInsertSql());
			try {
				// Parameters follow the key column and then FIELDS: CODE, NAME, WC, CON.
				insertStatement.setInt(1, data.getCode());
				insertStatement.setString(2, data.getName());
				insertStatement.setDouble(3, data.getWC());
				// CON is always written as 0, so a kind stored here reads back with onlyConst
				// false.
				insertStatement.setInt(4,0);
				execute(insertStatement);
				getConnection().commit();				
				map.put(data.getCode(),data);
			}finally {insertStatement.close();}
		}catch (SQLException e) {throw new DaoException(e);}
	}
	
	public void delete(SourceKind fk) throws  DaoException {
		try {
			PreparedStatement deleteStatement=prepareStatement(getDeleteSql());
			try {				
				deleteStatement.setInt(1, fk.getCode());
				execute(deleteStatement);
				getConnection().commit();
				// The map changes only after the commit, so a failed delete leaves the cache as it
				// was.
				map.remove(fk.getCode());
			}finally {deleteStatement.close();}
		}catch (SQLException e) {throw new DaoException(e);}
	}

	public void update(SourceKind data) throws  DaoException {
		try {
			PreparedStatement updateStatement=prepareStatement(getUpdateSql());
			try {
				updateStatement.setString(1, data.getName());
				updateStatement.setDouble(2, data.getWC());
				updateStatement.setInt(3,0);
				// The code comes last, as the key parameter after the three value columns.
				updateStatement.setInt(4, data.getCode());
				executeUpdate(updateStatement);
				getConnection().commit();
				map.remove(data.getCode());
				map.put(data.getCode(),data);
				
			}finally {updateStatement.close();}
		}catch (SQLException e) {throw new DaoException(e);}
	}
	
	
	
	
	
	@Override
	protected String[][] getPkFieldsList() {return PK_FIELDS;}
	@Override
	protected String[][] getFieldsList() {return FIELDS;}
	protected String getTableName() {return TABLE_NAME;}

	
	
	private SourceKind resultSetToData(int code, ResultSet rs) throws SQLException, DaoException {
		SourceKind result=new SourceKind(code, rs.getString("NAME"));
		// Only a CON value of 1 means true; any other value, including 0, gives false.
		result.setOnlyConst(rs.getInt("CON")==1?true:false);
		result.setWC(rs.getDouble("WC"));
		
		return result;
	}
}
