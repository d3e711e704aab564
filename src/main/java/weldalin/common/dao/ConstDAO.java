/*
 * JDBC DAO for the CONST table, keyed by integer ID with TEXT, VAL and OUT columns; the field
 * arrays tell AbstractDao how to build its select, delete and insert statements. getValue reads
 * one row by ID, and insert replaces a row by deleting it and inserting it again within one
 * commit.
 */
package weldalin.common.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConstDAO extends AbstractDao{

	private final static String TABLE_NAME = "CONST";

	private final static String[][] PK_FIELDS =
	{
			{"ID","INTEGER"}
	};

	private final static String[][] FIELDS =
	{
			{"TEXT","VARCHAR(50)"},
			{"VAL","VARCHAR(400)"},
			{"OUT","SMALLINT"}
	};

	public final static int MIN_YEAR = 94;

	public final static int MAX_YEAR = 95;

	public final static int PAYMENTVIEWFORM = 1050;

	public final static int PAYMENTKFINDEX = 1051;

	/**
	 * Список полей описывающих запись
	 */
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * Список полей составляющих первичный ключ
	 */
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/**
	 * Имя таблицы базы данных
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public String[] getValue(int id) throws DaoException {
		String sql = getSelectSql();
		try {
			PreparedStatement statement = prepareStatement(sql);
			// The generated select takes the key ID as its only parameter.
			statement.setInt(1, id);
			try {
				ResultSet rs = executeQuery(statement);

				// Returns the first matching row as {TEXT, VAL}, or null when no row has this ID.
				if (rs.next()) {
					String[] result = new String[2];
					result[0] = rs.getString("TEXT");
					result[1] = rs.getString("VAL");
					return result;
				}

				return null;
			} finally {
				statement.close();
			}

		} catch (SQLException e) {
			// The error is printed and then rethrown wrapped, so the caller still sees the
			// failure.
			e.printStackTrace();
			throw new DaoException(e);
		}
	}

	public void insert(int id, String text, String val)
			throws DaoException {

		try {
			// Deleting the ID first makes insert act as a replace; deleting an absent row changes
			// nothing.
			PreparedStatement statement = prepareStatement(getDeleteSql());
			try {
				statement.setInt(1, id);
				execute(statement);
			} finally {
				statement.close();
			}

			statement = prepareStatement(getInsSql());
			try {
				statement.setString(1, text);
				statement.setString(2, val);
				// Values are bound in FIELDS order (TEXT, VAL, OUT) followed by the key ID, and
				// OUT is always written as 0.
				statement.setInt(3, 0);
				statement.setInt(4, id);

				execute(statement);
			} finally {
				statement.close();
			}

			// The commit comes only after both statements succeed; on an SQLException the rollback
			// also undoes the delete.
			commit();
		} catch (SQLException e) {

			rollback();

			throw new DaoException(e);
		}
	}

}
