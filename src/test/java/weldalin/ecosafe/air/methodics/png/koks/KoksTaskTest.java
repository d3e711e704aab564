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
		k.setCons1(0.9);
		job.calcSaveAndCheck(KoksTaskTest::check);
	}

	/** E = (M_уголь·W_C - M_кокс·W_C)·3.664 = (800 - 675)·3.664 */
	private static void check(Koks k) {
		assertEquals(458.0, emission(k, Koks.CODE_CO2), 1e-9);
	}
}
