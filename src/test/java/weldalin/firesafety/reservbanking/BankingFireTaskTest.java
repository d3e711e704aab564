/*
 * Checks the bund-spill job in two ways. One test fills a calculation in code with the shared pair
 * of tanks and the bund and nozzle sizes, compares the hand-worked counts and flows, then checks
 * the printed report after a save and read-back. The other drives the task's panel: it adds an
 * item, picks a petroleum class in the combo box and presses save, then reads the calculation back
 * by its id.
 */
package weldalin.firesafety.reservbanking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.TestShell.button;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.reservbanking.view.BankingFireCalcPanel;

import java.awt.Container;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * The job "Пожары проливов в обваловании" (BankingFireTask): a 50 x 40 m bund round a 20 m and a
 * 10 m tank, worked by hand.
 */
class BankingFireTaskTest {

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "BankingFireTask");
		BankingFireCalc c = FireJobs.newCalc(view);
		// The two tank areas set here (314.16 and 78.54 m2) are taken off the bund area, and the
		// tanks' own foamer and water sums enter the totals below.
		FireJobs.tanks(c);
		c.setWidthB(50);
		c.setLengthB(40);
		c.setWidthStv(5);
		c.setLengthStv(10);
		c.calc();
		// обвалование 50 * 40 - 314.16 - 78.54 = 1607.3 м2 (printed); 1607.3 * 0.07 / 10 -> 12 стволов
		assertEquals(12, c.getCountByArea());
		// по фронту 40 / 5 = 8 стволов, 8 * 5 * 10 = 400 м2, 1607.3 / 400 - 0.1 -> 4 перестановки
		assertEquals(8, c.getCountByFront());
		assertEquals(4, c.getRelocationNumber());
		// 120 л/с: пенообразователь 7.2 л/с, 6.48 м3; вода 112.8 л/с
		assertEquals(6.48, c.getQbpoSum(), 1e-9);
		assertEquals(112.8, c.getQbwater(), 1e-9);
		// всего пенообразователя 1.62 + 6.48, воды 135.2 + 112.8 = 248 (printed)
		assertEquals(8.1, c.getQpoSumAll(), 1e-9);

		BankingFireCalc again = FireJobs.saveAndFind(view, c);
		String sheet = FireJobs.print(shell -> new BankingFireCalcPanel(again, true, shell));
		FireJobs.assertRow(sheet, "Площадь обвалования без резервуаров, м2", "1607.3");
		FireJobs.assertRow(sheet, "Общий расход воды, л/с", "248");
	}

	@Test
	void petroleumChosenInThePanelIsSaved() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "BankingFireTask");
		Container task = (Container) view.getPanel();
		TestShell.edt(() -> {
			button(task, "add_item").doClick();
			return null;
		});
		TestShell.settle();
		// The petroleum box is told from the panel's other combo boxes by its first item being
		// Petroleum.less28; get() fails the test if no such box exists.
		@SuppressWarnings("unchecked")
		JComboBox<Petroleum> petroleum = TestShell.all(task, JComboBox.class).stream()
				.filter(b -> b.getItemAt(0) == Petroleum.less28).findFirst().get();
		TestShell.edt(() -> {
			petroleum.setSelectedItem(Petroleum.more28);
			button(task, "save").doClick();
			return null;
		});
		long id = TestShell.all(task, BankingFireCalcPanel.class).get(0).getCalc().getId();
		BankingFireCalc again = ((BankingFireController) view.getController()).find(FireJobs.NU_CODE, id);
		assertEquals(Petroleum.more28, again.getPetroleum());
	}
}
