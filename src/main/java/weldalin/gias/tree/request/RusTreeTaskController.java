/*
 * Remote EJB view of a task controller that adds a task list and a kind number.
 */
package weldalin.gias.tree.request;

import weldalin.common.TaskController;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface RusTreeTaskController extends TaskController {

	List<TaskController> getTaskList();

	int getKind();
}
