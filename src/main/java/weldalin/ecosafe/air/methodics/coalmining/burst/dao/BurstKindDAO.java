/*
 * Maintains the catalogue of burst kinds in COALM_BURSTKIND, each kind carrying its list of BurstQ
 * coefficient rows handled by a BurstQDAO. Each write touches the kind row first, then its BurstQ
 * rows, and commits before changing an in-memory map keyed by code, so the map changes only after
 * the commit succeeds. find and list read through that map. list loads the whole table once and,
 * when it finds no kinds, seeds it from a bundled SQL script.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKind;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKindController;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstQ;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BurstKindDAO extends AbstractDao implements BurstKindController {

	private static final String TABLE_NAME = "COALM_BURSTKIND";
	private static final String[][] PK_FIELDS = {
	{ "CODE", "integer not null" } };
	private static final String[][] FIELDS = {
	{ "NAME", "varchar(50)" } };
	private static final String selectMaxCodeSql = "select " + "max(CODE)" + " from " + TABLE_NAME;

	/**
	 * Cache of kinds by code. Because it is a TreeMap, its values come out in ascending code
	 * order, which matches the "order by CODE" used in fillList.
	 */
	private Map<Integer, BurstKind> map = new TreeMap<Integer, BurstKind>();
	/**
	 * Set once list has read the table. After that, list serves copies of the map, which insert,
	 * update and delete keep current.
	 */
	private boolean loaded = false;
	private BurstQDAO burstQDAO;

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
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/burst/dao/scripts/burstkind.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	@Override
	public void delete(BurstKind bk) throws DaoException {
		try {
			PreparedStatement deleteStatement = this.prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, bk.getCode());
				execute(deleteStatement);

				// The coefficient rows for this code are deleted as well, before the commit and
				// before the cache entry is dropped.
				getBurstQDAO().deleteAll(bk.getCode());
				getConnection().commit();

				map.remove(bk.getCode());

			} finally {
				deleteStatement.close();
			}

		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public BurstKind find(Object pk) throws DaoException {
		// A non-Integer key throws ClassCastException, and a null key throws NullPointerException
		// on unboxing.
		int code = (Integer) pk;

		BurstKind result = map.get(code);
		if (result != null) {
			return result;
		}
		try {
			PreparedStatement selectStatement = this.prepareStatement(getSelectSql());
			try {
				selectStatement.setInt(1, code);
				ResultSet rs = executeQuery(selectStatement);
				try {
					// When no row matches, result stays null and nothing is cached, so the next
					// call for that code queries again.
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
		return result;
	}

	private BurstKind resultSetToData(int code, ResultSet rs) throws SQLException, DaoException {
		BurstKind result = new BurstKind(code, rs.getString("NAME"));
		// Loading the coefficient list can itself seed the BurstQ table, through BurstQDAO.list.
		List<BurstQ> list = getBurstQDAO().list(result.getCode());
		for (BurstQ burstQ : list) {
			result.add(burstQ);
		}
		return result;
	}

	@Override
	public BurstKind createBurstKind() throws DaoException {
		// max(CODE) on an empty table gives SQL NULL, which getInt reads as 0, so the first kind
		// gets code 1. With codes 1 to 5 present, the new kind gets 6.
		int code = getMaxCode() + 1;
		BurstKind result = new BurstKind(code, "");
		// The new kind is stored with an empty name, together with whatever coefficient list the
		// new BurstKind holds.
		insert(result);
		return result;
	}

	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement = this.prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) {
					return 0;
				} else {
					return rs.getInt(1);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(BurstKind data) throws DaoException {
		try {
			PreparedStatement insertStatement = this.prepareStatement(getInsertSql());
			try {
				insertStatement.setInt(1, data.getCode());
				insertStatement.setString(2, data.getName());
				execute(insertStatement);

				getBurstQDAO().insertAll(data.getCode(), data.getBurstQList());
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
	public void update(BurstKind data) throws DaoException {
		try {
			PreparedStatement updateStatement = this.prepareStatement(getUpdateSql());
			try {
				updateStatement.setString(1, data.getName());
				updateStatement.setInt(2, data.getCode());
				executeUpdate(updateStatement);

				// The coefficient rows are replaced wholesale: all are deleted and then reinserted
				// from the kind's current list.
				getBurstQDAO().updateAll(data.getCode(), data.getBurstQList());
				getConnection().commit();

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
	public List<BurstKind> list() throws DaoException {
		if (loaded) {
			return new ArrayList<BurstKind>(map.values());
		}
		List<BurstKind> result = new ArrayList<BurstKind>();

		try {
			try {
				// An SQLException from this first read is printed rather than thrown. The code
				// then goes on as if the table were empty, which leads to the seeding script.
				fillList(result);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (map.size() == 0) {
				executeScript();
				this.commit();
				fillList(result);
			}
			loaded = true;
			return result;

		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void fillList(List<BurstKind> result) throws SQLException, DaoException {
		map.clear();
		result.clear();

		PreparedStatement selectAllStatement = this.prepareStatement(getSelectAllSql() + " order by CODE");
		try {
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					int code = rs.getInt("CODE");
					BurstKind data = resultSetToData(code, rs);
					result.add(data);
					map.put(data.getCode(), data);
				}
			} finally {
				rs.close();
			}
		} finally {
			selectAllStatement.close();
		}
	}

	protected BurstQDAO getBurstQDAO() {
		if (burstQDAO == null) {
			burstQDAO = new BurstQDAO();
		}
		return burstQDAO;
	}
}
