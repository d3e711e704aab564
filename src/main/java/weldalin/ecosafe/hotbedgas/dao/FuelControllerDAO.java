/*
 * Keeps FUEL rows as Fuel objects in an in-memory map keyed by code. The map is filled lazily on
 * first access and is seeded from a bundled SQL script when the table turns out to be empty. Each
 * write (insert, update, delete) runs a prepared statement, commits, and only then mirrors the
 * change into the map, so later reads on this instance see it without reloading. validateFuel
 * reconciles an incoming Fuel with the map: it reuses a stored entry with equal properties, or
 * else gives the Fuel a newly generated code and inserts it.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.hotbedgas.Fuel;
import weldalin.ecosafe.hotbedgas.FuelController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(FuelController.class)
public class FuelControllerDAO extends AbstractDao implements FuelController {
	protected static final Logger logger = Logger.getLogger("weldalin.hg");
	private static final String TABLE_NAME = "FUEL";
	/**
	 * Column name and SQL type pairs; insert binds CODE first and then these fields in this order,
	 * and updateFuel binds the fields first and CODE last.
	 */
	private static final String[][] PK_FIELDS = {{"CODE", "INTEGER"}};
	private static final String[][] FIELDS = { {"K1", "DOUBLE PRECISION"}, {"K2", "DOUBLE PRECISION"}, {"K3CH4", "DOUBLE PRECISION"},
			{"K3N2O", "DOUBLE PRECISION"}, {"NAME", "VARCHAR(255)"}, {"TNZ", "DOUBLE PRECISION"}, {"UNIT", "VARCHAR(20)"}};
	/**
	 * Cache of all fuels by code, null until the first getList call; being a TreeMap, its values
	 * iterate in ascending code order.
	 */
	private Map<Integer, Fuel> list;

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
	 * Reads every row with the select-all query into a map sorted by code; if two rows share a
	 * code, the later one replaces the earlier. The statement is closed in the finally block even
	 * when reading fails, and SQL errors are wrapped in DaoException.
	 */
	private Map<Integer, Fuel> load() throws DaoException {
		TreeMap<Integer, Fuel> list = new TreeMap<Integer, Fuel>();
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Fuel f = rsToFuel(rs);
					list.put(f.getCode(), f);
				}
				return list;
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * The map is assigned before seeding, so if the script or commit fails, the field keeps the
	 * empty map rather than null, and later calls do not retry the seed. On success the table is
	 * reloaded so the map holds the seeded rows.
	 */
	private Map<Integer, Fuel> getList() throws DaoException {
		if (list == null) {
			list = load();
			if (list.size() == 0) {
				try {
					executeScript();
					commit();
				}
				catch (SQLException e) {
					rollback();
					throw new DaoException(e);
				}
				catch (DaoException e) {
					rollback();
					throw e;
				}
				list = load();
			}
		}
		return list;
	}

	/**
	 * getDouble returns 0 for SQL NULL, so missing coefficients come back as 0.0 rather than null.
	 */
	private Fuel rsToFuel(ResultSet rs) throws SQLException {
		Fuel result = new Fuel(rs.getInt("CODE"));
		result.setK1(rs.getDouble("K1"));
		result.setK2(rs.getDouble("K2"));
		result.setK3ch4(rs.getDouble("K3CH4"));
		result.setK3n2o(rs.getDouble("K3N2O"));
		result.setName(rs.getString("NAME"));
		result.setTnz(rs.getDouble("TNZ"));
		result.setUnit(rs.getString("UNIT"));
		return result;
	}

	@Override
	public void deleteFuel(Fuel data) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getDeleteSql());
			try {
				statement.setInt(1, data.getCode());
				statement.executeUpdate();
			}
			finally {
				statement.close();
			}
			// The commit happens before the map is touched, so an SQLException leaves the cache
			// unchanged.
			commit();
			getList().remove(data.getCode());
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Fuel findFuel(int code) throws DaoException {
		return getList().get(code);
	}

	@Override
	public Collection<Fuel> getFuelList() throws DaoException {
		// Copies the values so callers can change the returned collection without altering the
		// cache; the Fuel objects themselves are shared.
		return new ArrayList<Fuel>(getList().values());
	}

	@Override
	public String getFuelName(int code) {
		try {
			Fuel f = findFuel(code);
			if (f == null)
				return null;
			return f.getName();
		}
		catch (DaoException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Fuel createFuel() throws DaoException {
		int code;
		try {
			code = (int)genId();
		}
		catch (DaoException e) {
			throw new DaoException(e);
		}
		Fuel data = new Fuel(code);
		data.setName("Новое топливо");
		insert(data);
		return data;
	}

	public void insert(Fuel data) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				statement.setInt(1, data.getCode());
				// Null numeric properties are stored as 0.0, and the name and unit are cut to the
				// 255 and 20 character column widths.
				statement.setDouble(2, data.getK1() != null ? data.getK1() : 0.0d);
				statement.setDouble(3, data.getK2() != null ? data.getK2() : 0.0d);
				statement.setDouble(4, data.getK3ch4() != null ? data.getK3ch4() : 0.0d);
				statement.setDouble(5, data.getK3n2o() != null ? data.getK3n2o() : 0.0d);
				statement.setString(6, and.util.Utilities.truncate(data.getName(), 255));
				statement.setDouble(7, data.getTnz() != null ? data.getTnz() : 0.0d);
				statement.setString(8, and.util.Utilities.truncate(data.getUnit(), 20));
				statement.executeUpdate();
			}
			finally {
				statement.close();
			}
			commit();
			getList().put(data.getCode(), data);
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void updateFuel(Fuel data) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				statement.setDouble(1, data.getK1() != null ? data.getK1() : 0.0d);
				statement.setDouble(2, data.getK2() != null ? data.getK2() : 0.0d);
				statement.setDouble(3, data.getK3ch4() != null ? data.getK3ch4() : 0.0d);
				statement.setDouble(4, data.getK3n2o() != null ? data.getK3n2o() : 0.0d);
				statement.setString(5, and.util.Utilities.truncate(data.getName(), 255));
				statement.setDouble(6, data.getTnz() != null ? data.getTnz() : 0.0d);
				statement.setString(7, and.util.Utilities.truncate(data.getUnit(), 20));
				statement.setInt(8, data.getCode());
				statement.executeUpdate();
			}
			finally {
				statement.close();
			}
			commit();
			getList().remove(data.getCode());
			getList().put(data.getCode(), data);
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Fuel validateFuel(Fuel fuel) throws DaoException {
		if (fuel == null)
			return null;
		Fuel f = findFuel(fuel.getCode());
		try {
			if (f != null) {
				//сравнить поля
				if (f.equalsProperty(fuel))
					return f;
				f = findByProperty(fuel);
				if (f == null) {
					fuel.setCode((int)genId());
					insert(fuel);
					return fuel;
				}
				return f;
			}
			fuel.setCode((int)genId());
			insert(fuel);
			return fuel;
		}
		catch (DaoException e) {
			throw new DaoException(e);
		}
	}

	private Fuel findByProperty(Fuel fuel) throws DaoException {
		for (Fuel f : getList().values())
			if (f.equalsProperty(fuel))
				return f;
		return null;
	}

	@Override
	protected String getMaxIdSql() {
		// Selects the largest CODE in the table, overriding the base query for this table's key
		// column.
		return new StringBuilder("select max(code) from ").append(getTableName()).toString();
	}

	protected void executeScript() throws DaoException {
		// Loads fuel.sql from the classpath and runs it on the current connection; getList commits
		// afterwards.
		URL url = getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/fuel.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}
}
