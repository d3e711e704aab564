/*
 * Stores per-group task permissions in USER_TASK_ACCESS, one row per group name, DLL and task
 * number, with a read-only flag. Group names are upper-cased on both read and write, so groups
 * differing only in case share rows. getList reads a group's rows into GiasTaskItem objects.
 * setList replaces all of a group's rows in one transaction, first collapsing items with the same
 * DLL and number through TaskKey.
 */
package weldalin.gias.tree.request;

import weldalin.common.GiasTaskItem;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskAccessDAO extends AbstractDao {

	private static final Logger log = LoggerFactory.getLogger(TaskAccessDAO.class);

	private static final String TABLE_NAME = "USER_TASK_ACCESS";

	private static final String[][] PK_FIELDS = {
			{ "NAME", "VARCHAR(60)" },
			{ "DLL", "VARCHAR(100)" },
			{ "TASK", "INTEGER" }
	};

	private static final String[][] FIELDS = {
			{ "RO", "SMALLINT" },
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

	/**
	 * A null group gives an empty list without touching the database.
	 */
	public List<GiasTaskItem> getList(Group g) throws SQLException, DaoException {
		List<GiasTaskItem> list = new ArrayList<GiasTaskItem>();
		if (g != null) {
			PreparedStatement statement = prepareStatement(getSelectAllSql() + " WHERE NAME=?");
			try {
				statement.setString(1, g.getName().toUpperCase());
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					GiasTaskItem item = new GiasTaskItem(rs.getString("DLL"), rs.getInt("TASK"), rs.getBoolean("RO"));
					list.add(item);
					log.debug("Load: " + item);
				}
			} finally {
				statement.close();
			}

		}
		return list;
	}

	public void setList(Group group, List<GiasTaskItem> list) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where NAME=?");
			String groupName = group.getName().toUpperCase();
			try {
				statement.setString(1, groupName);
				executeUpdate(statement);
			} finally {
				statement.close();
			}

			// Keyed by DLL and number; a later item with the same key replaces an earlier one, so
			// two items with dll "a" and number 5 produce a single row from the second.
			HashMap<TaskKey, GiasTaskItem> map = new HashMap<TaskKey, GiasTaskItem>();
			for (GiasTaskItem item : list) {
				map.put(new TaskKey(item.getDll(), item.getNum()), item);
			}

			PreparedStatement istatement = prepareStatement(getInsertSql());
			try {
				// The group name is bound once and reused for every row the loop executes.
				istatement.setString(1, groupName);
				// Rows are inserted in HashMap iteration order, not in the order of the given
				// list.
				for (GiasTaskItem item : map.values()) {
					istatement.setString(2, item.getDll());
					istatement.setInt(3, item.getNum());
					istatement.setBoolean(4, item.isReadOnly());
					log.debug("saveTask group=" + groupName + "  dll=" + item.getDll() + "  num=" + item.getNum());
					execute(istatement);
				}
			} finally {
				istatement.close();
			}

			commit();
		} catch (SQLException e) {
			// Rolling back also restores the rows removed by the delete above.
			rollback();
			throw new DaoException(e);
		}
	}


	/**
	 * Value key of DLL name and task number; equals and hashCode use both fields, and two null
	 * DLLs count as equal.
	 */
	private static class TaskKey {
		private String dll;
		private int number;

		public TaskKey(String dll, int number) {
			this.dll = dll;
			this.number = number;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((dll == null) ? 0 : dll.hashCode());
			result = prime * result + number;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TaskKey other = (TaskKey) obj;
			if (dll == null) {
				if (other.dll != null)
					return false;
			} else if (!dll.equals(other.dll))
				return false;
			if (number != other.number)
				return false;
			return true;
		}
	}
}
