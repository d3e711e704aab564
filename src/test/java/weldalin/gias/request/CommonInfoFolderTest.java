package weldalin.gias.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.common.AbstractTaskView;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The folder tasks as the shell opens them from the registry: each view and the tasks it lists. */
class CommonInfoFolderTest {

	private static TaskView folder(String jndi) throws Exception {
		TaskView view = AbstractTaskView.getTaskView((TaskController) ServiceLocatorFactory.getLocator().getService(jndi));
		assertTrue(view.isFolder(), jndi);
		return view;
	}

	private static List<String> names(TaskView view) throws Exception {
		return view.getSubTasks().stream().map(TaskController::getTaskName).collect(Collectors.toList());
	}


	@Test
	void folderOpensWithItsTasks() throws Exception {
		TestDb.startup();
		TaskController folder = (TaskController) ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe/CommonInfo");
		TaskView view = AbstractTaskView.getTaskView(folder);
		assertEquals("weldalin.tasks.FolderTask", view.getClass().getName());
		assertTrue(view.isFolder());
		List<String> names = view.getSubTasks().stream().map(TaskController::getTaskName).collect(Collectors.toList());
		assertTrue(names.contains("CommonInfoTask"), names.toString());
		assertTrue(names.contains("NatureUserListTask"), names.toString());
	}

	@Test
	void yearAndJournalAndReportFoldersListTheirTasks() throws Exception {
		TestDb.startup();
		String[][] folders = {
				{ "weldalin.ecosafe/Air.context/Year.context/InvFolder", "InvFolderTask", "InventoryTask" },
				{ "weldalin.ecosafe/Air.context/Year0.context/InvFolder", "InvFolder0Task", "NormSPTask" },
				{ "weldalin.ecosafe/ProductionControl", "JournalFolderTask", "JournalAirFolderTask" },
				{ "weldalin.ecosafe/ProductionControl.context/Air", "JournalAirFolderTask", "ArrangTask" },
				{ "weldalin.ecosafe/EcologReportFolder", "EcologReportFolderTask", "AirReportTask" },
				{ "weldalin.ecosafe/EcologReportSumFolder", "EcologReportSumFolderTask", "FolderTask" },
				{ "weldalin.ecosafe/Export", "ExportTask", "NatureUserExportTask" },
				{ "weldalin.ecosafe/Import", "ImportTask", "NuAllDataImportTask" } };
		for (String[] f : folders) {
			TaskView view = folder(f[0]);
			assertEquals("weldalin.tasks." + f[1], view.getClass().getName());
			assertTrue(names(view).contains(f[2]), f[0] + " " + names(view));
		}
	}
}
