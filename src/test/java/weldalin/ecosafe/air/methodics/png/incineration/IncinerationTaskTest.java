/*
 * Tests the waste incineration job. Each test opens the job and fills its Incineration methodics
 * with one waste, a DopInfo whose child DopInfo records carry the masses and factors. It then
 * calculates and saves, and checks either the stored emissions or the report rows. The waste's
 * setP picks the kind of waste, and the records are added to the waste before the waste joins the
 * waste list.
 */
package weldalin.ecosafe.air.methodics.png.incineration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Сжигание отходов" (IncinerationTask). */
class IncinerationTaskTest {

	@Test
	void liquidFossilWaste() throws Exception {
		PngJobs job = PngJobs.open("IncinerationTask", 314);
		Incineration in = job.methodics();
		DopInfo waste = new DopInfo();
		waste.setName("Отработанные масла");
		waste.setP(Incineration.LICUID);
		DopInfo record = new DopInfo();
		// By the formula in check, M is 100, F is the carbon fraction CF 0.8 and K is the
		// oxidation factor OF 1, so E_CO2 is 100·0.8·1·44/12 = 293.3333 t.
		record.setM(100);
		record.setF(0.8);
		record.setK(1);
		waste.getChilds().add(record);
		in.getWasteList().add(waste);
		job.calcSaveAndCheck(IncinerationTaskTest::check);
	}

	@Test
	void municipalWasteOpenBurning() throws Exception {
		PngJobs job = PngJobs.open("IncinerationTask", 314);
		Incineration in = job.methodics();
		DopInfo waste = new DopInfo();
		waste.setName("ТКО");
		waste.setP(Incineration.SOLID_ONE);
		waste.setInd2(3); // открытое сжигание
		DopInfo record = new DopInfo();
		record.setM(100);
		// By the formula below, W is the dry matter share dm and F is the carbon fraction CF.
		record.setW(0.5);
		record.setF(0.4);
		waste.getChilds().add(record);
		in.getWasteList().add(waste);
		in.updateRecord(waste); // таблица: FCF = 1, OF = 0.58
		// E_CO2 = M·dm·CF·FCF·OF·44/12 = 100·0.5·0.4·1·0.58·44/12 t (result in kg)
		job.calcSaveAndCheck((Incineration calculated) -> assertEquals(42533.3, emission(calculated, Incineration.CODE_CO2), 1e-6));
	}

	/** Each record of a liquid waste prints its own emissions: 100·0.8·44/12 and 100·50·10^-6, 30·0.5·44/12 and 30·20·10^-6. */
	@Test
	void recordsPrintTheirOwnEmissions() throws Exception {
		PngJobs job = PngJobs.open("IncinerationTask", 314);
		DopInfo waste = new DopInfo();
		waste.setP(Incineration.LICUID);
		// Each array holds M, CF and T1, the last giving N2O as M·T1·10^-6. This gives 0.005 for
		// the first record and 0.0006 for the second, printed to four places.
		for (double[] r : new double[][] { { 100, 0.8, 50 }, { 30, 0.5, 20 } }) {
			DopInfo record = new DopInfo();
			record.setM(r[0]);
			record.setF(r[1]);
			record.setK(1);
			record.setT1(r[2]);
			waste.getChilds().add(record);
		}
		job.<Incineration>methodics().getWasteList().add(waste);
		job.calcAndSave();
		String co2 = "|<html>Выброс CO<sub>2</sub> от сжигания </html>|<html>Выбросы CO<sub>2</sub></html>|<html>Гг CO<sub>2</sub></html>|<html>";
		String n2o = "|<html>Выброс N<sub>2</sub>O от сжигания </html>|<html>Выбросы N<sub>2</sub>O</html>|<html>Гг N<sub>2</sub>O</html>|<html>";
		// The rows are numbered 1.1.1 and 1.1.2 after the record they belong to, so each record's
		// CO2 and N2O rows appear under its own number.
		job.assertPrinted("1.1.1" + co2 + "293.3333</html>|", "1.1.1" + n2o + "0.0050</html>|", "1.1.2" + co2 + "55.0000</html>|",
				"1.1.2" + n2o + "0.0006</html>|");
	}

	/** E_CO2 = sum(M·CF·OF)·44/12 = 100·0.8·1·44/12 t (result in kg) */
	private static void check(Incineration in) {
		// With a 1e-9 tolerance, getECO2D must hold 293.3333 rounded to four places, not
		// 293.33333….
		assertEquals(293.3333, in.getECO2D(), 1e-9);
		// 293.3333 t times 1000 gives 293333.3 kg.
		assertEquals(293333.3, emission(in, Incineration.CODE_CO2), 1e-6);
	}
}
