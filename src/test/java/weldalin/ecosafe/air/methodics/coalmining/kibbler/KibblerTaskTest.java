/*
 * Sets one crusher kind with wetness and yearly and hourly throughput, and checks its dust through
 * the job harness.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Дробильные установки" (KibblerTask). */
class KibblerTaskTest {

	@Test
	void jawCrusher() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "KibblerTask", 12);
		KibblerController c = job.controller();
		Kibbler k = job.methodics();
		k.setKind(c.getKibblerKindController().find(1)); // q = 180 g/t without suppression
		k.setWetness(4); // K1 = 1.2
		k.setAmountY(200000);
		k.setAmountH(100);
		job.calcSaveAndCheck(KibblerTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|6|43.2|");
	}

	/** M = q·Q·K1/1e6 = 180·200000·1.2/1e6; G = q·Qч·K1/3600 = 180·100·1.2/3600. */
	private static void check(Kibbler k) {
		// 180·200000·1.2/1e6 = 43.2.
		assertEquals(43.2, k.getPollutant(2909).getEmissionY(), 1e-9);
		// 180·100·1.2/3600 = 6, which the summary line shows as 6.
		assertEquals(6.0, k.getPollutant(2909).getEmissionS(), 1e-9);
	}
}
