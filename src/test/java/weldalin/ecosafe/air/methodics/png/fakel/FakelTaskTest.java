package weldalin.ecosafe.air.methodics.png.fakel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Сжигание углеводородной смеси на факельных установках" (FakelTask). */
class FakelTaskTest {

	@Test
	void associatedGasTable() throws Exception {
		PngJobs job = PngJobs.open("FakelTask", 309);
		Fakel f = job.methodics();
		f.setCalcMode(1);
		f.setKei(1); // тыс. м3
		f.setMixTypeInd(MixType.MIX_PNG); // таблица 2.1: EF_CO2 3.3689, EF_CH4 0.0053 т/тыс.м3
		f.setMixVol(100);
		job.calcAndSave();
		check(f);
		check(job.reopen());
	}

	/** E_CO2 = FC·EF_CO2 = 100·3.3689; E_CH4 = FC·EF_CH4 = 100·0.0053 */
	private static void check(Fakel f) {
		assertEquals(336.89, emission(f, Fakel.CODE_CO2), 1e-9);
		assertEquals(0.53, emission(f, Fakel.CODE_CH4), 1e-9);
	}
}
