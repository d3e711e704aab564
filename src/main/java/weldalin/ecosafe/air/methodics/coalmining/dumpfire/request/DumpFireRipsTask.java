/*
 * Describes the pit-variant dump-fire emission task as a stateless EJB exposed through the
 * TaskController remote interface. It returns a fixed title, description, task name and
 * DumpFireRips.CODE_METHODICS as its number. getController looks up DumpFireRipsController through
 * the service locator.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFireRipsController;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFireRips;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote({TaskController.class})
@Stateless()

public class DumpFireRipsTask extends AbstractMethodicsTask{

	private final static String TITLE = "Горящие отвалы на разрезе";
	private final static String DESCR = "Расчет выбросов ЗВ в атмосферу от горящих породных отвалов на разрезе";

	public Object getController() throws WeldalinException{			
		try {
			// Looked up by class name; ServiceLocatorException becomes WeldalinException.
			return ServiceLocatorFactory.getLocator().getService(DumpFireRipsController.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the message reaches the caller, because the cause is not passed on, so the
			// trace is printed before rethrowing.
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
		// A literal value, independent of the class name.
		return "DumpFireRipsTask";
	}

	public int getNumber() {
		// Shares its number with the DumpFireRips methodics.
		return DumpFireRips.CODE_METHODICS;
	}

}
