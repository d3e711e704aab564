/*
 * Checks the wastewater N2O job of source 318 with population and protein inputs. It compares the
 * emission in the result list with the printed nitrogen and N2O rows.
 */
package weldalin.ecosafe.air.methodics.png.N2Ostok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Выбросы закиси азота из сточных вод" (N2OStokTask). */
class N2OStokTaskTest {

	@Test
	void population() throws Exception {
		PngJobs job = PngJobs.open("N2OStokTask", 318);
		N2OStok n = job.methodics();
		// Only P and Protein are set; every other factor in the traced formula comes from the job
		// itself.
		n.setVar(N2OStok.VAR_P, 1000.0);
		n.setVar(N2OStok.VAR_PROTEIN, 30.0);
		// N = P·Protein·F_NPR·F_NON-CON·F_IND-COM - N_осадок = 1000·30·0.16·1.2·1.25 = 7200 кг;
		// E = N·EF·44/28 = 7200·0.005·44/28 = 56.571 кг = 0.056571 т
		job.calcSaveAndCheck((N2OStok calculated) -> assertEquals(0.056571, emission(calculated, N2OStok.CODE_N2O), 1e-9),
				"7|<html>Общее годовое количество азота в отводе сточных вод</html>|<html>N<sub>СТОК</sub></html>|<html>кг N/год</html>|<html>7200.000</html>|",
				"9|<html>Выбросы N<sub>2</sub>O</html>|<html>Выбросы N<sub>2</sub>O</html>|<html>кг N<sub>2</sub>O/год</html>|<html>56.571</html>|");
	}
}
