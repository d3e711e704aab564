package weldalin.firesafety.techblock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.techblock.view.TechBlockCalcPanel;
import weldalin.firesafety.techblock.view.TechBlockCalcPanel2;

import org.junit.jupiter.api.Test;

/**
 * The jobs "Категория взрывоопасности технологических блоков" (TechBlockTask, TechBlock2Task): a
 * block of 10 m3 of gas (k = 1.3, 20 kg/m3, 46000 kJ/kg) at 1 MPa and 300 K, worked by hand.
 */
class TechBlockTaskTest {

	static void gasBlock(TechBlockCalc c) {
		c.setBlockName("Сепаратор");
		GasPhase gas = new GasPhase(1, "", "Газ");
		gas.setK(1.3);
		gas.setRo(20);
		gas.setQg(46000);
		c.setComponent(gas);
		c.setP(1);
		c.setVg(10);
		c.setT1(300);
	}

	/**
	 * A = 1/(k-1) * P * V * (1 - (0.1/P)^((k-1)/k)) = 13.7; T = 300 * 0.1^(0.3/1.3) = 176 K;
	 * V0 = 1/0.1 * 10 / 300 * 176 = 58.667 m3; ρ0 = 20 * 0.1^(1/1.3) = 3.403 kg/m3;
	 * G = 58.667 * 3.403 = 199.644 kg; E'1 = 199.644 * 46000 + 13.7 = 9183638 kJ;
	 * m = E / 46000 = 200 kg, Qв = 0.0605 * E^(1/3) = 13: category III.
	 */
	static void assertGasBlock(TechBlockCalc c) {
		assertEquals(13.7, c.getA(), 1e-9);
		assertEquals(176, c.getT());
		assertEquals(199.644, c.getGg1(), 1e-9);
		assertEquals(9183638L, c.getEg1());
		assertEquals(9183638L, c.getSumE());
		assertEquals(200, c.getMass(), 1e-9);
		assertEquals(13, c.getQv(), 1e-9);
		assertEquals(3, c.getCategory());
	}

	@Test
	void categoryIsComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "TechBlockTask");
		TechBlockController controller = (TechBlockController) view.getController();
		TechBlockCalc c = FireJobs.newCalc(view);
		gasBlock(c);
		c.calc();
		assertGasBlock(c);

		TechBlockCalc again = FireJobs.saveAndFind(view, c);
		assertEquals("Газ", again.getComponent().getName());

		String sheet = FireJobs.print(shell -> new TechBlockCalcPanel(again, true, FireJobs.natureUser(), controller, shell));
		FireJobs.assertRow(sheet, "Полная энергия E, кДж", "9183638");
		FireJobs.assertRow(sheet, "Категория взрывоопасности блока", "3");
	}

	@Test
	void secondMethodGivesTheSameForAGasBlock() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "TechBlock2Task");
		TechBlock2Controller controller = (TechBlock2Controller) view.getController();
		TechBlockCalc c = FireJobs.newCalc(view);
		assertEquals(TechBlockCalc2.class, c.getClass());
		gasBlock(c);
		TechBlockCalc again = FireJobs.saveAndFind(view, c);
		again.calc();
		assertGasBlock(again);
		String sheet = FireJobs.print(shell -> new TechBlockCalcPanel2(again, true, FireJobs.natureUser(), controller, shell));
		FireJobs.assertRow(sheet, "Категория взрывоопасности блока", "3");
	}
}
