/*
 * Describes the F2TP_ZWNUM table to the AbstractDao base through the three overridden getters: the
 * key is DOCID plus NUM, and KZW is the only other column. getNumMap reads one document's rows
 * into a map from KZW to NUM.
 */
package weldalin.ecosafe.air.f2tp.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class F2tpNumListDAO extends AbstractDao {
	private static final long serialVersionUID = 1L;
	private static final String TABLE_NAME = "F2TP_ZWNUM";
	private static final String[][] PK_FIELDS = 
		 new String [][] {
			{"DOCID", "TSMALL"},
			{"NUM", "TSMALL"}
 	};
	
	private static final String[][] FIELDS = 
		new String [][] {
			{"KZW", "TSMALL"},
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
	 * DocId is appended straight into the SQL text. SQL and DAO errors are printed rather than
	 * thrown, and the map collected up to that point is returned, so it may be empty or partial.
	 */
	public Map<Integer, Integer> getNumMap(int DocId) {
	Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	String query = new StringBuilder("SELECT NUM, KZW from  ").append(getTableName()).append(" where DOCID = ").append(DocId).toString();
	try {
		PreparedStatement statement = prepareStatement(query);
		try {
			ResultSet rs = executeQuery(statement);
			while (rs.next()) {
				// KZW is the map key, so when two rows share a KZW only the NUM of the last row
				// read is kept.
				map.put(rs.getInt("KZW"), rs.getInt("NUM"));
			}
		} finally {
			statement.close();
			}
	} catch (SQLException e) {
		e.printStackTrace();
	} catch (DaoException e) {
		e.printStackTrace();
	}
	return map;
}

}
