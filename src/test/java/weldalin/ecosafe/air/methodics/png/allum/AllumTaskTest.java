package weldalin.ecosafe.air.methodics.png.allum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство первичного алюминия" (AllumTask). */
class AllumTaskTest {

	@Test
	void cokeCalcination() throws Exception {
		PngJobs job = PngJobs.open("AllumTask", 301);
		assertEquals("weldalin.tasks.AllumTask", job.view().getClass().getName());
		Allum a = job.methodics();
		a.setTechn(3); // прокалка кокса
		a.setVar(Allum.VAR_P_K, 100.0);
		a.setVar(Allum.VAR_U_K, 50.0);
		a.setVar(Allum.VAR_W_K_C, 90.0);
		job.calcAndSave();
		check(a);
		check(job.reopen());
	}

	/** E = P_к·У_к/100·W_к,С/100·44/12 = 100·0.5·0.9·44/12 */
	private static void check(Allum a) {
		assertEquals(165.0, emission(a, Allum.CODE_CO2), 1e-9);
	}
}
