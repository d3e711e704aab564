/*
 * Checks the fluorinated-products job of source 311 computed from gas volume and concentration.
 */
package weldalin.ecosafe.air.methodics.png.ftor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство фторсодержащих веществ" (FtorTask). */
class FtorTaskTest {

	@Test
	void byConcentration() throws Exception {
		PngJobs job = PngJobs.open("FtorTask", 311);
		Ftor f = job.methodics();
		f.setPrType(0);
		f.setProduct(0); // CHF3
		f.setQ(2000000); // м3
		// 2e6 m3 at 150 mg/m3 is 3e8 mg, and the factor 10^-9 turns that into 0.3 t.
		f.setC(150); // мг/м3
		// E_CHF3 = Q·C·10^-9 = 2e6·150e-9
		job.calcSaveAndCheck((Ftor calculated) -> assertEquals(0.3, emission(calculated, Ftor.CODE_CHF3), 1e-9));
	}
}
