/*
 * Handles declaration payments by extending PaymentDAO with four extra integer columns: KINDUSE,
 * KNMMUse, P1 and P2. The field list appends these columns after the inherited ones. Reading adds
 * them on top of the base mapping, writing appends them through addNext, and pollutants go through
 * PaymentDeclPollDAO. getPackage wraps a declaration payment in an export package with a caption
 * built from its period and year.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.flambeau.FlambeauDeclPackage;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.FlambeauPayment;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class PaymentDeclDAO extends PaymentDAO {
	private static final String KINDUSE = "KINDUSE",
			KNMMUSE_STRING = "KNMMUse", P1 = "P1", P2 = "P2";

	private static final String[][] FIELDS_2 = { { KINDUSE, "TN10" },
			{ KNMMUSE_STRING, "TN10" }, { P1, "TN10" }, { P2, "TN10" } };

	private PaymentDeclPollDAO pollDao;

	@Override
	protected String[][] getFieldsList() {
		// copyOf keeps the inherited FIELDS first and leaves four null slots, which the loop
		// fills; n base entries give n + 4.
		String[][] newFields = Arrays.copyOf(FIELDS, FIELDS.length
				+ FIELDS_2.length);
		for (int i = 0; i < FIELDS_2.length; i++) {
			newFields[FIELDS.length + i] = FIELDS_2[i];
		}
		return newFields;
	}

	@Override
	protected FlambeauPayment createPayment(long id) {
		return new FlambeauDeclPayment(id);
	}

	@Override
	protected Payment resultSetToShortDetails(ResultSet rs) throws SQLException, DaoException,
			ServiceLocatorException {
		// The cast holds because createPayment here always returns a FlambeauDeclPayment.
		FlambeauDeclPayment _payment = (FlambeauDeclPayment)super.resultSetToShortDetails(rs);

		_payment.setKIndUse(rs.getInt(KINDUSE) == 1);
		_payment.setKNmmUse(rs.getInt(KNMMUSE_STRING) == 1);

		// Only 1 sets a flag, and any other value resets it, so both K-factor flags always end up
		// matching the row.
		if (rs.getInt(P1) == 1) {
			_payment.getKFactor().setP1();
		} else {
			_payment.getKFactor().resetP1();
		}

		if (rs.getInt(P2) == 1) {
			_payment.getKFactor().setP2();
		} else {
			_payment.getKFactor().resetP2();
		}

		return _payment;
	}

	@Override
	protected int addNext(Payment payment, PreparedStatement statement, int i) throws SQLException {
		// The order KINDUSE, KNMMUse, P1, P2 matches FIELDS_2, and the returned index is the next
		// free placeholder, used for the id.
		statement.setInt(i++, payment.isKIndUse() ? 1 : 0);
		statement.setInt(i++, ((FlambeauDeclPayment) payment).isKNmmUse() ? 1 : 0);
		statement.setInt(i++, ((FlambeauDeclPayment) payment).getKFactor().isP1() ? 1 : 0);
		statement.setInt(i++, ((FlambeauDeclPayment) payment).getKFactor().isP2() ? 1 : 0);
		return i;
	}

	@Override
	protected PaymentPollDAO createPollDao() {
		return new PaymentDeclPollDAO();
	}

	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof FlambeauDeclPayment) {
			FlambeauDeclPayment payment = (FlambeauDeclPayment) data;
			// The package id is the decimal text of the payment's hash code.
			FlambeauDeclPackage pkg = new FlambeauDeclPackage(String.valueOf(data.hashCode()), payment);
			String caption = "Декларация о плате за НВОС. Раздел 1.1, 1.2. Расчет платы за выброс факельными установками";
			// Period 0 means a whole-year caption ending " за <year>г."; period 2 gives " за 2
			// квартал <year>г.".
			if (payment.getPeriod() == 0) {
				caption += " за " + payment.getYear() + "г.";
			} else {
				caption += " за " + payment.getPeriod() + " квартал " + payment.getYear() + "г.";
			}
			pkg.setCaption(caption);
			return pkg;
		} else {
			// Any object other than a declaration payment is rejected.
			throw new UnknowObjectException();
		}

	}

}
