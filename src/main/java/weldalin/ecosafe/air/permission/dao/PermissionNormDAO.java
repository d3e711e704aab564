/*
 * Reads and writes emission norms per permission in RAZRVBR_NORM; a subclass switches the table by
 * overriding getTableName, which every SQL builder here calls. Rows are keyed by permission id,
 * source number, pollutant code and year, and carry two emission values. Reads resolve each
 * pollutant code through a lazily looked-up PollutantsController and leave out rows whose
 * pollutant is not found. saveNorms replaces a permission's rows by deleting them and then
 * inserting the new list.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionNormDAO extends AbstractDao {

	static final String								TABLE_NAME							= "RAZRVBR_NORM";
	protected static final Logger		log					= LoggerFactory.getLogger(PermissionNormDAO.class);

	private PermissionYearNormDAO yearNormDao;

	private PollutantsController					pollutantsController;

	/**
	 * Pairs of column name and type; insert binds RAZR, NIZ, KDZV, YEAR_ and then the MOS, MOG
	 * pair of FIELDS in exactly this order.
	 */
	private static final String[][] PK_FIELDS = { { "RAZR", "TID" }, { "NIZ", "TNIZ" }, { "KDZV", "INTEGER" },
			{ "YEAR_", "TYEAR" } };

	private static final String[][] FIELDS = { { "MOS", "TAIR_MOS" }, { "MOG", "TAIR_MOG" } };

	private String getDeleteAllSql() {
		StringBuilder b = new StringBuilder("delete from ").append(getTableName());
		b.append(" where RAZR=?");
		return b.toString();
	}

	private String getSelectRazrSql() {
		StringBuilder b = new StringBuilder("select NIZ, KDZV, YEAR_ ,MOS, MOG from ").append(getTableName());
		b.append(" where RAZR=?");
		return b.toString();
	}

	private String getSelectRazrYearSql() {
		StringBuilder b = new StringBuilder("select NIZ, KDZV, YEAR_ ,MOS, MOG from ").append(getTableName());
		b.append(" where RAZR=? and Year_=?");
		return b.toString();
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
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * A lookup failure is thrown to the caller, and the list readers wrap it in a DaoException.
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(
					PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	/**
	 * Returns every year's norms for the permission; the seasonal factor is copied from the
	 * resolved pollutant, not read from the table.
	 */
	public List<NormSP> getList(long id) throws DaoException {
		List<NormSP> result = new ArrayList<NormSP>();
		try {
			PreparedStatement statement = prepareStatement(getSelectRazrSql());
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Pollutant p = null;
					try {
						// The pollutant is looked up once per row, and any failure aborts the read
						// as a DaoException.
						p = getPollutantsController().getPollutant(rs.getInt("KDZV"));
					} catch (Exception e) {
						throw new DaoException(e);
					}
					// A row whose pollutant code resolves to null is left out without an error.
					if (p != null) {
						NormSP nsp = new NormSP(rs.getInt("NIZ"), p, rs.getInt("YEAR_"));
						nsp.setSedFactor(p.getSedFactor());
						nsp.setEmissionS(rs.getDouble("MOS"));
						nsp.setEmissionY(rs.getDouble("MOG"));
						result.add(nsp);
					}
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	/**
	 * Same as getList(long) but limited to one year through the second bind.
	 */
	public List<NormSP> getList(long id, int year) throws DaoException {
		List<NormSP> result = new ArrayList<NormSP>();
		try {
			PreparedStatement statement = prepareStatement(getSelectRazrYearSql());
			try {
				statement.setLong(1, id);
				statement.setInt(2, year);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Pollutant p = null;
					try {
						p = getPollutantsController().getPollutant(rs.getInt("KDZV"));
					} catch (Exception e) {
						throw new DaoException(e);
					}
					if (p != null) {
						NormSP nsp = new NormSP(rs.getInt("NIZ"), p, rs.getInt("YEAR_"));
						nsp.setSedFactor(p.getSedFactor());
						nsp.setEmissionS(rs.getDouble("MOS"));
						nsp.setEmissionY(rs.getDouble("MOG"));
						result.add(nsp);
					}
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	/**
	 * The delete is not committed by remove; if norms is null, insert returns before its commit,
	 * so the delete stays uncommitted here.
	 */
	public void saveNorms(long id, List<NormSP> norms) throws DaoException {
		remove(id);
		insert(norms, id);
	}

	public void remove(long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getDeleteAllSql());
			try {
				statement.setLong(1, id);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(List<NormSP> norms, long id) throws DaoException {
		if (norms == null) {
			return;
		}
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				for (NormSP p : norms) {
					int i = 1;
					statement.setLong(i++, id);
					statement.setInt(i++, p.getSourceNumber());
					statement.setInt(i++, p.getCode());
					statement.setInt(i++, p.getYear());
					statement.setDouble(i++, p.getEmissionS());
					statement.setDouble(i++, p.getEmissionY());
					executeUpdate(statement);
				}
				// One commit after all rows, so a row that fails leaves the earlier inserts
				// uncommitted by this method.
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	/**
	 * Created on first call and reused afterwards.
	 */
	private PermissionYearNormDAO getYearNormsDAO() {
		if (yearNormDao == null)
			yearNormDao = new PermissionYearNormDAO();
		return yearNormDao;
	}
}
