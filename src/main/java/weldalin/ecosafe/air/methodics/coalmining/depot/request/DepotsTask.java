/*
 * Registers the coal-depot dust-emission calculation as a stateless EJB exposed through the remote
 * TaskController interface. The task framework reads the title, description, task name and number
 * from it. On request it returns the calculation controller, which it looks up by the
 * DepotsController class name through the service locator.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.depot.DepotsController;
import weldalin.ecosafe.air.methodics.coalmining.depot.Depots;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class DepotsTask extends AbstractMethodicsTask {

	private static final String TITLE = "Склады угля";

	private static final String DESCR = "Расчет выбросов пыли в атмосферу сдуваемой с поверхности открытого склада";

	public DepotsTask() {
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			// A lookup failure is printed and rethrown as WeldalinException, so callers only ever
			// see the framework's exception type and not ServiceLocatorException.
			return ServiceLocatorFactory.getLocator().getService(DepotsController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от складов угля");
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
		return "DepotsTask";
	}

	@Override
	public int getNumber() {
		// The task number reuses the model's methodics code, so the task and the Depots model are
		// identified by the same value.
		return Depots.CODE_METHODICS;
	}
}
