/*
 * Checks the iron-and-steel carbon balance of source 305 with one input row and one product row.
 */
package weldalin.ecosafe.air.methodics.png.blackmet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Черная металлургия" (BlackMetTask). */
class BlackMetTaskTest {

	@Test
	void carbonBalance() throws Exception {
		PngJobs job = PngJobs.open("BlackMetTask", 305);
		BlackMet b = job.methodics();
		b.setPrType(0);
		// The fifth argument of row is the carbon fraction W. The coke row carries 100·0.85 = 85 t
		// of carbon, and the pig-iron row below carries 200·0.04 = 8 t.
		b.getCompList().add(PngJobs.row("Кокс", 100, 0, 0, 0.85));
		b.getUseList().add(PngJobs.row("Чугун", 200, 0, 0, 0.04));
		// E = (sum(M·W_C) сырья - sum(M·W_C) продукции)·3.664 = (85 - 8)·3.664
		job.calcSaveAndCheck((BlackMet calculated) -> assertEquals(282.128, emission(calculated, BlackMet.CODE_CO2), 1e-9));
	}
}
