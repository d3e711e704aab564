/*
 * Contract for a task's view in the shell: it is bound to a TaskShell and a TaskController through
 * setters, and gives its title, icon, panel, parameters and child views. clone is narrowed to
 * return TaskView, so implementations must declare it as public.
 */
package weldalin.common;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Представление задачи в оболочке (узел дерева задач и его панель).
 */
public interface TaskView extends Cloneable {

	String getTitle();

	String getToolTipText();

	Icon getIcon();

	Object getPanel();

	void panelClosed(Object panel);

	TaskShell getTaskShell();

	void setTaskShell(TaskShell taskShell);

	Object getController();

	TaskController getTaskController();

	void setTaskController(TaskController controller) throws WeldalinException;

	List<TaskController> getSubTasks();

	List<TaskView> getChilds();

	void showView() throws WeldalinException;

	void showView(int position) throws WeldalinException;

	boolean isAllowed() throws WeldalinException;

	boolean isChildAllowed() throws WeldalinException;

	boolean isReadOnly();

	boolean isFolder();

	TaskParams getTaskParams();

	void setTaskParams(TaskParams params);

	TaskView clone();

	String getMPXML(Map<String, String> params);

	int getHashId();
}
