package weldalin.firesafety.prill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.Material;
import weldalin.firesafety.prill.view.Gost047lCalcPanel;

import org.junit.jupiter.api.Test;

/**
 * The job "Предел огнестойкости строительных конструкций" (Gost047lTask, ГОСТ Р 12.3.047-98,
 * приложение Л): a volume fire of 500 kg of wood (from the list of solid materials) in a 100 m2
 * shop, P0 and Pа chosen from their lists, worked by hand.
 */
class Gost047lTaskTest {

	@Test
	void fireResistanceIsComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.GOST, "Gost047lTask");
		Gost047lController controller = (Gost047lController) view.getController();
		// The first entry of each list is taken, so the Pp and β expected below rest on the order
		// and values of those lists.
		FireProbability rubber = controller.getFirePList().get(0);
		TaskProbability sprinkler = controller.getTaskPList().get(0);

		Gost047lCalc c = FireJobs.newCalc(view);
		c.setArea(100);
		c.setAmount(300);
		c.setHeight(3);
		c.getSlots().add(FireJobs.opening());
		Material m = new Material(FireJobs.wood(controller.getMaterialController()));
		m.setP(500);
		c.getMaterials().add(m);
		// P0 and Pа enter only Pp; β is read from Pp by straight-line interpolation: 0.002646 lies
		// 1.46e-4 into a 5e-4 step over which β falls 0.2.
		c.setP0(rubber.getProbability());
		c.setPa(sprinkler.getProbability());
		// The equivalent duration is both printed as given and multiplied by k: 1.41 * 60 = 84.6
		// мин.
		c.setTimeEquiv(60);
		c.calc();
		// τ = 6900 / (6285 * 4 * sqrt(2)) * (0.0393 * 60 * 500 / 435) = 0.53 ч
		assertEquals(0.53, c.getTimeFireV(), 1e-9);
		// P = 1e-5 / (2.7e-4 * 100 * (1 - 0.86)) = 0.002646
		assertEquals(0.002646, c.getPp(), 1e-12);
		// β between 2.5e-3 (2.8) and 3e-3 (2.6): 2.8 - 0.2 / 5e-4 * 1.46e-4 = 2.74
		assertEquals(2.74, c.getBeta(), 1e-9);
		// k = 0.527 * e^(0.36 * 2.74) = 1.41; t = 1.41 * 60 = 84.6 мин (printed)
		assertEquals(1.41, c.getK0(), 1e-9);

		Gost047lCalc again = FireJobs.saveAndFind(view, c);
		String sheet = FireJobs.print(shell -> new Gost047lCalcPanel(again, FireJobs.natureUser(), true, controller, shell));
		FireJobs.assertRow(sheet, "Эквивалентная продолжительность пожара, мин", "60");
		FireJobs.assertRow(sheet, "Объем помещения, м3", "300");
		FireJobs.assertRow(sheet, "Требуемый предел огнестойкости, мин", "84.6");
	}
}
