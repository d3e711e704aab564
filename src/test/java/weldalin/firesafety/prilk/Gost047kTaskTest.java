package weldalin.firesafety.prilk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.Material;
import weldalin.firesafety.prilk.view.TemperatureCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Температурный режим пожара в помещении" (Gost047kTask, ГОСТ Р 12.3.047-98, приложение
 * К): a room of 300 m3 and 100 m2 with one opening of 4 m2 and 2 m high, 500 kg of wood taken
 * from the list of solid materials, worked by hand.
 */
class Gost047kTaskTest {

	@Test
	void temperatureIsComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.GOST, "Gost047kTask");
		// The controller supplies both the material list that the wood comes from and the panel
		// that prints the sheet.
		Gost047kController controller = (Gost047kController) view.getController();
		Gost047kCalc c = FireJobs.newCalc(view);
		c.setAmount(300);
		c.setArea(100);
		c.setHeight(3);
		c.setTemp0(20);
		c.getSlots().add(FireJobs.opening());
		Material m = new Material(FireJobs.wood(controller.getMaterialController()));
		m.setP(500);
		c.getMaterials().add(m);
		// temp0 is the 20 °C added to T; the height goes into the opening and volume figures with
		// the slot from FireJobs.opening().
		c.calc();
		// проемность 4 * sqrt(2) / 300^0.667 = 0.13
		assertEquals(0.13, c.getSloting(), 1e-9);
		// qкр = 4500 * 0.13^3 / (1 + 500 * 0.13^3) + 300^0.333 / (6 * 4.13) = 4.98
		assertEquals(4.98, c.getQkpk(), 1e-9);
		// qк = 500 * 13.8 / ((6 * 300^0.667 - 4) * 13.8) = 1.88 < 4.98: пожар регулируется нагрузкой
		assertEquals(1.88, c.getQk(), 1e-9);
		// The flag is checked for this case, where qк 1.88 is below qкр 4.98; the temperature
		// below follows the load-controlled formula.
		assertTrue(c.isPrn());
		// T = 224 * 1.88^0.528 + 20 = 333 °C (printed) at 32 - 8.1 * 1.88^3.2 * e^(-0.92 * 1.88) = 21 мин
		assertEquals(21, c.getTimeMax(), 1e-9);
		// τ = 6900 / (6285 * 4 * sqrt(2)) * (0.0393 * 60 * 500 / 435) = 0.53 ч
		assertEquals(0.53, c.getTimeFire(), 1e-9);

		Gost047kCalc again = FireJobs.saveAndFind(view, c);
		// The panel is built from the reread copy, so the printed rows show stored values, not the
		// ones left in memory.
		String sheet = FireJobs.print(shell -> new TemperatureCalcPanel(again, FireJobs.natureUser(), true, controller, shell));
		FireJobs.assertRow(sheet, "Максимальная среднеобъемная температура, °C", "333");
		FireJobs.assertRow(sheet, "Пожарная нагрузка, МДж/м2", "1.88");
		FireJobs.assertRow(sheet, "Объем помещения, м3", "300");
	}
}
