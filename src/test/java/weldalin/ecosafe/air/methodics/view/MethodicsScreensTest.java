/*
 * Drives the shared methodics screens through the program's shell as a user would. It opens task
 * views by their service names, finds components with TestShell.all, and presses buttons on the
 * event thread through TestShell.edt. Many presses show a modal window that blocks the pressing
 * call. For those, answer starts a watcher thread beforehand, which acts on the window once it
 * shows. Several tests first delete the stored calculations of their source number through the
 * task's DAO, so the tree and the inventory chooser start without that source's old calculations.
 */
package weldalin.ecosafe.air.methodics.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.JViewDialog;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryShortPanel;
import weldalin.ecosafe.air.methodics.CallParam;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.Kibbler;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerController;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.ammiak.Ammiak;
import weldalin.ecosafe.air.methodics.view.MethodicsHeaderPane.CalcNode;
import weldalin.ecosafe.air.methodics.view.MethodicsHeaderPane.SourceNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The screens that every methodics task shares, used as a user does in the program's shell: the
 * methodics tree (AirMethodicsTask, AirGiasMethodicsTask), the sources tree of the header pane, the
 * sum panel and a calculation sent to its caller, the inventory.
 */
class MethodicsScreensTest {

	/**
	 * The service name of the crushing-plant task, built from the coal-mining folder's prefix.
	 */
	private static final String KIBBLER = MethodicsJobs.COALMINING + "KibblerTask";

	@Test
	void sourceAndCalculationAreAddedOpenedAndDeletedInOneOpening() throws Exception {
		MethodicsHeaderPane pane = (MethodicsHeaderPane) MethodicsJobs.view(KIBBLER).getPanel();
		JTree tree = first(pane, JTree.class);
		// Registered before the press because the source dialog is modal. Field 0 is the source
		// number, field 1 its name, counting editable fields only.
		answer(EditSourceDlg.class::isInstance, d -> {
			fields(d).get(0).setText("901");
			fields(d).get(1).setText("Дробилка ДШ-901");
			button(d, "Сохранить").doClick();
		});
		press(pane, "Новый источник");
		// After saving, the new calculation's node is the selection, and its parent is the source
		// node labelled with number and name.
		CalcNode first = (CalcNode) tree.getLastSelectedPathComponent();
		assertEquals("901 Дробилка ДШ-901", first.getParent().toString());
		assertTrue(shown(tree, first));
		press(pane, "Открыть");
		assertNotNull(first(pane, MethodicsTaskPanel.class));

		// Only the name is typed; the new calculation joins the source of the selected node, as
		// the same-parent check confirms.
		answer(EditCalcDlg.class::isInstance, d -> {
			fields(d).get(1).setText("Второй расчет");
			button(d, "Сохранить").doClick();
		});
		press(pane, "Новый расчет");
		CalcNode second = (CalcNode) tree.getLastSelectedPathComponent();
		assertSame(first.getParent(), second.getParent());
		assertTrue(shown(tree, second));

		press(pane, "Удалить расчет"); // "Удалить расчет Второй расчет?" answered yes
		assertTrue(!shown(tree, second) && shown(tree, first));
		IMethodicsDAO dao = pane.getMethodicsDAO();
		// The deleted calculation's header must also be gone from the store, not only from the
		// tree.
		assertTrue(dao.getHeadersList(MethodicsJobs.natureUser().getId(), 901).stream()
				.noneMatch(h -> h.getID() == second.getHeader().getID()));
	}

	@Test
	void sourceChosenFromTheInventoryJoinsTheTree() throws Exception {
		String nu = MethodicsJobs.natureUser().getId();
		// Cleared so 905 has no calculations in the tree, since the chooser leaves out sources the
		// tree already shows.
		clear(dao(KIBBLER), 905);
		InventoryController ic = (InventoryController) TestShell.service(InventoryController.class.getName());
		Inventory inv = ic.getInventory(0, 0, nu, "45");
		// The source is added to the inventory only if missing, so repeated runs do not add it
		// twice.
		if (inv.getSources().stream().noneMatch(es -> es.getNumber() == 905)) {
			EmissionSource es = inv.addSource();
			es.setNumber(905);
			es.setName("Дробилка 905");
			ic.update(inv);
		}
		MethodicsHeaderPane pane = (MethodicsHeaderPane) MethodicsJobs.view(KIBBLER).getPanel();
		// the inventory's sources in a modal frame, those of the tree left out
		answer(w -> !TestShell.all(w, InventoryShortPanel.class).isEmpty(), d -> {
			JTable table = first(d, JTable.class);
			// The number cell is read through String.valueOf, since its value type is not assumed.
			// Each row reading 905 is selected.
			for (int r = 0; r < table.getRowCount(); r++)
				if ("905".equals(String.valueOf(table.getValueAt(r, 0))))
					table.setRowSelectionInterval(r, r);
			button(d, "Выбрать").doClick();
		});
		press(pane, "Источники выбросов");
		assertEquals("905 Дробилка 905", source(first(pane, JTree.class), 905).toString());
	}

	@Test
	void sourceAddedInTheInventoryIsChosenAtOnce() throws Exception {
		MethodicsHeaderPane pane = (MethodicsHeaderPane) MethodicsJobs.view(KIBBLER).getPanel();
		// A one-element array, because the lambda cannot assign a local and the number is read on
		// another thread.
		Object[] number = new Object[1];
		// a new source added on the inventory's card, named and chosen; the frame closed whatever it does
		answer(w -> !TestShell.all(w, InventoryShortPanel.class).isEmpty(), d -> {
			try {
				button(d, "Добавить").doClick();
				JTable table = first(d, JTable.class);
				int row = table.getSelectedRow();
				number[0] = table.getValueAt(row, 0);
				// The name column edits through a combo box. Its text field is set, and
				// stopCellEditing commits the typed name before the choice is made.
				table.editCellAt(row, 1);
				((JTextField) ((JComboBox<?>) table.getEditorComponent()).getEditor().getEditorComponent()).setText("Дробилка новая");
				table.getCellEditor().stopCellEditing();
				button(d, "Выбрать").doClick();
			} finally {
				// Disposed in finally, so the modal frame closes even if a step throws; otherwise
				// the press would stay blocked.
				d.dispose();
			}
		});
		press(pane, "Источники выбросов");
		// The number cell of a new inventory row holds an Integer.
		int n = (Integer) number[0];
		assertEquals(n + " Дробилка новая", source(first(pane, JTree.class), n).toString());
	}

	@Test
	void treeOfMethodicsOpensTheChosenMethod() throws Exception {
		TaskView list = MethodicsJobs.view("weldalin.ecosafe/Air.context/Year0.context/Methodics");
		assertEquals("weldalin.tasks.AirMethodicsTask", list.getClass().getName());
		List<String> folders = list.getSubTasks().stream().map(TaskController::getTitle).collect(Collectors.toList());
		assertTrue(folders.contains("Добыча угля") && folders.contains("Сельское хозяйство"), folders.toString());
		TaskController coal = list.getSubTasks().get(folders.indexOf("Добыча угля"));
		// The count is checked, with the task names in the failure message.
		assertEquals(14, coal.getSubTasks().size(), names(coal.getSubTasks()).toString());
		TaskView gias = MethodicsJobs.view("weldalin.ecosafe/Air.context/PDVFolderGias.context/Methodics");
		assertEquals("weldalin.tasks.AirGiasMethodicsTask", gias.getClass().getName());
		// The GIAS tree must list the same methods as the ordinary one.
		assertEquals(names(list.getSubTasks()), names(gias.getSubTasks()));
		assertFalse(gias.isAllowed(), "the GIAS tree is not the Rus program's");
		// The GIAS tree is allowed only with KIND_PROG set to 2. It is set back to 1 in finally so
		// later tests see the value they expect.
		TaskParams.KIND_PROG = 2;
		try {
			assertTrue(gias.isAllowed());
		} finally {
			TaskParams.KIND_PROG = 1;
		}

		Container panel = (Container) list.getPanel();
		JTree tree = first(panel, JTree.class);
		TestShell.edt(() -> {
			// getRowCount is read again on each pass, so rows made visible by an expansion are
			// expanded too, opening nested folders.
			for (int r = 0; r < tree.getRowCount(); r++)
				tree.expandRow(r);
			for (int r = 0; r < tree.getRowCount(); r++)
				if (tree.getPathForRow(r).getLastPathComponent().toString().equals("Дробильные установки"))
					tree.setSelectionRow(r);
			return null;
		});
		JViewDialog[] shown = new JViewDialog[1];
		answer(JViewDialog.class::isInstance, d -> shown[0] = (JViewDialog) d);
		// Pressed through invokeLater rather than edt because the method opens modally and would
		// block. The loop then waits up to 100·200 ms for the watcher to catch the dialog.
		SwingUtilities.invokeLater(() -> button(panel, "Выбор").doClick()); // the method shows modally
		for (int i = 0; i < 100 && shown[0] == null; i++)
			Thread.sleep(200);
		assertNotNull(shown[0], "no method opened");
		try {
			assertEquals("weldalin.tasks.KibblerTask", shown[0].getView().getClass().getName());
			assertInstanceOf(MethodicsHeaderPane.class, shown[0].getView().getPanel());
		} finally {
			// The dialog is disposed on the event thread even when an assertion fails.
			TestShell.edt(() -> {
				shown[0].dispose();
				return null;
			});
		}
	}

	@Test
	void calculationIsSentToTheInventory() throws Exception {
		// as BaseMetPanel of the inventory opens a methodic: MethodicsDlg finds it by its code
		MethodicsTask task = new MethodicsDlg(MethodicsJobs.shell()).findByNumber(44);
		assertEquals("weldalin.tasks.KibblerTask", task.getClass().getName());
		List<IMethodics> received = new ArrayList<IMethodics>();
		CallParam param = new CallParam("-M=44\n-I=16");
		// The listener gathers every methodics the send button passes to the caller; text messages
		// are ignored.
		param.setListener(new CallerListenerExt() {
			public void write(String message) {
			}

			public void write(IMethodics methodics) {
				received.add(methodics);
			}
		});
		task.setCallParams(param);

		MethodicsJobs job = new MethodicsJobs((MethodicsTaskView) task, 16);
		Kibbler k = job.methodics();
		// Kind 1 is the dry kind that the final check relies on.
		k.setKind(job.<KibblerController>controller().getKibblerKindController().find(1));
		k.setAmountY(1000);
		k.setAmountH(10);
		job.panel().calc();
		// The send button is found by its action command, not by its text.
		TestShell.all(job.panel().getToolBar(), AbstractButton.class).stream()
				.filter(b -> b.getAction() != null && "send".equals(b.getAction().getValue(Action.ACTION_COMMAND_KEY)))
				.findFirst().get().doClick();
		assertEquals(1, received.size());
		// The very object calculated is sent, not another instance.
		assertSame(k, received.get(0));
		assertEquals(0.36, received.get(0).getPollutant(2909).getEmissionY(), 1e-9); // 180·1000·2/1e6 (K1 = 2 when dry)
	}

	/** A methodic chosen once as a single calculation (as OilHimPanel does) offers marking several the next time (as HotbedGasCalcPane asks). */
	@Test
	void choiceOfSeveralAfterASingleChoice() throws Exception {
		MethodicsDlg dlg = new MethodicsDlg(MethodicsJobs.shell());
		CallParam param = new CallParam("-M=44");
		param.setSelectable(true);
		// The chooser is a frame whose content pane holds just a MethodicsHeaderPane.
		Predicate<Window> chooser = w -> w instanceof JFrame && ((JFrame) w).getContentPane().getComponentCount() == 1
				&& ((JFrame) w).getContentPane().getComponent(0) instanceof MethodicsHeaderPane;
		answer(chooser, Window::dispose);
		// The first choice is closed without a choice. The same dialog and CallParam are then
		// reused for selectMethodics, which must offer marking several.
		TestShell.edt(() -> dlg.selectSingleMethodics(null, param)); // closed without a choice
		List<String> commands = new ArrayList<String>();
		answer(chooser, w -> {
			// The action command of every button is gathered before the frame is disposed.
			TestShell.all(w, AbstractButton.class).forEach(b -> commands.add(b.getActionCommand()));
			w.dispose();
		});
		TestShell.edt(() -> dlg.selectMethodics(null, param));
		assertTrue(commands.contains("select_item"), commands.toString()); // the button that marks a calculation
	}

	@Test
	void deletingASourceDeletesItAndItsCalculations() throws Exception {
		IMethodicsDAO dao = dao(KIBBLER);
		String nu = MethodicsJobs.natureUser().getId();
		clear(dao, 903);
		// Two headers are stored for 903, so its source node has two calculation children.
		for (int i = 0; i < 2; i++)
			dao.insertMethodicsHeader(dao.createMethodicsHeader(nu, 903, "Источник 903"));
		MethodicsHeaderPane pane = (MethodicsHeaderPane) MethodicsJobs.view(KIBBLER).getPanel();
		JTree tree = first(pane, JTree.class);
		SourceNode source = source(tree, 903);
		assertEquals(2, source.getChildCount());
		// The source is selected first, since press requires the delete button to be enabled.
		click(pane, tree, source);
		press(pane, "Удалить источник"); // "Удалить запись о источнике выбросов 903 ...?" answered yes
		// No header of 903 may remain in the store.
		assertEquals(List.of(), dao.getHeadersList(nu, 903));
		assertTrue(!shown(tree, source));
	}

	@Test
	void sumPanelShowsASavedValueAtOnce() throws Exception {
		// Cleared so source 904 holds only this calculation, making getChildAt(0) the one saved
		// here.
		clear(dao(PngJobs.DIRECT + "AmmiakTask"), 904);
		PngJobs job = PngJobs.open("AmmiakTask", 904);
		Ammiak stored = job.methodics();
		// The manual modes take RMC, W_C and R as typed. E is 3.664·750 = 2748, minus 10, giving
		// 2738.
		stored.setCalcMode(Ammiak.CM_MANUAL);
		stored.setAggregationState(AggregationState.getState(1));
		stored.setCalcEFCO2Mode(Ammiak.CM_MANUAL);
		stored.setWC(0.75);
		stored.setRMC(1000);
		stored.setRD(10.0);
		// the job "Производство аммиака" (AmmiakTask): E = RMC·W_C·3.664 - R = 1000·0.75·3.664 - 10
		job.calcSaveAndCheck((Ammiak a) -> assertEquals(2738.0, PngJobs.emission(a, Ammiak.CODE_CO2), 1e-9));

		MethodicsHeaderPane pane = (MethodicsHeaderPane) MethodicsJobs.view(PngJobs.DIRECT + "AmmiakTask").getPanel();
		JTree tree = first(pane, JTree.class);
		SourceNode source = source(tree, 904);
		click(pane, tree, source);
		SumPanel sum = first(pane, SumPanel.class);
		// 1000·0.75·3.664 - 10, and the calculation named by its methodic
		List<Object> shown = values(sum);
		assertTrue(shown.contains(2738.0) && shown.contains(stored.getTitle()), shown.toString());
		click(pane, tree, (CalcNode) source.getChildAt(0));
		MethodicsTaskPanel panel = first(pane, MethodicsTaskPanel.class);
		// The changed value is saved from the task panel, and the sum is read again without
		// selecting the source anew.
		TestShell.edt(() -> {
			((Ammiak) panel.getMethodics()).setRMC(2000);
			panel.calc();
			return panel.save();
		});
		assertTrue(values(sum).contains(5486.0), values(sum).toString()); // 2000·0.75·3.664 - 10
	}

	private static List<String> names(List<TaskController> tasks) {
		return tasks.stream().map(TaskController::getTaskName).collect(Collectors.toList());
	}

	/** Deletes the stored calculations of the test nature user's source {@code number}. */
	private static void clear(IMethodicsDAO dao, int number) throws Exception {
		// Each stored header of that source is deleted by its ID.
		for (IMethodicsHeader h : dao.getHeadersList(MethodicsJobs.natureUser().getId(), number))
			dao.deleteMethodics(h.getID());
	}

	/** The controller of the task's calculations, as its view takes it. */
	private static IMethodicsDAO dao(String jndi) throws Exception {
		// The task service's controller serves as its DAO.
		return (IMethodicsDAO) ((TaskController) TestShell.service(jndi)).getController();
	}

	/** Presses the pane's button or menu item of that text as the user does. */
	private static void press(MethodicsHeaderPane pane, String text) throws Exception {
		TestShell.edt(() -> {
			AbstractButton b = button(pane, text);
			// Menu items are searched only when no button carries the text. Each menu is scanned
			// in full, so the last matching item in it wins.
			for (int i = 0; b == null && i < pane.getJMenuBar().getMenuCount(); i++) {
				JMenu menu = pane.getJMenuBar().getMenu(i);
				for (Component item : menu.getMenuComponents())
					if (item instanceof AbstractButton && text.equals(((AbstractButton) item).getText()))
						b = (AbstractButton) item;
			}
			// A disabled button fails here, because doClick on it would do nothing and the test
			// would go on silently.
			assertTrue(b != null && b.isEnabled(), text);
			b.doClick();
			return null;
		});
	}

	/** Selects the node as a click in the tree does. */
	private static void click(MethodicsHeaderPane pane, JTree tree, DefaultMutableTreeNode node) throws Exception {
		TestShell.edt(() -> {
			tree.setSelectionPath(new TreePath(node.getPath()));
			// A programmatic selection is not followed by the opening that a click brings, so
			// openCalc is called with no event.
			pane.openCalc(null);
			return null;
		});
	}

	private static boolean shown(JTree tree, DefaultMutableTreeNode node) throws Exception {
		// getRowForPath gives -1 for a node that is removed or hidden under a collapsed parent.
		return TestShell.edt(() -> tree.getRowForPath(new TreePath(node.getPath())) >= 0);
	}

	private static SourceNode source(JTree tree, int number) throws Exception {
		return TestShell.edt(() -> {
			// Only rows shown in the tree are searched, not the whole model.
			for (int r = 0; r < tree.getRowCount(); r++) {
				Object node = tree.getPathForRow(r).getLastPathComponent();
				if (node instanceof SourceNode && ((SourceNode) node).getNumber() == number)
					return (SourceNode) node;
			}
			throw new AssertionError("no source " + number);
		});
	}

	/** The cells of the table that the sum panel shows. */
	private static List<Object> values(SumPanel sum) throws Exception {
		return TestShell.edt(() -> {
			// The sum table is the view of the first scroll pane in the panel.
			JTable table = (JTable) first(sum, JScrollPane.class).getViewport().getView();
			List<Object> values = new ArrayList<Object>();
			for (int r = 0; r < table.getRowCount(); r++)
				for (int c = 0; c < table.getColumnCount(); c++)
					values.add(table.getValueAt(r, c));
			return values;
		});
	}

	/** Answers the first window that shows and matches, on the event thread. */
	private static void answer(Predicate<Window> which, Consumer<Window> action) {
		// Polls the open windows up to 100 times, 200 ms apart. If none matches, the thread just
		// ends, and the test fails on its own checks.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && which.test(w)) {
						// The action runs later on the event thread, inside the modal loop of the
						// call that showed the window.
						SwingUtilities.invokeLater(() -> action.accept(w));
						return;
					}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so a watcher still polling does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private static List<JTextField> fields(Container c) {
		List<JTextField> fields = TestShell.all(c, JTextField.class);
		// Read-only fields are dropped so index 0 is the first field a user can type in.
		fields.removeIf(f -> !f.isEditable());
		return fields;
	}

	private static AbstractButton button(Container c, String text) {
		// Gives null rather than throwing, so press can fall back to menu items.
		return TestShell.all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
	}

	private static <T> T first(Container c, Class<T> type) {
		List<T> found = TestShell.all(c, type);
		// A missing component fails with its type's name.
		assertTrue(!found.isEmpty(), "no " + type.getSimpleName());
		return found.get(0);
	}
}
