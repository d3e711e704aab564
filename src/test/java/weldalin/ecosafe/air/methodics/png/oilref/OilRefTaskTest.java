/*
 * Runs the oil-refining job in calculation mode 2 and checks its CO2 against a hand-worked balance
 * of raw coke against calcined coke and dust.
 */
package weldalin.ecosafe.air.methodics.png.oilref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Нефтепереработка" (OilRefTask). */
class OilRefTaskTest {

	@Test
	void cokeCalcination() throws Exception {
		PngJobs job = PngJobs.open("OilRefTask", 320);
		OilRef o = job.methodics();
		o.setCalcMode(2);
		// The raw carbon is 1000·0.9 = 900. The output of 800 plus 10 of dust at 0.95 is 769.5,
		// which leaves 130.5·3.664 = 478.152.
		o.setMassa(1000);
		o.setCons(0.9);
		o.setMassa1(800);
		o.setMassa2(10);
		o.setCons1(0.95);
		// E = (M_сыр·W_C,сыр - (M_прок + M_пыль)·W_C,прок)·3.664 = (900 - 810·0.95)·3.664
		job.calcSaveAndCheck((OilRef calculated) -> assertEquals(478.152, emission(calculated, OilRef.CODE_CO2), 1e-9));
	}
}
