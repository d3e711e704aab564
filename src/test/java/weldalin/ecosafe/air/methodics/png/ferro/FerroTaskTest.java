/*
 * Checks the ferroalloy carbon balance of source 310 with one reductant row and one product row.
 */
package weldalin.ecosafe.air.methodics.png.ferro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство ферросплавов" (FerroTask). */
class FerroTaskTest {

	@Test
	void carbonBalance() throws Exception {
		PngJobs job = PngJobs.open("FerroTask", 310);
		Ferro f = job.methodics();
		// W is the fifth argument, so coke carries 50·0.86 = 43 t of carbon. The ferrosilicon row
		// below carries 100·0.002 = 0.2 t, and 42.8·3.664 = 156.8192.
		f.getCompList().add(PngJobs.row("Кокс", 50, 0, 0, 0.86));
		f.getUseList().add(PngJobs.row("Ферросилиций", 100, 0, 0, 0.002));
		// E = (sum(M·W_C) восстановителей - sum(M·W_C) продукции)·3.664 = (43 - 0.2)·3.664
		job.calcSaveAndCheck((Ferro calculated) -> assertEquals(156.8192, emission(calculated, Ferro.CODE_CO2), 1e-9));
	}
}
