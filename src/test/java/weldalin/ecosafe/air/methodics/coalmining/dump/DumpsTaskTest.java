/*
 * Fills one rock dump with snow and rain days and dust suppression, and checks its dust through
 * the job harness.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Отвалы" (DumpsTask). */
class DumpsTaskTest {

	@Test
	void rockDump() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "DumpsTask", 7);
		Dumps dumps = job.methodics();
		dumps.setSnowDay(120);
		dumps.setRainHours(240); // 20 days
		Dump d = new Dump();
		d.setName("Отвал 1");
		d.setArea(20000);
		d.setWetness(4); // K1 = 1.2
		d.setWindSpeed(3); // K2 = 1.2
		d.setTimeForming(Dump.TimeForming.more3month); // K5 = 0.6
		// Dust suppression 0.5 halves both M and G through the factor (1 - 0.5).
		d.setDustSuppress(0.5);
		dumps.getSecondDAOList().add(d);
		job.calcSaveAndCheck(DumpsTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|0.086|1.68|");
	}

	/** M = 8.64e-6·F·0.1·K1·K2·K5·(365 - 140)·(1 - 0.5); G = 1e-7·F·0.1·K1·K2·K5·(1 - 0.5)·1000. */
	private static void check(Dumps d) {
		// 8.64e-6·20000·0.1·1.44·0.6·225·0.5 = 1.679616, where 225 = 365 - 120 snow days - 20 rain
		// days.
		assertEquals(1.68, d.getPollutant(2909).getEmissionY(), 1e-9); // 1.679616
		// 1e-7·20000·0.1·1.44·0.6·0.5·1000 = 0.0864.
		assertEquals(0.086, d.getPollutant(2909).getEmissionS(), 1e-9); // 0.0864
	}
}
