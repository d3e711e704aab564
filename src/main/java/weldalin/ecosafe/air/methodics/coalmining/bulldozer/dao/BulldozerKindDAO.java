/*
 * Keeps the reference table of bulldozer kinds, each with a name, power, plug size and four
 * emission factors. Each kind also has a list of SolidityQ values kept in a child table through
 * SolidityQDAO. Reads go through an in-memory map keyed by code: find fills it one kind at a time,
 * and list loads it whole and then serves copies. Insert, update and delete keep the map in step
 * after each commit. Writes touch the kind row first, then its SolidityQ rows, and commit once
 * both have run. list seeds the table from a bundled SQL script when it holds fewer than three
 * kinds.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKind;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BulldozerKindDAO extends AbstractDao implements BulldozerKindController {
	private static final String TABLE_NAME = "COALM_BULLDKIND";
	private static final String PK_FIELDS[][] = new String[][]{
			{"CODE", "integer not null"},
		};
	private static final String FIELDS[][] = new String[][]{
		{"NAME", "varchar(50)"}, 
		{"POWER", "double precision"},
		{"PLUGLENGTH", "double precision"}, 
		{"PLUGHEIGHT", "double precision"},
		{"QCO", "double precision"},
		{"QNOX", "double precision"},
		{"QCH", "double precision"},
		{"QC", "double precision"}
	};
	private static final String selectMaxCodeSql = "select max(CODE) from "+TABLE_NAME;
	
	/**
	 * Cache of kinds by code; the TreeMap keeps values ordered by code, so copies made by list
	 * come out in the same order as the "order by CODE" query.
	 */
	private Map<Integer,BulldozerKind> map = new TreeMap<Integer, BulldozerKind>();
	/**
	 * Set once list has read the whole table; after that list answers from map alone.
	 */
	private boolean loaded = false;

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
		// Resource script with the default kinds; list runs it when too few rows are found.
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/bulldozer/dao/scripts/bulldozerkind.sql"); 
		DAOFactory.execScript(getConnection(), url, null);
	}

	@Override
	public void delete(BulldozerKind data) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, data.getCode());
				execute(deleteStatement);
				// ---Delete all SolidityQ for this bulldozerKind
				getSolidityQDAO().deleteAll(data.getCode());
				getConnection().commit();
				map.remove(data.getCode());
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}
	
	@Override
	public BulldozerKind find(Object pk) throws DaoException {
	    // pk must be an Integer, or the cast throws ClassCastException.
	    int code = (Integer)pk;
	    // A cache hit returns the same object without a query. A code with no row is not cached,
	    // so each lookup for it queries again and returns null.
	    BulldozerKind result = map.get(code);
	    if (result != null) {
	    	return result;
	    }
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
			return result;
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	private BulldozerKind resultSetToData(int code,	ResultSet rs) throws SQLException, DaoException {
		BulldozerKind result = new BulldozerKind(code, rs.getString("NAME"));
		result.setPower(rs.getDouble("POWER"));
		result.setPlugLength(rs.getDouble("PLUGLENGTH"));
		result.setPlugHeight(rs.getDouble("PLUGHEIGHT"));
		result.setQ(0, rs.getDouble("QCO"));
		result.setQ(1, rs.getDouble("QNOX"));
		result.setQ(2, rs.getDouble("QCH"));
		result.setQ(3, rs.getDouble("QC"));
		// Each kind costs one extra query for its SolidityQ list, and SolidityQDAO.list may run
		// its own seeding script when the kind has none.
		for (SolidityQ q : getSolidityQDAO().list(result.getCode())) {
			result.add(q);
		}
		return result;
	}

	@Override
	public BulldozerKind createBulldozerKind() throws DaoException {
		// The next code is the current maximum plus one, e.g. codes 1, 2, 5 give 6. On an empty
		// table max(CODE) is SQL NULL, which getInt reads as 0, so the first kind gets code 1.
		int code = getMaxCode()+1;
		BulldozerKind result = new BulldozerKind(code, "");
		// The new kind is written at once with an empty name, so it exists in the table and the
		// cache before the caller edits it.
		insert(result); // Add to reference table
		return result;
	}
	
	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs = executeQuery(statement);
				// An aggregate query returns one row, so this branch only guards the read; the
				// result is 0 either way.
				if (!rs.next()) {
					return 0;
				}
				return rs.getInt(1);
			} finally {
				statement.close();
			}
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	public void insert(BulldozerKind data) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				// Parameters follow the PK field, then FIELDS order. Q indexes 0 to 3 map to QCO,
				// QNOX, QCH and QC, matching resultSetToData.
				insertStatement.setInt(1, data.getCode());
				insertStatement.setString(2, data.getName());
				insertStatement.setDouble(3, data.getPower());
				insertStatement.setDouble(4, data.getPlugLength());
				insertStatement.setDouble(5, data.getPlugHeight());
				insertStatement.setDouble(6, data.getQ(0));
				insertStatement.setDouble(7, data.getQ(1));
				insertStatement.setDouble(8, data.getQ(2));
				insertStatement.setDouble(9, data.getQ(3));
				execute(insertStatement);
				// ---Insert all SolidityQ for this data
				getSolidityQDAO().insertAll(data.getCode(), data.getDustQList());
				getConnection().commit();
				// Cached only after the commit, so a failed insert leaves the map as it was.
				map.put(data.getCode(), data);
			} finally {
				insertStatement.close();
			}
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	@Override
	public void update(BulldozerKind data) throws DaoException {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
				updateStatement.setString(1, data.getName());
				updateStatement.setDouble(2, data.getPower());
				updateStatement.setDouble(3, data.getPlugLength());
				updateStatement.setDouble(4, data.getPlugHeight());
				updateStatement.setDouble(5, data.getQ(0));
				updateStatement.setDouble(6, data.getQ(1));
				updateStatement.setDouble(7, data.getQ(2));
				updateStatement.setDouble(8, data.getQ(3));
				// The code goes last because it is the where-clause value, after the eight set
				// columns.
				updateStatement.setInt(9, data.getCode());
				executeUpdate(updateStatement);
				// ---Update all SolidityQ for this data
				getSolidityQDAO().updateAll(data.getCode(), data.getDustQList());
				getConnection().commit();
				map.remove(data.getCode());
				map.put(data.getCode(), data);
			} finally {
				updateStatement.close();
			}
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	@Override
	public List<BulldozerKind> list() throws DaoException {
		if (loaded) { 
			return new ArrayList<BulldozerKind>(map.values());
		}
		List<BulldozerKind> result = new ArrayList<BulldozerKind>();
		try {
			try {
				fillList(result);
			} catch (SQLException e) {
				// A failure of this first read is printed and not rethrown. The method goes on to
				// the seeding check with whatever fillList had read.
				e.printStackTrace();
			}
			// Fewer than three kinds, including an empty table, triggers the script. The refill
			// then clears and rereads everything.
			if (map.size() < 3) { // Insert the default values
				executeScript(); 
				commit();
				fillList(result);
			}
			// Once set, later calls skip the database and rely on insert, update and delete to
			// keep map current.
			loaded = true;
			return result;
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	private void fillList(List<BulldozerKind> result) throws SQLException,
			DaoException {
		PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql()+" order by CODE");
		try {
			ResultSet rs = executeQuery(selectAllStatement);
			// Both the cache and the caller's list are cleared before reading, so the second fill
			// after seeding does not duplicate entries.
			map.clear();
			result.clear();
			try {				
				while (rs.next()) {
					BulldozerKind data = resultSetToData(rs.getInt("CODE"), rs);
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

	private SolidityQDAO solidityQDAO;
	
	/**
	 * Created lazily and shared by every operation of this instance.
	 */
	protected SolidityQDAO getSolidityQDAO() {
		if (solidityQDAO == null) {
			solidityQDAO = new SolidityQDAO();
		}
		return solidityQDAO;
	}
	
}
