package weldalin.ecosafe.air.methodics.coalmining.portage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.coalmining.portage.dao.TransportKindDAO;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import org.junit.jupiter.api.Test;

/** The job "Автосамосвалы" (PortageTask). */
class PortageTaskTest {

	@Test
	void dumpTrucksOnTwoRoads() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "PortageTask", 13);
		PortageController c = job.controller();
		Portage p = job.methodics();
		p.setWetness(4); // K1 = 1.2
		p.setWindSpeed(3);
		p.setDustType(0); // rock dust
		p.setRoadType1(0); // crushed stone, q1 = 0.44 kg/km
		p.setLength1(2);
		p.setRoadType2(3); // earth road in the face, q2 = 1.1 kg/km
		p.setLength2(1);
		// Road dust is counted over 365 - 120 = 245 days.
		p.setSnowDay(120);
		p.setSulfur(0.2);
		p.setFuelYear(200);
		p.setFuelHour(50);
		Transport t = new Transport();
		t.setKind(c.getTransportKindController().find(1)); // БелАЗ-7540: 18 m2; CO 2.3, NOx 3.2, CH 0.7, C 0.3 kg/h
		t.setCount(3);
		t.setHoursAll(4000);
		t.setFlight(20000);
		t.setFlightDay(60);
		t.setFlightHour(4);
		t.setFlightTime(0.3);
		t.setSpeed(20); // Kc = 2, Vob = 4.08, Kob = 1.26
		p.getTransportList().add(t);
		job.calcSaveAndCheck(PortageTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|8.898|118.188|");
	}

	/** A transport kind added to the book and edited is stored: a new read of the book has the edit. */
	@Test
	void transportKindEditedInTheBook() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "PortageTask", 13);
		PortageController c = job.controller();
		TransportKindController kinds = c.getTransportKindController();
		AutoTransportKind kind = kinds.createTransportKind();
		try {
			kind.setName("КрАЗ-256Б");
			kind.setArea(12);
			kinds.update(kind);
			// A new DAO reads the row from the database, so the edit must have been stored by
			// update.
			assertEquals(12, new TransportKindDAO().find(kind.getCode()).getArea(), 1e-9);
		} finally {
			// Runs even when the assertion fails, so the book is not left with the test's kind.
			kinds.delete(kind);
		}
	}

	/**
	 * Body dust M = 0.0108·S·N·t·K1·Kob/1000 = 1.764, G = 0.003·S·n·t·K1·Kob = 0.098; road dust
	 * M = 2·(q1·Kc·L1 + q2·Kc·L2)·Nсут·(365 - 120)/1000 = 116.424, G = 2·(..)·n/3.6 = 8.8; engines
	 * M = Q·4000/1000, G = Q·3/3.6; SO2 = 0.02·S·B.
	 */
	private static void check(Portage p) {
		// Dust is the body and road parts together: 1.764 + 116.424 = 118.188 t; G = 0.098 + 8.8 =
		// 8.898.
		assertEquals(118.188, p.getPollutant(2909).getEmissionY(), 1e-9);
		assertEquals(8.898, p.getPollutant(2909).getEmissionS(), 1e-9);
		// CO is 2.3·4000/1000 = 9.2 t; G = 2.3·3/3.6 = 1.917.
		assertEquals(9.2, p.getPollutant(337).getEmissionY(), 1e-9);
		assertEquals(1.917, p.getPollutant(337).getEmissionS(), 1e-9);
		// NOx of 3.2 kg/h gives 12.8 t; code 301 takes 0.8 of it and 304 takes 0.13. G = 2.134
		// holds only if 3.2·3/3.6 is first rounded to 2.667, since 2.6667·0.8 = 2.1333.
		assertEquals(10.24, p.getPollutant(301).getEmissionY(), 1e-9);
		assertEquals(2.134, p.getPollutant(301).getEmissionS(), 1e-9);
		assertEquals(1.664, p.getPollutant(304).getEmissionY(), 1e-9);
		assertEquals(0.347, p.getPollutant(304).getEmissionS(), 1e-9);
		// 0.02·0.2·200 = 0.8 t; G = 0.02·0.2·50/3.6 = 0.056.
		assertEquals(0.8, p.getPollutant(330).getEmissionY(), 1e-9);
		assertEquals(0.056, p.getPollutant(330).getEmissionS(), 1e-9);
	}
}
