/*
 * Loads and saves control periods in CONTROLPERIODLIST, keyed by KODP, NIZ, EMISSION and ZVCODE,
 * with each row holding the N and period of one ControlPeriod. The read methods nest rows into
 * TreeMaps by NIZ, emission and ZVCODE and mark every loaded period clean. The write methods
 * upsert only periods whose dirty flag is set and then clear it. Statements are prepared on first
 * use and kept in fields for later calls on the same instance.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ControlPeriod;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionControlPeriods;
import weldalin.ecosafe.air.inventory.SourceControlPeriods;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

public class ControlPeriodListDAO extends AbstractDao {

	static final String TABLE_NAME = "CONTROLPERIODLIST";
	private final String[][] PK_FIELDS = { {"KODP", "TPREDPR"}, {"NIZ", "TN40"}, {"EMISSION", "TCHAR22"}, {"ZVCODE", "TINTEGER"} };
	private final String[][] FIELDS = {
			{"CONTROLPERIODN", "TSMALL"},
			{"CONTROLPERIOD", "TSMALL"}
	};
	/**
	 * Prepared lazily and reused, with parameters rebound on each call, so calls on one instance
	 * that share a statement must not run concurrently.
	 */
	private PreparedStatement selectStatement, selectFullStatement, updateStatement, updateOneStatement;

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Builds NIZ to SourceControlPeriods to emission to periods per ZVCODE for one nuCode, sorted
	 * by key; an empty map means no rows, and null means the query failed.
	 */
	public Map<Integer, SourceControlPeriods> getFullControlPeriodMap(String nuCode) {
		Map<Integer, SourceControlPeriods> map = new TreeMap<Integer, SourceControlPeriods>();
		try {
			if(selectFullStatement==null) {
				selectFullStatement = prepareStatement("Select NIZ, EMISSION,ZVCODE,CONTROLPERIODN,CONTROLPERIOD from CONTROLPERIODLIST where KODP=?");
			}
			selectFullStatement.setString(1, nuCode);
			ResultSet rs = executeQuery(selectFullStatement);
			try {
				while (rs.next()) {
					// A group is created the first time a NIZ or emission is seen, so rows can
					// arrive in any order.
					SourceControlPeriods scp = map.get(rs.getInt("NIZ"));
					if (scp==null) {
						scp = new SourceControlPeriods(rs.getInt("NIZ"));
						map.put(rs.getInt("NIZ"), scp);
					}
					EmissionControlPeriods ecp = scp.getMap().get(rs.getString("EMISSION"));
					if(ecp==null) {
						ecp = new EmissionControlPeriods(rs.getString("EMISSION"));
						scp.getMap().put(rs.getString("EMISSION"), ecp);
					}
					ControlPeriod cp = new ControlPeriod(rs.getInt("CONTROLPERIODN"), rs.getInt("CONTROLPERIOD"));
					ecp.addZv(rs.getInt("ZVCODE"), cp);
					// Periods are marked clean right after loading, so save writes only those
					// changed afterwards.
					cp.resetDirty();
				}
			}finally {
				rs.close();
				}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
			return null;
		}

		return map ;
	}

	/**
	 * Uses the same nesting as getFullControlPeriodMap but is limited to one NIZ and keyed by
	 * emission; it returns null on failure.
	 */
	public Map<String, EmissionControlPeriods> getControlPeriodMap(String nuCode, int niz) {
		Map<String, EmissionControlPeriods> map = new TreeMap<String, EmissionControlPeriods>();
		try {
			if(selectStatement==null) {
				selectStatement = prepareStatement("Select EMISSION,ZVCODE,CONTROLPERIODN,CONTROLPERIOD from CONTROLPERIODLIST where KODP=? and NIZ=?");
			}
			selectStatement.setString(1, nuCode);
			selectStatement.setInt(2, niz);
			ResultSet rs = executeQuery(selectStatement);
			try {
				while (rs.next()) {
					EmissionControlPeriods ecp = map.get(rs.getString("EMISSION"));
					if(ecp==null) {
						ecp = new EmissionControlPeriods(rs.getString("EMISSION"));
						map.put(rs.getString("EMISSION"), ecp);
					}
					ControlPeriod cp = new ControlPeriod(rs.getInt("CONTROLPERIODN"), rs.getInt("CONTROLPERIOD"));
					ecp.addZv(rs.getInt("ZVCODE"), cp);
					cp.resetDirty();
				}
			}finally {
				rs.close();
				}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
			return null;
		}

		return map ;
	}

	public void update(String nuCode, int niz, String unit, int pollCode, ControlPeriod cp) {
		try {
			if(updateOneStatement==null) {
				// Upserts on the four key columns: an existing row is updated, otherwise a row is
				// inserted.
				updateOneStatement = prepareStatement("update or insert into CONTROLPERIODLIST (KODP,NIZ, EMISSION,ZVCODE,CONTROLPERIODN, CONTROLPERIOD)  VALUES (?, ?, ?, ?, ?, ?)  MATCHING (KODP, NIZ, EMISSION, ZVCODE)");
			}
			// A clean period is skipped, so repeated calls without edits write nothing; unlike
			// save, this single write is committed at once.
			if(cp.isDirty()) {
				updateOneStatement.setString(1, nuCode);
				updateOneStatement.setInt(2, niz);
				updateOneStatement.setString(3, unit);
				updateOneStatement.setInt(4, pollCode);
				updateOneStatement.setInt(5, cp.getN());
				updateOneStatement.setInt(6, cp.getPeriod());
				executeUpdate(updateOneStatement);
				commit();
				// The flag is cleared only after the commit succeeds, so a failed write leaves the
				// period dirty for another attempt.
				cp.resetDirty();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes only the dirty periods and does not commit. Errors are printed and rethrown unchecked,
	 * and the remaining entries are skipped; periods written before the failure are already marked clean.
	 */
	public void save(String nuCode, int niz, Map<String, EmissionControlPeriods> map) {

		try {
			if(updateStatement==null) {
				updateStatement = prepareStatement("update or insert into CONTROLPERIODLIST (KODP,NIZ, EMISSION,ZVCODE,CONTROLPERIODN, CONTROLPERIOD)  VALUES (?, ?, ?, ?, ?, ?)  MATCHING (KODP, NIZ, EMISSION, ZVCODE)");
			}
			// The outer key is the emission and the inner key is ZVCODE; they are bound as
			// parameters 3 and 4 after the fixed nuCode and niz.
			for(String key:map.keySet()) {
				EmissionControlPeriods ecp = map.get(key);
				for (int zvCode:ecp.getMap().keySet()){
					ControlPeriod cp = ecp.getMap().get(zvCode);
					if(cp.isDirty()) {
						updateStatement.setString(1, nuCode);
						updateStatement.setInt(2, niz);
						updateStatement.setString(3, key);
						updateStatement.setInt(4, zvCode);
						updateStatement.setInt(5, cp.getN());
						updateStatement.setInt(6, cp.getPeriod());
						executeUpdate(updateStatement);
						cp.resetDirty();
					}
				}
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
