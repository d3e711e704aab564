package weldalin.ecosafe.air.methodics.png.combustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.AggregationState;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Стационарное сжигание топлива" (CombustionTask). */
class CombustionTaskTest {

	@Test
	void liquidFuelByCarbonContent() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 308);
		Combustion c = job.methodics();
		c.setCalcMode(Combustion.CM_MANUAL);
		c.getFuel().setAggregationState(AggregationState.getState(2));
		c.getFuel().setFc(100);
		c.getFuel().setWC(0.75);
		job.calcAndSave();
		check(c);
		check(job.reopen());
	}

	/** E = FC·EF·OF, EF = W_C·3.664, OF = 1 (жидкое топливо): 100·0.75·3.664 */
	private static void check(Combustion c) {
		assertEquals(274.8, emission(c, Combustion.CODE_CO2), 1e-9);
	}
}
