/*
 * Task controller whose name, title, description and by-year flag are fixed at construction, while
 * its sub-task list can be replaced at any time. The read-only state is passed to the base class
 * through setReadOnly.
 */
package weldalin.common;

import java.util.List;

/**
 * Контроллер задачи с постоянными именем задачи, заголовком, описанием и подзадачами.
 */
public class SimpleTaskController extends AbstractTaskController {

	private final String taskName;

	private final String title;

	private final String descr;

	private final boolean byYear;

	private List<TaskController> subTasks;

	public SimpleTaskController(String taskName, String title, String descr, boolean readOnly, boolean byYear) {
		this.taskName = taskName;
		this.title = title;
		this.descr = descr;
		this.byYear = byYear;
		setReadOnly(readOnly);
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescr() {
		return descr;
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		// Returns null until setSubTasks is called; the list is kept as given and is not copied.
		return subTasks;
	}

	public void setSubTasks(List<TaskController> subTasks) {
		this.subTasks = subTasks;
	}

	/** Задача работает с данными за год */
	public boolean byYear() {
		return byYear;
	}
}
