package weldalin.ecosafe.air.methodics.animals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import weldalin.common.air.IPollutantAir;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The rules of the animal-farm methodic: G = q·m·n per period, M summed over the periods. */
class AnimalsTest {

	private static AnimalSources source(int id, double warm, double transitive, double cold, int warmDays,
			int transitiveDays, int coldDays, int count, double weight) {
		EmissionSource es = new EmissionSource(FarmKind.getFarmKind(1), id, "Коровник " + id);
		AnimalPollutant nh3 = new AnimalPollutant(es, 303, "Аммиак");
		nh3.setWarm(warm);
		nh3.setTransitive(transitive);
		nh3.setCold(cold);
		es.getPolutants().add(nh3);
		es.getPolutants().add(new AnimalPollutant(es, 333, "Сероводород"));
		AnimalSources as = new AnimalSources(es, 1L);
		as.setWarmDays(warmDays);
		as.setTransitiveDays(transitiveDays);
		as.setColdDays(coldDays);
		as.setAnimalCount(count);
		as.setWeight(weight);
		return as;
	}

	private static Animals calc(AnimalSources... sources) throws Exception {
		Animals animals = new Animals(1);
		animals.setPrecision(6);
		animals.setFarmKind(FarmKind.getFarmKind(1));
		for (AnimalSources as : sources)
			animals.addSource(as);
		animals.calc(new HashMap<Object, Object>());
		return animals;
	}

	@Test
	void periodsAddUpAndTheLargestPeriodIsTheMaximum() throws Exception {
		// 100 cows of 5 c: 500 c; G = 4.4e-5*500 = 0.022 g/s (warm, the largest);
		// M = (0.022*150 + 0.0155*60 + 0.0115*155) * 86400 / 1e6 = 0.519480 t
		Animals a = calc(source(1, 4.4e-5, 3.1e-5, 2.3e-5, 150, 60, 155, 100, 5));
		assertEquals(1, a.getPollutants().size(), "a substance with no specific emission is left out");
		IPollutantAir nh3 = a.getPollutant(303);
		assertEquals(0.022, nh3.getEmissionS(), 1e-9);
		assertEquals(0.51948, nh3.getEmissionY(), 1e-9);
		assertNull(a.getPollutant(333));
	}

	@Test
	void aPeriodWithoutDaysGivesNoMaximumAndSourcesAreSummed() throws Exception {
		// no warm days: the maximum is the transitive period's 0.0155 g/s; a second source adds
		// 3.1e-5*10*2 = 0.00062 g/s and 0.00062*200*0.0864 = 0.0107136 t;
		// M = (0.0155*60 + 0.0115*155) * 0.0864 + 0.0107136 = 0.2450736 -> 0.245074
		Animals a = calc(source(1, 4.4e-5, 3.1e-5, 2.3e-5, 0, 60, 155, 100, 5),
				source(2, 1e-5, 3.1e-5, 1e-5, 0, 200, 0, 10, 2));
		IPollutantAir nh3 = a.getPollutant(303);
		assertEquals(0.01612, nh3.getEmissionS(), 1e-9);
		assertEquals(0.245074, nh3.getEmissionY(), 1e-9);
	}

	@Test
	void theSameSourceIsAddedOnce() throws Exception {
		Animals a = new Animals(1);
		AnimalSources as = source(1, 1, 1, 1, 1, 1, 1, 1, 1);
		a.addSource(as);
		a.addSource(new AnimalSources(as.getEmissionSource(), 1L));
		assertEquals(1, a.getAnimalSources().size());
	}
}
