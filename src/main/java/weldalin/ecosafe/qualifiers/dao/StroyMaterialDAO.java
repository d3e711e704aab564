/*
 * Reads StroyMaterial records from the KLSMMAT table: an integer ID, a name, and three numeric
 * columns RHO, C0 and LAMBDA. getList returns all rows ordered by ID and find loads one row by ID.
 * Each creates a new statement per call and nothing is cached.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.qualifiers.StroyMaterial;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StroyMaterialDAO extends AbstractDao {
	private final String TABLE_NAME = "KLSMMAT";
	private final String[][] PK_FIELDS = new String[][]{
		{"ID", "INTEGER"},
	};
	
	private final String[][] FIELDS = new String[][]{
		{"NAME","varchar(300)"},
		{"RHO","NUMBER(12,6)"},
		{"C0","NUMBER(18,6)"},
		{"LAMBDA","NUMBER(18,6)"},
	};	
	

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */
	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	@Override
	protected String[][] getFieldsList() {		
		return FIELDS;
	}	
	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	public List<StroyMaterial> getList() throws DaoException {
		List<StroyMaterial> list = new ArrayList<StroyMaterial>();		
		// Appends the ordering to the generated select-all statement, so rows come back in
		// ascending ID.
		String sql = getSelectAllSql() + " order by ID";
		try{
			PreparedStatement statement = prepareStatement(sql);
			try{
				ResultSet rs = executeQuery(statement);
				while(rs.next()){
					// SQL NULL in RHO, C0 or LAMBDA arrives as 0.0 through getDouble.
					StroyMaterial sm = new StroyMaterial(
							rs.getInt("ID"),
							rs.getString("NAME"),
							rs.getDouble("RHO"),
							rs.getDouble("C0"),
							rs.getDouble("LAMBDA"));
							list.add(sm);
					}
			}finally{ statement.close(); }
		}catch(SQLException e){
			throw new DaoException(e);
		}
		return list;
	}
	
	
	/**
	 * Binds the single key ID; returns null when no row has that ID.
	 */
	public StroyMaterial find(int id) throws DaoException {		
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setInt(1, id);
				ResultSet rs = executeQuery(statement);
				if(rs.next()){					
					// The passed id is used as is rather than read back from the row.
					return new StroyMaterial(
							id,
							rs.getString("NAME"),
							rs.getDouble("RHO"),
							rs.getDouble("C0"),
							rs.getDouble("LAMBDA"));
					}					
			} finally { statement.close(); }
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return null;
	}

	
	
}
