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

/** The folder task "common information" as the shell opens it from the registry. */
class CommonInfoFolderTest {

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
}
