package weldalin.ecosafe.air.methodics.coalmining.excavator.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorsController;
import weldalin.ecosafe.air.methodics.coalmining.excavator.Excavators;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Сессионый бин, который обслуживает запросы по расчету выделения пыли
 * при работе экскаваторов.
 */
@Remote(TaskController.class)
@Stateless
public class ExcavatorTask extends AbstractMethodicsTask {

	private static final String TITLE = "Экскаваторы"; //$NON-NLS-1$
	private static final String DESCR = "Расчет выбросов пыли в атмосферу при работе экскаваторов"; //$NON-NLS-1$
	
	/**
	 * Looks up the excavator dust-emission controller by its class name through the service
	 * locator; a lookup failure is printed and rethrown as WeldalinException, so callers never get
	 * null from a failed lookup.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(ExcavatorsController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от экскаваторов"); //$NON-NLS-1$
		}
	}

	public String getDescr() {
		return DESCR;
	}
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "ExcavatorTask";
	}

	/**
	 * Fixed task number reported to the task framework; keep it unchanged, since it identifies
	 * this task among the other methodics tasks.
	 */
	public int getNumber() {
		return Excavators.CODE_METHODICS;
	}

}
