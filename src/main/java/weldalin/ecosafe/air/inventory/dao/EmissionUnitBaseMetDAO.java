/*
 * Stores one integer KODR per enterprise code, source number and unit in table B0101MET.
 * getBaseMet reads it, and setBaseMet writes it through the base class's insert-or-update
 * statement and then commits. Neither method throws: errors are printed and the caller sees the
 * default result.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EmissionUnitBaseMetDAO extends AbstractDao {
	final static String TABLE_NAME="B0101MET";
	private final String[][] PK_FIELDS={
			{"NUCODE", "TPREDPR"},
			{"NIZ", "TNIZ"},
			{"IN_", "TIN"}
	};
	private final String[][] FIELDS={
			{"KODR","TINTEGER"},
	};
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
	 * Returns 0 when no row exists, when the stored value is negative or NULL, or when the query
	 * fails. For example, a stored -1 comes back as 0.
	 */
	public int getBaseMet(String nuCode, int sourceNumber, String unitNumber){
		try {
			PreparedStatement statement=prepareStatement(getSelectSql());
			try{
				statement.setString(1, nuCode);
				statement.setInt(2, sourceNumber);
				statement.setString(3, unitNumber);
				ResultSet rs=executeQuery(statement);
				if (rs.next()){
					int res=rs.getInt("KODR");
					return res<0?0:res;
				}
			}finally{
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public void setBaseMet(String nuCode,int sourceNumber, String unitNumber, int baseMet){
		try {
			PreparedStatement statement=prepareStatement(getUpdateInsertSql());
			try{
				// Key columns are bound first, in PK_FIELDS order, and the value last.
				statement.setString(1, nuCode);
				statement.setInt(2, sourceNumber);
				statement.setString(3, unitNumber);
				statement.setInt(4, baseMet);
				executeUpdate(statement);
				// Commits right after the write.
				commit();
			}finally{
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}
}
