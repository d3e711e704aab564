package weldalin.common.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Чтение записи классификатора (таблица с заданным именем) по условию.
 */
public class KLDAO extends AbstractDao {

	private static final Logger log = LoggerFactory.getLogger(KLDAO.class);

	private final String tableName;

	public KLDAO(String tableName) {
		this.tableName = tableName;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected String[][] getPkFieldsList() {
		// There are no key or field lists: the table name is given at runtime, and rows are read
		// only through getKLFields.
		return null;
	}

	@Override
	protected String[][] getFieldsList() {
		return null;
	}

	/**
	 * Fills the values of the fields named by the map's keys from the first record that meets the
	 * condition. Returns false when there is none or the table cannot be read.
	 */
	public boolean getKLFields(Map<String, String> fields, String where) {
		StringBuilder sql = new StringBuilder("select ");
		boolean first = true;
		// Columns follow the key order of the map. An empty map leaves the column list empty.
		for (String field : fields.keySet()) {
			if (!first)
				sql.append(", ");
			sql.append(field);
			first = false;
		}
		sql.append(" from ").append(tableName);
		if (where != null && where.length() > 0)
			sql.append(" where ").append(where);
		try {
			PreparedStatement statement = prepareStatement(sql.toString());
			try {
				ResultSet rs = executeQuery(statement);
				// Only the first row is used; any others are ignored.
				if (!rs.next())
					return false;
				for (String field : fields.keySet()) {
					// Only existing keys are replaced, so the map's structure does not change
					// during the iteration. An SQL NULL is stored as null.
					fields.put(field, rs.getString(field));
				}
				return true;
			} finally {
				// Closing the statement also closes its result set, on every return path.
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}
}
