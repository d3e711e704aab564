package weldalin.ecosafe.hotbedgas.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.ftor.Ftor;
import weldalin.ecosafe.air.methodics.png.ftor.view.FtorPanel;
import weldalin.ecosafe.air.methodics.view.EditSourceDlg;
import weldalin.ecosafe.air.methodics.view.MethodicsHeaderPane;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;
import weldalin.ecosafe.hotbedgas.HgJobs;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.PNGCalc;
import weldalin.ecosafe.hotbedgas.Person;
import weldalin.ecosafe.hotbedgas.Persons;
import weldalin.ecosafe.hotbedgas.dao.PersonDAO;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.OfficialDlg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import and.swing.JMenuButton;

import org.junit.jupiter.api.Test;

/**
 * The job "Парниковые газы. Приказ МПР ... 371" (HotbedGasCalcTask): "Добавить" on the fluorine
 * methodic opens its window, the nature user's calculation is marked and chosen there, and it
 * reaches the task's table, is stored and read again.
 */
class HotbedGasCalcTaskTest {

	private static final String TASK = HgJobs.CONTEXT + "HotbedGasCalcTask";
	private static final String FTOR = "Производство фторсодержащих веществ";

	@Test
	void calculationChosenInItsMethodicReachesTheTable() throws Exception {
		// the nature user's calculation, made in the methodic's own panel: E(CHF3) = Q·C·1e-9 = 2e6·150e-9 = 0.3 т
		TaskController ftorTask = (TaskController) TestShell.service(PngJobs.DIRECT + "FtorTask");
		TaskShell shell = HgJobs.shell();
		// made, not shown: the shell's frame would then hold a MethodicsHeaderPane as the methodic's window does
		MethodicsTaskView ftorView = (MethodicsTaskView) TestShell.edt(() -> shell.createView(ftorTask));
		IMethodicsDAO dao = (IMethodicsDAO) ftorView.getController();
		IMethodicsHeader header = dao.createMethodicsHeader(HgJobs.natureUser().getId(), 311, "Цех фторпроизводных");
		dao.insertMethodicsHeader(header);
		MethodicsTaskPanel ftorPanel = MethodicsJobs.open(ftorView, header);
		Ftor f = (Ftor) ftorPanel.getMethodics();
		f.setPrType(0);
		f.setProduct(0); // CHF3
		f.setQ(2000000); // м3
		f.setC(150); // мг/м3
		MethodicsJobs.calc(ftorPanel);
		assertTrue(ftorPanel.save());

		HotbedGasCalcPane pane = (HotbedGasCalcPane) HgJobs.view(TASK).getPanel();
		HotbedGasCalc calc = pane.getHotbedGasCalc();
		JTable table = first(pane, JTable.class, null);
		Container window = methodicWindow(pane);
		TestShell.edt(() -> {
			JTree tree = first(window, JTree.class, null);
			for (int r = 0; r < tree.getRowCount(); r++)
				tree.expandRow(r);
			for (int r = 0; r < tree.getRowCount(); r++) {
				Object node = tree.getPathForRow(r).getLastPathComponent();
				if (node instanceof MethodicsHeaderPane.CalcNode && ((MethodicsHeaderPane.CalcNode) node).getHeader().getID() == header.getID())
					tree.setSelectionRow(r);
			}
			first(window, AbstractButton.class, "select_item").doClick(); // "Отметка"
			first(window, AbstractButton.class, "select").doClick(); // "Выбрать"
			return null;
		});
		TestShell.settle();
		PNGCalc line = calc.getPNGCalcList().stream().filter(p -> p.getMetId() == header.getID()).findFirst().get();
		assertEquals(0.3, line.getZV(Ftor.CODE_CHF3), 1e-9);
		// CHF3 and CO2-eq (0.3 · 14800) of the methodic's row in the table
		assertArrayEquals(new double[] { 0.3, 4440 }, TestShell.edt(() -> row(table)), 1e-9);
		assertTrue(pane.save());

		HotbedGasCalcPane again = (HotbedGasCalcPane) HgJobs.view(TASK).getPanel();
		assertArrayEquals(new double[] { 0.3, 4440 }, TestShell.edt(() -> row(first(again, JTable.class, null))), 1e-9);
	}

	@Test
	void calculationMadeInTheMethodicWindowKeepsItsDecimals() throws Exception {
		HotbedGasCalcPane pane = (HotbedGasCalcPane) HgJobs.view(TASK).getPanel();
		JTable table = first(pane, JTable.class, null);
		Container window = methodicWindow(pane);
		// "Источники выбросов" → "add source": the number offered, a name typed, saved; the source's new calculation opened
		JMenuButton sources = (JMenuButton) first(window, AbstractButton.class, "form_source_list");
		SwingUtilities.invokeLater(() -> first(sources.getDropMenu(), AbstractButton.class, "add_source").doClick());
		Container dialog = showing(w -> w instanceof EditSourceDlg);
		TestShell.edt(() -> {
			TestShell.all(dialog, JTextField.class).get(1).setText("Цех фторпроизводных");
			first(dialog, AbstractButton.class, "Сохранить").doClick();
			return null;
		});
		FtorPanel ftor = TestShell.edt(() -> {
			first(window, AbstractButton.class, "open_calc").doClick();
			return first(window, FtorPanel.class, null);
		});
		TestShell.settle(); // the panel lays out its rows once it is shown
		TestShell.edt(() -> {
			MethodicsJobs.type(ftor, "Расход отходящих газов", "2000000"); // м3
			MethodicsJobs.type(ftor, "Средняя концентрация", "150"); // мг/м3
			first(ftor, AbstractButton.class, "save").doClick();
			first(window, AbstractButton.class, "select_item").doClick(); // "Отметка"
			first(window, AbstractButton.class, "select").doClick(); // "Выбрать"
			return null;
		});
		TestShell.settle();
		// E(CHF3) = Q·C·1e-9 = 2e6·150e-9 = 0.3 т, CO2-eq 0.3 · 14800, not rounded to whole tonnes
		assertArrayEquals(new double[] { 0.3, 4440 }, TestShell.edt(() -> row(table)), 1e-9);
	}

	/** No nature user chosen: "Ответственные лица", then the officials' list in its window, opens empty. */
	@Test
	void officialsOpenWithoutANatureUser() throws Exception {
		HotbedGasCalcPane pane = (HotbedGasCalcPane) HgJobs.view(TASK).getPanel();
		TestShell.edt(() -> {
			pane.natureUserChange(new NatureUserEvent(pane, null));
			return null;
		});
		SwingUtilities.invokeLater(() -> first(pane, AbstractButton.class, "resp_person").doClick());
		RespPersonDlg persons = TestShell.window(RespPersonDlg.class);
		SwingUtilities.invokeLater(() -> first(persons, AbstractButton.class, "officials").doClick());
		OfficialDlg officials = TestShell.window(OfficialDlg.class);
		TestShell.edt(() -> {
			assertEquals(0, first(officials, JTable.class, null).getRowCount());
			officials.dispose();
			persons.dispose();
			return null;
		});
	}

	@Test
	void failedSaveOfResponsiblePersonsKeepsTheStoredOnes() throws Exception {
		Persons stored = new Persons();
		Person person = new Person();
		person.setNum(1);
		person.setFio("Иванов И.И.");
		stored.getPersonList().add(person);
		new PersonDAO().saveList(HgJobs.NU_CODE, HgJobs.YEAR, stored);

		HotbedGasCalcPane pane = (HotbedGasCalcPane) HgJobs.view(TASK).getPanel();
		SwingUtilities.invokeLater(() -> first(pane, AbstractButton.class, "resp_person").doClick());
		Window dialog = (Window) showing(w -> w instanceof RespPersonDlg);
		TestShell.edt(() -> {
			// a phone with its extension, longer than the stored column takes
			first(dialog, JTable.class, null).setValueAt("+7 (495) 123-45-67, доб. 12345", 0, 4);
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		TestShell.settle();
		assertEquals("Иванов И.И.", new PersonDAO().getList(HgJobs.NU_CODE, HgJobs.YEAR).getPersonList().get(0).getFio());
	}

	/**
	 * "Добавить" on the fluorine methodic's row (the calculations taken earlier removed first) and
	 * the methodic's window that it opens.
	 */
	private static Container methodicWindow(HotbedGasCalcPane pane) throws Exception {
		HotbedGasCalc calc = pane.getHotbedGasCalc();
		JTable table = first(pane, JTable.class, null);
		TestShell.edt(() -> {
			// a record holds the calculations taken earlier: they go
			new ArrayList<PNGCalc>(calc.getPNGCalcList()).stream().filter(p -> p.getMetInd() == 88).forEach(calc::delMet);
			table.getSelectionModel().setSelectionInterval(ftorRow(table), ftorRow(table));
			return null;
		});
		SwingUtilities.invokeLater(() -> first(pane, AbstractButton.class, "add_item").doClick());
		return showing(w -> w instanceof JFrame && first((Container) w, MethodicsHeaderPane.class, null) != null);
	}

	/** The window, shown within ten seconds, that the test names. */
	private static Container showing(Predicate<Window> test) throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				if (w.isShowing() && test.test(w))
					return w;
		}
		throw new AssertionError("no window");
	}

	/** The index of the fluorine methodic's row in the task's table. */
	private static int ftorRow(JTable table) {
		for (int r = 0;; r++)
			if (FTOR.equals(String.valueOf(table.getValueAt(r, 0))))
				return r;
	}

	/** CHF3 and CO2-eq in the fluorine methodic's row. */
	private static double[] row(JTable table) {
		int r = ftorRow(table);
		return new double[] { ((Number) table.getValueAt(r, 6)).doubleValue(), ((Number) table.getValueAt(r, 8)).doubleValue() };
	}

	/** The first component of the type under c, a button with the action command where command is given. */
	private static <T> T first(Container c, Class<T> type, String command) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && (command == null || command.equals(((AbstractButton) x).getActionCommand())))
				return type.cast(x);
			if (x instanceof Container) {
				T t = first((Container) x, type, command);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
