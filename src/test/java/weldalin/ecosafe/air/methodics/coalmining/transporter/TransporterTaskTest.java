/*
 * Checks the belt-conveyor job of source 14 from input to stored result: the methodic gets
 * humidity, wind and one conveyor, then calcSaveAndCheck calculates, saves and compares the
 * printed row for pollutant 2909, and check asserts both emissions.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import weldalin.ecosafe.air.methodics.coalmining.Protection;

import org.junit.jupiter.api.Test;

/** The job "Ленточные конвейеры" (TransporterTask). */
class TransporterTaskTest {

	@Test
	void beltConveyor() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "TransporterTask", 14);
		Transporter tr = job.methodics();
		tr.setWetness(4); // K1 = 1.2
		tr.setWindSpeed(3);
		Transport t = new Transport();
		t.setKind("ЛК-1000");
		t.setWidth(1.0);
		t.setLength(100);
		t.setHoursAll(4000);
		t.setSpeed(10); // Vob = √(3·10/3.6) = 2.89, Kob = 1.13
		t.setProtection(Protection.Open3); // k4 = 0.8
		tr.getTransportList().add(t);
		// The expected row gives the per-second value 0.325 before the yearly value 4.686.
		job.calcSaveAndCheck(TransporterTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|0.325|4.686|");
	}

	/** M = 0.0108·b·L·T·K1·Kob·k4/1000 = 4.686336; G = 0.003·b·L·n·K1·Kob·k4 = 0.32544. */
	private static void check(Transporter t) {
		// With a 1e-9 tolerance, the raw yearly value 4.686336 passes only if the job rounds it to
		// three decimals, giving 4.686.
		assertEquals(4.686, t.getPollutant(2909).getEmissionY(), 1e-9);
		assertEquals(0.325, t.getPollutant(2909).getEmissionS(), 1e-9);
	}
}
