/*
 * Records which pairs of NU code and block code already have data in NUDATA_CHECK, and answers
 * existence checks for a code alone or for a code and block together. insert and both existsNuData
 * forms prepare their statements on first use, keep them in fields and reuse them on later calls.
 * remove deletes the rows of one NU code, or the whole table when called without an argument.
 */
package weldalin.natureuser.request;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Определяет, есть ли уже данные для заявки NU или существуют ли данные для разных блоков данных. 
 */
public class NuDataCheckDAO  extends AbstractDao {
	private static final String TABLE_NAME = "NUDATA_CHECK";


	private static final String[][] PK_FIELDS = { { "NUCODE", "VARCHAR(20)" },
		{ "CODE", "integer" } };

	private static final String[][] FIELDS = {};

	private PreparedStatement existsStatement;

	private PreparedStatement existsBlockStatement;

	private PreparedStatement insertStatement;

	public NuDataCheckDAO() {}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	public void remove(String nuCode) throws SQLException, DaoException {
		String deleteSql = "delete from " + getTableName() + " where NUCODE=?";
		PreparedStatement deleteStatement = prepareStatement(deleteSql);
		try {
			deleteStatement.setString(1, nuCode);
			executeUpdate(deleteStatement);
		} finally {
			deleteStatement.close();
		}
	}

	/**
	 * Empties the whole table, for all users.
	 */
	public void remove() throws SQLException, DaoException {
		String deleteSql = "delete from " + getTableName();
		PreparedStatement deleteStatement = prepareStatement(deleteSql);
		try {
			executeUpdate(deleteStatement);
		} finally {
			deleteStatement.close();
		}
	}

	/**
	 * Binds NUCODE first and CODE second, in the order of PK_FIELDS. Errors are thrown to the
	 * caller, unlike in the existsNuData methods.
	 */
	public void insert(String nuCode, int blockCode) throws SQLException, DaoException {
		if (insertStatement == null) {
			insertStatement = prepareStatement(getInsSql());
		}
		insertStatement.setString(1, nuCode);
		insertStatement.setInt(2, blockCode);
		insertStatement.execute();
	}

	/**
	 * Returns true if any block row exists for the code. Errors are printed and reported as false,
	 * so false means either no data or a failed lookup.
	 */
	public boolean existsNuData(String nuCode) {
		ResultSet rs;
		try {
			if (existsStatement == null) {
				existsStatement = prepareStatement("select NUCODE from " + getTableName() + " where NUCODE=?");
			}
			existsStatement.setString(1, nuCode);
			rs = executeQuery(existsStatement);
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same check narrowed to one block code, with its own cached statement, so both forms can be
	 * used in turn without preparing again.
	 */
	public boolean existsNuData(String nuCode, int blockCode) {
		ResultSet rs;
		try {
			if (existsBlockStatement == null) {
				existsBlockStatement = prepareStatement("select NUCODE from " + getTableName() + " where NUCODE=? and CODE=?");
			}
			existsBlockStatement.setString(1, nuCode);
			existsBlockStatement.setInt(2, blockCode);
			rs = executeQuery(existsBlockStatement);
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return false;
	}
}
