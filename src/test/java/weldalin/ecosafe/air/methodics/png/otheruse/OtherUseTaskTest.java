/*
 * Runs the other industrial processes job with one feed row and one product row, and checks its
 * CO2 against a carbon balance worked out by hand.
 */
package weldalin.ecosafe.air.methodics.png.otheruse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Прочие промышленные процессы" (OtherUseTask). */
class OtherUseTaskTest {

	@Test
	void carbonBalance() throws Exception {
		PngJobs job = PngJobs.open("OtherUseTask", 321);
		OtherUse o = job.methodics();
		o.setPrType(1);
		// The feed of 200 at share 0.5 gives 100 carbon. The product of 100 at 0.4 gives 40, so
		// 60·3.664 = 219.84.
		o.getCompList().add(PngJobs.row("Сырье", 200, 0, 0, 0.5));
		o.getUseList().add(PngJobs.row("Продукция", 100, 0, 0, 0.4));
		// E = (sum(M·W_C) сырья - sum(M·W_C) продукции)·3.664 = (100 - 40)·3.664
		job.calcSaveAndCheck((OtherUse calculated) -> assertEquals(219.84, emission(calculated, OtherUse.CODE_CO2), 1e-9));
	}
}
