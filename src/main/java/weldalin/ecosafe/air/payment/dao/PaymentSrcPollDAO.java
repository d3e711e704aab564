/*
 * Stores per-source pollutant payment figures in PAYMENT_AIR_SRCPOLL, keyed by payment ID, source
 * number, pollutant code and NUM. The column, key and table lists feed the inherited
 * PaymentPollDAO logic. insert writes one row per list element under a given payment ID, and
 * copyResultToDetails turns a row back into a details object. The optional KEC column round-trips
 * either as a fixed coefficient or as NULL.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class PaymentSrcPollDAO extends PaymentPollDAO {

	private static final String TABLE_NAME = "PAYMENT_AIR_SRCPOLL";

	/**
	 * Key columns. insert binds them as parameters 15 to 18, in this same order, after all of
	 * FIELDS.
	 */
	private static final String[][] PK_FIELDS = { { "ID", "NUMERIC(18)" },
			{ "SRCNUM", "SMALLINT" }, { "CODE", "SMALLINT" },
			{ "NUM", "SMALLINT" } };

	/**
	 * Non-key columns, which insert binds as parameters 1 to 14 in this order. Reordering entries
	 * here requires reordering the setter calls in insert.
	 */
	private static final String[][] FIELDS = { { "EMISS_FACT", "TAIR_MOG" },
			{ "EMISS_PDV", "TAIR_MOG" }, { "EMISS_VSV", "TAIR_MOG" },
			{ "EMISS_SLIM", "TAIR_MOG" }, { "SUM_PDV", "NUMERIC(15,2)" },
			{ "SUM_VSV", "NUMERIC(15,2)" }, { "SUM_SLIM", "NUMERIC(15,2)" },
			{ "PDV", "TAIR_MOG" }, { "VSV", "TAIR_MOG" },
			{ "EMISS_PRIV", "TAIR_MOG" }, { "SUM_PRIV", "NUMERIC(15,2)" },
			{ "NUMROW", "SMALLINT" }, { "ALLVSV", "TAIR_MOG" },
			{ "KEC", "TN52" } };

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Links each row to its parent by ID with cascading update and delete, so removing a
	 * PAYMENT_AIR_SRC row also removes its pollutant rows. Failures are rolled back and printed,
	 * not thrown.
	 */
	protected void createForeignKey() {
		try {

			String sql = new StringBuilder("alter table ")
					.append(getTableName())
					.append(" add foreign key(ID) references ")
					.append("PAYMENT_AIR_SRC")
					.append("(ID) on update cascade on delete cascade")
					.toString();

			Statement statement = getConnection().createStatement();

			try {
				statement.execute(sql);
				commit();
			} finally {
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

	public void insert(List<? extends PaymentPollutant> list, long paymentId)
			throws DaoException {
		// A null list does nothing. An empty list prepares and closes the statement without
		// writing any row.
		if (list == null)
			return;
		try {

			PreparedStatement statement = prepareStatement(getInsSql());
			try {
				for (PaymentPollutant pp : list) {
					statement.setDouble(1, pp.getEmissionFact());
					statement.setDouble(2, pp.getEmissionPdv());
					statement.setDouble(3, pp.getEmissionVsv());
					statement.setDouble(4, pp.getEmissionOverLim());

					statement.setDouble(5, pp.getSumPdv());
					statement.setDouble(6, pp.getSumVsv());
					statement.setDouble(7, pp.getSumOverLim());

					statement.setDouble(8, pp.getPdv());
					statement.setDouble(9, pp.getVsv());

					statement.setDouble(10, pp.getEmissionPriv());
					statement.setDouble(11, pp.getSumPriv());
					statement.setInt(12, pp.getRowNumber());

					statement.setDouble(13, pp.getAllVsv());
					// Every element must also be a PaymentPollutantDetails and a
					// PaymentSrcPollutant, or these casts throw ClassCastException. A KEC that is
					// not fixed is written as SQL NULL, which copyResultToDetails reads back as
					// not fixed.
					if (((PaymentPollutantDetails) pp).isFixKec())
						statement.setDouble(14,
								((PaymentPollutantDetails) pp).getKec());
					else
						statement.setString(14, null);

					statement.setLong(15, paymentId);
					statement.setInt(16, ((PaymentSrcPollutant) pp)
							.getSourceNumber());
					statement.setInt(17, pp.getCode());
					statement.setInt(18, pp.getNumber());

					executeUpdate(statement);

				}
			} finally {
				statement.close();
			}

		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	protected PaymentSrcPollutant copyResultToDetails(ResultSet rs)
			throws WeldalinException, ServiceLocatorException, SQLException {
		// Returns null for a row whose CODE the pollutants controller does not resolve, so callers
		// get nulls for unknown codes.
		Pollutant p = getPollutantsController().getPollutant(rs.getInt("CODE"));
		if (p != null) {
			PaymentSrcPollutantDetails poll = new PaymentSrcPollutantDetails(
					p.getCode(), rs.getInt("SRCNUM"), p.getName(), rs.getInt("NUM"),
					null);

			poll.setEmissionFact(rs.getDouble("EMISS_FACT"));
			poll.setEmissionPdv(rs.getDouble("EMISS_PDV"));
			poll.setEmissionVsv(rs.getDouble("EMISS_VSV"));
			poll.setEmissionOverLim(rs.getDouble("EMISS_SLIM"));

			poll.setSumPdv(rs.getDouble("SUM_PDV"));
			poll.setSumVsv(rs.getDouble("SUM_VSV"));
			poll.setSumOverLim(rs.getDouble("SUM_SLIM"));

			poll.setPdv(rs.getDouble("PDV"));
			poll.setVsv(rs.getDouble("VSV"));
			poll.setAllVsv(rs.getDouble("ALLVSV"));
			poll.setDangerClass(p.getDangerClass());

			// KEC is tested through getString because getDouble returns 0 for NULL, which would
			// make a stored zero look the same as no fixed value.
			if (rs.getString("KEC") != null) {
				poll.setKec(rs.getDouble("KEC"));
				poll.setFixKec();
			}
			poll.setEmissionPriv(rs.getDouble("EMISS_PRIV"));
			poll.setSumPriv(rs.getDouble("SUM_PRIV"));

			poll.setRowNumber(rs.getInt("NUMROW"));

			return poll;
		} else
			return null;
	}

}
