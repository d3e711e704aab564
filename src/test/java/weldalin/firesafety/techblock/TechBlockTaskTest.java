package weldalin.firesafety.techblock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.techblock.view.TechBlockCalcPanel;
import weldalin.firesafety.techblock.view.TechBlockCalcPanel2;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The jobs "Категория взрывоопасности технологических блоков" (TechBlockTask, TechBlock2Task): a
 * block of 10 m3 of gas (k = 1.3, 20 kg/m3, 46000 kJ/kg) at 1 MPa and 300 K, worked by hand.
 */
class TechBlockTaskTest {

	/**
	 * A = 1/(k-1) * P * V * (1 - (0.1/P)^((k-1)/k)) = 13.7; T = 300 * 0.1^(0.3/1.3) = 176 K;
	 * V0 = 1/0.1 * 10 / 300 * 176 = 58.667 m3; ρ0 = 20 * 0.1^(1/1.3) = 3.403 kg/m3;
	 * G = 58.667 * 3.403 = 199.644 kg; E'1 = 199.644 * 46000 + 13.7 = 9183638 kJ;
	 * m = E / 46000 = 200 kg, Qв = 0.0605 * E^(1/3) = 13: category III, by the second method
	 * (TechBlock2Task, TechBlockCalc2) as well.
	 */
	@Test
	void categoryIsComputedSavedAndPrintedByBothMethods() throws Exception {
		// The same inputs go through both tasks; only the second creates a TechBlockCalc2, and
		// both must reach the same figures.
		for (String task : List.of("TechBlockTask", "TechBlock2Task")) {
			TaskView view = FireJobs.view(FireJobs.FIRE, task);
			TechBlockController controller = (TechBlockController) view.getController();
			TechBlockCalc c = FireJobs.newCalc(view);
			boolean second = task.equals("TechBlock2Task");
			assertEquals(second, c instanceof TechBlockCalc2, task);
			c.setBlockName("Сепаратор");
			GasPhase gas = new GasPhase(1, "", "Газ");
			gas.setK(1.3);
			gas.setRo(20);
			gas.setQg(46000);
			c.setComponent(gas);
			c.setP(1);
			c.setVg(10);
			c.setT1(300);
			// The calculation is saved and reread before calc(), so the figures come from the
			// stored inputs, the gas component among them.
			TechBlockCalc again = FireJobs.saveAndFind(view, c);
			assertEquals("Газ", again.getComponent().getName());
			again.calc();
			assertEquals(13.7, again.getA(), 1e-9);
			// T is compared without tolerance, so it is a whole number of kelvin: 300 *
			// 0.1^(0.3/1.3) is about 176.
			assertEquals(176, again.getT());
			assertEquals(199.644, again.getGg1(), 1e-9);
			// The energies are whole kJ in a long: 199.644 * 46000 + 13.7 = 9183637.7, which gives
			// 9183638.
			assertEquals(9183638L, again.getEg1());
			assertEquals(9183638L, again.getSumE());
			assertEquals(200, again.getMass(), 1e-9);
			assertEquals(13, again.getQv(), 1e-9);
			// Category 3 is the III of the worked figures above.
			assertEquals(3, again.getCategory());

			String sheet = FireJobs.print(shell -> second ? new TechBlockCalcPanel2(again, true, FireJobs.natureUser(), controller, shell)
					: new TechBlockCalcPanel(again, true, FireJobs.natureUser(), controller, shell));
			FireJobs.assertRow(sheet, "Полная энергия E, кДж", "9183638");
			FireJobs.assertRow(sheet, "Категория взрывоопасности блока", "3");
		}
	}
}
