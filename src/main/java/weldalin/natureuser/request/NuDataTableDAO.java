/*
 * Reads the NUDATA_TABLES configuration rows into NuDataTable objects; each row is an integer code
 * with a table name, a field name and a query text. The two column arrays describe the key and the
 * other columns of that table to the base DAO.
 */
package weldalin.natureuser.request;

import weldalin.common.NuDataTable;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NuDataTableDAO extends AbstractDao {
	
	private static final String TABLE_NAME = "NUDATA_TABLES";
	
	private static final String[][] PK_FIELDS = {
		{ "CODE", "integer" },
		{ "TABLE_NAME", "varchar(50)" }
		};
	
	private static final String[][] FIELDS = {
		{ "FIELD_NAME", "varchar(50)" },
		{ "QUERY", "varchar(250)" }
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
	
	public List<NuDataTable> getList() throws DaoException {
		List<NuDataTable> list = new ArrayList<NuDataTable>();
		try {
			// Sorting by CODE gives callers a fixed order. Columns are read by name, so their
			// order in the select list does not matter. SQL errors are rethrown as DaoException.
			PreparedStatement ps = prepareStatement(getSelectAllSql()+" order by CODE");
			try {
				ResultSet rs = executeQuery(ps);
				while (rs.next()) {
					list.add(new NuDataTable(rs.getInt("CODE"), rs.getString("TABLE_NAME"), rs.getString("FIELD_NAME"), rs.getString("QUERY")));
				}
				return list;
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
}
