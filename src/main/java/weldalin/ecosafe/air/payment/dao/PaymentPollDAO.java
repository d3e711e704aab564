/*
 * Stores the per-pollutant lines of an air payment in table PAYMENT_AIR_POLL, keyed by payment ID,
 * pollutant code and number, holding emissions, sums and limits per category plus an optional
 * fixed coefficient KEC. Construction ensures the table exists, and the executeScript hook ties
 * its rows to PAYMENT_AIR so they follow that table's updates and deletes. remove drops all lines
 * of a payment, insert writes a list under one payment ID, and getList reads them back as
 * PaymentPollutantDetails with name and danger class supplied by PollutantsController.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PaymentPollDAO extends AbstractDao {
	private final String TABLE_NAME = "PAYMENT_AIR_POLL"; //$NON-NLS-1$
	private final String[][] PK_FIELDS = {
		{ "ID", "NUMERIC(18)" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "CODE", "SMALLINT" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "NUM", "SMALLINT" } //$NON-NLS-1$ //$NON-NLS-2$
	};
	private final String[][] FIELDS = {
		{ "EMISS_FACT", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "EMISS_PDV", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "EMISS_VSV", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "EMISS_SLIM", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "SUM_PDV", "NUMERIC(15,2)" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "SUM_VSV", "NUMERIC(15,2)" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "SUM_SLIM", "NUMERIC(15,2)" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "PDV", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "VSV", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "EMISS_PRIV", "TAIR_MOG" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "SUM_PRIV", "NUMERIC(15,2)" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "NUMROW", "SMALLINT" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "KEC", "TN52" } //$NON-NLS-1$ //$NON-NLS-2$
	};

	private PollutantsController pollutantsController;
	
	/**
	 * createIfNotExists runs on every construction, so each new instance checks the table before
	 * use.
	 */
	public PaymentPollDAO() {
		super();
		createIfNotExists();
	}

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
	 * AbstractDao hook; here its only step is adding the foreign key.
	 */
	@Override
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Adds a foreign key from ID to PAYMENT_AIR(ID) with cascading update and delete, so deleting
	 * or renumbering a payment carries over to its lines. Failures are rolled back and printed
	 * rather than thrown, so callers go on even when the key cannot be added.
	 */
	protected void createForeignKey() {
		try {
			String foreignKey = new StringBuilder("alter table ") //$NON-NLS-1$
					.append(getTableName())
					.append(" add foreign key(ID) references ") //$NON-NLS-1$
					.append("PAYMENT_AIR") //$NON-NLS-1$
					.append("(ID) on update cascade on delete cascade").toString(); //$NON-NLS-1$
			Statement statement = getConnection().createStatement();
			try {
				statement.execute(foreignKey);
				commit();
			}
			finally {
				statement.close();
			}
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	
	/**
	 * Deletes every line of payment id in one statement; finding no rows is not an error.
	 */
	public void remove(long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(new StringBuilder("delete from ").append(getTableName()).append(" where ID=?").toString()); //$NON-NLS-1$ //$NON-NLS-2$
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
	
	/**
	 * Writes each pollutant as one row under payment id, reusing one prepared statement.
	 * Parameters 1 to 3 follow PK_FIELDS and 4 to 16 follow FIELDS in declared order, so
	 * reordering either array needs the same change here. A null list writes nothing.
	 */
	public void insert(List<? extends PaymentPollutant> pollutants, long id) throws DaoException {
		if (pollutants == null)
			return;
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				for (PaymentPollutant poll: pollutants) {
					statement.setLong(1, id);
					statement.setInt(2, poll.getCode());
					statement.setInt(3, poll.getNumber());
					statement.setDouble(4, poll.getEmissionFact());
					statement.setDouble(5, poll.getEmissionPdv());
					statement.setDouble(6, poll.getEmissionVsv());
					statement.setDouble(7, poll.getEmissionOverLim());
					statement.setDouble(8, poll.getSumPdv());
					statement.setDouble(9, poll.getSumVsv());
					statement.setDouble(10, poll.getSumOverLim());
					statement.setDouble(11, poll.getPdv());
					statement.setDouble(12, poll.getVsv());
					statement.setDouble(13, poll.getEmissionPriv());
					statement.setDouble(14, poll.getSumPriv());
					statement.setInt(15, poll.getRowNumber());
					// Every element is cast to PaymentPollutantDetails, so any other
					// PaymentPollutant type fails with ClassCastException; KEC is bound only when
					// fixed and otherwise written as SQL NULL.
					if (((PaymentPollutantDetails)poll).isFixKec()) {
						statement.setDouble(16, ((PaymentPollutantDetails)poll).getKec());
					}
					else {
						statement.setString(16, null);
					}
					executeUpdate(statement);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}	

	/**
	 * Rows whose code the controller does not know yield null and are left out, so the list can be
	 * shorter than the stored rows.
	 */
	public List<PaymentPollutant> getList(long id) throws DaoException {
		List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
		try {
			PreparedStatement statement = prepareStatement(new StringBuilder(getSelectAllSql()).append(" where ID=?").toString()); //$NON-NLS-1$
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					PaymentPollutant pp = copyResultToDetails(rs); 
					if (pp != null) {
						list.add(pp);
					}
				}
			}
			finally {
				statement.close();
			}
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Builds a PaymentPollutantDetails from the current row, taking code, name and danger class
	 * from the controller rather than from the table.
	 */
	protected PaymentPollutant copyResultToDetails(ResultSet rs) throws WeldalinException, ServiceLocatorException, SQLException {
		Pollutant p = getPollutantsController().getPollutant(rs.getInt("CODE"));
		if (p != null) {
			PaymentPollutantDetails poll = new PaymentPollutantDetails(p.getCode(), p.getName(), rs.getInt("NUM"), null);
			poll.setEmissionFact(rs.getDouble("EMISS_FACT"));
			poll.setEmissionPdv(rs.getDouble("EMISS_PDV"));
			poll.setEmissionVsv(rs.getDouble("EMISS_VSV"));
			poll.setEmissionOverLim(rs.getDouble("EMISS_SLIM"));
			poll.setSumPdv(rs.getDouble("SUM_PDV"));
			poll.setSumVsv(rs.getDouble("SUM_VSV"));
			poll.setSumOverLim(rs.getDouble("SUM_SLIM"));
			poll.setPdv(rs.getDouble("PDV"));
			poll.setVsv(rs.getDouble("VSV"));
			poll.setEmissionPriv(rs.getDouble("EMISS_PRIV"));
			poll.setSumPriv(rs.getDouble("SUM_PRIV"));
			poll.setRowNumber(rs.getInt("NUMROW"));
			poll.setDangerClass(p.getDangerClass());
			// getDouble returns 0 for SQL NULL, so getString is checked to tell a stored zero from
			// no value; only a non-null KEC marks the coefficient as fixed, matching how insert
			// writes it.
			if (rs.getString("KEC") != null) {
				poll.setKec(rs.getDouble("KEC"));
				poll.setFixKec();
			}
			return poll;
		}
		return null;
	}

	/**
	 * Looked up by class name on the first call and cached in the field.
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}


}
