/*
 * Stores firebox records (an integer code and a name) in the FIREBOX table and keeps an in-memory
 * map from code to Firebox in step with it. The base template supplies the SQL text and the
 * connection; the insert, select, update and delete statements are prepared lazily on first use
 * and kept in fields. Every insert, update and delete commits at once and then changes the map,
 * and find fills the map on a cache miss. The first list call loads the whole table, seeding it
 * from a bundled SQL script if it is empty, and marks the cache loaded so that later calls skip
 * the database.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.dao.jdbc.TemplateDao;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Firebox;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO для кочегарок
 *
 */
public class FireboxDAO extends TemplateDao<Firebox> implements FireboxController {
	private static final String TABLE_NAME = "FIREBOX";
	private static final String[][] PK_FIELDS = {{"CODE", "integer not null"}};
	private static final String[][] FIELDS = {{"NAME", "varchar(250)"}};

	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;

	/**
	 * Cache keyed by code and shared by find, list and the write methods; find returns an entry
	 * from here without querying the database.
	 */
	private Map<Integer, Firebox> map = new HashMap<Integer, Firebox>();
	/**
	 * Set only by list after a full load, and nothing in this class resets it, so later list calls
	 * are served from the map, including entries added by insert.
	 */
	private boolean loaded = false; 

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

    @Override
	protected void executeScript() throws DaoException {
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/dao/scripts/firebox.sql");
		DAOFactory.execScript(getConnection(), url, null);
    }

	public Firebox find(Object pk) throws DaoException {
		// The key must be an Integer; any other type fails this cast with ClassCastException.
		int code = (Integer) pk;
		Firebox result = map.get(code);
		if (result != null) {
			return result;
		}
		try {
			if (selectStatement == null) {
				selectStatement = prepareStatement(getSelectSql());
			}
			selectStatement.setInt(1, code);
			ResultSet rs = executeQuery(selectStatement);
			try {
				// At most one row is read because the select is by primary key; no row gives null
				// and caches nothing.
				if (rs.next()) {
					result = new Firebox(code, rs.getString("name"));
					map.put(code, result);
					return result;
				}
				else {
					return null;
				}
			}
			finally {
				rs.close();
			}
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void delete(Firebox data) throws DaoException {
		try {
			if (deleteStatement == null) {
				deleteStatement = prepareStatement(getDeleteSql());
			}
			deleteStatement.setInt(1, data.getCode());
			execute(deleteStatement);
			getConnection().commit();
			// The map changes only after the commit succeeds, so a failed statement leaves the
			// cached entry in place.
			map.remove(data.getCode());
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	public void insert(Firebox data) throws DaoException {
		try {
			if (insertStatement == null) {
				insertStatement = prepareStatement(getInsertSql());
			}
			insertStatement.setInt(1, data.getCode());
			insertStatement.setString(2, data.getName());
			execute(insertStatement);
			getConnection().commit();
			map.put(data.getCode(), data);
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	public void update(Firebox data) throws DaoException {
		try {
			if (updateStatement == null) {
				updateStatement = prepareStatement(getUpdateSql());
			}
			updateStatement.setString(1, data.getName());
			updateStatement.setInt(2, data.getCode());
			execute(updateStatement);
			getConnection().commit();
			map.remove(data.getCode());
			map.put(data.getCode(), data);
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	public List<Firebox> list() throws DaoException {
		if (loaded) {
			// Copies the cached values so callers cannot alter the map; this order follows the
			// map, not the SQL "order by name".
			return new ArrayList<Firebox>(map.values());
		}
		List<Firebox> result = new ArrayList<Firebox>();
		map.clear();
		try {
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " order by name");
			fillList(result, selectAllStatement);
			// An empty table triggers the seed script, a commit and a second query on the same
			// statement; if the script adds no rows, the result stays empty but is still marked
			// loaded.
			if (result.size() == 0) {
				executeScript();
				commit();
				fillList(result, selectAllStatement);
			}
			for (Firebox fb : result) {
				map.put(fb.getCode(), fb);
			}
			loaded = true;
			return result;
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void fillList(List<Firebox> result, PreparedStatement selectAllStatement) throws SQLException {
		ResultSet rs = executeQuery(selectAllStatement);
		try {
			while (rs.next()) {
				Firebox data = new Firebox(rs.getInt("code"), rs.getString("name"));
				result.add(data);
			}
		}
		finally {
			rs.close();
		}
	}
}
