package weldalin.firesafety.gasdevice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.gasdevice.view.GasdeviceCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Установки комплексной подготовки газа" (GasdeviceTask): a burning condensate spill of
 * 100 m2 and 300 m2 of apparatus to cool, worked by hand.
 */
class GasdeviceTaskTest {

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "GasdeviceTask");
		GasdeviceCalc c = FireJobs.newCalc(view);
		c.setBurningPetroleum(true);
		c.setPetroleum(Petroleum.gas);
		c.setFoamerNorm(FoamerNorm.lowF1); // 0.1 л/(м2*с) for condensate
		c.setFireArea(100);
		c.setCoolArea(300);
		// calc fills every derived value asserted below.
		c.calc();
		// Qf = k * I * S = 2 * 0.1 * 100 = 20 л/с; 20 / 20 - 0.1 -> 1 ствол
		assertEquals(20, c.getQfoam(), 1e-9);
		assertEquals(1, c.getDeviceFoamCount());
		// пенообразователь 20 * 6 % * 15 мин * 60 = 1080 л, вода 20 * 94 % * 900 = 16920 л (printed)
		assertEquals(1080, c.getQfoamer(), 1e-9);
		// охлаждение 0.1 * 300 = 30 л/с; 30 / 20 - 0.1 -> 2 ствола (printed), 40 л/с, 2 отделения
		assertEquals(30, c.getQwaterCool(), 1e-9);
		assertEquals(40, c.getQwaterFactCool(), 1e-9);
		assertEquals(2, c.getDivisionWaterCount());

		// The printout is made from the copy read back, so it shows what the database kept.
		GasdeviceCalc again = FireJobs.saveAndFind(view, c);
		String sheet = FireJobs.print(shell -> new GasdeviceCalcPanel(again, true, shell));
		// 20 л/с * 94 % * 900 с = 16920 л.
		FireJobs.assertRow(sheet, "Запас воды на пену, л", "16920");
		FireJobs.assertRow(sheet, "Количество водяных стволов", "2");
	}
}
