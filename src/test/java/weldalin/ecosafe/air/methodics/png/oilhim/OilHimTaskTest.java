/*
 * Runs the petrochemical job with one feed row and one product row, and checks that its CO2
 * matches a carbon balance worked out by hand.
 */
package weldalin.ecosafe.air.methodics.png.oilhim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Нефтехимическое производство" (OilHimTask). */
class OilHimTaskTest {

	@Test
	void carbonBalance() throws Exception {
		PngJobs job = PngJobs.open("OilHimTask", 319);
		OilHim o = job.methodics();
		o.setPrType(0);
		// The feed of 100 at carbon share 0.8 counts 80 in the balance. The product row below, 50
		// at 0.6, counts 30.
		o.getCompList().add(PngJobs.row("Этан", 100, 0, 0, 0.8));
		DopInfo main = PngJobs.row("Этилен", 50, 0, 0, 0.6);
		main.setP(0);
		o.getUseList().add(main);
		// E = [sum(RMC·W_C) - (sum(PP·W_C) + sum(SP·W_C))]·3.664 = (80 - 30)·3.664
		job.calcSaveAndCheck((OilHim calculated) -> assertEquals(183.2, emission(calculated, OilHim.CODE_CO2), 1e-9));
	}
}
