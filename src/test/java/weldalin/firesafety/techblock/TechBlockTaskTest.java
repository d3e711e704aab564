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

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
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

	/** The calculation's TechBlock2Task panel in a frame, its tab of E"4 chosen. */
	private static Ej4_2Panel ej4Tab(TaskView view, TechBlockCalc c) throws Exception {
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
		return ej4;
	}

	/** TechBlock2Task's tab of E"4: "Задание вручную" picked for the evaporation time lays out the rebuilt form. */
	@Test
	void evaporationTimeModeShowsTheRebuiltForm() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "TechBlock2Task");
		TechBlockCalc c = FireJobs.newCalc(view);
		Ej4_2Panel ej4 = ej4Tab(view, c);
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

	/**
	 * TechBlock2Task's tab of E"4, liquid benzene (r = 394 kJ/kg, M = 78, boiling at 353 K) at 300 K:
	 * the saturated vapour pressure typed in as 5, then "Рассчитать" ticked again, is the calculated one,
	 * 0.1 * exp(394 / (8.31441 / 78) * (1/353 - 1/300)) = 0.016 MPa, shown in kPa.
	 */
	@Test
	void tickedPressureBoxCalculatesThePressureAgain() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "TechBlock2Task");
		TechBlockCalc c = FireJobs.newCalc(view);
		GasPhase benzene = new GasPhase(1, "", "Бензол");
		benzene.setR(394);
		benzene.setMol(78);
		benzene.setTempBoil(353);
		c.setComponent(benzene);
		c.setTR(300);
		Ej4_2Panel ej4 = ej4Tab(view, c);
		JCheckBox box = TestShell.all(ej4, JCheckBox.class).stream().filter(b -> "Рассчитать".equals(b.getText())).findFirst().get();
		JTextField pn = TestShell.all(ej4, JTextField.class).stream()
				.filter(f -> String.valueOf(f.getToolTipText()).startsWith("Давление насыщенного пара")).findFirst().get();
		String[] shown = TestShell.edt(() -> {
			String calculated = pn.getText();
			box.doClick(); // off: typed in
			pn.setText("5");
			pn.dispatchEvent(new KeyEvent(pn, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			String typed = pn.getText();
			box.doClick(); // on: calculated
			String again = pn.getText();
			SwingUtilities.getWindowAncestor(ej4).dispose();
			return new String[] { calculated, typed, again };
		});
		assertEquals("16.0|5.0|16.0", String.join("|", shown));
	}
}
