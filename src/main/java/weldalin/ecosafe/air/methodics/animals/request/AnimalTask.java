/*
 * Registers the livestock emission methodics as a stateless session bean reachable remotely
 * through the TaskController interface, answering with a fixed title, description, task name and
 * number. getController looks up the AnimalController service by its class name through the
 * service locator on each call.
 */
package weldalin.ecosafe.air.methodics.animals.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.animals.AnimalController;
import weldalin.ecosafe.air.methodics.animals.Animals;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class AnimalTask extends AbstractMethodicsTask {
  
  private static final String TITLE = "Животноводство";
  private static final String DESCR = "Расчет выбросов загрязняющих веществ в атмосферу от животноводческих комплексоа и звероферм";

  public Object getController() throws WeldalinException {
    try {
      return ServiceLocatorFactory.getLocator().getService(AnimalController.class.getName());
    } catch (ServiceLocatorException e) {
      e.printStackTrace();
      // The lookup failure is printed, then replaced by a WeldalinException that carries only this
      // message.
      throw new WeldalinException("Не найден сервис для расчета выбросов от животноводства");
    }
  }

  public String getDescr() {
    return DESCR;
  }

  public String getTitle() {
    return TITLE;
  }

  public String getTaskName() {
    return "AnimalTask";
  }

  public int getNumber() {
    // The task number is the methodics code kept in Animals.
    return Animals.CODE_METHODICS;
  }

}
