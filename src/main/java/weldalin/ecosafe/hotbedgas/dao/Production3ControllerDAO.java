/*
 * Keeps HG_PRODUCTION3 rows as Production3 objects in a CODE-ordered TreeMap that getMap loads
 * lazily and seeds from a bundled script when the table is empty. Reads are answered from that
 * map. Each write binds its parameters, commits, and only then updates the map, so the map trails
 * the table when a write fails. validateProduction returns a cached record equal to the given one,
 * or inserts the given one under a newly generated CODE.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.hotbedgas.Production;
import weldalin.ecosafe.hotbedgas.Production3;
import weldalin.ecosafe.hotbedgas.Production3Controller;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(Production3Controller.class)
public class Production3ControllerDAO extends AbstractDao implements Production3Controller {
	protected final static Logger logger = Logger.getLogger("weldalin.hg");

	private static final String TABLE_NAME = "HG_PRODUCTION3";

	private static final String[][] PK_FIELDS = {
			{"CODE", "INTEGER"}
	};

	private static final String[][] FIELDS = {
			{"KFCH4", "DOUBLE PRECISION"},
			{"KFCO2", "DOUBLE PRECISION"},
			{"KFN2O", "DOUBLE PRECISION"},
			{"NAME", "VARCHAR(255)"}
	};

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
	 * Declared as Production but filled only with Production3 objects by load, create and insert.
	 */
	private Map<Integer, Production> list;

	private Map<Integer, Production> load() throws DaoException {
		TreeMap<Integer, Production> list = new TreeMap<Integer, Production>();
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					// Each row carries three coefficients and a name; CODE comes from the key
					// column.
					Production3 p = new Production3(rs.getInt("CODE"));
					p.setKfch4(rs.getDouble("KFCH4"));
					p.setKfco2(rs.getDouble("KFCO2"));
					p.setKfn2o(rs.getDouble("KFN2O"));
					p.setName(rs.getString("NAME"));
					list.put(p.getCode(), p);
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * The empty-table seeding runs only on the first call, because list is assigned before the
	 * check and stays non-null afterwards.
	 */
	private Map<Integer, Production> getMap() throws DaoException {
		if (list == null) {
			list = load();
			if (list.size() == 0) {
				try {
					executeScript();
					commit();
				} catch (SQLException e) {
					rollback();
					throw new DaoException(e);
				} catch (DaoException e) {
					rollback();
					throw e;
				}
				list = load();
			}
		}
		return list;
	}
	
	@Override
	public void delete(Production data) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getDeleteSql());
			try {
				statement.setInt(1, data.getCode());
				executeUpdate(statement);
			} finally {
				statement.close();
			}
			commit();
			getMap().remove(data.getCode());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	@Override
	public Production find(int code) throws DaoException {
		return getMap().get(code);
	}

	@Override
	public Collection<Production> getList() throws DaoException {
		return getMap().values();
	}

	@Override
	public Production create() throws DaoException {
		Production3 data = new Production3(null);
		data.setName("Новый процесс");
		insert(data);
		return data;
	}

	public void insert(Production3 data) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
				// A code set by the caller is kept; a null one is filled from genId before
				// binding.
				if (data.getCode() == null) {
					try {
						data.setCode((int)genId());
					} catch (DaoException e) {
						throw new DaoException(e);
					}
				}
				stat.setInt(1, data.getCode());
				// A null coefficient is stored as 0.0, while the cached object keeps its null.
				stat.setDouble(2, data.getKfch4()!=null?data.getKfch4():0.0D);
				stat.setDouble(3, data.getKfco2()!=null?data.getKfco2():0.0D);
				stat.setDouble(4, data.getKfn2o()!=null?data.getKfn2o():0.0D);
				// Utilities.truncate keeps NAME within the 255 characters of its VARCHAR(255)
				// column.
				stat.setString(5, Utilities.truncate(data.getName(), 255));
				executeUpdate(stat);
			} finally {
				stat.close();
			}
			commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// Reached only after the commit succeeds; the caller's object is what getMap holds from
		// now on.
		getMap().put(data.getCode(), data);
	}

	@Override
	public void update(Production data) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getUpdateSql());
			try {
				stat.setDouble(1, data.getKfch4()!=null?data.getKfch4():0.0D);
				stat.setDouble(2, data.getKfco2()!=null?data.getKfco2():0.0D);
				stat.setDouble(3, data.getKfn2o()!=null?data.getKfn2o():0.0D);
				stat.setString(4, Utilities.truncate(data.getName(), 255));
				// CODE binds last, at index 5, for the update's key condition.
				stat.setInt(5, data.getCode());
				executeUpdate(stat);
			} finally {
				stat.close();
			}
			commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		getMap().remove(data.getCode());
		// The entry is replaced by the passed object whether or not a row had that CODE.
		getMap().put(data.getCode(), data);
	}

	/**
	 * Example: with CODE 7 cached but different, an equal cached entry under CODE 3 is returned.
	 * If none is equal, the code is cleared and data is inserted with a new one. A null or
	 * uncached CODE inserts without searching.
	 */
	@Override
	public Production validateProduction(Production3 data) throws DaoException {
		if (data == null)
			return null;
		Production p = data.getCode() != null ? find(data.getCode()) : null;
		if (p != null) {
			if (p.equals(data))
				return p;
			p = findByProperty(data);
			if (p == null) {
				data.setCode(null);
				insert(data);
				return data;
			} else
				return p;
		} else {
			data.setCode(null);
			insert(data);
			return data;
		}
	}
	
	private Production findByProperty(Production data) throws DaoException {
		for (Production p : getMap().values()) {
			if (p.equals(data))
				return p;
		}
		return null;
	}

	protected void executeScript() throws DaoException {
		// Loads production3.sql from the classpath and runs it on this DAO's connection; getMap
		// commits or rolls it back.
		URL url = getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/production3.sql");
		DAOFactory.execScript(getConnection(), url,null);
	}

	/**
	 * Query for the largest CODE in the table.
	 */
	protected String getMaxIdSql() {
		return new StringBuilder("select max(CODE) from ").append(getTableName()).toString();
	}	
}
