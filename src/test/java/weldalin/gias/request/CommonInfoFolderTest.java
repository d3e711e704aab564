/*
 * Opens each folder task by its registry path through the shared test shell. It checks that the
 * view is a folder whose class is the expected one in weldalin.tasks, and that its sub-task names
 * include every listed name. The check is containment only, so a folder may list more tasks than
 * given here.
 */
package weldalin.gias.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The folder tasks as the shell opens them from the registry: each view and the tasks it lists. */
class CommonInfoFolderTest {

	@Test
	void foldersOpenWithTheirTasks() throws Exception {
		// Each row holds the registry path, then the simple class name expected under
		// weldalin.tasks, then the task names that must appear among the sub-tasks. For example,
		// the first row wants a FolderTask listing CommonInfoTask and NatureUserListTask.
		String[][] folders = {
				{ "weldalin.ecosafe/CommonInfo", "FolderTask", "CommonInfoTask", "NatureUserListTask" },
				{ "weldalin.ecosafe/Air.context/Year.context/InvFolder", "InvFolderTask", "InventoryTask" },
				{ "weldalin.ecosafe/Air.context/Year0.context/InvFolder", "InvFolder0Task", "NormSPTask" },
				{ "weldalin.ecosafe/ProductionControl", "JournalFolderTask", "JournalAirFolderTask" },
				{ "weldalin.ecosafe/ProductionControl.context/Air", "JournalAirFolderTask", "ArrangTask" },
				{ "weldalin.ecosafe/EcologReportFolder", "EcologReportFolderTask", "AirReportTask" },
				{ "weldalin.ecosafe/EcologReportSumFolder", "EcologReportSumFolderTask", "FolderTask" },
				{ "weldalin.ecosafe/Export", "ExportTask", "NatureUserExportTask" },
				{ "weldalin.ecosafe/Import", "ImportTask", "NuAllDataImportTask" } };
		for (String[] f : folders) {
			TaskView view = TestShell.open(f[0]);
			assertTrue(view.isFolder(), f[0]);
			assertEquals("weldalin.tasks." + f[1], view.getClass().getName());
			List<String> names = view.getSubTasks().stream().map(TaskController::getTaskName).collect(Collectors.toList());
			// Index 2 is where the task names start.
			for (int i = 2; i < f.length; i++)
				assertTrue(names.contains(f[i]), f[0] + " " + names);
		}
	}
}
