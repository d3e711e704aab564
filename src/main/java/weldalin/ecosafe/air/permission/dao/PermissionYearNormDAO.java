/*
 * Reads the yearly norm values of one record from RAZRVBR_NORM_YEAR, where each row, keyed by ID
 * and YEAR_, holds a yearly MOS/MOG pair plus one pair for each quarter. getYearNorms adds YEAR_
 * to the inherited column list, filters by ID and maps every row onto a PermissionNormDetail keyed
 * by its year.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.permission.PermissionNormDetail;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Значения нормативов по годам
 *
 */
public class PermissionYearNormDAO extends AbstractDao {
	static final String TABLE_NAME = "RAZRVBR_NORM_YEAR";

	private static final String[][] PK_FIELDS = { { "ID", "TID" }, { "YEAR_", "TYEAR" } };

	/**
	 * In getYearNorms the MOS columns feed the concentration setters and the MOG columns feed the
	 * mass setters. Suffixes 1 to 4 become the quarter index.
	 */
	private static final String[][] FIELDS = { // поля
			{ "MOS", "TAIR_MOS" }, { "MOG", "TAIR_MOG" }, // Всего
			{ "MOS1", "TAIR_MOS" }, { "MOG1", "TAIR_MOG" }, // 1 кв
			{ "MOS2", "TAIR_MOS" }, { "MOG2", "TAIR_MOG" }, // 2 кв
			{ "MOS3", "TAIR_MOS" }, { "MOG3", "TAIR_MOG" }, // 3 кв
			{ "MOS4", "TAIR_MOS" }, { "MOG4", "TAIR_MOG" }, // 4 кв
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

	// Значения нормативов по всем годам для загрязнющего  вещества
	public Map<Integer, PermissionNormDetail> getYearNorms(Long ID) throws DaoException{

		// The TreeMap returns the years in ascending order, and an ID with no rows gives an empty
		// map.
		Map<Integer, PermissionNormDetail> result = new TreeMap<Integer, PermissionNormDetail>();
		// YEAR_ is selected ahead of the columns from getFields(), and ID=? limits the rows to one
		// record's years.
		String sql = new StringBuilder("select YEAR_,").
				append(getFields()).
				append(" where ID=?").toString();
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				int i=1;
				statement.setLong(i++, ID);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					PermissionNormDetail detail = new PermissionNormDetail();
					detail.setYear(rs.getInt("YEAR_"));
					detail.setYearCon(rs.getDouble("MOS"));
					detail.setYearMass(rs.getDouble("MOG"));
					// The quarter argument 1 to 4 matches the column suffix, so MOS1/MOG1 go to
					// quarter 1 and so on.
					detail.setKvCon(1, rs.getDouble("MOS1"));
					detail.setKvMass(1, rs.getDouble("MOG1"));
					detail.setKvCon(2, rs.getDouble("MOS2"));
					detail.setKvMass(2, rs.getDouble("MOG2"));
					detail.setKvCon(3, rs.getDouble("MOS3"));
					detail.setKvMass(3, rs.getDouble("MOG3"));
					detail.setKvCon(4, rs.getDouble("MOS4"));
					detail.setKvMass(4, rs.getDouble("MOG4"));
					result.put(detail.getYear(), detail);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}

		return result;
	}	
}
