/*
 * Stores one coordinate row per code in NUCOORD: latitude, longitude and a legend id, keyed by
 * KODP. The three overrides hand the table and column lists to AbstractDao, and the inherited
 * select, update, insert and delete statements do most of the work; the region join and the legend
 * and rename updates are built here. save and remove commit or roll back themselves, while insert,
 * delete, setLegendId and changeNuCode leave the transaction to their caller. Database errors
 * leave the public methods wrapped in DaoException, or in WeldalinException for changeNuCode.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.GeoDataController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class GeoDataDAO extends AbstractDao implements GeoDataController {

	static final Logger log = Logger.getLogger(GeoDataDAO.class.getName());
	public static final String TABLE_NAME = "NUCOORD";

	/**
	 * KODP is the only key column, bound as the single parameter of the inherited select and
	 * delete and as the last one in setParams.
	 */
	private static final String[][] PK_FIELDS = { { "KODP", "VARCHAR(20)" } };

	/**
	 * Order matters: setParams binds LAT, LON and LEGEND at positions 1 to 3, for both update and
	 * insert.
	 */
	private static final String[][] FIELDS = { { "LAT", "DOUBLE PRECISION" },
			{ "LON", "DOUBLE PRECISION" }, { "LEGEND", "INTEGER" } };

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
	 * Returns the row for nuCode, or null when there is none; a NULL LAT, LON or LEGEND reads as
	 * 0, since getDouble and getInt return 0 for SQL NULL.
	 */
	@Override
	public GeoData find(String nuCode) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getSelectSql());
			try {
				stat.setString(1, nuCode);
				ResultSet rs = executeQuery(stat);
				try {
					if (rs.next())
						return new GeoData(nuCode, rs.getDouble("LAT"),
								rs.getDouble("LON"), rs.getInt("LEGEND"));
					return null;
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Reads every row through the inherited select-all statement; an empty table gives an empty
	 * list.
	 */
	protected List<GeoData> getList() throws DaoException {
		List<GeoData> list = new ArrayList<GeoData>();
		try {
			PreparedStatement stat = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(stat);
				try {
					while (rs.next()) {
						GeoData coord = new GeoData(rs.getString("KODP"),
								rs.getDouble("LAT"), rs.getDouble("LON"),
								rs.getInt("LEGEND"));
						list.add(coord);
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
			return list;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * Joins SPISOKKR on KODP and keeps codes whose NGDU starts with reg; for reg "05", an NGDU of
	 * "0512" matches and "1505" does not.
	 */
	public List<GeoData> getList(String reg) throws DaoException {
		List<GeoData> list = new ArrayList<GeoData>();
		try {
			String sql = new StringBuilder()
					.append("select a.KODP, a.LAT, a.LON, a.LEGEND from ")
					.append(getTableName())
					.append(" a left join ")
					.append("SPISOKKR")
					.append(" b on a.KODP=b.KODP where b.NGDU LIKE ? || '%'")
					.toString();
			PreparedStatement stat = prepareStatement(sql);
			try {
				stat.setString(1, reg);
				ResultSet rs = executeQuery(stat);
				try {
					while (rs.next()) {
						GeoData coord = new GeoData(rs.getString("KODP"),
								rs.getDouble("LAT"), rs.getDouble("LON"),
								rs.getInt("LEGEND"));
						list.add(coord);
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
			return list;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Same query and result as find, including null for a missing code.
	 */
	public GeoData getCoord(String nuCode) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getSelectSql());
			try {
				stat.setString(1, nuCode);
				ResultSet rs = executeQuery(stat);
				try {
					if (rs.next()) {
						return new GeoData(nuCode, rs.getDouble("LAT"),
								rs.getDouble("LON"), rs.getInt("LEGEND"));
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
			return null;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * Upsert: the update runs first and, when it touches 0 rows, the same values are inserted,
	 * then both are committed together; any failure, including one from insert, rolls back and is
	 * rethrown as DaoException.
	 */
	@Override
	public void save(GeoData rc) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getUpdateSql());
			try {
				setParams(rc, stat);
				int n = stat.executeUpdate();
				if (n == 0)
					insert(rc);
			} finally {
				stat.close();
			}
			commit();
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Adds a row without committing; save or the caller of setLegendId owns the transaction around
	 * it.
	 */
	private void insert(GeoData rc) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getInsSql());
			try {
				setParams(rc, stat);
				stat.executeUpdate();
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * The same positions serve the update and the insert statements: the three value columns
	 * first, then the KODP key at 4.
	 */
	protected void setParams(GeoData rc, PreparedStatement stat)
			throws SQLException {
		stat.setDouble(1, rc.getLat());
		stat.setDouble(2, rc.getLon());
		stat.setInt(3, rc.getLegend());
		stat.setString(4, rc.getNuCode());
	}

	/**
	 * Deletes and commits in one step; on failure it rolls back and the error surfaces as
	 * DaoException.
	 */
	public void remove(String nuCode) throws DaoException {
		try {
			delete(nuCode);
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Issues the delete without committing, so it can join a larger unit of work such as
	 * changeNuCode; a code with no row changes nothing and raises no error.
	 */
	@Override
	public void delete(String nuCode) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getDeleteSql());
			try {
				stat.setString(1, nuCode);
				stat.executeUpdate();
			} finally {
				stat.close();
			}
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Changes only the LEGEND column and leaves LAT and LON as stored; nothing here commits,
	 * unlike save.
	 */
	public void setLegendId(String nuCode, int legendId) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(new StringBuilder()
					.append("update ").append(getTableName())
					.append(" set LEGEND=? where KODP=?").toString());
			try {
				stat.setInt(1, legendId);
				stat.setString(2, nuCode);
				int c = stat.executeUpdate();
				// no row yet: create one, but only for a real legend
				if (c == 0 && legendId != 0) {
					// The new row comes from a GeoData built from the code alone, which then
					// carries legendId.
					GeoData nuCoord = new GeoData(nuCode);
					nuCoord.setLegend(legendId);
					insert(nuCoord);
				}
			} finally {
				stat.close();
			}
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Deletes any row already under a newCode that differs from oldCode first, so the rename
	 * cannot clash on the key; nothing here commits.
	 */
	@Override
	public void changeNuCode(String oldCode, String newCode)
			throws WeldalinException {
		try {
			if (oldCode == null || !oldCode.equals(newCode))
				delete(newCode);
			PreparedStatement statement = prepareStatement(new StringBuilder()
					.append("update ").append(getTableName())
					.append(" set KODP=? where KODP=?").toString());
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				execute(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

}
