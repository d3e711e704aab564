package weldalin.ecosafe.air.methodics.png.fakelBurn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Сжигание попутного нефтяного газа" (FakelBurnTask): the flare data are entered, saved and read back. */
class FakelBurnTaskTest {

	@Test
	void flareData() throws Exception {
		PngJobs job = PngJobs.open("FakelBurnTask", 329);
		assertEquals("weldalin.tasks.FakelBurnTask", job.view().getClass().getName());
		FakelBurn f = job.methodics();
		f.setDensity(0.95);
		f.setAmount(1200);
		f.setRate(15.5);
		f.setAirTemp(12.5);
		f.setAirPress(101);
		f.setDirty();
		job.calcAndSave();
		FakelBurn r = job.reopen();
		assertEquals(0.95, r.getDensity(), 1e-9);
		assertEquals(1200.0, r.getAmount(), 1e-9);
		assertEquals(15.5, r.getRate(), 1e-9);
		assertEquals(12.5, r.getAirTemp(), 1e-9);
		assertEquals(101, r.getAirPress());
	}
}
