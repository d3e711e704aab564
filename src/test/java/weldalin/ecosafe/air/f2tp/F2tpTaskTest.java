package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.SelectIntervalDlg;
import weldalin.ecosafe.air.f2tp.view.F2tpOktmoTaskView;
import weldalin.ecosafe.air.f2tp.view.F2tpPanel;
import weldalin.ecosafe.air.f2tp.view.F2tpS1Model;
import weldalin.ecosafe.air.inventory.InventoryJobs;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The job F2tpTask: section 1 of the form entered on its screen gives the totals of rows 101 and
 * 103, is saved through the "Сервис" menu, read back and printed through the report engine.
 */
class F2tpTaskTest {

	@Test
	void formEnteredOnScreenIsTotalledSavedAndPrinted() throws Exception {
		String nu = "F2TP001";
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", nu);
		SwingUtilities.invokeAndWait(() -> {
			F2tpPanel panel = (F2tpPanel) view.getPanel();
			F2tpS1Model m = null;
			for (JTable t : TestShell.all(panel, JTable.class))
				if (t.getModel() instanceof F2tpS1Model)
					m = (F2tpS1Model) t.getModel();
			// the user types the amounts of rows 102, 104 and 106 into column 3 (gross emission)
			m.setValueAt(2.0, 1, 3);
			m.setValueAt(1.5, 3, 3);
			m.setValueAt(3.0, 5, 3);
			// the user saves through the first item of the "Сервис" menu
			JMenu service = TestShell.all(panel.getJMenuBar(), JMenu.class).stream().filter(x -> "Сервис".equals(x.getText())).findFirst().get();
			JMenuItem save = (JMenuItem) service.getMenuComponent(0);
			assertEquals("Сохранить", save.getText());
			save.doClick();
		});
		F2tpDetails f = F2tpJobs.controller().getForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		assertEquals(4.5, f.getR1Details(103).getC2(), 1e-9);
		assertEquals(6.5, f.getR1Details(101).getC2(), 1e-9);
		assertEquals(1.5, f.getR1Details(104).getC2(), 1e-9);

		String text = InventoryJobs.text(F2tpJobs.controller().printReport(F2tpController.F2TP_FORM,
				new TaskParams(F2tpJobs.REGION, F2tpJobs.YEAR, 0, nu)));
		assertTrue(text.contains("Всего (стр. 102+103)|101|6.5|"), text);
	}

	/**
	 * An edited form copied to the next year, the save question answered "Нет" at the copy and
	 * "Отмена" when the copy is put on the screen: "Сохранить" then writes the copy of the next year.
	 */
	@Test
	void copyToNextYearCancelledSaveQuestionSavesTheCopy() throws Exception {
		String nu = "F2TP008";
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		F2tpJobs.controller().delete(F2tpJobs.YEAR + 1, F2tpJobs.REGION, nu);
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", nu);
		F2tpPanel panel = (F2tpPanel) view.getPanel();
		Deque<Integer> answers = new ArrayDeque<Integer>(List.of(JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION));
		AWTEventListener answer = TestShell.answering(answers);
		Toolkit.getDefaultToolkit().addAWTEventListener(answer, AWTEvent.WINDOW_EVENT_MASK);
		try {
			TestShell.edt(() -> {
				JTable s1 = TestShell.all(panel, JTable.class).stream().filter(t -> t.getModel() instanceof F2tpS1Model).findFirst().get();
				s1.setValueAt(2.0, 1, 3); // row 102, gross emission
				F2tpJobs.item(panel, "Копировать на следующий год").doClick();
				F2tpJobs.item(panel, "Сохранить").doClick();
				return null;
			});
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(answer);
		}
		assertTrue(answers.isEmpty(), "both save questions were asked");
		assertEquals(Double.valueOf(2.0), F2tpJobs.controller().getForm2tp(F2tpJobs.YEAR + 1, F2tpJobs.REGION, nu).getR1Details(102).getC2());
	}

	/** An edited form, then the year field set to the year before and the save question answered "Да": the edit is saved in its year. */
	@Test
	void yearChangedAfterAnEditSavesTheEditWhenAnswered() throws Exception {
		String nu = "F2TP012";
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		F2tpPanel panel = (F2tpPanel) F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", nu).getPanel();
		Deque<Integer> answers = new ArrayDeque<Integer>(List.of(JOptionPane.YES_OPTION));
		AWTEventListener answer = TestShell.answering(answers);
		Toolkit.getDefaultToolkit().addAWTEventListener(answer, AWTEvent.WINDOW_EVENT_MASK);
		try {
			TestShell.edt(() -> {
				TestShell.all(panel, JTable.class).stream().filter(t -> t.getModel() instanceof F2tpS1Model).findFirst().get().setValueAt(2.0, 1, 3);
				TestShell.all(panel, JSpinner.class).stream().filter(s -> Integer.valueOf(F2tpJobs.YEAR).equals(s.getValue())).findFirst().get()
						.setValue(F2tpJobs.YEAR - 1);
				return null;
			});
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(answer);
		}
		assertTrue(answers.isEmpty(), "the save question was asked");
		assertEquals(F2tpJobs.YEAR - 1, panel.getF2tp().getYear());
		assertEquals(Double.valueOf(2.0), F2tpJobs.controller().getForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu).getR1Details(102).getC2());
	}

	@Test
	void oktmoJobOpensItsView() throws Exception {
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpOktmoTask", "F2TP001");
		assertTrue(view instanceof F2tpOktmoTaskView);
	}

	/**
	 * The period of the form formed from the inventory (SelectIntervalDlg, as "Сформировать" opens it
	 * on the year's form): the second quarter picked ends on June 30.
	 */
	@Test
	void secondQuarterPickedForTheFormEndsOnJune30() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		SelectIntervalDlg dlg = TestShell.edt(() -> new SelectIntervalDlg((Frame) null, f.parse("2023-01-01"), f.parse("2023-12-31")));
		TestShell.edt(() -> {
			TestShell.all(dlg, JRadioButton.class).stream().filter(b -> "Квартал".equals(b.getText())).findFirst().get().doClick();
			TestShell.all(dlg, JComboBox.class).stream().filter(b -> String.valueOf(b.getItemAt(0)).contains("квартал")).findFirst().get().setSelectedIndex(1);
			return null;
		});
		assertEquals("2023-04-01", f.format(dlg.getBeginDate()));
		assertEquals("2023-06-30", f.format(dlg.getEndDate()));
		TestShell.edt(() -> { dlg.dispose(); return null; });
	}
}
