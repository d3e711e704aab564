/*
 * Maps the NAMEPARAM table, keyed by NPAR, and returns all of its rows as ParamHead objects built
 * from the key, NAMEK, NAME and EDIZM columns.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.qualifiers.ParamHead;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ParamHeadDAO extends AbstractDao {
	private final String TABLE_NAME = "NAMEPARAM";
	private final String[][] PK_FIELDS = new String[][]{
		{"NPAR", "SMALLINT"},
	};
	
	private final String[][] FIELDS = new String[][]{
		{"NAMEK","VARCHAR(20)"},
		{"NAME","VARCHAR(1000)"},
		{"EDIZM","VARCHAR(50)"}
	};
	
	protected String[][] getFieldsList() { 		
		return FIELDS;
	}
	
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Reads every row on each call, with no caching and no order clause, so row order is whatever
	 * the database returns; an empty table yields an empty list.
	 */
	public List<ParamHead> getList() throws DaoException {
		List<ParamHead> result = new ArrayList<ParamHead>();
		try {
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						result.add(initData(rs));
					}					
				} finally { rs.close(); }
			} finally { selectAllStatement.close(); }
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
		return result;
	}
	
	/**
	 * One ParamHead per current row, with arguments in the order NPAR, NAMEK, NAME, EDIZM.
	 */
	private ParamHead initData(ResultSet rs) throws SQLException {
		return new ParamHead(
				rs.getInt("NPAR"),
				rs.getString("NAMEK"),
				rs.getString("NAME"),
				rs.getString("EDIZM"));
	}
}
