/*
 * Base view for tasks backed by a native library. The tooltip shows the node description taken
 * from the DllTaskController, and the info line uses the subclass's getDll(). createPanel returns
 * null, so these views supply no panel of their own.
 */
package weldalin.gias.tree;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.DllTaskController;
import weldalin.common.GiasTaskView;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;

public abstract class DllTaskView extends AbstractTaskView implements GiasTaskView {
	protected DllTaskView() {}
	public DllTaskView(
		TaskController taskController,
		TaskShell taskShell)
		throws WeldalinException {
		setTaskController(taskController);
		setTaskShell(taskShell);
	}

  @Override
	protected Object createPanel() {
		return null;
	}

	public abstract String getDll();

	public String getNodeDescr() {
		// The controller must be a DllTaskController, or this cast throws ClassCastException.
		return ((DllTaskController) getTaskController()).getNodeDescr();
	}
	
  @Override
	public String getToolTipText() {
 		return getNodeDescr();
  }
  
	public String getInfoTask() {
		return "Вызов библиотеки " + getDll();
	}

}
