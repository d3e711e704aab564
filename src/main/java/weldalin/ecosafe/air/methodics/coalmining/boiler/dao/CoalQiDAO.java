/*
 * Stores per-coal, per-firebox coefficient sets in COALQI as FireboxQi objects, with the same
 * layout as the Kf table plus a BENZAPYRENE1/BENZAPYRENE2 pair. The overridden getters pass the
 * table and column lists to AbstractDao, whose generated select, insert, update and delete
 * statements are prepared on first use and kept in fields. Both list methods reseed the table from
 * a bundled script when they see fewer rows than expected. For one coal that means fewer than two
 * fireboxes; overall, fewer than one hundred rows.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxQi;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoalQiDAO extends AbstractDao {

	private static final String TABLE_NAME = "COALQI";

	/**
	 * Composite key: find and delete bind coal at index 1 and firebox at index 2, while update
	 * binds them last at 11 and 12.
	 */
	private static final String[][] PK_FIELDS = { 
		{ "COAL",	"integer not null" },
		{ "FIREBOX",	"integer not null" }
	};

	/**
	 * Value columns in the order that insert binds them at indexes 3 to 12 and update binds them
	 * at 1 to 10.
	 */
	private static final String[][] FIELDS = { 
		{ "NOX",	"double precision" },
		{ "CO21",	"double precision" },
		{ "CO22",	"double precision" },
		{ "SO2",	"double precision" },
		{ "SO22",	"double precision" },
		{ "ASH",	"double precision" },
		{ "COKE1",	"double precision" },
		{ "COKE2",	"double precision" },
		{ "BENZAPYRENE1",	"double precision" },
		{ "BENZAPYRENE2",	"double precision" }
	};

	/**
	 * Prepared lazily by the first call that needs them and reused afterwards, with fresh
	 * parameters each time.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;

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
		// Classpath script with default rows, run by both list methods when too few rows are
		// found.
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/dao/scripts/coalqi.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	public FireboxQi find(int coal, int firebox) throws DaoException {
		try {
			if (selectStatement == null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setInt(1, coal);
			selectStatement.setInt(2, firebox);
			ResultSet rs = executeQuery(selectStatement);
			try {
				// Only the first matching row is read; no match gives null.
				if (rs.next()) {
					return resulSetToQi(rs);
				} else {
					return null;
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Maps the current row by column name; each numbered column pair feeds the two-argument setter
	 * as first and second value.
	 */
	private FireboxQi resulSetToQi(ResultSet rs) throws SQLException {
		FireboxQi result = new FireboxQi(rs.getInt("coal"), rs.getInt("firebox"));
		result.setAsh(rs.getDouble("ash"));
		result.setBenzapyrene(rs.getDouble("benzapyrene1"), rs.getDouble("benzapyrene2"));
		result.setCO(rs.getDouble("co21"), rs.getDouble("co22"));
		result.setCoke(rs.getDouble("coke1"), rs.getDouble("coke2"));
		result.setNOx(rs.getDouble("nox"));
		result.setSO2(rs.getDouble("so2"), rs.getDouble("so22"));
		return result;
	}

	/**
	 * Removes the row with the object's coal and firebox codes; no commit is issued here.
	 */
	public void delete(FireboxQi data) throws DaoException {
		try {
			if (deleteStatement == null)
				deleteStatement = prepareStatement(getDeleteSql());
			deleteStatement.setInt(1, data.getCoal());
			deleteStatement.setInt(2, data.getFirebox());
			execute(deleteStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(FireboxQi data) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());
			insertStatement.setInt(1, data.getCoal());
			insertStatement.setInt(2, data.getFirebox());
			insertStatement.setDouble(3, data.getNOx());
			// false selects the first column of each pair and true the second, for CO, SO2, COKE
			// and BENZAPYRENE alike, matching resulSetToQi.
			insertStatement.setDouble(4, data.getCO(false));
			insertStatement.setDouble(5, data.getCO(true));
			insertStatement.setDouble(6, data.getSO2(false));
			insertStatement.setDouble(7, data.getSO2(true));
			insertStatement.setDouble(8, data.getAsh());
			insertStatement.setDouble(9, data.getCoke(false));
			insertStatement.setDouble(10, data.getCoke(true));
			insertStatement.setDouble(11, data.getBenzapyrene(false));
			insertStatement.setDouble(12, data.getBenzapyrene(true));
			execute(insertStatement);
			// Committed immediately, so each insert is its own transaction.
			getConnection().commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void update(FireboxQi data) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			
			// Ten value columns come first and the key binds last at 11 and 12.
			updateStatement.setDouble(1, data.getNOx());
			updateStatement.setDouble(2, data.getCO(false));
			updateStatement.setDouble(3, data.getCO(true));
			updateStatement.setDouble(4, data.getSO2(false));
			updateStatement.setDouble(5, data.getSO2(true));
			updateStatement.setDouble(6, data.getAsh());
			updateStatement.setDouble(7, data.getCoke(false));
			updateStatement.setDouble(8, data.getCoke(true));
			updateStatement.setDouble(9, data.getBenzapyrene(false));
			updateStatement.setDouble(10, data.getBenzapyrene(true));

			updateStatement.setInt(11, data.getCoal());
			updateStatement.setInt(12, data.getFirebox());
			executeUpdate(updateStatement);
			getConnection().commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns one coal's firebox sets keyed by firebox code.
	 */
	public Map<Integer, FireboxQi> list(int coal) throws DaoException {
		try {
			PreparedStatement selectCoalStatement = prepareStatement("select " + getAllFields() + " from " + getTableName() + " where coal=?");
			Map<Integer, FireboxQi> result = new HashMap<Integer, FireboxQi>();
			selectCoalStatement.setInt(1, coal);
			fillList(result, selectCoalStatement);
			// Fewer than two rows for this coal triggers the default script and a second read into
			// the same map. Rows already read are replaced by firebox key, not duplicated.
			// Example: one stored firebox, the script runs, and the map then holds whatever the
			// re-query returns for this coal.
			if (result.size() < 2) {
				executeScript();
				fillList(result, selectCoalStatement);
			}
			return result;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Map variant used by list(int). Because entries are put by firebox code, a repeated read
	 * overwrites earlier entries instead of adding to them.
	 */
	private void fillList(Map<Integer, FireboxQi> result, PreparedStatement selectCoalStatement) throws SQLException {
		ResultSet rs = executeQuery(selectCoalStatement);
		try {
			while (rs.next()) {
				FireboxQi data = resulSetToQi(rs);
				result.put(data.getFirebox(), data);
			}
		} finally {
			rs.close();
		}
	}

	public List<FireboxQi> list() throws DaoException {
		List<FireboxQi> result = new ArrayList<FireboxQi>();
		try {
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql());
			fillList(result, selectAllStatement);
			// Fewer than 100 rows counts as an incompletely seeded table. The script runs, the
			// list is cleared so earlier rows are not added twice, and the table is read again.
			// Example: 40 rows found, the script runs, and the list is emptied and refilled from
			// the re-query.
			if (result.size() < 100) {
				// Заполнить значениями по умолчанию
				executeScript();
				result.clear();
				fillList(result, selectAllStatement);
			}
			return result;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * List variant: it appends, which is why list() must clear before a second pass.
	 */
	private void fillList(List<FireboxQi> result, PreparedStatement selectAllStatement) throws SQLException {
		ResultSet rs = executeQuery(selectAllStatement);
		try {
			while (rs.next()) 
				result.add(resulSetToQi(rs));
		} finally {
			rs.close();
		}
	}

}
