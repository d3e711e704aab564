/*
 * Stores coal property records, each a name plus four double values (CP, SP, HP, NP) keyed by an
 * integer code, in table COALM_COALPROP, and keeps a TreeMap cache of them. find checks the cache
 * before querying by code. insert, update and delete write, commit and then update the cache. list
 * reads every row once, ordered by name, and seeds the table from a bundled SQL script when that
 * read finds nothing. After that, list answers from the cache. The single-row statements are
 * prepared on first use and then reused.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.dao;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.dao.jdbc.TemplateDao;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalProperty;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalPropertyController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CoalPropertyDAO extends TemplateDao<CoalProperty> implements CoalPropertyController {

	private static final String TABLE_NAME = "COALM_COALPROP";

	private static final String[][] PK_FIELDS = { { "CODE", "integer not null" }
	};

	/**
	 * The insert and update setters assume this column order: insert binds these columns at
	 * positions 2–6, and update binds them at 1–5. Reordering the columns means changing those
	 * setters too.
	 */
	private static final String[][] FIELDS = new String[][] { { "NAME", "varchar(250)" }, { "CP", "double precision" },
			{ "SP", "double precision" }, { "HP", "double precision" }, { "NP", "double precision" } };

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

	@Override
	protected void executeScript() throws DaoException {
	    // The seed script is loaded as a classpath resource from the scripts package next to this
	    // class.
	    URL url = getClass().getResource(
		    "/weldalin/ecosafe/air/methodics/coalmining/dumpfire/dao/scripts/coalproperty.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	private PreparedStatement insertStatement;
       
	private PreparedStatement selectStatement;
	
	private PreparedStatement updateStatement;

	private PreparedStatement deleteStatement;

	@Override
	public CoalProperty find(Object key) throws DaoException {
		// The key must be an Integer, or the cast throws ClassCastException. A null key fails at
		// the TreeMap lookup.
		Integer code = (Integer) key;
		CoalProperty result = map.get(code);
		if (result != null)
			return result;
		try {
			if (selectStatement == null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setInt(1, code);
			ResultSet rs = executeQuery(selectStatement);
			try {
				// A missing code returns null and caches nothing, so a later lookup of the same
				// code queries the database again.
				if (!rs.next())
					return null;
				result = new CoalProperty(code);
				resultSetToData(rs, result);
				// Cached so repeated finds of one code return the same instance.
				map.put(code, result);
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}

		return result;
	}

	private void resultSetToData(ResultSet rs, CoalProperty data)
			throws SQLException {
		data.setName(rs.getString("NAME"));
		data.setCp(rs.getDouble("CP"));
		data.setSp(rs.getDouble("SP"));
		data.setHp(rs.getDouble("HP"));
		data.setNp(rs.getDouble("NP"));
	}

	@Override
	public void delete(CoalProperty coal) throws DaoException {
		try {
			if (deleteStatement == null)
				deleteStatement = prepareStatement(getDeleteSql());
			deleteStatement.setInt(1, coal.getCode());
			execute(deleteStatement);
			commit();
			// The cache entry is dropped only after a successful commit, so a failing delete
			// leaves the cache unchanged.
			map.remove(coal.getCode());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void insert(CoalProperty coal) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());
			insertStatement.setInt(1, coal.getCode());
			insertStatement.setString(2, coal.getName());
			insertStatement.setDouble(3, coal.getCp());
			insertStatement.setDouble(4, coal.getSp());
			insertStatement.setDouble(5, coal.getHp());
			insertStatement.setDouble(6, coal.getNp());
			execute(insertStatement);
			commit();
			// The caller's own object is cached. Later changes to it show up through find and list
			// without calling update.
			map.put(coal.getCode(), coal);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void update(CoalProperty coal) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			updateStatement.setString(1, coal.getName());
			updateStatement.setDouble(2, coal.getCp());
			updateStatement.setDouble(3, coal.getSp());
			updateStatement.setDouble(4, coal.getHp());
			updateStatement.setDouble(5, coal.getNp());
			updateStatement.setInt(6, coal.getCode());
			execute(updateStatement);
			commit();
			map.remove(coal.getCode());
			map.put(coal.getCode(), coal);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Set only at the end of a completed list. Afterwards, insert, update and delete keep the
	 * cache in step with the table.
	 */
	private boolean loaded = false;

	private Map<Integer, CoalProperty> map = new TreeMap<Integer, CoalProperty>();

	@Override
	public List<CoalProperty> list() throws DaoException {
		// Once loaded, the copy comes from the TreeMap, so it is ordered by code rather than by
		// name as on the first call.
		if (loaded)
			return new ArrayList<CoalProperty>(map.values());
		try {
			PreparedStatement selectAllStatement = prepareStatement("select "
					+ getAllFields() + " from " + getTableName()
					+ " order by name");
			List<CoalProperty> result = new ArrayList<CoalProperty>();
			try {
				// On a failed read, a second try is made only when the cache holds 1 or 2 entries.
				// For example, a failure after two rows retries, but a failure after three rows
				// does not. A failure with an empty cache falls through to the seeding step below.
				// A retry that fails again surfaces as a DaoException.
				fillList(result, selectAllStatement);
			} catch (SQLException e) {
				e.printStackTrace();
				// сломался список, пытаемся еще раз зачитать
				if (map.size() > 0 && map.size() < 3)
					fillList(result, selectAllStatement);
			}
			if (map.size() == 0) { // список пуст. Надо проверить, возможно
									// таблица еще не заполнена
				executeScript();
				// The seeding script's rows are committed before the table is read again.
				commit();
				fillList(result, selectAllStatement);
			}
			loaded = true;
			return result;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void fillList(List<CoalProperty> result,
			PreparedStatement selectAllStatement) throws SQLException,
			DaoException {
		ResultSet rs = executeQuery(selectAllStatement);
		// The query runs before the cache is cleared, so a failed query leaves earlier entries in
		// place. Clearing also drops entries added by find, so the map mirrors exactly the rows
		// read.
		map.clear();
		result.clear();
		try {
			while (rs.next()) {
				CoalProperty coal = new CoalProperty(rs.getInt("code"));
				resultSetToData(rs, coal);
				result.add(coal);
				map.put(coal.getCode(), coal);
			}
		} finally {
			rs.close();
		}
	}

	@Override
	public CoalProperty create() throws DaoException {
		// New codes always start above 77. An empty table gives max(CODE) as SQL NULL, which
		// getInt reads as 0, so the code is 78. With a maximum of 100, the code is 101. The record
		// is inserted at once with CoalProperty's initial values.
		int code = Math.max(77, getMaxCode()) + 1;
		CoalProperty coal = new CoalProperty(code);
		insert(coal);
		return coal;
	}

	private static final String selectMaxCodeSql = "select max(CODE) from COALM_COALPROP";
	
	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs = executeQuery(statement);
				if (!rs.next())
					return 0;
				return rs.getInt(1);
			} finally {
				// Closing the statement also closes its ResultSet.
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
