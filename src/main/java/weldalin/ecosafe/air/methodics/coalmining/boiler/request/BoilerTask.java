/*
 * Stateless remote task that describes the boiler emission calculation to the task framework: a
 * title, a description, a fixed task name, and the methodics number taken from
 * Boiler.CODE_METHODICS. The calculation service is resolved through the service locator on each
 * getController call.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Boiler;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задача по выбросам от котельных
 */
@Remote(TaskController.class)
@Stateless
public class BoilerTask extends AbstractMethodicsTask {
	private static final String TITLE = "Котельные";
	private static final String DESCR = "Расчет выбросов загрязняющих веществ в атмосферу при сжигании топлива" +
    		" в котлах производительностью менее 30 тонн пара в час";

	/**
	 * Looks up the boiler calculation service by the interface's full class name; a lookup failure
	 * is printed and rethrown as WeldalinException.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(BoilerController.class.getName());
		}
		catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от котельных");
		}
	}

	public String getDescr() {
        return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "BoilerTask";
	}

	/**
	 * Reuses Boiler's constant rather than a separate literal, so the task and the calculation
	 * always report the same number.
	 */
	public int getNumber() {
		return Boiler.CODE_METHODICS;
	}
}
