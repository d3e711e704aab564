package weldalin.ecosafe.hotbedgas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The folder "Парниковые газы" (HotbedGasFolderTask) in the air folder and its three jobs. */
class HotbedGasFolderTaskTest {

	@Test
	void folderListsTheJobs() throws Exception {
		TaskController folder = HgJobs.task("weldalin.ecosafe/Air.context/HGFolder");
		assertTrue(ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Air.context").contains(folder));
		assertEquals("weldalin.tasks.HotbedGasFolderTask", HgJobs.view("weldalin.ecosafe/Air.context/HGFolder").getClass().getName());
		List<String> names = folder.getSubTasks().stream().map(TaskController::getTaskName).sorted().collect(Collectors.toList());
		assertEquals(List.of("HotbedGasCalcTask", "HotbedGasSvodTask", "HotbedGasTask"), names);
	}
}
