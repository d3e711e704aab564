/*
 * A stateless EJB, exposed remotely as a TaskController, for the log of measures to protect
 * atmospheric air. It supplies the task's title, description and name, and is given order 3 at
 * construction. Its checkAccess reads the license data and decides whether the task may run.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Контроллер задачи Журнал выполнения мероприятий по охране атмосферного воздуха
 * <p>
 * Реализован как EJB
 * 
 *
 */
@Stateless @Remote(TaskController.class)
public class ArrangTask extends InventoryTaskController   {

	
	/**
	 * Код требуемого приложения
	 */
	public static final String POD1_3 = "070_pod1-3";

	private static final String TITLE = "Журнал выполнения мероприятий по охране атмосферного воздуха";
	private static final String DESCR = "Журнал выполнения мероприятий по охране атмосферного воздуха";

    /**
     * Конструктор
     */
    public ArrangTask() {
        setOrder(3);
    }

    /**
     * @see  TaskController#getDescr()
     */
    public String getDescr() {
        return DESCR;
    }

    /**
     * @see  TaskController#getTitle()
     */
    @Override
    public String getTitle() {
        return TITLE;
    }

    /**
     * @see  TaskController#getTaskName()
     */
    public String getTaskName() {
        return "ArrangTask";
    }
    
    
    /**
     * Проверка лицензии на приложение и срока её действия
     */
    @Override
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
  	  
  	  // Access is refused outright unless the program kind constant equals 1. The license data is
  	  // not read in that case.
  	  if (TaskParams.KIND_PROG != 1) return false;
  	  
  	  // The data argument must be a LicData; any other object fails with ClassCastException.
  	  LicData lic = (LicData) data;
  	  String app = lic.getProperty("applications");
  	  if (null != app) {
  		  if ("all".equals(app)) return true;
  		  // The code must appear followed by a semicolon, as "070_pod1-3;" in the applications
  		  // list.
  		  if (app.contains(POD1_3 + ";")) {
  			  String expired = lic.getProperty(POD1_3 + ".expire");
  			  // A missing or empty expiry means the license has no time limit.
  			  if (expired == null || expired.length() <= 0) return true;
  			  // The expiry is parsed as a long and must exceed TaskParams.CT; a non-numeric value
  			  // throws NumberFormatException. When it has lapsed, a UserException is thrown, so
  			  // the caller gets the message rather than false.
  			  boolean chk = Long.parseLong(expired) > TaskParams.CT; 
  			  if (!chk) throw new UserException("Срок действия лицензии закончился.");
  			  return chk;   
  		  }
  	  }
  	  
  	  return false;		

      
  }    

	
}
