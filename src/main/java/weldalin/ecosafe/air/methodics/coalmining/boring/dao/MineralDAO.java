/*
 * Stores Mineral reference rows (code, name, solidity) in COALM_MINERAL and keeps them in a
 * TreeMap cache keyed by code, which every method shares. find checks the cache before querying.
 * insert, update and delete commit first and only then change the cache, so a failed statement
 * leaves it untouched. list reads the whole table once, sets the loaded flag and afterwards
 * answers from the cache. When fewer than nine rows exist, list runs the bundled mineral.sql
 * script and reloads. createMineral takes the largest stored code plus one as the new key.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.boring.Mineral;
import weldalin.ecosafe.air.methodics.coalmining.boring.MineralController;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MineralDAO extends AbstractDao implements MineralController {

	private static final String TABLE_NAME = "COALM_MINERAL";

	/**
	 * The same limit sizes the NAME column and bounds the truncation in update.
	 */
	private static final int NAME_SIZE = 100;
	private static final String[][] PK_FIELDS = {
			{"CODE", "integer not null"}
	};
	private static final String[][] FIELDS = {
			{"NAME", "varchar(" + NAME_SIZE + ")"},
			{"SOLIDITY", "integer"},
	};
	private static final String selectMaxCodeSql = "select max(CODE) from " + TABLE_NAME;

	/**
	 * TreeMap keeps entries ordered by code, so cached list results come out in ascending code
	 * order, as fillList's query does.
	 */
	private Map<Integer, Mineral> map = new TreeMap<Integer, Mineral>();
	/**
	 * Set only by fillList. Later inserts, updates and deletes keep the map current, so cached
	 * lists include them.
	 */
	private boolean loaded = false;
	private PollutantsController pollutantDAO;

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

	@Override
	protected void executeScript() throws DaoException {
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boring/dao/scripts/mineral.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	@Override
	public void delete(Mineral data) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, data.getCode());
				execute(deleteStatement);
				getConnection().commit();
				map.remove(data.getCode());
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Mineral find(Object pk) throws DaoException {
		// pk must be an Integer: another type throws ClassCastException, and null throws
		// NullPointerException on unboxing.
		int code = (Integer) pk;
		Mineral result = map.get(code);
		// On a cache miss with no matching row, null is returned and nothing is cached, so each
		// repeated miss queries the database again.
		if (result == null) {
			try {
				PreparedStatement selectStatement = prepareStatement(getSelectSql());
				try {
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
				} finally {
					selectStatement.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
		}
		return result;
	}

	private Mineral resultSetToData(int code, ResultSet rs) throws SQLException, DaoException {
		Mineral result = new Mineral(code);
		result.setName(rs.getString("NAME"));
		result.setSolidity(Mineral.Solidity.values()[rs.getInt("SOLIDITY")]);
		return result;
	}

	@Override
	public Mineral createMineral() throws DaoException {
		// Example: if the highest code is 12, the new mineral gets 13. On an empty table max
		// returns NULL, getInt yields 0, and the first code is 1.
		int code = getMaxCode() + 1;
		Mineral result = new Mineral(code);
		// insert also commits the row and caches the new object.
		insert(result);
		return result;
	}

	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					return rs.getInt(1);
				}
				return 0;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(Mineral data) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				insertStatement.setInt(1, data.getCode());
				insertStatement.setString(2, data.getName());
				// A null solidity is stored as 0, so it reads back as the first Solidity constant.
				final int solidity = data.getSolidity() == null ? 0 : data.getSolidity().ordinal();
				insertStatement.setInt(3, solidity);
				execute(insertStatement);
				getConnection().commit();
				map.put(data.getCode(), data);
			} finally {
				insertStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void update(Mineral data) throws DaoException {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
				String name = data.getName();
				// Example: a 130-character name is saved as its first 100 characters. The cached
				// object keeps the full name.
				if (name != null && name.length() > NAME_SIZE) {
					name = name.substring(0, NAME_SIZE);
				}
				updateStatement.setString(1, name);
				// Solidity must be non-null here, or a NullPointerException is thrown before
				// anything runs.
				updateStatement.setInt(2, data.getSolidity().ordinal());
				updateStatement.setInt(3, data.getCode());
				executeUpdate(updateStatement);
				getConnection().commit();
				// The passed object replaces any cached entry for this code.
				map.remove(data.getCode());
				map.put(data.getCode(), data);
			} finally {
				updateStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	@Override
	public List<Mineral> list() throws DaoException {
		if (loaded) {
			// A fresh copy is returned, so callers changing the list do not alter the cache.
			return new ArrayList<Mineral>(map.values());
		}
		try {
			List<Mineral> result = fillList();
			// too few rows: load the default minerals from the script
			if (result.size() < 9) {
				// The script's rows are committed before the second read so that fillList sees
				// them.
				executeScript();
				commit();
				result = fillList();
			}
			return result;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private List<Mineral> fillList() throws SQLException, DaoException {
		PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " order by CODE");
		ResultSet rs = executeQuery(selectAllStatement);
		List<Mineral> result = new ArrayList<Mineral>();
		// The cache is cleared first so that rows deleted elsewhere do not linger in it.
		map.clear();
		try {
			while (rs.next()) {
				final Mineral data = resultSetToData(rs.getInt("CODE"), rs);
				result.add(data);
				map.put(data.getCode(), data);
			}
			// The flag is set only after every row has been read without error.
			loaded = true;
		} finally {
			rs.close();
		}
		return result;
	}

	/**
	 * Looks up the PollutantsController service by class name on the first call and keeps it.
	 */
	PollutantsController getPollutantDAO() throws ServiceLocatorException {
		if (pollutantDAO == null) {
			pollutantDAO = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantDAO;
	}
}
