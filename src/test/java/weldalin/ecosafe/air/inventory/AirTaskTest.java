package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.common.INatureUser;
import weldalin.common.TaskView;
import weldalin.common.view.BaseTaskNode;
import weldalin.ecosafe.air.AirTaskPanel;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;

/**
 * The job AirTask: the air tab with its project data tab, and the reporting year tab while an
 * enterprise is chosen; their folders list the inventory jobs.
 */
class AirTaskTest {

	/**
	 * Tab titles are read on the event thread and returned in tab order.
	 */
	private static List<String> tabs(JTabbedPane pane) throws Exception {
		return TestShell.edt(() -> {
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < pane.getTabCount(); i++)
				titles.add(pane.getTitleAt(i));
			return titles;
		});
	}

	/** The task names of the rows of a tree, every row expanded. */
	private static List<String> jobs(JTree tree) {
		List<String> names = new ArrayList<String>();
		// Expanding row i inserts its children right after it, so getRowCount grows and the loop
		// reaches them too.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
			names.add(((BaseTaskNode) tree.getPathForRow(i).getLastPathComponent()).getTaskView().getTaskController().getTaskName());
		}
		return names;
	}

	@Test
	void reportingYearTabFollowsTheChosenEnterprise() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		// The reporting year tab is shown only while an enterprise is chosen, and shell() chooses
		// the test nature user.
		InventoryJobs.shell();
		TaskView air = TestShell.open("weldalin.ecosafe/Air");
		assertTrue(air.getPanel() instanceof AirTaskPanel);
		JTabbedPane pane = TestShell.all((Component) air.getPanel(), JTabbedPane.class).get(0);
		assertEquals(List.of("Проектные данные", "Отчетный год"), tabs(pane));

		// the inventory card opens from the folders of the reporting year tab, as a double click in its tree does
		TaskView card = TestShell.edt(() -> {
			List<String> project = jobs(TestShell.all(pane.getComponentAt(0), JTree.class).get(0));
			assertTrue(project.containsAll(List.of("InventoryTask0", "InventoryShortTask0", "NormSPTask")), project.toString());
			JTree tree = TestShell.all(pane.getSelectedComponent(), JTree.class).get(0);
			List<String> year = jobs(tree);
			assertTrue(year.containsAll(List.of("InventoryTask", "EmissionSourcePollutantTask", "InventoryReportTask")), year.toString());
			tree.setSelectionRow(year.indexOf("InventoryTask"));
			// A click count of 2 makes this a double click. It is handed straight to the tree's
			// listeners, not posted to the event queue.
			MouseEvent click = new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 2, false);
			for (MouseListener l : tree.getMouseListeners())
				l.mouseClicked(click);
			// The view of the selected node is the card that the double click opened.
			return ((BaseTaskNode) tree.getSelectionPath().getLastPathComponent()).getTaskView();
		});
		assertTrue(card.getPanel() instanceof InventoryPanel);
		assertTrue(((Component) card.getPanel()).isShowing());

		TestShell.edt(() -> {
			// Clearing the nature user must take the reporting year tab away, leaving only the
			// project data tab.
			TestShell.shell().setNatureUser((INatureUser) null);
			return null;
		});
		assertEquals(List.of("Проектные данные"), tabs(pane));
	}
}
