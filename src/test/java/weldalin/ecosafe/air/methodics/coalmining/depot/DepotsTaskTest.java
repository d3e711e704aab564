/*
 * Fills one open coal store with snow and rain days and checks its dust through the job harness.
 * The store's wetness, wind and protection give the coefficients K1, K2 and K4.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import weldalin.ecosafe.air.methodics.coalmining.Protection;

import org.junit.jupiter.api.Test;

/** The job "Склады" (DepotsTask). */
class DepotsTaskTest {

	@Test
	void coalStore() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "DepotsTask", 6);
		Depots depots = job.methodics();
		depots.setSnowDay(120);
		depots.setRainHours(240); // 2·240/24 = 20 days with rain
		Depot d = new Depot();
		d.setName("Склад угля");
		d.setArea(5000);
		d.setWetness(4); // K1 = 1.2
		d.setWindSpeed(3); // K2 = 1.2
		d.setProtection(Protection.Open3); // K4 = 0.8
		depots.getSecondDAOList().add(d);
		job.calcSaveAndCheck(DepotsTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|0.058|1.12|");
	}

	/** M = 8.64e-6·F·K1·K2·K4·0.1·(365 - 120 - 20); G = 1e-7·F·K1·K2·K4·0.1·1000. */
	private static void check(Depots d) {
		// 8.64e-6·5000·1.44·0.8·0.1·225 = 1.119744, where 225 = 365 - 120 - 20.
		assertEquals(1.12, d.getPollutant(2909).getEmissionY(), 1e-9); // 1.119744
		// 1e-7·5000·1.44·0.8·0.1·1000 = 0.0576.
		assertEquals(0.058, d.getPollutant(2909).getEmissionS(), 1e-9); // 0.0576
	}
}
