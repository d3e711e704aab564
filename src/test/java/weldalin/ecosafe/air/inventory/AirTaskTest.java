package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.AirTaskPanel;

/** The job AirTask: the air tab of the task tree with its year folders. */
class AirTaskTest {

	private static List<String> names(List<TaskController> list) {
		return list.stream().map(TaskController::getTaskName).collect(Collectors.toList());
	}

	@Test
	void airTabOpensWithItsYearFolders() throws Exception {
		TaskController air = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", null).stream()
				.filter(t -> "AirTask".equals(t.getTaskName())).findFirst().orElse(null);
		assertNotNull(air);
		TaskView view = InventoryJobs.view("weldalin.ecosafe/Air", 0, -1);
		assertEquals("weldalin.tasks.AirTask", view.getClass().getName());
		assertTrue(view.getPanel() instanceof AirTaskPanel);
		assertTrue(names(air.getSubTasks()).containsAll(List.of("AirYearTask", "AirYear0Task")));
	}

	@Test
	void yearFoldersListTheInventoryJobs() throws Exception {
		TaskController year = InventoryJobs.controller("weldalin.ecosafe/Air.context/Year");
		TaskController year0 = InventoryJobs.controller("weldalin.ecosafe/Air.context/Year0");
		assertEquals("weldalin.tasks.AirYearTask", InventoryJobs.view("weldalin.ecosafe/Air.context/Year", 2023, -1).getClass().getName());
		assertEquals("weldalin.tasks.AirYear0Task", InventoryJobs.view("weldalin.ecosafe/Air.context/Year0", 0, -1).getClass().getName());
		TaskController inv = year.getSubTasks().stream().filter(t -> "InvFolderTask".equals(t.getTaskName())).findFirst().get();
		TaskController inv0 = year0.getSubTasks().stream().filter(t -> "InvFolder0Task".equals(t.getTaskName())).findFirst().get();
		assertTrue(names(inv.getSubTasks()).containsAll(
				List.of("InventoryTask", "EmissionUnitTask", "EmissionSourcePollutantTask", "InventoryReportTask")));
		assertTrue(names(inv0.getSubTasks()).containsAll(List.of("InventoryTask0", "InventoryShortTask0", "NormSPTask")));
	}
}
