package weldalin.firesafety.overpass;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.overpass.view.OverpassCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Сливоналивные железнодорожные эстакады" (OverpassTask): a 100 x 10 m fire, two burning
 * cisterns of 3 x 10 m, worked by hand.
 */
class OverpassTaskTest {

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "OverpassTask");
		OverpassCalc c = FireJobs.newCalc(view);
		c.setLength(100);
		c.setWidth(10);
		c.setOverpassWidth(3);
		c.setCisternCount(2);
		c.setCisternDiam(3);
		c.setCisternLength(10);
		c.setOverpassPWidth(2);
		c.setCisternPCount(1);
		// The two P inputs feed only the protection area: 2 * 100 * 2 along the overpass and 0.393
		// * 9 * 10 for the one cistern.
		c.calc();
		// S = 100 * 10 = 1000 м2, Q = 1000 * 0.08 = 80 л/с
		assertEquals(1000, c.getFireArea(), 1e-9);
		assertEquals(80, c.getQfighting(), 1e-9);
		// охлаждение 2 * 100 * 3 + 2 * 0.785 * 9 * 10 = 741.3 м2 (printed), * 0.1 = 74.13 л/с
		assertEquals(74.13, c.getQcoolling(), 1e-9);
		// защита 2 * 100 * 2 + 0.393 * 9 * 10 = 435.4 м2, * 0.05 = 21.77 л/с
		assertEquals(435.4, c.getProtectionArea(), 1e-9);
		assertEquals(21.77, c.getQprotection(), 1e-9);
		// стволы 80/20-0.1 -> 4, 74.13/20-0.1 -> 4, 21.77/20-0.1 -> 1
		assertEquals(4, c.getDeviceFireCount());
		assertEquals(4, c.getDeviceCoolCount());
		assertEquals(1, c.getDeviceWaterCount());

		OverpassCalc again = FireJobs.saveAndFind(view, c);
		// The foam stock has no getter checked here, so it is checked on the printed sheet.
		String sheet = FireJobs.print(shell -> new OverpassCalcPanel(again, true, shell));
		// пенообразователь 4 * 1.2 * 3 * 15 * 60 + 4 * 1.2 * 15 * 60 = 17280 л
		FireJobs.assertRow(sheet, "Запас пенообразователя, л", "17280");
		FireJobs.assertRow(sheet, "Площадь охлаждения, м2", "741.3");
	}
}
