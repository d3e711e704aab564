/*
 * Describes one emission-calculation task as a stateless EJB that clients reach through the
 * TaskController remote interface. The getters supply a fixed title, description, task name and
 * the number shared with DumpFirePits.CODE_METHODICS. getController finds the service that does
 * the calculation through the service locator.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFirePitsController;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFirePits;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * The remote interface is TaskController. Being stateless suits the bean, since every field is a
 * constant.
 */
@Remote({TaskController.class})
@Stateless()

public class DumpFirePitsTask extends AbstractMethodicsTask{
    
	private final static String TITLE = "Горящие отвалы на шахте";
	private final static String DESCR = "Расчет выбросов ЗВ в атмосферу от горящих породных отвалов на шахтах";

	public Object getController() throws WeldalinException{			
		try {
			// Lookup is by the controller's class name; a lookup failure is reported as
			// WeldalinException, not a null result.
			return ServiceLocatorFactory.getLocator().getService(DumpFirePitsController.class.getName());
		} catch (ServiceLocatorException e) {
			// The new WeldalinException gets only a message, so printing the trace here is the
			// only place the lookup cause shows up.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от горящих отвалов");
		}
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}
	
	public String getTaskName() {
		// A literal rather than a class-name lookup, so renaming the class leaves this value
		// unchanged.
		return "DumpFirePitsTask";
	}

	public int getNumber() {
		// Ties the task to its calculation through the methodics code constant.
		return DumpFirePits.CODE_METHODICS;
	}

}
