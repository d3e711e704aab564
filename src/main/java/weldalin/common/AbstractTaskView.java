/*
 * Base class for views bound to a TaskController. The static getTaskView factory resolves and
 * instantiates the view class, then calls setTaskController. That call copies the title,
 * description, sub-tasks and read-only flag once. Child views are built lazily from those
 * sub-tasks through the same factory. Panel and icon come lazily from the subclass hooks
 * createPanel and createIcon. One static TaskShell is shared by every view: it supplies task
 * params and receives views in showView.
 */
package weldalin.common;

import weldalin.common.view.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTaskView implements TaskView, Comparable<TaskView> {

	@SuppressWarnings("hiding")
	protected static final Logger log = LoggerFactory.getLogger(AbstractTaskView.class);

	private String title;

	private String toolTip;

	protected TaskController taskController;

	/**
	 * Static, so the last non-null shell set on any view is the shell for all views.
	 */
	private static TaskShell taskShell;

	private Icon icon;

	protected Object panel;

	protected Object controller;

	private List<TaskController> subTasks;

	protected List<TaskView> childs;

	/**
	 * Resolves the view class: first the name cached in Reestr, else prefix plus task name, and if
	 * that cannot be loaded, the weldalin.tasks package plus task name. Returns null for a null
	 * controller or task name.
	 */
	public static TaskView getTaskView(TaskController controller, String prefix)
			throws WeldalinException {
		TaskView result = null;
		if (controller == null || controller.getTaskName() == null) {
			return null;
		}
		try {
			// A class name cached from an earlier successful lookup takes precedence over the
			// prefix.
			String className = (String) Reestr.getInstance().get("TaskView",
					controller.getTaskName());
			if (className == null) {
				if (prefix == null) {
					prefix = "";
				}
				className = prefix + controller.getTaskName();
			}
			try {
				result = (TaskView) Class.forName(className).newInstance();
			} catch (Exception ex) {
				// Fallback when the first name fails for any reason, including a failed cast. For
				// task "Foo" with prefix "a.b.", "a.b.Foo" is tried first, then
				// "weldalin.tasks.Foo".
				className = "weldalin.tasks." + controller.getTaskName();
				result = (TaskView) Class.forName(className).newInstance();
			}

			// Caches whichever class name actually succeeded, so later calls skip the failed
			// attempt.
			Reestr.getInstance().put("TaskView", controller.getTaskName(),
					className);
			result.setTaskController(controller);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Класс " + controller.getTaskName()
					+ " не найден");
		}
	}

	public static TaskView getTaskView(TaskController controller)
			throws WeldalinException {
		return getTaskView(controller, null);
	}

	protected boolean readOnly;

	public List<TaskController> getSubTasks() {
		return subTasks;
	}

	/**
	 * Built once and then reused. While subTasks is null, the method returns null and tries again
	 * on the next call. A controller whose view cannot be created is printed and skipped. This
	 * also covers a null view from the factory, which fails at setTaskShell.
	 */
	public List<TaskView> getChilds() {
		if (childs == null) {
			if (subTasks == null)
				return null;
			childs = new ArrayList<TaskView>();
			for (TaskController controller : subTasks) {
				try {
					TaskView tV = getTaskView(controller);
					tV.setTaskShell(getTaskShell());
					childs.add(tV);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return childs;
	}

	public TaskController getTaskController() {
		return taskController;
	}

	public Object getController() {
		// Fetched lazily. On failure the error is shown, null is returned, and the next call tries
		// again.
		if (controller == null && taskController != null) {
			try {
				controller = taskController.getController();
			} catch (WeldalinException e) {
				Utils.getErrorHandler().showError(e);
			}
		}
		return controller;
	}

	public void setTaskController(TaskController controller)
			throws WeldalinException {
		this.taskController = controller;
		// A null controller is stored, but the previously copied title, tool tip, sub-tasks and
		// read-only flag stay as they were.
		if (taskController != null) {
			this.title = controller.getTitle();
			this.toolTip = controller.getDescr();
			this.subTasks = controller.getSubTasks();
			readOnly = controller.isReadOnly();
		}
	}

	public String getTitle() {
		return title;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	public String getToolTipText() {
		return toolTip;
	}

	protected void setToolTipText(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setTaskShell(TaskShell taskShell) {
		// Null is ignored so that it cannot clear the shared shell.
		if (taskShell != null) {
			AbstractTaskView.taskShell = taskShell;
		}
	}

	public TaskShell getTaskShell() {
		return taskShell;
	}

	public Icon getIcon() {
		if (icon == null) {
			icon = createIcon();
		}
		return icon;
	}

	protected void setIcon(Icon icon) {
		this.icon = icon;
	}

	protected abstract Icon createIcon();

	public Object getPanel() {
		if (panel == null) {
			panel = createPanel();
		}
		return panel;
	}

	protected void setPanel(Object panel) {
		this.panel = panel;
	}

	protected abstract Object createPanel();

	/**
	 * Only forgets the panel if it is this view's own, so the next getPanel builds a new one.
	 */
	public void panelClosed(Object panel) {
		if (panel == this.panel) {
			this.panel = null;
		}

	}

	public void showView() throws WeldalinException {
		showView(0);
	}

	public void showView(int position) throws WeldalinException {
		getTaskShell().addView(this, position);
	}

	public boolean isAllowed() throws WeldalinException {
		return true;
	}

	/**
	 * A view with children is allowed if any child is allowed, checked recursively. An empty child
	 * list gives false. A leaf falls back to isAllowed.
	 */
	public boolean isChildAllowed() throws WeldalinException {
		if (getChilds() != null) {
			for (TaskView tv : getChilds()) {
				if (tv.isChildAllowed())
					return true;
			}
			return false;
		} else
			return isAllowed();
	}

	public String toString() {
		return getTitle();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public TaskParams getTaskParams() {
		return getTaskShell().getTaskParams();
	}

	public void setTaskParams(TaskParams params) {
	}

	/**
	 * A null other view sorts before this one. If either side lacks a controller, the two rank
	 * equal. Otherwise the controller order decides.
	 */
	public int compareTo(TaskView otherTask) {
		if (otherTask == null)
			return 1;
		if (taskController != null && otherTask.getTaskController() != null) {
			return taskController.compareTo(otherTask.getTaskController());
		}
		return 0;
	}

	/**
	 * Object.clone makes a shallow copy that shares the panel, children and controller. Returns
	 * null when cloning is refused.
	 */
	public TaskView clone() {
		try {
			return (TaskView) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}

	}

	/**
	 * Any non-null child list counts, even an empty one.
	 */
	public boolean isFolder() {
		if (getChilds() != null)
			return true;
		else
			return false;
	}

	public String getMPXML(Map<String, String> params) {
		return null;
	}

	protected int hashId;

	/**
	 * Derived from the controller's class name, so views whose controllers share a class get the
	 * same id. Needs a non-null controller.
	 */
	protected int getHashCode() {
		if ("".equals(getTaskController().getClass().getName())) {
			return 0;
		} else {
			return getTaskController().getClass().getName().hashCode();
		}
	}

	private boolean isHashIdSet = false;

	public int getHashId() {
		// Computed on the first call and kept afterwards, even if the controller changes later.
		if (!isHashIdSet) {
			isHashIdSet = true;
			hashId = getHashCode();
		}
		return hashId;
	}

	public String getInfoTask() {
		return "";
	}

}
