/*
 * Checks the transfer-point job of source 15. The methodic gets its correction inputs, dust
 * suppression and yearly and hourly amounts, and the saved and printed pollutant 2909 row must
 * match the hand-computed values.
 */
package weldalin.ecosafe.air.methodics.coalmining.transship;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import weldalin.ecosafe.air.methodics.coalmining.Protection;

import org.junit.jupiter.api.Test;

/** The job "Перегрузочные пункты" (TransshipTask). */
class TransshipTaskTest {

	@Test
	void transferPoint() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "TransshipTask", 15);
		Transship t = job.methodics();
		t.setWetness(4); // K1 = 1.2
		t.setWindSpeed(3); // K2 = 1.2
		t.setHeight(3); // K3 = 1
		t.setProtection(Protection.Open2); // K4 = 0.6
		t.setDustSuppr(0.5);
		t.setAmountY(500000);
		t.setAmountH(300);
		// The K factors multiply to 1.2·1.2·1·0.6 = 0.864. The yearly value is
		// 0.32·500000·0.864/1e6·0.5 = 0.06912, and the per-second value is 0.32·300·0.864·0.5/3600
		// = 0.01152.
		job.calcSaveAndCheck(TransshipTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|0.01152|0.06912|");
	}

	/** M = 0.32·Q·K1·K2·K3·K4/1e6·(1 - 0.5); G = 0.32·Qч·K1·K2·K3·K4·(1 - 0.5)/3600. */
	private static void check(Transship t) {
		assertEquals(0.06912, t.getPollutant(2909).getEmissionY(), 1e-12);
		assertEquals(0.01152, t.getPollutant(2909).getEmissionS(), 1e-12);
	}
}
