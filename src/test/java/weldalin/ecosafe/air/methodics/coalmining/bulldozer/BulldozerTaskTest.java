package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Бульдозеры" (BulldozerTask). */
class BulldozerTaskTest {

	@Test
	void twoBulldozersOnCoal() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "BulldozerTask", 4);
		BulldozersController c = job.controller();
		Bulldozers bs = job.methodics();
		bs.setWetness(4); // K1 = 1.2
		bs.setWindSpeed(3); // K2 = 1.2
		bs.setCategory(2); // 1.8 t/m3, loosening 1.25
		bs.setSolidity(new SolidityQ(true, 1)); // coal, q = 2.5 g/t for Т-130
		bs.setSulfur(0.3);
		bs.setFuelYear(50);
		bs.setFuelHour(20);
		Bulldozer b = new Bulldozer();
		b.setKind(c.getBulldozerKindController().find(1)); // Т-130: L = 3.2, d = 1.1; q CO 1.2, NOx 1.9, CH 0.4, C 0.2
		b.setCount(2);
		b.setCycleTime(60);
		b.setHoursAll(2000);
		// The dust output uses the 1500 hours, and the engines use the 2000 hours of work in all.
		b.setHours(1500);
		bs.getBulldozerList().add(b);
		job.calcSaveAndCheck(BulldozerTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|0.395|1.066|");
	}

	/**
	 * d/L = 0.344: kn = 1.18; V = 0.5·kn·L·d² = 2.284 m3; П = 3.6·V·1.8/(60·1.25)·1500·1000 = 296006.4 t,
	 * per hour 3.6·V·1.8/(60·1.25)·2·1000 = 394.675 t; dust M = q·П·K1·K2/1e6, G = q·Пч·K1·K2/3600;
	 * engines M = Q·2000/1000, G = Q·2/3.6, NOx into 0.8 NO2 and 0.13 NO; SO2 = 0.02·S·B.
	 */
	private static void check(Bulldozers bs) {
		// 2.5·296006.4·1.44/1e6 = 1.0656 gives 1.066 t; 2.5·394.675·1.44/3600 = 0.3947 gives 0.395
		// g/s.
		assertEquals(1.066, bs.getPollutant(2909).getEmissionY(), 1e-9);
		assertEquals(0.395, bs.getPollutant(2909).getEmissionS(), 1e-9);
		// CO: 1.2·2000/1000 = 2.4 t and 1.2·2/3.6 = 0.667 g/s.
		assertEquals(2.4, bs.getPollutant(337).getEmissionY(), 1e-9);
		assertEquals(0.667, bs.getPollutant(337).getEmissionS(), 1e-9);
		assertEquals(3.04, bs.getPollutant(301).getEmissionY(), 1e-9);
		assertEquals(0.845, bs.getPollutant(301).getEmissionS(), 1e-9);
		// NO: 1.9·2·0.13 = 0.494 t.
		assertEquals(0.494, bs.getPollutant(304).getEmissionY(), 1e-9);
		assertEquals(0.137, bs.getPollutant(304).getEmissionS(), 1e-9);
		assertEquals(0.8, bs.getPollutant(2732).getEmissionY(), 1e-9);
		assertEquals(0.4, bs.getPollutant(328).getEmissionY(), 1e-9);
		assertEquals(0.111, bs.getPollutant(328).getEmissionS(), 1e-9);
		// SO2: 0.02·0.3·50 = 0.3 t and 0.02·0.3·20/3.6 = 0.0333 g/s.
		assertEquals(0.3, bs.getPollutant(330).getEmissionY(), 1e-9);
		assertEquals(0.033, bs.getPollutant(330).getEmissionS(), 1e-9);
	}
}
