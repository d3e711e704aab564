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
}
