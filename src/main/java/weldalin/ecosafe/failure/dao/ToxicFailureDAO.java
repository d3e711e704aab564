/*
 * Reads and writes failure calculation rows in TOXIC_FAILURE and reads results from TOXIC_INFO
 * through JDBC helpers inherited from AbstractDao. find and update map a ToxicFailure to the
 * columns declared in FIELDS and PK_FIELDS. getToxicCalcId and checkToxicCalcId make sure a
 * calculation row exists, creating it with the current date and time when it is absent, and commit
 * their own work. The two getInfoFields methods build a SELECT on TOXIC_INFO from caller-supplied
 * column names and a where clause. Write methods roll back on failure, and the lookup helpers
 * report failure through their return values instead of exceptions.
 */
package weldalin.ecosafe.failure.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;
import java.util.Map;

public class ToxicFailureDAO extends AbstractDao implements ToxicFailureController {

	private static final String TABLE_NAME = "TOXIC_FAILURE";
	private static final String TABLE_INFO_NAME = "TOXIC_INFO";
	private static final String[][] PK_FIELDS = { {"ID", "NUMERIC(18)"} };
	/**
	 * The parameter indexes in update follow this order, with the key bound last as parameter 10,
	 * so any reordering here must be mirrored there.
	 */
	private static final String[][] FIELDS = {
			{"KIND", "INTEGER"},
			{"COUNT_NMB", "VARCHAR(50)"},
			{"ZV_SIGN", "VARCHAR(1)"},
			{"KOD", "NUMERIC(10)"},
			{"PLACE", "VARCHAR(250)"},
			{"NOTE", "VARCHAR(3000)"},
			{"SIGNS", "VARCHAR(50)"},
			{"SIGNA", "VARCHAR(50)"},
			{"FDATE", "DATE"}
	};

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

	@Override
	public ToxicFailure find(long id) throws DaoException {
		try {
			PreparedStatement selectStatement = prepareStatement(getSelectSql());
			try {
				selectStatement.setLong(1, id);
				ResultSet rs = executeQuery(selectStatement);

				// A missing id yields null rather than an exception.
				if (!rs.next())
					return null;

				ToxicFailure tf = new ToxicFailure(id);

				tf.setCalcNumber(rs.getString("COUNT_NMB"));
				tf.setKind(rs.getInt("KIND"));
				tf.setPollCode(rs.getInt("KOD"));
				tf.setZv_sign(rs.getString("ZV_SIGN"));
				tf.setPlace(rs.getString("PLACE"));
				tf.setNote(rs.getString("NOTE"));
				// SIGNA fills the failure sign and SIGNS fills the scenario sign, and update
				// writes them back in the same pairing.
				tf.setSignFailure(rs.getString("SIGNA"));
				tf.setSignScenari(rs.getString("SIGNS"));
				tf.setDate(new Date(rs.getDate("FDATE").getTime()));

				return tf;
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public boolean update(ToxicFailure toxicFailure) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				statement.setInt(1, toxicFailure.getKind());
				// The calc number is cut to 20 characters before it is stored.
				statement.setString(2, truncate(toxicFailure.getCalcNumber(), 20));
				statement.setString(3, toxicFailure.getZv_sign());
				statement.setInt(4, toxicFailure.getPollCode());
				statement.setString(5, toxicFailure.getPlace());
				statement.setString(6, toxicFailure.getNote());
				statement.setString(7, toxicFailure.getSignScenari());
				statement.setString(8, toxicFailure.getSignFailure());
				statement.setDate(9, new java.sql.Date(toxicFailure.getDate().getTime()));

				statement.setLong(10, toxicFailure.getId());

				// The result is true only when at least one row changed, but the commit runs
				// either way.
				boolean result = executeUpdate(statement) > 0;

				commit();

				return result;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			// The rollback runs before the SQLException is wrapped, so nothing is left
			// half-written.
			rollback();
			throw new DaoException(e);
		} catch (DaoException e) {
			rollback();
			throw e;
		}
	}

	/**
	 * Finds the calculation by kind, code, sign (a null sign also matches), KODP and REG. Any
	 * failure returns an empty string.
	 */
	public String getToxicCalcId(int kind, int zv_code, String sign, String nuCode, String region) {
		PreparedStatement statement;
		ResultSet rs;
		try {
			statement = prepareStatement("select ID from TOXIC_FAILURE where KIND=? and KOD=? and (ZV_SIGN=? or ZV_SIGN is null) and KODP=? and REG=?");
			String calcId = "";
			statement.setInt(1, kind);
			statement.setInt(2, zv_code);
			statement.setString(3, sign);
			statement.setString(4, nuCode);
			statement.setString(5, region);
			rs = executeQuery(statement);
			if (rs.next()) {
				calcId = rs.getString("ID");
			}
			statement.close();
			// An empty id means no match, so the next id is taken from GEN_ID and a row is
			// inserted. That row holds ID, the current date and time, KODP, REG, KIND and KOD, but
			// no sign.
			if ("".equals(calcId)) { // nothing found - create new
				statement = prepareStatement("select ID from GEN_ID");
				rs = executeQuery(statement);
				if (rs.next()) {
					calcId = rs.getString("ID");
				}
				statement.close();
				statement = prepareStatement("insert into TOXIC_FAILURE (ID,FDATE,KODP,REG,FTIME,KIND,KOD) values(?,?,?,?,?,?,?)");
				statement.setString(1, calcId);
				Date d = new Date();
				java.sql.Date date = new java.sql.Date(d.getTime());
				statement.setDate(2, date);
				statement.setString(3, nuCode);
				statement.setString(4, region);
				Time time = new Time(d.getTime());
				statement.setTime(5, time);
				statement.setInt(6, kind);
				statement.setInt(7, zv_code);
				executeUpdate(statement);
				commit();
				statement.close();
			}
			return calcId;
		} catch (SQLException | DaoException e) {
			rollback();
			return "";
		}
	}

	/**
	 * Returns true when the id already exists or has just been inserted, and false after a
	 * rollback on error. Unlike getToxicCalcId, the row it inserts carries no KOD.
	 */
	public boolean checkToxicCalcId(String calcId, int kind, String nuCode, String region) {
		PreparedStatement statement;
		ResultSet rs;
		try {
			statement = prepareStatement("select ID from TOXIC_FAILURE where ID=?");
			statement.setString(1, calcId);
			rs = executeQuery(statement);
			if (rs.next()) {
				statement.close();
			}
			else {
				statement.close();
				statement = prepareStatement("insert into TOXIC_FAILURE (ID,FDATE,KODP,REG,FTIME,KIND) values(?,?,?,?,?,?)");
				statement.setString(1, calcId);
				Date d = new Date();
				java.sql.Date date = new java.sql.Date(d.getTime());
				statement.setDate(2, date);
				statement.setString(3, nuCode);
				statement.setString(4, region);
				Time time = new Time(d.getTime());
				statement.setTime(5, time);
				statement.setInt(6, kind);
				executeUpdate(statement);
				commit();
				statement.close();
			}
			return true;
		} catch (SQLException | DaoException e) {
			rollback();
			return false;
		}
		
	}

	/**
	 * With keys T and V and where "IDM = 5 and PKIND=1158", this builds "SELECT T,V FROM
	 * TOXIC_INFO  WHERE IDM = 5 AND PKIND=1158". The key order follows the map's iteration order.
	 */
	public boolean getInfoFields(Map<String, String> fieldList, String where){
		String sql = "SELECT ";
		for (String key: fieldList.keySet()){
			sql += key + ",";
		}
		sql = sql.substring(0, sql.length()-1);
		sql += " FROM "+TABLE_INFO_NAME+" ";
		where = where.toUpperCase();
		if (where.contains("WHERE")){
			sql += where;
		}
		else {
			sql += " WHERE " + where;
		}
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				ResultSet rs = executeQuery(statement);
				try {
					// Each row overwrites the map, so the last row wins. When there are no rows,
					// the map is left unchanged and the method still returns true.
					while (rs.next()) {
						for (String key: fieldList.keySet()){
							try {
								// A key with no matching column throws here, the exception is
								// swallowed, and that key keeps its old value.
								rs.findColumn(key);
								String value = rs.getString(key);
								fieldList.replace(key, value);
							} catch (SQLException e){
							}
						}
					}
				}finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
			return true;
		} catch (DaoException | SQLException e) {
			return false;
		}
	}

	/**
	 * Returns the named column from the last matching row, or null when there are no rows or the
	 * query fails.
	 */
	public String getInfoFields(String fieldName, String where){
		String sql = "SELECT "+fieldName+" FROM "+TABLE_INFO_NAME+" ";
		where = where.toUpperCase();
		if (where.contains("WHERE")){
			sql += where;
		}
		else {
			sql += " WHERE " + where;
		}
		String result = null;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				ResultSet rs = executeQuery(statement);
				try {
					while (rs.next()) {
						result = rs.getString(fieldName);
					}
				}finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (DaoException | SQLException e) {
			return null;
		}
		return result;
	}


}
