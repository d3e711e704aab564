/*
 * Fills one train of a locomotive with dumpcars and checks what the job gives after calculate,
 * save and reload. The result is dust blown from the dumpcar bodies plus the engines' gases and
 * SO2 from the fuel.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Думпкары" (DumpcarTask). */
class DumpcarTaskTest {

	@Test
	void locomotivesWithDumpcars() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "DumpcarTask", 8);
		DumpcarController c = job.controller();
		Dumpcar dc = job.methodics();
		dc.setWetness(4); // K1 = 1.2
		dc.setWindSpeed(3);
		dc.setSulfur(0.2);
		dc.setFuelYear(100);
		dc.setFuelHour(30);
		Transport t = new Transport();
		t.setKind(c.getTransportKindController().find(1)); // ТЭМ2: CO 3.6, NOx 9.2, CH 1.3, C 0.6 kg/h
		t.setCount(2);
		t.setHoursAll(3000);
		t.setFlight(2000);
		t.setFlightHour(2);
		t.setFlightTime(0.5);
		t.setSpeed(20); // Vob = √(3·20/3.6) = 4.08, Kob = 1.26
		t.setDumpcar(c.getDumpcarKindController().find(1)); // 34.5 m2
		// Ten dumpcars of 34.5 m2 give the area S = 345 m2 of the dust formula.
		t.setDumpcarCount(10);
		dc.getSecondDAOList().add(t);
		job.calcSaveAndCheck(DumpcarTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|1.565|5.634|");
	}

	/**
	 * Engines M = Q·3000/1000, G = Q·2/3.6 (NOx: 0.8 NO2, 0.13 NO); dust M = 0.0108·S·N·t·K1·Kob/1000,
	 * G = 0.003·S·n·t·K1·Kob with S = 345 m2; SO2 = 0.02·S·B.
	 */
	private static void check(Dumpcar d) {
		// 0.0108·345·2000·0.5·1.2·1.26/1000 = 5.633712, which rounds to 5.634.
		assertEquals(5.634, d.getPollutant(2909).getEmissionY(), 1e-9);
		// 0.003·345·2·0.5·1.2·1.26 = 1.56492, which rounds to 1.565.
		assertEquals(1.565, d.getPollutant(2909).getEmissionS(), 1e-9);
		// 3.6·3000/1000 = 10.8 t, and 3.6·2/3.6 = 2.0 g/s.
		assertEquals(10.8, d.getPollutant(337).getEmissionY(), 1e-9);
		assertEquals(2.0, d.getPollutant(337).getEmissionS(), 1e-9);
		// 9.2·3000/1000·0.8 = 22.08, and 9.2·2/3.6·0.8 = 4.089.
		assertEquals(22.08, d.getPollutant(301).getEmissionY(), 1e-9);
		assertEquals(4.089, d.getPollutant(301).getEmissionS(), 1e-9);
		assertEquals(3.588, d.getPollutant(304).getEmissionY(), 1e-9);
		assertEquals(0.664, d.getPollutant(304).getEmissionS(), 1e-9);
		assertEquals(3.9, d.getPollutant(2732).getEmissionY(), 1e-9);
		assertEquals(0.333, d.getPollutant(328).getEmissionS(), 1e-9);
		// 0.02·0.2·100 = 0.4 t.
		assertEquals(0.4, d.getPollutant(330).getEmissionY(), 1e-9);
		assertEquals(0.033, d.getPollutant(330).getEmissionS(), 1e-9);
	}
}
