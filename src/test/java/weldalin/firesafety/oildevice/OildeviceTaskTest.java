package weldalin.firesafety.oildevice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.oildevice.view.OildeviceCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Технологические установки по переработке нефти" (OildeviceTask): 200 m2 of burning oil
 * (Твсп below 28 °C), 100 m2 of a neighbouring apparatus to cool, worked by hand.
 */
class OildeviceTaskTest {

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "OildeviceTask");
		OildeviceCalc c = FireJobs.newCalc(view);
		c.setFireArea(200);
		c.setCoolArea(100);
		Stanchion s = new Stanchion();
		s.setName("Стойка");
		s.setDiam(2);
		s.setDistance(3);
		s.setRingCount(4);
		s.setCount(2);
		c.getStanchions().add(s);
		// calc() fills every value asserted below from the areas and the stanchion list; nothing
		// is derived until it runs.
		c.calc();
		// Qf = 2 * 0.07 * 200 = 28 л/с; 28 / 20 - 0.1 -> 2 генератора, 40 л/с
		assertEquals(28, c.getQfoam(), 1e-9);
		assertEquals(2, c.getDeviceFoamCount());
		assertEquals(40, c.getFactQfoam(), 1e-9);
		// пенообразователь 40 * 6 % * 900 с = 2160 л, вода 40 * 94 % * 900 = 33840 л (printed)
		assertEquals(2160, c.getQfoamer(), 1e-9);
		// вода 0.2 * 200 + 0.1 * 100 = 50 л/с; 50 / 20 - 0.1 -> 3 ствола (printed), 60 л/с
		assertEquals(40, c.getQwaterCool(), 1e-9);
		// The 10 л/с here is the neighbouring apparatus, 0.1 * 100; with 40 л/с for the fire it
		// makes the 50 л/с that sets 3 branches.
		assertEquals(10, c.getQwaterCoolOutside(), 1e-9);
		assertEquals(60, c.getQwaterFactCool(), 1e-9);
		// the rings: 0.2 * pi * 2 * 3 * 4 * 2 = 30 л/с
		assertEquals(30, c.getQwaterRing(), 1e-9);

		// Reading the calculation back checks that its stanchion list is stored with it, not only
		// the sums.
		OildeviceCalc again = FireJobs.saveAndFind(view, c);
		assertEquals(1, again.getStanchions().size());

		// The sheet is printed from the reread copy, so its rows show what was stored.
		String sheet = FireJobs.print(shell -> new OildeviceCalcPanel(again, true, shell));
		FireJobs.assertRow(sheet, "Запас воды на пену, л", "33840");
		FireJobs.assertRow(sheet, "Количество водяных стволов", "3");
	}
}
