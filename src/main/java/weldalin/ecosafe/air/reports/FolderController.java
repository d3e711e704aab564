/*
 * Read-only folder task with a title set by the caller. Its children live in a SortedList that the
 * constructor creates empty, and getSubTasks returns that same list, so children are added through
 * it.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;

import and.util.SortedList;

import java.util.List;

public class FolderController extends AbstractTaskController {

	private String title;
	private SortedList<TaskController> subTasks;

	public FolderController(String title) {
		this.title = title;
		this.subTasks = new SortedList<TaskController>();
	}

	@Override
	public String getTitle() {
		return title;
	}

	public boolean isReadOnly() {
		return true;
	}

	public String getTaskName() {
		return "FolderTask";
	}

	public List<TaskController> getSubTasks() throws WeldalinException {
		return subTasks;
	}
}
