package weldalin.ecosafe.air.methodics.png.avia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Гражданская авиация" (AviaTask). */
class AviaTaskTest {

	@Test
	void fuelByMass() throws Exception {
		PngJobs job = PngJobs.open("AviaTask", 303);
		Avia a = job.methodics();
		a.getCompList().add(PngJobs.row("Керосин", 20, 3.15, 0, 0));
		a.getCompList().add(PngJobs.row("Бензин", 2, 3.1, 0, 0));
		job.calcSaveAndCheck(AviaTaskTest::check);
	}

	/** E = sum(M·EF) = 20·3.15 + 2·3.1 */
	private static void check(Avia a) {
		assertEquals(69.2, emission(a, Avia.CODE_CO2), 1e-9);
	}
}
