package weldalin.ecosafe.air.methodics.png.ammiak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.AggregationState;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство аммиака" (AmmiakTask). */
class AmmiakTaskTest {

	@Test
	void manualCarbonContent() throws Exception {
		PngJobs job = PngJobs.open("AmmiakTask", 302);
		Ammiak a = job.methodics();
		a.setCalcMode(Ammiak.CM_MANUAL);
		a.setAggregationState(AggregationState.getState(1));
		a.setCalcEFCO2Mode(Ammiak.CM_MANUAL);
		a.setWC(0.75);
		a.setRMC(1000);
		a.setRD(10.0);
		job.calcAndSave();
		check(a);
		check(job.reopen());
	}

	/** E = RMC·W_C·3.664 - R = 1000·0.75·3.664 - 10 */
	private static void check(Ammiak a) {
		assertEquals(2738.0, emission(a, Ammiak.CODE_CO2), 1e-9);
	}
}
