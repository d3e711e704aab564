package weldalin.ecosafe.flambeau;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The coefficient K of the flare payment: by the share burnt, the use of the gas and the metering. */
class FlambeauRulesTest {

	static double k1(boolean measure, double z, double i) {
		FlambeauPayment p = new FlambeauPayment();
		p.setMeasure(measure);
		// Of {25, 120, 100}, 25 is the rise at I = 0 and 120 the K without metering, as the
		// asserts below show.
		p.setKf(z, i, new int[] { 25, 120, 100 });
		return p.getK1();
	}

	@Test
	void riseIsLessenedByTheUseOfTheGasAndDropsWithinTheAllowedShare() {
		assertEquals(25, k1(true, 10, 0), 1e-9);
		assertEquals(1.25, k1(true, 10, 0.95), 1e-9); // 25 * (1 - 0.95)
		assertEquals(1, k1(true, 10, 0.99), 1e-9); // 0.25 is raised to 1
		assertEquals(1, k1(true, 5, 0), 1e-9); // within the allowed 5%
		assertEquals(120, k1(false, 3, 0), 1e-9); // no metering: Km whatever burnt
	}

	/** By the rules of 1381: the gas burnt over 5% is paid at the VSV rate times 25 up to 2019 and 100 from 2020. */
	@Test
	void overTheAllowedShareIsPaidByTheRiseOfTheYear() {
		// Z = 10 of an allowed 5 puts half of the 2 t, 1 t, over the share.
		assertEquals(62500, overLimitSum1381(2019), 1e-9); // 1 t * 100 * 25 (VSV) * 25
		assertEquals(250000, overLimitSum1381(2023), 1e-9); // 1 t * 100 * 25 (VSV) * 100
	}

	/** A share raised twice (10% allowed): of 3 t at Z = 20%, 3 / 20 * 10 = 1.5 t are within it. */
	@Test
	void theRaisedShareScalesTheEmissionWithinIt() {
		FlambeauPayment1381 p = new FlambeauPayment1381();
		p.setYear(2023);
		// The allowed share raised twice, 5 % to 10 %.
		p.setDopZ(2);
		FlambeauPayment1381Pollutant no2 = new FlambeauPayment1381Pollutant(1, 301, "Азота диоксид", 0, "Азота диоксид");
		no2.setEmissionFact(3);
		List<PaymentPollutant> polls = new ArrayList<>();
		polls.add(no2);
		p.setPollutants(polls);
		// No rates are given, so only the split of the emission is checked, not the sums.
		p.calcPayment(new HashMap<>(), 20, 0, new int[] { 25, 120, 100 });
		assertEquals(1.5, no2.getEmissionPdv(), 1e-9);
		assertEquals(1.5, no2.getEmissionOverLim(), 1e-9);
	}

	static double overLimitSum1381(int year) {
		// A rate of 100 with Fes 1 gives 100 per tonne within the share.
		PaymentNormPollutant norm = new PaymentNormPollutant(301, "Азота диоксид", 0, "Азота диоксид", 100, 1, new int[] { 25, 100 });
		norm.setKfInd(1);
		FlambeauPayment1381 p = new FlambeauPayment1381();
		p.setYear(year);
		p.getFactor().setFes(1);
		p.setMeasure(true);
		FlambeauPayment1381Pollutant no2 = new FlambeauPayment1381Pollutant(1, 301, "Азота диоксид", 0, "Азота диоксид");
		no2.setEmissionFact(2);
		List<PaymentPollutant> polls = new ArrayList<>();
		polls.add(no2);
		p.setPollutants(polls);
		Map<NormPollKey, PaymentNormPollutant> norms = new HashMap<>();
		norms.put(new NormPollKey(301, 0), norm);
		p.calcPayment(norms, 10, 0, new int[] { 25, 120, 100 });
		assertEquals(1, no2.getEmissionOverLim(), 1e-9);
		// 1 t within the share at a rate of 100.
		assertEquals(100, no2.getSumPdv(), 1e-9);
		return no2.getSumOverLim();
	}
}
