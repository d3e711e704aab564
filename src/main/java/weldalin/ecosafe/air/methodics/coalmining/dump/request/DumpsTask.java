/*
 * Stateless EJB, exposed as a TaskController, for the task of calculating dust blown from waste
 * rock dumps. It gives the task's Russian title and description and its fixed name. It looks up
 * the DumpsController service through the service locator when the controller is requested. The
 * task number is Dumps.CODE_METHODICS, the same code DumpsDAO reports, which links this task to
 * that DAO.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.dump.DumpsController;
import weldalin.ecosafe.air.methodics.coalmining.dump.Dumps;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class DumpsTask extends AbstractMethodicsTask {

	@Override
	public Object getController() throws WeldalinException {
		try {
			// The service is looked up by the fully qualified name of the DumpsController
			// interface.
			return ServiceLocatorFactory.getLocator().getService(DumpsController.class.getName());
		} catch(ServiceLocatorException e) {
			// The lookup failure is printed and replaced by WeldalinException, whose message carries
			// no cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от породных отвалов");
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
		return "DumpsTask";
	}
	
	private static final String TITLE = "Породные отвалы";
	private static final String DESCR = "Расчет выбросов пыли в атмосферу сдуваемой с породных отвалов";

	@Override
	public int getNumber() {
		// Same value as DumpsDAO.getCodeMethodics, so the task and its DAO share one methodics
		// code.
		return Dumps.CODE_METHODICS;
	}

}
