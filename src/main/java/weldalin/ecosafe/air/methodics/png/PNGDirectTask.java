/*
 * Stateless EJB task node for direct PNG measurements. Its title and description come from
 * TaskNames by class, and its subtasks are the controllers that the service locator lists under
 * Direct.context in the PNG context, returned in a SortedList.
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
 * Представляет код задачи прямых измерений ПНГ
 */
@Remote( TaskController.class )
@Stateless
public class PNGDirectTask extends PNGFolderTask {

  public String getDescr() {
    return TaskNames.getDesc( getClass() );
  }

  public String getTitle() {
    return TaskNames.getTitle( getClass() );
  }

  /**
   * Order value 1.0; PNGIndirectTask uses 2.0.
   */
  public float getOrder() {
    return (float) 1.0;
  }

  public List<TaskController> getSubTasks() throws WeldalinException {
    try {
      List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks(
        "weldalin.ecosafe/Air.context/Methodics.context/PNG.context", "Direct.context" );
      if ( list != null ) {
        // The located tasks are copied into a SortedList, so their order comes from that list
        // rather than from the locator.
        List<TaskController> sortList = new SortedList<TaskController>();
        sortList.addAll( list );
        return sortList;
      }
    } catch ( ServiceLocatorException e ) {
      e.printStackTrace();
    }
    // A locator failure and a null list both end here, so callers must handle a null result.
    return null;
  }

  public int getNumber() {
    return -2;
  }

}
