/*
 * Checks the glass job of source 313 with two carbonate rows.
 */
package weldalin.ecosafe.air.methodics.png.glass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство стекла" (GlassTask). */
class GlassTaskTest {

	@Test
	void carbonates() throws Exception {
		PngJobs job = PngJobs.open("GlassTask", 313);
		Glass g = job.methodics();
		g.getCompList().add(PngJobs.row("Na2CO3", 200, 0.415, 1, 0));
		// The soda row gives 200·0.415·1 = 83 and this row gives 100·0.44·0.9 = 39.6, for a total
		// of 122.6.
		g.getCompList().add(PngJobs.row("CaCO3", 100, 0.44, 0.9, 0));
		// E = sum(M·EF·F) = 200·0.415 + 100·0.44·0.9
		job.calcSaveAndCheck((Glass calculated) -> assertEquals(122.6, emission(calculated, Glass.CODE_CO2), 1e-9));
	}
}
