package weldalin.firesafety.techblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.techblock.view.Ej4_2Panel;
import weldalin.firesafety.techblock.view.TechBlockCalcPanel;
import weldalin.firesafety.techblock.view.TechBlockCalcPanel2;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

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
			TechBlockCalc again = FireJobs.saveAndFind(view, c);
			assertEquals("Газ", again.getComponent().getName());
			again.calc();
			assertEquals(13.7, again.getA(), 1e-9);
			assertEquals(176, again.getT());
			assertEquals(199.644, again.getGg1(), 1e-9);
			assertEquals(9183638L, again.getEg1());
			assertEquals(9183638L, again.getSumE());
			assertEquals(200, again.getMass(), 1e-9);
			assertEquals(13, again.getQv(), 1e-9);
			assertEquals(3, again.getCategory());

			String sheet = FireJobs.print(shell -> second ? new TechBlockCalcPanel2(again, true, FireJobs.natureUser(), controller, shell)
					: new TechBlockCalcPanel(again, true, FireJobs.natureUser(), controller, shell));
			FireJobs.assertRow(sheet, "Полная энергия E, кДж", "9183638");
			FireJobs.assertRow(sheet, "Категория взрывоопасности блока", "3");
		}
	}

	/** TechBlock2Task's tab of E"4: "Задание вручную" picked for the evaporation time lays out the rebuilt form. */
	@Test
	void evaporationTimeModeShowsTheRebuiltForm() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "TechBlock2Task");
		TechBlockCalc c = FireJobs.newCalc(view);
		TaskShell shell = FireJobs.shell();
		Ej4_2Panel ej4 = TestShell.edt(() -> {
			JFrame frame = new JFrame();
			frame.getContentPane().add(new TechBlockCalcPanel2(c, true, FireJobs.natureUser(), (TechBlockController) view.getController(), shell));
			frame.setSize(1000, 700);
			frame.setVisible(true);
			Ej4_2Panel p = TestShell.all(frame, Ej4_2Panel.class).get(0);
			((JTabbedPane) p.getParent()).setSelectedComponent(p);
			return p;
		});
		TestShell.settle();
		TestShell.edt(() -> {
			JComboBox<?> box = TestShell.all(ej4, JComboBox.class).stream().filter(b -> "Задание вручную".equals(b.getItemAt(1))).findFirst().get();
			box.setSelectedIndex(1);
			for (PopupMenuListener l : box.getPopupMenuListeners())
				l.popupMenuWillBecomeInvisible(new PopupMenuEvent(box));
			return null;
		});
		TestShell.settle();
		TestShell.edt(() -> {
			assertTrue(ej4.getComponent(0).getHeight() > 0);
			SwingUtilities.getWindowAncestor(ej4).dispose();
			return null;
		});
	}
}
