/*
 * Reads and writes per-coal, per-firebox coefficient rows of the COALKF table as FireboxKf
 * objects, keyed by the pair of coal and firebox codes. The overridden getters hand the table
 * name, key columns and value columns to AbstractDao, which supplies the select, insert, update
 * and delete SQL. Each statement is prepared on first use, kept in a field and rebound on every
 * call. Each two-valued quantity is stored as a column pair, and the full list reseeds an empty
 * table from a bundled script.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxKf;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoalKfDAO extends AbstractDao {

	private static final String TABLE_NAME = "COALKF";

	/**
	 * Composite key: find and delete bind coal at index 1 and firebox at index 2, and update binds
	 * them last at 9 and 10, so the order here must agree with those indexes.
	 */
	private static final String[][] PK_FIELDS = { 
		{ "COAL",	"integer not null" },
		{ "FIREBOX",	"integer not null" }
	};

	/**
	 * Value columns in the same order that insert binds them at indexes 3 to 10 and update binds
	 * them at 1 to 8.
	 */
	private static final String[][] FIELDS = { 
		{ "NOX",	"double precision" },
		{ "CO21",	"double precision" },
		{ "CO22",	"double precision" },
		{ "SO2",	"double precision" },
		{ "SO22",	"double precision" },
		{ "ASH",	"double precision" },
		{ "COKE1",	"double precision" },
		{ "COKE2",	"double precision" }
	};

	/**
	 * Each is prepared by the first call that needs it and reused afterwards; only the parameter
	 * values change between calls.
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
		// Classpath script holding default rows; list() runs it when the table turns out to be
		// empty.
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/dao/scripts/coalkf.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	public FireboxKf find(int coal, int firebox) throws DaoException {
		try {
			if (selectStatement == null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setInt(1, coal);
			selectStatement.setInt(2, firebox);
			ResultSet rs = executeQuery(selectStatement);
			try {
				// Only the first matching row is read, and no match gives null rather than an
				// exception.
				if (rs.next()) {
					return resulSetToKf(rs);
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
	 * Builds a FireboxKf from the current row by column name, feeding CO21/CO22, COKE1/COKE2 and
	 * SO2/SO22 into the two-argument setters as first and second value.
	 */
	private FireboxKf resulSetToKf(ResultSet rs) throws SQLException {
		FireboxKf result = new FireboxKf(rs.getInt("coal"), rs.getInt("firebox"));
		result.setAsh(rs.getDouble("ash"));
		result.setCO(rs.getDouble("co21"), rs.getDouble("co22"));
		result.setCoke(rs.getDouble("coke1"), rs.getDouble("coke2"));
		result.setNOx(rs.getDouble("nox"));
		result.setSO2(rs.getDouble("so2"), rs.getDouble("so22"));
		return result;
	}

	/**
	 * Removes the row matching the object's coal and firebox codes; its coefficient values play no
	 * part.
	 */
	public void delete(FireboxKf data) throws DaoException {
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

	public void insert(FireboxKf data) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());
			insertStatement.setInt(1, data.getCoal());
			insertStatement.setInt(2, data.getFirebox());
			insertStatement.setDouble(3, data.getNOx());
			// getCO(false) goes to CO21 and getCO(true) to CO22; the same false-first, true-second
			// rule holds for SO2/SO22 and COKE1/COKE2, matching how resulSetToKf reads them back.
			insertStatement.setDouble(4, data.getCO(false));
			insertStatement.setDouble(5, data.getCO(true));
			insertStatement.setDouble(6, data.getSO2(false));
			insertStatement.setDouble(7, data.getSO2(true));
			insertStatement.setDouble(8, data.getAsh());
			insertStatement.setDouble(9, data.getCoke(false));
			insertStatement.setDouble(10, data.getCoke(true));
			execute(insertStatement);
			// Committed at once, so each insert stands as its own transaction.
			getConnection().commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void update(FireboxKf data) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			
			// Value columns come first (1 to 8) and the key last (9 and 10), the reverse of the
			// insert layout.
			updateStatement.setDouble(1, data.getNOx());
			updateStatement.setDouble(2, data.getCO(false));
			updateStatement.setDouble(3, data.getCO(true));
			updateStatement.setDouble(4, data.getSO2(false));
			updateStatement.setDouble(5, data.getSO2(true));
			updateStatement.setDouble(6, data.getAsh());
			updateStatement.setDouble(7, data.getCoke(false));
			updateStatement.setDouble(8, data.getCoke(true));

			updateStatement.setInt(9, data.getCoal());
			updateStatement.setInt(10, data.getFirebox());
			execute(updateStatement);
			getConnection().commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns every firebox set of one coal keyed by firebox code; an unknown coal gives an empty
	 * map, not null. The statement is prepared anew on each call rather than cached.
	 */
	public Map<Integer, FireboxKf> list(int coal) throws DaoException {
		try {
			PreparedStatement selectCoalStatement = prepareStatement("select " + getAllFields() + " from " + getTableName() + " where coal=?");
			Map<Integer, FireboxKf> result = new HashMap<Integer, FireboxKf>();
			selectCoalStatement.setInt(1, coal);
			ResultSet rs = executeQuery(selectCoalStatement);
			try {
				while (rs.next()) {
					FireboxKf data = resulSetToKf(rs);
					result.put(data.getFirebox(), data);
				}
				return result;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public List<FireboxKf> list() throws DaoException {
		List<FireboxKf> result = new ArrayList<FireboxKf>();
		try {
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql());
			fillList(result, selectAllStatement);
			// An empty table counts as not yet seeded: the default script runs and the same
			// statement is executed again, so the caller gets the defaults. A table with even one
			// row is returned as it is.
			if (result.size() == 0) {
				// Заполнить значениями по умолчанию
				executeScript();
				fillList(result, selectAllStatement);
			}
			return result;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void fillList(List<FireboxKf> result, PreparedStatement selectAllStatement) throws SQLException {
		ResultSet rs = executeQuery(selectAllStatement);
		try {
			while (rs.next()) 
				result.add(resulSetToKf(rs));
		} finally {
			rs.close();
		}
	}

}
