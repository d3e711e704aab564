/*
 * Serves Production2 records from HG_PRODUCTION2 through a cache in the list field, a TreeMap
 * keyed by CODE that getMap fills on first use. find and both getList methods read only from that
 * cache. create, insert, update and delete write one row, commit, and then put or remove the
 * matching cache entry. If the table is empty on first load, a bundled SQL script fills it and the
 * table is read again. validateProduction maps an incoming record onto an equal cached one, or
 * stores it under a fresh CODE.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.hotbedgas.Production2;
import weldalin.ecosafe.hotbedgas.Production2Controller;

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
@Remote(Production2Controller.class)
public class Production2ControllerDAO extends AbstractDao implements Production2Controller {
	protected final static Logger logger = Logger.getLogger("weldalin.hg");

	private static final String TABLE_NAME = "HG_PRODUCTION2";

	private static final String[][] PK_FIELDS = {
			{"CODE", "INTEGER"}
	};

	private static final String[][] FIELDS = {
			{"KFCH4", "DOUBLE PRECISION"},
			{"KFCO2", "DOUBLE PRECISION"},
			{"KFHFC", "DOUBLE PRECISION"},
			{"KFN2O", "DOUBLE PRECISION"},
			{"KFPFC", "DOUBLE PRECISION"},
			{"KFCF4", "DOUBLE PRECISION"},
			{"KFSF6", "DOUBLE PRECISION"},
			
			{"KIND", "INTEGER"},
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
	 * Null until the first getMap call; afterwards writes add or remove entries only after their
	 * commit succeeds.
	 */
	private Map<Integer, Production2> list;

	private Map<Integer, Production2> load() throws DaoException {
		TreeMap<Integer, Production2> list = new TreeMap<Integer, Production2>();
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					// KIND holds the SourceKind ordinal written by insert and update, so a stored
					// 0 gives the first constant; a value outside the enum's range throws
					// ArrayIndexOutOfBoundsException.
					Production2 p = new Production2(rs.getInt("CODE"), Production2.SourceKind.values()[rs.getInt("KIND")]);
					p.setKfch4(rs.getDouble("KFCH4"));
					p.setKfco2(rs.getDouble("KFCO2"));
					p.setKfhfc(rs.getDouble("KFHFC"));
					p.setKfn2o(rs.getDouble("KFN2O"));
					p.setKfpfc(rs.getDouble("KFPFC"));
					p.setKfcf4(rs.getDouble("KFCF4"));
					p.setKfsf6(rs.getDouble("KFSF6"));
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
	 * If the first load finds no rows, the resource script runs, is committed, and the table is
	 * loaded once more. The map is then kept even if it is still empty, so later calls do not run
	 * the script again.
	 */
	private Map<Integer, Production2> getMap() throws DaoException {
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
	public void delete(Production2 data) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getDeleteSql());
			try {
				statement.setInt(1, data.getCode());
				executeUpdate(statement);
			} finally {
				statement.close();
			}
			commit();
			// The cache entry is removed only after the delete commits.
			getMap().remove(data.getCode());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	@Override
	public Production2 find(int code) throws DaoException {
		return getMap().get(code);
	}

	@Override
	public Collection<Production2> getList() throws DaoException {
		// Returns the TreeMap's values view, ordered by CODE, which reflects later changes to the
		// cache.
		return getMap().values();
	}

	@Override
	public Collection<Production2> getList(Production2.SourceKind kind) throws DaoException {
		Collection<Production2> result = new ArrayList<Production2>();
		for (Production2 item : getMap().values())
			if (kind.equals(item.getKind()))
				result.add(item);
		return result;
	}

	@Override
	public Production2 create(Production2.SourceKind kind) throws DaoException {
		// The null code makes insert generate one through genId.
		Production2 data = new Production2(null, kind);
		data.setName("Новый процесс");
		insert(data);
		return data;
	}

	public void insert(Production2 data) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
				// Only a missing code is generated; a code set by the caller is inserted as given.
				if (data.getCode() == null) {
					try {
						data.setCode((int)genId());
					} catch (DaoException e) {
						throw new DaoException(e);
					}
				}
				// Index 1 is CODE, and 2-10 follow FIELDS order: seven coefficients, the KIND
				// ordinal, and NAME cut to 255 characters for its VARCHAR(255) column.
				stat.setInt(1, data.getCode());
				// A null coefficient is written as 0.0, while the object put into the cache keeps
				// its null.
				stat.setDouble(2, data.getKfch4()!=null?data.getKfch4():0.0D);
				stat.setDouble(3, data.getKfco2()!=null?data.getKfco2():0.0D);
				stat.setDouble(4, data.getKfhfc()!=null?data.getKfhfc():0.0D);
				stat.setDouble(5, data.getKfn2o()!=null?data.getKfn2o():0.0D);
				stat.setDouble(6, data.getKfpfc()!=null?data.getKfpfc():0.0D);
				stat.setDouble(7, data.getKfcf4()!=null?data.getKfcf4():0.0D);
				stat.setDouble(8, data.getKfsf6()!=null?data.getKfsf6():0.0D);
				stat.setInt(9, data.getKind().ordinal());
				stat.setString(10, truncate(data.getName(), 255));
				executeUpdate(stat);
			} finally {
				stat.close();
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
		// Reached only after the commit succeeds; the caller's own object becomes the cached
		// entry.
		getMap().put(data.getCode(), data);
	}

	@Override
	public void update(Production2 data) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getUpdateSql());
			try {
				stat.setDouble(1, data.getKfch4()!=null?data.getKfch4():0.0D);
				stat.setDouble(2, data.getKfco2()!=null?data.getKfco2():0.0D);
				stat.setDouble(3, data.getKfhfc()!=null?data.getKfhfc():0.0D);
				stat.setDouble(4, data.getKfn2o()!=null?data.getKfn2o():0.0D);
				stat.setDouble(5, data.getKfpfc()!=null?data.getKfpfc():0.0D);
				stat.setDouble(6, data.getKfcf4()!=null?data.getKfcf4():0.0D);
				stat.setDouble(7, data.getKfsf6()!=null?data.getKfsf6():0.0D);
				stat.setInt(8, data.getKind().ordinal());
				stat.setString(9, truncate(data.getName(), 255));
				// Update binds the FIELDS columns first and the CODE key last, at index 10.
				stat.setInt(10, data.getCode());
				executeUpdate(stat);
			} finally {
				stat.close();
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
		getMap().remove(data.getCode());
		// The cache entry for this CODE becomes the passed object even when the update matched no
		// row.
		getMap().put(data.getCode(), data);
	}

	/**
	 * Example: data with CODE 5 whose cached entry differs, while cached entry 9 equals it,
	 * returns entry 9. If no entry is equal, data's code is cleared and data is inserted under a
	 * new one. A null or uncached CODE skips the search and always inserts.
	 */
	@Override
	public Production2 validateProduction(Production2 data) throws DaoException {
		if (data == null)
			return null;
		Production2 p = data.getCode() != null ? find(data.getCode()) : null;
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
	
	private Production2 findByProperty(Production2 data) throws DaoException {
		for (Production2 p : getMap().values()) {
			if (p.equals(data))
				return p;
		}
		return null;
	}

	protected void executeScript() throws DaoException {
		URL url = getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/production2.sql");
		DAOFactory.execScript(getConnection(), url,null);
	}

	/**
	 * Query for the largest CODE currently in the table.
	 */
	protected String getMaxIdSql() {
		return new StringBuilder("select max(CODE) from ").append(getTableName()).toString();
	}	
}
