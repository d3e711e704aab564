/*
 * Reads rows of the EXPORTDATA table into ExportTblItem objects for one task kind and block. The
 * field arrays describe the table to the base class, and getList builds on the base class's
 * getSelectAllSql().
 */
package weldalin.gias.tree.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.gias.tree.ExportTblItem;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExportDataDAO extends AbstractDao {

	private static final String TABLE_NAME = "EXPORTDATA";
	private static final String[][] PK_FIELDS = new String[][] {
		{"TASK", "SMALLINT"},
		{"BLOCK", "SMALLINT"},
		{"NUM", "SMALLINT"},
	};
	private static final String[][] FIELDS = new String[][] {
		{"TBL", "VARCHAR(32)"},
		{"QUERY", "VARCHAR(1000)"},
		{"UPD", "VARCHAR(300)"},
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

	public List<ExportTblItem> getList(int kind, int block) throws DaoException {
		List<ExportTblItem> list = new ArrayList<ExportTblItem>();
		// Rows with TASK=0 apply to every kind, so they are returned together with rows for the
		// requested kind. Example: kind 3, block 2 returns rows with TASK 0 or 3 and BLOCK 2,
		// ordered by NUM.
		String sql = getSelectAllSql() + " where  (TASK=0 or TASK=?) and BLOCK=? order by NUM";
		try {
			PreparedStatement statement = prepareStatement(sql);
			statement.setInt(1, kind);
			statement.setInt(2, block);
			try {
				ResultSet rs = executeQuery(statement);
				while(rs.next()) {
					ExportTblItem item = new ExportTblItem(
						rs.getString("TBL"),
						rs.getString("QUERY"),
						rs.getString("UPD")
					);
					list.add(item);
				}
			} finally {
				// The statement is closed in finally, so it is released even when reading fails.
				statement.close();
			}
		} catch (SQLException e) {
			// SQL errors are wrapped in DaoException. A query with no rows gives an empty list,
			// not null.
			e.printStackTrace();
			throw new DaoException(e);
		}
		return list;
	}

}
