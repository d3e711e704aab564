/*
 * Checks the two burning-dump jobs, pits and rips, on one helper that builds a dump from coal row
 * 1 with a fire time of 100 days. The pits job takes the amount and coal share from the dump
 * itself. The rips job takes the coal from the mine's rock, coal and coal losses. Both are checked
 * after calculate, save and reload.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The jobs "Горящие породные отвалы" (DumpFirePitsTask, DumpFireRipsTask). */
class DumpFireTaskTest {

	/**
	 * Only the amount, the coal share and the time after working differ between the two jobs.
	 */
	private static DumpFire dump(DumpFiresController c, int amount, double coalPercent, DumpFire.TimeAfterWorking time) throws Exception {
		DumpFire d = new DumpFire();
		d.setName("Отвал 2");
		d.setCoal(c.getCoalPropertyController().find(1)); // Кузнецкий Д: C 58.7, S 0.3, H 4.2, N 1.9 %
		d.setAmount(amount);
		d.setCoalPercent(coalPercent);
		d.setFireTime(100); // Kb = 100/365 = 0.27
		d.setTimeAfterWorking(time);
		return d;
	}

	@Test
	void pits() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "DumpFirePitsTask", 9);
		DumpFiresController c = job.controller();
		DumpFires pits = job.methodics();
		pits.getSecondDAOList().add(dump(c, 100000, 20, DumpFire.TimeAfterWorking.active)); // Kg = 1
		// The expected summary line has G = 0 for CO, and only yearly values are checked.
		job.calcSaveAndCheck(DumpFireTaskTest::checkPits, "337|Углерода оксид|0|375.338|");
	}

	/** M = 1.1·Q·P·A·q·Kg·Kb/10000 with A = f·20/100; NOx into 0.8 NO2 and 0.13 NO. */
	private static void checkPits(DumpFires d) {
		assertEquals(375.338, d.getPollutant(337).getEmissionY(), 1e-9); // 1.1·2.33·100000·11.74·4.62·0.27/10000
		assertEquals(2.666, d.getPollutant(330).getEmissionY(), 1e-9);
		assertEquals(9.943, d.getPollutant(333).getEmissionY(), 1e-9);
		assertEquals(0.009, d.getPollutant(301).getEmissionY(), 1e-9);
		assertEquals(0.001, d.getPollutant(304).getEmissionY(), 1e-9);
	}

	@Test
	void rips() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "DumpFireRipsTask", 10);
		DumpFiresController c = job.controller();
		DumpFireRips rips = job.methodics();
		rips.setAmount(50000); // rock of the mine, t/year
		rips.setCoalAmount(100000); // coal, t/year
		rips.setLossesCoal(10); // % of coal lost into the rock
		// The coal share is 0 here because the rips formula takes the coal from the mine's losses,
		// not from the dump.
		rips.getSecondDAOList().add(dump(c, 20000, 0, DumpFire.TimeAfterWorking.less1Year)); // Kg = 0.5
		job.calcSaveAndCheck(DumpFireTaskTest::checkRips, "337|Углерода оксид|0|37.534|");
	}

	/** M = 1.1·Q·f·Dу·Пу·P/Pп·q·Kg·Kb/1e6 = 1.1·Q·f·100000·10·20000/50000·q·0.5·0.27/1e6. */
	private static void checkRips(DumpFires d) {
		// For each f and q, the rips give 100000·10·20000/50000/1e6 = 0.4 against the pits'
		// 100000·0.2/10000 = 2, and Kg is 0.5 against 1. Each substance is therefore one tenth of
		// its pits value, so 375.338 becomes 37.534.
		assertEquals(37.534, d.getPollutant(337).getEmissionY(), 1e-9);
		assertEquals(0.267, d.getPollutant(330).getEmissionY(), 1e-9);
		assertEquals(0.994, d.getPollutant(333).getEmissionY(), 1e-9);
		assertEquals(0.001, d.getPollutant(301).getEmissionY(), 1e-9);
	}
}
