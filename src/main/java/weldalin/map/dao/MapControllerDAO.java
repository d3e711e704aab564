/*
 * Stores map calculation variants in the MAPPROP table, one row per combination of kind, year,
 * region, NU code and variant number, and hands out integer IDs for them. The lookup methods build
 * the same key either from a MapKey or from TaskParams plus a variant number. When no row matches,
 * they create one with an ID seeded from MapKey.hashCode and stepped until unused. Each row also
 * holds a name, a default flag, a VERSION set from the clock, and a BLOB of Properties. Layer
 * reads and writes go to two lazily created layer DAOs, one keyed by map ID and one by NU code,
 * and writes are committed as soon as they succeed.
 */
package weldalin.map.dao;

import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.map.CalcVariant;
import weldalin.map.MapKey;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class MapControllerDAO extends AbstractDao {

	/**
	 * Public because MapLayerDAO names this table as the target of its foreign key.
	 */
	public static final String TABLE_NAME = "MAPPROP";

	public static final int OND86_KIND = 0;
	public static final int FAILURE_KIND = 1;
	/**
	 * Derived from FAILURE_KIND, so it equals 2.
	 */
	public static int FAILURE_OND86_KIND = FAILURE_KIND + 1;

	private static final String[][] PK_FIELDS = {
		{ "ID", "INTEGER" }
	};

	/**
	 * Non-key columns in table order; ID is declared in PK_FIELDS instead. REGION is sized 6+2+10
	 * = 18 characters.
	 */
	private static final String[][] FIELDS = {
		{ "KIND", "INTEGER" },
		{ "YEAR_", "integer not null" },
		{ "REGION", "varchar(" + (6+2+10) + ") not null" },
		{ "NUCODE", "varchar(20) not null" },
		{ "VARS", "INTEGER NOT NULL" },
		{ "NAME", "VARCHAR(250)"},
		{ "PROPERTIES", "BLOB" },
		{ "VERSION", "numeric(15)" },
		{ "DEF", "SMALLINT"}
	};

	private MapLayerDAO mapLayerDAO;
	private NuMapLayerDAO nuMapLayerDAO;

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the ID of the row matching all five key parts, creating the row with the default
	 * variant name when none exists. A null NU code is bound as an empty string here, in every
	 * query below and in insert, so null and "" select the same row.
	 */
	public int findMap(MapKey params) throws DaoException {
		final String valuePattern = "=?";
		final String sql = "select ID from " + getTableName()
						+ " where KIND" + valuePattern 
						+ " and YEAR_" + valuePattern 
						+ " and REGION" + valuePattern 
						+ " and NUCODE" + valuePattern + " and VARS" + valuePattern;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setInt(1, params.getKind());
				statement.setInt(2, params.getYear());
				statement.setString(3, params.getRegion());
				statement.setString(4, params.getNuCode() != null ? params.getNuCode() : "");
				statement.setInt(5, params.getVariant());
				ResultSet resultSet = executeQuery(statement);
				if (resultSet.next()) {
					return resultSet.getInt("ID");
				} else {
					// The candidate ID starts at the key's hash, skips 0 and steps over taken IDs
					// one at a time. For example, hash 41 with 41 and 42 already stored yields 43.
					// Past Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
					int id = params.hashCode();
					while (id == 0 || existsMap(id))
						id++;
					try {
						insert(id, params);
						commit();
						return id;
					} catch (SQLException e) {
						// Roll back before rethrowing; the outer catch then wraps an SQLException
						// in DaoException.
						rollback();
						throw e;
					} catch (DaoException e) {
						rollback();
						throw e;
					}
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Resolves a variant to its stored row for this kind and task, creating the row if absent. The
	 * result is a new CalcVariant: number and name come from the argument, ID and VERSION come
	 * from the table, and the default flag comes from the argument rather than the DEF column.
	 */
	public CalcVariant selectVariant(int kind, TaskParams params, CalcVariant variant) throws DaoException {
		long version = 0;
		int id = 0;
		final String valuePattern = "=?";
		final String sql = "select ID, VERSION from " + getTableName() + " where KIND" + valuePattern 
						+ " and YEAR_" + valuePattern 
						+ " and REGION" + valuePattern 
						+ " and NUCODE" + valuePattern 
						+ " and VARS" + valuePattern;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setInt(1, kind);
				statement.setInt(2, params.getYear());
				statement.setString(3, params.getRegionCode());
				statement.setString(4, params.getNuCode() != null ? params.getNuCode() : "");
				statement.setInt(5, variant.getNumber());
				ResultSet resultSet = executeQuery(statement);
				if (resultSet.next()) {
					id = resultSet.getInt(1);
					version = resultSet.getLong(2);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// id stays 0 when no row matched, which is unambiguous because every ID generator here
		// skips 0.
		if (id != 0) {
			CalcVariant v = new CalcVariant(variant.getNumber(), variant.getName(), id);
			v.setVersion(version);
			v.setDefault(variant.isDefault());
			return v;
		} else {
			// A created row takes the caller's variant name, and the returned variant gets no
			// version or default flag here.
			MapKey mapKey = new MapKey(kind, params, variant.getNumber());
			id = mapKey.hashCode();
			while (id == 0 || existsMap(id))
				id++;
			try {
				insert(id, mapKey, variant.getName());
				commit();
				return new CalcVariant(variant.getNumber(), variant.getName(), id);
			} catch (SQLException e) {
				rollback();
				throw new DaoException(e);
			} catch (DaoException e) {
				rollback();
				throw e;
			}
		}
	}

	/**
	 * Adds a row numbered one above the highest existing variant number for this kind, year,
	 * region and NU code, names it from that number, and returns it.
	 */
	public CalcVariant createVariant(int kind, TaskParams params) throws DaoException {
		int v = selectNumber(kind, params);
		MapKey mapKey = new MapKey(kind, params, v);
		int id = mapKey.hashCode();
		while (id == 0 || existsMap(id))
			id++;
		try {
			insert(id, mapKey);
			commit();
			return new CalcVariant(v, "Вариант №" + v, id);
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		} catch (DaoException e) {
			rollback();
			throw e;
		}
	}

	/**
	 * max(VARS) is SQL NULL when no rows match, and getInt reads that as 0, so the first variant
	 * gets number 1. With numbers 1, 2 and 4 stored the result is 5; gaps are not reused.
	 */
	private int selectNumber(int kind, TaskParams params) throws DaoException {
		final String valuePattern = "=?";
		final String sql = "select max(VARS) from " + getTableName() + " where KIND" + valuePattern 
						+ " and YEAR_" + valuePattern 
						+ " and REGION" + valuePattern 
						+ " and NUCODE" + valuePattern;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setInt(1, kind);
				statement.setInt(2, params.getYear());
				statement.setString(3, params.getRegionCode());
				statement.setString(4, params.getNuCode() != null ? params.getNuCode() : "");
				int v = 0;
				ResultSet resultSet = executeQuery(statement);
				if (resultSet.next()) {
					v = resultSet.getInt(1) + 1;
				}
				return v;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Lists every stored variant for the key without a variant number, reading name, version and
	 * DEF for each. If none exist, variant 1 is found or created through findMap, so a returned
	 * list is never empty.
	 */
	public List<CalcVariant> getVariants(int kind, TaskParams params) throws DaoException {
		List<CalcVariant> result = new SortedList<CalcVariant>();
		final String valuePattern = "=?";
		final String sql = "select ID, VARS, NAME, VERSION, DEF from " + getTableName()
						+ " where KIND" + valuePattern 
						+ " and YEAR_" + valuePattern 
						+ " and REGION" + valuePattern 
						+ " and NUCODE" + valuePattern;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setInt(1, kind);
				statement.setInt(2, params.getYear());
				statement.setString(3, params.getRegionCode());
				statement.setString(4, params.getNuCode() != null ? params.getNuCode() : "");
				ResultSet resultSet = executeQuery(statement);
				while (resultSet.next()) {
					CalcVariant v = new CalcVariant(resultSet.getInt("VARS"),
									resultSet.getString("NAME"),
									resultSet.getInt("ID"));
					v.setVersion(resultSet.getLong("VERSION"));
					v.setDefault(resultSet.getBoolean("DEF"));
					result.add(v);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// The fallback variant is added without a version or default flag.
		if (result.size() == 0) {
			int id = findMap(new MapKey(kind, params, 1));
			result.add(new CalcVariant(1, "Вариант №1", id));
		}
		return result;
	}

	/**
	 * Returns the first variant in list order whose default flag is set, or the first variant when
	 * none is flagged.
	 */
	public CalcVariant getDefaultVariant(int kind, TaskParams params) throws DaoException {
		List<CalcVariant> variants = getVariants(kind, params);
		if (variants.size() > 0) {
			for (CalcVariant variant : variants) {
				if (variant.isDefault()) {
					return variant;
				}
			}
			return variants.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Checks only whether a row with this ID is present; the ID generators use it to step past
	 * taken IDs.
	 */
	private boolean existsMap(int id) throws DaoException {
		final String valuePattern = "=?";
		final String sql = "select ID from " + getTableName() + " where ID" + valuePattern;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setInt(1, id);
				ResultSet resultSet = executeQuery(statement);
				return resultSet.next();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Reads the PROPERTIES BLOB of the row with this ID through the base class's select statement,
	 * whose only parameter is the ID, and parses it with Properties.load. A missing row or a NULL
	 * BLOB gives empty Properties, and a read error is printed rather than thrown.
	 */
	public Properties getProperties(int id) throws DaoException {
		Properties props = new Properties();
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setInt(1, id);
				ResultSet resultSet = executeQuery(statement);
				if (resultSet.next()) {
					Blob blob = resultSet.getBlob("PROPERTIES");
					if (blob != null) {
						try {
							props.load(blob.getBinaryStream());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} finally {
				statement.close();
			}
			return props;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Replaces the BLOB and stamps VERSION with the current time in milliseconds, so each property
	 * write gives the row a new version. Returns true when a row with the variant's ID was
	 * updated; setProperties discards this result.
	 */
	private boolean updateProp(CalcVariant variant, byte[] bytes) throws SQLException, DaoException, IOException {
		PreparedStatement statement = prepareStatement("update " + getTableName() + " set PROPERTIES=?, VERSION=? where ID=?");
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (byte b:bytes) {
				os.write(b);
			}
			// On a fresh ByteArrayInputStream, available() is the full byte count, and it is
			// passed as the stream length.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());
			statement.setBinaryStream(1, inputStream, inputStream.available());
			statement.setLong(2, System.currentTimeMillis());
			statement.setInt(3, variant.getId());
			return executeUpdate(statement) > 0;
		} finally {
			statement.close();
		}
	}

	/**
	 * Uses the default name built from the key's variant number.
	 */
	private void insert(int id, MapKey params) throws SQLException, DaoException {
		insert(id, params, "Вариант №" + params.getVariant());
	}

	/**
	 * PROPERTIES and DEF are not set, so a new row starts with no properties and a NULL default
	 * flag, which getBoolean in getVariants reads as false. VERSION starts at the current time.
	 */
	private void insert(int id, MapKey params, String name) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement("insert into " + getTableName()
						+ "(ID, KIND, YEAR_, REGION, NUCODE, VARS, NAME, VERSION) values (?,?,?,?,?,?,?,?)");
		try {
			statement.setInt(1, id);
			statement.setInt(2, params.getKind());
			statement.setInt(3, params.getYear());
			statement.setString(4, params.getRegion());
			statement.setString(5, params.getNuCode() != null ? params.getNuCode() : "");
			statement.setInt(6, params.getVariant());
			statement.setString(7, name);
			statement.setLong(8, System.currentTimeMillis());
			executeUpdate(statement);
		} finally {
			statement.close();
		}
	}

	public void setProperties(CalcVariant variant, byte[] bytes) throws DaoException {
		try {
			updateProp(variant, bytes);
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		} catch (IOException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Layers keyed by map ID go to MAPLAYER through MapLayerDAO; the overloads taking an NU code
	 * use NuMapLayerDAO instead.
	 */
	public Object getLayer(int mapId, String layerName) throws DaoException {
		return getMapLayerDAO().getLayer(mapId, layerName);
	}

	public void setLayer(int mapId, String layerName, Object layer) throws DaoException {
		getMapLayerDAO().setLayer(mapId, layerName, layer);
	}

	public Object getLayer(String nuCode, String layerName) throws DaoException {
		return getNuMapLayerDAO().getLayer(nuCode, layerName);
	}

	public void setLayer(String nuCode, String layerName, Object layer) throws DaoException {
		getNuMapLayerDAO().setLayer(nuCode, layerName, layer);
	}

	/**
	 * Created on first use and reused for later calls on this controller.
	 */
	private MapLayerDAO getMapLayerDAO() {
		if (mapLayerDAO == null) {
			mapLayerDAO = new MapLayerDAO();
		}
		return mapLayerDAO;
	}

	private NuMapLayerDAO getNuMapLayerDAO() {
		if (nuMapLayerDAO == null) {
			nuMapLayerDAO = new NuMapLayerDAO();
		}
		return nuMapLayerDAO;
	}

	/**
	 * Removes the variant's MAPPROP row. The foreign key MapLayerDAO adds on MAPLAYER cascades
	 * deletes, so the map's layers go with it.
	 */
	public void deleteVariant(CalcVariant variant) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where ID=?");
			try {
				statement.setInt(1, variant.getId());
				executeUpdate(statement);
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Writes the name and DEF flag of this row only. Other variants of the same key keep their
	 * flags, so several may be flagged, and getDefaultVariant then picks the first in list order.
	 */
	public void updateVariant(CalcVariant variant) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("update " + getTableName() + " set NAME=?, DEF=? where ID=?");
			try {
				statement.setString(1, variant.getName());
				statement.setBoolean(2, variant.isDefault());
				statement.setInt(3, variant.getId());
				executeUpdate(statement);
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}
}
