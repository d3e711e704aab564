package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import and.swing.JMenuButton;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.JViewDialog;
import weldalin.ecosafe.air.inventory.view.EmissionUnitPanel;
import weldalin.ecosafe.air.inventory.view.EmissionUnitPollutantPanel;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsCalcListView;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

/**
 * The jobs of one source of the year's inventory, the source given as the shell's callers give it:
 * EmissionSourcePollutantTask (its pollutants, by NIZ) and EmissionUnitTask (its emission units, by
 * POS, opened outside the task tree under the name ShellCaller looks it up by, "emission_unit").
 */
class SourceTasksTest {

	/** The panel of the job, the source given under key, its name shown in a text field. */
	private static Component opened(String jndi, String key, String source, String name) throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TaskParamsExt params = new TaskParamsExt(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		params.setExtData(Map.of(key, source));
		Component panel = (Component) InventoryJobs.view(jndi, params).getPanel();
		assertTrue(TestShell.all(panel, JTextComponent.class).stream().anyMatch(f -> name.equals(f.getText())));
		return panel;
	}

	@Test
	void sourceOpensWithItsPollutants() throws Exception {
		Component panel = opened(InventoryJobs.YEAR + "EmissionSourcePollutantTask", "NIZ", "1", "Труба котельной");
		JTable polls = TestShell.all(panel, JTable.class).get(0);
		assertEquals(2, polls.getRowCount());
		assertEquals(301, polls.getValueAt(0, 0));
		// the rows are drawn with the inventory's colour legend
		TestShell.edt(() -> polls.prepareRenderer(polls.getCellRenderer(0, 1), 0, 1));
	}

	@Test
	void emissionUnitsOpenOnTheSourceGivenByPos() throws Exception {
		assertTrue(opened("EmissionUnit", "POS", "2", "Склад угля") instanceof EmissionUnitPanel);
	}

	/** The jobs of a source opened with no source given (no extra data) open with none. */
	@Test
	void jobsOpenWithoutASourceGiven() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TaskParamsExt params = new TaskParamsExt(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		Component units = (Component) InventoryJobs.view("EmissionUnit", params).getPanel();
		assertEquals(0, TestShell.all(units, JTable.class).get(0).getRowCount());
		Component polls = (Component) InventoryJobs.view(InventoryJobs.YEAR + "EmissionSourcePollutantTask", params).getPanel();
		assertEquals(0, TestShell.all(polls, JTable.class).get(0).getRowCount());
	}

	/**
	 * The emission units of a source: after the methodics tree of the manual choice is closed, the
	 * pollutant panel's commands act again (its summary of the control periods opens).
	 */
	@Test
	void pollutantCommandsActAfterTheManualMethodicsChoice() throws Exception {
		Component panel = opened("EmissionUnit", "POS", "1", "Труба котельной");
		EmissionUnitPollutantPanel polls = TestShell.all(panel, EmissionUnitPollutantPanel.class).get(0);
		SwingUtilities.invokeAndWait(() -> TestShell.button(panel, "add_emission").doClick());
		SwingUtilities.invokeLater(() -> TestShell.button(panel, "met_manual").doClick());
		JFrame tree = null;
		for (int i = 0; i < 50 && tree == null; i++) {
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				if (w.getClass() == JFrame.class && w.isShowing())
					tree = (JFrame) w;
		}
		JFrame shown = tree;
		TestShell.edt(() -> {
			shown.dispose(); // closed without a choice
			return null;
		});
		TestShell.settle();

		SwingUtilities.invokeLater(() -> polls.actionPerformed(new ActionEvent(polls, 0, "view_cp")));
		JViewDialog summary = TestShell.window(JViewDialog.class);
		TestShell.edt(() -> {
			summary.dispose();
			return null;
		});
	}

	/**
	 * The emission units of a source in the shell's modal window: the list of all the
	 * calculations of a new unit opens over it, and a calculation of the source opens from the list.
	 */
	@Test
	void allCalculationsListOpensFromTheModalWindow() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		MethodicsTaskView glass = (MethodicsTaskView) MethodicsJobs.view(PngJobs.DIRECT + "GlassTask");
		IMethodicsDAO dao = (IMethodicsDAO) glass.getController();
		IMethodicsHeader header = dao.createMethodicsHeader(InventoryData.NU, 1, "Труба котельной");
		dao.insertMethodicsHeader(header);
		TaskParamsExt params = new TaskParamsExt(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		params.setExtData(Map.of("POS", "1"));
		TaskShell shell = InventoryJobs.shell();
		TaskController controller = (TaskController) TestShell.service("EmissionUnit");
		TaskView view = TestShell.edt(() -> shell.createView(controller));
		view.setTaskParams(params);
		SwingUtilities.invokeLater(() -> shell.showModal(shell, view));
		JViewDialog window = TestShell.window(JViewDialog.class);
		SwingUtilities.invokeAndWait(() -> TestShell.button(window, "add_emission").doClick());
		EmissionUnitPollutantPanel polls = TestShell.all(window, EmissionUnitPollutantPanel.class).get(0);
		JMenuButton calls = TestShell.all(polls, JMenuButton.class).get(0);
		SwingUtilities.invokeLater(() -> TestShell.button(calls.getDropMenu(), "all_calc_list").doClick());
		MethodicsCalcListView list = TestShell.window(MethodicsCalcListView.class);
		JTree tree = TestShell.all(list, JTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			tree.setSelectionRow(tree.getRowCount() - 1);
		});
		List<Window> open = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeLater(() -> TestShell.button(list, "open_methodic").doClick());
		TestShell.settle();
		Window calc = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && !open.contains(w)).findFirst().get();
		TestShell.edt(() -> {
			calc.dispose();
			list.dispose();
			window.dispose();
			return null;
		});
		dao.deleteMethodics(header.getID()); // the other cases of the source find no more calculations
	}
}
