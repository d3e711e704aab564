/*
 * Stores an ordered list of child rows per master record in a table keyed by ID and CODE, where
 * CODE is the element's position in the list. insertAll replaces the whole list for an ID: it
 * deletes through deleteAll, then inserts each element, binding ID and position itself and leaving
 * the other columns to the subclass's insertData. list reads the rows back through resultSetToData
 * in CODE order. createForeignKey ties ID to the master table's id with cascading update and
 * delete.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class SecondTableDAO<E> extends AbstractDao {

	/**
	 * Key column names with their SQL types; getSelectSql and getDeleteSql filter on ID and sort
	 * on CODE, and insertAll binds these two columns as parameters 1 and 2.
	 */
	private static final String[][] PK_FIELDS = {
		{ "ID", "NUMERIC(18) NOT NULL" }, 
		{ "CODE", "INTEGER NOT NULL" } 
	};
	
	protected final String selectUIDSql = "Select ID from GenID";
	
	protected abstract String getMasterTable();
	
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	
	@Override
	protected String getSelectSql() {
		return new StringBuilder("select ").append(getFields()).append(" from ").append(getTableName()).append(" where ID=? order by CODE").toString();
	}
	
	protected String getFields() {
		return super.getFields();
	}
	
	@Override
	protected String getDeleteSql() {
		return new StringBuilder("delete from ").append(getTableName()).append(" where ID = ?").toString();
	}
	
	/**
	 * SQL and DAO errors are rolled back and printed, not thrown, so callers such as executeScript
	 * carry on without knowing whether the key was added.
	 */
	protected void createForeignKey() {
		try {
			String scriptSql = new StringBuilder("alter table ").append(getTableName()).
					append(" add foreign key(id)").append(" references ").append(getMasterTable()).
					append("(id) on update cascade on delete cascade").toString();
			Statement stmt = getConnection().createStatement();
			stmt.execute(scriptSql);
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}
	
	protected void executeScript(){
		createForeignKey();
	}
	
	public void deleteAll(long id) throws DaoException {
		try {
			PreparedStatement pst = prepareStatement(getDeleteSql());
			try {
				pst.setLong(1, id);
				execute(pst);
			} finally {
				pst.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	public void insertAll(long id, List<E> list) throws DaoException {
		try {
			deleteAll(id);
			PreparedStatement pst = prepareStatement(getInsertSql());
			try {
				int i = 0;
				// CODE is the zero-based position in the list, so three elements get codes 0, 1
				// and 2 and list returns them in that order; an empty list leaves the ID with no
				// rows.
				for (E o: list) {
					pst.setLong(1, id);
					pst.setInt(2, i++);
					// Parameters 1 and 2 are already bound at this point, so insertData fills only
					// the columns after them.
					insertData(pst, o);
					execute(pst);
				}
			} finally {
				pst.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	protected abstract void insertData(PreparedStatement pst, E o) throws SQLException;

	public void insertExtData(long id, int code, E data) {
	}
	
	public List<E> list(long id) throws DaoException {
		try {
			PreparedStatement pst = prepareStatement(getSelectSql());
			try {
				pst.setLong(1, id);
				ResultSet rs = executeQuery(pst);
				List<E> list = new ArrayList<E>();
				try {
					while (rs.next()) {
						list.add(resultSetToData(rs));
					}
				} finally {
					rs.close();
				}
				return list;
			} finally {
				pst.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	protected abstract E resultSetToData(ResultSet rs) throws SQLException, DaoException;

	protected SecondTableDAO<?> getSecondDAO() {
		return null;
	}
	
	protected void setMasterTable(String masterTable) {
	}
	
	/**
	 * Returns the first column of the first GenID row; if there is no row or a DaoException occurs
	 * it returns 1, while an SQLException passes to the caller.
	 */
	public long getUId() throws SQLException {
		try {
			PreparedStatement prepareStatement = prepareStatement(selectUIDSql);
			try {
				ResultSet rs = executeQuery(prepareStatement);
				try {
					if (rs.next()) return rs.getLong(1);
				} finally {
					rs.close();
				}
			} finally {
				prepareStatement.close();
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return 1;
	}
}
