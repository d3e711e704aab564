/*
 * Stateless EJB, exposed remotely as a TaskController, that describes the oil refining emissions
 * task. Its title, description, name and order are fixed. Its number and gas list are read from
 * OilRef constants. getController locates the OilRefController service by its interface name
 * through the service locator.
 */
package weldalin.ecosafe.air.methodics.png.oilref.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.oilref.OilRef;
import weldalin.ecosafe.air.methodics.png.oilref.OilRefController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задание для расчета объемов Нефтепереработка
 */
@Remote(TaskController.class)
@Stateless
public class OilRefTask extends AbstractPNGMethodicsTask{

  private static final String TITLE = "Нефтепереработка";
  /**
   * The description covers CO2 from stationary fuel combustion, flaring, catalytic cracking and
   * reforming, coke calcining and hydrogen production, plus CH4 from flaring.
   */
  private static final String DESCR = "Расчет выбросов СО2 от промышленных процессов связанных с переработкой нефти на нефтеперерабатывающих предприятиях, возникающие в результате стационарного сжигания топлива, сжигания углеводородных смесей в факелах, каталитических процессов крекинга и риформинга, прокалки кокса и производства водорода,а также выбросы СН4 от сжигания углеводородных смесей в факелах";

  public OilRefTask(){
    super();
  }


  public float getOrder(){
    // This is a constant that does not depend on instance state.
    return 4;
  }

  public Object getController() throws WeldalinException{
    try{
      // The lookup key is the fully qualified name of OilRefController, and a lookup runs on every
      // call because nothing is cached.
      return ServiceLocatorFactory.getLocator().getService(OilRefController.class.getName());
    }
    catch(ServiceLocatorException e){
      // The stack trace is printed, then a WeldalinException with a fixed message is thrown in
      // place of the locator failure.
      e.printStackTrace();
      throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов от переработки нефти");
    }
  }

  public String getDescr(){
    return DESCR;
  }

  public String getTitle(){
    return TITLE;
  }

  public String getTaskName(){
    // This literal matches the class's simple name.
    return "OilRefTask";
  }

  public int getNumber(){
    // The value is delegated to OilRef, so changing OilRef.CODE_METHODICS changes this task's
    // number.
    return OilRef.CODE_METHODICS;
  }

  public int[] getGasList(){
    return OilRef.GAS_LIST;
  }
}
