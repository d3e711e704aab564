/*
 * Checks the ceramics job of source 307 with one carbonate row.
 */
package weldalin.ecosafe.air.methodics.png.ceramica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство керамических изделий" (CeramicaTask). */
class CeramicaTaskTest {

	@Test
	void carbonates() throws Exception {
		PngJobs job = PngJobs.open("CeramicaTask", 307);
		Ceramica c = job.methodics();
		// The row sets M = 1000, EF = 0.44, F = 1 and W = 0.1. The printed row 2 shows the result,
		// 44, with four decimals.
		c.getCompList().add(PngJobs.row("CaCO3", 1000, 0.44, 1, 0.1));
		// E = sum(M·EF·F·W) = 1000·0.44·1·0.1
		job.calcSaveAndCheck((Ceramica calculated) -> assertEquals(44.0, emission(calculated, Ceramica.CODE_CO2), 1e-9), "2|<html>Масса выбросов CO<sub>2</sub></html>|<html>E<sub>CO2,y</sub></html>|<html>т CO<sub>2</sub></html>|<html>44.0000</html>|");
	}
}
