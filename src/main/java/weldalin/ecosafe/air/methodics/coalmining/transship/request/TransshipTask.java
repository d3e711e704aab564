package weldalin.ecosafe.air.methodics.coalmining.transship.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.transship.TransshipController;
import weldalin.ecosafe.air.methodics.coalmining.transship.Transship;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Session Bean implementation class TransshipTask
 */
@Remote(TaskController.class)
@Stateless
public class TransshipTask extends AbstractMethodicsTask {

	/**
	 * Looks up the controller by the class name of TransshipController, so the service must be
	 * registered under that fully qualified name.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(TransshipController.class.getName());
		} catch (ServiceLocatorException e) {
			// The stack trace is printed here because the rethrown WeldalinException carries only a
			// message, not the ServiceLocatorException as its cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от перегрузочных пунктов");
		}
	}

	private static final String TITLE = "Перегрузочные пункты";
	private static final String DESCR = "Расчет выбросов пыли в атмосферу на перегрузочных пунктах";

	public String getDescr() {
		return DESCR;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getTitle()
	 */
	@Override
	public String getTitle() {
		return TITLE;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getTaskName()
	 */
	@Override
	public String getTaskName() {
		// Returns the simple class name as a fixed string, so renaming the class leaves this value
		// unchanged.
		return "TransshipTask";
	}
	
	public int getNumber() {
		return Transship.CODE_METHODICS;
	}

}
