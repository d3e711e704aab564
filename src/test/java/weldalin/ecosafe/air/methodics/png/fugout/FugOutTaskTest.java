package weldalin.ecosafe.air.methodics.png.fugout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.add.Mix;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Фугитивные выбросы" (FugOutTask). */
class FugOutTaskTest {

	@Test
	void associatedGasTable() throws Exception {
		PngJobs job = PngJobs.open("FugOutTask", 312);
		FugOut f = job.methodics();
		f.setCalcMode(1);
		f.setMix(Mix.getMix(3)); // таблица 3.1: попутный нефтяной газ, CH4 89.8 %, CO2 8.4 %
		f.setMeansCondInd(0); // 0 °С: плотность CO2 1.9768, CH4 0.717
		f.setMixVol(100);
		job.calcSaveAndCheck(FugOutTaskTest::check);
	}

	/** E = FC·W·rho·10^-2: CO2 100·8.4·1.9768/100 = 16.60512, CH4 100·89.8·0.717/100 = 64.3866 */
	private static void check(FugOut f) {
		// The job rounds to 3 decimals: 16.60512 is stored as 16.605 and 64.3866 as 64.387.
		assertEquals(16.605, emission(f, FugOut.CODE_CO2), 1e-9);
		assertEquals(64.387, emission(f, FugOut.CODE_CH4), 1e-9);
	}
}
