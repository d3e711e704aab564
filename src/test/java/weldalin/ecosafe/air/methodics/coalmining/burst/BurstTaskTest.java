package weldalin.ecosafe.air.methodics.coalmining.burst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.coalmining.Minerals;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Взрывные работы" (BurstTask). */
class BurstTaskTest {

	@Test
	void blastsInShale() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "BurstTask", 5);
		BurstController c = job.controller();
		Bursts bursts = job.methodics();
		Burst b = new Burst();
		b.setBurstKind(c.getBurstKindController().find(1)); // at f = 4: q1 CO 0.005, NOx 0.0014; q2 CO 0.0025, NOx 0.0005 t/t
		b.setMinerals(Minerals.getMineral(7)); // f = 4, dust q = 0.04
		b.setQuantityY(100); // t of explosive a year
		// Only q1 enters G, and it is taken for this largest blast.
		b.setQuantity(5); // t in the largest blast
		b.setAmountY(500000);
		b.setAmount(25000);
		bursts.getBurstList().add(b);
		job.calcSaveAndCheck(BurstTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|133.333|3.2|");
	}

	/**
	 * M = (q1 + q2)·A; G = q1·A(blast)·1e6/1200; dust M = 0.16·q·V/1000, G = 0.16·q·V(blast)·1000/1200;
	 * NOx into 0.8 NO2 and 0.13 NO.
	 */
	private static void check(Bursts b) {
		assertEquals(0.75, b.getPollutant(Bursts.CODE_CO).getEmissionY(), 1e-9); // (0.005 + 0.0025)·100
		assertEquals(20.833, b.getPollutant(Bursts.CODE_CO).getEmissionS(), 1e-9); // 0.005·5·1e6/1200
		assertEquals(0.152, b.getPollutant(Bursts.CODE_NO2).getEmissionY(), 1e-9); // (0.0014 + 0.0005)·100·0.8
		// NO2 G is 0.0014·5·1e6/1200·0.8 = 4.667; NO takes 0.13 of the same NOx, giving 0.025 t
		// and 0.758 g/s.
		assertEquals(4.667, b.getPollutant(Bursts.CODE_NO2).getEmissionS(), 1e-9);
		assertEquals(0.025, b.getPollutant(Bursts.CODE_NO).getEmissionY(), 1e-9);
		assertEquals(0.758, b.getPollutant(Bursts.CODE_NO).getEmissionS(), 1e-9);
		assertEquals(3.2, b.getPollutant(2909).getEmissionY(), 1e-9); // 0.16·0.04·500000/1000
		assertEquals(133.333, b.getPollutant(2909).getEmissionS(), 1e-9); // 0.16·0.04·25000·1000/1200
	}
}
