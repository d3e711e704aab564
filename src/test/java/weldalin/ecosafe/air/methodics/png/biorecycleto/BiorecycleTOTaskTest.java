package weldalin.ecosafe.air.methodics.png.biorecycleto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Биологическая переработка твердых отходов" (BiorecycleTOTask). */
class BiorecycleTOTaskTest {

	@Test
	void composting() throws Exception {
		PngJobs job = PngJobs.open("BiorecycleTOTask", 304);
		BiorecycleTO b = job.methodics();
		DopInfo waste = new DopInfo();
		waste.setInd1(0); // компостирование
		waste.setInd2(1); // сырой вес: EF_CH4 = 4, EF_N2O = 0.3 (KEF)
		// Called after both indices are set, as the factors of the row depend on them.
		b.getKEF(waste);
		waste.setM(500);
		b.getCompList().add(waste);
		// R is subtracted in tonnes from the CH4 of the rows.
		b.setRCH4(0.5);
		job.calcSaveAndCheck(BiorecycleTOTaskTest::check);
	}

	/** E_CH4 = M·EF_CH4/1000 - R = 500·4/1000 - 0.5 t; E_N2O = M·EF_N2O/1000 = 0.15 t (results in kg) */
	private static void check(BiorecycleTO b) {
		assertEquals(1.5, b.getECH4D(), 1e-9);
		// getECH4D is in tonnes (1.5); the pollutant list holds kilograms (1500).
		assertEquals(1500.0, emission(b, BiorecycleTO.CODE_CH4), 1e-9);
		assertEquals(150.0, emission(b, BiorecycleTO.CODE_N2O), 1e-9);
	}
}
