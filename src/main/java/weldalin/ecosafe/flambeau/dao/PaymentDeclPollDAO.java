/*
 * Stores pollutant rows of declaration payments in PAYMENT_DECL_FLAM_POLL, keyed by ID, CODE, NUM,
 * SRC and KODP. insert binds ten parameters per pollutant: the four amounts and the row number
 * first, then the key fields, in the order the SQL from getInsSql expects. createDeclPaymentPoll
 * builds the matching pollutant object when rows are read back.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PaymentDeclPollDAO extends PaymentPollDAO {
	final static String TABLE_NAME = "PAYMENT_DECL_FLAM_POLL";

	private final String[][] PK_FIELDS = { { "ID", "NUMERIC(18)" }, { "CODE", "SMALLINT" },
			{ "NUM", "SMALLINT" }, { "SRC", "SMALLINT" }, { "KODP", "TPREDPR" } };

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void insert(List<? extends PaymentPollutant> pollutants, long id) throws DaoException {
		// A null list does nothing; an empty list prepares the statement but executes no update.
		if (pollutants == null)
			return;

		try {
			PreparedStatement statement = prepareStatement(getInsSql());

			try {
				// One statement is reused, and each pollutant rebinds all ten parameters before
				// its own update.
				for (PaymentPollutant poll : pollutants) {
					statement.setDouble(1, poll.getEmissionFact());
					statement.setDouble(2, poll.getSumPdv());
					statement.setDouble(3, poll.getSumVsv());
					statement.setDouble(4, poll.getSumOverLim());
					statement.setInt(5, poll.getRowNumber());
					statement.setLong(6, id);
					statement.setInt(7, poll.getCode());
					statement.setInt(8, poll.getNumber());
					// Each pollutant must be a FlambeauDeclPaymentPollutant, because source and
					// enterprise code come from that type.
					statement.setInt(9, ((FlambeauDeclPaymentPollutant)poll).getSource());
					statement.setString(10, ((FlambeauDeclPaymentPollutant)poll).getNuCode());
					executeUpdate(statement);
				}
			} finally {
				// The statement is closed even when an update throws, and any SQLException leaves
				// as a DaoException.
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	protected PaymentPollutantDetails createDeclPaymentPoll(ResultSet rs, Pollutant p) throws SQLException {
		// Source, enterprise code and number come from the row, while code and name come from p;
		// the last argument is passed as null.
		return new FlambeauDeclPaymentPollutant(rs.getInt("SRC"), p.getCode(), p.getName(), rs.getString("KODP"),
				rs.getInt("NUM"), null); 
	}

}
