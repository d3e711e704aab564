/*
 * Remote EJB interface for the task-tree controller. It adds access to the parsed task list, the
 * task kind, and lookup of a task by DLL name and number.
 */
package weldalin.gias.tree.request;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface GiasTreeTaskController extends TaskController {

	public List<TaskController> getTaskList();
	public int getKind();
	public TaskController findTaskController(String dll, int number) throws WeldalinException;

}
