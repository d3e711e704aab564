/*
 * Stateless EJB, exposed remotely as TaskController, that offers the dust-emission calculation for
 * boring works as a methodics task. It supplies a Russian title and description, the task name and
 * the methodics number Boring.CODE_METHODICS. getController fetches the BoringController service
 * from the service locator by its class name.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringController;
import weldalin.ecosafe.air.methodics.coalmining.boring.Boring;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class BoringTask extends AbstractMethodicsTask {

	private static final String TITLE = "Бурение";
	private static final String DESCR = "Расчет выбросов пыли в атмосферу при буровых работах";

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(BoringController.class.getName());
		} catch (ServiceLocatorException e) {
			// On lookup failure the stack trace is printed and a WeldalinException is thrown, with
			// a Russian message saying the boring emission service was not found. The original
			// exception is not attached as its cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов при бурении");
		}
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "BoringTask";
	}

	@Override
	public int getNumber() {
		return Boring.CODE_METHODICS;
	}
}
