/*
 * Stateless session bean registered as a TaskController that describes the solid-waste burial
 * methodics to the task framework: its title, description, order value, name, number and pollutant
 * list. getController looks up the StoreTOController service by its interface name through the
 * service locator. getNumber and getGasList read the same StoreTO constants that the matching DAO
 * reports, which keeps the task and its data access aligned.
 */
package weldalin.ecosafe.air.methodics.png.storeTO.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.storeTO.StoreTO;
import weldalin.ecosafe.air.methodics.png.storeTO.StoreTOController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Контроллер методики расчета выбросов парниковых газов при захоронении твердых отходов
 */
@Stateless
@Remote(TaskController.class)
public class StoreTOTask extends AbstractPNGMethodicsTask {


  private static final String TITLE = "Захоронение твердых отходов";
  private static final String DESCR = "Методология для оценки выбросов от биологического разложения в анаэробных условиях твердых органических отходов на объектах размещения отходов ";

  /**
   * The order value is a fixed 20, returned as a float.
   */
  public float getOrder() {
    return 20;
  }

  @Override
  public Object getController() throws WeldalinException {
    try {
      return ServiceLocatorFactory.getLocator().getService(StoreTOController.class.getName());
    } catch (ServiceLocatorException e) {
      e.printStackTrace();
      // A lookup failure is printed and then rethrown as WeldalinException, so callers see only the
      // domain exception.
      throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при захоронение твердых отходов");
    }
  }

  public String getDescr() {
    return DESCR;
  }

  public String getTitle() {
    return TITLE;
  }

  public String getTaskName() {
    // The task name is a fixed literal equal to the simple class name.
    return "StoreTOTask";
  }

  public int getNumber() {
    return StoreTO.CODE_METHODICS;
  }

  /**
   * Список возможных ЗВ
   */
  @Override
  public int[] getGasList() {
    return StoreTO.GAS_LIST;
  }

}
