/*
 * Stores and reads per-source pollutant rows in table OND86_EP, keyed by ID, source number NIZ and
 * pollutant code KDZV. The select, delete-by-source and insert statements are prepared on first
 * use and cached in fields. They are closed when connectionClose reports that the connection is
 * closing. Reads and inserts both use a PollutantsController, fetched once through the service
 * locator. On read it fills in pollutant names, and on insert it fills in missing settling
 * factors.
 */
package weldalin.failure.ond86.request;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PollutantSSDAO extends AbstractDao {
	private static final String TABLE_NAME = "OND86_EP";
	private static final String[][] PK_FIELDS = { { "ID", "integer" },
			{ "NIZ", "smallint" }, { "KDZV", "smallint" } };
	private static final String[][] FIELDS = { { "F", "numeric(3,1)" },
			{ "MOS", "double precision" }, { "MOG", "double precision" },
			{ "KONC2", "double precision" } };
	/**
	 * Cached statements belong to the current connection. connectionClose sets them to null so the
	 * next call prepares them again.
	 */
	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteAllStatement;
	private PreparedStatement insertStatement;
	private PollutantsController pollutantsController;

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

	/**
	 * Returns one PollutantES per row that matches both ID and source number, or an empty list
	 * when no row matches. The result set is closed even if building a row fails.
	 */
	public List<PollutantES> getList(int id, int sourceNumber)
			throws DaoException {
		List<PollutantES> result = new ArrayList<PollutantES>();
		try {
			if (selectAllStatement == null)
				selectAllStatement = prepareStatement(getSelectAllSql()
						+ " where ID=? and NIZ=?");
			selectAllStatement.setInt(1, id);
			selectAllStatement.setInt(2, sourceNumber);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next())
					result.add(initData(rs));
				return result;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void delete(int id, int sourceNumber) throws DaoException {
		try {
			if (deleteAllStatement == null)
				deleteAllStatement = prepareStatement("delete from "
						+ getTableName() + " where ID=? and NIZ=?");
			deleteAllStatement.setInt(1, id);
			deleteAllStatement.setInt(2, sourceNumber);
			executeUpdate(deleteAllStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Writes one row per list entry with the cached insert statement, and an empty list writes
	 * nothing. Existing rows are not removed here.
	 */
	public void insert(int id, int sourceNumber, List<PollutantES> list)
			throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsSql());
			for (PollutantES poll : list) {
				// A settling factor of 0 counts as unset and is taken from the classifier, and
				// that value is written back into the caller's object. A code missing from the
				// classifier stops the loop at that entry.
				if (poll.getSedFactor() == 0) {
					try {
						Pollutant p = getPollutantsController().getPollutant(
								poll.getCode());
						if (p == null)
							throw new DaoException("Вещества " + poll.getCode()
									+ " " + poll.getName()
									+ " нет в классификаторе.");
						poll.setSedFactor(p.getSedFactor());
					} catch (Exception e) {
						// This also catches the DaoException thrown just above, so it reaches the
						// caller wrapped in another DaoException.
						throw new DaoException(e);
					}
				}
				// Parameters 1 to 4 follow FIELDS order (F, MOS, MOG, KONC2) and parameters 5 to 7
				// follow PK_FIELDS order (ID, NIZ, KDZV), so getInsSql must list the columns in
				// that sequence.
				insertStatement.setDouble(1, poll.getSedFactor());
				insertStatement.setDouble(2, poll.getEmissionS());
				insertStatement.setDouble(3, poll.getEmissionY());
				insertStatement.setDouble(4, poll.getConc());
				insertStatement.setInt(5, id);
				insertStatement.setInt(6, sourceNumber);
				insertStatement.setInt(7, poll.getCode());
				executeUpdate(insertStatement);
			}

		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Removes the rows of every source under the given ID. Unlike the other operations, its
	 * statement is prepared on each call and closed straight after.
	 */
	public void delete(int id) throws DaoException {
		try {
			PreparedStatement deleteAllStatement = prepareStatement("delete from "
					+ getTableName() + " where ID=?");
			try {
				deleteAllStatement.setInt(1, id);
				executeUpdate(deleteAllStatement);
			} finally {
				deleteAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Builds a PollutantESDetails from the current row. The name comes from the classifier and is
	 * null when the code is not listed there. F is read as a float.
	 */
	private PollutantES initData(ResultSet rs) throws SQLException,
			DaoException {
		int code = rs.getInt("KDZV");
		Pollutant p = null;
		try {
			p = getPollutantsController().getPollutant(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		PollutantESDetails result = new PollutantESDetails(code, p != null ? p
				.getName() : null);
		result.setConc(rs.getDouble("KONC2"));
		result.setSedFactor(rs.getFloat("F"));
		result.setEmissionS(rs.getDouble("MOS"));
		result.setEmissionY(rs.getDouble("MOG"));
		return result;
	}

	/**
	 * Looked up once through the service locator and then reused. A lookup failure surfaces as
	 * ServiceLocatorException, which the methods above wrap in DaoException.
	 */
	public PollutantsController getPollutantsController()
			throws ServiceLocatorException {
		if (pollutantsController == null)
			pollutantsController = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(PollutantsController.class.getName());
		return pollutantsController;
	}
	/**
	 * Errors while closing are ignored, so the three fields are reset to null afterwards in every
	 * case.
	 */
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectAllStatement != null)
				selectAllStatement.close();
			if (deleteAllStatement != null)
				deleteAllStatement.close();
			if (insertStatement != null)
				insertStatement.close();
		} catch (Exception e2) {
		}
		selectAllStatement = null;
		deleteAllStatement = null;
		insertStatement = null;

	}
}
