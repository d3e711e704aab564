/*
 * Shared base for the PNG folder tasks, exposed as a stateless EJB under TaskController; it has no
 * controller and reports the task name FolderTask.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote( TaskController.class )
@Stateless
public abstract class PNGFolderTask extends AbstractMethodicsTask {

  public Object getController() {
    return null;
  }

  public String getTaskName() {
    return "FolderTask";
  }

}
