/*
 * Reads and rewrites the whole FIRE_PA table of titled probability values as TaskProbability
 * objects. The AbstractDao base supplies statements, commit and rollback, and the generic select
 * and insert SQL built from the field lists below. getList fills an empty table from the
 * fire_pa.sql resource and reads it again. setList replaces every row in one transaction, deleting
 * all rows and inserting the given list with fresh ids.
 */
package weldalin.firesafety.prill.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.firesafety.prill.TaskProbability;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskProbabilityDAO extends AbstractDao {

	private final String TABLE_NAME = "FIRE_PA";

	/**
	 * The key is listed apart from the data columns. insert binds TITLE, P and ID as parameters 1,
	 * 2 and 3, so this order and FIELDS must match the column order getInsSql produces.
	 */
	private final String[][] PK_FIELDS = { { "ID", "INTEGER" } };

	/**
	 * NUMERIC(5,3) keeps three decimals, one more than the FIRE_P table.
	 */
	private final String FIELDS[][] = { { "TITLE", "VARCHAR(250)" }, { "P", "NUMERIC(5,3)" } };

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
		return getClass().getResource("fire_pa.sql");
	}

	public List<TaskProbability> getList() throws DaoException {
		List<TaskProbability> result = load();
		// An empty table triggers seeding once. If the script adds no rows, the second load also
		// returns an empty list and no retry follows.
		if (result.size() == 0) {
			executeScript();
			try {
				commit();
			} catch (SQLException e) {
				rollback();
				throw new DaoException(e);
			}
			result = load();
		}
		return result;
	}

	public List<TaskProbability> load() throws DaoException {
		List<TaskProbability> result = new ArrayList<TaskProbability>();
		try {
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						// getDouble yields 0 when P is SQL NULL.
						TaskProbability fp = new TaskProbability(rs.getString("TITLE"), rs.getDouble("P"));
						result.add(fp);
					}
					return result;
				} finally {
					rs.close();
				}
			} finally {
				selectAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void setList(List<TaskProbability> list) throws DaoException {
		try {
			// Delete and insert share one transaction, so a failure in either rolls back and the
			// previous rows stay.
			delete();
			insert(list);
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	private void delete() throws DaoException {
		try {
			// Delete statement
			PreparedStatement deleteStatement = prepareStatement("delete from " + getTableName());
			try {
				executeUpdate(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void insert(List<TaskProbability> list) throws DaoException {
		try {
			// Insert statement
			PreparedStatement insertStatement = prepareStatement(getInsSql());
			try {
				// Ids restart at 1 on every save; a three-item list gets ids 1, 2, 3. The earlier
				// delete has already removed the old keys, so these cannot clash with them.
				int id = 1;
				for (TaskProbability fp : list) {
					insertStatement.setString(1, fp.getTitle());
					insertStatement.setDouble(2, fp.getProbability());
					insertStatement.setInt(3, id++);
					execute(insertStatement);
				}
			} finally {
				insertStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
