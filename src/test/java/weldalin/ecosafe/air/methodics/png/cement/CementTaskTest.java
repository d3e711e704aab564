/*
 * Checks the cement job of source 306 computed from clinker oxide fractions.
 */
package weldalin.ecosafe.air.methodics.png.cement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство цемента" (CementTask). */
class CementTaskTest {

	@Test
	void clinkerOxides() throws Exception {
		PngJobs job = PngJobs.open("CementTask", 306);
		Cement c = job.methodics();
		c.setPrType(2);
		c.setF(1000); // клинкер, т
		// list3 already holds its oxide rows, and only their fractions are set here. The CaO row
		// gives 0.785·0.65 = 0.51025 and MgO gives 1.092·0.02 = 0.02184, so the sum 0.53209 times
		// 1000 t gives 532.09.
		c.getList3().get(0).setM(0.65); // CaO, EF 0.785
		c.getList3().get(1).setM(0.02); // MgO, EF 1.092
		// E = sum(EF_i·M_i·M_клинкер) = (0.785·0.65 + 1.092·0.02)·1000
		job.calcSaveAndCheck((Cement calculated) -> assertEquals(532.09, emission(calculated, Cement.CODE_CO2), 1e-9));
	}
}
