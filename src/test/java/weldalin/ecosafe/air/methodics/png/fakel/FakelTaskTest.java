package weldalin.ecosafe.air.methodics.png.fakel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.GazCompDAO;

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
		job.calcSaveAndCheck(FakelTaskTest::check);
	}

	@Test
	void compositionOfTheBookAndTypedByHand() throws Exception {
		PngJobs job = PngJobs.open("FakelTask", 309);
		Fakel f = job.methodics();
		f.setCalcMode(2); // фактические данные: по составу, объемные доли
		f.setInBurnInd(KInBurn.KINBURN_3); // месторождения, CF = 0.02
		// Only the methane row of the book is added, so it is row 0 of the mix.
		for (GazComp comp : new GazCompDAO().list(63, 0)) // "Табличные данные": метан из справочника
			if (comp.getNum() == GazComp.indCH4)
				f.addMixComp(comp);
		// Null adds an empty row for hand input as row 1; the settings by index below rely on this
		// order.
		f.addMixComp(null); // "Ручной ввод": этан, набранный вручную
		f.getMixList().get(0).setContentv(90);
		f.getMixList().get(1).setContentv(10);
		f.getMixList().get(1).setNc(2);
		f.setMixVol(100);
		job.calcAndSave();
		// EF_CO2 = (90·1 + 10·2)·(1 - 0.02)·1.977/100 = 2.131 т/тыс.м3 (3 decimals); E = 100·2.131
		// EF_CH4 = 90·0.02·0.717/100 = 0.013 т/тыс.м3 (3 decimals); E = 100·0.013
		assertEquals(213.1, emission(f, Fakel.CODE_CO2), 1e-9);
		// 0.012906 is rounded to 0.013, so E = 1.3 and not 1.29.
		assertEquals(1.3, emission(f, Fakel.CODE_CH4), 1e-9);
	}

	@Test
	void compositionMeasuredAt15Degrees() throws Exception {
		PngJobs job = PngJobs.open("FakelTask", 309);
		Fakel f = job.methodics();
		f.setCalcMode(2);
		f.setInBurnInd(KInBurn.KINBURN_3); // CF = 0.02
		f.setMeansCondInd(1); // 288,15 К: плотность CO2 1.8738
		f.addMixComp(null);
		f.getMixList().get(0).setContentv(100);
		f.getMixList().get(0).setNc(1);
		f.setMixVol(100);
		job.calcAndSave();
		// EF_CO2 = 100·1·(1 - 0.02)·1.874/100 = 1.837 т/тыс.м3 (3 decimals); E = 100·1.837
		assertEquals(183.7, emission(f, Fakel.CODE_CO2), 1e-9);
		// The measurement condition has to survive a save and reload, or the reopened result would
		// differ.
		assertEquals(183.7, emission(job.<Fakel>reopen(), Fakel.CODE_CO2), 1e-9);
	}

	/** E_CO2 = FC·EF_CO2 = 100·3.3689; E_CH4 = FC·EF_CH4 = 100·0.0053 */
	private static void check(Fakel f) {
		// These table factors give results with 2 decimals, exact to 1e-9.
		assertEquals(336.89, emission(f, Fakel.CODE_CO2), 1e-9);
		assertEquals(0.53, emission(f, Fakel.CODE_CH4), 1e-9);
	}
}
