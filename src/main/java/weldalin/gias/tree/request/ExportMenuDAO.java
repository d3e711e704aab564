/*
 * Builds the export menu from the EXPORTMENU table as a tree of task controllers. getList reads
 * the rows under one parent for a task kind and recurses into each folder row by its ID, so a call
 * with parent 0 yields the whole tree. The BLOCK, ISREG and VERSION values of a row decide which
 * controller type it becomes, and each controller gets the row's ORD as its order.
 */
package weldalin.gias.tree.request;

import weldalin.common.SimpleTaskController;
import weldalin.common.TaskController;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.gias.request.NuAllDataExportTaskBean;
import weldalin.gias.request.RusDataExportTaskBean;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ExportMenuDAO extends AbstractDao {

	private static final String TABLE_NAME = "EXPORTMENU";
	private static final String[][] PK_FIELDS = new String[][] {
		{"TASK", "SMALLINT"},
		{"ID", "INTEGER"},
	};
	private static final String[][] FIELDS = new String[][] {
		{"NAME", "VARCHAR(100)"},
		{"PARENT", "INTEGER"},
		{"BLOCK", "INTEGER"},
		{"DEPEND", "INTEGER"},
		{"ISREG", "SMALLINT"},
		{"ORD", "SMALLINT"},
		{"VERSION", "SMALLINT"},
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

	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/exportmenu.sql");
	}

	public List<TaskController> getList(int kind, int parent) throws DaoException {
		List<TaskController> list = new SortedList();
		String sql = getSelectAllSql() + " where  (TASK=0 or TASK=?) ";
		// Parent 0 selects top-level rows, whose PARENT is stored as null. Any other value is
		// appended to the SQL as an integer.
		if(parent == 0) {
			sql += " and PARENT is null";
		} else {
			sql += " and PARENT=" + parent;
		}
		sql += " ORDER BY ORD";
		try {
			PreparedStatement statement = prepareStatement(sql);
			statement.setInt(1, kind);
			try {
				ResultSet rs = executeQuery(statement);
				while(rs.next()) {
					int block = rs.getInt("BLOCK");
					boolean isreg = rs.getBoolean("ISREG");
					int version = rs.getInt("VERSION");
					SimpleTaskController controller = null;
					// Controller choice: BLOCK 1 gives NuAllDataExportTaskBean; BLOCK above 1 with
					// ISREG false and VERSION 1 gives RusDataExportTaskBean; other positive blocks
					// give ExportItemControllerBean; BLOCK 0 or less gives a folder. Example:
					// BLOCK 5, ISREG 1, VERSION 1 becomes an ExportItemControllerBean.
					if(block > 0) {
						if(block == 1) {
							controller = new NuAllDataExportTaskBean(); 
						} else {
							if(!isreg && version == 1) {
								controller = new RusDataExportTaskBean(rs.getString("NAME"), block);
							} else {
								controller = new ExportItemControllerBean(rs.getString("NAME"), block, isreg, true);
							}
						}
					} else {
						controller = new ExportFolderControllerBean(rs.getString("NAME"), null, isreg, true);
						// The recursive query runs while this result set is still open. A folder
						// with no child rows gets null subtasks, since getList returns null for an
						// empty result.
						controller.setSubTasks(getList(kind, rs.getInt("ID")));
					}
					controller.setOrder(rs.getInt("ORD"));
					list.add(controller);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DaoException(e);
		}
		// An empty result gives null rather than an empty list, so callers must check for null.
		return list.size() == 0 ? null : list;
	}

	/**
	 * Reports whether any row has BLOCK 909. Any SQL or DAO error is printed and reported as
	 * false.
	 */
	public boolean check909() {
		String sql = "select Count(*) from " + getTableName() + " where BLOCK=909";
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				ResultSet rs = executeQuery(statement);
				if(rs.next()) {
					return rs.getInt(1) > 0; 
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return false;
	}

}
