package weldalin.ecosafe.flambeau.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The coefficients of the flare payment by year (FLAMBEAU_KF): KF, the rise of the rate for gas
 * burnt above the allowed share, KR, for a flare without metering, and KIS, the later rise for
 * above-limit burning. A year takes the row of the latest year not after it (flambeau_kf.sql).
 */
public class KfDao extends AbstractDao {

	private static final String TABLE_NAME = "FLAMBEAU_KF";

	/**
	 * Key is the year alone: one row of coefficients per year.
	 */
	private static final String[][] PK_FIELDS = { { "YEAR_", "TYEAR" } };

	private static final String[][] FIELDS = { { "KF", "integer" }, { "KR", "integer" }, { "KIS", "integer" } };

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
	protected URL getScriptUrl() {
		return getClass().getResource("flambeau_kf.sql");
	}

	/** {KF, KR, KIS} of the year; null when no row is at or before the year. */
	public int[] getKf(int year) throws DaoException {
		try {
			// Picks the latest stored year not after the given one. With rows for 2010 and 2014,
			// year 2012 gets the 2010 row, 2014 its own, and 2009 none.
			PreparedStatement stmt = prepareStatement("select KF, KR, KIS from " + TABLE_NAME
					+ " where YEAR_=(select max(YEAR_) from " + TABLE_NAME + " where YEAR_<=?)");
			try {
				stmt.setInt(1, year);
				ResultSet rs = executeQuery(stmt);
				// A SQL NULL coefficient is read as 0 by getInt.
				int[] kf = rs.next() ? new int[] { rs.getInt("KF"), rs.getInt("KR"), rs.getInt("KIS") } : null;
				rs.close();
				return kf;
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
