/*
 * Package-private table access for the SolidityQ values of each bulldozer kind. Its rows in
 * COALM_BULLDQ are keyed by kind code (column EXCAVKIND), coal flag and solidity, and each holds
 * one Q value. BulldozerKindDAO calls deleteAll, insertAll and updateAll inside its own
 * transactions and commits afterwards, since none of these methods commit. The two read methods
 * seed the table from a bundled script when a query returns nothing, commit, and read once more.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SolidityQDAO extends AbstractDao {
	private static final String TABLE_NAME = "COALM_BULLDQ";
	private static final String PK_FIELDS[][] = new String[][]{
			{"EXCAVKIND", "integer not null"},
			{"ISCOAL", "smallint not null"},
			{"SOLIDITY", "smallint not null"},
		};
	private static final String FIELDS[][] = new String[][]{
		{"Q", "double precision"}
	};

	/**
	 * Reads every pair and Q for one kind; the kind code is the only parameter.
	 */
	private static final String selectAllSql = "select ISCOAL, SOLIDITY, Q from "+TABLE_NAME+" where EXCAVKIND = ?";
	private static final String deleteAllSql = "delete from "+TABLE_NAME+" where EXCAVKIND = ?";
	/**
	 * Distinct pairs over all kinds, without Q.
	 */
	private static final String selectDistinctSql = "select distinct ISCOAL, SOLIDITY from "+TABLE_NAME;
	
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
		// Script with default Q rows; list and getDistinctList run it when a read comes back
		// empty.
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/bulldozer/dao/scripts/bulldozerq.sql"); 
		DAOFactory.execScript(getConnection(), url, null);
	}

	/**
	 * Removes all rows for the kind. There is no commit here, so the caller decides when it takes
	 * effect.
	 */
	public void deleteAll(int excavKind) throws DaoException {
		try {
			PreparedStatement deleteAllStatement = prepareStatement(deleteAllSql);
			try {
				deleteAllStatement.setInt(1, excavKind);
				execute(deleteAllStatement);
			} finally {
				deleteAllStatement.close();
			}
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}
	
	private SolidityQ resultSetToData(	ResultSet rs) throws SQLException {
		return new SolidityQ(
				rs.getBoolean("ISCOAL"),
				rs.getInt("SOLIDITY"),
				rs.getDouble("Q"));
	}

	public void insert(int excavKind, SolidityQ data) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				// Parameters follow PK_FIELDS, then FIELDS: kind code, coal flag, solidity, Q.
				insertStatement.setInt(1, excavKind);
				insertStatement.setBoolean(2, data.isCoal());
				insertStatement.setInt(3, data.getSolidity());
				insertStatement.setDouble(4, data.getQ());
				execute(insertStatement);
			} finally {
				insertStatement.close();
			}
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	void insertAll(int excavKind, Collection<SolidityQ> list) throws DaoException {
		// Each entry is a separate insert. An empty collection writes nothing, and a failure stops
		// the loop with the earlier rows already executed.
		for (SolidityQ burstQ : list) {
			insert(excavKind, burstQ);
		}
	}

	public void updateAll(int excavKind, Collection<SolidityQ> list) throws DaoException {
		// Replaces rather than compares: old rows go first so reinserted pairs do not meet their
		// previous copies.
		deleteAll(excavKind);
		insertAll(excavKind, list);
	}

	public List<SolidityQ> list(int excavKind) throws DaoException {
		List<SolidityQ> result = new ArrayList<SolidityQ>();
		try {
			fillList(result, excavKind);
			// A kind with no rows triggers the script. If the script adds none for this kind, the
			// second read is also empty, and every later call for that kind runs the script again.
			if (result.size() == 0) { // Insert the default value
				executeScript(); 
				commit();
				fillList(result, excavKind);
			}
			return result;
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	private void fillList(List<SolidityQ> result, int excavKind) throws SQLException,
			DaoException {
		PreparedStatement selectAllStatement = prepareStatement(selectAllSql);
		try {
			selectAllStatement.setInt(1, excavKind);
			ResultSet rs = executeQuery(selectAllStatement);
			try {				
				while (rs.next()) {
					result.add(resultSetToData(rs));
				}
			} finally {
				rs.close();
			}
		} finally {
			selectAllStatement.close();
		}
	}

	public List<SolidityQ> getDistinctList() throws DaoException {
		List<SolidityQ> result = new ArrayList<SolidityQ>();
		try {
			fillDistinctList(result);
			// Same seeding rule as list, applied to the whole table.
			if (result.size() == 0) { // Insert the default value
				executeScript(); 
				commit();
				fillDistinctList(result);
			}
			return result;
		} catch (SQLException sqlexc) {
			throw new DaoException(sqlexc);
		}
	}

	private void fillDistinctList(List<SolidityQ> result) throws SQLException,
			DaoException {
		PreparedStatement selectStatement = prepareStatement(selectDistinctSql);
		try {
			ResultSet rs = executeQuery(selectStatement);
			try {				
				while (rs.next()) {
					// The two-argument SolidityQ constructor is used because the distinct query
					// returns no Q.
					result.add(new SolidityQ(rs.getBoolean("ISCOAL"), rs.getInt("SOLIDITY")));
				}
			} finally {
				rs.close();
			}
		} finally {
			selectStatement.close();
		}
	}

}
