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
		record.setM(100);
		record.setF(0.8);
		record.setK(1);
		waste.getChilds().add(record);
		in.getWasteList().add(waste);
		// The same check runs twice, once on the calculated object and once on the reopened one,
		// so both values must survive the save.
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
		record.setW(0.5);
		record.setF(0.4);
		waste.getChilds().add(record);
		in.getWasteList().add(waste);
		// This runs after the waste's kind and mode are set, and the expected result rests on the
		// factors it brings: 100·0.5·0.4·1·0.58·44/12 = 42.533 t.
		in.updateRecord(waste); // таблица: FCF = 1, OF = 0.58
		// E_CO2 = M·dm·CF·FCF·OF·44/12 = 100·0.5·0.4·1·0.58·44/12 t (result in kg)
		job.calcSaveAndCheck((Incineration calculated) -> assertEquals(42533.3, emission(calculated, Incineration.CODE_CO2), 1e-6));
	}

	/** E_CO2 = sum(M·CF·OF)·44/12 = 100·0.8·1·44/12 t (result in kg) */
	private static void check(Incineration in) {
		// getECO2D holds tonnes while the emission row holds kilograms, so the two expected values
		// differ by a factor of 1000.
		assertEquals(293.3333, in.getECO2D(), 1e-9);
		assertEquals(293333.3, emission(in, Incineration.CODE_CO2), 1e-6);
	}
}
