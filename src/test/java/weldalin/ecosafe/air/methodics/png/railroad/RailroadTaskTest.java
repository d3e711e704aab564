/*
 * Runs the railroad job with one diesel row and checks that its CO2 equals mass times the emission
 * factor.
 */
package weldalin.ecosafe.air.methodics.png.railroad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Железнодорожный транспорт" (RailroadTask). */
class RailroadTaskTest {

	@Test
	void dieselByMass() throws Exception {
		PngJobs job = PngJobs.open("RailroadTask", 322);
		Railroad r = job.methodics();
		r.setPrType(0);
		// Mass is 50 and the factor is 3.15. The last two values are zero, so the expected 157.5
		// comes from the product alone.
		r.getCompList().add(PngJobs.row("Дизельное топливо", 50, 3.15, 0, 0));
		// E = sum(M·EF) = 50·3.15
		job.calcSaveAndCheck((Railroad calculated) -> assertEquals(157.5, emission(calculated, Railroad.CODE_CO2), 1e-9));
	}
}
