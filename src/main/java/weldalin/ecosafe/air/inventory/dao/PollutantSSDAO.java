/*
 * Stores PollutantES lists in table B0304, keyed by year, enterprise code, source number and
 * pollutant code. Loading turns each row into a PollutantESDetails whose name data and danger
 * class come from the pollutant classifier, which is fetched from the service locator once and
 * kept; the sed factor comes from the row. Insert fills in a missing sed factor from the
 * classifier before writing. The select, the per-source delete and the insert are prepared on
 * first use and dropped in connectionClose, while the other deletes and the rename use one-off
 * statements.
 */
package weldalin.ecosafe.air.inventory.dao;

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

public class PollutantSSDAO extends AbstractDao implements PollutantSSController {

	private static final String TABLE_NAME = "B0304";
	
	private static final String[][] PK_FIELDS = new String[][] {
		{"YEAR_", "smallint"},
		{"KODP", "varchar(20)"},
		{"NIZ", "smallint"},
		{"KDZV", "smallint"}
	};
	

	/**
	 * Insert binds these as parameters 5–10, in this order, after the four key columns.
	 */
	private static final String[][] FIELDS = new String[][] {
		{"F", "numeric(3,1)"},
		{"MOS", "TAIR_MOS"},
		{"MOG", "TAIR_MOG"},
		{"PDVS", "TAIR_MOS"},
		{"PDVG", "TAIR_MOG"},
		{"KONC2", "double precision"}
	};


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
	 * Each matching row becomes one entry; the list is empty when nothing matches.
	 */
	@Override
	public List<PollutantES> getList(int year, String nu, int sourceNumber) throws DaoException {
		List<PollutantES> result = new ArrayList<PollutantES>();
		
		try {
			if (selectAllStatement == null) {
				String selectAll = getSelectAllSql() + " where YEAR_=? and KODP=? and NIZ=?";
				selectAllStatement = prepareStatement(selectAll);
			}
			
			selectAllStatement.setInt(1, year);
			selectAllStatement.setString(2, nu);
			selectAllStatement.setInt(3, sourceNumber);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					result.add(initData(rs));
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
	public void delete(int year, String nu, int sourceNumber)
			throws DaoException {
		try {
			if (deleteAllStatement == null) {
				String deleteAll = "delete from " + getTableName() + " where YEAR_=? and KODP=? and NIZ=?";
				deleteAllStatement = prepareStatement(deleteAll);
			}
			
			deleteAllStatement.setInt(1, year);
			deleteAllStatement.setString(2, nu);
			deleteAllStatement.setInt(3, sourceNumber);
			executeUpdate(deleteAllStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void insert(int year, String nu, int sourceNumber,
			List<PollutantES> list) throws DaoException {
		try {
			if (insertStatement == null) {
				insertStatement = prepareStatement(getInsertSql());
			}
			
			for (PollutantES poll : list) {
				// Null entries are skipped without writing a row.
				if (poll == null) {
					continue;
				}
				
				insertStatement.setInt(1, year);
				insertStatement.setString(2, nu);
				insertStatement.setInt(3, sourceNumber);
				insertStatement.setInt(4, poll.getCode());
				// A sed factor of 0 counts as unset. It is looked up in the classifier and written
				// back onto the caller's object before being stored, so this call changes the list
				// it is given. A code missing from the classifier raises a DaoException naming the
				// code and the pollutant name; since it is thrown inside the try, the catch below
				// wraps it in a second DaoException.
				if (poll.getSedFactor() == 0f) {
					Pollutant p;
					try {
						p = getPollutantsController().getPollutant(poll.getCode());
						if (p == null) {
							throw new DaoException("Вещества " + poll.getCode() + " " + poll.getName() + " нет в классификаторе.");
						}
						poll.setSedFactor(p.getSedFactor()); 
					} catch (Exception e) {
						throw new DaoException(e);
					}
				}
				insertStatement.setDouble(5, poll.getSedFactor());
				// MOS and MOG receive getBeforeC and getBefore.
				if (poll instanceof PollutantES) {
					insertStatement.setDouble(6, poll.getBeforeC());
					insertStatement.setDouble(7, poll.getBefore());
				} else {
					insertStatement.setDouble(6, poll.getEmissionS());
					insertStatement.setDouble(7, poll.getEmissionY());
				}
				insertStatement.setDouble(8, poll.getPdvS());
				insertStatement.setDouble(9, poll.getPdvY());
				insertStatement.setDouble(10, poll.getConc());
				executeUpdate(insertStatement);
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Removes the rows of every source for one year and enterprise code. The local statement is
	 * closed in finally, and its name hides the cached field of the same name.
	 */
	@Override
	public void delete(int year, String nu) throws DaoException {
		try {
			PreparedStatement deleteAllStatement = prepareStatement("delete from " + getTableName() + " where YEAR_=? and KODP=?");
			try {
				deleteAllStatement.setInt(1, year);
				deleteAllStatement.setString(2, nu);
				executeUpdate(deleteAllStatement);
			} finally {
				deleteAllStatement.close();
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
	 * Builds one entry from the current row. A code missing from the classifier gives an entry
	 * with just that code and a danger class of 0. In both cases the row's F value becomes the sed
	 * factor.
	 */
	private PollutantES initData(ResultSet rs) throws SQLException, DaoException {
		int code = rs.getInt("KDZV");
		Pollutant p = null;
		try {
			p = getPollutantsController().getPollutant(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		PollutantESDetails result;
		if (p == null) {
			result = new PollutantESDetails(code, null);
		} else {
			result = new PollutantESDetails(p);
		}

		
		result.setConc(rs.getDouble("KONC2"));
		result.setSedFactor(rs.getFloat("F"));
		result.setEmissionS(rs.getDouble("MOS"));
		result.setEmissionY(rs.getDouble("MOG"));
		result.setPdvS(rs.getDouble("PDVS"));
		result.setPdvY(rs.getDouble("PDVG"));
		result.setDangerClass(p != null ? p.getDangerClass() : 0);

		return result;
	}

	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController)ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	/**
	 * Closes the cached statements, ignoring close errors, and clears them so the next call
	 * prepares them again.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectAllStatement != null) selectAllStatement.close();
			if (deleteAllStatement != null) deleteAllStatement.close();
			if (insertStatement != null) insertStatement.close();
		} catch (Exception e1) {}
		selectAllStatement = null;
		deleteAllStatement = null;
		insertStatement = null;
	}

	@Override
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
		try {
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
	
	
}
