package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/** The rules that the payment jobs rest on: the period of a payment and the split of an emission. */
class PaymentRulesTest {

	@Test
	void quarterPaymentCoversItsQuarterAndYearPaymentTheYear() {
		// Period 2 is the second quarter, April to June; period 0 is the whole year.
		assertEquals("2023-04-01 - 2023-06-30", dates(2));
		assertEquals("2023-01-01 - 2023-12-31", dates(0));
	}

	/** The first and the last day of the payment of 2023 for the period. */
	static String dates(int period) {
		// Dates are formatted in the default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		PaymentDetails p = new PaymentDetails();
		p.setYear(2023);
		p.setPeriod(period);
		return f.format(p.getStartDate()) + " - " + f.format(p.getEndDate());
	}

	/** Fact 3 t within PDV 4 t: all at the PDV rate; the privileged 5 t are capped at 3 t and taken off. */
	@Test
	void emissionWithinPdvIsPaidAtThePdvRateLessThePrivilege() {
		PaymentNormPollutant norm = new PaymentNormPollutant(301, "Азота диоксид", 0, "Азота диоксид", 100, 1, KPay.getK(2023));
		norm.setKfInd(1.5);
		PaymentPollutantDetails p = new PaymentPollutantDetails(301, "Азота диоксид", 0, "Азота диоксид");
		p.setEmissionFact(3);
		p.setPdv(4);
		// VSV 2 takes no part in the result because the fact stays within the PDV.
		p.setVsv(2);
		p.setEmissionPriv(5);
		// Fact 3 ≤ PDV 4, so VSV and over-limit are 0; the privilege is min(5, 3) = 3; the total
		// is 900 − 900 = 0.
		p.recalc(norm, 2);
		assertEquals(3, p.getEmissionPdv(), 1e-9);
		assertEquals(0, p.getEmissionVsv(), 1e-9);
		assertEquals(3, p.getEmissionPriv(), 1e-9);
		assertEquals(900, p.getSumPdv(), 1e-9); // 3 * 100 * 1.5 * 2
		assertEquals(0, p.getSumVsv() + p.getSumOverLim(), 1e-9);
		assertEquals(0, p.getSumAll(), 1e-9);
	}
}
