/*
 * Stateless EJB task node for the indirect PNG method. Its title and description come from
 * TaskNames by class, and its subtasks are the controllers that the service locator lists under
 * Indirect.context in the PNG context, returned in a SortedList.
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
 * Представляет код задачи расчетного метода измерений ПНГ
 */
@Remote( TaskController.class )
@Stateless
public class PNGIndirectTask extends PNGFolderTask {

  public String getDescr() {
    return TaskNames.getDesc( getClass() );
  }

  public String getTitle() {
    return TaskNames.getTitle( getClass() );
  }

  /**
   * Order value 2.0; PNGDirectTask uses 1.0.
   */
  public float getOrder() {
    return (float) 2.0;
  }

  public List<TaskController> getSubTasks() throws WeldalinException {
    try {
      List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks(
        "weldalin.ecosafe/Air.context/Methodics.context/PNG.context", "Indirect.context" );
      if ( list != null ) {
        // Copying into a SortedList orders the located tasks by that list's rules, not by the
        // locator's order.
        List<TaskController> sortList = new SortedList<TaskController>();
        sortList.addAll( list );
        return sortList;
      }
    } catch ( ServiceLocatorException e ) {
      e.printStackTrace();
    }
    // Reached after a locator failure or a null list, so callers must handle null.
    return null;
  }

  public int getNumber() {
    return -1;
  }

}
