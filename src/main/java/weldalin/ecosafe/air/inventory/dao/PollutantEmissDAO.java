/*
 * Loads, deletes and inserts the pollutant rows of table B03011, keyed by an enterprise code, a
 * period, a record id and a pollutant code, and changes the code or lists the control names. Each
 * loaded row becomes a PollutantESDetails filled from the row and from the pollutant classifier,
 * which getPollutantsController fetches from the service locator once and keeps. The select, the
 * two keyed deletes, the insert and the control-period update are prepared on first use and reused
 * until connectionClose closes and clears them. The list of control names is built once and then
 * kept.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ControlPeriod;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;
import and.util.Debug;
import and.util.SortedList;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PollutantEmissDAO extends AbstractDao implements
		PollutantEmissController {

	private static final Logger log = LoggerFactory.getLogger(PollutantEmissDAO.class);

	private static final String TABLE_NAME = "B03011";
	
	/**
	 * Key columns, in the order insert binds them as parameters 1–4: enterprise code, period,
	 * record id and pollutant code.
	 */
	private static final String[][] PK_FIELDS = new String[][] {
		{"KODP", "varchar(20)"},
		{"KV", "smallint"},
		{"ID", "numeric(18)"},
		{"KDZV", "smallint"}
	};
	

	/**
	 * Data columns; insert binds them as parameters 5–11 in this same order, so reordering this
	 * array means renumbering there.
	 */
	private static final String[][] FIELDS = new String[][] {
		{"MOS", "TAIR_MOS"},
		{"MOG", "TAIR_MOG"},
		{"KONC", "double precision"},
		{"CONTROLPERIODN", "TSMALL"},
		{"CONTROLPERIOD", "TSMALL"},
		{"CONTROL", "TCHAR250"},
		{"LASTCONTROL", "TDATE"}
	};

	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteAllStatement;
	private PreparedStatement deleteByIdStatement;
	private PreparedStatement insertStatement;
	
	private PollutantsController pollutantsController;
	/**
	 * Filled by the first call to getControlNames and returned unchanged by every later call.
	 */
	private List<String> controlList;
	
	private Debug debug;
	
	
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
	public List<IPollutantAir> getList(String nu, int period, long id) throws DaoException {
		List<IPollutantAir> result = new ArrayList<IPollutantAir>();
		// An id of 0 returns an empty list without querying the database.
		if (id == 0L) {
			return result;
		}
		
		try {
			// Prepared on the first call and kept until connectionClose clears it; the parameters
			// are bound again on each call.
			if (selectAllStatement == null) {
				String selectAll = getSelectAllSql() + " where KODP=? and KV=? and ID=?";
				selectAllStatement = prepareStatement(selectAll);
			}
			
			selectAllStatement.setString(1, nu);
			selectAllStatement.setInt(2, period);
			selectAllStatement.setLong(3, id);
			
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					IPollutantAir poll = initData(rs);
					if (poll != null) {
						result.add(poll);
					}
				}
			} finally {
				rs.close();
			}

		} catch (SQLException e) {
			throw new DaoException(e);
		}
		
		return result;
	}

	@Override
	public void delete(String nu, int period, long id) throws DaoException {
		try {
			if (deleteAllStatement == null) {
				String deleteAll = "delete from " + getTableName() + " where KODP=? and KV=? and ID=?";
				deleteAllStatement = prepareStatement(deleteAll);
			}
			
			deleteAllStatement.setString(1, nu);
			deleteAllStatement.setInt(2, period);
			deleteAllStatement.setLong(3, id);
			
			executeUpdate(deleteAllStatement);
			
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Builds one pollutant from the current row. The classifier supplies the name data, sed factor
	 * and danger class, and the row supplies emissions, concentration, control period, control
	 * name and last control date. A code missing from the classifier still yields an entry with
	 * that code, a sed factor of 0 and a danger class of 0. Any classifier failure is wrapped in
	 * DaoException.
	 */
	private IPollutantAir initData(ResultSet rs) throws SQLException, DaoException {
		int code = rs.getInt("KDZV");
		Pollutant p;
		try {
			p = getPollutantsController().getPollutant(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		PollutantAir result;
		if (p == null) {
			result = new PollutantESDetails(code, null);
		} else {
			result = new PollutantESDetails(p);
		}
		if (result != null) {
			result.setSedFactor(p != null ? p.getSedFactor() : 0f);
			result.setEmissionS(rs.getDouble("MOS"));
			result.setEmissionY(rs.getDouble("MOG"));
			result.setConc(rs.getDouble("KONC"));
			result.setControlPeriod(new ControlPeriod(rs.getInt("CONTROLPERIODN"), rs.getInt("CONTROLPERIOD")));
			result.setControlName(rs.getString("CONTROL"));
			result.setDangerClass(p != null ? p.getDangerClass() : 0);
			Date date = rs.getDate("LASTCONTROL");
			and.swing.Date newDate = new and.swing.Date();
			// A null LASTCONTROL leaves the last control date unset rather than storing an empty
			// date.
			if (date != null) {
				newDate.setTime(date.getTime());
				result.setLastControlDate(newDate);
			}
			
			// Called after every setter above, so a freshly loaded entry starts with its emission
			// flag reset.
			result.resetEmissionDirty();
		}
		return result;
	}

	/**
	 * Looked up from the service locator on first use and cached; a failed lookup throws
	 * ServiceLocatorException.
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController)ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	@Override
	public void delete(String nu, long id) throws DaoException {
		try {
			if (deleteByIdStatement == null) {
				String deleteAll = "delete from " + getTableName() + " where KODP=? and ID=?";
				deleteByIdStatement = prepareStatement(deleteAll);
			}
			
			deleteByIdStatement.setString(1, nu);
			deleteByIdStatement.setLong(2, id);
			
			executeUpdate(deleteByIdStatement);
			
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		
	}

	@Override
	public void insert(String nu, int period, long id,
			List<IPollutantAir> list) throws DaoException {
		try {
			if (insertStatement == null) {
				insertStatement = prepareStatement(getInsertSql());
			}
			
			// Runs one insert per element. If one fails, the elements before it have already been
			// executed and DaoException is thrown.
			for (IPollutantAir poll : list) {
				insertStatement.setString(1, nu);
				insertStatement.setInt(2, period);
				insertStatement.setLong(3, id);
				insertStatement.setInt(4, poll.getCode());
				// For PollutantES entries, MOS and MOG receive getBeforeC and getBefore instead of
				// getEmissionS and getEmissionY.
				if (poll instanceof PollutantES) {
					insertStatement.setDouble(5, ((PollutantES) poll).getBeforeC());
					insertStatement.setDouble(6, ((PollutantES) poll).getBefore());
				} else {
					insertStatement.setDouble(5, poll.getEmissionS());
					insertStatement.setDouble(6, poll.getEmissionY());
				}
				insertStatement.setDouble(7, poll.getConc());

				// A missing control period is stored as 0 and 0.
				insertStatement.setInt(8, poll.getControlPeriod() != null ? poll.getControlPeriod().getN() : 0);
				insertStatement.setInt(9, poll.getControlPeriod() != null ? poll.getControlPeriod().getPeriod() : 0);
				insertStatement.setString(10, poll.getControlName());
				// Every element must be a PollutantAir, because this cast runs whichever branch
				// was taken above.
				if (((PollutantAir)poll).getLastControlDate() != null) {
					and.swing.Date date = ((PollutantAir)poll).getLastControlDate();
					java.sql.Date newDate = new java.sql.Date(date.getTime());
					insertStatement.setDate(11, newDate);
				} else {
					insertStatement.setDate(11, null);
				}
				executeUpdate(insertStatement);
				((PollutantAir)poll).resetEmissionDirty();
			}
			
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private String getUpdateCpSql() {
		return "update " + TABLE_NAME + " set CONTROLPERIODN = ?, CONTROLPERIOD =? where KODP=? and KV=? and ID=? and KDZV=?";
	}

	private PreparedStatement updateCPStatement;
	/**
	 * Sets only the two control-period columns of one pollutant row. If either part of cp is 0,
	 * nothing is written, so (0, 3) and (2, 0) are both skipped. SQL and DAO errors are printed
	 * rather than thrown, so the caller cannot tell whether the row changed.
	 */
	@Override
	public void updateControlPeriod(String nu, int period, long id, int pollCode,
			ControlPeriod cp) {
		try {
			if (updateCPStatement == null) {
				updateCPStatement = prepareStatement(getUpdateCpSql());
			}
			
			if (cp.getN() == 0 || cp.getPeriod() == 0) {
				return;
			}
			updateCPStatement.setInt(1, cp.getN());
			updateCPStatement.setInt(2, cp.getPeriod());
			updateCPStatement.setString(3, nu);
			updateCPStatement.setInt(4, period);
			updateCPStatement.setLong(5, id);
			updateCPStatement.setInt(6, pollCode);
			executeUpdate(updateCPStatement);
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}

	public void updateControlPeriod(String nu, int period, long id,
			IPollutantAir poll) {
	}

	/**
	 * Closes the cached statements and nulls them, so the next call prepares them again on the new
	 * connection.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectAllStatement != null) selectAllStatement.close();
			if (deleteAllStatement != null) deleteAllStatement.close();
			if (deleteByIdStatement != null) deleteByIdStatement.close();
			if (insertStatement != null) insertStatement.close();
			if (updateCPStatement != null) updateCPStatement.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		selectAllStatement = null;
		deleteAllStatement = null;
		deleteByIdStatement = null;
		insertStatement = null;
		updateCPStatement = null;
	}

	@Override
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
		try {
			// One-off statement, closed in finally because it is not kept like the cached ones.
			PreparedStatement statement = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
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


	@Override
	public void delete(String nu) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where KODP=?");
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
	 * Returns the distinct non-blank control names, trimmed and held in a SortedList, plus the
	 * fixed name if it is absent. Only the first call builds the list; later calls return it
	 * whatever nuCode they pass. This also holds after a failed query, when the list may contain
	 * only the fixed name.
	 */
	@Override
	public List<String> getControlNames(String nuCode) {
		if (controlList != null) {
			return controlList;
		}
		controlList = new SortedList<String>();
		try {
			
			// 0 - all records, 1 - code prefix ending with "*", 2 - exact code
			int mode = 0;
			String sql = "";
			if ("".equals(nuCode)) {
				mode = 0;
			} else if (nuCode.contains("*")) {
				mode = 1;
				// Drops the last character, taken to be the "*": "12*" becomes the prefix "12"
				// passed to SpisokAllPRName.
				nuCode = nuCode.substring(0, nuCode.length() - 1);
			} else {
				mode = 2;
			}
			
			switch (mode) {
			case 1:
				sql = "select distinct b.CONTROL from SpisokAllPRName(?) a left join " + getTableName() + " b on b.KODP=a.KODP";
				break;
			case 2:
				sql = "select distinct CONTROL from " + getTableName() + " where KODP=?";
				break;
			default:
				sql = "select distinct CONTROL from " + getTableName() + " order by 1";
				break;
			}
			
			PreparedStatement selectNameStatement = prepareStatement(sql);
			// Modes 1 and 2 bind the code to the single parameter; the mode 0 query has none.
			if (mode != 0) {
				selectNameStatement.setString(1, nuCode);
			}
			ResultSet rs = executeQuery(selectNameStatement);
			try {
				while (rs.next()) {
					String name = rs.getString(1);
					if (name == null || name.trim().length() <= 0) {
						continue;
					}
					controlList.add(name.trim());
				}
			} finally {
				rs.close();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		// Added even when the query found nothing or failed, so the list is never empty.
		if (!controlList.contains("Силами предприятия")) {
			controlList.add("Силами предприятия");
		}
		return controlList;
	}

}
