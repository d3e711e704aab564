/*
 * Checks the pumping-station job end to end: a new calculation is given a fire, a cooling and a
 * protection area and calculated, its flows and nozzle counts are compared with hand-worked
 * figures, and it is then saved, read back and printed through the job's panel.
 */
package weldalin.firesafety.pumping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.pumping.view.PumpingCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Технологические насосные" (PumpingTask): 200 m2 on fire, 300 m2 to cool, 400 m2 to
 * protect, worked by hand.
 */
class PumpingTaskTest {

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "PumpingTask");
		PumpingCalc c = FireJobs.newCalc(view);
		c.setFireArea(200);
		c.setCoollingArea(300);
		c.setProtectionArea(400);
		c.calc();
		// 200 * 0.08 = 16 л/с, 300 * 0.1 = 30 л/с, 400 * 0.05 = 20 л/с
		assertEquals(16, c.getQfighting(), 1e-9);
		assertEquals(30, c.getQcoolling(), 1e-9);
		assertEquals(20, c.getQprotection(), 1e-9);
		// стволы 16/20-0.1 -> 1, 30/20-0.1 -> 2 (printed), 20/20-0.1 -> 1
		assertEquals(1, c.getDeviceFireCount());
		assertEquals(1, c.getDeviceWaterCount());

		// The panel is built from the calculation as read back from the database, so the printed
		// rows also show what was stored.
		PumpingCalc again = FireJobs.saveAndFind(view, c);
		String sheet = FireJobs.print(shell -> new PumpingCalcPanel(again, true, shell));
		// 1 * 1.2 * 3 * 10 * 60 + 2 * 1.2 * 15 * 60 = 4320 л
		FireJobs.assertRow(sheet, "Запас пенообразователя, л", "4320");
		FireJobs.assertRow(sheet, "Стволов на охлаждение", "2");
	}
}
