/*
 * Stateless EJB, exposed remotely as a TaskController, that describes the blasting emissions
 * calculation task. It returns a fixed title, description and task name, and uses
 * Bursts.CODE_METHODICS as its number. getController asks the service locator for the
 * BurstController service by that interface's class name on every call; nothing is cached in the
 * bean.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstController;
import weldalin.ecosafe.air.methodics.coalmining.burst.Bursts;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class BurstTask extends AbstractMethodicsTask {
	
	private static final String TITLE = "Взрывы";
	private static final String DESCR = "Расчет выбросов ЗВ в атмосферу при взрывных работах";

	public Object getController() throws WeldalinException {
		
		try {
			return ServiceLocatorFactory.getLocator().getService(BurstController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// A lookup failure is printed and rethrown as WeldalinException; the original exception
			// is not attached as a cause.
			throw new WeldalinException("Не найден сервис для расчета выбросов от взрывов");
		}
	}

	@Override
	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "BurstTask";
	}

	@Override
	public int getNumber() {
		return Bursts.CODE_METHODICS;
	}

}
