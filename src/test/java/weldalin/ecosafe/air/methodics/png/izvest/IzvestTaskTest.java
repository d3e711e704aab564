/*
 * Checks the lime job of source 315 computed from the oxide fractions of the lime.
 */
package weldalin.ecosafe.air.methodics.png.izvest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство извести" (IzvestTask). */
class IzvestTaskTest {

	@Test
	void limeOxides() throws Exception {
		PngJobs job = PngJobs.open("IzvestTask", 315);
		Izvest i = job.methodics();
		i.setPrType(2);
		i.setF(1000); // известь, т
		i.getList2().get(0).setM(0.9); // CaO, EF 0.785
		// list2 already holds its oxide rows. Here 0.9·0.785 = 0.7065 and 0.05·1.092 = 0.0546, so
		// the sum 0.7611 times 1000 t gives 761.1.
		i.getList2().get(1).setM(0.05); // MgO, EF 1.092
		// E = sum(F·M_i·EF_i) = 1000·(0.9·0.785 + 0.05·1.092)
		job.calcSaveAndCheck((Izvest calculated) -> assertEquals(761.1, emission(calculated, Izvest.CODE_CO2), 1e-9));
	}
}
