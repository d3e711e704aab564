/*
 * Uses the same table, keys and reading logic as PaymentPoll7DAO, except that rows saved with
 * source -1 come back as FlambeauPaymentPollutant instead.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PaymentPollDAO extends PaymentPoll7DAO {

	@Override
	protected PaymentPollutantDetails createPaymentPoll(ResultSet rs, Pollutant p) throws SQLException {
		return new FlambeauPaymentPollutant(p.getCode(), p.getName(), rs.getInt("NUM"), null);
	}

	
	
}
