package weldalin.firesafety.reserv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.reserv.view.ReservFireCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Пожары нефти и нефтепродуктов в резервуарах" (ReservFireTask): a burning tank of 20 m
 * and a neighbouring tank of 10 m, worked by hand.
 */
class ReservFireTaskTest {

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "ReservFireTask");
		ReservFireCalc c = FireJobs.newCalc(view);
		// FireJobs.tanks sets the 20 m burning and 10 m neighbouring tanks; 314.16 is π * 10² and
		// 21.99 / 10 is rounded up to 3 generators.
		FireJobs.tanks(c);
		c.calc();
		// раствор 0.07 * 314.16 м2 = 21.99 л/с; 21.99 / 10 -> 3 генератора, 30 л/с
		assertEquals(21.99, c.getFoamCount(), 1e-9);
		assertEquals(3, c.getDeviceCount());
		// пенообразователь 30 * 6 % = 1.8 л/с, 1.8 * 900 / 1000 = 1.62 м3, втрое 4.86 м3
		assertEquals(1.62, c.getQpoSum(), 1e-9);
		// The full stock is three times the single one: 1.62 * 3 = 4.86 м3.
		assertEquals(4.86, c.getQpoSum3(), 1e-9);
		// охлаждение горящего 62.83 * 0.8 = 50.26 л/с -> 3 ствола; соседнего 0.5 * 31.42 * 0.3 = 4.71 -> 1
		assertEquals(50.26, c.getQcooling(), 1e-9);
		assertEquals(4.71, c.getQcoolingOther(), 1e-9);

		ReservFireCalc again = FireJobs.saveAndFind(view, c);
		String sheet = FireJobs.print(shell -> new ReservFireCalcPanel(again, true, shell));
		// вода 28.2 + 60 + 20 + 27 = 135.2 л/с
		FireJobs.assertRow(sheet, "Общий расход воды, л/с", "135.2");
		// under "Горящий резервуар (марка)|Площадь, м2|" and "Соседний резервуар (марка)|Площадь, м2|"
		FireJobs.assertRow(sheet, "РВС-5000", "314.16");
		// 78.54 is π * 5², the area of the 10 m neighbouring tank.
		FireJobs.assertRow(sheet, "РВС-700", "78.54");
	}
}
