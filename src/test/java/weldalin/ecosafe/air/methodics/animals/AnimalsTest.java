/*
 * Builds animal sources by hand, with no job panel, and checks how Animals.calc combines them. The
 * test covers a period with zero days, a second source, a repeated emission source, and a
 * substance that is never given a specific emission.
 */
package weldalin.ecosafe.air.methodics.animals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import weldalin.common.air.IPollutantAir;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The rules of the animal-farm methodic: G = q·m·n per period, M summed over the periods. */
class AnimalsTest {

	/**
	 * Creates one emission source of farm kind 1 with two substances. Substance 303 gets the given
	 * specific emission for each period, and 333 is added with none set. The AnimalSources holds
	 * it for methodic id 1 with the period days, head count and weight.
	 */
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

	@Test
	void aPeriodWithoutDaysGivesNoMaximumAndSourcesAreSummedOnce() throws Exception {
		// no warm days: the maximum is the transitive period's 0.0155 g/s; a second source adds
		// 3.1e-5*10*2 = 0.00062 g/s and 0.00062*200*0.0864 = 0.0107136 t;
		// M = (0.0155*60 + 0.0115*155) * 0.0864 + 0.0107136 = 0.2450736 -> 0.245074
		AnimalSources first = source(1, 4.4e-5, 3.1e-5, 2.3e-5, 0, 60, 155, 100, 5);
		// Precision 6 sets how the results are rounded, so the expected 0.01612 and 0.245074 are
		// given to six places.
		Animals a = new Animals(1);
		a.setPrecision(6);
		a.setFarmKind(FarmKind.getFarmKind(1));
		a.addSource(first);
		// This source has transitive days only, with 10 head of weight 2, so all it adds is
		// 0.00062 g/s to the maximum and 0.0107136 t to the year.
		a.addSource(source(2, 1e-5, 3.1e-5, 1e-5, 0, 200, 0, 10, 2));
		// A new AnimalSources over the first source's emission source must not be counted again,
		// so the size stays 2.
		a.addSource(new AnimalSources(first.getEmissionSource(), 1L));
		a.calc(new HashMap<Object, Object>());
		assertEquals(2, a.getAnimalSources().size(), "the same source is added once");
		assertEquals(1, a.getPollutants().size(), "a substance with no specific emission is left out");
		assertNull(a.getPollutant(333));
		IPollutantAir nh3 = a.getPollutant(303);
		// The first source gives 0.0155 (transitive, since it has no warm days) and the second
		// gives 0.00062, so the maximum is 0.0155 + 0.00062 = 0.01612.
		assertEquals(0.01612, nh3.getEmissionS(), 1e-9);
		assertEquals(0.245074, nh3.getEmissionY(), 1e-9);
	}
}
