package weldalin.ecosafe.air.methodics.animals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Животноводство" (AnimalTask): a cowshed of the farm, calculated, saved and read again. */
class AnimalTaskTest {

	@Test
	void cowshed() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.CONTEXT + "Agriculture.context/AnimalTask", 2);
		AnimalController c = job.controller();
		Animals animals = job.methodics();
		assertEquals(FarmKind.getFarmKind(1), animals.getFarmKind(), "the panel takes the first farm kind");

		EmissionSource cowshed = c.getSourcesList(animals.getFarmKind()).stream()
				.filter(es -> es.getName().equals("Коровник")).findFirst().get();
		// The source is bound to this methodic's id, so it is saved and read again with it.
		AnimalSources as = new AnimalSources(cowshed, animals.getId());
		as.setAnimalCount(100);
		as.setWeight(5); // 500 c of live weight
		as.setWarmDays(150);
		as.setTransitiveDays(60);
		as.setColdDays(155);
		animals.addSource(as);
		// 410 is methane: G = 1.3e-4·500 = 0.065 g/s, and M = 1.555 t comes from the three
		// periods.
		job.calcSaveAndCheck(AnimalTaskTest::check, "410|Метан|0.065|1.555|");
	}

	/** G = q·m·n of the warm period; M = Σ q·m·n·T·86400·1e-6 over 150, 60 and 155 days. */
	private static void check(Animals a) {
		assertEquals(1, a.getAnimalSources().size());
		assertEquals(0.022, a.getPollutant(303).getEmissionS(), 1e-9); // 4.4e-5·500
		// The sum is 0.012025·500·0.0864 = 0.51948, rounded to 0.519.
		assertEquals(0.519, a.getPollutant(303).getEmissionY(), 1e-9); // (4.4e-5·150 + 3.1e-5·60 + 2.3e-5·155)·500·0.0864
		assertEquals(0.001, a.getPollutant(333).getEmissionS(), 1e-9); // 2.2e-6·500
		assertEquals(0.026, a.getPollutant(333).getEmissionY(), 1e-9);
		assertEquals(0.065, a.getPollutant(410).getEmissionS(), 1e-9); // 1.3e-4·500
		assertEquals(1.555, a.getPollutant(410).getEmissionY(), 1e-9);
	}
}
