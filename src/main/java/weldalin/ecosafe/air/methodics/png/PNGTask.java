/*
 * Stateless EJB root task for PNG calculation. Its title and description come from TaskNames by
 * class, and its subtasks are the controllers that the service locator lists as PNG.context under
 * the methodics context, copied into a SortedList.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.TaskNames;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Представляет код задачи расчета ПНГ
 */
@Remote( TaskController.class )
@Stateless
public class PNGTask extends PNGFolderTask {

  public String getDescr() {
    return TaskNames.getDesc( getClass() );
  }

  public String getTitle() {
    return TaskNames.getTitle( getClass() );
  }

  public List<TaskController> getSubTasks() throws WeldalinException {
    try {
      List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks(
        "weldalin.ecosafe/Air.context/Methodics.context", "PNG.context" );
      if ( list != null ) {
        List<TaskController> sortList = new SortedList<TaskController>();
        sortList.addAll( list );
        return sortList;
      }
    } catch ( ServiceLocatorException e ) {
      // The exception is only printed, so a failed lookup looks the same to callers as an empty
      // context: both give null.
      e.printStackTrace();
    }
    return null;
  }

  public int getNumber() {
    return 60;
  }

}
