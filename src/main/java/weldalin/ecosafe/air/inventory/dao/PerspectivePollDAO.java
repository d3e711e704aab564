/*
 * Reads and writes per-pollutant figures (MOS, MOG, a concentration and a year) in table B0304P,
 * keyed by KODP, NIZ and the pollutant code KDZV; executeScript adds a cascading foreign key to
 * B0302P on KODP and NIZ. Rows become PerspectivePollDetails objects, whose pollutant name and
 * danger class are looked up through a PollutantsController fetched lazily from the service
 * locator. The list, delete-by-source and insert queries keep their prepared statements in fields,
 * prepare them on first use and then reuse them. connectionClose closes and clears these
 * statements, so the next call prepares fresh ones on the new connection.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PerspectivePollDetails;
import weldalin.ecosafe.air.inventory.PerspectivePollutant;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PerspectivePollDAO extends AbstractDao {
	private final String TABLE_NAME = "B0304P";

	private final String[][] PK_FIELDS = { { "KODP", "varchar(20)" },
			{ "NIZ", "smallint" }, { "KDZV", "smallint" } };

	private final String[][] FIELDS = { { "MOS", "TAIR_MOS" },
			{ "MOG", "TAIR_MOG" }, { "CONC", "NUMERIC(15,6)" },
			{ "GOD", "SMALLINT" } };

	/**
	 * These cached statements are valid only for the connection they were prepared on, which is
	 * why connectionClose resets them to null.
	 */
	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteAllStatement;
	private PreparedStatement insertStatement;
	private PollutantsController pollutantsController;

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected void executeScript() {
		createForeignKey();
	}

	protected void createForeignKey() {
		try {
			String sql = new StringBuilder()
					.append("alter table ")
					.append(getTableName())
					.append(" add foreign key(KODP, NIZ) references ")
					.append("B0302P")
					.append("(KODP, NIZ) on update cascade on delete cascade")
					.toString();
			Statement st = this.getConnection().createStatement();
			st.execute(sql);
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row matches; otherwise the code argument, not the KDZV column, is
	 * handed to initData.
	 */
	public PerspectivePollutant find(String nu, int sourceNumber, int code)
			throws DaoException {
		try {
			// Unlike the cached statements, this one is prepared on every call and closed
			// here.
			PreparedStatement selectStatement = prepareStatement(getSelectSql());
			try {
				selectStatement.setString(1, nu);
				selectStatement.setInt(2, sourceNumber);
				selectStatement.setInt(3, code);
				ResultSet rs = executeQuery(selectStatement);
				try {
					if (!rs.next())
						return null;
					return initData(rs, code);
				} finally {
					rs.close();
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Each row's pollutant code is taken from KDZV, because initData gets null for the code.
	 * Returns an empty list when nothing matches.
	 */
	public List<PerspectivePollutant> getList(String nu, int sourceNumber)
			throws DaoException {
		List<PerspectivePollutant> result = new ArrayList<PerspectivePollutant>();
		try {
			if (selectAllStatement == null) {
				selectAllStatement = prepareStatement(getSelectAllSql()
						+ " where KODP=? and NIZ=?");
			}
			// The parameters are bound again on each call, overwriting the values left from the
			// previous use of the shared statement.
			selectAllStatement.setString(1, nu);
			selectAllStatement.setInt(2, sourceNumber);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					result.add(initData(rs, null));
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	public void delete(String nu, int sourceNumber) throws DaoException {
		try {
			if (deleteAllStatement == null)
				deleteAllStatement = prepareStatement("delete from "
						+ getTableName() + " where KODP=? and NIZ=?");
			deleteAllStatement.setString(1, nu);
			deleteAllStatement.setInt(2, sourceNumber);
			executeUpdate(deleteAllStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Adds one row per list element without removing existing rows; clearing a source is the
	 * separate call delete(nu, sourceNumber).
	 */
	public void insert(String nu, int sourceNumber,
			List<PerspectivePollutant> list) throws DaoException {
		try {
			if (insertStatement == null) {
				insertStatement = prepareStatement(getInsSql());
			}
			for (PerspectivePollutant poll : list) {
				// The bind order assumes getInsSql lists MOS, MOG, CONC and GOD, then the key
				// columns KODP, NIZ and KDZV.
				insertStatement.setDouble(1, poll.getEmissionS());
				insertStatement.setDouble(2, poll.getEmissionY());
				insertStatement.setDouble(3, poll.getConc());
				insertStatement.setInt(4, poll.getPdvYear());

				insertStatement.setString(5, nu);
				insertStatement.setInt(6, sourceNumber);
				insertStatement.setInt(7, poll.getCode());

				executeUpdate(insertStatement);
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Removes the rows for every NIZ under the given KODP, using a one-off statement that is
	 * closed afterwards.
	 */
	public void delete(String nu) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("delete from "
					+ getTableName() + " where KODP=?");
			try {
				statement.setString(1, nu);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * A null iCode means the code is read from the row's KDZV column. Any failure of the pollutant
	 * lookup, including locating the controller, is wrapped in DaoException.
	 */
	private PerspectivePollDetails initData(ResultSet rs, Integer iCode)
			throws SQLException, DaoException {
		int code;
		if (iCode == null) {
			code = rs.getInt("KDZV");
		} else {
			code = iCode;
		}
		Pollutant p = null;
		try {
			p = getPollutantsController().getPollutant(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		// If the controller returns no pollutant for the code, the name and danger class stay null
		// while the numeric figures are still filled in.
		PerspectivePollDetails result = new PerspectivePollDetails(code, p!=null?p.getName():null);
		result.setPdvYear(rs.getInt("GOD"));
		result.setEmissionS(rs.getDouble("MOS"));
		result.setEmissionY(rs.getDouble("MOG"));
		result.setConc(rs.getDouble("CONC"));
		result.setDangerClass(p!= null?p.getDangerClass():null);
		return result;
	}

	/**
	 * The controller is fetched from the service locator on the first call and then reused by this
	 * DAO.
	 */
	public PollutantsController getPollutantsController()
			throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(
							PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	/**
	 * The superclass handler runs first. Close errors are ignored, and the fields are cleared even
	 * when a close fails, so later calls prepare the statements again.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectAllStatement != null)
				selectAllStatement.close();
			if (deleteAllStatement != null)
				deleteAllStatement.close();
			if (insertStatement != null)
				insertStatement.close();
		} catch (Exception exc) {
			// Nothing
		}
		selectAllStatement = null;
		deleteAllStatement = null;
		insertStatement = null;
	}

	/**
	 * Rewrites KODP on all rows holding oldCode, across every NIZ and pollutant code.
	 */
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("update "
					+ getTableName() + " set KODP=? where KODP=?");
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
