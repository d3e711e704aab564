/*
 * Stores the pollutant coefficients of each burst kind in COALM_BURSTQ, one row per kind and
 * solidity, holding CO and NOx values in two columns each. BurstKindDAO drives it: list loads a
 * kind's rows, while insertAll, updateAll and deleteAll write them without committing and leave
 * the commit to the caller. list seeds the table from a bundled script when the whole table is
 * empty.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstQ;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BurstQDAO extends AbstractDao {

	private static final String TABLE_NAME = "COALM_BURSTQ";
	/**
	 * The key pairs the kind code with the solidity. find binds them in this order as parameters 1
	 * and 2.
	 */
	private static final String[][] PK_FIELDS = {
	{ "BURSTKIND", "integer not null" },
			{ "SOLIDITY", "integer not null" } };

	private static final String[][] FIELDS = {
	{ "Q1CO", "double precision" },
			{ "Q1NOX", "double precision" },
			{ "Q2CO", "double precision" },
			{ "Q2NOX", "double precision" } };

	private static final String selectAllSql = "select "
			+ "SOLIDITY, Q1CO, Q1NOX, Q2CO, Q2NOX" + " from " + TABLE_NAME
			+ " where BURSTKIND = ?";
	private static final String deleteAllSql = "delete from " + TABLE_NAME
			+ " where BURSTKIND = ?";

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
		URL url = getClass().getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/burst/dao/scripts/burstq.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	/**
	 * Removes every coefficient row of the given kind and does not commit.
	 */
	public void deleteAll(int burstKind) throws DaoException {
		try {
			PreparedStatement deleteAllStatement = this
					.prepareStatement(deleteAllSql);
			try {
				deleteAllStatement.setInt(1, burstKind);
				execute(deleteAllStatement);
			} finally {
				deleteAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Never returns null. A missing row gives a fresh BurstQ for that solidity, holding whatever
	 * values BurstQ's constructor sets.
	 */
	public BurstQ find(int burstKind, int solidity) throws DaoException {
		try {
			PreparedStatement selectStatement = this
					.prepareStatement(getSelectSql());
			try {
				selectStatement.setInt(1, burstKind);
				selectStatement.setInt(2, solidity);
				ResultSet rs = executeQuery(selectStatement);
				try {
					if (rs.next()) {
						return resultSetToData(solidity, rs);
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
		return new BurstQ(solidity);
	}

	private BurstQ resultSetToData(int solidity, ResultSet rs)
			throws SQLException {
		BurstQ result = new BurstQ(solidity);
		result.setQ1CO(rs.getDouble("Q1CO"));
		result.setQ1NOx(rs.getDouble("Q1NOX"));
		result.setQ2CO(rs.getDouble("Q2CO"));
		result.setQ2NOx(rs.getDouble("Q2NOX"));
		return result;
	}

	/**
	 * Parameters follow the key columns and then FIELDS: kind, solidity, Q1CO, Q1NOX, Q2CO, Q2NOX.
	 */
	public void insert(int burstKind, BurstQ data) throws DaoException {
		try {
			PreparedStatement insertStatement = this
					.prepareStatement(getInsertSql());
			try {
				insertStatement.setInt(1, burstKind);
				insertStatement.setInt(2, data.getSolidity());
				insertStatement.setDouble(3, data.getQ1CO());
				insertStatement.setDouble(4, data.getQ1NOx());
				insertStatement.setDouble(5, data.getQ2CO());
				insertStatement.setDouble(6, data.getQ2NOx());
				execute(insertStatement);
			} finally {
				insertStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Package-private. It inserts one row per element, so two elements with the same solidity are
	 * both sent to the database.
	 */
	void insertAll(int burstKind, Collection<BurstQ> list)
			throws DaoException {
		for (BurstQ burstQ : list) {
			insert(burstKind, burstQ);
		}
	}

	/**
	 * Rows are deleted and then reinserted, so solidities no longer in the list disappear. With an
	 * empty list, the kind ends up with no rows.
	 */
	public void updateAll(int burstKind, Collection<BurstQ> list)
			throws DaoException {
		deleteAll(burstKind);
		insertAll(burstKind, list);
	}

	public List<BurstQ> list(int burstKind) throws DaoException {
		List<BurstQ> result = new ArrayList<BurstQ>();
		try {
			fillList(burstKind, result);
			// Seeding runs only when the table holds no rows at all. For example, if kind 7 has no
			// rows while other kinds have some, the result is simply an empty list.
			if (result.size() == 0 && emptyTable()) {
				executeScript();
				commit();
				fillList(burstKind, result);
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	private void fillList(int burstKind, List<BurstQ> result)
			throws SQLException, DaoException {
		PreparedStatement selectAllStatement = this
				.prepareStatement(selectAllSql);
		try {
			selectAllStatement.setInt(1, burstKind);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					// SOLIDITY is read from each row because this query spans all solidities of
					// the kind. find, by contrast, already knows the solidity it asked for.
					int solidity = rs.getInt("SOLIDITY");
					BurstQ data = resultSetToData(solidity, rs);
					result.add(data);
				}
			} finally {
				rs.close();
			}
		} finally {
			selectAllStatement.close();
		}
	}

}
