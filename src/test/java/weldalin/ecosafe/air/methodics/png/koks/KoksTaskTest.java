/*
 * Checks the coke-production carbon balance of source 316, comparing the coal charged with the
 * coke produced.
 */
package weldalin.ecosafe.air.methodics.png.koks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство кокса" (KoksTask). */
class KoksTaskTest {

	@Test
	void carbonBalance() throws Exception {
		PngJobs job = PngJobs.open("KoksTask", 316);
		Koks k = job.methodics();
		k.setMassa(1000); // уголь, т
		k.setCons(0.8);
		k.setMassa1(750); // кокс, т
		// The coal carries 1000·0.8 = 800 t of carbon and the coke 750·0.9 = 675 t. The difference
		// of 125 t times 3.664 gives 458.
		k.setCons1(0.9);
		// E = (M_уголь·W_C - M_кокс·W_C)·3.664 = (800 - 675)·3.664
		job.calcSaveAndCheck((Koks calculated) -> assertEquals(458.0, emission(calculated, Koks.CODE_CO2), 1e-9));
	}
}
