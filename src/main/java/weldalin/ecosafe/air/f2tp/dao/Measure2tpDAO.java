/*
 * Describes the B02TP4 table (a numeric ID key plus year, code, name and sum columns) to the
 * AbstractDao base. getList reads the rows for one year, code and region into numbered
 * F2tpR4Details objects. For each row it looks up the KP value through a FabricatingController,
 * which getFabricatingController fetches from the service locator on first use and caches in a
 * field.
 */
package weldalin.ecosafe.air.f2tp.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.FabricatingController;
import weldalin.ecosafe.air.f2tp.F2tpR4Details;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Measure2tpDAO extends AbstractDao {
	private static final String TABLE_NAME = "B02TP4";
	private final String[][] PK_FIELDS = { 
			{"ID", "NUMERIC(15)"},
	};
	private final String[][] FIELDS = { 
			{"YEAR_", "SMALLINT"},
			{"KODP", "VARCHAR(20)"},
			{"KDZV",  "SMALLINT NOT NULL"},
			{"NIZ",  "SMALLINT NOT NULL"},
			{"KP", "VARCHAR(8)"},
			{"NAME", "VARCHAR(100)"},
			{"KOD", "SMALLINT"},
			{"OCEN", "SMALLINT"},
			{"SUMMAF", "NUMERIC(9,2)"},
			{"SUMMAP", "NUMERIC(9,2)"},
	};
	
	private FabricatingController fabricatingController;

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
	
	public List<F2tpR4Details> getList(int year, String region, String nuCode) throws DaoException {
		// The WHERE clause filters on b.REG, so rows with no matching B0302 row are dropped just
		// as an inner join would drop them.
		String sql = "select a.KP, a.NAME, a.KOD, a.OCEN, a.SUMMAP, a.SUMMAF from B02TP4 a left join B0302 b " +
				"on a.YEAR_=b.YEAR_ and a.KODP=b.KODP and a.NIZ=b.NIZ " +
				"where a.YEAR_=? and a.KODP=? and b.REG=?";
		List<F2tpR4Details> list = new ArrayList<F2tpR4Details>();
		try {
			PreparedStatement selectStatement = prepareStatement(sql);
			try {
				selectStatement.setInt(1, year);
				selectStatement.setString(2, nuCode);
				selectStatement.setString(3, region); 
				ResultSet rs = executeQuery(selectStatement);
				// Row numbers start at 401 and rise by one per row read, so the first three rows
				// get 401, 402 and 403. They follow the database's return order, because the query
				// has no ORDER BY.
				int ca = 401;
				while (rs.next()) {
					// A null KP skips the lookup. A failed locator lookup is printed, and the row
					// is still added with a null fabricating name.
					Fabricating fabricating = null;
					try {
						String kp = rs.getString("KP");
						fabricating = kp!=null ? getFabricatingController().find(kp) : null;
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
					// The last two Double arguments are always 0. getInt and getDouble return 0
					// when KOD, OCEN, SUMMAP or SUMMAF is SQL NULL.
					F2tpR4Details result = new F2tpR4Details(
							Integer.valueOf(ca++),
							fabricating!=null ? fabricating.getName() : null,
							rs.getString("NAME"),
							Integer.valueOf(rs.getInt("KOD")),
							Integer.valueOf(rs.getInt("OCEN")),
							Double.valueOf(rs.getDouble("SUMMAP")),
							Double.valueOf(rs.getDouble("SUMMAF")),
							Double.valueOf(0),
							Double.valueOf(0));
					list.add(result);
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			// The finally block closes the statement before the SQLException is rethrown wrapped
			// in DaoException.
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Package-private lazy getter. A ServiceLocatorException leaves the field null, so the next
	 * call tries the locator again.
	 */
	FabricatingController getFabricatingController() throws ServiceLocatorException {
		if (fabricatingController==null) {
			fabricatingController = (FabricatingController) ServiceLocatorFactory.getLocator().
					getService(FabricatingController.class.getName());
		}
		return fabricatingController;
	}

}
