package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.NmdDetails;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO для справочника нормативных документов NMD (ставки платы, нормативы) со сроком действия.
 */
public class NmdDao extends AbstractDao {

	private static final String TABLE_NAME = "NMD";

	/**
	 * find binds the id as parameter 1, so the select SQL built from these lists must take ID as
	 * its first parameter.
	 */
	private static final String[][] PK_FIELDS = { { "ID", "numeric(10)" } };

	private static final String[][] FIELDS = {
		{ "NAME", "varchar(250)" },	// наименование документа
		{ "DATEB", "date" },		// начало действия
		{ "DATEE", "date" }		// окончание действия
	};

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Нормативный документ по коду.
	 * @throws DaoException если документа нет или при ошибке БД
	 */
	public NmdDetails find(long id) throws DaoException {
		// The result set and statement are closed in finally blocks, also when a row is returned.
		// An SQLException from closing is wrapped like any other.
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				try {
					// Only the first row is read; ID is the key, so at most one row is expected.
					if (rs.next())
						return new NmdDetails(rs.getLong("ID"), rs.getString("NAME"),
								rs.getDate("DATEB"), rs.getDate("DATEE"));
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// This is reached only when no row matched: a missing document is an error, never a null
		// result.
		throw new DaoException("Нормативный документ " + id + " не найден");
	}
}
