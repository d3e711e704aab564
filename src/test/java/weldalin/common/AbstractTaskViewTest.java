/*
 * These tests pass controllers built by one helper to AbstractTaskView.getTaskView and check the
 * view it returns. The task name alone finds weldalin.tasks.FolderTask, a Reestr entry under
 * "TaskView" can name the class for a task name, an unknown name throws, and a null name gives no
 * view.
 */
package weldalin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** How the shell finds the view of a task controller: weldalin.tasks + task name, or the Reestr. */
class AbstractTaskViewTest {

	private static SimpleTaskController controller(String taskName) {
		return new SimpleTaskController(taskName, "Заголовок", "Описание", true, false);
	}

	@Test
	void viewIsFoundByTaskNameAndTakesTheControllersData() throws Exception {
		TaskView view = AbstractTaskView.getTaskView(controller("FolderTask"));
		assertEquals("weldalin.tasks.FolderTask", view.getClass().getName());
		// The title and the read-only flag the controller was built with reach the view.
		assertEquals("Заголовок", view.getTitle());
		assertEquals(true, view.isReadOnly());
	}

	@Test
	void reestrNamesTheViewClass() throws Exception {
		// This maps the task name TestFolder to the FolderTask class, so the assertion below shows
		// that the lookup used this entry.
		Reestr.getInstance().put("TaskView", "TestFolder", "weldalin.tasks.FolderTask");
		TaskView view = AbstractTaskView.getTaskView(controller("TestFolder"));
		assertEquals("weldalin.tasks.FolderTask", view.getClass().getName());
	}

	@Test
	void missingViewIsAnErrorAndNoTaskNameGivesNoView() throws Exception {
		assertThrows(WeldalinException.class, () -> AbstractTaskView.getTaskView(controller("NoSuchTask")));
		// A null task name gives null, not the exception that an unknown name raises.
		assertNull(AbstractTaskView.getTaskView(controller(null)));
	}
}
