/*
 * Keeps the set of KODP codes each user name may access in USER_FACTORY_ACCESS, whose only columns
 * are the two key fields. getNuCodes reads a user's codes into a SortedList, setNuCodes replaces
 * them all, and addNuCode adds one. Both writers commit on success and roll back on any DAO or SQL
 * failure, wrapping it in a WeldalinException.
 */
package weldalin.gias.tree.request;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class NatureUserAccessDAO extends AbstractDao {

	private static final String TABLE_NAME = "USER_FACTORY_ACCESS";

	private static final String[][] PK_FIELDS = {
			{ "NAME", "VARCHAR(60)" },
			{ "KODP", "VARCHAR(20)" }
	};

	private static final String[][] FIELDS = {};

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
	 * An unknown user gives an empty list rather than null.
	 */
	public List<String> getNuCodes(String userName) throws WeldalinException {
		List<String> list = new SortedList();
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql() + " WHERE NAME=?");
			try {
				statement.setString(1, userName);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(rs.getString("KODP"));
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

		return list;
	}

	/**
	 * Deletes all of the user's rows and then inserts the new codes within one transaction; a null
	 * or empty list simply leaves the user with no codes.
	 */
	public void setNuCodes(String userName, List<String> codes) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " WHERE NAME=?");
			try {
				statement.setString(1, userName);
				executeUpdate(statement);
			} finally {
				statement.close();
			}

			if (codes != null && codes.size() > 0) {
				statement = prepareStatement(getInsertSql());
				try {
					for (String code : codes) {
						statement.setString(1, userName);
						statement.setString(2, code);
						execute(statement);
					}
				} finally {
					statement.close();
				}
			}
			commit();
		} catch (DaoException e) {
			// Rolling back also undoes the delete, so a failed insert restores the user's previous
			// codes.
			rollback();
			throw new WeldalinException(e);
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	/**
	 * Unlike setNuCodes, existing codes are kept and only the one pair is inserted.
	 */
	public void addNuCode(String userName, String nuCode) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				statement.setString(1, userName);
				statement.setString(2, nuCode);
				execute(statement);
			} finally {
				statement.close();
			}

			commit();
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}
}
