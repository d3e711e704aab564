package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.common.INatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.view.BaseTaskNode;
import weldalin.ecosafe.air.AirTaskPanel;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;

/** The job AirTask: the air tab with its project data tab, and the reporting year tab while an enterprise is chosen. */
class AirTaskTest {

	private static List<String> names(List<TaskController> list) {
		return list.stream().map(TaskController::getTaskName).collect(Collectors.toList());
	}

	private static List<String> tabs(JTabbedPane pane) throws Exception {
		return TestShell.edt(() -> {
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < pane.getTabCount(); i++)
				titles.add(pane.getTitleAt(i));
			return titles;
		});
	}

	@Test
	void reportingYearTabFollowsTheChosenEnterprise() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		InventoryJobs.shell();
		TaskView air = TestShell.open("weldalin.ecosafe/Air");
		assertTrue(air.getPanel() instanceof AirTaskPanel);
		JTabbedPane pane = InventoryJobs.find((Component) air.getPanel(), JTabbedPane.class).get(0);
		assertEquals(List.of("Проектные данные", "Отчетный год"), tabs(pane));

		// the inventory card opens from the folders of the reporting year tab, as a double click in its tree does
		TaskView card = TestShell.edt(() -> {
			JTree tree = InventoryJobs.find(pane.getSelectedComponent(), JTree.class).get(0);
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			for (int i = 0; i < tree.getRowCount(); i++)
				if ("InventoryTask".equals(((BaseTaskNode) tree.getPathForRow(i).getLastPathComponent()).getTaskView().getTaskController().getTaskName()))
					tree.setSelectionRow(i);
			MouseEvent click = new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 2, false);
			for (MouseListener l : tree.getMouseListeners())
				l.mouseClicked(click);
			return ((BaseTaskNode) tree.getSelectionPath().getLastPathComponent()).getTaskView();
		});
		assertTrue(card.getPanel() instanceof InventoryPanel);
		assertTrue(((Component) card.getPanel()).isShowing());

		TestShell.edt(() -> {
			TestShell.shell().setNatureUser((INatureUser) null);
			return null;
		});
		assertEquals(List.of("Проектные данные"), tabs(pane));
	}

	@Test
	void yearFoldersListTheInventoryJobs() throws Exception {
		TaskController year = InventoryJobs.controller("weldalin.ecosafe/Air.context/Year");
		TaskController year0 = InventoryJobs.controller("weldalin.ecosafe/Air.context/Year0");
		TaskController inv = year.getSubTasks().stream().filter(t -> "InvFolderTask".equals(t.getTaskName())).findFirst().get();
		TaskController inv0 = year0.getSubTasks().stream().filter(t -> "InvFolder0Task".equals(t.getTaskName())).findFirst().get();
		assertTrue(names(inv.getSubTasks()).containsAll(
				List.of("InventoryTask", "EmissionSourcePollutantTask", "InventoryReportTask")));
		assertTrue(names(inv0.getSubTasks()).containsAll(List.of("InventoryTask0", "InventoryShortTask0", "NormSPTask")));
	}
}
