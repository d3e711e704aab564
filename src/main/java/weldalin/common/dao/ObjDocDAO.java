/*
 * Data access for the OBJDOC table: the table name, key and field lists are constants handed to
 * AbstractDao, and getObjDoc reads one document by id.
 */
package weldalin.common.dao;

import weldalin.common.ObjDoc;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Документы хранилища документов объекта (таблица OBJDOC, страницы - OBJDOC_PAGES).
 */
public class ObjDocDAO extends AbstractDao {

	static final String TABLE_NAME = "OBJDOC";

	static final String[][] PK_FIELDS = { { "ID", "TID" } };

	static final String[][] FIELDS = { { "NAME", "VARCHAR(250)" } };

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/** Документ по коду; null, если его нет */
	public ObjDoc getObjDoc(String id) throws DaoException {
		// A null or empty id returns null without querying the database.
		if (id == null || id.length() == 0)
			return null;
		try {
			// getSelectSql comes from AbstractDao, and only its first parameter is bound, to the
			// id.
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1, id);
				ResultSet rs = executeQuery(statement);
				if (rs.next())
					return new ObjDoc(rs.getString("ID"), rs.getString("NAME"));
				return null;
			} finally {
				// Closed in finally, so the statement is released even when reading fails.
				statement.close();
			}
		} catch (SQLException e) {
			// SQLException is wrapped so that callers only have to handle DaoException.
			throw new DaoException(e);
		}
	}
}
