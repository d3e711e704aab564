package weldalin.ecosafe.air.methodics.coalmining.excavator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import org.junit.jupiter.api.Test;

/** The job "Экскаваторы" (ExcavatorTask). */
class ExcavatorTaskTest {

	@Test
	void excavatorsLoadingCoalIntoDumpcars() throws Exception {
		// The second argument is the source number the calculation is filed under; the other
		// coal-mining jobs each use their own.
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "ExcavatorTask", 11);
		ExcavatorsController c = job.controller();
		Excavators ex = job.methodics();
		ex.setWetness(4); // K1 = 1.2
		ex.setWindSpeed(3); // K2 = 1.2
		ex.setDustSuppr(0.2);
		ex.setSolidity(new SolidityQ(true, 1)); // coal: q = 4.5 g/t for ЭКГ-5А
		Excavator e = new Excavator();
		e.setKind(c.getExcavatorKindController().find(1)); // 5.2 m3, 26 s: 3.6·5.2·0.9/26·1000 = 648 t/h
		e.setHours(3000);
		e.setCount(2);
		e.setDumpcar(true); // q + 10% = 4.95
		ex.getExcavatorList().add(e);
		job.calcSaveAndCheck(ExcavatorTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|2.053|11.085|");
	}

	/** A row added with the add button, its kind not chosen yet: the job calculates and saves, with no emission. */
	@Test
	void excavatorAddedBeforeItsKindIsChosen() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "ExcavatorTask", 11);
		Excavators ex = job.methodics();
		ex.setSolidity(new SolidityQ(true, 1));
		// The click runs on the event thread, where Swing components are meant to be touched.
		TestShell.edt(() -> {
			TestShell.button(job.panel(), "add_item").doClick();
			return null;
		});
		// A row with no kind must neither stop the calculation nor the save.
		job.calcAndSave();
		assertEquals(1, ex.getExcavatorList().size());
		assertEquals(0, ex.getPollutant(2909).getEmissionY(), 1e-9);
	}

	/** M = q·648·3000·K1·K2·(1 - 0.2)/1e6; G = q·648·2·K1·K2·(1 - 0.2)/3600. */
	private static void check(Excavators e) {
		// Exact to 1e-9 only because the job rounds to 3 decimals: unrounded, M =
		// 4.95·648·3000·1.44·0.8/1e6 = 11.0855 and G = 2.0529.
		assertEquals(11.085, e.getPollutant(2909).getEmissionY(), 1e-9);
		assertEquals(2.053, e.getPollutant(2909).getEmissionS(), 1e-9);
	}
}
