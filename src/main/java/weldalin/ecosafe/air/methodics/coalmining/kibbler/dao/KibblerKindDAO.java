/*
 * Keeps the catalogue of kibbler kinds in one table and in a TreeMap cache keyed by code. Each
 * kind is a code with a name and two values, one for operation without dust suppression and one
 * with it. Every insert, update and delete commits at once and then updates the cache, and find
 * answers from the cache before querying. list reads the whole table once per instance; when the
 * read leaves the cache empty, it runs a bundled SQL script and reads again. Prepared statements
 * are created on first use and kept for the life of the instance.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKind;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KibblerKindDAO extends AbstractDao implements
		KibblerKindController {

	private static final String TABLE_NAME = "COALM_KIBBLERKIND";

	private static final String[][] PK_FIELDS = { { "CODE",
			"integer not null" } };

	private static final String[][] FIELDS = { { "NAME", "varchar(50)" },
			{ "QNOTSUPPR", "double precision" },
			{ "QSUPPR", "double precision" }, };

	private static final String selectMaxCodeSql = "select max(CODE) from "
			+ TABLE_NAME;

	private PreparedStatement insertStatement, selectStatement,
			updateStatement, deleteStatement;
	/**
	 * The map is sorted by code, so list returns kinds in ascending code order after the first
	 * load, matching the order by CODE of the first read.
	 */
	private Map<Integer, KibblerKind> map = new TreeMap<Integer, KibblerKind>();
	private boolean loaded = false;

	public KibblerKindDAO() {
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * Выполнение скрипта инициализации
	 * 
	 * @throws DaoException
	 */
	protected void executeScript() throws DaoException {
		// The script is looked up on the classpath relative to this class's package.
		URL url = getClass().getResource("scripts/kibblerkind.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	@Override
	public void delete(KibblerKind data) throws DaoException {
		try {
			if (deleteStatement == null)
				deleteStatement = prepareStatement(getDeleteSql());
			deleteStatement.setInt(1, data.getCode());
			execute(deleteStatement);
			getConnection().commit();
			// The cache entry is dropped only after the commit succeeds.
			map.remove(data.getCode());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public KibblerKind find(Object pk) throws DaoException {
		// The key must be an Integer, because any other type fails on the cast. A code with no
		// matching row returns null and is not cached.
		int code = (Integer) pk;
		KibblerKind result = map.get(code);
		if (result != null)
			return result;
		try {
			if (selectStatement == null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setInt(1, code);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					result = resultSetToData(code, rs);
					map.put(result.getCode(), result);
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	private KibblerKind resultSetToData(int code, ResultSet rs)
			throws SQLException, DaoException {
		return new KibblerKind(code, rs.getString("NAME"),
				rs.getDouble("QNOTSUPPR"), rs.getDouble("QSUPPR"));
	}

	public KibblerKind createKibblerKind() throws DaoException {
		// The new code is the current maximum plus one, so a highest code of 7 gives 8. In an
		// empty table max(CODE) is SQL NULL, which getInt reads as 0, so the first kind gets code
		// 1.
		KibblerKind kibblerKind = new KibblerKind(getMaxCode() + 1);
		insert(kibblerKind);
		return kibblerKind;
	}

	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement selectMaxStatement = prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs = executeQuery(selectMaxStatement);
				if (!rs.next())
					return 0;
				return rs.getInt(1);
			} finally {
				selectMaxStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(KibblerKind data) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());
			insertStatement.setInt(1, data.getCode());
			insertStatement.setString(2, data.getName());
			insertStatement.setDouble(3, data.getQNoSuppress());
			insertStatement.setDouble(4, data.getQSuppress());
			execute(insertStatement);
			getConnection().commit();
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void update(KibblerKind data) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			updateStatement.setString(1, data.getName());
			updateStatement.setDouble(2, data.getQNoSuppress());
			updateStatement.setDouble(3, data.getQSuppress());
			updateStatement.setInt(4, data.getCode());
			executeUpdate(updateStatement);
			getConnection().commit();
			// The cache now holds the passed object in place of any earlier entry for this code.
			map.remove(data.getCode());
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<KibblerKind> list() throws DaoException {
		if (loaded) {
			// A copy is returned, so callers who change the list do not change the cache.
			return new ArrayList<KibblerKind>(map.values());
		}
		List<KibblerKind> result = new ArrayList<KibblerKind>();
		try {
			PreparedStatement selectAllFromStatement = prepareStatement(getSelectAllSql()
					+ " order by CODE");
			try {
				fillList(result, selectAllFromStatement);
			} catch (SQLException e) {
				e.printStackTrace();
				// After a failed read the query is retried once, but only when the cache already
				// holds one or two kinds.
				if (map.size() > 0 && map.size() < 3)
					fillList(result, selectAllFromStatement);
			}
			// An empty cache at this point triggers the seed script; the work is committed and the
			// table is read again into the same result list.
			if (map.size() == 0) {
				executeScript();
				commit();
				fillList(result, selectAllFromStatement);
			}
			loaded = true;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	private void fillList(List<KibblerKind> result,
			PreparedStatement selectAllFromStatement) throws SQLException,
			DaoException {
		ResultSet rs = executeQuery(selectAllFromStatement);
		// The cache and the caller's list are both cleared before reading, so a repeated call
		// replaces their contents instead of adding to them.
		map.clear();
		result.clear();
		try {
			while (rs.next()) {
				KibblerKind data = resultSetToData(rs.getInt("CODE"), rs);
				result.add(data);
				map.put(data.getCode(), data);
			}
		} finally {
			rs.close();
		}
	}

}
