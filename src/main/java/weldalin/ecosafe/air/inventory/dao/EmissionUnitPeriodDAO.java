/*
 * Keeps per-period settings of one emission unit in table B0101P, keyed by enterprise code, unit
 * ID and period KV: the method ID NUMMET and the INUSE, CNT and SIMPL values. getMethodicID and
 * getPeriodData share one cached select, getPeriodList reads every period of a unit, and update
 * writes through the base class's insert-or-update statement. Errors are printed rather than
 * thrown, so callers get 0, an empty map or a PeriodData with only its period set. Cached
 * statements are closed and cleared in connectionClose.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PeriodData;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class EmissionUnitPeriodDAO extends AbstractDao {
	final static String TABLE_NAME="B0101P";
	/**
	 * Key order matches the bind order in the select and update calls: code, ID, period.
	 */
	private final static String[][] PK_FIELDS={
			{"KODP","varchar(20)"},
			{"ID","numeric(18)"},
			{"KV","TN10"}
	};
	private final static String[][] FIELDS={
			{"NUMMET","NUMERIC(18)"},
			{"INUSE","TN10"},
			{"CNT","TSMALL"},
			{"SIMPL","TN10"}
	};
	/**
	 * Shared by getMethodicID and getPeriodData, prepared on first use.
	 */
	private PreparedStatement selectStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement selectPeriodStatement;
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
	 * Returns 0 both for a missing row and for a NULL NUMMET, since getLong maps SQL NULL to 0.
	 */
	public long getMethodicID(String nuCode, long id, int period) {
		try {
			if (selectStatement==null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setString(1, nuCode);
			selectStatement.setLong(2, id);
			selectStatement.setInt(3, period);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					return rs.getLong("NUMMET");
				}
			} finally {
				rs.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Columns that are NULL are skipped, leaving those fields as a new PeriodData holds them.
	 * INUSE and SIMPL map any non-zero value to true.
	 */
	public PeriodData getPeriodData(String nuCode, long id, int period){
		PeriodData result=new PeriodData();
		result.setKv(period);
		try {
			if (selectStatement==null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setString(1, nuCode);
			selectStatement.setLong(2, id);
			selectStatement.setInt(3, period);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					if (rs.getObject("NUMMET")!=null)
					result.setNumMet(rs.getLong("NUMMET"));
					if (rs.getObject("INUSE")!=null)
					result.setInUse(rs.getInt("INUSE")!=0);
					if (rs.getObject("CNT")!=null)
					result.setCnt(rs.getInt("CNT"));
					if (rs.getObject("SIMPL")!=null)
					result.setSimultaneity(rs.getInt("SIMPL")!=0);
				}
			} finally {
				rs.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Fields not marked as set are written as SQL NULL, and flags are stored as 1 or 0. Parameters
	 * follow the PK_FIELDS order and then the FIELDS order.
	 */
	public void update(String nuCode, long id,int period, PeriodData data){
		try {
			if (updateStatement==null)
				updateStatement = prepareStatement(getUpdateInsertSql());
			updateStatement.setString(1, nuCode);
			updateStatement.setLong(2, id);
			updateStatement.setInt(3, period);
			if (data.isSetNumMet()) updateStatement.setLong(4, data.getNumMet());
			else
			updateStatement.setNull(4, Types.NUMERIC);
			if (data.isSetInUse()) updateStatement.setInt(5, data.isInUse()?1:0);
			else
			updateStatement.setNull(5, Types.NUMERIC);
			if (data.isSetCnt()) updateStatement.setInt(6, data.getCnt());
			else
			updateStatement.setNull(6, Types.SMALLINT);
			if (data.isSetSimultaneity()) updateStatement.setInt(7, data.isSimultaneity()?1:0);
			else
			updateStatement.setNull(7, Types.NUMERIC);
			execute(updateStatement);
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps each period of the unit to its method ID; a NULL NUMMET is stored as 0.
	 */
	public Map<Integer, Long> getPeriodList(String nuCode, long id) {
		Map<Integer, Long> result=new HashMap<Integer,Long>();
		
		try {
			if (selectPeriodStatement==null)
				selectPeriodStatement=prepareStatement("select KV, NUMMET from "
					+TABLE_NAME+" where KODP=? and ID=?");
			selectPeriodStatement.setString(1, nuCode);
			selectPeriodStatement.setLong(2, id);
			ResultSet rs=executeQuery(selectPeriodStatement);
			try{
				while (rs.next()){
					result.put(rs.getInt("KV"), rs.getLong("NUMMET"));
				}
			}finally{
				rs.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Closes the cached statements before the base handler runs. A close failure skips the rest of
	 * the closes, but the fields are still cleared so the next call re-prepares them.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		try {
			if (selectStatement != null) selectStatement.close();
			if (updateStatement != null) updateStatement.close();
			if (selectPeriodStatement != null) selectPeriodStatement.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		selectStatement = null;
		updateStatement = null;
		selectPeriodStatement = null;
		super.connectionClose(e);
	}
}
